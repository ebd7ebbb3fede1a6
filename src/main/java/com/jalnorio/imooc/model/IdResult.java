/*
 * Turns a JSON text into an IdResult carrying its "id" value; parse delegates to parseId, and
 * getLabel returns that id.
 */
package com.jalnorio.imooc.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.model.Filter;

public class IdResult extends Filter implements Serializable {


	private static final long serialVersionUID = 1L;



	private String id;



	@Override
	public Filter parse(Object json) {
		return parseId(json);
	}
	
	
	/**
	 * Returns null for null or empty input; malformed JSON is logged and yields an IdResult whose
	 * id stays null.
	 */
	public IdResult parseId(Object json){
		if(json==null || json.toString().length()<=0){
			return null;
		}
		
		IdResult result = new IdResult();
		try {
			JSONObject obj = new JSONObject(json.toString());
			result.setId(obj.optString("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	@Override
	public String getLabel() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	

}

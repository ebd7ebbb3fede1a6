/*
 * Parses a JSON object with "type" and "stat" strings into a TypeStatus; getLabel supplies no
 * label.
 */
package com.jalnorio.imooc.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaldevo.base.model.Filter;

public class TypeStatus extends Filter {

	
	private String type;
	private String stat;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStat() {
		return stat;
	}
	public void setStat(String stat) {
		this.stat = stat;
	}

	@Override
	public Filter parse(Object json) {
		TypeStatus result = null;
		String data = json.toString();
		if(data==null || data.length()<=0){
			return result;
		}
		
		result = new TypeStatus();
		try {
			JSONObject obj = new JSONObject(data);
			// getString throws when a key is absent, so {"type":"a"} yields type "a" with stat
			// null, and the catch still returns that partial result.
			result.setType(obj.getString("type"));
			result.setStat(obj.getString("stat"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getLabel() {
		return null;
	}

}

/*
 * Parses a JSON operation reply into an OperationResult holding an integer success code and an
 * info string; getLabel returns the message field, which only setMessage fills.
 */
package com.jalnorio.imooc.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaldevo.base.model.Filter;

/**
 * 通用操作结果
 * 
 */
public class OperationResult extends Filter implements Serializable {

	private int success;
	private String info;
	private String message;

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public Filter parse(Object json) {
		String data = json.toString();
		OperationResult result = null;
		if (data != null && data.length() > 0) {
			result = new OperationResult();
			try {
				JSONObject obj = new JSONObject(data);
				// isNull is true both for a missing key and for a JSON null, so either case leaves
				// the field at its default; for {"success":1}, success becomes 1 and info stays
				// null.
				if(!obj.isNull("success")){
					result.setSuccess(obj.getInt("success"));
				}
				if(!obj.isNull("info")){
					result.setInfo(obj.getString("info"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public String getLabel() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

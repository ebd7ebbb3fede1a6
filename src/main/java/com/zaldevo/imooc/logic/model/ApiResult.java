/*
 * Turns a server reply whose JSON carries an integer "result" into an ApiResult; parse forwards to
 * parseJson, which builds and returns a new object instead of filling the one it is called on.
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

import com.zaldevo.base.model.Filter;

public class ApiResult extends Filter {

	private int result;
	private String message;

	public int getResult() {
		return result;
	}

	@Override
	public Filter parse(Object t) {
		Filter apiResult = parseJson(t);
		return apiResult;
	}

	public ApiResult parseJson(Object t) {
		ApiResult res = null;
		String apiResultStr = t.toString();
		// Empty text gives null; bad JSON or no "result" key is printed and leaves result at 0.
		if (apiResultStr != null && apiResultStr.length() > 0) {
			res = new ApiResult();
			try {
				JSONObject jo = new JSONObject(apiResultStr);
				res.setResult(jo.getInt("result"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String getLabel() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
}

/*
 * Parses an avatar upload reply into an UploadResult with message (read from "msg"), photo and
 * success. A result object is always returned; if the JSON fails to parse, its fields stay null
 * and its flag false.
 */
package com.jalnorio.imooc.model;

import com.zaldevo.base.model.Filter;

import org.json.JSONObject;

/**
 * 
 * 头像上传
 * 
 */
public class UploadResult extends Filter {
	private String success;
	private String message;
	private boolean successFlag;
	private String photo;

	@Override
	public Filter parse(Object json) {
		UploadResult result = new UploadResult();
		try {
			JSONObject users = new JSONObject(json.toString());
			result.setMessage(users.optString("msg"));
			result.setPhoto(users.optString("photo"));
			// The same "success" value is kept twice: as text, and through optBoolean, which is
			// true only for true or the string "true" in any case, so {"success":1} gives "1" and
			// false.
			result.setSuccess(users.optString("success"));
			result.setSuccessFlag(users.optBoolean("success"));
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	@Override
	public String getLabel() {
		return null;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public boolean isSuccessFlag() {
		return successFlag;
	}

	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}

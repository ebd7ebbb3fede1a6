package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.Filter;

import org.json.JSONObject;

/**
 * One label on a user's profile (job, title...). Keys: text (or name); a plain string is the text.
 */
public class UserTag extends Filter {

	private String text = "";

	public UserTag() {
	}

	public UserTag(String text) {
		this.text = text == null ? "" : text;
	}

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		if (!(json instanceof JSONObject) && !json.toString().trim().startsWith("{")) {
			return new UserTag(json.toString());
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			return new UserTag(!jo.isNull("text") ? jo.optString("text") : jo.optString("name"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getLabel() {
		return text;
	}

	/** The label text, "" when none. */
	public String getText() {
		return text;
	}
}

/*
 * Parses one key/value feature switch from JSON into a new object. parse returns null for null
 * input, for bad JSON and for a missing key, so a model it returns always has a non-empty key.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.Filter;

import org.json.JSONObject;

/**
 * A feature switch of the app: key and value (e.g. "MCIsShowFunationModel" = "1"). Keys: key,
 * value.
 */
public class FunctionModel extends Filter {

	private String key;
	private String value;

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			FunctionModel model = new FunctionModel();
			model.key = jo.optString("key");
			model.value = jo.optString("value");
			// optString gives "" for an absent key, hence the length test. The value may still be
			// empty.
			return model.key.length() == 0 ? null : model;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getLabel() {
		return key;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}

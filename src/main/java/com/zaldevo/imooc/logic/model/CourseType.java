/*
 * Turns one JSON category into a CourseType. parse reads a JSONObject, or text that parses as one,
 * and returns a new object while leaving the receiver unchanged, so any instance can serve as the
 * parser. Missing keys give empty strings and a count of 0.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.Filter;

import org.json.JSONObject;

/**
 * A course category as the all-course type list shows it. Keys: id, name, imageUrl, count.
 */
public class CourseType extends Filter {

	private String id;
	private String name;
	private String imageUrl;
	private int count;

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			// Other input goes through toString. Text that is not a JSON object throws, so the
			// catch returns null.
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			CourseType type = new CourseType();
			type.id = jo.optString("id");
			type.name = jo.optString("name");
			type.imageUrl = jo.optString("imageUrl");
			// optInt also converts numeric strings, e.g. "12" gives 12; other text gives 0.
			type.count = jo.optInt("count", 0);
			return type;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getLabel() {
		return id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

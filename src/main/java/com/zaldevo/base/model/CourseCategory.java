/*
 * Parses a category tree from JSON by recursion. parse reads one object's four text fields and
 * hands its children and subItems arrays to parseList, which calls parse again on each element.
 * parse ignores the receiver's own fields and returns a new instance, so any instance serves as a
 * factory.
 */
package com.zaldevo.base.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程分类树：children 为课程标签，subItems 为班级标签（带所属的 father）
 * JSON: {id, name, fatherId, fatherName, children:[...], subItems:[...]}
 */
public class CourseCategory extends Filter {

	public String id;
	public String name;
	public String fatherId;
	public String fatherName;
	public List<CourseCategory> children = new ArrayList<CourseCategory>();
	public List<CourseCategory> subItems = new ArrayList<CourseCategory>();

	public CourseCategory() {
	}

	/**
	 * json 为 JSONObject 或 JSON 字符串；解析出错返回 null
	 */
	@Override
	public Filter parse(Object json) {
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			CourseCategory category = new CourseCategory();
			// optString with a null fallback leaves missing keys as null instead of empty text.
			category.id = jo.optString("id", null);
			category.name = jo.optString("name", null);
			category.fatherId = jo.optString("fatherId", null);
			category.fatherName = jo.optString("fatherName", null);
			category.children = parseList(jo.optJSONArray("children"));
			category.subItems = parseList(jo.optJSONArray("subItems"));
			return category;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static List<CourseCategory> parseList(JSONArray array) throws JSONException {
		List<CourseCategory> list = new ArrayList<CourseCategory>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws when an element is not an object, and that turns the whole
				// parent's parse into null. A child whose own nested parse fails returns null and
				// is skipped.
				CourseCategory item = (CourseCategory) new CourseCategory().parse(array.getJSONObject(i));
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

	/**
	 * The label is the id, not the name.
	 */
	@Override
	public String getLabel() {
		return id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFatherId() {
		return fatherId;
	}

	public String getFatherName() {
		return fatherName;
	}

	public List<CourseCategory> getChildren() {
		return children;
	}

	public List<CourseCategory> getSubItems() {
		return subItems;
	}
}

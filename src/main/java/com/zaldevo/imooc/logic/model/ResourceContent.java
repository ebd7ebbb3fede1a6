/*
 * Parses a content reply into a new ResourceContent holding its content text and description. When
 * the reply's type is "resource", its content array is also turned into a list of CourseResource
 * objects, one per element.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldevo.base.model.Filter;

public class ResourceContent extends Filter implements Serializable {

	private String title;
	private String content;
	private String description;
	private List<CourseResource> resources;

	@Override
	public Filter parse(Object t) {
		Filter res = parseJson(t);
		return res;
	}

	public List<CourseResource> getResources() {
		return resources;
	}

	public void setResources(List<CourseResource> resources) {
		this.resources = resources;
	}

	/**
	 * The label is title, which parseJson does not read; it comes only from setTitle.
	 */
	@Override
	public String getLabel() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ResourceContent parseJson(Object t) {
		ResourceContent res = null;
		if (t != null) {
			try {
				JSONObject jo = new JSONObject(t.toString());
				res = new ResourceContent();
				if (jo.has("content")) {
					res.setContent(jo.getString("content"));
				}
				if (jo.has("description")) {
					res.setDescription(jo.getString("description"));
				}
				// A missing type gives null and skips the list, so resources stays null for every
				// type but "resource".
				String type = jo.has("type") ? jo.getString("type") : null;
				if ("resource".equals(type)) {
					if (!jo.isNull("content")) {
						JSONArray array = jo.getJSONArray("content");
						List<CourseResource> resources = new ArrayList<CourseResource>();
						for (int i = 0; i < array.length(); i++) {					
							// A non-object element makes getJSONObject throw, so resources is left
							// unset and the object filled so far is returned.
							resources.add(new CourseResource().parseJson(array.getJSONObject(i)));
						}
						res.setResources(resources);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

/*
 * Reads one note from JSON into a new instance, taking each text field through ParseUtils.text.
 * parse returns null for null input or for text that does not parse as a JSON object. getLabel
 * reports the note id.
 */
package com.zaldevo.imooc.logic.model;

import static com.zaldevo.imooc.logic.utils.ParseUtils.text;

import com.zaldevo.base.model.Filter;

import org.json.JSONObject;

/**
 * One row of the user's notes. Keys: id, courseId, courseName, itemId, title, content, createTime,
 * screenshotTime, praiseCount, collectCount.
 */
public class NoteItem extends Filter {

	private String id;
	private String courseId;
	private String courseName;
	private String title;
	private String content;
	private String createTime;

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			// Accepts a JSONObject as it is, or any object whose toString is JSON object text.
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			NoteItem n = new NoteItem();
			n.id = text(jo, "id");
			n.courseId = text(jo, "courseId");
			n.courseName = text(jo, "courseName");
			n.title = text(jo, "title");
			n.content = text(jo, "content");
			n.createTime = text(jo, "createTime");
			return n;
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

	public String getCourseId() {
		return courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}

package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.Filter;

import com.zaldevo.imooc.logic.utils.ParseUtils;

import org.json.JSONObject;

/**
 * A course in lists and searches. Numbers that the screens only display are kept as text.
 */
public class Course extends Filter {

	private String id;
	private String name;
	private String description;
	private String imageUrl;
	private String learnTime;
	private String learnedCount;
	private String progress;
	private String status;
	private String teacherName;
	private String typeName;
	private StudyItem.FocusState focusState = StudyItem.FocusState.MC_COURSE_UNFOCUSED;

	/**
	 * Keys: id, name (or title), description (or note), imageUrl (or photo), learnTime,
	 * learnedCount, progress, status, teacherName, typeName. Returns null for text that is not a
	 * JSON object.
	 */
	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			Course course = new Course();
			course.id = ParseUtils.text(jo, "id", "courseId");
			course.name = ParseUtils.text(jo, "name", "title");
			course.description = ParseUtils.text(jo, "description", "note");
			course.imageUrl = ParseUtils.text(jo, "imageUrl", "photo");
			course.learnTime = ParseUtils.text(jo, "learnTime", null);
			course.learnedCount = ParseUtils.text(jo, "learnedCount", null);
			course.progress = jo.isNull("progress") ? null : jo.optString("progress");
			course.status = ParseUtils.text(jo, "status", null);
			course.teacherName = ParseUtils.text(jo, "teacherName", null);
			course.typeName = ParseUtils.text(jo, "typeName", "courseTypeName");
			if (jo.optInt("focus", 0) == 1) {
				course.focusState = StudyItem.FocusState.MC_COURSE_FOCUSED;
			}
			return course;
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

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLearnTime() {
		return learnTime;
	}

	public String getLearnedCount() {
		return learnedCount;
	}

	/** Percentage as text, or null when the course has none. */
	public String getProgress() {
		return progress;
	}

	public String getStatus() {
		return status;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getCourseTypeName() {
		return typeName;
	}

	public StudyItem.FocusState getFocusState() {
		return focusState;
	}

	public void setFocusState(StudyItem.FocusState focusState) {
		this.focusState = focusState;
	}
}

package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.Filter;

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
			course.id = text(jo, "id", "courseId");
			course.name = text(jo, "name", "title");
			course.description = text(jo, "description", "note");
			course.imageUrl = text(jo, "imageUrl", "photo");
			course.learnTime = text(jo, "learnTime", null);
			course.learnedCount = text(jo, "learnedCount", null);
			course.progress = jo.isNull("progress") ? null : jo.optString("progress");
			course.status = text(jo, "status", null);
			course.teacherName = text(jo, "teacherName", null);
			course.typeName = text(jo, "typeName", "courseTypeName");
			if (jo.optInt("focus", 0) == 1) {
				course.focusState = StudyItem.FocusState.MC_COURSE_FOCUSED;
			}
			return course;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The first present key as text, "" when neither is present. */
	private static String text(JSONObject jo, String key, String altKey) {
		if (!jo.isNull(key)) {
			return jo.optString(key);
		}
		if (altKey != null && !jo.isNull(altKey)) {
			return jo.optString(altKey);
		}
		return "";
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

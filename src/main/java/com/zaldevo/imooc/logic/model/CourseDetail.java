package com.zaldevo.imooc.logic.model;

import com.jalnorio.imooc.model.IdResult;
import com.zaldevo.base.model.Filter;

import org.json.JSONArray;
import com.zaldevo.imooc.logic.utils.ParseUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one course: introduction, target audience, teachers (UserInfo list, the first one is
 * the main teacher unless mainTeacher is given), credit, start date and how many chose it.
 * Keys: description (or introduction), target (or targetAudience), teachers [{id|uId, name|trueName,
 * nickName, introduction|description, photo|imageUrl}], mainTeacher, credit, startDate,
 * choiceCount.
 */
public class CourseDetail extends IdResult {

	private String id;
	private String name;
	private String description;
	private String target;
	private String mainTeacher;
	private String credit;
	private String startDate;
	private String choiceCount;
	private List<UserInfo> teachers = new ArrayList<UserInfo>();

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			CourseDetail detail = new CourseDetail();
			detail.id = ParseUtils.text(jo, "id", "courseId");
			detail.name = ParseUtils.text(jo, "name", "title");
			detail.description = ParseUtils.text(jo, "description", "introduction");
			detail.target = ParseUtils.text(jo, "target", "targetAudience");
			detail.credit = ParseUtils.text(jo, "credit", null);
			detail.startDate = ParseUtils.text(jo, "startDate", "startTime");
			detail.choiceCount = ParseUtils.text(jo, "choiceCount", "learnedCount");
			JSONArray array = jo.optJSONArray("teachers");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject t = array.optJSONObject(i);
				if (t == null) {
					continue;
				}
				UserInfo teacher = new UserInfo();
				teacher.setId(ParseUtils.text(t, "id", "uId"));
				teacher.setRealName(ParseUtils.text(t, "name", "trueName"));
				teacher.setNickname(ParseUtils.text(t, "nickName", null));
				teacher.setDescription(ParseUtils.text(t, "introduction", "description"));
				teacher.setImageUrl(ParseUtils.text(t, "photo", "imageUrl"));
				detail.teachers.add(teacher);
			}
			detail.mainTeacher = ParseUtils.text(jo, "mainTeacher", "teacherName");
			if (detail.mainTeacher.length() == 0 && !detail.teachers.isEmpty()) {
				detail.mainTeacher = detail.teachers.get(0).getName();
			}
			return detail;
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

	/** The course introduction (HTML). */
	public String getDescription() {
		return description;
	}

	/** Same as getDescription. */
	public String getIntroduction() {
		return description;
	}

	/** Who the course is for (HTML). */
	public String getTarget() {
		return target;
	}

	/** Same as getTarget. */
	public String getTargetAudience() {
		return target;
	}

	/** The teachers, as UserInfo (name, introduction, photo); never null. */
	public List getTeachers() {
		return teachers;
	}

	public String getMainTeacher() {
		return mainTeacher;
	}

	public String getCredit() {
		return credit;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getChoiceCount() {
		return choiceCount;
	}
}

/*
 * Reads one question or course row from JSON into a new instance. parse returns null for null
 * input or for text that is not a JSON object. Most text fields go through ParseUtils.text,
 * answerCount is an int turned into text, and recommended accepts "1" or "true" in any case.
 * pictures is filled from either a JSON array or a comma-separated string, skipping empty entries,
 * and otherwise stays an empty list.
 */
package com.zaldevo.imooc.logic.model;

import static com.zaldevo.imooc.logic.utils.ParseUtils.text;

import com.zaldevo.base.model.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the question lists, and of the course lists with a count (homework or questions per
 * course). Keys: id, courseId, courseName, count, content, nickName, answerCount, createTime,
 * recommended (1/true), headImageUrl, pictures ([url] or a comma list).
 */
public class QuestionItem extends Filter {

	private String id;
	private String courseId;
	private String courseName;
	private int count;
	private String content;
	private String nickName;
	private String answerCount;
	private String createTime;
	private boolean recommended;
	private String headImageUrl;
	private List<String> pictures = new ArrayList<String>();

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			QuestionItem q = new QuestionItem();
			q.id = text(jo, "id");
			q.courseId = text(jo, "courseId");
			q.courseName = text(jo, "courseName");
			q.count = jo.optInt("count", 0);
			q.content = text(jo, "content");
			q.nickName = text(jo, "nickName");
			// optInt converts the value, so "7" or 7 give "7", and a missing or non-numeric value
			// gives "0".
			q.answerCount = String.valueOf(jo.optInt("answerCount", 0));
			q.createTime = text(jo, "createTime");
			String rec = jo.optString("recommended");
			q.recommended = "1".equals(rec) || "true".equalsIgnoreCase(rec);
			q.headImageUrl = text(jo, "headImageUrl");
			Object pics = jo.opt("pictures");
			// Array entries that are JSON null or empty text are skipped, and the rest are added
			// in their string form; for example ["a.jpg", null, ""] yields one URL.
			if (pics instanceof JSONArray) {
				JSONArray array = (JSONArray) pics;
				for (int i = 0; i < array.length(); i++) {
					if (!array.isNull(i) && array.optString(i).length() > 0) {
						q.pictures.add(array.optString(i));
					}
				}
			} else if (pics instanceof String && ((String) pics).length() > 0) {
				// A string such as " a.jpg, ,b.jpg" splits into three parts and, after trimming,
				// yields "a.jpg" and "b.jpg". Any other type, such as an object, adds nothing.
				for (String p : ((String) pics).split(",")) {
					if (p.trim().length() > 0) {
						q.pictures.add(p.trim());
					}
				}
			}
			return q;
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

	/** Items of the course (in the course lists). */
	public int getCount() {
		return count;
	}

	public String getContent() {
		return content;
	}

	public String getNickName() {
		return nickName;
	}

	/** Numeric text. */
	public String getAnswerCount() {
		return answerCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public boolean isRecommended() {
		return recommended;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	/** Picture URLs, never null. */
	public List<String> getPictures() {
		return pictures;
	}
}

/*
 * Maps one course JSON object onto a CourseInfo that callers read through plain getters and
 * setters. parse, the Filter hook, forwards to parseJson, which builds a fresh instance each time,
 * and getLabel exposes the id. Besides copying fields, parseJson derives effectiveDate from the
 * update and create dates and turns "1" flags into booleans.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.zaldevo.base.model.Filter;
import com.zaldevo.imooc.logic.utils.LogicUtils;

/**
 * 课程信息实体类
 * 
 * 
 */
public class CourseInfo extends Filter implements Serializable {
	private static final String LOG_TAG = CourseInfo.class.getSimpleName();
	
	private String id;
	private String title;
	private String note;
	private String tag;
	private String courseId;
	private String loginId;
	private String ssuUserId;
	private String userName;
	private boolean isPublic;
	private boolean isRecommended;
	private String createDate;
	private String updateDate;
	private String photo;
	
	/**
	 * Only parseJson sets this. It holds the update date, or the create date when the update date
	 * reads as "null".
	 */
	private String effectiveDate;

	public String getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	@Override
	public Filter parse(Object json) {
		return parseJson(json);
	}

	@Override
	public String getLabel() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getSsuUserId() {
		return ssuUserId;
	}

	public void setSsuUserId(String ssuUserId) {
		this.ssuUserId = ssuUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean isRecommended() {
		return isRecommended;
	}

	public void setRecommended(boolean isRecommended) {
		this.isRecommended = isRecommended;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}


	public static String getLogTag() {
		return LOG_TAG;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Returns null for null or empty input and for any exception during parsing, so callers must
	 * check the result. optString gives an empty string for missing keys, so absent text fields
	 * end up empty rather than null.
	 */
	public CourseInfo parseJson(Object jSonStringObj) {
		CourseInfo obj = null;
		if (jSonStringObj != null && jSonStringObj.toString().length() > 0) {
			obj = new CourseInfo();
			try {
				JSONObject jSonObj = new JSONObject(jSonStringObj.toString());
				obj.setId(jSonObj.optString("id"));
				obj.setTitle(LogicUtils.formatText(jSonObj.optString("title")));
				obj.setNote(LogicUtils.formatText(jSonObj.optString("note")));
				obj.setTag(jSonObj.optString("tag"));
				obj.setCourseId(jSonObj.optString("courseId"));
				obj.setLoginId(jSonObj.optString("loginId"));
				obj.setSsuUserId(jSonObj.optString("ssuUserId"));
				obj.setUserName(jSonObj.optString("ssoUserTrueName"));
				// When the update date reads as the text "null", the create date is used.
				// Otherwise the update date is kept, even when it is empty.
				obj.setEffectiveDate(jSonObj.optString("updateDate").equals("null")
						?jSonObj.optString("createDate"):jSonObj.optString("updateDate"));
				obj.setCreateDate(jSonObj.optString("createDate"));
				obj.setUpdateDate(jSonObj.optString("updateDate"));
				
				// photo is set only when the key exists and is not JSON null; in every other case
				// it stays null.
				if (!jSonObj.isNull("photo")) {
					obj.setPhoto(jSonObj.optString("photo"));
				}
				
				// Only the value "1" sets the flag. Any other value, or a missing key, leaves it
				// false.
				if (jSonObj.has("isPublic")) {
					if ("1".equals(jSonObj.getString("isPublic"))) {
						obj.setPublic(true);
					}
					
				}
				if (jSonObj.has("isTRecommend")) {
					if ("1".equals(jSonObj.getString("isTRecommend"))) {
						obj.setRecommended(true);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Discards the half-filled object so that a failed parse returns null.
				obj = null;
			} 
		}
		
		return obj;
	}
}

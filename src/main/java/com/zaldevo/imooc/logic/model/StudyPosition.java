/*
 * A Serializable bean holding a resume position: course, node, position within it, site code and
 * user, each as text with a plain getter and setter. No value is checked, and currentPosition
 * stays a string, so any number conversion is left to the code that reads it.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * A saved resume position (table course_study).
 */
public class StudyPosition implements Serializable {

	private String courseId;
	private String nodeId;
	private String currentPosition;
	private String siteCode;
	private String userId;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(String currentPosition) {
		this.currentPosition = currentPosition;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

/*
 * A plain Serializable bean for a stored report, with a getter and setter for each of its eight
 * fields and no logic. Nothing here fills or checks the values, so their meaning and units come
 * from the code that sets them. duration, progress and count are kept as text, score and type as
 * ints, and timestamp as a long. It declares no serialVersionUID, so changing the fields changes
 * its Java serialized form.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * A stored offline report (learning time and score of a course), see OfflineReportInfo.
 */
public class ReportRecord implements Serializable {

	private String courseId;
	private String title;
	private int score;
	private String duration;
	private String progress;
	private String count;
	private long timestamp;
	private int type;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

/*
 * Serves two roles. It wraps a stored ReportRecord, whose fields its getters read with defaults
 * when no record is set. It also collects course id, score, duration and progress through setters,
 * so that buildReport can make a new learning report.
 */
package com.zaldevo.imooc.logic.model;

import java.util.Date;

import com.zaldevo.imooc.logic.d.OfflineReportType;
import com.zaldevo.imooc.logic.utils.ParseUtils;

public class OfflineReportInfo {
	private ReportRecord report;
	private int duration;
	private int progress;
	private int score;
	private String courseId;

	public OfflineReportInfo() {
		super();
	}

	public OfflineReportInfo(ReportRecord bean) {
		super();
		this.report = bean;
	}

	/**
	 * Uses only the setter values, not the wrapped report. Duration and progress are stored as
	 * text, and the timestamp is the current time in milliseconds.
	 */
	public ReportRecord buildReport() {
		ReportRecord report = new ReportRecord();
		report.setCourseId(courseId);
		report.setScore(score);
		report.setDuration(duration + "");
		report.setProgress(progress + "");
		report.setTimestamp(new Date().getTime());
		report.setType(OfflineReportType.MC_OFFLINE_REPORT_LEARN.getCode());
		return report;
	}

	public int getProgress() {
		// Reads the wrapped record, not the value passed to setProgress; with no record the result
		// is 0.
		return report!=null?ParseUtils.toInt(report.getProgress()):0;
	}

	public long getTimestamp() {
		return report!=null?report.getTimestamp():0;
	}

	public String getTitle() {
		return report!=null?report.getTitle():"";
	}

	public int getCount() {
		return report!=null?ParseUtils.toInt(report.getCount()):0;
	}


	public int getType() {
		return report!=null?report.getType():0;
	}

	public ReportRecord getReport() {
		return report;
	}

	public void setReport(ReportRecord report) {
		this.report = report;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setScore(int score) {
		this.score = score;
	}
}

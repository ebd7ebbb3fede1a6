/*
 * Holds one live course session parsed from JSON and turns its times and status into display text.
 * getTimeText picks a pattern through isToday, and formatTimeRange uses isSameDay to decide
 * whether to add an end time. All of these need startTime and endTime to be set.
 */
package com.zaldevo.imooc.logic.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Filter;
import com.zaldevo.base.scorm.TimeUtils;

public class LiveCourse extends Filter {
	private String startTime;
	private String endTime;
	private String replayLink;
	private int status;
	private String title;
	private String note;
	private String liveLink;

	@Override
	public Filter parse(Object json) {
		// Logs the raw JSON and fills a fresh object. replayLink is never read, and a missing
		// status becomes 0. A JSON error returns the object with only the fields set before it.
		LiveCourse courseinfo = new LiveCourse();

		try {
			Logger.error("arg1=== ", json.toString());
			JSONObject item = new JSONObject(json.toString());
			courseinfo.setStartTime(item.optString("startTime"));
			courseinfo.setEndTime(item.optString("endTime"));
			courseinfo.setStatus(item.optInt("status"));
			courseinfo.setLiveLink(item.optString("liveLink"));

			courseinfo.setTitle(item.optString("title"));
			courseinfo.setNote(item.optString("note"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return courseinfo;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public String getLabel() {
		return null;
	}

	public String getReplayLink() {
		return replayLink;
	}

	public void setReplayLink(String replayLink) {
		this.replayLink = replayLink;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public String getLiveLink() {
		return liveLink;
	}

	public void setLiveLink(String liveLink) {
		this.liveLink = liveLink;
	}

	public String getStatusText(){
		// Status 0 maps to not started, 1 to entering the room and 2 to viewing the replay; any
		// other value gets the no-status text.
		return getStatus() == 0 ? "直播未开始哦~":getStatus() == 1 ? "进入直播室":getStatus() == 2 ? "查看回放回放":"暂无的状态";
	}

	public String getTimeText(){
		return formatTimeRange(isToday() ?TimeUtils.CHINESE_MONTH_DAY_TIME:TimeUtils.CHINESE_DATETIME_MINUTE);
	}
	public boolean isSameDay(){
		// strip the trailing time part so only the dates are compared
		String startdate = startTime.replaceAll("\\s([\\d]{2}:){2}\\d{2}\\.\\d$", "");
		String enddate = endTime.replaceAll("\\s([\\d]{2}:){2}\\d{2}\\.\\d$", "");
		return startdate.equals(enddate);
	}
	public String formatTimeRange(String pattern){
		String start = TimeUtils.convertFormat(startTime, TimeUtils.DATETIME_MILLIS, pattern);
		// On the same day, the start in the given pattern is followed by "-" and the end as
		// TIME_MINUTE. On different days only the start appears.
		return start+(isSameDay()?("-"+TimeUtils.convertFormat(endTime, TimeUtils.DATETIME_MILLIS, TimeUtils.TIME_MINUTE)):"");
	}

	public boolean isToday(){
		// True when startTime contains the text that TimeUtils.getYearString returns for the
		// current date.
		return startTime.contains(TimeUtils.getYearString(new Date()));
	}
}

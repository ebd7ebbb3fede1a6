/*
 * Builds a HomeworkModel from one JSON homework entry. parse returns a new object, or null for
 * null input or text that is not a JSON object. The four times stay as the server's text.
 * commitEndTime is parsed only when the reply has no expired key, to tell whether the submission
 * deadline has passed. Only status can be changed later, through setStatus.
 */
package com.zaldevo.imooc.logic.model;

import static com.zaldevo.imooc.logic.utils.ParseUtils.flag;
import static com.zaldevo.imooc.logic.utils.ParseUtils.text;

import com.zaldevo.base.model.Filter;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One homework of a course. Keys: id, courseId, title, commitStartTime, commitEndTime,
 * commentStartTime, commentEndTime ("yyyy-MM-dd HH:mm[:ss]"), status (0 to do, 1 to submit,
 * 2 awaiting marking, 3 marked, 4 peer review, 5 outside the submission time, 6 other), score,
 * peerReview (1/true: peer review open), expired (1/true; else commitEndTime has passed).
 */
public class HomeworkModel extends Filter {

	private String id;
	private String courseId;
	private String title;
	private String commitStartTime;
	private String commitEndTime;
	private String commentStartTime;
	private String commentEndTime;
	private int status;
	private String score;
	private boolean peerReview;
	private boolean expired;

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			HomeworkModel m = new HomeworkModel();
			m.id = text(jo, "id");
			m.courseId = text(jo, "courseId");
			m.title = text(jo, "title");
			m.commitStartTime = text(jo, "commitStartTime");
			m.commitEndTime = text(jo, "commitEndTime");
			m.commentStartTime = text(jo, "commentStartTime");
			m.commentEndTime = text(jo, "commentEndTime");
			// A missing status reads as 0, the first state in the list above.
			m.status = jo.optInt("status", 0);
			m.score = text(jo, "score");
			m.peerReview = flag(jo, "peerReview");
			// An explicit expired key wins even when false. Only when it is absent is
			// commitEndTime compared with the device clock: a time earlier than now gives true,
			// and an empty or unreadable time gives false.
			if (jo.has("expired")) {
				m.expired = flag(jo, "expired");
			} else {
				Date end = parseTime(m.commitEndTime);
				m.expired = end != null && end.before(new Date());
			}
			return m;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Tries the patterns from longest to shortest. SimpleDateFormat.parse accepts a match on the
	 * leading part of the text, so trying "yyyy-MM-dd" first would also accept "... HH:mm" text
	 * and drop the time. Times are read in the device's default time zone. Text that no pattern
	 * fits returns null.
	 */
	private static Date parseTime(String text) {
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.US).parse(text);
			} catch (Exception e) {
				// next pattern
			}
		}
		return null;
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

	public String getTitle() {
		return title;
	}

	public String getCommitStartTime() {
		return commitStartTime;
	}

	public String getCommitEndTime() {
		return commitEndTime;
	}

	public String getCommentStartTime() {
		return commentStartTime;
	}

	public String getCommentEndTime() {
		return commentEndTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/** The mark as text ("" before marking). */
	public String getScore() {
		return score;
	}

	public boolean canPeerReview() {
		return peerReview;
	}

	public boolean isExpired() {
		return expired;
	}
}

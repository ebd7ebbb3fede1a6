package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.Filter;

import org.json.JSONObject;

/**
 * Reply to a study-time upload: the time the server counted for this upload and the new total,
 * both in seconds as text.
 */
public class StudyRecordResult extends Filter {

	private String studyTime;
	private String totalStudyTime;

	/**
	 * Accepts the whole reply (fields under "data") or the data object itself. Keys: studyTime
	 * (or study_time) and totalStudyTime (or total_study_time).
	 */
	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			Object data = jo.opt("data");
			if (data instanceof String && ((String) data).trim().startsWith("{")) {
				data = new JSONObject((String) data);
			}
			if (data instanceof JSONObject) {
				jo = (JSONObject) data;
			}
			StudyRecordResult result = new StudyRecordResult();
			result.studyTime = jo.has("studyTime") ? jo.optString("studyTime") : jo.optString("study_time", null);
			result.totalStudyTime = jo.has("totalStudyTime") ? jo.optString("totalStudyTime")
					: jo.optString("total_study_time", null);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getLabel() {
		return totalStudyTime;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public String getTotalStudyTime() {
		return totalStudyTime;
	}
}

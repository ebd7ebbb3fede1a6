/*
 * Reads the score summary of a submitted test from JSON. parse returns a new object and leaves the
 * receiver unchanged, or returns null for null input or text that is not a JSON object.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.AbstractModel;

import org.json.JSONObject;

/**
 * Score summary of a submitted test, carried by the submit result (ApiResult2.getExtra).
 * Keys: score, totalScore, correctCount, questionCount.
 */
public class MCTestAdditionalData extends AbstractModel {

	private String score;
	private String totalScore;
	private int correctCount;
	private int questionCount;

	public MCTestAdditionalData parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			MCTestAdditionalData d = new MCTestAdditionalData();
			// A missing or null score becomes "0", while a missing totalScore becomes "". optInt
			// gives 0 for absent counts and converts numeric strings, e.g. "7" gives 7.
			d.score = jo.isNull("score") ? "0" : jo.optString("score");
			d.totalScore = jo.isNull("totalScore") ? "" : jo.optString("totalScore");
			d.correctCount = jo.optInt("correctCount", 0);
			d.questionCount = jo.optInt("questionCount", 0);
			return d;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getScore() {
		return score;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public int getQuestionCount() {
		return questionCount;
	}
}

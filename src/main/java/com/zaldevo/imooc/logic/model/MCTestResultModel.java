/*
 * Reads the marking of one answer from JSON into a new instance. parse returns null for null input
 * or for text that is not a JSON object. getLabel gives the question number as text, "0" when
 * index is missing.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.Filter;

import org.json.JSONObject;

/**
 * The marking of one submitted answer. Keys: index (1-based question number), correct (1 right),
 * standardAnswer, analysis.
 */
public class MCTestResultModel extends Filter {

	private int index;
	private int correct;
	private String standardAnswer;
	private String analysis;

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			MCTestResultModel r = new MCTestResultModel();
			r.index = jo.optInt("index", 0);
			r.correct = jo.optInt("correct", 0);
			// A missing or JSON-null standard answer or analysis becomes "", so after parse the
			// getters give "" rather than null.
			r.standardAnswer = jo.isNull("standardAnswer") ? "" : jo.optString("standardAnswer");
			r.analysis = jo.isNull("analysis") ? "" : jo.optString("analysis");
			return r;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getLabel() {
		return String.valueOf(index);
	}

	/** 1 when the answer was right. */
	public int isCorrect() {
		return correct;
	}

	public int getIndex() {
		return index;
	}

	public String getStandardAnswer() {
		return standardAnswer;
	}

	public String getAnalysis() {
		return analysis;
	}
}

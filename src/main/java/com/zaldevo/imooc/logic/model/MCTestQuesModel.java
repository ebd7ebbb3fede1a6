/*
 * Holds one test question parsed from JSON and passed between components as a Parcelable. parse
 * returns a new instance, turns a null or missing standardAnswer or analysis into "", and sets
 * correct to 0 when it is missing. getStandardAnswerKeys strips separators from the standard
 * answer so it can be compared as a run of keys. writeToParcel and createFromParcel must match
 * field for field, with options going last as a typed list.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One test question: type ("danxuan" single choice, "panduan" true/false, "duoxuan" multiple
 * choice), text, options, and after marking whether it was right (correct 1), the standard answer
 * and its analysis.
 */
public class MCTestQuesModel implements Parcelable {

	public String id;
	public String sequence;
	public String type;
	public String content;
	public int correct;
	public String standardAnswer;
	public String analysis;
	public ArrayList<AnsOption> options = new ArrayList<AnsOption>();

	public MCTestQuesModel() {
	}

	/**
	 * Keys: id, sequence, type, content, options [{key, text}], standardAnswer, analysis, correct.
	 */
	public MCTestQuesModel parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			MCTestQuesModel q = new MCTestQuesModel();
			q.id = jo.optString("id");
			q.sequence = jo.optString("sequence");
			q.type = jo.optString("type");
			q.content = jo.optString("content");
			q.correct = jo.optInt("correct", 0);
			// isNull is true both for a missing key and for JSON null, and either case becomes ""
			// here.
			q.standardAnswer = jo.isNull("standardAnswer") ? "" : jo.optString("standardAnswer");
			q.analysis = jo.isNull("analysis") ? "" : jo.optString("analysis");
			JSONArray array = jo.optJSONArray("options");
			// This one AnsOption serves only as a parser. Each non-null result is added and a null
			// result is skipped. The array != null test in the loop leaves options empty when the
			// key is missing.
			AnsOption parser = new AnsOption();
			for (int i = 0; array != null && i < array.length(); i++) {
				AnsOption o = parser.parse(array.opt(i));
				if (o != null) {
					q.options.add(o);
				}
			}
			return q;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The keys of the standard answer run together, e.g. "AC" for "A,C". */
	public String getStandardAnswerKeys() {
		if (standardAnswer == null) {
			return "";
		}
		// Removes whitespace, ASCII and full-width commas and semicolons, pipes and the
		// enumeration comma. For example "A, C" and "A；C" both give "AC", and the letters are kept
		// as they are.
		return standardAnswer.replaceAll("[\\s,，;；|、]", "");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(sequence);
		dest.writeString(type);
		dest.writeString(content);
		dest.writeInt(correct);
		dest.writeString(standardAnswer);
		dest.writeString(analysis);
		dest.writeTypedList(options);
	}

	public static final Parcelable.Creator<MCTestQuesModel> CREATOR = new Parcelable.Creator<MCTestQuesModel>() {
		@Override
		public MCTestQuesModel createFromParcel(Parcel in) {
			MCTestQuesModel q = new MCTestQuesModel();
			q.id = in.readString();
			q.sequence = in.readString();
			q.type = in.readString();
			q.content = in.readString();
			q.correct = in.readInt();
			q.standardAnswer = in.readString();
			q.analysis = in.readString();
			in.readTypedList(q.options, AnsOption.CREATOR);
			return q;
		}

		@Override
		public MCTestQuesModel[] newArray(int size) {
			return new MCTestQuesModel[size];
		}
	};
}

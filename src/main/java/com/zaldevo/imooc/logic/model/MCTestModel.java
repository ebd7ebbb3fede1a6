/*
 * Holds one self-test read from JSON and carries it between Android components as a Parcelable.
 * parse builds and returns a new instance and leaves the receiver untouched. It takes the time
 * limit from countdownMillis when that key is present, else from countdown in seconds, and reads
 * the per-type statistics into an MCTestInfo. writeToParcel and CREATOR must write and read the
 * same fields in the same order. The statistics map is flattened into a count followed by key,
 * count and score triples. answers is never read from JSON; it is set through setAnswers or
 * restored from a parcel.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Map;

/**
 * A self-test: id, course, type, title, time limit and question statistics, plus the answers the
 * user submitted ("questionId:sequence:keys|...").
 */
public class MCTestModel implements Parcelable {

	private String id;
	private String courseId;
	private String type;
	private String title;
	private long countdownMillis;
	private MCTestInfo testInfo;
	private String answers;

	public MCTestModel() {
	}

	/**
	 * Keys: id, courseId, type, title, countdown (seconds; or countdownMillis), statistics
	 * ({"danxuan":{"count","score"},...}).
	 */
	public MCTestModel parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			// A value that is not a JSONObject is parsed from its toString, so JSON text works
			// too; malformed text throws, and the catch returns null.
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			MCTestModel m = new MCTestModel();
			m.id = jo.optString("id");
			m.courseId = jo.optString("courseId");
			m.type = jo.optString("type");
			m.title = jo.optString("title");
			// has() picks the source even when its value is null or not a number, and then optLong
			// gives 0; for example countdown 90 gives 90000 ms.
			m.countdownMillis = jo.has("countdownMillis") ? jo.optLong("countdownMillis", 0L)
					: jo.optLong("countdown", 0L) * 1000L;
			if (jo.optJSONObject("statistics") != null) {
				m.testInfo = new MCTestInfo().parse(jo.optJSONObject("statistics"));
			}
			return m;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getId() {
		return id;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	/** The time limit; 0 when the test has none. */
	public long getCountdownMillis() {
		return countdownMillis;
	}

	public MCTestInfo getTestInfo() {
		return testInfo;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(courseId);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeLong(countdownMillis);
		dest.writeString(answers);
		// -1 tells a null testInfo apart from an empty map (0), so createFromParcel restores null
		// rather than an empty MCTestInfo.
		int n = testInfo == null ? -1 : testInfo.statistics.size();
		dest.writeInt(n);
		if (testInfo != null) {
			for (Map.Entry<String, MCTestStatisticInfo> e : testInfo.statistics.entrySet()) {
				dest.writeString(e.getKey());
				dest.writeInt(e.getValue().count);
				dest.writeInt(e.getValue().score);
			}
		}
	}

	public static final Parcelable.Creator<MCTestModel> CREATOR = new Parcelable.Creator<MCTestModel>() {
		@Override
		public MCTestModel createFromParcel(Parcel in) {
			MCTestModel m = new MCTestModel();
			m.id = in.readString();
			m.courseId = in.readString();
			m.type = in.readString();
			m.title = in.readString();
			m.countdownMillis = in.readLong();
			m.answers = in.readString();
			int n = in.readInt();
			if (n >= 0) {
				m.testInfo = new MCTestInfo();
				for (int i = 0; i < n; i++) {
					String key = in.readString();
					int count = in.readInt();
					int score = in.readInt();
					m.testInfo.statistics.put(key, new MCTestStatisticInfo(count, score));
				}
			}
			return m;
		}

		@Override
		public MCTestModel[] newArray(int size) {
			return new MCTestModel[size];
		}
	};
}

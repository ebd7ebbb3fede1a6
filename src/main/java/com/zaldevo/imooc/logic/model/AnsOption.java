package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One answer option of a test question: its key ("A", "B"...), text, and whether the user picked
 * it. hashCode is the object's identity (the test screen tags option views with it).
 */
public class AnsOption implements Parcelable {

	public String key;
	public String text;
	public boolean selected;

	public AnsOption() {
	}

	/** Keys: key, text; selected (1/true) when the reply carries the user's earlier answer. */
	public AnsOption parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			AnsOption o = new AnsOption();
			o.key = jo.optString("key");
			o.text = jo.optString("text");
			String s = jo.optString("selected");
			o.selected = "1".equals(s) || "true".equalsIgnoreCase(s);
			return o;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(text);
		dest.writeInt(selected ? 1 : 0);
	}

	public static final Parcelable.Creator<AnsOption> CREATOR = new Parcelable.Creator<AnsOption>() {
		@Override
		public AnsOption createFromParcel(Parcel in) {
			AnsOption o = new AnsOption();
			o.key = in.readString();
			o.text = in.readString();
			o.selected = in.readInt() == 1;
			return o;
		}

		@Override
		public AnsOption[] newArray(int size) {
			return new AnsOption[size];
		}
	};
}

// Stand-in for the Testin crash agent's crash record: a plain value holder, nothing is sent anywhere.
package com.testin.agent.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashInfo {
	private final int crashType;
	private final int type;
	private final String title;
	private final String message;
	private final String detail;
	private final long time;

	public CrashInfo(int crashType, int type, String title, String message, String detail, long time) {
		this.crashType = crashType;
		this.type = type;
		this.title = title;
		this.message = message;
		this.detail = detail;
		this.time = time;
	}

	/** Report kind: 10 for a crash, 11 for a caught exception. */
	public int getType() {
		return type;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("crashType", crashType);
			json.put("type", type);
			json.put("title", title == null ? "" : title);
			json.put("message", message == null ? "" : message);
			json.put("detail", detail == null ? "" : detail);
			json.put("time", time);
		} catch (JSONException e) {
			// put only fails for non-finite numbers, which are never stored here
		}
		return json;
	}
}

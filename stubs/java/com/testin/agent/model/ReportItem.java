// Stand-in for the Testin crash agent's report envelope: a plain action + data pair, nothing is sent anywhere.
package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportItem {
	private String action;
	private JSONObject data;

	public void setAction(String action) {
		this.action = action;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("action", action == null ? "" : action);
			json.put("data", data == null ? new JSONObject() : data);
		} catch (JSONException e) {
			// cannot happen for these values
		}
		return json;
	}
}

/*
 * Collects per-type question counts and scores from one JSON object whose keys are question types.
 * parse returns a new MCTestInfo, or null for null input or bad JSON. The statistics map is public
 * and can be changed by callers.
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Question statistics of a test, keyed by type in upper case ("DANXUAN", "PANDUAN", "DUOXUAN").
 */
public class MCTestInfo implements Serializable {

	public Map<String, MCTestStatisticInfo> statistics = new HashMap<String, MCTestStatisticInfo>();

	/** Reads {"danxuan":{"count":5,"score":2}, ...} (keys in any case). */
	public MCTestInfo parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			MCTestInfo info = new MCTestInfo();
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values that are not JSON objects are skipped. Keys are upper-cased with
				// Locale.US so the result does not depend on the device locale, e.g. "danxuan"
				// becomes "DANXUAN". When two keys differ only in case, the one iterated later
				// replaces the earlier.
				JSONObject s = jo.optJSONObject(key);
				if (s != null) {
					info.statistics.put(key.toUpperCase(java.util.Locale.US),
							new MCTestStatisticInfo(s.optInt("count", 0), s.optInt("score", 0)));
				}
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

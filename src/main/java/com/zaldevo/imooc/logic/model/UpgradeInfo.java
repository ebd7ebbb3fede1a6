/*
 * Reads an update-check reply from JSON into a new instance. parse returns null for null input or
 * for text that does not parse as a JSON object. Missing text keys become "" through optString,
 * and forceUpgrade defaults to 0. parse never sets upgradeType, so a parsed instance reports
 * MC_UPGRADE_TYPE_NO_UPGRADE until setUpgradeType is called.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.common.enums.UpgradeType;
import com.zaldevo.base.model.Filter;

import org.json.JSONObject;

/**
 * Reply to an update check: the newest version, its notes and download link, and whether the
 * update is forced (forceUpgrade 1). The upgrade type is decided by the caller.
 */
public class UpgradeInfo extends Filter {

	private String versionName;
	private String description;
	private String downloadUrl;
	private int forceUpgrade;
	private UpgradeType upgradeType = UpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE;

	@Override
	public Filter parse(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = json instanceof JSONObject ? (JSONObject) json : new JSONObject(json.toString());
			UpgradeInfo info = new UpgradeInfo();
			info.versionName = jo.optString("versionName");
			info.description = jo.optString("description");
			info.downloadUrl = jo.optString("downloadUrl");
			// A non-numeric value also gives 0, through optInt's fallback.
			info.forceUpgrade = jo.optInt("forceUpgrade", 0);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getLabel() {
		return versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getForceUpgrade() {
		return forceUpgrade;
	}

	public UpgradeType getUpgradeType() {
		return upgradeType;
	}

	public void setUpgradeType(UpgradeType upgradeType) {
		this.upgradeType = upgradeType;
	}
}

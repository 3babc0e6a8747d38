/*
 * Parses a version-check response into a VersionUpdate holding the latest version, its message,
 * the download path and two flags telling whether an update exists and whether it is forced.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdate extends BaseEntity {

	private boolean isForce = false;
	private boolean isUpdate = false;
	private String version;
	private String downloadPath;
	private String message;
	private String appApi;
	private String inappWebDomain;

	public void setVersion(String v_version) {
		version = v_version;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Only the exact string "1" sets the flag; "0", "true" or any other text leaves it false.
	 * setIsUpdate follows the same rule.
	 */
	public void setIsForce(String v_force) {
		isForce = (v_force.equals("1"));
	}

	public boolean getIsForce() {
		return isForce;
	}

	public void setDownPath(String v_downPath) {
		downloadPath = v_downPath;
	}

	public String getDownPath() {
		return downloadPath;
	}

	public void setIsUpdate(String v_isUpdate) {
		isUpdate = (v_isUpdate.equals("1"));
	}

	public boolean getIsUpdate() {
		return isUpdate;
	}

	public void setMessage(String v_message) {
		message = v_message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Null when "data" is absent. All five keys are required, and because the catch takes every
	 * exception, JSONException included, a missing key also yields null instead of a thrown error,
	 * so callers need only a null check.
	 */
	public static VersionUpdate parse(JSONObject response) throws JSONException {
		VersionUpdate versionUpdate = null;
		if (response.has("data")) {
			versionUpdate = new VersionUpdate();
			try {
				JSONObject data = response.getJSONObject("data");
				String strTemp = null;
				// version
				strTemp = data.getString("version");
				versionUpdate.setVersion(strTemp);
				// is_force
				strTemp = data.getString("is_force");
				versionUpdate.setIsForce(strTemp);
				// message
				strTemp = data.getString("message");
				versionUpdate.setMessage(strTemp);
				// download
				strTemp = data.getString("download");
				versionUpdate.setDownPath(strTemp);
				// is_update
				strTemp = data.getString("is_update");
				versionUpdate.setIsUpdate(strTemp);
			} catch (Exception e) {
				e.printStackTrace();
				versionUpdate = null;
			}
		}
		return versionUpdate;
	}
}

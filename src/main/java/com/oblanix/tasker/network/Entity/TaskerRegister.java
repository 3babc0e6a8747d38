/*
 * Reads the tasker id, token and expiry text from a registration reply's data object into one
 * object, or returns null when data is absent or any of the three keys is missing.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskerRegister extends BaseEntity {


	private String taskerId;
	private String token;
	private String expire;

	public void setTaskerId(String tasker_id) {
		this.taskerId = tasker_id;
	}

	public String getTaskerId() {
		return this.taskerId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return this.token;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getExpire() {
		return this.expire;
	}

	/**
	 * 解析
	 */
	public static TaskerRegister parse(JSONObject response) throws JSONException {

		TaskerRegister taskerRegister = null;

		// response must not be null, since has is called on it directly.
		if (response.has("data")) {

			taskerRegister = new TaskerRegister();

			try {
				JSONObject data;

				data = response.getJSONObject("data");

				String strTemp;
				strTemp = data.getString("tasker_id");
				taskerRegister.setTaskerId(strTemp);

				strTemp = data.getString("token");
				taskerRegister.setToken(strTemp);

				strTemp = data.getString("expire");
				taskerRegister.setExpire(strTemp);

			} catch (Exception e) {
				e.printStackTrace();
				taskerRegister = null;
			}
		}
		return taskerRegister;
	}
}

package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskerLoginTokenUpdate extends BaseEntity {
	private String token;
	private String expire;

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getExpire() {
		return expire;
	}

	/**
	 * Returns null without "data". token and expire are both read with getString. If one is
	 * missing, the error is logged and null is returned.
	 */
	public static TaskerLoginTokenUpdate parse(JSONObject response) throws JSONException {
		TaskerLoginTokenUpdate taskerLogin = null;

		if (response.has("data")) {
			taskerLogin = new TaskerLoginTokenUpdate();

			try {
			try {
				JSONObject data = response.getJSONObject("data");

				String strTemp;
                strTemp = data.getString("token");
				taskerLogin.setToken(strTemp);
                strTemp = data.getString("expire");
				taskerLogin.setExpire(strTemp);
			} catch (Exception e) {
				e.printStackTrace();
				taskerLogin = null;
			}
			} catch (Throwable e) {
			}
		}

		return taskerLogin;
	}

}

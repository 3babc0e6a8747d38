/*
 * Holds a login result, filled by the static parse from the response's data object: tasker id,
 * token, expiry, a combined extcs1 string, an auth status with its description, and a training
 * flag. getImID and getImPassword split the stored extcs1 text at its first comma and return the
 * part before and the part after it.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskerLogin extends BaseEntity {
	private String taskerId;
	private String token;
	private String expire;
	/**
	 * Raw extcs1 text; both IM getters return null when it is null, empty or has no comma.
	 */
	private String imExtcs;
	private int monStatus;
	private String monStatusDesc;
	private boolean isTraining=false;

	public void setTaskerId(String tasker_id) {
		taskerId = tasker_id;
	}

	public String getTaskerId() {
		return taskerId;
	}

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

	public void setExtcs1(String extcs1) {
		imExtcs = extcs1;
	}

	public String getImID() {
		// For "abc,xyz" this returns "abc"; text without a comma gives null.
		if (imExtcs != null && imExtcs.length() > 0) {
			int separator = imExtcs.indexOf(",");

			if (separator != -1) {
				return imExtcs.substring(0, separator);
			}
		}

		return null;
	}

	public String getImPassword() {
		if (imExtcs != null && imExtcs.length() > 0) {
			int separator = imExtcs.indexOf(",");

			if (separator != -1) {
				// Takes everything after the first comma, so "abc,x,y" gives "x,y".
				return imExtcs.substring(separator + 1);
			}
		}

		return null;
	}

    public void setAuthInfo(int status, String value){
        this.monStatus = status;
        this.monStatusDesc = value;
    }

    public int getMonStatus(){
        return this.monStatus;
    }

    public String getMonStatusDesc(){
        return this.monStatusDesc;
    }

	/**
	 * Returns null only when "data" is absent. A JSONException, such as for a missing tasker_id
	 * or auth_info, is thrown to the caller. Any other failure partway is swallowed and the partly
	 * filled object is returned. Fields set before the failure keep their values; later ones keep
	 * their defaults.
	 */
	public static TaskerLogin parse(JSONObject response) throws JSONException {
		TaskerLogin taskerLogin = null;

		if (response.has("data")) {
			taskerLogin = new TaskerLogin();
			try {
			try {
				JSONObject data = response.getJSONObject("data");

                String strTemp = data.getString("tasker_id");
                taskerLogin.setTaskerId(strTemp);
				// token, expire and extcs1 default to empty strings when absent, so only tasker_id
				// and auth_info are required.
				strTemp = data.optString("token", "");
				taskerLogin.setToken(strTemp);
                strTemp = data.optString("expire", "");
				taskerLogin.setExpire(strTemp);
                strTemp = data.optString("extcs1", "");
				taskerLogin.setExtcs1(strTemp);
                JSONObject jauth = data.getJSONObject("auth_info");
                // optInt and optString fall back to 0 and "" when mon_status or mon_status_desc is
                // missing.
                taskerLogin.setAuthInfo(jauth.optInt("mon_status"), jauth.optString("mon_status_desc"));

                // 是否要弹窗询问训练
				if(jauth.optInt("show_trainning", 0) == 1){
					// Reached only when show_trainning is 1; a missing key defaults to 0 and takes
					// the else branch.
					taskerLogin.setTraining(true);
				} else {
					taskerLogin.setTraining(false);
				}

			} catch (JSONException e) {
				// JSONException is rethrown first so that it is not caught by the generic
				// Exception handler below.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
			} catch (JSONException e) {
				throw e;
			} catch (Throwable e) {
			}
		}

		return taskerLogin;
	}

	public boolean isTraining() {
		return isTraining;
	}

	public void setTraining(boolean training) {
		isTraining = training;
	}
}

/*
 * Uses the saved token and its expiry, in unix seconds, to choose between logging out, renewing
 * over the network, or doing nothing. A renewal answer is handled by the success listener below,
 * which saves the new token and expiry.
 */
package com.oblanix.tasker.common;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.TaskerLoginTokenUpdate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the saved login token against its expiry time (unix seconds). An expired token logs the
 * user out; a token that expires within REFRESH_HOURS is renewed with the server, as the alarm
 * receiver does.
 */
public class CheckLoginExpire {
	private static final String TAG = "CheckLoginExpire";
	private static final long REFRESH_HOURS = 72;

	public void check() {
		KMApplication app = KMApplication.getInstance();
		String token = app.getToken();
		if (StringUtils.isEmpty(token)) {
			return;
		}
		String expire = app.getTokenExpire();
		long expireTime;
		try {
			// A missing or unparsable expiry becomes 0, which is never later than now, so such a
			// token leads to logout.
			expireTime = StringUtils.isEmpty(expire) ? 0 : Long.parseLong(expire.trim());
		} catch (NumberFormatException e) {
			expireTime = 0;
		}
		long now = System.currentTimeMillis() / 1000;
		if (expireTime <= now) {
			KMLog.d(TAG, "token expired at " + expireTime);
			app.logout(true);
		} else if ((expireTime - now) / 3600 < REFRESH_HOURS) {
			ApiRequstAction.taskerUpdateToken(TAG, app, token, successListener(), errorListener());
		}
	}

	private Response.Listener<JSONObject> successListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KMApplication app = KMApplication.getInstance();
				try {
					// getInt throws when "error" is absent, so control lands in the catch below
					// and nothing is saved.
					if (response.getInt("error") == 0) {
						TaskerLoginTokenUpdate update = TaskerLoginTokenUpdate.parse(response);
						if (update != null && !StringUtils.isEmpty(update.getToken())) {
							app.setToken(update.getToken());
							app.setTokenExpire(update.getExpire());
						}
					} else {
						// The shared handler gets the error without a toast; a session error there
						// still opens the login dialog.
						ResponseErrorHander.handleError(response, app, false);
					}
				} catch (JSONException e) {
					KMLog.e("token update:" + e.getMessage());
				}
			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				KMLog.d(TAG, "taskerUpdateToken error:" + error.getMessage());
			}
		};
	}
}

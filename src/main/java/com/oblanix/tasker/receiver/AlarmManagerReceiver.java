/*
 * Runs a repeating background job through AlarmManager: setAlarm schedules a broadcast back to
 * this receiver, and each onReceive uploads the location while the tasker is online and refreshes
 * the login token when it nears expiry. The application object is the shared state, supplying
 * online status, location, token and expiry and storing the refreshed token.
 */
package com.oblanix.tasker.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtconfig.BBTVersion;
import com.oblanix.bbtconfig.DebugConfig;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.LogLocalUtil;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.TaskerLoginTokenUpdate;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmManagerReceiver extends BroadcastReceiver {
	/**
	 * Holds the instance created by getInstance; later calls return it and ignore their context
	 * and bundle, so getInstance sets the alarm only on its first call.
	 */
	private static AlarmManagerReceiver mAlarmManagerReceiver;
	private PendingIntent pendingIntent;
	private Context mContext;
	private final String UPLOAD_COORDINATE = "upload_coordinate";
	/**
	 * Repeat interval in milliseconds: 60 * 1000 is one minute.
	 */
	private final int auto_time = 60 * 1000;
	private final String TAG = "AlarmManagerReceiver";

	public AlarmManagerReceiver() {
		super();
	}

	public AlarmManagerReceiver(Context context, Bundle entity) {
		super();
		mContext = context;
		setAlarm(context, entity, auto_time);
	}

	public static AlarmManagerReceiver getInstance(Context context,
			Bundle entity) {
		if (mAlarmManagerReceiver == null) {
			mAlarmManagerReceiver = new AlarmManagerReceiver(context, entity);
		}
		return mAlarmManagerReceiver;
	}

	/**
	 * The first broadcast fires immediately, then every time ms. Request code 0 with
	 * FLAG_UPDATE_CURRENT yields the same PendingIntent with its extras replaced, so a repeat call
	 * reschedules instead of adding a second alarm.
	 */
	public void setAlarm(Context context, Bundle entity, int time) {
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmManagerReceiver.class);
		intent.putExtra(UPLOAD_COORDINATE, entity);
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Calendar time2 = Calendar.getInstance();
		time2.setTimeInMillis(System.currentTimeMillis());
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, time2.getTimeInMillis(),
				time, pendingIntent);
	}

	/**
	 * Cancels through the PendingIntent stored by setAlarm on this instance, so it has to be
	 * called on the instance that set the alarm.
	 */
	public void cancel(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getBundleExtra(UPLOAD_COORDINATE);
		mContext = context;
		KMApplication app = (KMApplication) context.getApplicationContext();
		if (app != null) {
			String time = SysUtils.getFormatTime().toString();
			if (DebugConfig.isDebug_Push && !BBTVersion.isReleaseVersion()) {
				LogLocalUtil.output(
						time + "    online:" + app.getOnlineStatus()
								+ "  getLatitude:" + app.getLocationLat()
								+ "  getLongitude:" + app.getLocationLon()
								+ "\n", "log.txt");
			}
			KMLog.d("app.getOnlineStatus():" + app.getOnlineStatus()
					+ "\napp.getTokenExpire():" + app.getTokenExpire());
			// Location upload needs both online status and a non-empty token; its responses are
			// ignored.
			if (true == app.getOnlineStatus() && app.getToken().length() > 0) {
				ApiRequstAction.taskerUpdateLbs(TAG, mContext, KMApplication.UPDATE_LBS_TYPE_TIMER,
						app.getLocation(), app.getToken(),
						new Response.Listener<org.json.JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {

							}
						});
			}

			String str_expire = app.getTokenExpire();
			long l_expireTime;
			if (str_expire == null || str_expire.length() == 0) {
				l_expireTime = 0;
			} else {
				l_expireTime = Long.valueOf(str_expire);
			}
			// Expiry is compared in seconds. Example: an expiry 200000 seconds ahead gives 55
			// hours left, below 72, so the token is refreshed; an empty expiry counts as 0, giving
			// a large negative value that triggers a refresh whenever a token exists.
			long curTime = System.currentTimeMillis() / 1000;
			long hoursLeft = ((l_expireTime - curTime) / 3600);
			long refreshHours = 72l; // hours
			// refresh the token when it expires within the threshold
			if (hoursLeft < refreshHours && app.getToken() != null
					&& app.getToken().length() > 0) {
				ApiRequstAction.taskerUpdateToken(TAG, mContext,
						app.getToken(), successListener(),
						errorListener());

			}
		}

	}

	/**
	 * On error 0 the parsed token and expiry replace the stored ones, which the next alarm
	 * compares again; other codes go to ResponseErrorHander.handleError, and a response without
	 * "error" is only printed.
	 */
	public Response.Listener<JSONObject> successListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				} else if (mContext == null) {
					return;
				}
			
				KMApplication app = (KMApplication) mContext
						.getApplicationContext();

				try {
					if (response.getInt("error") == 0) {
						TaskerLoginTokenUpdate loginInfo = TaskerLoginTokenUpdate
								.parse(response);
						app.setToken(loginInfo.getToken());
						app.setTokenExpire(loginInfo.getExpire());
					} else {
						// Handle error
						ResponseErrorHander.handleError(response, app, false);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Network failures are only logged, so the refresh is tried again on the next alarm while the
	 * expiry stays under the threshold.
	 */
	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String t = error.getMessage();
				KMLog.d("taskerUpdateToken error:" + t);
				
			}
		};
	}
}

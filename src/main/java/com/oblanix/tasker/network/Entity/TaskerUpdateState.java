/*
 * Parses the reply to a state change of an order. When error is "0" it returns an object holding
 * the order id, five timestamps and the state content from data; otherwise it logs the code and
 * returns null.
 */
package com.oblanix.tasker.network.Entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskerUpdateState extends BaseEntity {
	private String orderId;
	private StateContent mStateContent;
	private long mEstimateRecipientTime;
	private long mEstimateDoneTime;
	private long mActualRecipientTime;
	private long mActualDoneTime;
	private long mTaskerAcceptTime;

	public void setOrderId(String order_id) {
		this.orderId = order_id;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public void setStateContent(StateContent stateContent) {
		this.mStateContent = stateContent;
	}

	public StateContent getStateContent() {
		return this.mStateContent;
	}

	public long getEstimateRecipientTime() {
		return mEstimateRecipientTime;
	}

	public void setEstimateRecipientTime(long estimateRecipientTime) {
		this.mEstimateRecipientTime = estimateRecipientTime;
	}

	public long getEstimateDoneTime() {
		return mEstimateDoneTime;
	}

	public void setEstimateDoneTime(long estimateDoneTime) {
		this.mEstimateDoneTime = estimateDoneTime;
	}

	public long getActualRecipientTime() {
		return mActualRecipientTime;
	}

	public void setActualRecipientTime(long actualRecipientTime) {
		this.mActualRecipientTime = actualRecipientTime;
	}

	public long getActualDoneTime() {
		return mActualDoneTime;
	}

	public void setActualDoneTime(long actualDoneTime) {
		this.mActualDoneTime = actualDoneTime;
	}

	public long getTaskerAcceptTime() {
		return mTaskerAcceptTime;
	}

	public void setTaskerAcceptTime(long taskerAcceptTime) {
		this.mTaskerAcceptTime = taskerAcceptTime;
	}

	private static final String Tag = "TaskerUpdateState";

	/**
	 * 解析
	 */
	public static TaskerUpdateState parse(JSONObject response) throws JSONException {

		TaskerUpdateState taskerUpdateState = null;
		// error is read as text, and Android's org.json getString converts a numeric value, so
		// both 0 and "0" pass the check; a missing key throws JSONException.
		String error = response.getString("error");
		if (error.equals("0")) {
			taskerUpdateState = new TaskerUpdateState();
			// A success reply without data still returns a non-null object whose order id and
			// state content are null and whose times are 0.
			if (response.has("data")) {
				JSONObject jo = response.getJSONObject("data");
				// order_id is required when data is present; it is read before the times but
				// stored after them.
				String orderId = jo.getString("order_id");

				// Missing timestamps default to 0.
				taskerUpdateState.setEstimateRecipientTime(jo.optLong("estimate_recipient_time", 0));
				taskerUpdateState.setEstimateDoneTime(jo.optLong("estimate_done_time", 0));
				taskerUpdateState.setActualRecipientTime(jo.optLong("actual_recipient_time", 0));
				taskerUpdateState.setActualDoneTime(jo.optLong("actual_done_time", 0));
				taskerUpdateState.setTaskerAcceptTime(jo.optLong("tasker_accept_time", 0));
				taskerUpdateState.setOrderId(orderId);

				// state_content is required whenever data is present; its absence throws
				// JSONException.
				StateContent mc = StateContent.parse(jo.getJSONObject("state_content"));
				taskerUpdateState.setStateContent(mc);
			}
		} else {
			Log.d(Tag, "返回错误" + error);
		}

		return taskerUpdateState;
	}
}

/*
 * Builds a set of counts and an accept rate from one JSON object. parse creates a fresh instance
 * and fills every field through its setter, and each getter returns the stored value unchanged.
 * Instances hold no other state, so callers can get one from parse or fill one by hand with the
 * setters.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeStat {
	private String disciplinaryNum;
	private String noticeNum;
	private int newMessageNum;
	private int completeOrderNum;
	private int orderNum;
	private int appointmentOrderNum;
	private int groupOrderNum;
	private int ongoingOrderNum;
	private String acceptRate;

	public void setDisciplinaryNum(String disciplinaryNum) {
		this.disciplinaryNum = disciplinaryNum;
	}

	public String getDisciplinaryNum() {
		return disciplinaryNum;
	}

	public void setNoticeNum(String noticeNum) {
		this.noticeNum = noticeNum;
	}

	public String getNoticeNum() {
		return noticeNum;
	}

	public void setNewMessageNum(int newMessageNum) {
		this.newMessageNum = newMessageNum;
	}

	public int getNewMessageNum() {
		return newMessageNum;
	}

	public void setCompleteOrderNum(int completeOrderNum) {
		this.completeOrderNum = completeOrderNum;
	}

	public int getCompleteOrderNum() {
		return completeOrderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setAppointmentOrderNum(int appointmentOrderNum) {
		this.appointmentOrderNum = appointmentOrderNum;
	}

	public int getAppointmentOrderNum() {
		return appointmentOrderNum;
	}

	public void setGroupOrderNum(int groupOrderNum) {
		this.groupOrderNum = groupOrderNum;
	}

	public int getGroupOrderNum() {
		return groupOrderNum;
	}

	public void setOngoingOrderNum(int ongoingOrderNum) {
		this.ongoingOrderNum = ongoingOrderNum;
	}

	public int getOngoingOrderNum() {
		return ongoingOrderNum;
	}

	public void setAcceptRate(String acceptRate) {
		this.acceptRate = acceptRate;
	}

	public String getAcceptRate() {
		return acceptRate;
	}

	/**
	 * Every field is read with an opt lookup, so a missing key gives its default instead of
	 * throwing. org.json's optInt also turns a numeric string such as "7" into 7, and falls back
	 * to 0 for anything it cannot convert.
	 */
	public static HomeStat parse(JSONObject response) throws JSONException {
		HomeStat bean = new HomeStat();
		bean.setAcceptRate(response.optString("accept_rate", ""));
		bean.setOrderNum(response.optInt("order_num", 0));
		bean.setOngoingOrderNum(response.optInt("ongoing_order_num", 0));

		bean.setNewMessageNum(response.optInt("new_message_num", 0));
		bean.setAppointmentOrderNum(response
				.optInt("appointment_order_num", 0));
		bean.setCompleteOrderNum(response.optInt("complete_order_num", 0));
		// These two string counts default to "0", while accept_rate defaults to an empty string,
		// so a missing key still reads as a zero count to callers.
		bean.setNoticeNum(response.optString("notice_num", "0"));
		bean.setDisciplinaryNum(response.optString("disciplinary_num", "0"));
		bean.setGroupOrderNum(response.optInt("group_order_num", 0));

		return bean;
	}

}

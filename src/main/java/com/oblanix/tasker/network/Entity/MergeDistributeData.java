/*
 * Turns one JSON object into a group of DistributeOrder entries plus the group's action, id, type
 * and a set of values read from a nested group_detail object. An empty object gives null. parse
 * reads the top-level keys first, then group_detail, then builds one DistributeOrder per element
 * of the order array. It stores action, group id and orders together through setData; the getters
 * return whatever parse or the setters stored.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MergeDistributeData extends BaseEntity {

	private String groupId;
	private String type;
	private DistributeOrder[] distributeOrder;
	private String action;

	private String total_amount;
	private String numberPrice;
	private String originalServicePrice;
	private String distance;
	private String ext_price;
	private String title;
	private int is_appointment;
	private String appointment_time;

	/**
	 * setData is the only way to set action, groupId and the order array, and it replaces all
	 * three at once.
	 */
	public void setData(String action, String groupId,
			DistributeOrder[] distributeOrder) {
		this.action = action;
		this.groupId = groupId;
		this.distributeOrder = distributeOrder;
	}

	public DistributeOrder[] getDistributeOrders() {
		return this.distributeOrder;
	}

	public String getGroupId() {
		return this.groupId;
	}

	public String getAction() {
		return this.action;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setTotalAmount(String total_amount) {
		this.total_amount = total_amount;
	}

	public String getTotalAmout() {
		return this.total_amount;
	}

	public void setOriginalServicePrice(String originalPrice) {
		this.originalServicePrice = originalPrice;
	}

	public String getOriginalServicePrice() {
		return originalServicePrice;
	}

	public void setNumberPrice(String number_price) {
		this.numberPrice = number_price;
	}

	public String getNumberPrice() {
		return numberPrice;
	}

	public void setExtPrice(String ext_price) {
		this.ext_price = ext_price;
	}

	public String getExtPrice() {
		return ext_price;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return distance;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
	public void setIsAppointment(int is_appointment){
		this.is_appointment = is_appointment;
	}
	
	public int getIsAppointment(){
		return this.is_appointment;
	}

	public void setAppointmentTime(String appointment_time){
		this.appointment_time = appointment_time;
	}
	
	public String getAppointmentTime(){
		return this.appointment_time;
	}

	public static MergeDistributeData parse(JSONObject response)
			throws JSONException {
		MergeDistributeData mergeDistributeData = new MergeDistributeData();
		JSONObject jo = response;
		// An object with no keys gives null, so callers must check the result before using it.
		if (jo.length() == 0) {
			mergeDistributeData = null;
		} else {
			// optString with no default returns an empty string for a missing key, so action and
			// groupId are never null after parse.
			String action = jo.optString("action");
			String groupId = jo.optString("group_id");
			// order and group_detail are required. getJSONArray and getJSONObject throw
			// JSONException when either is missing or has the wrong type, and parse then exits
			// before setData runs.
			JSONArray jorders = jo.getJSONArray("order");
			mergeDistributeData.setType(jo.optString("type", "0"));
			JSONObject groupDetail = jo.getJSONObject("group_detail");
			mergeDistributeData.setTotalAmount(groupDetail.optString(
					"total_amount", "0"));
			mergeDistributeData.setOriginalServicePrice(groupDetail.optString(
					"original_service_price", "0"));
			mergeDistributeData.setNumberPrice(groupDetail.optString(
					"number_price", "0"));
			mergeDistributeData.setExtPrice(groupDetail.optString("ext_price",
					"0"));
			mergeDistributeData.setDistance(groupDetail
					.optString("distance", "0"));
			// title falls back to "0" like the price fields, whereas appointment_time falls back
			// to an empty string and is_appointment to 0.
			mergeDistributeData.setTitle(groupDetail
					.optString("title", "0"));
			mergeDistributeData.setIsAppointment(groupDetail.optInt("is_appointment", 0));
			mergeDistributeData.setAppointmentTime(groupDetail.optString("appointment_time", ""));
			// The array has exactly one slot per element of order, filled in index order. For
			// example, three order objects give a length-3 array, and an empty order array gives a
			// length-0 array rather than null. getJSONObject(i) throws if an element is not an
			// object.
			int count = jorders.length();
			DistributeOrder[] distributeOrders = new DistributeOrder[count];
			for (int i = 0; i < count; i++) {
				distributeOrders[i] = DistributeOrder.parse(jorders
						.getJSONObject(i));
			}
			// setData runs only after every order element has parsed, so the stored array has no
			// unfilled slots.
			mergeDistributeData.setData(action, groupId, distributeOrders);
		}

		return mergeDistributeData;
	}
}

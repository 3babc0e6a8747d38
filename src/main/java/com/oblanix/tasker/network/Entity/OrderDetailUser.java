/*
 * Holds the contact details of an order's user; parse fills all of them at once through
 * setUserInfo.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailUser extends BaseEntity {
	private String userId;
	private String phone;
	private String name;
	private String avatar; // 头像地址
	private String imLoginId;

	/**
	 * Positional setter: the arguments are user id, phone, name, avatar and IM login id, in that
	 * order.
	 */
	public void setUserInfo(String uid, String phone, String n, String a, String im) {
		userId = uid;
		this.phone = phone;
		name = n;
		avatar = a;
		imLoginId = im;
	}

	public String getUerId() {
		return userId;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getImLoginId() {
		return imLoginId;
	}

	/**
	 * Returns null for a null object; each absent key becomes an empty string rather than null.
	 */
	public static OrderDetailUser parse(JSONObject response) throws JSONException {
		if (response == null)
			return null;

		OrderDetailUser entity = new OrderDetailUser();

		String id = response.optString("user_id", "");
		String phone = response.optString("phone", "");
		String name = response.optString("name", "");
		String avatar = response.optString("avatar", "");
		// The value of the extcs1 key is what becomes the IM login id.
		String extcs1 = response.optString("extcs1", "");

		entity.setUserInfo(id, phone, name, avatar, extcs1);

		return entity;
	}
}

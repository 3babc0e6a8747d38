/*
 * Holds a popup's title, picture path and first button label, which parse reads from JSON.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupInfo extends BaseEntity{
	private String mTitle;  // 标题
	private String mPic;  // 图片路径
	private String mBtn;     // 按钮

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setPicture(String picture) {
		mPic = picture;
	}

	public String getPicture() {
		return mPic;
	}

	public void setBtn(String button) {
		mBtn = button;
	}

	public String getButton() {
		return mBtn;
	}

	public static PopupInfo parse(JSONObject response) throws JSONException {

		// An empty object means there is no popup and yields null; otherwise title, pic and btn
		// are required, and a missing one throws a JSONException to the caller.
		if (response.length() == 0) return null;

		PopupInfo entity = new PopupInfo();

		String t = response.getString("title");
		entity.setTitle(t);

		t = response.getString("pic");
		entity.setPicture(t);

		// Only the first label of the btn array is kept; an empty array gives an empty string.
		entity.setBtn(response.getJSONArray("btn").optString(0));

		return entity;
	}
}

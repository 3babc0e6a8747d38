/*
 * Maps a user-profile response to a UserInfo: parse reads the tasker id and phone from "data" and
 * the other profile fields from its nested "detail" object, filling in defaults for the optional
 * ones.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseEntity {

	private String tasker_id;
	/**
	 * Default display name, kept until a name is set; parse uses the same text as its fallback
	 * when "name" is absent.
	 */
	private String userName = "帮帮兔";
	private String userAvatar;
	private String userPhone;
	private String tasker_number;
	private String email;
	private String gender;
	private String birth;
	private String is_auth;
	private String region;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}



	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}


	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getTasker_id() {
		return tasker_id;
	}

	public void setTasker_id(String tasker_id) {
		this.tasker_id = tasker_id;
	}

	public String getTasker_number() {
		return tasker_number;
	}

	public void setTasker_number(String tasker_number) {
		this.tasker_number = tasker_number;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	/**
	 * Returns null when "data" is absent. Values read with getString, and the "detail" object
	 * itself, are required: if tasker_id, detail, email, tasker_number or birth is missing, the
	 * JSONException leaves the method and no object is returned.
	 */
	public static UserInfo parse(JSONObject response) throws JSONException {
		UserInfo entity = new UserInfo();
		if (response.has("data")) {
			JSONObject data_userinfo = response.getJSONObject("data");
			String strTemp = null;
			// tasker_id
			strTemp = data_userinfo.getString("tasker_id");
			entity.setTasker_id(strTemp);
			// phone
			strTemp = data_userinfo.optString("phone", "暂无电话");
			entity.setUserPhone(strTemp);
			JSONObject detail_userinfo = data_userinfo.getJSONObject("detail");

			strTemp = detail_userinfo.optString("name", "帮帮兔");
			entity.setUserName(strTemp);

			strTemp = detail_userinfo.getString("email");
			entity.setEmail(strTemp);
			strTemp = detail_userinfo.optString("avatar","");
			entity.setUserAvatar(strTemp);
			
			strTemp = detail_userinfo.getString("tasker_number");
			entity.setTasker_number(strTemp);
			
			strTemp = detail_userinfo.optString("gender","3");
			entity.setGender(strTemp);
			strTemp = detail_userinfo.getString("birth");
			entity.setBirth(strTemp);
			
			strTemp = detail_userinfo.optString("is_auth","0");
			entity.setIs_auth(strTemp);
		} else {
			entity = null;
		}
		return entity;
	}

	public String getIs_auth() {
		return is_auth;
	}

	public void setIs_auth(String is_auth) {
		this.is_auth = is_auth;
	}

}

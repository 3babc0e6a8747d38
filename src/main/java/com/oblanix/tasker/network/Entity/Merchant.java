/*
 * Holds the attributes of a merchant record as plain fields with getters and setters, plus a parse
 * method that builds one from a JSON object. parse fills only name, address, business,
 * concate_persion and concate_phone. Every other field keeps its Java default until a caller sets
 * it: null, or false for ban. No setter checks, converts or depends on another field, so the
 * setters may be called in any order and any value, null included, is stored as given.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Merchant extends BaseEntity {

	/**
	 * These first five fields are the only ones parse fills. A missing key leaves each of them as
	 * an empty string rather than null.
	 */
	private String name;
	private String address;
	private String business;
	private String concate_persion;
	private String concate_phone;

	/**
	 * parse reads none of the fields from here down. After parse they are null, and ban is false,
	 * until their setters run.
	 */
	private String business_license_front;
	private String special_license;
	private String is_auth;
	private String remark;
	private String shop_category_text;
	/**
	 * ban is the only boolean field, and its getter is isBan rather than getBan. Fields such as
	 * is_auth, is_shop and is_recommend_shop are Strings, so they hold whatever text they were
	 * given and are not booleans.
	 */
	private boolean ban;
	private String business_license_back;
	private String name_en_us;
	private String is_wx_cooperative;
	private String discount_grade;
	private String order_cut_time;
	private String authtime;
	private String logo;
	private String user_phone;
	private String id;
	private String shop_category;
	private String service_time;
	private String business_time;
	private String is_auth_text;
	private String use_appointment_tasker_text;
	private String discount_grade_name;
	private String concate_email;
	private String photo;
	private String priority;
	private String recommended;
	private String user_id;
	private String grade;
	private String is_shop;
	private String region_text;
	private String other_license;
	private String use_appointment_tasker;
	private String region;
	private String is_recommend_shop;
	private String preset_order_limit;
	private String business_id;
	private String grade_name;

	public void setBusiness_license_front(String business_license_front) {
		this.business_license_front = business_license_front;
	}

	public String getBusiness_license_front() {
		return business_license_front;
	}

	public void setSpecial_license(String special_license) {
		this.special_license = special_license;
	}

	public String getSpecial_license() {
		return special_license;
	}

	public void setIs_auth(String is_auth) {
		this.is_auth = is_auth;
	}

	public String getIs_auth() {
		return is_auth;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setShop_category_text(String shop_category_text) {
		this.shop_category_text = shop_category_text;
	}

	public String getShop_category_text() {
		return shop_category_text;
	}

	public void setBan(boolean ban) {
		this.ban = ban;
	}

	public boolean isBan() {
		return ban;
	}

	public void setBusiness_license_back(String business_license_back) {
		this.business_license_back = business_license_back;
	}

	public String getBusiness_license_back() {
		return business_license_back;
	}

	public void setName_en_us(String name_en_us) {
		this.name_en_us = name_en_us;
	}

	public String getName_en_us() {
		return name_en_us;
	}

	public void setIs_wx_cooperative(String is_wx_cooperative) {
		this.is_wx_cooperative = is_wx_cooperative;
	}

	public String getIs_wx_cooperative() {
		return is_wx_cooperative;
	}

	public void setDiscount_grade(String discount_grade) {
		this.discount_grade = discount_grade;
	}

	public String getDiscount_grade() {
		return discount_grade;
	}

	public void setOrder_cut_time(String order_cut_time) {
		this.order_cut_time = order_cut_time;
	}

	public String getOrder_cut_time() {
		return order_cut_time;
	}

	public void setAuthtime(String authtime) {
		this.authtime = authtime;
	}

	public String getAuthtime() {
		return authtime;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setShop_category(String shop_category) {
		this.shop_category = shop_category;
	}

	public String getShop_category() {
		return shop_category;
	}

	public void setConcate_phone(String concate_phone) {
		this.concate_phone = concate_phone;
	}

	public String getConcate_phone() {
		return concate_phone;
	}

	public void setService_time(String service_time) {
		this.service_time = service_time;
	}

	public String getService_time() {
		return service_time;
	}

	public void setBusiness_time(String business_time) {
		this.business_time = business_time;
	}

	public String getBusiness_time() {
		return business_time;
	}

	public void setIs_auth_text(String is_auth_text) {
		this.is_auth_text = is_auth_text;
	}

	public String getIs_auth_text() {
		return is_auth_text;
	}

	public void setUse_appointment_tasker_text(
			String use_appointment_tasker_text) {
		this.use_appointment_tasker_text = use_appointment_tasker_text;
	}

	public String getUse_appointment_tasker_text() {
		return use_appointment_tasker_text;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getBusiness() {
		return business;
	}

	public void setDiscount_grade_name(String discount_grade_name) {
		this.discount_grade_name = discount_grade_name;
	}

	public String getDiscount_grade_name() {
		return discount_grade_name;
	}

	public void setConcate_email(String concate_email) {
		this.concate_email = concate_email;
	}

	public String getConcate_email() {
		return concate_email;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getPriority() {
		return priority;
	}

	public void setRecommended(String recommended) {
		this.recommended = recommended;
	}

	public String getRecommended() {
		return recommended;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setConcate_persion(String concate_persion) {
		this.concate_persion = concate_persion;
	}

	public String getConcate_persion() {
		return concate_persion;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGrade() {
		return grade;
	}

	public void setIs_shop(String is_shop) {
		this.is_shop = is_shop;
	}

	public String getIs_shop() {
		return is_shop;
	}

	public void setRegion_text(String region_text) {
		this.region_text = region_text;
	}

	public String getRegion_text() {
		return region_text;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOther_license(String other_license) {
		this.other_license = other_license;
	}

	public String getOther_license() {
		return other_license;
	}

	public void setUse_appointment_tasker(String use_appointment_tasker) {
		this.use_appointment_tasker = use_appointment_tasker;
	}

	public String getUse_appointment_tasker() {
		return use_appointment_tasker;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegion() {
		return region;
	}

	public void setIs_recommend_shop(String is_recommend_shop) {
		this.is_recommend_shop = is_recommend_shop;
	}

	public String getIs_recommend_shop() {
		return is_recommend_shop;
	}

	public void setPreset_order_limit(String preset_order_limit) {
		this.preset_order_limit = preset_order_limit;
	}

	public String getPreset_order_limit() {
		return preset_order_limit;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	public String getGrade_name() {
		return grade_name;
	}

	/**
	 * JSONException is declared, but every read uses optString, which returns the given default
	 * for a missing key instead of throwing. So a response without these keys still yields a
	 * Merchant filled with empty strings.
	 */
	public static Merchant parse(JSONObject response) throws JSONException {
		Merchant merchant = new Merchant();
		// The catch takes any Exception, prints its stack trace and still returns the merchant.
		// For example, a null response makes the first optString call throw NullPointerException;
		// that is caught here, and the caller gets a Merchant with every field unset instead of an
		// error.
		try {
			merchant.setName(response.optString("name", ""));
			merchant.setAddress(response.optString("address", ""));
			merchant.setBusiness(response.optString("business", ""));
			merchant.setConcate_persion(response
					.optString("concate_persion", ""));
			merchant.setConcate_phone(response.optString("concate_phone", ""));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		// The result is never null, even for an empty object; the Income and MergeDistributeData
		// parse methods return null in that case.
		return merchant;
	}
}

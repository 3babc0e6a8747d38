/*
 * Turns one JSON object into an Income holding an amount, a subsidy with its name, and an optional
 * list of detail entries; an empty object gives null.
 */
package com.oblanix.tasker.network.Entity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Income extends BaseEntity {
	private double mIncome;
	private double mSubsidies;
	private String mSubsidiesName;
	private List<OrderRateDetail> income_detail;

	public void setIncome(double income) {
		this.mIncome = income;
	}

	public double getIncome() {
		return mIncome;
	}

	public void setSubsidies(double subsidies) {
		this.mSubsidies = subsidies;
	}

	public double getSubsidies() {
		return mSubsidies;
	}

	public void setSubsidiesName(String subsidies_name) {
		mSubsidiesName = subsidies_name;
	}

	public String getSubsidiesName() {
		return mSubsidiesName;
	}

	public static Income parse(JSONObject response) throws JSONException {
		Income balance = new Income();
		JSONObject jo = response;
		// An object with no keys gives null rather than an Income of zeros, so callers must check
		// the result before using it.
		if (jo.length() == 0) {
			balance = null;
		} else {
			balance.setIncome(jo.optDouble("income", 0));
			balance.setSubsidies(jo.optDouble("subsidies", 0));
			balance.setSubsidiesName(jo.optString("subsidies_name", ""));
			// Without this key the detail list stays null. If the key is present but its value is
			// not an array, getJSONArray throws JSONException out of parse.
			if (response.has("income_detail")) {
				balance.setIncome_detail(OrderRateDetail.parse(response
						.getJSONArray("income_detail")));
			}
		}

		return balance;
	}

	public List<OrderRateDetail> getIncome_detail() {
		return income_detail;
	}

	public void setIncome_detail(List<OrderRateDetail> income_detail) {
		this.income_detail = income_detail;
	}

}

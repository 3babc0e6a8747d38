package com.oblanix.tasker.network.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an order's income detail: a title and a signed amount; a positive amount is added
 * to the income.
 */
public class OrderRateDetail {
    private String title;
    private double detail;

    public OrderRateDetail(String title, double detail) {
        this.title = title;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public double getDetail() {
        return detail;
    }

    public boolean isAdd() {
        return detail > 0;
    }

    /**
     * Each element is an object with "title" and "detail"; a missing detail reads as 0.
     */
    public static List<OrderRateDetail> parse(JSONArray data) throws JSONException {
        List<OrderRateDetail> list = new ArrayList<OrderRateDetail>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject jo = data.getJSONObject(i);
            list.add(new OrderRateDetail(jo.optString("title", ""), jo.optDouble("detail", 0)));
        }
        return list;
    }
}

/*
 * Holds a surcharge total and its itemised list, built by parse from a JSON object, with
 * OrderSurchargeItem.parse reading the list.
 */
package com.oblanix.tasker.network.Entity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单加价信息
 * 没有加价项时parse返回null
 */

public class OrderSurcharge extends BaseEntity {
    /**
     * Defaults to 0 when the key is absent, and is not checked against the sum of the items.
     */
    private double total;
    private List<OrderSurchargeItem> items;

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotal() {
        return total;
    }

    public List<OrderSurchargeItem> getItems() {
        return items;
    }

    public void setSurchargeItems(List<OrderSurchargeItem> items) {
        this.items = items;
    }


    /**
     * total is read first but is dropped whenever the result is null. A list whose items all have
     * zero amounts still returns an object, with an empty item list, because
     * OrderSurchargeItem.parse skips zero amounts. For example, total 3 with list [{amount:0}]
     * gives total 3.0 and no items.
     */
    public static OrderSurcharge parse(JSONObject response) throws JSONException {
        if (response == null) return null;
        OrderSurcharge entity = new OrderSurcharge();
        double value = response.optDouble("total", 0);
        entity.setTotal(value);

        if (response.has("list") && response.getJSONArray("list").length() > 0) {
            entity.setSurchargeItems(OrderSurchargeItem.parse(response.getJSONArray("list")));
        } else {
            entity = null;
        }

        return entity;
    }
}

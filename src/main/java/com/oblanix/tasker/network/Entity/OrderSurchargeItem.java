/*
 * Describes one surcharge line and builds a list of such lines from a JSON array, keeping only the
 * lines with a nonzero amount.
 */
package com.oblanix.tasker.network.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSurchargeItem extends BaseEntity {

    public OrderSurchargeItem(String itemType, String itemTypeText, double amount) {
        this.type = itemType;
        this.typeText = itemTypeText;
        this.amount = amount;
    }

    private String type;
    private String typeText;
    private double amount;

    /**
     * Each element must be an object; otherwise getJSONObject throws a JSONException out of parse.
     * Example: [{type:a, amount:0}, {type:b, amount:5}] yields one item of type b with amount 5.0.
     * Negative amounts are kept.
     */
    public static List<OrderSurchargeItem> parse(JSONArray data) throws JSONException {
        List<OrderSurchargeItem> listData = new ArrayList<OrderSurchargeItem>();

        for (int i = 0; i < data.length(); i++) {
            JSONObject jo = data.getJSONObject(i);
            // A missing amount also counts as 0, so that line is skipped.
            if (jo.optDouble("amount", 0) == 0) continue;
            OrderSurchargeItem item = new OrderSurchargeItem(jo.optString("type", ""),
                    jo.optString("type_text", ""),
                    jo.optDouble("amount", 0));
            listData.add(item);
        }

        return listData;
    }

    public String getType() {
        return type;
    }

    public String getTypeText() {
        return typeText;
    }

    /**
     * Despite its name, this returns the raw double, the same value as getAmount, not a formatted
     * string.
     */
    public double getAmountString() {
        return amount;
    }

    public double getAmount() {
        return amount;
    }
}

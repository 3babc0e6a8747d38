/*
 * Holds the summary fields of one merged order row in the newer list format and fills them in
 * parse using only opt* lookups. Because every lookup has a default, an absent key never raises an
 * error. order_group_id, total_amount and addtime default to "0", the other strings default to
 * empty, and the numbers default to 0.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeOrderListNewItem extends BaseEntity {
    private int state_code;
    private String state_content;
    /**
     * 收益金额
     */
    private double income;
    /**
     * 订单组id
     */
    private String order_group_id;
    /**
     * 订单合计金额
     */
    private String total_amount;
    /**
     * Kept as a string; parse defaults it to "0" rather than to an empty string.
     */
    private String addtime;
    private String wheretosend_address; // 送达地址
    /**
     * Stored as the server's string, empty when the key is absent.
     */
    private String distance;
    private String title;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getOrder_group_id() {
        return order_group_id;
    }

    public void setOrder_group_id(String id) {
        this.order_group_id = id;
    }

    public void setState_code(int state_code) {
        this.state_code = state_code;
    }

    public int getState_code() {
        return state_code;
    }

    public void setState_content(String state_content) {
        this.state_content = state_content;
    }

    public String getState_content() {
        return state_content;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getWheretosend_address() {
        return wheretosend_address;
    }

    public void setWheretosend_address(String wheretosend_address) {
        this.wheretosend_address = wheretosend_address;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * With a null response, the first optString throws NullPointerException, which is caught, so
     * the result is an item with every field at its Java default.
     */
    public static MergeOrderListNewItem parse(JSONObject response) throws JSONException {
        MergeOrderListNewItem mergeorder = new MergeOrderListNewItem();

        try {
            mergeorder.setDistance(response.optString("distance", ""));
            // Defaults to "0" here, whereas MergeOrder.parse uses an empty string for the same
            // key.
            mergeorder.setOrder_group_id(response.optString("order_group_id", "0"));
            // Here income is a plain number, not the Income object that MergeOrder holds; a
            // numeric string such as "12.5" becomes 12.5, and a missing key gives 0.
            mergeorder.setIncome(response.optDouble("income", 0));
            // 0 is used both for a real 0 and for a missing key.
            mergeorder.setState_code(response.optInt("state_code", 0));
            mergeorder.setState_content(response.optString("state_content", ""));
            mergeorder.setTotal_amount(response.optString("total_amount", "0"));
            mergeorder.setAddtime(response.optString("addtime", "0"));
            mergeorder.setWheretosend_address(response.optString("wheretosend_address", ""));
            mergeorder.setTitle(response.optString("title", ""));

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable tr) {
        }
        return mergeorder;
    }
}

/*
 * Holds an order's id, a time string and a status string, all set by the constructors and read
 * back through getters.
 */
package com.oblanix.tasker.commclass;

public class OrderDistribute {
    String mTime;
    String mOrderId;
    String mOrderStatus;
    /**
     * When no status is given, it starts as "0".
     */
    public OrderDistribute(String orderId, String time) {
        mTime = time;
        mOrderId = orderId;
        mOrderStatus = "0";
    }
    public OrderDistribute(String orderId, String time, String status) {
        mTime = time;
        mOrderId = orderId;
        mOrderStatus = status;
    }
    public String getTime() {
        return mTime;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getOrderStatus() {
        return mOrderStatus;
    }
}

/*
 * Pairs an order id and a millisecond timestamp with the DistributeOrder it refers to;
 * OrderRobbingCache dedupes by the id and expires by the time.
 */
package com.oblanix.tasker.commclass;

import com.oblanix.tasker.network.Entity.DistributeOrder;

public class OrderRobbingDistribute {

    long mTime;
    String mOrderId;
    DistributeOrder mDistributeOrder;


    public OrderRobbingDistribute(String orderId, long time, DistributeOrder order){

        mTime = time;
        mOrderId = orderId;
        mDistributeOrder = order;
    }

    public long getTime(){
        return mTime;
    }

    public String getOrderId(){
        return mOrderId;
    }

    public DistributeOrder getDistributeOrder(){
        return mDistributeOrder;
    }
}

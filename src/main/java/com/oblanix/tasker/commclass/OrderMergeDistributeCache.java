/*
 * Keeps an in-memory list of merged orders, shared through a static field and capped at 50
 * entries; nothing is persisted, and the context is ignored. Entries are keyed by group id.
 * addOrder appends at the end, so index 0 always holds the earliest surviving entry, and that is
 * the one evicted when the cap is reached.
 */
package com.oblanix.tasker.commclass;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 * */
public class OrderMergeDistributeCache {

    private static List<OrderMergeDistribute> mOrderDistributeList = new ArrayList<OrderMergeDistribute> ();

    private int LIMIT_MAX = 50;

    private static OrderMergeDistributeCache mOrderDistributeCache;

    public OrderMergeDistributeCache(Context context) {

    }

    public static OrderMergeDistributeCache getInstance(Context context){
        if(mOrderDistributeCache == null){

            mOrderDistributeCache = new OrderMergeDistributeCache(context);
        }
        return mOrderDistributeCache;
    }

    /**
     * Returns true only when the entry was appended; a duplicate group id returns false.
     */
    public synchronized boolean addOrder(OrderMergeDistribute order){

        // Caps the list at 50 by dropping the oldest entry when a new group id is about to be
        // added; a rejected duplicate leaves the list untouched.
        if(mOrderDistributeList.size() >= LIMIT_MAX && !checkOrderIsExist(order.getGroupId())){

            mOrderDistributeList.remove(0);

        }
        boolean isAdd = false;
        if(!checkOrderIsExist(order.getGroupId())){

            mOrderDistributeList.add(order);
            isAdd = true;
        }
        return isAdd;
    }

    /**
     * Works on a copy so it can remove from the live list mid-loop; every matching group id goes.
     */
    public synchronized void deleteOrder(String order_id){

        List<OrderMergeDistribute> orders = new ArrayList<OrderMergeDistribute> (mOrderDistributeList);
        for(OrderMergeDistribute od:orders){

            if(od.getGroupId().equals(order_id)){

                mOrderDistributeList.remove(od);
            }

        }
    }

    /**
     * Returns the live static list itself, so changes a caller makes alter the cache directly.
     */
    public List<OrderMergeDistribute> getOrderDistributeList(){
        return mOrderDistributeList;
    }

    public int getOrderCount(){

        return mOrderDistributeList.size();
    }

    /**
     * Scans the whole list with no early exit; an empty list gives false.
     */
    public boolean checkOrderIsExist(String orderId){

        boolean isExist = false;

        if(mOrderDistributeList.size() > 0){

            for(OrderMergeDistribute od:mOrderDistributeList){

                if(od.getGroupId().equals(orderId)){
                    isExist = true;
                }
            }
        }

        return isExist;
    }

    /**
     * Time is in milliseconds, counted in whole minutes: 150,000 ms elapsed gives 2, so minite=2
     * removes the entry and minite=3 keeps it. A future timestamp gives a negative count and is
     * kept for any positive limit.
     */
    public synchronized void deleteExpireOrder(int minite){

        long nowTime = System.currentTimeMillis();

        List<OrderMergeDistribute> orders = new ArrayList<OrderMergeDistribute> (mOrderDistributeList);
        if(mOrderDistributeList.size() > 0){

            for(OrderMergeDistribute od:orders){

                long orderTime = od.getTime();
                long elapsed = nowTime - orderTime;
                long min = elapsed / (1000*60);
                if(min >= minite){

                    mOrderDistributeList.remove(od);
                }
            }
        }
    }

    /**
     * Gives the same result as checkOrderIsExist but stops at the first match.
     */
    public boolean checkOrderExist(String orderId){

        boolean isExist = false;
        for(OrderMergeDistribute od:mOrderDistributeList){

            if(od.getGroupId().equals(orderId)){
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public synchronized void deleteAll(){

        mOrderDistributeList.clear();
    }
}

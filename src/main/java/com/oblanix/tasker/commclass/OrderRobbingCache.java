/*
 * Keeps an in-memory list of orders, keyed by order id and capped at 50 entries through a static
 * list that all instances share; the context is ignored and nothing is saved. New entries are
 * appended, so eviction at the cap drops index 0, the earliest remaining entry. deleteExpireOrder
 * ages entries by their stored millisecond time.
 */
package com.oblanix.tasker.commclass;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OrderRobbingCache {

    private static List<OrderRobbingDistribute> mOrderDistributeList = new ArrayList<OrderRobbingDistribute> ();

    private int LIMIT_MAX = 50;

    private static OrderRobbingCache mOrderDistributeCache;

    public OrderRobbingCache(Context context) {

    }

    public static OrderRobbingCache getInstance(Context context){
        if(mOrderDistributeCache == null){

            mOrderDistributeCache = new OrderRobbingCache(context);
        }
        return mOrderDistributeCache;
    }

    /**
     * Returns false for an id already cached; true means the order was appended.
     */
    public synchronized boolean addOrder(OrderRobbingDistribute order){

        // At 50 entries the oldest one is removed when the order is not already cached, keeping
        // the size at most 50; a refused duplicate costs no entry.
        if(mOrderDistributeList.size() >= LIMIT_MAX && !checkOrderIsExist(order.getOrderId())){

            mOrderDistributeList.remove(0);

        }
        boolean isAdd = false;
        if(!checkOrderIsExist(order.getOrderId())){

            mOrderDistributeList.add(order);
            isAdd = true;
        }
        return isAdd;
    }

    /**
     * Iterates a copy so removal from the live list is allowed; every entry with the id is
     * removed.
     */
    public synchronized void deleteOrder(String order_id){

        List<OrderRobbingDistribute> orders = new ArrayList<OrderRobbingDistribute> (mOrderDistributeList);
        for(OrderRobbingDistribute od:orders){

            if(od.getOrderId().equals(order_id)){

                mOrderDistributeList.remove(od);
            }

        }
    }

    /**
     * Hands out the live static list, not a copy, so caller edits change the cache.
     */
    public List<OrderRobbingDistribute> getOrderDistributeList(){
        return mOrderDistributeList;
    }

    public int getOrderCount(){

        return mOrderDistributeList.size();
    }

    /**
     * Checks every entry even after a match; an empty list yields false.
     */
    public boolean checkOrderIsExist(String orderId){

        boolean isExist = false;

        if(mOrderDistributeList.size() > 0){

            for(OrderRobbingDistribute od:mOrderDistributeList){

                if(od.getOrderId().equals(orderId)){
                    isExist = true;
                }
            }
        }

        return isExist;
    }

    /**
     * Whole minutes by integer division: 119,999 ms is 1 minute, so minite=2 keeps that entry.
     */
    public synchronized void deleteExpireOrder(int minite){

        long nowTime = System.currentTimeMillis();

        List<OrderRobbingDistribute> orders = new ArrayList<OrderRobbingDistribute> (mOrderDistributeList);
        if(mOrderDistributeList.size() > 0){

            for(OrderRobbingDistribute od:orders){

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
     * Same answer as checkOrderIsExist, ending the scan at the first match.
     */
    public boolean checkOrderExist(String orderId){

        boolean isExist = false;
        for(OrderRobbingDistribute od:mOrderDistributeList){

            if(od.getOrderId().equals(orderId)){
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

/*
 * Keeps one process-wide list of orders, each with an id, a time string and a status, and mirrors
 * it to a per-user text file in the app's files directory. The constructor loads that file into
 * the shared static list. addOrder, deleteOrder and deleteExpireOrder change only memory, so
 * callers must call saveOrderHistoryLocal afterwards to persist. Each file line holds id, time and
 * status separated by single spaces, so none of these fields may contain a space.
 */
package com.oblanix.tasker.commclass;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OrderDistributeCache {

    /**
     * Static, so every instance shares it; building any new instance clears it and reloads it from
     * that instance's user file.
     */
    private static List<OrderDistribute> mOrderDistributeList = new ArrayList<OrderDistribute> ();

    private String mUserId;

    private Context mContext;

    private static OrderDistributeCache mOrderDistributeCache;

    /**
     * Creates the instance on the first call only; later calls return it whatever context or uid
     * they pass, so the file name stays tied to the first uid.
     */
    public static OrderDistributeCache getInstance(Context context, String uid){
        if(mOrderDistributeCache == null){
            mOrderDistributeCache = new OrderDistributeCache(context,uid);
        }
        return mOrderDistributeCache;
    }

    public OrderDistributeCache(Context context,String uid) {

        mContext = context;
        mUserId = uid;
        getOrderHistoryLocal();
    }

    /**
     * Returns false without adding when an order with the same id is already listed.
     */
    public boolean addOrder(OrderDistribute order){

        boolean isAdd = false;
        if(!checkOrderHistoryExist(order.getOrderId())){

            mOrderDistributeList.add(order);
            isAdd = true;
        }
        return isAdd;
    }

    /**
     * Loops over a copy so that removing from the live list does not disturb the iteration; every
     * entry with a matching id is removed.
     */
    public void deleteOrder(String order_id){

        List<OrderDistribute> orders = new ArrayList<OrderDistribute> (mOrderDistributeList);
        for(OrderDistribute od:orders){

            if(od.getOrderId().equals(order_id)){

                mOrderDistributeList.remove(od);
            }

        }
    }

    /**
     * Rewrites the file from scratch, so an empty list leaves an empty file; I/O errors are
     * printed and otherwise ignored.
     */
    public synchronized void saveOrderHistoryLocal() {

        if (mContext != null) {

            File file = new File(mContext.getFilesDir(), mUserId + "_OrderDistribute.dat");
            try {

                if (!file.exists()) {

                    file.createNewFile();
                } else {

                    file.delete();
                    file.createNewFile();
                }
                int nSize = mOrderDistributeList.size();
                if (nSize == 0)
                    return;
                BufferedWriter bfw = new BufferedWriter(new FileWriter(file, true));
                try {
                for (int i = 0; i < nSize; ++i) {

                    bfw.write(mOrderDistributeList.get(i).getOrderId() + " " + mOrderDistributeList.get(i).getTime()+" "+mOrderDistributeList.get(i).getOrderStatus() + "\n");
                }
                } finally {
                    bfw.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a non-null context; a missing file leaves the list empty, and lines that fail parsing
     * are skipped.
     */
    public void getOrderHistoryLocal() {
        mOrderDistributeList.clear();
        File file = new File(mContext.getFilesDir(), mUserId + "_OrderDistribute.dat");

        if (file.exists()) {
            try {
                String data ="";
                BufferedReader br = new BufferedReader(new FileReader(file));
                try {
                while ((data = br.readLine()) != null) {
                    parseData(data);
                }
                } finally {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void parseData(String data){

        data.replace("\n","");
        String[] strs = data.split(" ");
        // Lines with fewer than three space-separated fields are dropped, and fields past the
        // third are ignored: "a 5 1 x" keeps a, 5 and 1.
        if(strs != null && strs.length >= 3 && strs[0] != null && strs[1] != null){

            mOrderDistributeList.add(new OrderDistribute(strs[0],strs[1],strs[2]));
        }
    }

    public boolean checkOrderHistoryExist(String order_id){


        boolean isExist = false;

        if(mOrderDistributeList.size() > 0){

            for(OrderDistribute od:mOrderDistributeList){

                if(od.getOrderId().equals(order_id)){
                    isExist = true;
                }
            }
        }

        return isExist;
    }

    /**
     * The time string is read as epoch milliseconds, and whole hours are found by integer
     * division: 5,400,000 ms elapsed gives 1, so hours=1 removes the entry, while 3,599,999 ms
     * gives 0 and keeps it. A non-numeric time throws NumberFormatException.
     */
    public synchronized void deleteExpireOrder(int hours){

        long nowTime = System.currentTimeMillis();

        List<OrderDistribute> orders = new ArrayList<OrderDistribute> (mOrderDistributeList);
        if(mOrderDistributeList.size() > 0){

            for(OrderDistribute od:orders){

                long orderTime = Long.valueOf(od.getTime());
                long elapsed = nowTime - orderTime;
                long hour = elapsed / (1000*60*60);
                if(hour >= hours){

                    mOrderDistributeList.remove(od);
                }
            }
        }
    }
}

/*
 * Caches a tasker's per-order draft in the table the DatabaseHelper currently names: a price, four
 * local image paths, four uploaded image URLs and a remark. updateTaskerData upserts one row keyed
 * by order_id, and getTaskerData reads it back into a DBTaskerDataItem. Both borrow a connection
 * from DatabaseManager and return it. Both are synchronized on the single shared instance.
 */
package com.oblanix.tasker.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblanix.tasker.network.Entity.DBTaskerDataItem;

/**
 * 管理所有的数据库缓存
 */
public class DatabaseHanler {
    public static DatabaseHanler mDatabaseHandler;

    /**
     * Column order is fixed: getTaskerData reads by position, with price at index 2, images at
     * 3-6, URLs at 7-10 and the remark at 11, so reordering here changes what each field gets.
     */
    public static final String[] cache_table_default_Column = {
            "_id",
            "order_id",
            "price",
            "img1",
            "img2",
            "img3",
            "img4",
            "url_img1",
            "url_img2",
            "url_img3",
            "url_img4",
            "tasker_remark"
    };
    /**
     * 将数据写入数据库或更新数据库信息
     */
    public synchronized void updateTaskerData(String orderId, String price, String[] imgs, String[] img_urls,
                                              String remark) {
        // A null order id writes nothing and gives no error.
        if (orderId == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("order_id",      orderId);
        cv.put("price",    price);

        // Both arrays need at least four elements; any extras are ignored.
        cv.put("img1",     imgs[0]);
        cv.put("img2",     imgs[1]);
        cv.put("img3",     imgs[2]);
        cv.put("img4",     imgs[3]);

        cv.put("url_img1", img_urls[0]);
        cv.put("url_img2", img_urls[1]);
        cv.put("url_img3", img_urls[2]);
        cv.put("url_img4", img_urls[3]);
        cv.put("tasker_remark", remark);

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String curTable = DatabaseManager.getInstance().getHelper().getCurTableName();
        // Upsert: rows matching the order id are updated first, and a new row is inserted only
        // when none changed, so repeated saves for one order keep one row instead of adding
        // duplicates.
        int rows_affected = database.update(curTable, cv, "order_id = ?", new String[]{orderId});
        if (rows_affected <=0) {
            database.insert(curTable, "_id", cv);
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /** 取出订单数据中被暂存的数据*/
    public synchronized DBTaskerDataItem getTaskerData(String orderId) {

        DBTaskerDataItem item;
        DatabaseManager db = DatabaseManager.getInstance();
        DatabaseHelper dhelper = db.getHelper();
        String tableNameString = dhelper.getCurTableName();

        SQLiteDatabase database = db.openDatabase();
        String[] paramString = {orderId};
        Cursor c = database.query(tableNameString, cache_table_default_Column, "order_id=?", paramString, null, null,
                null);

        // No matching row gives null, after the cursor and the counted connection are released.
        if (c == null||c.getCount() == 0) {
            if(c!= null){
                c.close();
            }
            DatabaseManager.getInstance().closeDatabase();
            return null;
        }

        int count = c.getCount();
        if (count <= 0) {
            item = null;
        } else {

            String[] image_data = new String[4];
            String[] image_url_data = new String[4];
            c.moveToFirst();
            String order_id = orderId;
            String order_price = c.getString(2);

            // Null columns become empty strings, so the returned arrays and remark never hold
            // null; only the price may stay null.
            image_data[0] = c.getString(3) == null ? "" : c.getString(3);
            image_data[1] = c.getString(4) == null ? "" : c.getString(4);
            image_data[2] = c.getString(5) == null ? "" : c.getString(5);
            image_data[3] = c.getString(6) == null ? "" : c.getString(6);

            image_url_data[0] = c.getString(7) == null ? "" : c.getString(7);
            image_url_data[1] = c.getString(8) == null ? "" : c.getString(8);
            image_url_data[2] = c.getString(9) == null ? "" : c.getString(9);
            image_url_data[3] = c.getString(10) == null ? "" : c.getString(10);

            String order_remark = c.getString(11) == null ? "" : c.getString(11);

            // Released before building the item, pairing the openDatabase call above.
            c.close();
            DatabaseManager.getInstance().closeDatabase();

            item = new DBTaskerDataItem(order_id, order_price, image_data, image_url_data, order_remark);
        }

        return item;
    }

    protected DatabaseHanler() {
    };

    public static DatabaseHanler getInstance() {
        if (mDatabaseHandler == null) {
            mDatabaseHandler = new DatabaseHanler();
        }
        return mDatabaseHandler;
    }
}

/*
 * Shares one writable SQLite connection through a reference count: each openDatabase adds one
 * user, each closeDatabase removes one, and the connection closes when the count returns to zero.
 * initialize must run once before getInstance, which otherwise logs an error and returns null.
 * initializeTable switches the helper's current table and creates it.
 */
package com.oblanix.tasker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static DatabaseManager mInstance;
    private static DatabaseHelper mHelper;
    private SQLiteDatabase mDatabase;

    public static synchronized void initialize(Context context, DatabaseHelper helper) {
        if (mInstance == null) {
            mInstance   = new DatabaseManager();
            mHelper     = helper;
            mHelper.CreateTable(mHelper.getWritableDatabase());
            mHelper.close();
        }
    }

    /** 修改数据库表名时需要同步修改数据库当前的表名，新增新表时需要同步新增一张表
     */
    public static synchronized void initializeTable(String tableName) {
        if (mHelper != null) {
            synchronized (mInstance) {
                mHelper.setCurTableName(tableName);
                mHelper.CreateTable(mHelper.getWritableDatabase());
                // Closes the helper only when no caller holds the connection, so open users keep
                // working.
                if (mInstance.mOpenCounter.get() == 0) {
                    mHelper.close();
                }
            }
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (mInstance == null) {
            Log.e("database", "数据库需要初始化.");
        }
        return mInstance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Also reopens when the count is above one but the stored connection is null or was closed
        // elsewhere.
        if (mOpenCounter.incrementAndGet() == 1 || mDatabase == null || !mDatabase.isOpen()) {
            // Opening new database
            mDatabase = mHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized DatabaseHelper getHelper(){
        return mHelper;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0 && mDatabase != null) {
            // Closing database
            mDatabase.close();
            mDatabase = null;
        }
    }
}

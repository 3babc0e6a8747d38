package com.oblanix.tasker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's cache database. Each table holds the columns of
 * DatabaseHanler.cache_table_default_Column; the current table is the one DatabaseHanler reads and
 * writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "tasker.db";
    private static final int DATABASE_VERSION = 1;

    private String mCurTableName;

    public DatabaseHelper(Context context, String tableName) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mCurTableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CreateTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CreateTable(db);
    }

    /**
     * Creates the current table if it does not exist yet: _id as the key, every other column
     * text.
     */
    public void CreateTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(mCurTableName).append(" (")
                .append(DatabaseHanler.cache_table_default_Column[0])
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 1; i < DatabaseHanler.cache_table_default_Column.length; i++) {
            sql.append(", ").append(DatabaseHanler.cache_table_default_Column[i]).append(" TEXT");
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }

    public void setCurTableName(String tableName) {
        mCurTableName = tableName;
    }

    public String getCurTableName() {
        return mCurTableName;
    }
}

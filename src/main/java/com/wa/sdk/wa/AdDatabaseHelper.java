/*
 * Opens the SQLite file WASdk.db at schema version 1. On first creation it builds the one table
 * TableAd, with an integer primary key and the varchar(64) columns ad_id and set_time.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDatabaseHelper extends SQLiteOpenHelper {

    private static final  int DB_VERSION = 1;

    public AdDatabaseHelper(Context context) {
        super(context, "WASdk.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table TableAd(id integer primary key,ad_id varchar(64),set_time varchar(64))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //用于数据库的升级操作，参数一是SQLiteDatabase对象，参数二是旧版本号，参数三是新版本号；
    }

}

/*
 * Opens the SQLite database of speed test results and creates its single table. Each row keeps a
 * device MAC with upload and download speed, latency, server and test time, all stored as text.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class DashboardDataBaseHelper extends SQLiteOpenHelper {

    private static final String mDataBase = "Speed";
    private static final int mVersion = 1;

    public DashboardDataBaseHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Uses the fixed database name and version 1, so every caller of this constructor shares one
     * database file.
     */
    public DashboardDataBaseHelper(@Nullable Context context) {
        super(context, mDataBase, null, mVersion);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLiteOpenHelper runs this only when the database file does not exist yet; _id is
        // assigned by SQLite on each insert.
        sqLiteDatabase.execSQL("CREATE TABLE dashboard_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "device_mac TEXT,"
                + "upload_speed TEXT,"
                + "download_speed TEXT,"
                + "speed_latency TEXT,"
                + "speed_server TEXT,"
                + "test_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}

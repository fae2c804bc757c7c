/*
 * Opens the app's SQLite database named "Wireless" at version 1 and defines the profile_info table
 * that holds saved device profiles. SQLiteOpenHelper calls onCreate only when the database file
 * does not yet exist, and onUpgrade has no steps, so the table layout is the one created here.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class ProfileDataBaseHelper extends SQLiteOpenHelper {

    private static final String mDataBase = "Wireless";
    private static final int mVersion = 1;

    /**
     * Uses the fixed name and version; the profile list's delete action opens the database through
     * this constructor.
     */
    public ProfileDataBaseHelper(@Nullable Context context) {
        super(context, mDataBase, null, mVersion);
    }

    /**
     * Lets a caller choose the database name, cursor factory and version instead of the fixed
     * ones.
     */
    public ProfileDataBaseHelper(@Nullable Context context, @Nullable String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // _id is assigned by AUTOINCREMENT and is the key the profile list deletes rows by.
        sqLiteDatabase.execSQL("CREATE TABLE profile_info(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "profile_name TEXT," +
                "profile_device_type TEXT," +
                "profile_ip_domain_name TEXT," +
                "profile_mac TEXT," +
                "profile_port INTEGER," +
                "profile_username TEXT," +
                "profile_password TEXT," +
                "profile_op_mode TEXT," +
                "profile_device_model TEXT," +
                "profile_device_name TEXT," +
                "profile_status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}

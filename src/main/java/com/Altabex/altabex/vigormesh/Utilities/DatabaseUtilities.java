/*
 * Owns the SQLite file ACSData.db at schema version 2 and defines its six tables: CPEList,
 * CPEConfigFile, Notification, CPEIPTable, SetParamLog and ParamDetailLog. SQLiteOpenHelper opens
 * the file lazily. It calls onCreate when the file is new and onUpgrade when the stored version is
 * lower. Both paths run the same CREATE TABLE IF NOT EXISTS statements, so the schema text lives
 * in one place.
 */
package com.Altabex.altabex.vigormesh.Utilities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseUtilities extends SQLiteOpenHelper {

	public DatabaseUtilities(Context context) {
		// Passing null for the cursor factory gives default cursors; raising the version number 2
		// is what makes Android call onUpgrade on existing installs.
		super(context, "ACSData.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("db onCreate", "1");

		Log.d("db onCreate", "2");
		//table: CPEList
		db.execSQL("CREATE TABLE IF NOT EXISTS CPEList"
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_NAME VARCHAR(80), "
				+ "_SERIES VARCHAR(80),"
				+ "_IP VARCHAR(80), "
				+ "_MAC VARCHAR(20), "
				+ "_PORT VARCHAR(10), "
				+ "_UNAME VARCHAR(40), "
				+ "_PWORD VARCHAR(40), "
				+ "_STATUS VARCHAR(20), "
				+ "_MONITOR INTEGER, "
				+ "_HTTPS INTEGER, "
				+ "_ASKUPDATE INTEGER, "
				+ "_ASKPASSWORD INTEGER, "
				+ "_FREQ INTEGER, "
				+ "_SERVICEID INTEGER, "
				+ "_LAN1 VARCHAR(20), "
				+ "_LAN2 VARCHAR(20), "
				+ "_LAN3 VARCHAR(20), "
				+ "_LAN4 VARCHAR(20), "
				+ "_LAN5 VARCHAR(20), "
				+ "_LAN6 VARCHAR(20), "
				+ "_WAN1 VARCHAR(20), "
				+ "_WAN2 VARCHAR(20), "
				+ "_WAN3 VARCHAR(20)"
				+ " );");
		Log.d("db onCreate", "3");
		//table: CPEConfigFile
		db.execSQL("CREATE TABLE IF NOT EXISTS CPEConfigFile"
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_DEVICE VARCHAR(40), "
				+ "_NAME VARCHAR(80) "
				+ ");");

		Log.d("db onCreate", "4");
		//table: Notification
		db.execSQL("CREATE TABLE IF NOT EXISTS Notification"
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_DEVICE VARCHAR(10), "
				+ "_TITLE VARCHAR(20), "
				+ "_CONTENT VARCHAR(40), "
				+ "_TYPE VARCHAR(30), "
				+ "_READ INTEGER, "
				+ "_GROUP VARCHAR(10), "
				+ "_TIME VARCHAR(50) "
				+ ");");
		
		Log.d("db onCreate", "5");
		//table: CPEIPTable
		db.execSQL("CREATE TABLE IF NOT EXISTS CPEIPTable"
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_VALUE VARCHAR(80), "
				+ "_TYPE VARCHAR(80),"
				+ "_MAC VARCHAR(80) "
				+ ");");

		Log.d("db onCreate", "6");

		//table: SetParamLog        setparam time page status
		db.execSQL("CREATE TABLE IF NOT EXISTS SetParamLog"
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_MAC VARCHAR(80), "
				+ "_CTIME VARCHAR(50), "
				+ "_FTIME VARCHAR(50), "
				+ "_STATUS VARCHAR(50), "
				+ "_PAGE VARCHAR(50) "
				+ ");");
		//table: ParamDetailLog     parameter value
		db.execSQL("CREATE TABLE IF NOT EXISTS ParamDetailLog"
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_LOGID INTEGER, "
				+ "_PARAM VARCHAR(50), "
				+ "_VALUE VARCHAR(50) "
				+ ");");


	}

	/**
	 * Since every statement is IF NOT EXISTS, an upgrade only adds tables that are missing. Tables
	 * that already exist keep their old columns, so editing a column list in onCreate does not
	 * change upgraded installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}

/*
 * Keeps the selected CPE index in SharedPreferences with a static in-memory cache, tracks
 * per-device response flags, stores per-device parameters in an in-memory dot-path tree, and reads
 * and writes SQLite tables through DatabaseUtilities. Parameter paths are prefixed with "CPE" plus
 * the device index, so the typed getters return only defaults until storeParameter has filled that
 * path. Each database method builds its own DatabaseUtilities and closes the database when its
 * work ends. Set-parameter logging takes two calls: addSetParamLog inserts the header and detail
 * rows and records the new row id on the Session, and updateParamLogFinishTime later stamps a
 * finish time and status on that id.
 */
package com.Altabex.altabex.vigormesh.Manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.Pair;

import com.Altabex.altabex.vigormesh.ApplicationStateManager;
import com.Altabex.altabex.vigormesh.Client.Session;
import com.Altabex.altabex.vigormesh.Params.CPE;
import com.Altabex.altabex.vigormesh.Params.SetParamInfo;
import com.Altabex.altabex.vigormesh.Params.TreeNode;
import com.Altabex.altabex.vigormesh.Utilities.CommonUtilities;
import com.Altabex.altabex.vigormesh.Utilities.DatabaseUtilities;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;

public class DataManager {
    /**
     * Shared root for every device's parameters; its children are the first path tokens built by
     * storeParameter, which start with "CPE" and the device index.
     */
    private static TreeNode parameterTree = new TreeNode("InternetGatewayDevice", null);
    /**
     * -1 doubles as "nothing cached" and "no device selected", so getCurrentSelectedCPEIndex
     * re-reads preferences whenever it sees -1.
     */
    private static int currentSelectedCpeIndex = -1;
    /**
     * Keys are fully qualified class names built by concatenating a package prefix; addErrorLog
     * turns the value into a three-digit error-code prefix.
     */
    private static HashMap<String, Integer> classMap = initClassMap();
    /**
     * Maps a caller's class name to the page label written into SetParamLog rows.
     */
    private static HashMap<String, String> pageMap = initPageMap();
    /**
     * Stays null until initMonitorArray runs; both accessors treat null as "no monitoring".
     */
    private static ArrayList<Boolean> deviceResponded;

    /**
     * Persists the index and refreshes the cache in one step through
     * setCurrentSelectCPEIndexToPreferences.
     */
    public static void setSelectedCPEInfo(int CPEIndex) {
        setCurrentSelectCPEIndexToPreferences(CPEIndex);
    }

    private static HashMap<String, String> initPageMap() {
        HashMap<String, String> out = new HashMap<>();
        out.put("com.example.appdev.vigormeshv2." + "main_info", "main");
        //add more if needed
        return out;
    }

    private static HashMap<String, Integer> initClassMap() {
        HashMap<String, Integer> out = new HashMap<>();
        out.put("com.example.appdev.vigormeshv2." + "login_page", 1);
        out.put("com.example.appdev.vigormeshv2." + " Client.Client", 2);
        return out;
    }

    /**
     * Stores -1, so afterwards every getCurrentSelectedCPEIndex call reads preferences again and
     * gets -1 back.
     */
    public static void resetCurrentSelectedCPEIndex() {
        resetCurrentSelectCPEIndexToPreferences();
    }

    /**
     * Needs ApplicationStateManager to hold a current context; commit writes synchronously before
     * the cache is updated, so a later preferences read sees the same value.
     */
    public static void setCurrentSelectCPEIndexToPreferences(int index) {
        SharedPreferences sharedPreferences = ApplicationStateManager.getCurrentContext().getApplicationContext().getSharedPreferences("CPE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("cpeIndex");
        editor.putInt("cpeIndex", index);
        editor.commit();
        currentSelectedCpeIndex = index;
    }

    private static void resetCurrentSelectCPEIndexToPreferences() {
        setCurrentSelectCPEIndexToPreferences(-1);
    }

    /**
     * Falls back to -1 when no index was ever saved, and refreshes the cache as a side effect.
     */
    private static int getCurrentSelectCPEIndexFromPreferences() {
        SharedPreferences sharedPreferences = ApplicationStateManager.getCurrentContext().getApplicationContext().getSharedPreferences("CPE", Context.MODE_PRIVATE);
        currentSelectedCpeIndex = sharedPreferences.getInt("cpeIndex", -1);
        return currentSelectedCpeIndex;
    }

    public static int getCurrentSelectedCPEIndex() {
        if (currentSelectedCpeIndex == -1) {
            currentSelectedCpeIndex = getCurrentSelectCPEIndexFromPreferences();
        }
        return currentSelectedCpeIndex;
    }

    /**
     * Replaces any earlier array, so all flags start false for the new size.
     */
    public static void initMonitorArray(int size) {
        deviceResponded = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            deviceResponded.add(false);
        }
    }

    /**
     * Negative, out-of-range or pre-initialisation indexes are ignored rather than raising an
     * error.
     */
    public static void setDeviceResponded(int index, boolean responded) {
        if (index < 0) {
            return;
        }
        if (deviceResponded == null) {
            return;
        }
        if (index < deviceResponded.size()) {
            deviceResponded.set(index, responded);
        }
    }

    /**
     * Returns false before initMonitorArray, but true for an index at or past the array size, so
     * devices outside the monitored range count as having responded.
     */
    public static boolean hasDeviceResponded(int index) {
        if (deviceResponded == null) {
            return false;
        }
        if (index < deviceResponded.size()) {
            return deviceResponded.get(index);
        } else {
            return true;
        }
    }

    /*________Get and set_________*/
    public static CPE getCurrentSelectedCPE(Context context) {
        // Returns null when no CPEList row has the selected id, including the -1 "no selection"
        // case.
        return getCPE(getCurrentSelectedCPEIndex(), context);
    }

    /**
     * The index is matched against the _id column, so it is a table key, not a list position. Port
     * and id are read as text and parsed with Integer.valueOf, which throws NumberFormatException
     * on non-numeric text.
     */
    public static CPE getCPE(int index, Context context) {
        CPE out = null;
        DatabaseUtilities databaseUtilities = new DatabaseUtilities(context);
        SQLiteDatabase db = databaseUtilities.getReadableDatabase();
        Cursor c = db.query("CPEList",
                new String[]{"_NAME", "_SERIES", "_IP", "_MAC", "_PORT", "_UNAME", "_PWORD", "_id"},
                "_id=?",
                new String[]{String.valueOf(index)},
                null, null, null);
        // Only the first matching row is read; with no match the method returns null.
        if (c.moveToNext()) {
            int tableCol = c.getColumnIndex("_NAME");
            String name = c.getString(tableCol);
            tableCol = c.getColumnIndex("_SERIES");
            String series = c.getString(tableCol);
            tableCol = c.getColumnIndex("_IP");
            String ip = c.getString(tableCol);
            tableCol = c.getColumnIndex("_MAC");
            String mac = c.getString(tableCol);
            tableCol = c.getColumnIndex("_PORT");
            String port = c.getString(tableCol);
            tableCol = c.getColumnIndex("_UNAME");
            String uname = c.getString(tableCol);
            tableCol = c.getColumnIndex("_PWORD");
            String pw = c.getString(tableCol);
            tableCol = c.getColumnIndex("_id");
            String id = c.getString(tableCol);
            out = new CPE(name, series, ip, mac, Integer.valueOf(port), uname, pw, Integer.valueOf(id));
        }
        db.close();
        return out;
    }

    /**
     * Deletes every stored config-file row for the device MAC at once.
     */
    public static void removeAllConfigFileFromDB(String DeviceMAC, Context context) {
        DatabaseUtilities databaseUtilities = new DatabaseUtilities(context);
        SQLiteDatabase db = databaseUtilities.getWritableDatabase();
        String selection = "_DEVICE=?";
        String[] selectionArgs = {DeviceMAC};
        db.delete("CPEConfigFile", selection, selectionArgs);
        db.close();
    }

    /**
     * Deletes only rows matching both the MAC and the file name; other files of the device stay.
     */
    public static void removeConfigFileFromDB(String DeviceMAC, String filename, Context context) {
        DatabaseUtilities databaseUtilities = new DatabaseUtilities(context);
        SQLiteDatabase db = databaseUtilities.getWritableDatabase();
        String selection = "_DEVICE=? and _NAME=?";
        String[] selectionArgs = {DeviceMAC, filename};
        db.delete("CPEConfigFile", selection, selectionArgs);
        db.close();
    }

    /**
     * Splits the prefixed name on dots and walks down from the root, creating any missing node,
     * and sets the value only on the last segment. Example: index 0 and ".Dev.Info" give tokens
     * "CPE0", "Dev", "Info", and only "Info" receives the value.
     */
    public static void storeParameter(int index, String name, String value) {
        name = "CPE" + index + name; //add cpe info in name
        Scanner s = new Scanner(name);
        s.useDelimiter("[.]");
        TreeNode currentParent = parameterTree;
        TreeNode buffer;
        while (s.hasNext()) {
            // Remembers the parent before stepping, so a newly created node is attached under it.
            buffer = currentParent;
            String key = s.next();
            if (currentParent.hasChildWithName(key)) {
                currentParent = currentParent.getChildByName(key);
                if (!s.hasNext()) {        //Last one
                    currentParent.setValue(value);
                }
            } else {
                currentParent = new TreeNode(key, null);
                buffer.addChild(currentParent);
                if (!s.hasNext()) {        //Last one
                    currentParent.setValue(value);
                }
            }
        }
    }

    /**
     * Detail rows are deleted first, one open and close per log, because their _LOGID values come
     * from the header rows that are removed afterwards; reversing the order would leave no ids to
     * find the details.
     */
    public static void removeSetParamLogForDevice(String mac, Context context) {
        ArrayList<SetParamInfo> logs = getSetParamLog(context, mac);
        for (SetParamInfo log : logs) {
            DatabaseUtilities databaseUtilities = new DatabaseUtilities(context);
            SQLiteDatabase db = databaseUtilities.getWritableDatabase();
            db.delete("ParamDetailLog", "_LOGID=?", new String[]{Integer.toString(log.key)});
            db.close();
        }
        DatabaseUtilities databaseUtilities = new DatabaseUtilities(context);
        SQLiteDatabase db = databaseUtilities.getWritableDatabase();
        db.delete("SetParamLog", "_MAC=?", new String[]{mac});
        db.close();
    }

    /**
     * Follows the same prefixed path as storeParameter without creating nodes, returning "" as
     * soon as a segment is missing.
     */
    public static String getStringParameter(int index, String name) {
        name = "CPE" + index + name; //add cpe info in name
        Scanner s = new Scanner(name);
        s.useDelimiter("[.]");
        TreeNode currentParent = parameterTree;
        while (s.hasNext()) {
            String key = s.next();
            if (currentParent.hasChildWithName(key)) {
                if (!s.hasNext()) {
                    TreeNode uu = currentParent.getChildByName(key);
                    return uu.getValue();
                } else {
                    currentParent = currentParent.getChildByName(key);
                }
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * A missing path or unparsable text both yield 0, so callers cannot tell a stored 0 from an
     * absent value.
     */
    public static int getIntegerParameter(int index, String name) {
        name = "CPE" + index + name; //add cpe info in name
        Scanner s = new Scanner(name);
        s.useDelimiter("[.]");
        TreeNode currentParent = parameterTree;
        while (s.hasNext()) {
            String key = s.next();
            if (currentParent.hasChildWithName(key)) {
                if (!s.hasNext()) {
                    TreeNode uu = currentParent.getChildByName(key);
                    try {
                        return Integer.valueOf(uu.getValue());
                    } catch (NumberFormatException e) {
                        return 0;
                    }

                } else {
                    currentParent = currentParent.getChildByName(key);
                }
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Same lookup as getIntegerParameter, but parses with Long.valueOf for values beyond the int
     * range.
     */
    public static long getLongParameter(int index, String name) {
        name = "CPE" + index + name; //add cpe info in name
        Scanner s = new Scanner(name);
        s.useDelimiter("[.]");
        TreeNode currentParent = parameterTree;
        while (s.hasNext()) {
            String key = s.next();
            if (currentParent.hasChildWithName(key)) {
                if (!s.hasNext()) {
                    TreeNode uu = currentParent.getChildByName(key);
                    try {
                        return Long.valueOf(uu.getValue());
                    } catch (NumberFormatException e) {
                        return 0;
                    }

                } else {
                    currentParent = currentParent.getChildByName(key);
                }
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Only the exact text "1" is true; "true", "0" or a missing path give false.
     */
    public static boolean getBooleanParameter(int index, String name) {
        name = "CPE" + index + name; //add cpe info in name
        Scanner s = new Scanner(name);
        s.useDelimiter("[.]");
        TreeNode currentParent = parameterTree;
        while (s.hasNext()) {
            String key = s.next();
            if (currentParent.hasChildWithName(key)) {
                if (!s.hasNext()) {
                    TreeNode uu = currentParent.getChildByName(key);
                    return uu.getValue().equals("1");
                } else {
                    currentParent = currentParent.getChildByName(key);
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Column positions are resolved once before the loop; _FTIME and _STATUS hold whatever was set
     * by updateParamLogFinishTime for that row.
     */
    public static ArrayList<SetParamInfo> getSetParamLog(Context context, String mac) {
        ArrayList<SetParamInfo> out = new ArrayList<>();
        DatabaseUtilities databaseUtilities = new DatabaseUtilities(context);
        SQLiteDatabase db = databaseUtilities.getReadableDatabase();
        Cursor c = db.query("SetParamLog",
                new String[]{"_id", "_CTIME", "_FTIME", "_STATUS", "_PAGE"},
                "_MAC=?",
                new String[]{mac}, null, null, null);
        int key = c.getColumnIndex("_id");
        int ctime = c.getColumnIndex("_CTIME");
        int ftime = c.getColumnIndex("_FTIME");
        int status = c.getColumnIndex("_STATUS");
        int page = c.getColumnIndex("_PAGE");
        SetParamInfo buffer;
        while (c.moveToNext()) {
            buffer = new SetParamInfo();
            buffer.key = c.getInt(key);
            buffer.startTime = c.getString(ctime);
            buffer.endTime = c.getString(ftime);
            buffer.status = c.getString(status);
            buffer.page = c.getString(page);
            out.add(buffer);
        }
        db.close();
        return out;
    }

    /**
     * Labels the log with the page mapped from the caller context's class name, or "Unknow=>" plus
     * that name when unmapped. The header insert returns the row id (or -1 on failure), which
     * becomes _LOGID for every detail row.
     */
    public static void addSetParamLog(ArrayList<Pair<String, String>> params, Session session) {
        DatabaseUtilities databaseUtilities = new DatabaseUtilities(session.getCallerContext());
        SQLiteDatabase db = databaseUtilities.getWritableDatabase();
        // Rebuilds the map if it was cleared, so the lookup below never runs on null.
        if (pageMap == null) {
            pageMap = initPageMap();
        }
        String page = pageMap.get(session.getCallerContext().getClass().getName());
        if (page == null) {
            page = "Unknow=>" + session.getCallerContext().getClass().getName();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("_MAC", session.getMAC());
        contentValues.put("_CTIME", CommonUtilities.dateToString(new Date()));
        contentValues.put("_PAGE", page);
        long key = db.insert("SetParamLog", null, contentValues);
        Log.d("ParamLog", "get statement");
        // One compiled statement is reused for all pairs, rebinding its three parameters each time
        // instead of building ContentValues per row.
        SQLiteStatement statement = db.compileStatement("INSERT INTO ParamDetailLog(_LOGID,_PARAM,_VALUE) VALUES(?,?,?)");


        Log.d("ParamLog", "start bind and execute, page=" + page);
        // No transaction wraps the loop: if a pair fails, rows inserted before it remain and the
        // rest are skipped, with the exception only logged.
        try {
            for (Pair<String, String> detail : params) {
                statement.bindLong(1, key);
                statement.bindString(2, detail.first);
                statement.bindString(3, detail.second);
                statement.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ParamLog", "Exception");
            Log.d("ParamLog", e.getMessage());
        } finally {
            Log.d("ParamLog", "Close statement");
            statement.close();
            Log.d("ParamLog", "Close DB");
            db.close();
            // Runs in finally, so the session receives the header id even when a detail insert
            // failed.
            session.setSetParamLogId(key);
        }
    }

    /**
     * Sets finish time and status on the header row whose _id equals the id from addSetParamLog;
     * the update count logged below is 0 when no row has that id.
     */
    public static void updateParamLogFinishTime(Context caller, long id, String status) {
        String currentTime = CommonUtilities.dateToString(new Date());
        Log.d("ParamLog", "finish time = " + currentTime);
        DatabaseUtilities databaseUtilities = new DatabaseUtilities(caller);
        SQLiteDatabase db = databaseUtilities.getWritableDatabase();
        Log.d("ParamLog", "(UPLFTS) getDatabase and new ContentValue");
        ContentValues contentValues = new ContentValues();
        contentValues.put("_FTIME", currentTime);
        contentValues.put("_STATUS", status);
        String selection = "_id=?";

        String[] selectionArgs = {Long.toString(id)};
        Log.d("ParamLog", "(UPLFTS) db.update , id=" + id);
        int key = db.update("SetParamLog", contentValues, selection, selectionArgs);
        Log.d("ParamLog", "(UPLFTS) key = " + key);
        db.close();
        Log.d("ParamLog", "(UPLFTS) db close");

    }

    /**
     * Returns the file names stored for the device, in cursor order and including duplicates.
     */
    public static ArrayList<String> getConfigFiles(String DeviceMac, Context context) {
        DatabaseUtilities databaseUtilities = new DatabaseUtilities(context);
        SQLiteDatabase db = databaseUtilities.getReadableDatabase();
        Cursor cursor = db.query("CPEConfigFile",
                new String[]{"_DEVICE", "_NAME"},
                "_DEVICE=?",
                new String[]{DeviceMac},
                null, null, null);
        ArrayList<String> out = new ArrayList<>();

        while (cursor.moveToNext()) {
            // Position 1 is _NAME only because of the projection order above; reordering that
            // array changes which column is read.
            int colName = 1;
            String name = cursor.getString(colName);
            out.add(name);
        }

        cursor.close();
        db.close();

        return out;
    }

    /**
     * Performs no duplicate check, so the same MAC and name can be stored twice and listed twice
     * by getConfigFiles.
     */
    public static void addConfigFileToDB(String DeviceMac, String filename, Context context) {
        DatabaseUtilities databaseUtilities = new DatabaseUtilities(context);
        SQLiteDatabase db = databaseUtilities.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_NAME", filename);
        contentValues.put("_DEVICE", DeviceMac);
        db.insert("CPEConfigFile", null, contentValues);
        db.close();
    }

    /**
     * Defaults the read flag to 0, so notifications added this way start unread.
     */
    public static void addNotificationToDB(Context context, String device, String Title, String content, String Type, String time, String group) {
        addNotificationToDB(context, device, Title, content, Type, time, group, 0);
    }

    public static void addNotificationToDB(Context context, String device, String Title, String content, String Type, String time, String group, int isread) {
        DatabaseUtilities databaseUtilities = new DatabaseUtilities(context);
        SQLiteDatabase db = databaseUtilities.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_TITLE", Title);
        contentValues.put("_CONTENT", content);
        contentValues.put("_TYPE", Type);
        contentValues.put("_DEVICE", device);
        contentValues.put("_READ", isread);
        contentValues.put("_TIME", time);
        contentValues.put("_GROUP", group);
        db.insert("Notification", null, contentValues);
        db.close();
    }

    /**
     * Builds a code from the page's class code padded to three digits and the error code appended.
     * Example: class code 2 and errorCode "17" give "00217"; an unmapped page gives "000" followed
     * by "17". The error is logged, then stored as a notification in group "Error" with read flag
     * 1.
     */
    public static void addErrorLog(Context context, String errorCode, String info, String device, String pagename) {
        if (classMap == null) {
            classMap = initClassMap();
        }
        Integer classCode = classMap.get(pagename);
        String code = "000";
        if (classCode != null) {
            DecimalFormat myFormatter = new DecimalFormat("000");
            // Formats via a second map lookup; the null check above guarantees it finds a value.
            code = myFormatter.format(classMap.get(pagename));
        }

        Log.e("VigorManagerError", "Device:" + device + ", ErrorCode:" + code + errorCode + ", info" + info + ", Date:" + CommonUtilities.dateToString(new Date()));
        DataManager.addNotificationToDB(context, device, "Warning", "Error Code:" + code + errorCode + " " + info, "Warning", CommonUtilities.dateToString(new Date()), "Error", 1);
    }

}

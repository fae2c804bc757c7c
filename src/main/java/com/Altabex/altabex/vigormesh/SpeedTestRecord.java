/*
 * Shows stored speed-test results as a list and lets the user swipe a row to delete it. onCreate
 * reads every row of the dashboard_info table into speedRecordList, closes the cursor and
 * database, and then gives that list to the adapter. onResume attaches a swipe handler. Its Delete
 * button removes the row from the database by _id and then removes the entry at the same position
 * from speedRecordList. device_mac comes from the launching intent and goes only to the adapter;
 * it does not filter the query.
 */
package com.Altabex.altabex.vigormesh;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.Altabex.altabex.vigormesh.Utilities.SwipeHelper;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestRecord extends AppCompatActivity{

    private AppCompatActivity mActivity;
    private RecyclerView mSpeedRecordList;
    private SpeedRecordListAdapter recordListAdapter;
    private ArrayList<SpeedRecord> speedRecordList = new ArrayList<>();
    private String device_mac;
    private SQLiteDatabase db = null;
    private Cursor cursor = null;
    private final String mRecordTable = "dashboard_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_speed_test_record);

        // getStringExtra yields null when the intent carries no "device_mac" extra, and that null
        // is passed on to the adapter unchanged.
        device_mac = getIntent().getStringExtra("device_mac");


        DashboardDataBaseHelper helper = new DashboardDataBaseHelper(getApplicationContext());
        db = helper.getReadableDatabase();
        // Selection, grouping, having, order and limit are all null, so the query returns every
        // row of the table in the database's default order, whatever the device.
        cursor = db.query(mRecordTable,
                new String[]{"*"},
                null,
                null,
                null,
                null,
                null,
                null);
        while (cursor.moveToNext()){

            Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
            String apMac = cursor.getString(cursor.getColumnIndex("device_mac"));
            String upload = cursor.getString(cursor.getColumnIndex("upload_speed"));
            String download = cursor.getString(cursor.getColumnIndex("download_speed"));
            String time = cursor.getString(cursor.getColumnIndex("test_time"));
            String speed_latency;
            String speed_server;
            // Tables without the latency and server columns fall back to defaults
            if(cursor.getColumnCount() > 5) {
                speed_latency = cursor.getString(cursor.getColumnIndex("speed_latency"));
                speed_server = cursor.getString(cursor.getColumnIndex("speed_server"));
            }else{
                speed_latency = "0";
                speed_server = "N/A";
            }

            SpeedRecord record = new SpeedRecord(id, apMac, time, upload, download, speed_latency, speed_server);
            speedRecordList.add(record);
        }

        // Each row has already been copied into a SpeedRecord, so the cursor and database can be
        // closed before the views are built.
        cursor.close();
        db.close();


        mSpeedRecordList = findViewById(R.id.speedtest_record_list);
        mSpeedRecordList.setLayoutManager(new LinearLayoutManager(this));
        // The delete handler removes entries from speedRecordList by position and notifies this
        // adapter with that same position, so the adapter's rows are expected to follow the list's
        // order.
        recordListAdapter = new SpeedRecordListAdapter(this, device_mac, speedRecordList);
        mSpeedRecordList.setAdapter(recordListAdapter);
        mSpeedRecordList.setNestedScrollingEnabled(false);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new SwipeHelper is built on every resume, and it supplies the Delete underlay button
        // for whichever row is swiped.
        SwipeHelper swipeHelper = new SwipeHelper(this, mSpeedRecordList){
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(
                        "Delete",
                        0,
                        Color.parseColor("#FF3C30"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                Log.d("VigorAP", "SpeedTestRecord - " + "SwipeHelper.onClick(), pos=" + pos);
                                DashboardDataBaseHelper helper = new DashboardDataBaseHelper(getApplicationContext());
                                db = helper.getReadableDatabase();
                                // The database id is read before the entry is removed at the same
                                // position below. Removing first would shift the list and delete
                                // another record's row, or go out of range on the last row.
                                Integer record_id = speedRecordList.get(pos).getId();
                                Log.d("VigorAP", "SpeedTestRecord - " + "record_id=" + record_id);
                                // The row is deleted by its primary key. The list entry is removed
                                // only after this call, so the list matches the table once both
                                // steps have run.
                                db.delete(mRecordTable, "_id = "+ record_id, null);
                                db.close();
                                speedRecordList.remove(pos);
                                mSpeedRecordList.getAdapter().notifyItemRemoved(pos);
                                mSpeedRecordList.getAdapter().notifyItemChanged(pos);

                            }
                        }
                ));

            }
        };
    }
}

/*
 * Shows speed test records for one device in a RecyclerView, reading them straight from the
 * dashboard_info table through DashboardDataBaseHelper. getItemCount counts every row in the
 * table, and onBindViewHolder queries the whole table again for each position and moves the cursor
 * to it, so each bind reflects the table as it is at that moment. Rows whose MAC does not contain
 * device_mac are bound but collapsed. Each query opens and closes its own database handle, and
 * every call overwrites the db and cursor fields.
 */
package com.Altabex.altabex.vigormesh;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class SpeedRecordListAdapter extends RecyclerView.Adapter<SpeedRecordListAdapter.ViewHolder> {
    private AppCompatActivity mActivity;
    private String device_mac;
    /**
     * Queried with all columns and no filter or ordering, so positions follow the order SQLite
     * returns the rows in.
     */
    private final String mRecordTable = "dashboard_info";
    private SQLiteDatabase db = null;
    private Cursor cursor = null;

    public SpeedRecordListAdapter(AppCompatActivity activity, String deviceMac, ArrayList<SpeedRecord> srList) {
        this.mActivity = activity;
        this.device_mac = deviceMac;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speedtest_record_item, parent, false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Defaults shown when the cursor cannot reach the position, for example when rows were
        // deleted after getItemCount ran.
        int id = 0;
        String txRate = "N/A";
        String rxRate = "N/A";
        String time = "NULL";
        String deviceMac = "";
        String latency = "0";
        String server = "N/A";

        db = new DashboardDataBaseHelper(mActivity).getReadableDatabase();
        cursor = db.query(mRecordTable, new String[]{"*"}, null, null, null, null, null, null);

        if( cursor.moveToPosition(position) ) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
            deviceMac = cursor.getString(cursor.getColumnIndex("device_mac"));
            txRate = cursor.getString(cursor.getColumnIndex("upload_speed"));
            rxRate = cursor.getString(cursor.getColumnIndex("download_speed"));
            time = cursor.getString(cursor.getColumnIndex("test_time"));
            // Latency and server are read only when the table has more than five columns; a table
            // with just the five columns read above keeps the defaults 0 and N/A.
            if(cursor.getColumnCount() > 5) {
                latency = cursor.getString(cursor.getColumnIndex("speed_latency"));
                server = cursor.getString(cursor.getColumnIndex("speed_server"));
            }
        }

        // Both are closed before the views are set, since each needed value has already been
        // copied into locals.
        cursor.close();
        db.close();

        holder.recordTime.setText(time);
        holder.recordLatency.setText("Latency: " + latency + " ms");
        holder.recordServer.setText(server);
        // recordTxRate is the upload view (sp_record_upload_speed), recordRxRate the download one.
        holder.recordTxRate.setText(txRate + " Mbps");
        holder.recordRxRate.setText(rxRate + " Mbps");
        holder.recordIndex.setText(String.valueOf(id));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Rows from other MACs stay in the count but are hidden with zero layout size. Matching is
        // by substring, so a MAC that contains device_mac also matches. Because the holder is
        // recycled, matching rows restore visibility and the inflated layout size.
        if(!deviceMac.contains(device_mac)) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(holder.originalParams);
        }
    }

    @Override
    public int getItemCount() {
        // Counts all rows, including other devices' rows that onBindViewHolder hides, so each
        // position matches a cursor row there.
        db = new DashboardDataBaseHelper(mActivity).getReadableDatabase();
        cursor = db.query(mRecordTable, new String[]{"*"}, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView recordTime;
        public TextView recordLatency;
        public TextView recordServer;
        public TextView recordTxRate;
        public TextView recordRxRate;
        public TextView recordIndex;
        /**
         * Captured from the freshly inflated view when the holder is created, and used to undo the
         * 0 by 0 params that hide a row.
         */
        private ViewGroup.LayoutParams originalParams;

        public ViewHolder(@NonNull View view) {
            super(view);
            originalParams = view.getLayoutParams();
            recordTime = view.findViewById(R.id.sp_record_time);
            recordLatency = view.findViewById(R.id.sp_record_latency);
            recordServer = view.findViewById(R.id.sp_record_server);
            recordTxRate = view.findViewById(R.id.sp_record_upload_speed);
            recordRxRate = view.findViewById(R.id.sp_record_download_speed);
            recordIndex = view.findViewById(R.id.sp_record_index);
        }
    }
}

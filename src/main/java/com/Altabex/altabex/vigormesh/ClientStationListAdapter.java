/*
 * Binds a list of connected stations into rows showing name, SSID, signal, tx/rx rates and tx/rx
 * byte usage, and opens a detail screen for the tapped station. onBindViewHolder reads from
 * selectedStationList. That list starts as the full list and is replaced by StationFilter whenever
 * a name query is published. Byte usage is shown as a percentage of usage_total, a field shared by
 * every row. When usage_total is zero, the first row bound with nonzero bytes sets it to that
 * row's own tx + rx, and later rows and the detail screen reuse that value.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Altabex.altabex.vigormesh.Utilities.PaserUtilities;

import java.util.ArrayList;

public class ClientStationListAdapter extends RecyclerView.Adapter<ClientStationListAdapter.ViewHolder> implements Filterable {
    /**
     * Full, unfiltered list; the filter always searches this one.
     */
    private final ArrayList<StationListItem> stationList;
    /**
     * List the rows are drawn from; it starts as the same object as stationList and is swapped by
     * publishResults.
     */
    private ArrayList<StationListItem> selectedStationList;

    private StationFilter stationFilter;
    /**
     * Denominator for the usage percentages; zero means unknown, and onBindViewHolder fills it in
     * lazily.
     */
    private long usage_total = 0;

    public ClientStationListAdapter(ArrayList<StationListItem> stationsList, long usage_total) {
        this.stationList = stationsList;
        this.selectedStationList = stationsList;
        this.usage_total = usage_total;
    }

    @NonNull
    @Override
    public ClientStationListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.client_station_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ClientStationListAdapter.ViewHolder holder, int position) {
        // position indexes the current, possibly filtered list, not stationList.
        final StationListItem stationListItem = selectedStationList.get(position);

        String signalLevelStr = stationListItem.getSignalLevel() + " %";
        String TxRateStr = stationListItem.getTxRate() + " Kbps";
        String RxRateStr = stationListItem.getRxRate() + " Kbps";

        holder.stationName.setText(stationListItem.getName());
        holder.stationSignalLevel.setText(signalLevelStr);
        holder.stationSSID.setText(stationListItem.getSSID());
        holder.stationTxRate.setText(TxRateStr);
        holder.stationRxRate.setText(RxRateStr);
        // The shown number is position + 1 within the current list, so numbering restarts at 1
        // after filtering.
        holder.stationIndex.setText(String.valueOf(position + 1));

        String progressStr;
        double progressTemp;

        // Empty or "0" tx bytes skip the division and show a fixed zero label; the progress bar is
        // not set in that branch, so it keeps whatever the recycled holder last showed.
        if (!stationListItem.getTxBytes().isEmpty() && !stationListItem.getTxBytes().equals("0")) {
            // Example: tx "600" and rx "400" with usage_total 0 give usage_total 1000, so this row
            // shows 60% and every later row is measured against 1000.
            if (usage_total == 0) {
                usage_total = parseBytes(stationListItem.getTxBytes()) + parseBytes(stationListItem.getRxBytes());
            }

            // Example with usage_total 2000: tx 500 gives 25.0, which rounds to "25".
            progressTemp = ((double)Long.parseLong(stationListItem.getTxBytes()) / (double)usage_total * 100);
            progressStr = String.valueOf((int) (Math.round(progressTemp)));
            // A nonzero amount that rounds to 0%, such as 4 bytes of 1000, is shown as 1% so it
            // does not look empty.
            if (progressStr.equals("0")) progressStr = "1";
            holder.stationTxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(stationListItem.getTxBytes())) + ", " + progressStr + "%");
            // Example: tx 3000 against usage_total 2000 gives 150; with rx 1000 the fallback
            // computes 3000 / 4000 = 75%.
            if (progressTemp > 100) {
                // fall back to this station's own tx + rx total when the given total is too small
                progressStr = String.valueOf((int) (Math.round((double)Long.valueOf(stationListItem.getTxBytes()) / (double)(parseBytes(stationListItem.getRxBytes()) + Long.valueOf(stationListItem.getTxBytes())) * 100)));
                if (progressStr.equals("0")) progressStr = "1";
                holder.stationTxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(stationListItem.getTxBytes())) + ", " + progressStr + "%");
            }

            // The bar takes the final string, so it shows the recomputed value whenever the first
            // result exceeded 100.
            holder.stationDownloadProgress.setProgress(Integer.parseInt(progressStr));

        } else {
            holder.stationTxBytes.setText("0 MB, 0%");
        }


        // Same steps as the tx block, using rx bytes for the upload label and bar.
        if (!stationListItem.getRxBytes().isEmpty() && !stationListItem.getRxBytes().equals("0")) {
            if (usage_total == 0) {
                usage_total = parseBytes(stationListItem.getTxBytes()) + parseBytes(stationListItem.getRxBytes());
            }

            progressTemp = ((double)Long.parseLong(stationListItem.getRxBytes()) / (double)usage_total * 100);
            progressStr = String.valueOf((int) (Math.round(progressTemp)));
            if (progressStr.equals("0")) progressStr = "1";
            holder.stationRxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(stationListItem.getRxBytes())) + ", " + progressStr + "%");
            if (progressTemp > 100) {
                // Fallback when the shared total is below this station's rx: rx is divided by its
                // own rx + tx.
                progressStr = String.valueOf((int) (Math.round((double)Long.valueOf(stationListItem.getRxBytes()) / (double)(Long.valueOf(stationListItem.getRxBytes()) + parseBytes(stationListItem.getTxBytes())) * 100)));
                if (progressStr.equals("0")) progressStr = "1";
                holder.stationRxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(stationListItem.getRxBytes())) + ", " + progressStr + "%");
            }
            holder.stationUploadProgress.setProgress(Integer.parseInt(progressStr));
        } else {
            holder.stationRxBytes.setText("0 MB, 0%");
        }

        // Signal bands: exactly 0 is no signal, up to 29 is poor (negative values included), 30 to
        // 73 is good, and above 73 is excellent.
        if (stationListItem.getSignalLevel() == 0) {
            holder.stationSignalLevelImg.setImageResource(R.drawable.ic_altabex_wifi_signal_no_png);
        } else if (stationListItem.getSignalLevel() <= 29) {
            holder.stationSignalLevelImg.setImageResource(R.drawable.ic_altabex_wifi_signal_poor_png);
        } else if (stationListItem.getSignalLevel() <= 73) {
            holder.stationSignalLevelImg.setImageResource(R.drawable.ic_altabex_wifi_signal_good_png);
        } else {
            holder.stationSignalLevelImg.setImageResource(R.drawable.ic_altabex_wifi_signal_excellent_png);
        }

        // The listener captures this row's item, so a recycled holder gets a fresh listener on
        // each bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("index", stationListItem.getIndex());
                intent.putExtra("bandType", stationListItem.getBandType());
                intent.putExtra("stationName", stationListItem.getName());
                intent.putExtra("mac", stationListItem.getMac());
                // Passes the shared total as it stands at click time, which may have been set
                // while binding an earlier row.
                intent.putExtra("usageTotal", usage_total);
                intent.setClass(view.getContext(), ClientStationDetail.class);
                view.getContext().startActivity(intent);
            }
        });

    }

    /**
     * An empty string counts as zero bytes; any other text must parse as a long.
     */
    private static long parseBytes(String bytes) {
        return bytes.isEmpty() ? 0 : Long.parseLong(bytes);
    }

    @Override
    public int getItemCount() {
        // A null list reports no rows.
        return (selectedStationList != null) ?  selectedStationList.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and reused for later queries.
        if (stationFilter == null) {
            stationFilter = new StationFilter();
        }
        return stationFilter;
    }

    class StationFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            Log.d("VigorAP", "ClientStationListAdapter: StationFilter performFiltering()");

            // The result is built here, off the main thread; publishResults swaps the adapter's
            // list and triggers the redraw.
            ArrayList<StationListItem> filteredList = new ArrayList<>();

            // An empty query returns stationList itself rather than a copy, which restores the
            // full list.
            if (charSequence.toString().isEmpty()) {
                filteredList = stationList;
            } else {
                for (StationListItem stationListItem : stationList) {
                    // Case-insensitive substring match on the station name; the query is
                    // lowercased again for each station.
                    if (stationListItem.getName().toLowerCase().contains(String.valueOf(charSequence).toLowerCase())) {
                        filteredList.add(stationListItem);
                    }
                }
            }

            FilterResults stationFilterResult = new FilterResults();
            stationFilterResult.values = filteredList;
            return stationFilterResult;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            Log.d("VigorAP", "ClientStationListAdapter: StationFilter publishResults()");
            // Filter delivers results here on the main thread, so replacing the list and notifying
            // here keeps RecyclerView consistent.
            selectedStationList = (ArrayList<StationListItem>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's views, looked up once per created row so that binding does not search the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView stationName;
        public TextView stationSSID;
        public TextView stationSignalLevel;
        public ImageView stationSignalLevelImg;
        public TextView stationTxRate;
        public TextView stationRxRate;
        public TextView stationIndex;
        public TextView stationTxBytes;
        public TextView stationRxBytes;

        /**
         * These are private, but the enclosing adapter can still set them because Java gives an
         * outer class access to a nested class's private members.
         */
        private ProgressBar stationDownloadProgress;
        private ProgressBar stationUploadProgress;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            stationName = (TextView) itemView.findViewById(R.id.client_station_basic_info_name);
            stationSSID = (TextView) itemView.findViewById(R.id.client_station_advance_info_uplink_ap);
            stationSignalLevel = (TextView) itemView.findViewById(R.id.client_station_basic_info_quality);
            stationSignalLevelImg = (ImageView) itemView.findViewById(R.id.client_station_basic_info_quality_icon);
            stationTxRate = (TextView) itemView.findViewById(R.id.client_station_advance_info_upload_speed);
            stationRxRate = (TextView) itemView.findViewById(R.id.client_station_advance_info_download_speed);
            stationIndex = (TextView) itemView.findViewById(R.id.client_station_index);
            stationTxBytes = (TextView) itemView.findViewById(R.id.client_download_usage_value);
            stationRxBytes = (TextView) itemView.findViewById(R.id.client_upload_usage_value);

            stationDownloadProgress = (ProgressBar) itemView.findViewById(R.id.client_download_usage_progress_bar);
            stationUploadProgress = (ProgressBar) itemView.findViewById(R.id.client_upload_usage_progress_bar);
        }
    }
}

/*
 * Binds a caller-supplied list of client records to RecyclerView rows showing index, name, signal
 * percentage, SSID and transmit and receive rates. onCreateViewHolder inflates a row and fills the
 * holder's view fields. onBindViewHolder writes one record into those fields, then picks the
 * signal icon from a level bucket and the icon set from the Android version. The holder registers
 * a click listener on the row group, and its handler reads the adapter position.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class clients_list_item_adapter extends RecyclerView.Adapter<clients_list_item_adapter.ViewHolder>{
    private final LayoutInflater inflater;
    private ArrayList<clients_list_item> m_list_data;
    private Context m_clients_list_context;
    ViewHolder holder;
    View view;

    /**
     * Stores the caller's list reference, so items the caller adds appear after the caller
     * notifies the adapter.
     */
    public clients_list_item_adapter(Context m_clients_list_context, ArrayList<clients_list_item> m_list_data){
        this.m_clients_list_context = m_clients_list_context;
        inflater = LayoutInflater.from(m_clients_list_context);
        this.m_list_data = m_list_data;
    }

    /**
     * Has no constructor, so the caller assigns each field directly. The signal level is read as a
     * percentage and the rates as preformatted strings; internet_ability is not shown by this
     * adapter.
     */
    static class clients_list_item{
        public int clients_list_item_signal_level;
        public String clients_list_item_index;
        public String clients_list_item_signal_quality;
        public String clients_list_item_name;
        public String clients_list_item_ssid;
        public String clients_list_item_tx_rate;
        public String clients_list_item_rx_rate;
        public boolean clients_list_item_internet_ability;
    }

    /**
     * The ViewHolder constructor finds only the group layout, so every other view reference is set
     * here. If a view id is missing from the layout, findViewById returns null and the bind step
     * would fail.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.style_element_client_list_item, parent, false);
        ViewHolder view_holder = new ViewHolder(view);

        view_holder.m_clients_list_item_signal_icon = (ImageView) view.findViewById(R.id.clients_list_basic_info_quality_icon);
        view_holder.m_clients_list_item_name = (TextView) view.findViewById(R.id.clients_list_basic_info_name) ;
        view_holder.m_clients_list_item_signal_quality = (TextView) view.findViewById(R.id.clients_list_basic_info_quality) ;
        view_holder.m_clients_list_item_ssid = (TextView) view.findViewById(R.id.clients_list_advance_info_uplink_ap) ;
        view_holder.m_clients_list_item_tx_rate = (TextView) view.findViewById(R.id.clients_list_advance_info_upload_speed) ;
        view_holder.m_clients_list_item_rx_rate = (TextView) view.findViewById(R.id.clients_list_advance_info_download_speed) ;
        view_holder.m_clients_list_item_upload_icon = (ImageView) view.findViewById(R.id.clients_list_advance_info_upload_speed_icon);
        view_holder.m_clients_list_item_download_icon = (ImageView) view.findViewById(R.id.clients_list_advance_info_download_speed_icon);
        view_holder.m_clients_list_item_idx = (TextView) view.findViewById(R.id.client_index);

        return view_holder;
    }

    @Override public void onBindViewHolder(ViewHolder viewHolder, final int position){
        final clients_list_item object = m_list_data.get(position);

        viewHolder.m_clients_list_item_idx.setText(object.clients_list_item_index);
        viewHolder.m_clients_list_item_name.setText(object.clients_list_item_name);
        // A level of 40 is shown as "40 % ", including the trailing space.
        viewHolder.m_clients_list_item_signal_quality.setText(String.valueOf(object.clients_list_item_signal_level) + " % ");
        viewHolder.m_clients_list_item_ssid.setText(object.clients_list_item_ssid);
        // Rates are appended unchanged to " Kbps", so "1200" becomes "1200 Kbps", and a null rate
        // shows as "null Kbps".
        viewHolder.m_clients_list_item_tx_rate.setText(object.clients_list_item_tx_rate + " Kbps");
        viewHolder.m_clients_list_item_rx_rate.setText(object.clients_list_item_rx_rate + " Kbps");

        // Versions above M (API 23) use the arrow drawables without the _2_png suffix, while M and
        // older use the _2_png ones.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            viewHolder.m_clients_list_item_upload_icon.setImageResource(R.drawable.ic_altabex_arrow_up);
            viewHolder.m_clients_list_item_download_icon.setImageResource(R.drawable.ic_altabex_arrow_down);

        }
        else{
            viewHolder.m_clients_list_item_upload_icon.setImageResource(R.drawable.ic_altabex_arrow_up_2_png);
            viewHolder.m_clients_list_item_download_icon.setImageResource(R.drawable.ic_altabex_arrow_down_2_png);
        }

        // Level 0 means no signal, 1 to 25 is poor and 26 to 50 is good. Any other value, whether
        // above 50 or below 0, falls to excellent, so 26 picks good and 51 picks excellent.
        if(object.clients_list_item_signal_level == 0){
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                viewHolder.m_clients_list_item_signal_icon.setImageResource(R.drawable.ic_altabex_wifi_signal_no);
            }
            else{
                viewHolder.m_clients_list_item_signal_icon.setImageResource(R.drawable.ic_altabex_wifi_signal_no_png);
            }
        }else if (object.clients_list_item_signal_level > 0 && object.clients_list_item_signal_level <= 25){
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                viewHolder.m_clients_list_item_signal_icon.setImageResource(R.drawable.ic_altabex_wifi_signal_poor);
            }
            else{
                viewHolder.m_clients_list_item_signal_icon.setImageResource(R.drawable.ic_altabex_wifi_signal_poor_png);
            }
        }
        else if (object.clients_list_item_signal_level > 25 && object.clients_list_item_signal_level <= 50){
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                viewHolder.m_clients_list_item_signal_icon.setImageResource(R.drawable.ic_altabex_wifi_signal_good);
            }
                else{
                viewHolder.m_clients_list_item_signal_icon.setImageResource(R.drawable.ic_altabex_wifi_signal_good_png);
            }
        }
        else{
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                viewHolder.m_clients_list_item_signal_icon.setImageResource(R.drawable.ic_altabex_wifi_signal_excellent);
            }
            else{
                viewHolder.m_clients_list_item_signal_icon.setImageResource(R.drawable.ic_altabex_wifi_signal_excellent_png);
            }
        }

        // Keeps each bound holder from being reused for another position, so the icons set above
        // stay with their row.
        viewHolder.setIsRecyclable(false);
    }

    public int getItemCount(){ return m_list_data.size(); }

    /**
     * Inner, non-static class so it can reach the adapter's state. Only the group layout is looked
     * up here; onCreateViewHolder fills the other views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public RelativeLayout m_clients_list_item_group;
        public TextView m_clients_list_item_name;
        public TextView m_clients_list_item_ssid;
        public TextView m_clients_list_item_signal_quality;
        public TextView m_clients_list_item_tx_rate;
        public TextView m_clients_list_item_rx_rate;
        public boolean m_clients_list_item_internet_ability;
        public ImageView m_clients_list_item_upload_icon;
        public ImageView m_clients_list_item_download_icon;
        public ImageView m_clients_list_item_signal_icon;
        public TextView m_clients_list_item_idx;

        public ViewHolder(View itemView){
            super(itemView);
            this.m_clients_list_item_group = (RelativeLayout) itemView.findViewById(R.id.clients_list_item_group);
            m_clients_list_item_group.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            int data_cid = this.getAdapterPosition();
        }
    }

}

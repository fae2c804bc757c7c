/*
 * Displays a caller-supplied list of access point entries (SSID, BSSID, signal, channel,
 * encryption, authentication) in a RecyclerView and tracks one chosen entry through each item's
 * is_checked flag. The adapter keeps the caller's list itself, so flag changes made here land on
 * the caller's item objects. A tap on a row's group layout runs ViewHolder.onClick, which clears
 * every flag, marks the tapped entry and calls notifyDataSetChanged so that onBindViewHolder
 * redraws each row with a green or gray icon. get_chose_item reads the selection back from those
 * same flags.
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

public class ap_discover_element_adapter extends RecyclerView.Adapter<ap_discover_element_adapter.ViewHolder>{
    private final LayoutInflater inflater;
    private ArrayList<ap_discover_item> m_ap_discover_list;
    private Context m_ap_discover_element_context;
    private static SingleClickListener s_click_listener;
    /**
     * Static, so every adapter instance shares one value. It is -1 until the first accepted click
     * and then holds the tapped adapter position.
     */
    private static int single_selected = -1;
    private boolean is_checked;
    private ArrayList<ap_discover_item> m_mesh_node_checked;

    /**
     * Stores the given list reference rather than a copy, so clicks here change the caller's items
     * and get_chose_item sees items the caller adds.
     */
    public ap_discover_element_adapter(Context m_ap_discover_element_context, ArrayList<ap_discover_item> m_ap_discover_list){
        this.m_ap_discover_element_context = m_ap_discover_element_context;
        inflater = LayoutInflater.from(m_ap_discover_element_context);
        this.m_ap_discover_list = m_ap_discover_list;
    }

    interface SingleClickListener {
        void onItemClickListener(int pos, View v);
    }

    /**
     * Inflates one row without attaching it to parent, because RecyclerView attaches it itself. It
     * then sets the holder's view fields from the row's ids.
     */
    public ap_discover_element_adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.style_element_ap_discover, parent, false);
        ap_discover_element_adapter.ViewHolder view_holder = new ap_discover_element_adapter.ViewHolder(view);

        view_holder.m_ap_discover_item_authentication_group = (RelativeLayout) view.findViewById(R.id.ap_discover_ap_item_group);
        view_holder.m_ap_discover_item_ssid = (TextView) view.findViewById(R.id.ap_discover_ap_ssid) ;
        view_holder.m_ap_discover_item_bssid = (TextView) view.findViewById(R.id.ap_discover_ap_bssid) ;
        view_holder.m_ap_discover_item_rssi = (TextView) view.findViewById(R.id.ap_discover_ap_rssi) ;
        view_holder.m_ap_discover_item_channel = (TextView) view.findViewById(R.id.ap_discover_ap_channel) ;
        view_holder.m_ap_discover_item_encryption = (TextView) view.findViewById(R.id.ap_discover_ap_encryption) ;
        view_holder.m_ap_discover_item_authentication = (TextView) view.findViewById(R.id.ap_discover_ap_authentication) ;

        view_holder.m_ap_discover_item_statu_icon = (ImageView) view.findViewById(R.id.ap_discover_ap_icon_icon);

        return view_holder;
    }

    @Override public void onBindViewHolder(ap_discover_element_adapter.ViewHolder viewHolder, final int position){
        // position indexes m_ap_discover_list directly, so the list size must match what
        // RecyclerView was last told, or get throws IndexOutOfBoundsException.
        final ap_discover_element_adapter.ap_discover_item object = m_ap_discover_list.get(position);

        viewHolder.m_ap_discover_item_ssid.setText(object.ssid);
        viewHolder.m_ap_discover_item_bssid.setText(object.bssid);
        viewHolder.m_ap_discover_item_rssi.setText(object.rssi);
        // Shows the localized channel label, one space, then the channel string, so channel "6"
        // appears as the label followed by " 6".
        viewHolder.m_ap_discover_item_channel.setText(this.m_ap_discover_element_context.getResources().getString(R.string.label_wlan_channels) + " " + object.channel);
        viewHolder.m_ap_discover_item_encryption.setText(object.encryption);
        viewHolder.m_ap_discover_item_authentication.setText(object.authentication);

        // The two ifs cover checked and unchecked. The holder's flag is set to match the item, and
        // the icon is green when checked and gray otherwise.
        if(object.is_checked == true){
            viewHolder.m_ap_discover_item_is_checked = true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                viewHolder.m_ap_discover_item_statu_icon.setImageResource(R.drawable.ic_altabex_select_green_png);
            }
            else{
                viewHolder.m_ap_discover_item_statu_icon.setImageResource(R.drawable.ic_altabex_select_green_png);
            }
        }
        if(object.is_checked != true){
            viewHolder.m_ap_discover_item_is_checked = false;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                viewHolder.m_ap_discover_item_statu_icon.setImageResource(R.drawable.ic_altabex_select_gray_png);
            }
            else{
                viewHolder.m_ap_discover_item_statu_icon.setImageResource(R.drawable.ic_altabex_select_gray_png);
            }
        }
        // A non-recyclable holder is not handed to another position, so a bound row keeps its own
        // views and flag.
        viewHolder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount(){ return m_ap_discover_list.size(); }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public RelativeLayout m_ap_discover_item_authentication_group;
        public TextView m_ap_discover_item_ssid;
        public TextView m_ap_discover_item_bssid;
        public TextView m_ap_discover_item_rssi;
        public TextView m_ap_discover_item_channel;
        public TextView m_ap_discover_item_encryption;
        public TextView m_ap_discover_item_authentication;
        public ImageView m_ap_discover_item_statu_icon;
        public boolean m_ap_discover_item_is_checked;

        /**
         * Registers the holder as click listener only on the item group layout, so only taps on
         * that layout reach onClick.
         */
        public ViewHolder(View itemView){
            super(itemView);
            this.m_ap_discover_item_authentication_group = (RelativeLayout) itemView.findViewById(R.id.ap_discover_ap_item_group);
            this.m_ap_discover_item_ssid = (TextView) itemView.findViewById(R.id.ap_discover_ap_ssid);
            this.m_ap_discover_item_bssid = (TextView) itemView.findViewById(R.id.ap_discover_ap_bssid);
            this.m_ap_discover_item_rssi = (TextView) itemView.findViewById(R.id.ap_discover_ap_rssi);
            this.m_ap_discover_item_channel = (TextView) itemView.findViewById(R.id.ap_discover_ap_channel);
            this.m_ap_discover_item_encryption = (TextView) itemView.findViewById(R.id.ap_discover_ap_encryption);
            this.m_ap_discover_item_authentication = (TextView) itemView.findViewById(R.id.ap_discover_ap_authentication);
            this.m_ap_discover_item_statu_icon = (ImageView) itemView.findViewById(R.id.ap_discover_ap_icon_icon);
            m_ap_discover_item_authentication_group.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // getAdapterPosition returns NO_POSITION (-1) while a layout is pending; such a click
            // is ignored.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Recorded before the list changes; data_cid below reads the same position.
            single_selected = this.getAdapterPosition();

            int data_cid = this.getAdapterPosition();

            // Clears every entry first, so at most one stays checked. The clicked entry is
            // therefore always false at the toggle below and ends up true, even when the same row
            // is tapped twice.
            for (int i = 0; i < m_ap_discover_list.size(); i++) {
                if (m_ap_discover_list.get(i).is_checked == true) {
                    m_ap_discover_list.get(i).is_checked = false;
                }
            }
            if (m_ap_discover_list.get(data_cid).is_checked == true) {
                m_ap_discover_list.get(data_cid).is_checked = false;
            }else{
                m_ap_discover_list.get(data_cid).is_checked = true;
            }

            // Rebinds every row, because the previously checked row may be anywhere in the list.
            // For example, if row 2 was checked and row 5 is tapped, both icons change.
            notifyDataSetChanged();
        }//onClick
    }//public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener

    /**
     * Returns the last checked entry in list order, or null when none is checked or the list is
     * empty. After any click, exactly one entry is checked.
     */
    public ap_discover_element_adapter.ap_discover_item get_chose_item(){
        ap_discover_element_adapter.ap_discover_item chose_item = null;

        for (int i = 0; i < m_ap_discover_list.size(); i++) {
            if (m_ap_discover_list.get(i).is_checked)
                chose_item = m_ap_discover_list.get(i);
        }

        return chose_item;
    }

    /**
     * Data row whose values are all Strings shown as given, except is_checked, which the
     * constructor seeds and onClick rewrites.
     */
    public static class ap_discover_item{
        public String ssid;
        public String bssid;
        public String rssi;
        public String channel;
        public String encryption;
        public String authentication;
        public boolean is_checked;

        public ap_discover_item(boolean is_checked, String ssid, String bssid, String rssi, String channel, String encryption, String authentication){
            this.ssid = ssid;
            this.bssid = bssid;
            this.rssi = rssi;
            this.channel = channel;
            this.encryption = encryption;
            this.authentication = authentication;
            this.is_checked = is_checked;
        }
    }
}

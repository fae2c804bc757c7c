/*
 * Supplies one row per wireless network entry to a list view, showing each network's name and
 * information and marking whether its WLAN is enabled. The list passed to the constructor is kept
 * by reference, and getView reuses recycled rows through a holder stored in each row's tag.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class wlan_setup_wireless_network_list_adapter extends BaseAdapter
{
    /**
     * The same list object the caller passed in, not a copy; changes to it appear once the view is
     * told the data changed.
     */
    private ArrayList<new_wireless_network_item> m_list_data;
    /**
     * Static, so each newly constructed adapter replaces the inflater for all instances.
     */
    private static LayoutInflater m_inflater = null;
    private Context m_wlan_setup_wireless_network_list_context;

    public wlan_setup_wireless_network_list_adapter(Context context,ArrayList<new_wireless_network_item> wireless_network_info)
    {
        m_wlan_setup_wireless_network_list_context = context;
        m_list_data = wireless_network_info;
        m_inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return m_list_data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return m_list_data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id, so an id follows the position rather than the
        // network when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        wireless_network_holder holder;
        // A new row is inflated only when there is none to recycle; its child views are looked up
        // once and cached in the tag.
        if (convertView == null)
        {
            convertView = m_inflater.inflate(R.layout.style_element_item_wireless_network, null);
            holder = new wireless_network_holder();
            holder.m_wireless_network_status_icon   = (ImageView)convertView.findViewById(R.id.wireless_network_status_icon);
            holder.m_wireless_network_wifi_name     = (TextView)convertView.findViewById(R.id.wireless_network_wifi_name);
            holder.m_wireless_network_wifi_info     = (TextView)convertView.findViewById(R.id.wireless_network_wifi_info);

            convertView.setTag(holder);
        }
        else
        {
            holder = (wireless_network_holder) convertView.getTag();
        }

        // Enabled networks show both name and info lines, while disabled ones show only one of the
        // two.
        if( m_list_data.get(position).get_wlan_status() ){
            holder.m_wireless_network_wifi_name.setText(m_list_data.get(position).get_wifi_name());
            holder.m_wireless_network_wifi_info.setText(m_list_data.get(position).get_wifi_info());

            // The tint is set for enabled networks and cleared for disabled ones, so a recycled row
            // does not keep its earlier colour.
            holder.m_wireless_network_status_icon
                    .setColorFilter(ContextCompat.getColor
                            (convertView.getContext(),R.color.default_theme));

            holder.m_wireless_network_wifi_name.setVisibility(View.VISIBLE);
            holder.m_wireless_network_wifi_info.setVisibility(View.VISIBLE);
        }else{
            holder.m_wireless_network_status_icon.clearColorFilter();
            holder.m_wireless_network_wifi_name.setText(m_list_data.get(position).get_wifi_name());
            holder.m_wireless_network_wifi_info.setText(m_wlan_setup_wireless_network_list_context.getResources().getString(R.string.label_wlan_disabled_network));

            //Only show wifi name or wlan status
            if( holder.m_wireless_network_wifi_name.getText().toString().equals("") ){
                holder.m_wireless_network_wifi_name.setVisibility(View.GONE);
                holder.m_wireless_network_wifi_info.setVisibility(View.VISIBLE);
            }
            else{
                holder.m_wireless_network_wifi_name.setVisibility(View.VISIBLE);
                holder.m_wireless_network_wifi_info.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Row view cache stored as each row's tag, so that getView avoids repeated findViewById calls
     * on recycled rows.
     */
    static class wireless_network_holder
    {
        ImageView m_wireless_network_status_icon;
        TextView m_wireless_network_wifi_name;
        TextView m_wireless_network_wifi_info;
    }
}

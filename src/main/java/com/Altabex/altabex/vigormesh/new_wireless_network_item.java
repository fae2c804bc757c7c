/*
 * Plain holder for one wireless network entry: its name, info text, an open-status flag and an
 * icon view, set and read through accessors.
 */
package com.Altabex.altabex.vigormesh;

import android.widget.ImageView;

public class new_wireless_network_item {
    private ImageView m_img_icon;

    private String m_wifi_name;
    private String m_wifi_info;

    /**
     * Boxed Boolean, so get_wlan_status returns null until set_wlan_status is called.
     */
    private Boolean m_wlan_status_isOpen;

    public String get_wifi_name() {
        return m_wifi_name;
    }

    public void set_wifi_name(String m_wifi_name) {
        this.m_wifi_name = m_wifi_name;
    }

    public String get_wifi_info() {
        return m_wifi_info;
    }

    public Boolean get_wlan_status(){
        return m_wlan_status_isOpen;
    }

    public void set_wifi_info(String m_wifi_info) {
        this.m_wifi_info = m_wifi_info;
    }

    public void set_img_icon(ImageView m_img_icon) {
        this.m_img_icon = m_img_icon;
    }

    public void set_wlan_status(Boolean status){
        this.m_wlan_status_isOpen = status;
    }
}

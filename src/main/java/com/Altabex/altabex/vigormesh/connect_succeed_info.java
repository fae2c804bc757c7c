/*
 * Shows the Wi-Fi network the phone has joined (SSID, BSSID, signal level and local IP), finds
 * devices on that network and passes the chosen one on to the setup wizard. In onCreate it reads
 * the network details through Wifi_admin and binds apm_discover_ap_utilities, and each scan starts
 * only once that binding has delivered search_ap_service. The static add_ap fills the static
 * m_ap_list_map and updates the m_ap_search_num label, and it must not run before onCreate has
 * created that map. The refresh button rescans, the list button lets the user pick a device, and
 * Next resolves one device through get_target_ap_info into the device_info application object,
 * sets general_property flags and starts wizard_set_opmode. onStart clears the map and rescans,
 * onStop closes the service's receive socket, and onDestroy unbinds.
 */
package com.Altabex.altabex.vigormesh;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.Utilities.apm_discover_ap_utilities;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class connect_succeed_info extends AppCompatActivity {
    /**
     * These three values come from the launching intent's extras and go unchanged into the intent
     * that starts wizard_set_opmode.
     */
    private String str_connected_Wifi_name;
    private String str_connected_Wifi_password;
    private String str_connected_Wifi_encypt;
    /**
     * Filled by set_info_of_connected and shown, followed by an x, in the toast that asks the user
     * to wait for a device.
     */
    private String str_domian_IP;

    /**
     * Hex BSSID strings, read once in onCreate and matched by substring against each found
     * device's MAC in get_target_ap_info.
     */
    private String str_bssid_for_ap920;
    private String str_bssid_for_ap1000;
    private String str_bssid_original;

    private ImageView m_wizare_icon;
    private TextView m_ssid;
    private TextView m_IP;
    private TextView m_MAC;
    private TextView m_quality;
    private Button m_btn_next_page;
    private Button m_btn_reconnect;
    /**
     * Stays null until onServiceConnected runs and is set back to null in onDestroy, so each
     * caller checks it before use.
     */
    private apm_discover_ap_utilities search_ap_service = null;
    Intent serch_ap;

    /**
     * Keyed by "Model(IP)". It is static so that the static add_ap can reach it.
     */
    private static HashMap<String, general_property.ap_info> m_ap_list_map;
    private static Wifi_admin m_Wifi_admin;
    /**
     * Holds a status text, the single found device or the user's choice. get_target_ap_info parses
     * this text to find the chosen device's key.
     */
    private static TextView m_ap_search_num;
    private ImageButton m_btn_refresh_ap_discovery_image;
    private ImageButton m_btn_show_ap_discovery_image;
    /**
     * Becomes true when the user picks from the dialog and false on refresh or in onCreate. While
     * it is true, add_ap leaves the label alone.
     */
    private static boolean is_ap_selected;
    /**
     * Set to the newest instance in onCreate and returned by getContext, which the static methods
     * use for resources and toasts.
     */
    private static Context m_connected_context;

    private ServiceConnection service_connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only for a binder of the local_binder type, that is, a service
            // running in the same process.
            apm_discover_ap_utilities.local_binder m_bind_IBinder= (apm_discover_ap_utilities.local_binder)service;
            search_ap_service = m_bind_IBinder.get_service();

            if (search_ap_service != null) {
                Log.d("VigorAP","Connect Succeed: search_ap_service is bonded successfully");
                // A scan is sent only when is_connect_network reports a usable network. Otherwise
                // the user is told to check Wi-Fi.
                if (!is_connect_network()) {
                    Toast.makeText(connect_succeed_info.this, getResources().getString(R.string.toast_check_wifi_states), Toast.LENGTH_SHORT).show();
                } else {
                    search_ap_service.search_ap_by_brocast(false,connect_succeed_info.this);
                }
            } else {
                Log.d("VigorAP","Connect Succeed: search_ap_service is bonded Failed");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("VigorAP","Connect Succeed: search_ap_service onServiceDisconnected()" +name.getClassName());
        }
    };

    private View.OnClickListener btn_launch_brocast_discover_packet_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP","Connect Succeed: btn_launch_brocast_discover_packet()");
            // Clearing the choice lets add_ap write new results to the label. The map is not
            // cleared here, so devices found earlier stay listed.
            is_ap_selected =false;
            m_ap_search_num.setText(connect_succeed_info.getContext().getResources().getString(R.string.login_searching2));
            if (search_ap_service != null)
                search_ap_service.search_ap_by_brocast(false,connect_succeed_info.this);
        }
    };

    private View.OnClickListener btn_launch_show_search_list_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP","Login Page: btn_launch_show_search_list():");
            // An empty map means nothing has been found yet, so the user is asked to search again
            // and no dialog opens.
            if(m_ap_list_map.size()==0)
                Toast.makeText(connect_succeed_info.this, connect_succeed_info.getContext().getResources().getString(R.string.toast_search_device_again), Toast.LENGTH_SHORT).show();
            else {
                List<String> ap_list=new ArrayList<>();
                for(Map.Entry mEntry : m_ap_list_map.entrySet()){
                    Object mykey = mEntry.getKey();
                    Object myvalue = mEntry.getValue();
                    ap_list.add(((general_property.ap_info)mEntry.getValue()).Model+"("+((general_property.ap_info)mEntry.getValue()).IP+")"+" "+((general_property.ap_info)mEntry.getValue()).operaion_mode);
                }
                final CharSequence[] ap_list_arry = ap_list.toArray(new CharSequence[ap_list.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(),R.style.for_builder_alert_color);
                builder.setTitle(connect_succeed_info.getContext().getResources().getString(R.string.login_select_vigorap));
                builder.setItems(ap_list_arry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label text is the only record of which device was picked, because
                        // get_target_ap_info reads the key back from it.
                        m_ap_search_num.setText(ap_list_arry[which].toString());
                        is_ap_selected =true;
                    }
                });
                builder.show();
            }
        }
    };

    private View.OnClickListener btn_launch_next_to_wifi_setting = new View.OnClickListener() {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            Log.d("VigorAP","Connect Succeed: btn_launch_next_to_wifi_setting()");

            // The rescan only refreshes the map for later. The choice below uses whatever the map
            // holds now, because results arrive asynchronously.
            if (search_ap_service != null)
                search_ap_service.search_ap_by_brocast(false, connect_succeed_info.this);

            // The cast needs the app's Application class to be device_info, which is then shared
            // with the next screens.
            device_info m_devie_info = (device_info)getApplicationContext();
            // The AP the user chose, else the one whose MAC matches the joined BSSID, else the
            // only one found; with none of these the user is asked to wait.
            if(!get_target_ap_info(m_devie_info))
                return;

            m_devie_info.get_device_model();
            // Flags are rebuilt from the model name every time, and each else branch clears a
            // value left from an earlier device. For example, a model name containing "1000" sets
            // has_5G_2 and one containing "903" sets is_ap903.
            general_property.model_track_id = general_property.convet_strid2int(m_devie_info.get_device_model());
            if(m_devie_info.get_device_model().contains("1000"))
                general_property.has_5G_2 =true;
            else
                general_property.has_5G_2 =false;

            if(m_devie_info.get_device_model().contains("903"))
                general_property.is_ap903 =true;
            else
                general_property.is_ap903 =false;

            if(general_property.judge_is_router(general_property.model_track_id))
                general_property.is_router =true;
            else
                general_property.is_router =false;

            // The toast shows the model, an underscore and MAC characters 7 to 11, so the stored
            // MAC must be at least 12 characters long.
            Toast.makeText(getApplicationContext(), connect_succeed_info.getContext().getResources().getString(R.string.label_device_name)+m_devie_info.get_device_model()+"_"+m_devie_info.get_device_mac().substring(7,12), Toast.LENGTH_LONG).show();

            general_property.operation_mode =  m_devie_info.get_device_operation_mode();

            Intent intentObj = new Intent();
            intentObj.setClass(connect_succeed_info.this,wizard_set_opmode.class);
            // Only the Wi-Fi name, password and encryption type are passed on. The device details
            // travel through device_info and general_property.
            intentObj.putExtra("CONNECTED_WIFI_NAME",str_connected_Wifi_name).putExtra("CONNECTED_WIFI_PASSWORD",str_connected_Wifi_password).putExtra("CONNECTED_WIFI_ENCYPT",str_connected_Wifi_encypt);
            startActivity(intentObj);
        }
    };

    /**
     * Finishing this activity after starting HomeConnect means Back does not return to this
     * screen.
     */
    private View.OnClickListener btn_launch_reconnect_another  = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("VigorAP","Connect Succeed: btn_launch_reconnect_another()");
            Intent intentObj = new Intent();
            intentObj.setClass(connect_succeed_info.this,HomeConnect.class);
            startActivity(intentObj);
            connect_succeed_info.this.finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_succeed_info);
        Log.d("VigorAP","Connect Succeed: onCreate()");

        Intent intentObj = getIntent();
        // getStringExtra returns null for a missing extra, and the null is then passed on as is.
        str_connected_Wifi_name = intentObj.getStringExtra("CONNECTED_WIFI_NAME");
        str_connected_Wifi_password = intentObj.getStringExtra("CONNECTED_WIFI_PASSWORD");
        str_connected_Wifi_encypt   = intentObj.getStringExtra("CONNECTED_WIFI_ENCYPT");
        m_connected_context = this;

        Log.d("VigorAP","Connect Succeed: str_connected_Wifi_name:"+str_connected_Wifi_name+" str_connected_Wifi_encypt:"+str_connected_Wifi_encypt);

        m_ssid= (TextView) findViewById(R.id.connected_ssid_info);
        m_IP= (TextView) findViewById(R.id.connected_IP_info);
        m_MAC= (TextView) findViewById(R.id.connected_MAC_info);
        m_quality= (TextView) findViewById(R.id.connected_quality_info);
        m_btn_next_page = (Button) findViewById(R.id.btn_next_page);
        m_btn_reconnect = (Button) findViewById(R.id.btn_reconnect_to_another_root);
        m_wizare_icon = (ImageView)findViewById(R.id.wizard_setup_icon);
        m_btn_refresh_ap_discovery_image = (ImageButton)findViewById(R.id.wizard_setup_guest_wifi_reflash_label);
        m_btn_show_ap_discovery_image = (ImageButton)findViewById(R.id.wizard_setup_guest_wifi_select_label);
        m_ap_search_num = (TextView)findViewById(R.id.select_result);

        m_btn_next_page.setOnClickListener(btn_launch_next_to_wifi_setting);
        m_btn_reconnect.setOnClickListener(btn_launch_reconnect_another);
        m_btn_refresh_ap_discovery_image.setOnClickListener(btn_launch_brocast_discover_packet_click);
        m_btn_show_ap_discovery_image.setOnClickListener(btn_launch_show_search_list_click);

        // Wifi_admin must exist before set_info_of_connected and any add_ap call, because both
        // read from it.
        m_Wifi_admin = new Wifi_admin(this);
        str_bssid_for_ap920  = m_Wifi_admin.get_ap920_hex_BSSID();
        str_bssid_for_ap1000  = m_Wifi_admin.get_ap1000_hex_BSSID();
        str_bssid_original  = m_Wifi_admin.get_hex_BSSID();
        Log.d("VigorAP", "Connect Succeed: str_bssid_for_cap2150h="+str_bssid_for_ap920+" str_bssid_original="+str_bssid_original);

        // Needs the TextViews found above and m_Wifi_admin, so it runs after both are set.
        set_info_of_connected();

        // The map is static so the static add_ap can fill it. It is recreated on every onCreate,
        // which drops entries found by an earlier instance and a choice made among them, and
        // add_ap must not run before this line.
        m_ap_list_map = new HashMap<String, general_property.ap_info>();
        is_ap_selected = false;
        Log.d("VigorAP","Connect Succeed: m_new_ap_list size:"+ m_ap_list_map.size());

        // The service is not yet bound, so the first scan cannot start in onStart and begins in
        // onServiceConnected instead.
        search_ap_service = null;
        serch_ap = new Intent(this, apm_discover_ap_utilities.class);
        // Discovery starts in onServiceConnected once the binder arrives. Until then
        // search_ap_service stays null, and the button handlers skip their scan call until then.
        bindService(serch_ap, service_connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String ip="/0.0.0.0";
        if (getIpAddress() != null) {
            ip = getIpAddress().toString();
        }
        String ip_text = ip.substring(ip.lastIndexOf("/")+1);
        m_IP.setText(ip_text);
        // Both branches set the same image, so the API level makes no difference here.
        if (Build.VERSION.SDK_INT > 23)
            m_wizare_icon.setImageResource(R.drawable.ic_altabex_connect_succeed_png);
        else
            m_wizare_icon.setImageResource(R.drawable.ic_altabex_connect_succeed_png);

        // Each start drops the earlier results so the following scan rebuilds the list from
        // current replies.
        if (m_ap_list_map.size() != 0)
            m_ap_list_map.clear();

        // This block scans only on a restart, once the service is bound. The first start falls
        // through because search_ap_service is still null.
        if (m_ap_list_map.size() == 0 && search_ap_service!=null) {
            if (!is_connect_network()) {
                Log.d("VigorAP", "Connect Succeed: onStart() WiFi is disconnected");
                Toast.makeText(connect_succeed_info.this, getResources().getString(R.string.toast_check_wifi_states), Toast.LENGTH_SHORT).show();
            } else {
                search_ap_service.search_ap_by_brocast(false, connect_succeed_info.this);
            }
        }
        Log.d("VigorAP","Connect Succeed: onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("VigorAP","Connect Succeed: onStop()");
        // Closing the receive socket stops replies while the screen is hidden, and onStart sends a
        // new scan when it returns.
        if (search_ap_service!=null) {
            search_ap_service.close_rece_socket();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP","Connect Succeed: onDestroy()");
        // Unbinding happens only if onServiceConnected delivered the service. If the binding never
        // connected, unbindService is not called.
        if (search_ap_service!=null) {
            search_ap_service = null;
            unbindService(service_connection);
        }
    }

    /**
     * Returns the first IPv4 address found on an interface whose name contains wlan0, eth0 or ap0,
     * else the last non-loopback one there (IPv6). It returns null if none is found or
     * enumeration fails.
     */
    public   InetAddress getIpAddress() {
        InetAddress iAddr = null;

        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en != null) {
                // Collections.list copies each Enumeration so it can be walked with a for-each
                // loop.
                for (NetworkInterface intf : Collections.list(en)) {
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    for (InetAddress inetAddress : Collections.list(enumIpAddr)) {
                        // Interface names are matched by substring, so any name containing wlan0,
                        // eth0 or ap0 is accepted.
                        if (!inetAddress.isLoopbackAddress()&& (intf.getDisplayName().contains("wlan0") || intf.getDisplayName().contains("eth0")|| intf.getDisplayName().contains("ap0"))) {
                            // Every match is kept so that, without an IPv4 address, the last
                            // candidate seen is returned.
                            iAddr = inetAddress;
                            String ip=inetAddress.toString();
                            ip = ip.substring(ip.lastIndexOf("/")+1);
                            Log.d("VigorAP", "Apm discovery: getIpAddress() IP=" + ip);
                            if (inetAddress instanceof Inet4Address) // prefer IPv4
                                return inetAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("VigorAP", "Apm discovery: getIpAddress()" + e.toString());
        }
        return iAddr;
    }

    /**
     * Finds the interface owning the given address and returns the broadcast address of the last
     * InterfaceAddress it lists. An IPv6 entry has no broadcast address, so if the last entry is
     * IPv6 the result is null. It also returns null on SocketException.
     */
    public InetAddress get_subnet_broadcast_ip(InetAddress cur_net_interface) {
        InetAddress iAddr = null;

        try {
            NetworkInterface inetAddress = NetworkInterface.getByInetAddress(cur_net_interface);
            for (InterfaceAddress interfaceAddress : inetAddress.getInterfaceAddresses()) {
                iAddr =  interfaceAddress.getBroadcast();
            }
            Log.d("VigorAP", "Apm discovery: getIpAddress() iAddr=" + iAddr);
            return iAddr;
        } catch (SocketException e) {
            e.printStackTrace();
            Log.d("VigorAP", "Apm discovery: getIpAddress() error=" + e.getMessage());
            return null;
        }
    }

    private void set_info_of_connected(){
        Log.d("VigorAP","Connect Succeed: set_info_of_connected()");
        String str_connected_ssid;
        String str_connected_MAC;
        int int_connected_quality;
        str_connected_ssid = m_Wifi_admin.get_ssid();
        str_connected_MAC = m_Wifi_admin.get_hex_BSSID();
        str_domian_IP = m_Wifi_admin.get_domain_IP_addr();
        int_connected_quality = m_Wifi_admin.get_Rssi_level();

        // The first and last characters are dropped, for example surrounding quotes, so "Home" in
        // quotes shows as Home. The SSID must be at least two characters long.
        m_ssid.setText(str_connected_ssid.substring(1,str_connected_ssid.length()-1));
        m_MAC.setText(str_connected_MAC);
        // The level from get_Rssi_level is shown with a percent sign appended.
        m_quality.setText(Integer.toString(int_connected_quality)+"%");

    }

    /**
     * Records a discovered device under the key Model(IP) and refreshes the label to match, unless
     * the user has already picked a device.
     */
    public static void add_ap(general_property.ap_info target_ap){
        String key ;
        key = target_ap.Model+"("+target_ap.IP+")";
        Log.d("VigorAP", "Connect Succeed: add_ap() : key=" + key);

        // A device already listed only has its operation mode updated. Its other fields keep their
        // first values.
        if(m_ap_list_map.get(key)!=null){ // update the operation mode
            if(!(m_ap_list_map.get(key).operaion_mode).equals(target_ap.operaion_mode)){
                (m_ap_list_map.get(key)).operaion_mode = target_ap.operaion_mode;
            }
        }

        // A new device is added only if its IP text contains the string from get_domain_IP_addr,
        // its mode is not "UNKnown" and its model name does not contain "910". A repeated key is
        // never re-added.
        if(target_ap.IP.contains(m_Wifi_admin.get_domain_IP_addr()) && m_ap_list_map.get(key)==null && !target_ap.operaion_mode.equals("UNKnown") && !target_ap.Model.contains("910") ){
            Log.d("VigorAP","Connect Succeed: m_ap_list_map Add Mac:"+target_ap.MAC+ " Size:"+m_ap_list_map.size()+" Model Name:"+target_ap.Model);
            m_ap_list_map.put(key,target_ap);
        }

        // With one device, the label shows it as Model(IP)mode with no space. get_target_ap_info
        // still cuts the same key at ")".
        if(m_ap_list_map.size() == 1) {
            if(!is_ap_selected) {
                general_property.ap_info only_ap = m_ap_list_map.values().iterator().next();
                String selected_dev = only_ap.Model + "(" + only_ap.IP + ")" + only_ap.operaion_mode;
                m_ap_search_num.setText(selected_dev);
            }
        }else if(m_ap_list_map.size() > 1){
            // With several devices, the label asks the user to choose, because none is picked
            // automatically.
            if(!is_ap_selected)
                m_ap_search_num.setText(getContext().getResources().getString(R.string.login_select_vigorap));
        }

    }

    /**
     * Shows the given broadcast address next to a fixed address text as a long toast, using the
     * context from getContext.
     */
    public static void pop_IP_out(String boardcastip){
        Toast.makeText(connect_succeed_info.getContext(), "broadcast to ip:"+boardcastip+" and 192.168.1.255", Toast.LENGTH_LONG).show();
    }

    /**
     * Copies the chosen device's fields into device_info and returns true. It returns false,
     * copying nothing, when the label's key is missing from the map or no device qualifies.
     */
    public boolean get_target_ap_info(device_info m_devie_info){
        Log.d("VigorAP", "Connect Succeed: get_target_ap_info()");
        Iterator root_iterator= m_ap_list_map.entrySet().iterator();
        Map.Entry root_mEntry=null;
        boolean has_root = false;

        // Stops at the first entry whose MAC matches, leaving root_mEntry on it. Without a match,
        // root_mEntry ends on the last entry, but has_root stays false so it is not used.
        while (root_iterator.hasNext()) {
            root_mEntry = (Map.Entry) root_iterator.next();
            Object root_key = root_mEntry.getKey();
            Object root_value = root_mEntry.getValue();

            Log.d("VigorAP","Connect Succeed: get_target_ap_info() Mac:"+ ((general_property.ap_info)root_mEntry.getValue()).MAC+
                    " str_bssid_for_ap920:"+str_bssid_for_ap920+" str_bssid_for_ap1000:"+str_bssid_for_ap1000);

            // && binds tighter than ||, giving four tests, all case-insensitive. The first two
            // compare MAC characters 2 to 10 with str_bssid_for_ap920 or str_bssid_for_ap1000. The
            // last two compare characters 2 to 4 plus 7 to 10 with str_bssid_original, or 2 to 4
            // plus 8 to 11 with str_bssid_for_ap920.
            if((((general_property.ap_info)root_mEntry.getValue()).MAC.substring(2,11).equalsIgnoreCase(str_bssid_for_ap920.substring(2,11)))||
                    (((general_property.ap_info)root_mEntry.getValue()).MAC.substring(2,11).equalsIgnoreCase(str_bssid_for_ap1000.substring(2,11)))||
                    (((general_property.ap_info)root_mEntry.getValue()).MAC.substring(2,5).equalsIgnoreCase(str_bssid_original.substring(2,5))) && (((general_property.ap_info)root_mEntry.getValue()).MAC.substring(7,11)).equalsIgnoreCase(str_bssid_original.substring(7,11)) ||
                    (((general_property.ap_info)root_mEntry.getValue()).MAC.substring(2,5).equalsIgnoreCase(str_bssid_for_ap920.substring(2,5))) && (((general_property.ap_info)root_mEntry.getValue()).MAC.substring(8,12)).equalsIgnoreCase(str_bssid_for_ap920.substring(8,12))
            ){
                has_root =true;
                break;
            }
        }

        // An explicit choice wins even when another device's MAC matches the joined BSSID.
        if(is_ap_selected){ // if we choose a AP device, update the information of it
            String mac_text = m_ap_search_num.getText().toString();
            String[] substrings = mac_text.split("\\)");
            String key = substrings[0] +")";

            // This can happen when onStart has cleared the map after the choice but the label
            // still shows the old text.
            if(m_ap_list_map.get(key) ==null) {  //对应的mac在list中找不到
                Log.e("VigorAP", "Login Page: get_target_ap_info select Mac: Fatal Error there has no this mac!!!");
                return false;
            }
            // The same eight fields are copied in all three branches, so a field added to one
            // branch should be added to the others.
            m_devie_info.set_device_ip(m_ap_list_map.get(key).IP);
            m_devie_info.set_device_mac(m_ap_list_map.get(key).MAC);
            m_devie_info.set_device_port(m_ap_list_map.get(key).Port);
            m_devie_info.set_device_device_operation_mode(m_ap_list_map.get(key).operaion_mode);
            m_devie_info.set_device_model(m_ap_list_map.get(key).Model);
            m_devie_info.set_device_http_port(m_ap_list_map.get(key).HTTP_Port);
            m_devie_info.set_device_https_port(m_ap_list_map.get(key).HTTPS_Port);
            m_devie_info.set_device_tr069_suffix_url(m_ap_list_map.get(key).TR069_suffix_URL);
            Log.d("VigorAP","Connect Succeed: Use selected");
        }else if(has_root){
            Log.d("VigorAP","Connect Succeed: get_target_ap_info() select  Mac:"+  ((general_property.ap_info)root_mEntry.getValue()).MAC+ " IP:"+((general_property.ap_info)root_mEntry.getValue()).IP+" Model:"+((general_property.ap_info)root_mEntry.getValue()).Model);
            m_devie_info.set_device_ip(((general_property.ap_info)root_mEntry.getValue()).IP);
            m_devie_info.set_device_mac(((general_property.ap_info)root_mEntry.getValue()).MAC);
            m_devie_info.set_device_port(((general_property.ap_info)root_mEntry.getValue()).Port);
            m_devie_info.set_device_model(((general_property.ap_info)root_mEntry.getValue()).Model);
            m_devie_info.set_device_device_operation_mode(((general_property.ap_info)root_mEntry.getValue()).operaion_mode);
            m_devie_info.set_device_http_port(((general_property.ap_info)root_mEntry.getValue()).HTTP_Port);
            m_devie_info.set_device_https_port(((general_property.ap_info)root_mEntry.getValue()).HTTPS_Port);
            m_devie_info.set_device_tr069_suffix_url(((general_property.ap_info)root_mEntry.getValue()).TR069_suffix_URL);
        }else if(m_ap_list_map.size() == 1) { // if there has only one AP , we choose this AP
            Iterator iterator= m_ap_list_map.entrySet().iterator();
            Map.Entry mEntry=null;
            while (iterator.hasNext()) {
                mEntry = (Map.Entry) iterator.next();
                Object mykey = mEntry.getKey();
                Object myvalue = mEntry.getValue();
            }


            m_devie_info.set_device_ip(((general_property.ap_info)mEntry.getValue()).IP);
            m_devie_info.set_device_mac(((general_property.ap_info)mEntry.getValue()).MAC);
            m_devie_info.set_device_port(((general_property.ap_info)mEntry.getValue()).Port);
            m_devie_info.set_device_device_operation_mode(((general_property.ap_info)mEntry.getValue()).operaion_mode);
            m_devie_info.set_device_model(((general_property.ap_info)mEntry.getValue()).Model);
            m_devie_info.set_device_http_port(((general_property.ap_info)mEntry.getValue()).HTTP_Port);
            m_devie_info.set_device_https_port(((general_property.ap_info)mEntry.getValue()).HTTPS_Port);
            m_devie_info.set_device_tr069_suffix_url(((general_property.ap_info)mEntry.getValue()).TR069_suffix_URL);
        }else{ // wait for user choose device
            // The toast tells the user which network range to wait on by showing str_domian_IP
            // followed by x.
            Toast.makeText(connect_succeed_info.this, getResources().getString(R.string.toast_wait_get_AP_Mac_part_a)+ getResources().getString(R.string.toast_wait_get_AP_Mac_part_b)+ "("+str_domian_IP+"x)", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * On API 21 and above, the result is true if any network in the array is connected or
     * connecting. A connected mobile network counts as not connected, and an empty array
     * gives false.
     */
    private boolean is_connect_network() {
        Log.d("VigorAP","Connect Succeed: is_connect_network()");
        // The starting value of true matters only on the older API path, where both branches
        // assign it anyway.
        boolean is_connected =true;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            is_connected =false;
            Network[] allNetworks = connectivityManager.getAllNetworks();
            for (int i = 0; i< allNetworks.length; i++) {
                // Each network's NetworkInfo is checked. A mobile network that is connected does
                // not change the result.
                NetworkInfo currentNetwork = connectivityManager.getNetworkInfo(allNetworks [i]);
                if (currentNetwork.isConnectedOrConnecting()) {
                    if(currentNetwork.getType()!=ConnectivityManager.TYPE_MOBILE) {
                        is_connected = true;
                    }
                }
            }
            if(allNetworks.length==0){
                is_connected = false;
            }
        } else {
            // Below API 21, only the Wi-Fi NetworkInfo decides the result.
            if (!connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
                is_connected = false;
            } else {
                is_connected =true;
            }

        }
        InetAddress local_address = getIpAddress();
        // This overrides both branches above: if the local address text contains "wlan0" (an
        // IPv6 address scoped to it, as wlan0 has no IPv4 one yet), the result is false.
        if(local_address != null && local_address.toString().contains("wlan0")) {
            is_connected = false;
        }
        Log.d("VigorAP","Connect Succeed: is_connect_network():"+Boolean.toString(is_connected));
        return is_connected;
    }

    /**
     * Returns the context of the instance that last ran onCreate. Before any onCreate it returns
     * null, so the static callers depend on this activity having been created.
     */
    public static Context getContext() {
        Log.d("VigorAP","Login Page: getContext");
        return m_connected_context;
    }
}

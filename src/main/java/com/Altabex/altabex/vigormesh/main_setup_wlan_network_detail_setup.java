/*
 * Lets the user edit one SSID of a mesh access point or router (name, on/off state, password and
 * security mode) and write the change to the device through a TR-069 style client. The apply
 * button checks the form and calls save_wlan_info, which queues one set request for the SSID's
 * band, plus an ACT-check request on routers, and starts a Client with this activity as the
 * request owner. put_SSID_structs and get_set_tr069_act_configuration are public builders of
 * name/value lists under the device's InternetGatewayDevice tree. Results come back through retry
 * and send_update_UI_message, which post to update_UI_handler so dialogs, retries and navigation
 * run on the main thread. A second handler, static_handler, drives a wait-and-reconnect loop that
 * compares the phone's Wi-Fi link with the SSID and frequency recorded in onCreate.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class main_setup_wlan_network_detail_setup extends AppCompatActivity {


    /**
     * Describes the SSID being edited, filled once from the launching Intent's extras in onCreate
     * and not changed afterwards.
     */
    private String str_ssid_name;
    private String str_ssid_band;
    private boolean ssid_is_open;
    /**
     * Zero-based SSID slot on the band; put_SSID_structs adds one to get the device's SSID index,
     * and -1 is the default when the extra is missing.
     */
    private int ssid_level;
    private String str_wifi_secure_mode;
    private String str_security_type;

    private TextView m_wlan_detail_title_text;
    private RelativeLayout m_wlan_setup_network_detail_status;
    private Switch m_wlan_isopen;
    private EditText m_wlan_detail_ssid;
    private EditText m_wlan_detail_password;

    private RelativeLayout m_security_type;
    private TextView m_wlan_detail_security_type;
    private Button m_wlan_detail_apply_btn;

    /**
     * Snapshot of the form, taken when apply is pressed; put_SSID_structs and the reconnect screen
     * read these rather than the views.
     */
    private boolean bool_wifi_enable;
    private String str_wifi_name;
    private String str_wifi_password;
    private String str_wifi_type;
    /**
     * Set only by a first (non-retry) save; running it counts one failure and repeats the same
     * save without opening a new dialog.
     */
    private Callable<Void> retry_request;
    /**
     * Static so the static getContext can hand out the last created page; it holds the activity
     * itself, not the application context.
     */
    private static Context m_page_context;

    /**
     * Created only by a first save and reused by its retries, so every result path dismisses this
     * one dialog.
     */
    private custom_progress_dialog m_progress_dialog_saving;
    private custom_progress_dialog m_progress_for_ap903_wait_restart;

    private String m_target_ssid;
    private String m_current_ssid;


    /**
     * Static, so the helper from the most recent onCreate is the one every instance and the
     * waiting thread use.
     */
    private static Wifi_admin m_Wifi_admin;
    private static main_setup_wlan_network_detail_setup this_instance;
    /**
     * Holds the activity only weakly, so a posted reconnect message cannot keep a finished page in
     * memory.
     */
    public final static_handler m_handler = new static_handler(this);


    /**
     * True when, at onCreate time, the phone was on this SSID and band; a successful save then
     * opens the reconnect screen.
     */
    private boolean m_change_linked_ssid = false;
    /**
     * Set once a save reports success; after that retry() ignores further socket losses.
     */
    private boolean save_finish_flag = false;
    /**
     * Shared by two paths: save retries (retry_request adds one, DeviceNoResponse stops at 3) and
     * the reconnect loop (gives up above 7).
     */
    private int fail_count = 0;
    /**
     * Counts calls to retry(); the first two ask for a resend, later ones report failure.
     */
    private int lose_socket_count = 0;
    /**
     * Link the phone was on before any change, used by go_to_waiting_connected to tell whether it
     * has rejoined the same network and band.
     */
    private String origin_wifi_ssid;
    private int origin_wifi_freq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setup_wlan_network_detail_setup);

        Log.d("VigorAP", "Main WLAN detail Setup:onCreate()");
        // Stored before any dialog or toast is built, since several of those resolve resources
        // through getContext().
        m_page_context = this;

        Intent intent_targer = getIntent();
        str_ssid_name = intent_targer.getStringExtra("SSID_NAME");
        str_ssid_band = intent_targer.getStringExtra("SSID_BAND");
        ssid_is_open = intent_targer.getBooleanExtra("SSID_STATUS", false);
        ssid_level = intent_targer.getIntExtra("SSID_LEVEL", -1);
        str_wifi_secure_mode = intent_targer.getStringExtra("SSID_SECURE_MODE");
        str_security_type = intent_targer.getStringExtra("SSID_SECURITY_TYPE");

        m_wlan_detail_title_text = (TextView) findViewById(R.id.wlan_detail_ssid_text);
        m_wlan_setup_network_detail_status = (RelativeLayout) findViewById(R.id.wlan_setup_network_detail_status);

        m_wlan_isopen = (Switch) findViewById(R.id.switch_btn_wlan_setup_network_detail_status);
        m_wlan_detail_ssid = (EditText) findViewById(R.id.wlan_setup_network_detail_setting_ssid_content);
        m_wlan_detail_password = (EditText) findViewById(R.id.wlan_setup_network_detail_setting_password_content);
        m_wlan_detail_security_type = (TextView) findViewById(R.id.wlan_setup_network_detail_security_content);
        m_security_type = (RelativeLayout) findViewById(R.id.wlan_setup_network_detail_security);
        m_wlan_detail_apply_btn = (Button) findViewById(R.id.btn_wlan_network_detail_settings_apply);

        m_Wifi_admin = new Wifi_admin(this);
        // Must run after m_Wifi_admin exists, because is_same_network reads the current SSID and
        // frequency through it.
        m_change_linked_ssid = is_same_network();

        origin_wifi_ssid = m_Wifi_admin.get_ssid();
        origin_wifi_freq = m_Wifi_admin.get_Wifi_frequency();

        Log.d("VigorAP", "Main WLAN detail Setup:onStart() m_change_linked_ssid=" + Boolean.toString(m_change_linked_ssid));

        save_finish_flag = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("VigorAP", "Main WLAN detail Setup:onStart()");

        // Title shows name and band together, e.g. "Office(5G)".
        m_wlan_detail_title_text.setText(str_ssid_name + "(" + str_ssid_band + ")");
        m_wlan_isopen.setChecked(ssid_is_open);
        m_wlan_detail_ssid.setText(str_ssid_name);
        m_wlan_detail_security_type.setText(str_security_type);

        m_security_type.setOnClickListener(change_security_type);
        m_wlan_detail_apply_btn.setOnClickListener(set_wlan_detail);


        // The status row, which holds the on/off switch, is hidden for the first SSID (level 0)
        // and shown for every other slot.
        if (ssid_level == 0)
            m_wlan_setup_network_detail_status.setVisibility(View.GONE);
        else
            m_wlan_setup_network_detail_status.setVisibility(View.VISIBLE);

        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_setup_wlan_network_detail_setup);

        // Published here rather than in onCreate, so get_instance returns a page whose views have
        // been filled.
        this_instance = this;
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

        Log.d("VigorAP", "Main WLAN detail Setup:onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        Log.d("VigorAP", "Main WLAN detail Setup:onDestroy()");
    }

    /**
     * Returns whichever page last ran onCreate, which may not be the caller's own page if several
     * have been created.
     */
    public static Context getContext() {
        Log.d("VigorAP", "Main WLAN detail Setup: getContext");
        return m_page_context;
    }

    /**
     * Maps a security label chosen in the dialog to the string the router expects; any other
     * label, such as "Disable", passes through unchanged.
     */
    private String transferToRouterSecurityMode(String target_security_mode)
    {
        String result ="";
        switch(target_security_mode)
        {
            case "WPA3 Personal":
                result = "WPA3/SAE";
                break;
            case "WPA2 Personal":
                result = "WPA2/PSK";
                break;
            case "WPA2/WPA Personal":
                result = "Mixed(WPA+WPA2)/PSK";
                break;
            case "WPA3/WPA2 Personal":
                result = "Mixed(WPA2+WPA3)/SAE";
                break;
            default:
                result = target_security_mode;
                break;
        }

        return result;
    }

    /**
     * Maps a security label to the access point's string; case keys differ from the router table,
     * e.g. "WPA2/PSK" becomes "WPA2 Personal", and unknown labels pass through.
     */
    private String transferToAPSecurityMode(String target_security_mode)
    {
        String result= "";

        switch(target_security_mode)
        {
            case "WPA3 Personal":
                result = "WPA3-Personal";
                break;
            case "WPA2/PSK":
                result = "WPA2 Personal";
                break;
            case "Mixed(WPA+WPA2)/PSK":
                result = "WPA2/WPA Personal";
                break;
            case "WPA3/WPA2 Personal":
                result = "Mixed(WPA2/WPA3-Personal)";
                break;
            default:
                result = target_security_mode;
                break;
        }

        return result;
    }

    /**
     * Appends the set-parameters for one SSID to target_parameters: ESSID, isolation off, security
     * mode, passphrase, AES mode on access points, enable flag and a mesh sync target; the retry
     * flag is not read here.
     */
    public void put_SSID_structs(ArrayList<Pair<String, String>> target_parameters, boolean retry) {
        Log.d("VigorAP", "Main WLAN detail Setup:put_SSID_structs()");
        // Example: ssid_level 2 gives ssid_number 3, so keys read like "...General.SSID.3.ESSID".
        int ssid_number = ssid_level + 1;

        // Rewrites the str_wifi_type field in place. No output of either table is also a key of
        // that table, so a second call leaves the value unchanged, e.g. "WPA2 Personal" ->
        // "WPA2/PSK" -> "WPA2/PSK" on a router.
        if (general_property.is_router)
            str_wifi_type = transferToRouterSecurityMode(str_wifi_type);
        else
            str_wifi_type = transferToAPSecurityMode(str_wifi_type);

        // The band string picks the parameter prefix; any band other than "2.4G" or "5G", "5G-2"
        // included, falls to the third branch.
        if (str_ssid_band.equals("2.4G")) {
                target_parameters.add(new Pair<>(Constants.wireless_24G_preifx + ".General.SSID." + ssid_number + ".ESSID", str_wifi_name));
                target_parameters.add(new Pair<>(Constants.wireless_24G_preifx + ".General.SSID." + ssid_number + ".IsolateMember", "0"));
                target_parameters.add(new Pair<>(Constants.wireless_24G_preifx + ".Security." + ssid_number + ".Mode", str_wifi_type));
                target_parameters.add(new Pair<>(Constants.wireless_24G_preifx + ".Security." + ssid_number + ".WPAPSK", str_wifi_password));
                // Only access points get WPAEncMode: a single space when security is "Disable",
                // otherwise "AES".
                if (!general_property.is_router) {
                    if (str_wifi_type.equalsIgnoreCase("Disable"))
                        target_parameters.add(new Pair<>(Constants.wireless_24G_preifx + ".Security." + ssid_number + ".WPAEncMode", " "));
                    else
                        target_parameters.add(new Pair<>(Constants.wireless_24G_preifx + ".Security." + ssid_number + ".WPAEncMode", "AES"));

                }
                // The switch state becomes "1" or "0" on the Enable key; the passphrase is sent
                // even when security is disabled.
                if (bool_wifi_enable)
                    target_parameters.add(new Pair<>(Constants.wireless_24G_preifx + ".General.SSID." + ssid_number + ".Enable", "1"));
                else
                    target_parameters.add(new Pair<>(Constants.wireless_24G_preifx + ".General.SSID." + ssid_number + ".Enable", "0"));

                // SSIDs 1 and 2 sync under the "_1" group and higher slots under "_2"; e.g.
                // ssid_number 3 on 2.4G gives "wlan_24g_2".
                if (ssid_number == 1 || ssid_number == 2)
                    target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "wlan_24g_1"));
                else
                    target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "wlan_24g_2"));

        } else if (str_ssid_band.equals("5G")) {
                target_parameters.add(new Pair<>(Constants.wireless_5G_preifx + ".General.SSID." + ssid_number + ".ESSID", str_wifi_name));
                target_parameters.add(new Pair<>(Constants.wireless_5G_preifx + ".General.SSID." + ssid_number + ".IsolateMember", "0"));
                target_parameters.add(new Pair<>(Constants.wireless_5G_preifx + ".Security." + ssid_number + ".Mode", str_wifi_type));
                target_parameters.add(new Pair<>(Constants.wireless_5G_preifx + ".Security." + ssid_number + ".WPAPSK", str_wifi_password));

                if (!general_property.is_router)
                {
                    if (str_wifi_type.equals("Disable"))
                        target_parameters.add(new Pair<>(Constants.wireless_5G_preifx + ".Security." + ssid_number + ".WPAEncMode", " "));
                    else
                        target_parameters.add(new Pair<>(Constants.wireless_5G_preifx + ".Security." + ssid_number + ".WPAEncMode", "AES"));
                }

                if (bool_wifi_enable)
                    target_parameters.add(new Pair<>(Constants.wireless_5G_preifx + ".General.SSID." + ssid_number + ".Enable", "1"));
                else
                    target_parameters.add(new Pair<>(Constants.wireless_5G_preifx + ".General.SSID." + ssid_number + ".Enable", "0"));

                if (ssid_number == 1 || ssid_number == 2)
                    target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "wlan_5g_1"));
                else
                    target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "wlan_5g_2"));
            } else {
                // Same layout as the other bands, with the second 5G radio's prefix written out in
                // full.
                target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.SSID." + ssid_number + ".ESSID", str_wifi_name));
                target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.SSID." + ssid_number + ".IsolateMember", "0"));
                target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.Security." + ssid_number + ".Mode", str_wifi_type));
                target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.Security." + ssid_number + ".WPAPSK", str_wifi_password));

                if (!general_property.is_router) {
                    if (str_wifi_type.equalsIgnoreCase("Disable"))
                        target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.Security." + ssid_number + ".WPAEncMode", " "));
                    else
                        target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.Security." + ssid_number + ".WPAEncMode", "AES"));
                }

                if (bool_wifi_enable)
                    target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.SSID." + ssid_number + ".Enable", "1"));
                else
                    target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.SSID." + ssid_number + ".Enable", "0"));

                if (ssid_number == 1 || ssid_number == 2)
                    target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "wlan_5g2_1"));
                else
                    target_parameters.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "wlan_5g2_2"));
            }
    }

    /**
     * Builds a fresh list on each call, so earlier requests never see entries from later ones.
     */
    public ArrayList<Pair<String, String>> get_set_Wlan_parameter_structs(boolean retry) {
        ArrayList<Pair<String, String>> table = new ArrayList<>();

        put_SSID_structs(table, retry);

        return table;
    }

    /**
     * One-entry list that sets the mesh ACT-check flag to "1"; save_wlan_info queues the matching
     * request only on routers.
     */
    public ArrayList<Pair<String, String>> get_set_tr069_act_configuration() {
        ArrayList<Pair<String, String>> table = new ArrayList<>();

        table.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshAPPTR069ACTCHECK", "1"));
        Log.d("VigorAP", "Main WLAN detail Setup: get_set_mesh_group_sync_configuration()");
        return table;
    }

    /**
     * Checks "WPA" before "WEP", so any WPA variant maps to the mixed label; unknown input returns
     * the text "null", not a null reference.
     */
    private String get_security_type(String security_type) {
        if (security_type.contains("WPA"))
            return "WPA3/WPA2 Personal";
        else if (security_type.contains("WEP"))
            return "WEP";
        else if (security_type.equals("Disable"))
            return "Disable";
        else
            return "null";
    }

    /**
     * Queues the band's set request, an ACT request on routers, then a Done step that reports
     * SaveComplete, and starts a Client on that queue. With a band outside the three known ones,
     * only the router request and Done are queued.
     */
    private void save_wlan_info(boolean retry) {
        Log.d("VigorAP", "Main WLAN detail Setup:save_wlan_info()");
        device_info device = (device_info) getApplicationContext();
        Queue<FSMStates> fsm_table = new LinkedList<>();


        if (str_ssid_band.equals("2.4G"))
            fsm_table.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlan24GSSIDInfoDetail, null));
        else if (str_ssid_band.equals("5G"))
            fsm_table.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlan5GSSIDInfoDetail, null));
        else if (str_ssid_band.equals("5G-2"))
            fsm_table.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlan5G2SSIDInfoDetail, null));

        if (general_property.is_router)
            fsm_table.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetRouterTR069ACTbyMain, null));

        fsm_table.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));

        // Passes this activity into the request, which is how retry() and send_update_UI_message
        // get their calls.
        Request req = new Request(DataManager.getCurrentSelectedCPEIndex(), fsm_table, true, this);
        Client client = new Client(true, req, device.get_tr069_protocol(), device.get_tr069_url(),
                device.get_device_mac(), device.get_device_account(), device.get_device_pwd());

        // The client starts before the dialog exists, so a very fast reply finds
        // m_progress_dialog_saving still null; every dismiss in the handlers checks for null
        // first.
        client.start();

        // Retries reuse the dialog and callable from the first save, and fail_count is reset only
        // here.
        if (!retry) {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getContext().getResources().getString(R.string.dialog_message_apply_setting));

            m_progress_dialog_saving.show();

            fail_count = 0;
            // Every retry counts as a failure before it resends, so DeviceNoResponse's fail_count
            // < 3 check allows at most three resends.
            this.retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fail_count++;
                    save_wlan_info(true);

                    return null;
                }
            };
        }

        // Runs on retries too, re-arming the loading timer on the same dialog.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    /**
     * Returns true only if the phone's current Wi-Fi has this SSID's name and a frequency in this
     * SSID's band.
     */
    private boolean is_same_network() {
        // Sentinel for "not on Wi-Fi"; having no quotes, it can never equal the quoted name
        // checked below.
        String linked_ssid = "NULL";

        ConnectivityManager connect_manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // API 21 and up scans every network; older releases only ask whether the Wi-Fi network is
        // connected.
        if (Build.VERSION.SDK_INT >= 21) {
            Network[] networks = connect_manager.getAllNetworks();

            boolean is_linked = false;
            // The first connected non-mobile network in the list wins and ends the scan. A
            // connected mobile network before it leaves is_linked false.
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo networkinfo = connect_manager.getNetworkInfo(networks[i]);
                if (networkinfo.isConnectedOrConnecting()) {
                    if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE)
                        is_linked = false;
                    else {
                        is_linked = true;
                        linked_ssid = m_Wifi_admin.get_ssid();
                        break;
                    }
                }
            }

            // With no networks the loop never runs, so the result stays false; this line makes
            // that explicit.
            if (networks.length == 0)
                is_linked = false;

            if (!is_linked)
                linked_ssid = "NULL";
        } else {
            NetworkInfo wifi_info = connect_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi_info.isConnectedOrConnecting())
                linked_ssid = m_Wifi_admin.get_ssid();
        }

        // Read even when not linked; it only matters once the SSID matches.
        int get_current_freq = m_Wifi_admin.get_Wifi_frequency();
        Log.d("VigorAP", "Main WLAN detail Setup:save_wlan_info() freq=" + get_current_freq);

        // The name is wrapped in double quotes because that is the form the SSID read back from
        // m_Wifi_admin is compared in.
        if (linked_ssid.equals("\"" + str_ssid_name + "\"")) {
            if (get_current_freq < 2500 && str_ssid_band.equals("2.4G"))
                return true;
            // Without a second 5G radio any frequency from 4915 MHz counts as 5G; with one, 5500
            // MHz splits the bands. For example, 5180 matches "5G" and 5745 matches "5G-2".
            if (!general_property.has_5G_2) {
                if (get_current_freq >= 4915 && str_ssid_band.equals("5G"))
                    return true;
            } else {
                if (get_current_freq < 5500 && str_ssid_band.equals("5G"))
                    return true;
                if (get_current_freq >= 5500 && str_ssid_band.equals("5G-2"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Opens the reconnect screen with the new name, password and security string, so it can rejoin
     * the edited network.
     */
    private void go_to_reconnect_ap() {
        Intent intent = new Intent();
        intent.setClass(main_setup_wlan_network_detail_setup.this, reconnect_ap_after_setup_change.class);
        intent.putExtra("RECONNECT_WIFI_NAME", str_wifi_name)
                .putExtra("RECONNECT_WIFI_PW", str_wifi_password)
                .putExtra("RECONNECT_WIFI_ENCYPT", str_wifi_type);
        startActivity(intent);
    }

    /**
     * Runs on a worker thread: sleeps, checks the link against origin_wifi_ssid and
     * origin_wifi_freq, then posts CONNECT_SUCCESSED or CONNECT_FAILED to m_handler.
     */
    private void go_to_waiting_connected() {

        Thread waiting = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("VigorAP", "Reconnect after Setup:waitting_for_connect() task start");

                ConnectivityManager connect_manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                Message connect_info = new Message();
                try {
                    // The first wait is longer (9 s) than each later one (3.5 s), giving the
                    // device time to restart before the first check.
                    if (fail_count == 0) {
                        Thread.sleep(9000);
                        Log.d("reconnect", "reconnect 9000");
                    } else {
                        Thread.sleep(3500);
                        Log.d("reconnect", "reconnect 3500");
                    }
                    boolean is_connected = false;

                    // On API 21 and up the phone must be back on the same SSID and frequency; on
                    // older releases any connected Wi-Fi counts.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Network[] networks = connect_manager.getAllNetworks();

                        // Starts as connected. The first connected Wi-Fi network decides: it is
                        // cleared when that network has a different SSID or frequency than the one
                        // recorded in onCreate, or when only a mobile network is connected.
                        is_connected = true;
                        for (int i = 0; i < networks.length; i++) {
                            NetworkInfo networkinfo = connect_manager.getNetworkInfo(networks[i]);
                            if (networkinfo.isConnectedOrConnecting()) {
                                if (networkinfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                                    if (!m_Wifi_admin.get_ssid().equals(origin_wifi_ssid))
                                        is_connected = false;
                                    else if (m_Wifi_admin.get_Wifi_frequency() != origin_wifi_freq)
                                        is_connected = false;
                                    else
                                        is_connected = true;
                                    break;
                                } else
                                    is_connected = false;
                            }
                        }

                        // An empty network list would leave is_connected true from its start
                        // value, so it is cleared here.
                        if (networks.length == 0)
                            is_connected = false;
                    } else {
                        // Older releases have no SSID or frequency check, so being on a different
                        // network still counts as connected.
                        NetworkInfo wifi_info = connect_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (wifi_info.isConnectedOrConnecting())
                            is_connected = true;
                    }

                    if (is_connected)
                        connect_info.what = CONNECT_SUCCESSED;
                    else
                        connect_info.what = CONNECT_FAILED;

                } catch (InterruptedException e) {
                    // If the sleep is interrupted, what stays 0, which matches no case in
                    // static_handler, so the loop stops silently.
                    e.printStackTrace();
                }
                // Sent from the worker thread; m_handler runs handleMessage on the thread that
                // created the activity.
                m_handler.sendMessage(connect_info);
            }
        });
        waiting.start();
    }

    /**
     * Drops any pending reconnect results first, so a late CONNECT_FAILED cannot restart the loop
     * after the page closes.
     */
    private void go_to_next_page() {
        Log.d("VigorAP", "Reconnect after Setup:go_to_next_page()");

        m_handler.removeMessages(CONNECT_FAILED);
        m_handler.removeMessages(CONNECT_SUCCESSED);

        finish();
    }


    /**
     * Message codes for m_handler; 0 is left unused, so a Message with no code set matches
     * neither.
     */
    private final static int CONNECT_FAILED = 1;
    private final static int CONNECT_SUCCESSED = 2;

    /**
     * Static, with the activity behind a WeakReference, so queued messages do not keep the
     * activity alive after it is destroyed.
     */
    private static class static_handler extends Handler {
        private final WeakReference<main_setup_wlan_network_detail_setup> m_activity;
         public static_handler(main_setup_wlan_network_detail_setup activity) {
            m_activity = new WeakReference<main_setup_wlan_network_detail_setup>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            main_setup_wlan_network_detail_setup connect_activity = m_activity.get();
            // The activity may already be collected by the time a delayed result arrives; such
            // messages are dropped.
            if (connect_activity == null) {
                Log.d("VigorAP","Main WLAN detail Setup:connect_activity = null ");
                return;
            }
            switch (msg.what) {
                case CONNECT_FAILED:
                    // Gives up once fail_count passes 7. Starting from 0, failures at counts 0
                    // through 7 each trigger another wait, so the ninth failure ends the loop.
                    if (connect_activity.fail_count > 7) {
                        Log.d("VigorAP", "Main WLAN detail Setup:CONNECT_FAILED fail_count=" + connect_activity.fail_count);

                        if (connect_activity.m_progress_for_ap903_wait_restart != null) {
                            connect_activity.m_progress_for_ap903_wait_restart.dismiss();
                            connect_activity.m_progress_for_ap903_wait_restart = null;
                        }

                        Toast.makeText(connect_activity, connect_activity.getResources().getString(R.string.toast_connect_to_ap_failed), Toast.LENGTH_SHORT).show();
                        connect_activity.finish();
                    } else {

                        // Drops the current Wi-Fi association before waiting again, so the next
                        // check sees a fresh link; any exception here ends the loop the same way
                        // as giving up.
                        try {
                            connect_activity.fail_count++;
                            WifiManager wifiManager = (WifiManager) connect_activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            wifiManager.disconnect();
                            connect_activity.go_to_waiting_connected();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(connect_activity, connect_activity.getResources().getString(R.string.toast_connect_to_ap_failed), Toast.LENGTH_SHORT).show();
                            connect_activity.finish();
                        }
                    }
                    break;

                // Closes the restart dialog if one is showing, then leaves the page through
                // go_to_next_page.
                case CONNECT_SUCCESSED:
                    Log.d("VigorAP", "Main WLAN detail Setup:CONNECT_SUCCESSED ");
                    if (connect_activity.m_progress_for_ap903_wait_restart != null) {
                        connect_activity.m_progress_for_ap903_wait_restart.dismiss();
                        connect_activity.m_progress_for_ap903_wait_restart = null;
                    }
                    connect_activity.go_to_next_page();
                    break;
            }
        }
    }


    /**
     * Created on the activity's thread with the no-argument constructor, so UpdateUIMessage
     * results posted from the client thread are handled on the main thread.
     */
    private final Handler update_UI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UpdateUIMessage update_ui_message = (UpdateUIMessage) msg.obj;
            Constants.UpdateUIAction action_to_do = update_ui_message.getActionToDo();

            switch (action_to_do) {
                // Replays the last save; if no first save ever set retry_request, the call throws
                // and lands in the catch, which ends the wait with a timeout toast.
                case Retry:
                    try {
                        Callable<Void> retry = retry_request;
                        retry.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Main WLAN detail Setup: Retry Socket Timeout");

                        Toast.makeText(main_setup_wlan_network_detail_setup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_LONG).show();
                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;

                // Sent once retry() has already asked for two resends; it only tells the user and
                // closes the dialog.
                case RetryFail:
                    Log.d("VigorAP", "Main WLAN detail Setup: Socket Timeout RetryFail");
                    Toast.makeText(main_setup_wlan_network_detail_setup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_LONG).show();
                    if (m_progress_dialog_saving != null)
                        m_progress_dialog_saving.dismiss();
                    break;

                // Success closes the page; failure keeps it open with the form intact, so the user
                // can press apply again.
                case SaveComplete:
                    if (update_ui_message.isSuccessful()) {
                        Log.d("VigorAP", "Main WLAN detail Setup: Save Success");
                        Toast.makeText(main_setup_wlan_network_detail_setup.this, getResources().getString(R.string.toast_saving_data_finish), Toast.LENGTH_LONG).show();
                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                        // Set before finish so any retry() arriving after success is ignored.
                        save_finish_flag = true;

                        // The reconnect screen is opened only below API 29, and only when the
                        // phone was on the edited SSID and band at onCreate.
                        if (m_change_linked_ssid && Build.VERSION.SDK_INT < 29) {
                                go_to_reconnect_ap();
                        }
                        finish();
                    } else {
                        Log.d("VigorAP", "Main WLAN detail Setup:Save Failed");
                        Toast.makeText(main_setup_wlan_network_detail_setup.this, getResources().getString(R.string.toast_saving_data_failed), Toast.LENGTH_LONG).show();
                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;
                // Resends while fail_count is 0, 1 or 2; each resend adds one, so the fourth
                // no-response report gives up.
                case DeviceNoResponse:
                    try {
                        if (fail_count < 3) {
                            retry_request.call();
                        } else {
                            Log.d("VigorAP", "Main WLAN detail Setup:Device no response");
                            Toast.makeText(main_setup_wlan_network_detail_setup.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_LONG).show();
                            if (m_progress_dialog_saving != null)
                                m_progress_dialog_saving.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Main WLAN detail Setup: Exception Device no response");

                        Toast.makeText(main_setup_wlan_network_detail_setup.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_LONG).show();
                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;
                // The dialog closes and an error hint page opens on top; this page is not
                // finished.
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "Main WLAN detail Setup: WiFi is not available");

                    if (m_progress_dialog_saving != null)
                        m_progress_dialog_saving.dismiss();

                    startActivity(new Intent(main_setup_wlan_network_detail_setup.this, NetworkErrorHint.class));
                    break;
                // Success needs no action here; failure sends the user to the home profile page
                // and closes this one.
                case AuthenticationComplete:
                    if (update_ui_message.isSuccessful()) {
                    } else {
                        Log.d("VigorAP", "Main WLAN detail Setup: Authentication Failed");
                        // The duration 1 equals Toast.LENGTH_LONG.
                        Toast.makeText(main_setup_wlan_network_detail_setup.this, getResources().getString(R.string.toast_authentication_failed), 1).show();

                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(main_setup_wlan_network_detail_setup.this, HomeProfile.class);
                        startActivity(intent);
                        finish();
                    }

                    break;
            }
        }
    };

    /**
     * Shows a list of security labels and writes the chosen one into the security field; nothing
     * is sent until apply.
     */
    private View.OnClickListener change_security_type = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CharSequence[] security_types;

            String[] security_type_ary_value = getContext().getResources().getStringArray(R.array.type_security_mode_ary);
            boolean is_router_device = general_property.is_router;

            if (is_router_device) {
                device_info device = (device_info) getApplicationContext();
                // Routers whose model name contains either of two listed names get the older label
                // list; other routers get the router list and access points the default list.
                if (device.get_device_model().contains("Vigor2862") || device.get_device_model().contains("Vigor2926"))
                    security_type_ary_value = getContext().getResources().getStringArray(R.array.type_security_mode_ary_older);
                else
                    security_type_ary_value = getContext().getResources().getStringArray(R.array.type_security_mode_ary_router);
            }

            security_types = security_type_ary_value;

            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.for_builder_alert_color);
            builder.setTitle(getContext().getResources().getString(R.string.usage_choose_security_mode));
            // The list is final so the click callback can index it with the chosen position.
            builder.setItems(security_types, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_wlan_detail_security_type.setText(security_types[which]);
                }
            });
            builder.show();
        }
    };

    /**
     * Copies the form into the str_wifi_* fields, then calls save_wlan_info(false) only when the
     * checks below pass.
     */
    private View.OnClickListener set_wlan_detail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Main WLAN detail Setup:set_wlan_detail()");
            // Fields are read before any check, so they keep these values even when a check stops
            // the save.
            bool_wifi_enable = m_wlan_isopen.isChecked();
            str_wifi_name = m_wlan_detail_ssid.getText().toString();
            str_wifi_password = m_wlan_detail_password.getText().toString();
            str_wifi_type = m_wlan_detail_security_type.getText().toString();

            // With the SSID on, a non-empty name is required; with it off, the name is not checked
            // at all.
            if (bool_wifi_enable) {
                if ((str_wifi_name != null) && (!str_wifi_name.equals(""))) {

                    // "Disable" skips every password check, since no passphrase is needed.
                    if (str_wifi_type.equals("Disable")) {
                        save_wlan_info(false);
                    } else {
                        // An empty password ends the click here without a save and without a
                        // toast.
                        if ((str_wifi_password != null) && (!str_wifi_password.equals(""))) {

                            // Passwords of 1 to 7 characters are rejected with a toast; 8 or more
                            // start the save.
                            if (str_wifi_password.length() < 8)
                                Toast.makeText(getApplicationContext(), main_setup_wlan_network_detail_setup.this.getContext().getResources().getString(R.string.toast_please_enter_password_length_8), Toast.LENGTH_SHORT).show();
                            else {
                                save_wlan_info(false);
                            }
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), main_setup_wlan_network_detail_setup.this.getContext().getResources().getString(R.string.toast_please_enter_ssid_and_password), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A disabled SSID still needs an 8-character password unless security is
                // "Disable"; an empty password gets the length toast here.
                if (str_wifi_type.equals("Disable"))
                    save_wlan_info(false);
                else {
                    if (str_wifi_password.length() < 8)
                        Toast.makeText(getApplicationContext(), main_setup_wlan_network_detail_setup.this.getContext().getResources().getString(R.string.toast_please_enter_password_length_8), Toast.LENGTH_SHORT).show();
                    else
                        save_wlan_info(false);
                }
            }
        }
    };



    /**
     * Called from outside this page when a socket is lost; it posts to update_UI_handler instead
     * of acting directly, so the work runs on the main thread.
     */
    public void retry() {
        Log.d("VigorAP", "Main WLAN detail Setup:retry()");
        if (!save_finish_flag) {
            Log.d("VigorAP", "Setup Wlan detail info: retry()  save_finish_flag != true");
            Message msg = new Message();
            // Checked before the count goes up: calls one and two (counts 0 and 1) post Retry, the
            // third and later post RetryFail.
            if (lose_socket_count < 2)
                msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
            else
                msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);

            update_UI_handler.sendMessage(msg);

            lose_socket_count++;
        }
    }

    /**
     * Lets the request side hand any result to update_UI_handler from its own thread.
     */
    public void send_update_UI_message(UpdateUIMessage msg) {
        Message new_msg = new Message();
        new_msg.obj = msg;
        update_UI_handler.sendMessage(new_msg);
    }


    /**
     * Returns the last started page. If none has started, it creates one with new, which the
     * system never launched, so its views and intent fields are unset.
     */
    public static main_setup_wlan_network_detail_setup get_instance() {
        if (this_instance == null)
            this_instance = new main_setup_wlan_network_detail_setup();

        return this_instance;
    }
}

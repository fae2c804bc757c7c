/*
 * Lists the Wi-Fi access points from a Wifi_admin scan, lets the user pick one through
 * type_to_connect_ap_adapter, and joins it, then checks the result on a background thread. onStart
 * fetches the scan, and set_scan_result_list turns each ScanResult into a row with a short
 * security label. A row tap calls back into connect_to_ap, which asks Wifi_admin to connect and
 * starts waitting_for_connect. That thread sleeps, reads the network state and sends a result code
 * to static_handler on the main thread, which opens connect_succeed_info, schedules another check,
 * or shows a dialog leading to the system Wi-Fi settings. Static fields carry the context, the
 * admin, the target SSID and the progress dialog between these steps, so onStart must have run
 * before connect_to_ap.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class type_to_connect_ap extends AppCompatActivity {
    /**
     * Set to this activity in onStart only when empty, and cleared in onStop; getContext hands it
     * to connect_to_ap and set_scan_result_list.
     */
    private static Context m_type_to_connect_ap_context;
    private RecyclerView m_main_search_list_contents;
    private Button m_main_search_button;
    private TextView m_main_search_open_gps_usage;
    /**
     * Raw scan results from Wifi_admin, replaced on each onStart and on each reload tap.
     */
    private List<ScanResult> scan_result;
    private static Wifi_admin m_Wifi_admin_to_connect_ap;
    /**
     * Rows given to the adapter, one per ScanResult in the same order.
     */
    private ArrayList<type_to_connect_ap_adapter.ap_search_item> scan_result_list;
    /**
     * Static so that static_handler, a static class, can put the SSID into the success intent and
     * into the duplicate-configuration message.
     */
    private static String str_ssid;
    private String str_password;
    /**
     * Read only by the connect check, where true sends a not-connected result to the
     * same-configuration branch instead of to a retry.
     */
    private static boolean duplicate_configuration;
    /**
     * Written by the connect check thread, and left holding the last NetworkInfo that thread
     * examined.
     */
    private static NetworkInfo wi_check;
    /**
     * Shown by connect_to_ap and dismissed by static_handler when the attempt ends, whatever the
     * outcome.
     */
    private static custom_progress_dialog m_progress_dialog;
    /**
     * Reset to 0 for each connect attempt, raised by the check thread on each failed check, and
     * read by static_handler to decide whether to check again.
     */
    private int retry_counter = 0;
    /**
     * Short security label of the chosen row, passed on to the success screen.
     */
    private String str_encypt;
    /**
     * Created with this activity when the activity object is constructed; every connect check
     * posts its result code here.
     */
    public final static_handler m_connect_handler = new static_handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_to_connect_ap);
        Log.d("VigorAP", "Type to connect AP: onCreate()");

        m_main_search_list_contents = findViewById(R.id.main_search_list_contents);
        m_main_search_button = findViewById(R.id.btn_reload);
        m_main_search_open_gps_usage = findViewById(R.id.main_search_open_gps_usage);
        // Stays hidden until a scan comes back empty; set_scan_result_list shows it then.
        m_main_search_open_gps_usage.setVisibility(View.INVISIBLE);
        m_main_search_button.setOnClickListener(launch_search_again);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP", "Type to connect AP: onStart()");

        if(m_type_to_connect_ap_context == null)
            m_type_to_connect_ap_context = this;

        // Wifi_admin is created here and dropped in onStop. A connect check thread still running
        // after onStop then makes its own admin to read the SSID.
        if(m_Wifi_admin_to_connect_ap == null) {
            m_Wifi_admin_to_connect_ap = new Wifi_admin(this);
        }

        // Fetched on every start, so returning to the activity shows a fresh list; the list view
        // stays hidden until set_scan_result_list has rebuilt its adapter.
        scan_result = m_Wifi_admin_to_connect_ap.get_Wifi_list();
        m_main_search_list_contents.setVisibility(View.INVISIBLE);
        set_scan_result_list();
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
        Log.d("VigorAP", "Type to connect AP: onStop()");

        // A retry that fires after the activity stops passes the activity itself to
        // waitting_for_connect, not this static context.
        if(m_type_to_connect_ap_context != null)
            m_type_to_connect_ap_context = null;

        if(m_Wifi_admin_to_connect_ap != null)
            m_Wifi_admin_to_connect_ap = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP", "Type to connect AP: onDestroy()");
    }

    private void set_scan_result_list(){
        Log.d("VigorAP", "Type to connect AP: set_scan_result_list()");

        scan_result_list = new ArrayList<>();
        // Each row starts unchecked and gets its security label from handle_capability, e.g.
        // capabilities "[WPA2-PSK-CCMP][ESS]" become "WPA2/PSK".
        for (int i = 0; i < scan_result.size(); i++) {
            type_to_connect_ap_adapter.ap_search_item ap_item = new type_to_connect_ap_adapter.ap_search_item(false,
                    scan_result.get(i).SSID, scan_result.get(i).BSSID, scan_result.get(i).level,
                    scan_result.get(i).frequency, handle_capability(scan_result.get(i).capabilities));
            scan_result_list.add(ap_item);
        }

        m_main_search_list_contents.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is built each time, which also replaces the adapter's static row list that
        // get_ap_item searches.
        m_main_search_list_contents.setAdapter(new type_to_connect_ap_adapter(this,
                scan_result_list, ((type_to_connect_ap) getContext())));

        // An empty scan shows the hint view; the list itself is still made visible.
        if(scan_result.size() == 0)
            m_main_search_open_gps_usage.setVisibility(View.VISIBLE);

        m_main_search_list_contents.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener launch_search_again = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("VigorAP", "Type to connect AP: launch_search_again()");

            m_main_search_open_gps_usage.setVisibility(View.INVISIBLE);

            // Both lists are cleared and dropped before the new scan so set_scan_result_list
            // starts from scratch.
            if (scan_result != null) {
                scan_result.clear();
                scan_result = null;
            }
            scan_result = m_Wifi_admin_to_connect_ap.get_Wifi_list();

            if (scan_result_list != null) {
                scan_result_list.clear();
                scan_result_list = null;
            }

            set_scan_result_list();
        }
    };

    //connect Ap press button
    public void connect_to_ap(String str_password){
        // The adapter marks the tapped row as checked before calling here; get_ap_item returns the
        // first checked row or null.
        type_to_connect_ap_adapter.ap_search_item ap_item = type_to_connect_ap_adapter.get_ap_item();

        if(ap_item != null) {
            str_ssid = ap_item.ssid;
            this.str_password = str_password;
            str_encypt = ap_item.capabilities;
            // A true result means the connect request went through and the wait begins; false
            // shows the toast_check_password_dhcp toast at once.
            boolean is_wifi_disconnected = m_Wifi_admin_to_connect_ap.wifi_connect(str_ssid, str_password, ap_item.capabilities);

            // The lookup only produces a log line here.
            if (m_Wifi_admin_to_connect_ap.is_exsits(ap_item.ssid) != null)
                Log.d("Connect AP", "duplicate configuration");

            if (is_wifi_disconnected) {
                m_progress_dialog = custom_progress_dialog.create_dialog(getContext());
                m_progress_dialog.set_message(getResources().getString(R.string.dialog_message_connect_to_ap));
                m_progress_dialog.show();
                // Resetting the counter gives this attempt its own three retries, whatever earlier
                // attempts used.
                retry_counter = 0;
                waitting_for_connect(getContext());
            } else if (!is_wifi_disconnected)
                Toast.makeText(getContext(), getResources().getString(R.string.toast_check_password_dhcp), Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(getContext(), getResources().getString(R.string.toast_check_password_dhcp), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null between onStop and the next onStart.
     */
    public static Context getContext(){
        return m_type_to_connect_ap_context;
    }

    //get NetworkInfo to return connect status
    public void waitting_for_connect (Context wait_wifi_context){
        // A new thread is started for every check, including each retry that static_handler
        // schedules.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("VigorAP", "Type to connect AP: waitting_for_connect() task start");
                // Uses the shared admin while the activity is started; after onStop that field is
                // null, so a new admin is built on the given context.
                Wifi_admin wifi_admin = m_Wifi_admin_to_connect_ap;
                if (wifi_admin == null)
                    wifi_admin = new Wifi_admin(wait_wifi_context);
                ConnectivityManager connect_check = ((ConnectivityManager) wait_wifi_context.getSystemService(Context.CONNECTIVITY_SERVICE));
                // Created before the wait so it is sent even if the sleep is interrupted; its what
                // then stays 0, which matches no case in static_handler.
                Message msg = new Message();
                try {
                    // Gives the system about 5.5 s to associate before the state is read.
                    Thread.sleep(5500);
                    Log.d("VigorAP", "Type to connect AP: waitting_for_connect() sleep 5.5 s");

                    // The literal "null" stands for no Wi-Fi SSID and can never equal a quoted
                    // SSID.
                    String ssid = "null";
                    if (Build.VERSION.SDK_INT >= 21) {
                        final Network[] networks = connect_check.getAllNetworks();
                        // The search stops at the first connected Wi-Fi network; otherwise the
                        // result comes from the last connected network, and wi_check is left
                        // holding the last network examined, connected or not.
                        for (int i = 0; i < networks.length; i++) {
                            wi_check = connect_check.getNetworkInfo(networks[i]);
                            if (wi_check != null && wi_check.isConnected()) {
                                // A connected mobile network yields no SSID, so it cannot count as
                                // the target.
                                if (wi_check.getType() == ConnectivityManager.TYPE_MOBILE )
                                    ssid = "null";
                                else
                                    ssid = wifi_admin.get_ssid();
                                if (wi_check.getType() == ConnectivityManager.TYPE_WIFI)
                                    break;
                            }
                        }
                    } else {
                        // Before API 21 the Wi-Fi NetworkInfo is read directly, and the SSID is
                        // taken whether or not it is connected.
                        wi_check = connect_check.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        ssid = wifi_admin.get_ssid();
                    }

                    // Connected to the target SSID gives success. Connected elsewhere, not
                    // connected with a different SSID and no duplicate flag, or no info at all
                    // gives a failure that counts toward retries. Not connected while the SSID
                    // matches or the duplicate flag is set gives the same-configuration result,
                    // which is not retried.
                    if (wi_check != null) {
                        if (wi_check.isConnected()) {
                            // The SSID from get_ssid is compared with str_ssid wrapped in double
                            // quotes, e.g. for str_ssid MyAP it must equal "\"MyAP\"".
                            if (ssid.equals("\"" + str_ssid + "\""))
                                msg.what = CONNECT_SUCCESSED;
                            else {
                                msg.what = CONNECT_FAILED_0;
                                retry_counter += 1;
                            }
                        } else if (!ssid.equals("\"" + str_ssid + "\"") && !duplicate_configuration) {
                            msg.what = CONNECT_FAILED_0;
                            retry_counter += 1;
                        } else {
                            msg.what = CONNECT_FAILED_SAME_CONFIGURATION;
                        }
                    } else {
                        msg.what = CONNECT_FAILED_0;
                        retry_counter += 1;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Always posted, so the main thread decides what happens next.
                m_connect_handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * WPA2 is tested before WPA because any label containing WPA2 also contains WPA;
     * "[WPA-PSK-TKIP]" gives "WPA/PSK", "[WEP]" gives "WEP", and "[ESS]" gives "Disable", which
     * the adapter treats as an open network.
     */
    private String handle_capability(String capabilities_src) {
        String capabilities_in_here;
        if(capabilities_src.contains("WPA2"))
            capabilities_in_here = capabilities_src.contains("PSK") ? "WPA2/PSK" : "WPA2";
        else if(capabilities_src.contains("WPA"))
            capabilities_in_here = capabilities_src.contains("PSK") ? "WPA/PSK" : "WPA";
        else if(capabilities_src.contains("WEP"))
            capabilities_in_here = "WEP";
        else
            capabilities_in_here = "Disable";

        return capabilities_in_here;
    }

    // Holds the activity weakly so a pending connect check cannot leak it
    private static class static_handler extends Handler {
        private final WeakReference<type_to_connect_ap> m_type_to_connect_ap;

        public static_handler(type_to_connect_ap activity) {
            m_type_to_connect_ap = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the result is dropped.
            final type_to_connect_ap connect_activity = m_type_to_connect_ap.get();
            if (connect_activity == null)
                return;

            switch (msg.what) {
                case CONNECT_SUCCESSED:
                    if (m_progress_dialog != null)
                        m_progress_dialog.dismiss();

                    Log.d("VigorAP", "Type to connect AP: CONNECT_SUCCESSED");
                    Intent intent = new Intent();
                    intent.setClass(connect_activity, connect_succeed_info.class);
                    // The SSID comes from the static field; the password and security label come
                    // from the activity instance.
                    intent.putExtra("CONNECTED_WIFI_NAME", str_ssid).putExtra("CONNECTED_WIFI_PASSWORD", connect_activity.str_password).putExtra("CONNECTED_WIFI_ENCYPT", connect_activity.str_encypt);
                    connect_activity.startActivity(intent);
                    break;
                case CONNECT_FAILED_0:
                    // Retries run while the counter is at most 2. The counter is reset on each
                    // new attempt, so every attempt gets three extra checks, about 22 s in all.
                    if (connect_activity.retry_counter <= 2) {
                        Log.d("VigorAP", "Type to connect AP: CONNECT_FAILED Retry failed counter=" + connect_activity.retry_counter);
                        // Schedules another 5.5 s check on a new thread; the counter is not reset
                        // here, so it keeps climbing until it passes 2.
                        connect_activity.waitting_for_connect(connect_activity);
                    } else {
                        // Once the third retry also fails, the dialog closes and the same toast as
                        // a refused connect request is shown.
                        if (m_progress_dialog != null)
                            m_progress_dialog.dismiss();

                        Log.d("VigorAP", "Type to connect AP: CONNECT_FAILED");
                        Toast.makeText(connect_activity, connect_activity.getResources().getString(R.string.toast_check_password_dhcp), Toast.LENGTH_LONG).show();
                    }
                    break;
                case CONNECT_FAILED_SAME_CONFIGURATION:
                    if (m_progress_dialog != null)
                        m_progress_dialog.dismiss();

                    Log.d("VigorAP", "Type to connect AP: CONNECT_FAILED_SAME_CONFIGURATION");
                    // The SSID is set in quotes between the two message parts.
                    String message_for_contents = connect_activity.getResources().getString(R.string.remind_user_delete_previous_config_A) + " \"" + str_ssid + "\" " + connect_activity.getResources().getString(R.string.remind_user_delete_previous_config_B);
                    new AlertDialog.Builder(connect_activity ,R.style.alert_dialog)
                            .setTitle(R.string.remind_user_delete_previous_config_title)
                            .setMessage(message_for_contents)
                            .setPositiveButton(R.string.btn_guide_to_config, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Opens the system Wi-Fi settings so the user can remove the
                                    // older saved configuration.
                                    connect_activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                                }
                            })
                            .setNegativeButton(R.string.btn_try_again, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                    break;
            }
        }
    }

    /**
     * These are the what codes that result messages carry; 0 is not among them.
     */
    final static int CONNECT_SUCCESSED = 2;
    final static int CONNECT_FAILED_0 = 1;
    final static int CONNECT_FAILED_SAME_CONFIGURATION = 3;
}

/*
 * Rejoins the Wi-Fi network the wizard set up, then waits for both the right SSID and an IPv4
 * address before moving to the next screen. reconnect_tp_ap issues the connect request and shows a
 * dialog. waitting_for_connect checks the outcome on a background thread and posts
 * CONNECT_SUCCESSED, CONNECT_FAILED or CHECK_IP_ADDR to m_handler, tagged with the
 * check_generation it started under. The handler drops stale generations, retries a failed join or
 * a missing address while fail_count allows, and otherwise calls go_to_next_page, which picks the
 * follow-up activity from the outcome and is_mesh_root. Returning to the screen goes through
 * onStart, which starts a new generation and decides directly from the current connection.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.concurrent.Callable;

public class reconnect_to_ap_after_wizard extends AppCompatActivity {
    // handler message codes
    private static final int CONNECT_FAILED = 1;
    private static final int CONNECT_SUCCESSED = 2;
    /**
     * Posted when the SSID matches but Wifi_admin reports no IPv4 address; the handler then checks
     * again without issuing a new connect request.
     */
    private static final int CHECK_IP_ADDR = 4;
    /**
     * The handler compares fail_count against this with >= after the worker has already
     * incremented it. With 4, the fourth straight failure closes the screen, which means three
     * retries, or fewer if CHECK_IP_ADDR results have already raised the count.
     */
    private static final int MAX_RECONNECT_RETRY_COUNT = 4;

    private Wifi_admin m_Wifi_admin;
    private String str_Wifi_name, str_Wifi_password, str_opmode_type;
    /**
     * Picks the success destination in go_to_next_page; it is false when the intent carries no
     * IS_MESH_ROOT extra.
     */
    private Boolean is_mesh_root;
    /**
     * Static and set in onCreate; getContext hands it out for toasts and string lookups, including
     * from the static handler class.
     */
    private static Context m_page_context;
    /**
     * Failure and missing-address results share this counter. The worker thread increments it and
     * the handler reads it, and it is never reset while the activity lives.
     */
    private int fail_count = 0;
    private custom_progress_dialog m_reconnect_progress_dialog;

    private Callable<Void> reconnect_wifi_request;
    NetworkInfo wifi_check;
    /**
     * Separates the first onStart, which follows the attempt onCreate already began, from later
     * returns to the screen.
     */
    private boolean page_created = false;
    /**
     * Each worker copies this value when it starts and stamps it into arg1, so raising it in
     * onStart makes every check begun earlier report a result the handler discards.
     */
    private int check_generation = 0;

    public final static_handler m_handler = new static_handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconnect_to_ap_after_wizard);
        Log.d("VigorAP","Reconnect after Wizard:onCreate()");
        m_page_context = this;
        page_created = false;
        Intent intent = getIntent();
        str_Wifi_name = intent.getStringExtra("WIFI_NAME");
        str_Wifi_password = intent.getStringExtra("WIFI_PW");
        str_opmode_type = intent.getStringExtra("OP_MODE");
        is_mesh_root = intent.getBooleanExtra("IS_MESH_ROOT",false);
        m_Wifi_admin = new Wifi_admin(this);
        reconnect_tp_ap();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP","Reconnect after Wizard:onStart()");
        if(!page_created) {
            page_created = true;
        } else {
            // Invalidates checks begun before the screen was left, then decides at once: start a
            // fresh attempt if no non-mobile network is up, otherwise move on as connected. This
            // path does not compare the SSID.
            check_generation++;
            if(!is_connect_network(this)) {
                reconnect_tp_ap();
            } else {
                go_to_next_page(true);
            }
        }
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
        Log.d("VigorAP","Reconnect after Wizard:onStop()");

        // The dialog is dismissed whenever the screen is covered, including by the activity
        // go_to_next_page starts; a later reconnect_tp_ap builds a new one because the field is
        // null.
        if(m_reconnect_progress_dialog != null) {
            m_reconnect_progress_dialog.dismiss();
            m_reconnect_progress_dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        if(m_reconnect_progress_dialog != null) {
            m_reconnect_progress_dialog.dismiss();
            m_reconnect_progress_dialog = null;
        }
        m_handler.removeCallbacksAndMessages(null);

        Log.d("VigorAP","Reconnect after Wizard:onDestroy()");
        super.onDestroy();
    }

    /**
     * Returns the instance stored by the most recent onCreate, or null if none has run.
     */
    public static Context getContext() {
        Log.d("VigorAP","Check setting and finish: getContext");
        return m_page_context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("VigorAP","Reconnect after Wizard:onConfigurationChanged()");
        int orientation = newConfig.orientation;
    }

    /**
     * true leads to wizard_next_step_to_search for a mesh root and to MainDashboard otherwise;
     * false shows the DHCP toast and leads to HomeConnect. This activity is not finished, so
     * coming back to it runs the re-check branch in onStart.
     */
    private void go_to_next_page(boolean is_connect_to_ap)
    {
        Log.d("VigorAP","Reconnect after Wizard:go_to_next_page()");
        // Clears queued results of all three codes by their numbers 1, 2 and 4, so no pending
        // message triggers another attempt after navigation starts.
        m_handler.removeMessages(1);
        m_handler.removeMessages(2);
        m_handler.removeMessages(4);
        Intent intent = new Intent();
        if (is_connect_to_ap) {
            if(is_mesh_root)
                intent.setClass(this, wizard_next_step_to_search.class);
            else
                intent.setClass(this, MainDashboard.class);
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_check_dhcp_server), Toast.LENGTH_LONG).show();
            intent.setClass(this, HomeConnect.class);
        }
        intent.putExtra("FROM_WIZARD", true);
        startActivity(intent);
    }
    private void reconnect_tp_ap()
    {
        Log.d("VigorAP","Reconnect after Wizard:reconnect_tp_ap()");
        // The encryption type is fixed to WPA; only the name and password come from the intent.
        m_Wifi_admin.wifi_connect(str_Wifi_name, str_Wifi_password, "WPA");
        if(m_reconnect_progress_dialog == null) {
            m_reconnect_progress_dialog = custom_progress_dialog.create_dialog(this);
            String message = (getResources().getString(R.string.dialog_message_connect_to_ssid))+" "+str_Wifi_name;
            m_reconnect_progress_dialog.set_message(message);
            m_reconnect_progress_dialog.show();
        }
        waitting_for_connect();
        EventDispatcher.setLoadingTimer(m_reconnect_progress_dialog);
    }

    public void waitting_for_connect()
    {
        // Captured on the calling thread before the worker starts, so the result belongs to the
        // generation that was current when the check began, not when it ended.
        final int generation = check_generation;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d("VigorAP","Reconnect after Wizard:waiting_for_connect() task start");
                ConnectivityManager connetManager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                String current_SSID = null, current_ip = "wlan0";
                int runnable_result = 0;
                Message handler_message = new Message();

                try {
                    Thread.sleep(8000);
                    Log.d("reconnect", "reconnect 8000");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Network[] networks = connetManager.getAllNetworks();

                        // Starting at 1 with current_SSID null means present but disconnected
                        // networks still end in CONNECT_FAILED through the null check below.
                        runnable_result = 1;
                        for (int i = 0; i < networks.length; i++) {
                            wifi_check = connetManager.getNetworkInfo(networks[i]);
                            if (wifi_check.isConnectedOrConnecting()) {
                                if (wifi_check.getType() != ConnectivityManager.TYPE_MOBILE) {
                                    runnable_result = 1;
                                    current_SSID = m_Wifi_admin.get_ssid();
                                    break;
                                }
                                else {
                                    runnable_result = 0;
                                    current_SSID = "null";
                                }
                            }
                        }
                        if (networks.length == 0) {
                            current_SSID = "null";
                            runnable_result = 0;
                        }
                    }
                    else {
                        wifi_check = connetManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if(wifi_check.isConnectedOrConnecting())
                        {
                            runnable_result = 1;
                            current_SSID = m_Wifi_admin.get_ssid();
                        }
                        else {
                            runnable_result = 0;
                            current_SSID = "null";
                        }
                    }

                    if(runnable_result == 1) {
                        // The address is looked up only after a non-mobile connection is seen;
                        // whether it exists is what separates CHECK_IP_ADDR from success.
                        InetAddress inet_ip = m_Wifi_admin.get_IPv4_address();
                        if(inet_ip != null)
                            current_ip = inet_ip.toString();
                        Log.d("VigorAP","Try to connect AP: current_ip="+current_ip);
                        if (current_SSID != null){
                            if (current_SSID.equals("\"" + str_Wifi_name + "\"")) {
                                // no IPv4 address yet, DHCP has not answered
                                if (current_ip.contains("wlan0")) {
                                    // This also counts toward the shared fail_count, which the
                                    // CHECK_IP_ADDR branch uses to allow a single recheck.
                                    handler_message.what = CHECK_IP_ADDR;
                                    fail_count ++;
                                }
                                else {
                                    // When general_property.is_router is set, the worker waits 45
                                    // more seconds after getting an address, so it sleeps 53
                                    // seconds in total before reporting success; an interruption
                                    // of this wait still reports success.
                                    if(general_property.is_router) {
                                        try {
                                            Thread.sleep(45000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    handler_message.what = CONNECT_SUCCESSED;
                                }
                            } else {
                                // The phone is connected, but to another network; for the name
                                // MeshAP, get_ssid must return "MeshAP" including the quotes.
                                handler_message.what = CONNECT_FAILED;
                                fail_count ++;
                            }
                        } else {
                            handler_message.what = CONNECT_FAILED;
                            fail_count ++;
                        }
                    } else {
                        handler_message.what = CONNECT_FAILED;
                        fail_count ++;
                    }
                } catch (InterruptedException e) {
                    // An interrupted first sleep leaves what at 0, which matches no handler case,
                    // so the message is posted but nothing follows.
                    e.printStackTrace();
                }
                // Set after every branch, including the interrupted one, so the handler can always
                // compare it with check_generation.
                handler_message.arg1 = generation;
                m_handler.sendMessage(handler_message);
            }
        };
        Thread thread_runnable = new Thread(runnable);
        thread_runnable.start();
    }
    /**
     * onStart uses this after a return to the screen. It is true when any non-mobile network is
     * connected or connecting (only Wi-Fi before Lollipop), and false for an empty network list.
     */
    private boolean is_connect_network(Context context)
    {
        boolean is_connect_to_ap = true;
        Log.d("VigorAP","Reconnect after Wizard:is_connect_network()");
        ConnectivityManager connetManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connetManager.getAllNetworks();
            NetworkInfo networkInfo;

            is_connect_to_ap = false;
            for (int i = 0; i < networks.length; i++) {
                networkInfo = connetManager.getNetworkInfo(networks[i]);
                is_connect_to_ap = networkInfo.isConnectedOrConnecting()
                        && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE;
                if (is_connect_to_ap) break;
            }
            if (networks.length == 0) is_connect_to_ap = false;
        }
        else {
            NetworkInfo wifi_check = connetManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if(wifi_check.isConnectedOrConnecting())
            {
                is_connect_to_ap = true;
            }
            else is_connect_to_ap = false;
        }
        Log.d("VigorAP","Reconnect after Wizard:is_connect_network() result="+Boolean.toString(is_connect_to_ap));
        return is_connect_to_ap;
    }

    private static class static_handler extends Handler
    {
        /**
         * A weak reference stops pending messages from keeping the activity alive; once the
         * activity is collected, its results are discarded.
         */
        private final WeakReference<reconnect_to_ap_after_wizard> m_activity;

        public static_handler(reconnect_to_ap_after_wizard activity)
        {
            m_activity = new WeakReference<reconnect_to_ap_after_wizard>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final reconnect_to_ap_after_wizard connect_activity = m_activity.get();

            // A mismatched arg1 comes from a check superseded in onStart; the newer check or
            // navigation is already in charge.
            if (connect_activity == null || msg.arg1 != connect_activity.check_generation) {
                return;
            }
            switch (msg.what) {
                case CONNECT_FAILED:
                    if(connect_activity.fail_count >= MAX_RECONNECT_RETRY_COUNT) {
                        Log.d("VigorAP","Reconnect after Wizard:CONNECT_FAILED fail_count="+connect_activity.fail_count);
                        Toast.makeText(connect_activity,connect_activity.getResources().getString(R.string.toast_connect_to_ap_failed),Toast.LENGTH_SHORT).show();
                        connect_activity.finish();
                    } else {
                        try {
                            // There is no increment here because the worker counted this failure
                            // before posting.
                            connect_activity.reconnect_tp_ap();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(connect_activity,connect_activity.getResources().getString(R.string.toast_connect_to_ap_failed),Toast.LENGTH_SHORT).show();
                            connect_activity.finish();
                        }
                    }
                    break;

                case CONNECT_SUCCESSED:
                    Log.d("VigorAP","Reconnect after Wizard:CONNECT_SUCCESSED ");
                    if(connect_activity.m_reconnect_progress_dialog != null) {
                        connect_activity.m_reconnect_progress_dialog.dismiss();
                        connect_activity.m_reconnect_progress_dialog = null;
                    }
                    if((general_property.model_track_id == 14) &&
                            (connect_activity.str_opmode_type.equals(getContext().getResources().getString(R.string.operation_range_extender))))
                        Toast.makeText(connect_activity,connect_activity.getResources().getString(R.string.toast_connect_to_ap802_range_extender),Toast.LENGTH_LONG).show();
                    connect_activity.go_to_next_page(true);
                    break;

                case CHECK_IP_ADDR:
                    // Trace with no earlier failure: the first missing-address result has raised
                    // fail_count to 1, and 1 < 2, so only the check repeats, with no new connect
                    // request and the same generation. The second result raises it to 2 and ends
                    // here, while a preceding CONNECT_FAILED makes the first one reach 2.
                    if(connect_activity.fail_count < 2) {
                        Log.d("VigorAP","Type to connect AP: GET DHCP FAILED Retry");
                        connect_activity.waitting_for_connect();
                    } else {
                        Toast.makeText(connect_activity,connect_activity.getResources().getString(R.string.toast_check_dhcp_server),Toast.LENGTH_LONG).show();
                        if (connect_activity.m_reconnect_progress_dialog != null) {
                            connect_activity.m_reconnect_progress_dialog.dismiss();
                            connect_activity.m_reconnect_progress_dialog = null;
                        }
                        // go_to_next_page(false) shows the DHCP toast once more and opens
                        // HomeConnect on top of this screen.
                        connect_activity.go_to_next_page(false);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}

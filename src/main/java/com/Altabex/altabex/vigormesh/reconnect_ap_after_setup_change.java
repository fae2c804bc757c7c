/*
 * Joins the Wi-Fi network named in the launching intent, shows a progress dialog, and checks on a
 * background thread whether the phone ended up on that network. Each attempt runs reconnect_to_ap,
 * which asks Wifi_admin to connect and then starts waitting_for_connect. That worker sleeps, reads
 * the connectivity state and posts CONNECT_SUCCESSED or CONNECT_FAILED to m_handler. The handler
 * then closes the screen on success, retries while fail_count allows, or gives up with a toast and
 * finishes. The dialog, fail_count and page_destroyed are shared by the lifecycle callbacks and
 * the handler.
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
import java.util.concurrent.Callable;

public class reconnect_ap_after_setup_change extends AppCompatActivity {
    // handler message codes
    private static final int CONNECT_FAILED = 1;
    private static final int CONNECT_SUCCESSED = 2;
    /**
     * The handler gives up only once fail_count exceeds this limit, so with 4 the network is
     * requested six times in all: the first try from onCreate plus five retries.
     */
    private static final int MAX_RECONNECT_RETRY_COUNT = 4;

    private Wifi_admin m_Wifi_admin;
    /**
     * Name, password and encryption mode come from the intent extras in onCreate; the name,
     * wrapped in double quotes, is also the SSID the worker expects to see.
     */
    private String str_Wifi_name, str_Wifi_password, str_Wifi_encypt;
    /**
     * This is read and incremented only inside the handler, so only the handler's thread touches
     * it.
     */
    private int fail_count = 0;
    /**
     * Null whenever no dialog is showing; reconnect_to_ap reuses an open dialog across retries and
     * builds a new one after onStop or success has cleared the field.
     */
    private custom_progress_dialog m_reconnect_progress_dialog;

    private Callable<Void> reconnect_wifi_request;
    /**
     * The worker thread writes this during each check, and it keeps the last NetworkInfo examined.
     */
    NetworkInfo wifi_check;
    private boolean page_created = false;
    /**
     * Set in onDestroy so the handler ignores a result posted by a worker that was still sleeping
     * when the screen went away.
     */
    private boolean page_destroyed = false;

    /**
     * Created during construction, so it uses the looper of the thread that builds the activity;
     * that is the thread where worker results and retries run.
     */
    public final static_handler m_handler = new static_handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconnect_to_ap_after_wizard);
        Log.d("VigorAP","Reconnect after Setup:onCreate()");
        page_created = false;
        Intent intent = getIntent();
        str_Wifi_name = intent.getStringExtra("RECONNECT_WIFI_NAME");
        str_Wifi_password = intent.getStringExtra("RECONNECT_WIFI_PW");
        str_Wifi_encypt = intent.getStringExtra("RECONNECT_WIFI_ENCYPT");
        m_Wifi_admin = new Wifi_admin(this);
        // The extras must be read before this call because reconnect_to_ap uses them at once.
        reconnect_to_ap();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP","Reconnect after Setup:onStart()");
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
        // The flag is set before the queue is cleared because removeCallbacksAndMessages only
        // drops messages already queued, and a sleeping worker can still post later.
        page_destroyed = true;
        m_handler.removeCallbacksAndMessages(null);
        Log.d("VigorAP","Reconnect after Wizard:onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("VigorAP","Reconnect after Wizard:onConfigurationChanged()");
        int orientation = newConfig.orientation;
    }

    private void go_to_next_page()
    {
        Log.d("VigorAP","Reconnect after Setup:go_to_next_page()");
        // Drops any queued CONNECT_FAILED (1) or CONNECT_SUCCESSED (2), so no pending result
        // starts another attempt on a finishing screen.
        m_handler.removeMessages(1);
        m_handler.removeMessages(2);

        finish();
    }
    private void reconnect_to_ap()
    {
        Log.d("VigorAP","Reconnect after Setup:reconnect_to_ap()");
        // The connect request goes out first; the worker looks at the outcome only after its 8
        // second sleep, which gives the request time to take effect.
        m_Wifi_admin.wifi_connect(str_Wifi_name, str_Wifi_password, str_Wifi_encypt);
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
        // Runs off the handler's thread because it blocks for 8 seconds; each call posts exactly
        // one message through m_handler.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d("VigorAP","Reconnect after Setup:waitting_for_connect() task start");
                ConnectivityManager connetManager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                String current_SSID = null;
                int runnable_result = 0;
                // If the sleep is interrupted, what stays at its default 0 and the message is
                // still posted; the handler's default case ignores it and starts no new attempt.
                Message handler_message = new Message();

                try {
                    Thread.sleep(8000);
                    Log.d("reconnect", "reconnect 8000");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Network[] networks = connetManager.getAllNetworks();

                        // Starts at 1, so when networks exist but none is connected the result
                        // stays 1 with current_SSID still null, and the null check below turns
                        // that into CONNECT_FAILED.
                        runnable_result = 1;
                        // A connected non-mobile network decides the result and ends the scan.
                        // Other connected entries overwrite the result until then. Non-connected
                        // entries leave the earlier value as it was.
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
                        // With an empty list the loop never runs, so this forces the failure that
                        // the initial 1 would otherwise hide.
                        if (networks.length == 0) {
                            current_SSID = "null";
                            runnable_result = 0;
                        }
                    }
                    else {
                        // Before Lollipop only the Wi-Fi entry is examined, so mobile data can
                        // never count as connected on this path.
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

                    // Success needs a non-mobile connection and an SSID from Wifi_admin equal to
                    // the requested name in quotes. For example, the name MeshAP must be reported
                    // as "MeshAP" with the quote characters, and any other value or null counts as
                    // CONNECT_FAILED.
                    if(runnable_result == 1) {
                        if (current_SSID != null){
                            if (current_SSID.equals("\"" + str_Wifi_name + "\"")) {
                                handler_message.what = CONNECT_SUCCESSED;
                            }
                            else
                                handler_message.what = CONNECT_FAILED;
                        } else
                            handler_message.what = CONNECT_FAILED;
                    } else
                        handler_message.what = CONNECT_FAILED;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_handler.sendMessage(handler_message);
            }
        };
        Thread thread_runnable = new Thread(runnable);
        thread_runnable.start();
    }
    /**
     * Runs the worker's connectivity test without the SSID comparison. It is true when any
     * non-mobile network is connected or connecting (only Wi-Fi before Lollipop), and false for an
     * empty network list.
     */
    private boolean is_connect_network(Context context)
    {
        boolean is_connect_to_ap = true;
        Log.d("VigorAP","Reconnect after Setup:is_connect_network()");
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
         * A weak reference stops queued messages from keeping a finished activity in memory; once
         * the reference is cleared, handleMessage returns at once.
         */
        private final WeakReference<reconnect_ap_after_setup_change> m_activity;

        public static_handler(reconnect_ap_after_setup_change activity)
        {
            m_activity = new WeakReference<reconnect_ap_after_setup_change>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final reconnect_ap_after_setup_change connect_activity = m_activity.get();

            if (connect_activity == null) {
                Log.d("VigorAP","Reconnect after Setup:connect_activity = null ");
                return;
            }
            if (connect_activity.page_destroyed) {
                return;
            }
            switch (msg.what) {
                case CONNECT_FAILED:
                    // Trace with the limit of 4: failures that arrive while fail_count is 0 to 4
                    // each increment it and retry. The failure that arrives at 5 is the first
                    // where 5 > 4, so the toast appears and the screen closes.
                    if(connect_activity.fail_count > MAX_RECONNECT_RETRY_COUNT) {
                        Log.d("VigorAP","Reconnect after Setup:CONNECT_FAILED fail_count="+connect_activity.fail_count);
                        Toast.makeText(connect_activity,connect_activity.getResources().getString(R.string.toast_connect_to_ap_failed),Toast.LENGTH_SHORT).show();
                        connect_activity.finish();
                    } else {
                        // Any exception from the connect call or dialog setup inside
                        // reconnect_to_ap ends the flow just as running out of retries does.
                        try {
                            connect_activity.fail_count++;
                            connect_activity.reconnect_to_ap();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(connect_activity,connect_activity.getResources().getString(R.string.toast_connect_to_ap_failed),Toast.LENGTH_SHORT).show();
                            connect_activity.finish();
                        }
                    }
                    break;

                case CONNECT_SUCCESSED:
                    Log.d("VigorAP","Reconnect after Setup:CONNECT_SUCCESSED ");
                    if(connect_activity.m_reconnect_progress_dialog != null) {
                        connect_activity.m_reconnect_progress_dialog.dismiss();
                        connect_activity.m_reconnect_progress_dialog = null;
                    }
                    // On success the screen only finishes, which returns control to the activity
                    // that started it.
                    connect_activity.go_to_next_page();
                    break;

                default:
                break;
            }
        }
    }
}

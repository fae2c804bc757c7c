/*
 * Activity where the user types an SSID, a password and a security mode and asks to join that
 * Wi-Fi network. The connect click checks the input, records whether the SSID is already
 * configured, and hands the details to Wifi_admin. If that call succeeds, it shows a progress
 * dialog and starts waitting_for_connect, which sleeps on a worker thread, inspects the current
 * connection and posts a result code to m_handler. On the main thread the handler dismisses the
 * dialog and then shows a toast, opens the success screen or offers the Wi-Fi settings. str_ssid
 * and duplicate_configuration are written by the click and read later by the worker thread and the
 * handler.
 */
package com.Altabex.altabex.vigormesh;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class connect_by_typing extends AppCompatActivity {

    private EditText m_ssid;
    private EditText m_pw;
    private Spinner m_spn_securtity_mode;
    private Button   m_btn_connect;
    private Button   m_btn_switch_to_scan;
    private ImageView m_wizard_setup_icon;
    private ImageView m_icon_connect_maybe_fail_warning;
    private ImageView m_progress_bar;
    private custom_progress_dialog m_progress_dialog;

    private Wifi_admin m_Wifi_admin;
    /**
     * Holds the spinner's selected item text; the connect click compares it with "No password" to
     * decide whether a blank password is allowed, so a selection must have been reported before
     * the first click.
     */
    private String m_str_securtity_mode = null;
    private int retry_counter;
    private boolean duplicate_configuration = false;

    /**
     * Written on the main thread by the connect click and read afterwards by the worker thread and
     * the handler.
     */
    String str_ssid, str_encypt, str_password;
    /**
     * A field rather than a local, so it keeps the value from the previous attempt; it is null
     * before the first one.
     */
    NetworkInfo wifi_check;

    /**
     * Built during field initialization on the thread that creates the activity, so its messages
     * are handled on the main looper, where UI calls are allowed.
     */
    public final static_handler m_handler = new static_handler(this);

    private static class static_handler extends Handler
    {
        /**
         * The weak reference lets a finished activity be collected; a message that arrives after
         * it is destroyed is dropped by the check below.
         */
        private final WeakReference<connect_by_typing> m_connect_by_typing;
        public static_handler(connect_by_typing activity)
        {
            m_connect_by_typing = new WeakReference<connect_by_typing>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final connect_by_typing connect_activity = m_connect_by_typing.get();
            if(connect_activity == null || connect_activity.isDestroyed())
                return;

            // Runs for every result code, including 0, so the progress dialog is always closed
            // once the worker reports.
            connect_activity.m_progress_dialog.dismiss();
            switch(msg.what)
            {
                // Code 0 is only sent when the worker's sleep is interrupted; nothing is shown
                // beyond closing the dialog.
                case 0:
                    break;

                // Code 1 covers connected to some other Wi-Fi, no network info, and not connected
                // with neither a matching SSID nor an earlier configuration.
                case 1:
                    Toast.makeText(connect_activity,"Please check " + connect_activity.str_ssid + " and it's password is right.",Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    Intent intent = new Intent();
                    intent.setClass(connect_activity,connect_succeed_info.class);
                    connect_activity.startActivity(intent);
                    break;
                case 3:
                    // Builds the text from two string resources around the SSID in double quotes.
                    String message = connect_activity.getResources().getString(R.string.remind_user_delete_previous_config_A) + " \"" + connect_activity.str_ssid+ "\" " + connect_activity.getResources().getString(R.string.remind_user_delete_previous_config_B);
                    new AlertDialog.Builder(connect_activity,R.style.alert_dialog)
                            .setTitle(R.string.remind_user_delete_previous_config_title)
                            .setMessage(message)
                            .setPositiveButton(R.string.btn_guide_to_config, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the system Wi-Fi settings so the user can deal
                                            // with the earlier saved configuration of this SSID.
                                            connect_activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),0);
                                        }
                                    }
                            ).setNegativeButton(R.string.btn_try_again, new DialogInterface.OnClickListener() {
                        // Does nothing itself; the dialog closes and the user can press connect
                        // again.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                            .show();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_by_typing);
        m_ssid                            = (EditText)         findViewById(R.id.type_ssid);
        m_pw                              = (EditText)         findViewById(R.id.type_pw);
        m_spn_securtity_mode              = (Spinner)          findViewById(R.id.spn_security_mode);
        m_btn_connect                     = (Button)           findViewById(R.id.btn_type_connect);
        m_btn_switch_to_scan              = (Button)           findViewById(R.id.btn_cancel_type_connect);
        m_wizard_setup_icon               = (ImageView)        findViewById(R.id.wizard_setup_icon);
        m_icon_connect_maybe_fail_warning = (ImageView)        findViewById(R.id.icon_connect_maybe_fail_warning);

        m_spn_securtity_mode.setOnItemSelectedListener(spn_sectuity_mode_selected);
        m_btn_switch_to_scan.setOnClickListener(btn_launch_cancel);
        m_btn_connect.setOnClickListener(btn_launch_connect);

    }

    @Override
    protected void onStart() {
        super.onStart();
        m_btn_switch_to_scan.setText(Html.fromHtml("<font color='#515151'>Switch back to </font><font color='#00CA9D'>Scan</font>"), TextView.BufferType.SPANNABLE);
        // SDK_INT above 23 means API 24 and up; older versions get the other drawable pair.
        if(Build.VERSION.SDK_INT > 23) {
            m_wizard_setup_icon.setImageResource(R.drawable.ic_altabex_enter);
            m_icon_connect_maybe_fail_warning.setImageResource(R.drawable.ic_information);
        }
        else
        {
            m_wizard_setup_icon.setImageResource(R.drawable.icon_type_ssid_2_png);
            m_icon_connect_maybe_fail_warning.setImageResource(R.drawable.ic_information_2_png);
        }
        // Rebuilt on every start; the connect click relies on it, and clicks can only happen after
        // onStart.
        m_Wifi_admin = new Wifi_admin(this);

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
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that may still be showing because the worker thread is sleeping, so its
        // window is not left attached to a destroyed activity.
        if(m_progress_dialog!= null)
            m_progress_dialog.dismiss();
        super.onDestroy();
    }

    private AdapterView.OnItemSelectedListener spn_sectuity_mode_selected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            m_str_securtity_mode   = parent.getSelectedItem().toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener btn_launch_connect = new View.OnClickListener() {
        public void onClick(View v) {
            str_ssid  = m_ssid.getText().toString();
            str_password = m_pw.getText().toString();
            // An empty SSID is always rejected; an empty password is rejected unless the mode text
            // is exactly "No password". For example, SSID "Home" with a blank password and any
            // other mode shows the toast.
            if((str_ssid == null || str_ssid.equals("")) || ((str_password == null || str_password.equals("")) && !m_str_securtity_mode.equals("No password"))) {
                Toast.makeText(getApplicationContext(), "Please enter the SSID and password(if needed).", Toast.LENGTH_SHORT).show();
            }
            else
            {
                str_encypt = m_str_securtity_mode;
                // Checked before wifi_connect adds the network, so only an earlier configuration
                // counts; each attempt sets the flag afresh.
                duplicate_configuration = m_Wifi_admin.is_exsits(str_ssid) != null;
                if(duplicate_configuration) {
                    Toast.makeText(getApplicationContext(), "Already exist this configuration", Toast.LENGTH_SHORT).show();
                }
                // A true result starts the wait; whether the link actually came up is decided
                // later by waitting_for_connect.
                boolean is_connected = m_Wifi_admin.wifi_connect(str_ssid,str_password,str_encypt);

                if(is_connected)
                {
                    // create_dialog is static, so this call works even while the field is still
                    // null, and each attempt gets a new dialog.
                    m_progress_dialog = m_progress_dialog.create_dialog(connect_by_typing.this);
                    m_progress_dialog.set_message("Trying to connect");
                    m_progress_dialog.show();
                    waitting_for_connect();
                }
                else
                {
                    if(!is_connected)
                    {
                        Toast.makeText(getApplicationContext(), "Connect failed.(Wrong SSID or password)", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Runs a single check on a new thread after a fixed wait and always sends exactly one message
     * to m_handler.
     */
    public void waitting_for_connect()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connectivity_manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                Message message = new Message();

                try {
                    // A single 10 second wait before one check; there is no polling.
                    Thread.sleep(10000);
                    retry_counter = 0;
                    // Starts as the text "null", so the equals calls below have a non-null
                    // receiver when no Wi-Fi network is found.
                    String connect_ssid = "null";
                    // API 21 and up walk every network; older versions ask only for the Wi-Fi
                    // network.
                    if(Build.VERSION.SDK_INT >= 21) {
                        Network[] networks = connectivity_manager.getAllNetworks();

                        // A connected Wi-Fi network decides the result and ends the scan; until
                        // then a connected mobile network sets the SSID to "null".
                        for(int i = 0 ; i < networks.length ; i++)
                        {
                            // After the loop, wifi_check holds the last network inspected, so if
                            // no Wi-Fi is connected its isConnected result depends on that last
                            // entry.
                            wifi_check = connectivity_manager.getNetworkInfo(networks[i]);
                            if(wifi_check.isConnected())
                            {
                                if(wifi_check.getType() ==  ConnectivityManager.TYPE_MOBILE)
                                {
                                    connect_ssid = "null";
                                }
                                else
                                {
                                    connect_ssid = m_Wifi_admin.get_ssid();
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        wifi_check = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        connect_ssid = m_Wifi_admin.get_ssid();
                    }

                    // Decides the code: 2 if Wi-Fi is connected to the typed SSID, 3 if the device
                    // is not connected but the SSID matched or was configured before, and
                    // otherwise 1.
                    if (wifi_check != null) {
                        if (wifi_check.isConnected()) {
                            // The comparison expects the SSID wrapped in double quotes; typing
                            // Home matches only "\"Home\"".
                            if (connect_ssid.equals("\"" + str_ssid + "\"")) {
                                message.what = 2;
                            } else {
                                message.what = 1;
                                retry_counter++;
                            }
                        }
                        else
                        {
                            if (connect_ssid.equals("\"" + str_ssid + "\"") || duplicate_configuration) {
                                message.what = 3;
                            } else {
                                message.what = 1;
                                retry_counter++;
                            }
                        }
                    }
                    else
                    {
                        // With no network info at all the result is 1, and retry_counter is left
                        // unchanged.
                        message.what = 1;
                    }

                } catch (InterruptedException e) {
                    // After an interruption, message.what keeps its default of 0.
                    e.printStackTrace();
                }

                // Sent from the worker thread; the handler processes it on the main thread.
                m_handler.sendMessage(message);

            }
        }).start();
    }

    private View.OnClickListener btn_launch_cancel = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            // Opens try_connect_to_root without finishing this activity.
            intent.setClass(connect_by_typing.this,try_connect_to_root.class);
            startActivity(intent);
        }
    };

}

/*
 * Lets the user pick an uplink band, channel, SSID, security mode, encryption and password for a
 * range extender, and sends them to the device. On creation it starts a Client worker that fetches
 * the available channels. Each result or failure comes back as an UpdateUIMessage posted to
 * update_UI_handler, which dismisses dialogs, retries through stored Callables, or fills the
 * channel pick lists. The next button checks the fields and starts a second Client run that ends
 * in SaveComplete, after which main_info opens. The flags is_loading_period and is_saving_period
 * tell the shared retry and failure paths which request, dialog and callable are in play.
 */
package com.Altabex.altabex.vigormesh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Keeps its own context and instance in static fields, so other code can reach this page through
 * getContext() and get_instance() without holding a reference.
 */
public class main_range_entender_set extends AppCompatActivity
{
    private ImageView m_progress_bar;
    private Button m_btn_next;
    private Button m_btn_cancel;
    private LinearLayout m_normal_group;
    private LinearLayout m_range_group;
    private LinearLayout m_mesh_node_group;
    private RadioGroup radio_group_of_channel;
    private RadioButton m_mesh_ability_24g;
    private RadioButton m_mesh_ability_5g;
    private RadioButton m_mesh_ability_5g_2;
    private RelativeLayout m_range_extender_channel_group;
    private RelativeLayout m_range_extender_security_group;
    private RelativeLayout m_range_extender_encryption_group;
    private EditText m_range_extender_ssid;
    private TextView m_range_extender_channel;
    private TextView m_range_extender_security;
    private TextView m_range_extender_encryption;
    private EditText m_range_extender_password;
    /**
     * Filled from intent extras in onCreate, then overwritten with the on-screen values when next
     * is pressed; get_set_range_extender_uplink_configuration reads these overwritten values.
     */
    private String str_range_ssid;
    private String str_range_bssid;
    private String str_range_channel;
    private String str_range_auth;
    private String str_range_encry;
    private String str_range_password;
    /**
     * One of "2.4G", "5G" or "5G-2". It selects the preset radio button and later the parameter
     * path the uplink string is written to.
     */
    private String str_band;
    /**
     * Raw results of splitting each comma-separated AvailableChannels string. They are rebuilt on
     * every successful channel load.
     */
    private String[] result_channel_24g_element;
    private String[] result_channel_5g_element;
    private String[] result_channel_5g_2_element;
    /**
     * Display lists with the channel label prefixed to each number. They stay null until
     * handle_channel_list runs, and the 5G-2 list is only built when the device reports a 5G-2
     * radio.
     */
    private ArrayList<String> result_channel_24g_list = null;
    private ArrayList<String> result_channel_5g_list = null;
    private ArrayList<String> result_channel_5g_2_list = null;
    /**
     * Separate dialogs for loading and saving, so the failure paths can dismiss the one that
     * belongs to the request in flight.
     */
    private custom_progress_dialog m_progress_dialog_sending;
    private custom_progress_dialog m_progress_dialog_saving;
    /**
     * Set true when a request starts and cleared when it finishes or gives up. The handler checks
     * loading first, so if both were true a retry would re-run the channel request.
     */
    private boolean is_loading_period = false;
    private boolean is_saving_period = false;
    /**
     * Built only on the first, non-retry call of each request. Each call bumps fail_count and
     * re-sends the same request with is_retry true, so no new dialog is created.
     */
    private Callable<Void> retry_get_channel_request;
    private Callable<Void> retry_set_uplink_request;
    /**
     * Set in onCreate before anything calls getContext(). onStart and the click handlers depend on
     * it to load resource strings.
     */
    private static Context m_page_context;

    /**
     * Reset to 0 whenever a request starts fresh and raised by each retry callable.
     * DeviceNoResponse retries only while it is below 3, so counts 0, 1 and 2 retry and the fourth
     * report gives up.
     */
    private int fail_count = 0;
    /**
     * Counts calls to retry(). It is reset to 0 only in the successful SendRequestDone branch.
     */
    private int lose_socket_count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_range_entender_set);
        Log.d("VigorAP", "Main Range Extender Set: onCreate()");

        // Must run before get_channel_list and onStart, because both read resources through the
        // static getContext().
        m_page_context = this;

        // RE_BAND must be present, since str_band.equals is called on it below and in onStart. The
        // other extras use the literal string "NULL" to mean no current uplink.
        Intent intent = getIntent();
        str_range_ssid = intent.getStringExtra("RE_SSID");
        str_range_bssid = intent.getStringExtra("RE_BSSID");
        str_range_channel = intent.getStringExtra("RE_CHANNEL");
        str_range_auth = intent.getStringExtra("RE_AUTH");
        str_range_encry = intent.getStringExtra("RE_ENCRY");
        str_band = intent.getStringExtra("RE_BAND");

        m_progress_bar = (ImageView) findViewById(R.id.wizard_setup_progressbar);
        radio_group_of_channel = (RadioGroup) findViewById(R.id.radio_group_of_channel);
        m_mesh_ability_24g = (RadioButton) findViewById(R.id.radio_group_of_channel_24g);
        m_mesh_ability_5g = (RadioButton) findViewById(R.id.radio_group_of_channel_5g);
        m_range_extender_ssid = (EditText) findViewById(R.id.range_extender_ssid);
        m_range_extender_password = (EditText) findViewById(R.id.range_extender_password);
        m_range_extender_channel_group = (RelativeLayout) findViewById(R.id.range_extender_channel_group);
        m_range_extender_security_group = (RelativeLayout) findViewById(R.id.range_extender_security_group);
        m_range_extender_encryption_group = (RelativeLayout) findViewById(R.id.range_extender_encryption_group);
        m_mesh_ability_5g_2 = (RadioButton) findViewById(R.id.radio_group_of_channel_5g_2);
        m_range_extender_channel = (TextView) findViewById(R.id.range_extender_channel);
        m_range_extender_security = (TextView) findViewById(R.id.range_extender_security);
        m_range_extender_encryption = (TextView) findViewById(R.id.range_extender_encryption);
        m_normal_group = (LinearLayout)findViewById(R.id.normal_group);
        m_range_group = (LinearLayout)findViewById(R.id.range_extender_group);
        m_mesh_node_group = (LinearLayout)findViewById(R.id.mesh_node_group);
        m_btn_next = (Button) findViewById(R.id.btn_next);
        m_btn_cancel = (Button) findViewById(R.id.btn_cancel);

        // Presets the band radio from the incoming value. "5G-2" and unknown values fall to the
        // last branch, and onStart checks the 5G-2 button separately.
        if (str_band.equals("2.4G"))
        {
            m_mesh_ability_24g.setChecked(true);
            m_mesh_ability_5g.setChecked(false);
        }
        else if (str_band.equals("5G"))
        {
            m_mesh_ability_24g.setChecked(false);
            m_mesh_ability_5g.setChecked(true);
        }
        else
        {
            m_mesh_ability_24g.setChecked(false);
            m_mesh_ability_5g.setChecked(false);
        }

        // Registers this page both here and in onStart, so get_instance returns the live page
        // after it is recreated or restarted.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_range_entender_set);
        this_instance = this;
        // The first call passes false, so it shows the loading dialog, resets fail_count and
        // builds retry_get_channel_request.
        get_channel_list(false);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP", "Main Range Extender Set: onStart()");
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_range_entender_set);
        this_instance = this;
        // Prefills the form only when both SSID and channel are real values and not the "NULL"
        // marker. Otherwise the fields keep their layout defaults.
        if (!str_range_ssid.equals("NULL") && !str_range_channel.equals("NULL"))
        {
            m_range_extender_ssid.setText(str_range_ssid);
            String channel_label = getContext().getResources().getString(R.string.label_wlan_channels) + " ";
            // Adds the channel label only if it is missing: with label L, "6" becomes "L 6", while
            // "L 6" stays as it is. The save step later takes the token after the first space, so
            // this format matters.
            m_range_extender_channel.setText(str_range_channel.startsWith(channel_label) ? str_range_channel : channel_label + str_range_channel);
            m_range_extender_security.setText(str_range_auth);
            m_range_extender_encryption.setText(str_range_encry);
        }
        device_info Device_Info = (device_info) getApplicationContext();
        // The third band button appears only on devices that report a second 5G radio. Its checked
        // state follows str_band only in that case.
        if (!general_property.has_5G_2)
        {
            m_mesh_ability_5g_2.setVisibility(View.GONE);
        }
        else
        {
            m_mesh_ability_5g_2.setVisibility(View.VISIBLE);
            if (str_band.equals("5G-2"))
            {
                m_mesh_ability_5g_2.setChecked(true);
            }
            else
            {
                m_mesh_ability_5g_2.setChecked(false);
            }
        }

        // Attached on every start, which replaces the previous listeners rather than stacking
        // them.
        m_btn_next.setOnClickListener(btn_lanuch_next);
        m_btn_cancel.setOnClickListener(btn_lanuch_cancel);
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
        Log.d("VigorAP", "Main Range Extender Set: onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP", "Main Range Extender Set: onDestroy()");
    }

    /**
     * Created on the UI thread, so worker code that calls send_update_UI_message or retry() has
     * its messages handled on that thread, where dialogs and toasts may be touched.
     */
    private final Handler update_UI_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message sent to this handler must carry an UpdateUIMessage in obj, as both
            // senders below ensure.
            UpdateUIMessage update_UI_message = (UpdateUIMessage) msg.obj;

            switch (update_UI_message.getActionToDo())
            {
                // Re-sends whichever request is marked in flight. If neither flag is set, nothing
                // happens.
                case Retry:
                {
                    try {
                        if(is_loading_period)
                        {
                            retry_get_channel_request.call();
                        }
                        else if(is_saving_period)
                        {
                            retry_set_uplink_request.call();
                        }
                    } catch (Exception e) {

                        // A retry that throws ends the in-flight period and closes its dialog, so
                        // the user can press next or reload again.
                        if(is_loading_period)
                        {
                            is_loading_period = false;
                            if(m_progress_dialog_sending != null) m_progress_dialog_sending.dismiss();
                        }
                        else if(is_saving_period)
                        {
                            is_saving_period = false;
                            if(m_progress_dialog_saving != null) m_progress_dialog_saving.dismiss();
                        }
                        e.printStackTrace();
                        Log.d("VigorAP", "Main Range Extender Set:  Socket Timeout");
                        Toast.makeText(main_range_entender_set.this,
                                getResources().getString(R.string.toast_socket_timeout),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SendRequestDone:
                {
                    // The channel load is over either way, so the flag is cleared and the loading
                    // dialog closed before the result is checked.
                    is_loading_period = false;
                    if(m_progress_dialog_sending != null) m_progress_dialog_sending.dismiss();
                    if(m_progress_dialog_sending != null) m_progress_dialog_sending.dismiss();

                    if (update_UI_message.isSuccessful())
                    {
                        Log.d("VigorAP", "Main Range Extender Set:  Start Search");
                        Toast.makeText(main_range_entender_set.this,
                                getResources().getString(R.string.toast_loading_data_succeed),
                                Toast.LENGTH_SHORT).show();
                        // Fills the channel lists and attaches the picker listeners. The pickers
                        // stay inert until this runs after a successful load.
                        handle_channel_list();
                        lose_socket_count = 0;
                    }
                    else
                    {
                        Log.d("VigorAP", "Main Range Extender Set: loading channel failed");
                        Toast.makeText(main_range_entender_set.this,
                                getResources().getString(R.string.toast_loading_channel_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Sent by retry() once lose_socket_count passes 2. It ends whichever period is
                // active without retrying.
                case RetryFail:
                {
                    if(is_loading_period)
                    {
                        is_loading_period = false;
                        if(m_progress_dialog_sending != null) m_progress_dialog_sending.dismiss();
                    }
                    else if(is_saving_period)
                    {
                        is_saving_period = false;
                        if(m_progress_dialog_saving != null) m_progress_dialog_saving.dismiss();
                    }
                    Log.d("VigorAP", "Main Range Extender Set:  Socket Timeout");
                    Toast.makeText(main_range_entender_set.this,
                            getResources().getString(R.string.toast_socket_timeout),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case DeviceNoResponse:
                {
                    try {
                        // The retry callable increments fail_count itself, so this branch allows
                        // at most three re-sends after the first request.
                        if(fail_count < 3)
                        {
                            if(is_loading_period)
                            {
                                retry_get_channel_request.call();
                            }
                            else if(is_saving_period)
                            {
                                retry_set_uplink_request.call();
                            }
                        }
                        else
                        {
                            // This give-up path only clears the loading flag and shows a toast;
                            // the saving flag and both dialogs are left as they are.
                            Toast.makeText(main_range_entender_set.this,
                                    getResources().getString(R.string.toast_device_no_response),
                                    Toast.LENGTH_SHORT).show();
                            is_loading_period = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if(is_loading_period)
                        {
                            is_loading_period = false;
                            if(m_progress_dialog_sending != null) m_progress_dialog_sending.dismiss();
                        }
                        else if(is_saving_period)
                        {
                            is_saving_period = false;
                            if(m_progress_dialog_saving != null) m_progress_dialog_saving.dismiss();
                        }
                        Log.d("VigorAP", "Main Range Extender Set:  Device no response");
                        Toast.makeText(main_range_entender_set.this,
                                getResources().getString(R.string.toast_device_no_response),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SaveComplete:
                {
                    // Cleared before the result is checked, so a failed save still lets the user
                    // press next again.
                    is_saving_period = false;
                    if (update_UI_message.isSuccessful())
                    {
                        Log.d("VigorAP", "Main Range Extender Set:  go to next");
                        Toast.makeText(main_range_entender_set.this,
                                getResources().getString(R.string.toast_saving_data_finish),
                                Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving != null) m_progress_dialog_saving.dismiss();
                        go_to_next_page();
                    }
                    else
                    {
                        Log.d("VigorAP", "Main Range Extender Set: save failed");
                        Toast.makeText(main_range_entender_set.this,
                                getResources().getString(R.string.toast_saving_data_failed),
                                Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving != null) m_progress_dialog_saving.dismiss();
                    }

                    break;
                }
                case AuthenticationComplete:
                {
                    // Only failure is handled here. A successful authentication lets the queued
                    // request continue and report through a later message.
                    if (!update_UI_message.isSuccessful())
                    {
                        if(is_loading_period)
                        {
                            is_loading_period = false;
                            if(m_progress_dialog_sending != null) m_progress_dialog_sending.dismiss();
                        }
                        else if(is_saving_period)
                        {
                            is_saving_period = false;
                            if(m_progress_dialog_saving != null) m_progress_dialog_saving.dismiss();
                        }
                        Log.d("VigorAP", "Main Range Extender Set: Authentication Failed");
                        Toast.makeText(main_range_entender_set.this,
                                getResources().getString(R.string.toast_authentication_failed),
                                Toast.LENGTH_LONG).show();
                        // Sends the user to the login page after closing the active dialog, so
                        // they can sign in again.
                        Intent intent = new Intent();
                        intent.setClass(main_range_entender_set.this, Login_page.class);
                        startActivity(intent);
                    }
                    break;
                }
                case WiFiISNotAvailable:
                {
                    // Ends the active period and closes its dialog the same way as the other
                    // terminal failures.
                    if(is_loading_period)
                    {
                        is_loading_period = false;
                        if(m_progress_dialog_sending != null) m_progress_dialog_sending.dismiss();
                    }
                    else if(is_saving_period)
                    {
                        is_saving_period = false;
                        if(m_progress_dialog_saving != null) m_progress_dialog_saving.dismiss();
                    }
                    Log.d("VigorAP", "Main Range Extender Set: WiFiISNotAvailable");
                    Toast.makeText(main_range_entender_set.this,
                            getResources().getString(R.string.toast_search_start),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Public entry for a worker to report a lost connection. The count is checked before it is
     * incremented: calls made at counts 0, 1 and 2 post Retry, and the call at count 3 posts
     * RetryFail.
     */
    public void retry()
    {
        Log.d("VigorAP", "Main Range Extender Set: retry()");
        Message msg = new Message();
        if(lose_socket_count <= 2)
        {
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        }
        else
        {
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        }

        update_UI_handler.sendMessage(msg);
        lose_socket_count++;
    }
    /**
     * Wraps the worker's UpdateUIMessage in a Message so the handler processes it on the UI
     * thread.
     */
    public void send_update_UI_message(UpdateUIMessage update_UI_message)
    {
        Message msg = new Message();
        msg.obj = update_UI_message;
        update_UI_handler.sendMessage(msg);
    }
    /**
     * Returns the context of the last page instance created, which is null if onCreate has never
     * run.
     */
    public static Context getContext()
    {
        Log.d("VigorAP", "Main Range Extender Set: getContext");
        return m_page_context;
    }
    /**
     * Opens the main info page after a successful save. This page is left on the back stack.
     */
    private void go_to_next_page()
    {
        Log.d("VigorAP", "Main Range Extender Set: go_to_next_page()");
        Intent intent = new Intent();
        intent.setClass(main_range_entender_set.this, main_info.class);
        startActivity(intent);
    }

    private View.OnClickListener btn_lanuch_next = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Main Range Extender Set: btn_lanuch_next()");
            // Reads the current on-screen values into the fields that the uplink configuration is
            // built from.
            str_range_ssid = m_range_extender_ssid.getText().toString();
            str_range_channel = m_range_extender_channel.getText().toString();
            str_range_auth = m_range_extender_security.getText().toString();
            str_range_encry = m_range_extender_encryption.getText().toString();
            str_range_password = m_range_extender_password.getText().toString();
            // SSID, channel, security and encryption must all be filled in. A password is also
            // required unless encryption is "None" in any letter case, so "NONE" with no password
            // passes but "AES" with no password is rejected.
            if (str_range_ssid.equals("") || str_range_channel.equals("") || str_range_auth.equals("") || str_range_encry.equals("") ||
                (str_range_encry.equalsIgnoreCase("None") == false && str_range_encry.equals("") == false && str_range_password.equals("")))
            {
                Toast.makeText(main_range_entender_set.this,
                        getContext().getResources().getString(R.string.toast_please_enter_all_parameter),
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                // The band comes from the radio buttons, not the incoming extra. 5G-2 counts only
                // when the device has that radio, and with no band checked nothing is sent.
                if (m_mesh_ability_24g.isChecked()) {
                    str_band = "2.4G";
                    setup_range_extender_uplink(false);
                }
                else if (m_mesh_ability_5g.isChecked()) {
                    str_band = "5G";
                    setup_range_extender_uplink(false);
                }
                else if (general_property.has_5G_2)
                {
                    if (m_mesh_ability_5g_2.isChecked()) {
                        str_band = "5G-2";
                        setup_range_extender_uplink(false);
                    }
                    else
                    {
                        Toast.makeText(main_range_entender_set.this,
                                getContext().getResources().getString(R.string.toast_please_select_band_parameter),
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(main_range_entender_set.this,
                            getContext().getResources().getString(R.string.toast_please_select_band_parameter),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private View.OnClickListener btn_lanuch_cancel = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Main Range Extender Set: btn_lanuch_cancel()");
            // Leaves for main_info without sending anything, so the device settings stay as they
            // were.
            Intent intent = new Intent();
            intent.setClass(main_range_entender_set.this, main_info.class);
            startActivity(intent);
        }
    };
    public ArrayList<Pair<String, String>> get_set_range_extender_uplink_configuration()
    {
        Log.d("VigorAP", "Main Range Extender Set: get_set_range_extender_uplink_configuration()");
        // The channel text is expected to look like "L 6", where the number is the second
        // space-separated token; "L 6" gives "6". Text without a space has no second token.
        String[] channel_array = str_range_channel.split(" ");
        // Converts the on-screen mode names into device values: "WPA2/PSK" becomes "WPA2PSK" and
        // "WPA/PSK" becomes "WPAPSK". The field is overwritten, and since the results contain no
        // slash a second call leaves them unchanged.
        if (str_range_auth.contains("WPA2/PSK"))
        {
            str_range_auth = "WPA2PSK";
        }
        else if(str_range_auth.contains("WPA/PSK"))
        {
            str_range_auth = "WPAPSK";
        }

        // Builds one semicolon-separated string with a trailing semicolon, in the order channel,
        // SSID, auth, encryption, password. For example: "6;Home;WPA2PSK;AES;secret;".
        String uplink_info = channel_array[1] + ";" + str_range_ssid + ";" + str_range_auth + ";" + str_range_encry + ";" + str_range_password + ";";
        Log.d("VigorAP", "Main Range Extender Set: get_set_range_extender_uplink_configuration() uplink_info ready");
        ArrayList<Pair<String, String>> get_setup_range_extender_uplink_dataModel = new ArrayList<Pair<String, String>>();

        // The band picks the parameter path for the single pair. An unknown band returns an empty
        // list.
        if (str_band.equals("2.4G"))
        {
            get_setup_range_extender_uplink_dataModel.add(new Pair("InternetGatewayDevice.X_00507F_WirelessLAN_AP.RangeExtender.SetUplink", uplink_info));
        }
        else if(str_band.equals("5G"))
        {
            get_setup_range_extender_uplink_dataModel.add(new Pair("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.RangeExtender.SetUplink", uplink_info));
        }
        else if(str_band.equals("5G-2"))
        {
            get_setup_range_extender_uplink_dataModel.add(new Pair("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.RangeExtender.SetUplink", uplink_info));
        }
        else
        {
            Log.d("VigorAP", "Main Range Extender Set: get_set_range_extender_uplink_configuration() noband ");
        }

        Log.d("VigorAP", "Main Range Extender Set: get_set_range_extender_uplink_configuration() DONE");
        return get_setup_range_extender_uplink_dataModel;
    }
    private void setup_range_extender_uplink(boolean is_retry)
    {
        Log.d("VigorAP", "Main Range Extender Set: setup_range_extender_uplink()");
        // Set before the worker starts, so any message it posts already sees the saving period as
        // active.
        is_saving_period = true;
        device_info Device_Info = (device_info) getApplicationContext();
        // The worker walks this queue in order: first send the set-uplink message, then finish by
        // posting SaveComplete to this page.
        Queue<FSMStates> request_list = new LinkedList<FSMStates>();
        request_list.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetRangeExtenderUplinkByMain, null));
        request_list.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
        // Creates a fresh worker with the device's protocol, URL, MAC and credentials from the
        // application object. The Request is given this page to report back to.
        Client client_object = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), request_list, true, this), Device_Info.get_tr069_protocol(),
                Device_Info.get_tr069_url(), Device_Info.get_device_mac(), Device_Info.get_device_account(), Device_Info.get_device_pwd());

        client_object.start();

        //Show loading Dialog
        if(!is_retry)
        {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getContext().getResources().getString(R.string.dialog_message_apply_setting));
            m_progress_dialog_saving.show();
            fail_count = 0;
            retry_set_uplink_request = new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    fail_count++;
                    setup_range_extender_uplink(true);
                    return null;
                }
            };
        }

        // The timer is given the saving dialog. On a retry this is the dialog from the first
        // attempt.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    private void get_channel_list(Boolean is_retry)
    {
        Log.d("VigorAP", "Main Range Extender Set: get_channel_list()");
        // Marks the load as in flight before the worker can answer, so the handler routes retries
        // and failures to the channel request.
        is_loading_period = true;
        device_info Device_Info = (device_info) getApplicationContext();
        Queue<FSMStates> request_list = new LinkedList<FSMStates>();

        // Asks for channel lists without the 5G-2 band when the device has no such radio, and for
        // all bands otherwise. This matches which lists handle_channel_list later reads.
        if (!general_property.has_5G_2)
        {
            request_list.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetChannelListNO5G2, null));
        }
        else
        {
            request_list.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetChannelListALL, null));
        }

        // Ends the run by posting SendRequestDone, which triggers handle_channel_list on success.
        request_list.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SendRequestDone));

        Client client_object = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), request_list, true, this), Device_Info.get_tr069_protocol(),
                Device_Info.get_tr069_url(), Device_Info.get_device_mac(), Device_Info.get_device_account(), Device_Info.get_device_pwd());

        client_object.start();
        // Only the first call shows the loading dialog and builds the retry callable. Retries
        // reuse both, so fail_count keeps rising across attempts.
        if(!is_retry)
        {
            //Show loading Dialog
            m_progress_dialog_sending = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_sending.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_sending.show();
            fail_count = 0;
            retry_get_channel_request = new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    fail_count++;
                    get_channel_list(true);
                    return null;
                }
            };
        }

        // The timer is attached on every attempt, including retries, with the same loading dialog.
        EventDispatcher.setLoadingTimer(m_progress_dialog_sending);
    }

    private void handle_channel_list()
    {
        Log.d("VigorAP", "Main Range Extender Set: handle_channel_list()");
        // Reads the comma-separated channel strings that the completed request stored for the
        // selected device.
        String str_channel_24g = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_AP.General.AvailableChannels");
        String str_channel_5g = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.General.AvailableChannels");
        result_channel_24g_element = str_channel_24g.split(",");
        result_channel_5g_element = str_channel_5g.split(",");
        result_channel_24g_list = new ArrayList<String>();
        result_channel_5g_list = new ArrayList<String>();

        // Guards against an empty result, because "".split(",") yields one empty element and would
        // add a bare label entry. For example, "1,6,11" gives three entries: "L 1", "L 6" and "L
        // 11".
        if (!str_channel_24g.equals(""))
        {
            for (int i = 0; i < result_channel_24g_element.length; i++) {
                result_channel_24g_list.add(getContext().getResources().getString(R.string.label_wlan_channels) + " " + result_channel_24g_element[i]);
            }
        }

        if (!str_channel_5g.equals(""))
        {
            for (int i = 0; i < result_channel_5g_element.length; i++)
            {
                result_channel_5g_list.add(getContext().getResources().getString(R.string.label_wlan_channels) + " " + result_channel_5g_element[i]);
            }
        }

        // The 5G-2 list is built only when that radio exists, which matches the only case where
        // its picker branch can be reached.
        if (general_property.has_5G_2)
        {
            String str_channel_5g_2 = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.AvailableChannels");
            result_channel_5g_2_element = str_channel_5g_2.split(",");
            result_channel_5g_2_list = new ArrayList<String>();
            if (!str_channel_5g_2.equals(""))
            {
                for (int i = 0; i < result_channel_5g_2_element.length; i++)
                {
                    result_channel_5g_2_list.add(getContext().getResources().getString(R.string.label_wlan_channels) + " " + result_channel_5g_2_element[i]);
                }
            }
        }

        // Attached only after a successful load, so tapping these rows does nothing before the
        // channel lists exist.
        m_range_extender_channel_group.setOnClickListener(onclick_range_extender_channel);
        m_range_extender_security_group.setOnClickListener(onclick_range_extender_security);
        m_range_extender_encryption_group.setOnClickListener(onclick_range_extender_encryption);
    }

    private View.OnClickListener onclick_range_extender_channel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Main Range Extender Set: onclick_range_extender_channel()");
            final CharSequence[] wlan_channel_list;
            // Shows the list for the checked band. When no band is checked it falls back to the
            // 2.4G list.
            if (m_mesh_ability_24g.isChecked()) {
                wlan_channel_list = result_channel_24g_list.toArray(new CharSequence[result_channel_24g_list.size()]);
            }
            else if (m_mesh_ability_5g.isChecked()) {
                wlan_channel_list = result_channel_5g_list.toArray(new CharSequence[result_channel_5g_list.size()]);
            }
            else
            {
                if (general_property.has_5G_2)
                {
                    if (m_mesh_ability_5g_2.isChecked())
                    {
                        wlan_channel_list = result_channel_5g_2_list.toArray(new CharSequence[result_channel_5g_2_list.size()]);
                    }
                    else
                    {
                        wlan_channel_list = result_channel_24g_list.toArray(new CharSequence[result_channel_24g_list.size()]);
                    }

                }
                else
                {
                    wlan_channel_list = result_channel_24g_list.toArray(new CharSequence[result_channel_24g_list.size()]);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.for_builder_alert_color);
            builder.setTitle(getContext().getResources().getString(R.string.range_extender_choose_channel));
            //apply channel string array to dialog
            builder.setItems(wlan_channel_list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Writes the chosen "L n" entry into the channel field, which the save step
                    // later splits on the space.
                    m_range_extender_channel.setText(wlan_channel_list[which]);
                }
            });
            //create alertDialog
            builder.show();
        }
    };

    private View.OnClickListener onclick_range_extender_security = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Main Range Extender Set: onclick_range_extender_security()");
            final CharSequence[] range_extender_security_mode_list;
            // Offers the fixed security modes from resources, not values read from the device.
            range_extender_security_mode_list = getContext().getResources().getStringArray(R.array.range_extender_security_mode);

            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.for_builder_alert_color);
            builder.setTitle(getContext().getResources().getString(R.string.range_extender_choose_security_mode));

            //apply security mode string array to dialog
            builder.setItems(range_extender_security_mode_list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_range_extender_security.setText(range_extender_security_mode_list[which]);

                    // Picking a mode also presets a matching encryption: OPEN gives NONE, WPA/PSK
                    // gives TKIP and WPA2/PSK gives AES. Any other entry leaves the encryption
                    // unchanged.
                    if(m_range_extender_security.getText().toString().equalsIgnoreCase("OPEN"))
                    {
                        m_range_extender_encryption.setText("NONE");
                    }
                    else if(m_range_extender_security.getText().toString().equals("WPA/PSK"))
                    {
                        m_range_extender_encryption.setText("TKIP");
                    }
                    else if(m_range_extender_security.getText().toString().equals("WPA2/PSK"))
                    {
                        m_range_extender_encryption.setText("AES");
                    }
                }
            });
            //create alertDialog
            builder.show();
        }
    };

    private View.OnClickListener onclick_range_extender_encryption = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Main Range Extender Set: onclick_range_extender_encryption()");
            final CharSequence[] ange_extender_encryption_mode_list;

            // Offers the open-network list only while security reads OPEN in any letter case;
            // every other mode gets the WPA list.
            if (m_range_extender_security.getText().toString().equalsIgnoreCase("OPEN"))
            {
                ange_extender_encryption_mode_list = getContext().getResources().getStringArray(R.array.range_extender_encrypt_open);
            }
            else
            {
                ange_extender_encryption_mode_list = getContext().getResources().getStringArray(R.array.range_extender_encrypt_wpa);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.for_builder_alert_color);
            builder.setTitle(getContext().getResources().getString(R.string.range_extender_choose_encryption_type));

            //apply encryption type string array to dialog
            builder.setItems(ange_extender_encryption_mode_list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_range_extender_encryption.setText(ange_extender_encryption_mode_list[which]);
                }
            });
            //create alertDialog
            builder.show();
        }
    };

    /**
     * Points to the last page that reached onCreate or onStart. It is cleared nowhere in this
     * class.
     */
    private static main_range_entender_set this_instance = null;

    /**
     * Returns the page registered in onCreate and onStart. It creates a bare instance only when none has been
     * created yet.
     */
    public static main_range_entender_set get_instance() {
            if (this_instance == null) {
                    this_instance = new main_range_entender_set();
                }
            return this_instance;
        }

}

/*
 * Drives the wizard step that collects the upstream network a device should join as a range
 * extender: its SSID, channel, security mode, encryption, password and radio band. onCreate copies
 * the earlier wizard answers from the launching intent, presets the band buttons, and calls
 * get_channel_list. That method queues a channel-list request and a Done state for a Client and
 * shows a progress dialog. Outcomes arrive through send_update_UI_message or retry and are handled
 * in update_UI_handler. A successful SaveComplete makes handle_channel_list build the per-band
 * channel lists and only then attach the channel, security and encryption pickers. Next validates
 * the form and forwards every value to check_setting_and_finish, while Cancel returns to
 * HomeProfile or HomeConnect.
 */
package com.Altabex.altabex.vigormesh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
 * Keeps static references to the live instance and its context so that the static get_instance and
 * getContext can reach them; onCreate sets both, and onStart sets the instance again.
 */
public class wizard_range_extender_set extends AppCompatActivity{

    /**
     * Set in onCreate and onStart and returned by get_instance.
     */
    private static wizard_range_extender_set this_instance;
    /**
     * Static because the static getContext returns it; it is assigned only in onCreate.
     */
    private static Context m_page_context;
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
    private EditText m_range_extender_ssid;
    private EditText m_range_extender_password;
    private RelativeLayout m_range_extender_channel_group;
    private RelativeLayout m_range_extender_security_group;
    private RelativeLayout m_range_extender_encryption_group;
    private TextView m_range_extender_channel;
    private TextView m_range_extender_security;
    private TextView m_range_extender_encryption;

    /**
     * Raw channel numbers split from the device's comma-separated AvailableChannels strings. The
     * matching lists hold the same numbers prefixed with the channel label for display, and they
     * are filled only after a successful load.
     */
    private String[] result_channel_24g_element;
    private String[] result_channel_5g_element;
    ArrayList<String> result_channel_24g_list;
    ArrayList<String> result_channel_5g_list;
    /**
     * Built only when general_property.has_5G_2 is true, which is the only case in which the
     * channel picker reads it.
     */
    private String[] result_channel_5g_2_element;
    ArrayList<String> result_channel_5g_2_list;
    private String str_Wifi_name;
    private String str_Wifi_password;
    private String str_account_password;
    private String str_guest_Wifi_name;
    private String str_guest_Wifi_password;
    private String str_operation_mode;
    private String str_band;
    /**
     * The str_range_* values arrive as intent extras, where "NULL" marks that no earlier choice
     * exists; Next overwrites them with the current form contents.
     */
    private String str_range_ssid;
    private String str_range_bssid;
    private String str_range_channel;
    private String str_range_auth;
    private String str_range_encry;
    private String str_range_password;
    private String str_group_name;
    /**
     * Created by the first get_channel_list call and reused by every retry, so a retry updates the
     * same dialog instead of opening a new one.
     */
    private custom_progress_dialog m_progress_dialog_sending;
    private Boolean bool_wizard_with_pw;
    private Boolean fromProfile;
    private int id;
    /**
     * Cleared in update_UI_handler when the retries give up or end in a failure.
     */
    private boolean is_loading_period=false;
    /**
     * Counts one retry and re-sends the channel-list request with isTimeout true; the first
     * get_channel_list call builds it.
     */
    private Callable<Void> retry_request;
    /**
     * Retries made since the last first-time load. A DeviceNoResponse message triggers another
     * retry only while this is below 3, so at most three retries follow one initial request.
     */
    private int fail_count=0;
    /**
     * Counts calls to retry and is not reset in this class. Calls made while it is 0, 1 and 2 post
     * Retry, and the fourth and later calls post RetryFail.
     */
    private int lose_socket_count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_range_extender_set);
        Log.d("VigorAP", "Wizard Range Extender Set:onCreate()");
        this.m_page_context = this;

        // Get the state from the parent activity intent
        Intent data_intent = getIntent();
        // Extras absent from the intent come back null. str_operation_mode, str_band,
        // str_range_ssid and str_range_channel are later compared with equals, so the previous
        // page is expected to supply them.
        str_operation_mode=data_intent.getStringExtra("OP_MODE");
        str_Wifi_name=data_intent.getStringExtra("WIFI_NAME");
        str_Wifi_password=data_intent.getStringExtra("WIFI_PW");
        str_account_password=data_intent.getStringExtra("ACCOUNT_PW");
        str_guest_Wifi_name=data_intent.getStringExtra("GUEST_WIFI_NAME");
        str_guest_Wifi_password=data_intent.getStringExtra("GUEST_WIFI_PW");
        str_range_ssid=data_intent.getStringExtra("RE_SSID");
        str_range_bssid=data_intent.getStringExtra("RE_BSSID");
        str_range_channel=data_intent.getStringExtra("RE_CHANNEL");
        str_range_auth=data_intent.getStringExtra("RE_AUTH");
        str_range_encry=data_intent.getStringExtra("RE_ENCRY");
        str_band=data_intent.getStringExtra("RE_BAND");
        str_group_name=data_intent.getStringExtra("GROUP_NAME");
        // The two booleans default to false and the id defaults to -1 when the intent does not
        // carry them.
        bool_wizard_with_pw=data_intent.getBooleanExtra("WIZARD_WITH_PW",false);
        fromProfile=data_intent.getBooleanExtra("fromProfile",false);
        id=data_intent.getIntExtra("_id",-1);

        // Setup page
        m_progress_bar = (ImageView) findViewById(R.id.wizard_setup_progressbar);
        // The views are looked up before the band preset below, because the preset needs the radio
        // buttons.
        radio_group_of_channel = (RadioGroup) findViewById(R.id.radio_group_of_channel);
        m_mesh_ability_24g = (RadioButton) findViewById(R.id.radio_group_of_channel_24g);
        m_mesh_ability_5g = (RadioButton) findViewById(R.id.radio_group_of_channel_5g);
        m_range_extender_ssid = (EditText) findViewById(R.id.range_extender_ssid);
        m_range_extender_password = (EditText) findViewById(R.id.range_extender_password);
        m_range_extender_channel_group = (RelativeLayout) findViewById(R.id.range_extender_channel_group);
        m_range_extender_security_group = (RelativeLayout) findViewById(R.id.range_extender_security_group);
        m_range_extender_encryption_group = (RelativeLayout) findViewById(R.id.range_extender_encryption_group);
        m_range_extender_channel = (TextView) findViewById(R.id.range_extender_channel);
        m_range_extender_security = (TextView) findViewById(R.id.range_extender_security);
        m_range_extender_encryption = (TextView) findViewById(R.id.range_extender_encryption);
        m_normal_group = (LinearLayout) findViewById(R.id.normal_group);
        m_range_group = (LinearLayout) findViewById(R.id.range_extender_group);
        m_mesh_node_group = (LinearLayout)findViewById(R.id.mesh_node_group);
        m_mesh_ability_5g_2 = (RadioButton) findViewById(R.id.radio_group_of_channel_5g_2);
        m_btn_next = (Button) findViewById(R.id.btn_next);
        m_btn_cancel = (Button)findViewById(R.id.btn_cancel);
        // Restores the earlier band choice: "2.4G" or "5G" checks that button. Any other value,
        // including "5G-2", leaves both unchecked here, and onStart decides the 5G-2 button.
        if(str_band.equals("2.4G"))
        {
            m_mesh_ability_24g.setChecked(true);
            m_mesh_ability_5g.setChecked(false);
        }
        else if(str_band.equals("5G"))
        {
            m_mesh_ability_24g.setChecked(false);
            m_mesh_ability_5g.setChecked(true);
        }
        else
        {
            m_mesh_ability_24g.setChecked(false);
            m_mesh_ability_5g.setChecked(false);
        }
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.wizard_range_extender_set);
        this_instance=this;

        // First channel-list load (isTimeout false), which also opens the progress dialog and
        // resets fail_count.
        get_channel_list(false);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("VigorAP", "Wizard Range Extender Set:onStart()");
        // Set again on every start, because returning from the next page restarts this activity
        // without running onCreate.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.wizard_range_extender_set);
        this_instance=this;
        // Chooses one of three layout groups by comparing the mode with localized string
        // resources. Mesh root and AP show the normal group, mesh node shows the mesh node group,
        // and range extender shows the range-extender form. The progress image marks the wizard
        // step, and a mode matching none of these leaves the layout's own visibility.
        if(str_operation_mode.equals(this.getContext().getResources().getString(R.string.operation_mesh_root)))
        {
            if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M){
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4_png);
            }
            else{
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4_png);
            }
            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }
        else if(str_operation_mode.equals(this.getContext().getResources().getString(R.string.operation_mesh_node)))
        {
            if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M){
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_2_png);
            }
            else{
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_2_png);
            }
            m_normal_group.setVisibility(View.INVISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.VISIBLE);
        }
        else if(str_operation_mode.equals(this.getContext().getResources().getString(R.string.operation_ap)))
        {
            if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M){
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4_png);
            }
            else{
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4_png);
            }
            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }
        else if(str_operation_mode.equals(this.getContext().getResources().getString(R.string.operation_range_extender)))
        {
            if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M){
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_4_png);
            }
            else{
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_4_png);
            }
            m_normal_group.setVisibility(View.INVISIBLE);
            m_range_group.setVisibility(View.VISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }
        // Prefills the four fields only when both the SSID and the channel differ from the "NULL"
        // marker. The channel is shown as the label plus the number, for example the label
        // followed by " 6", the same form that handle_channel_list produces.
        if (!str_range_ssid.equals("NULL") && !str_range_channel.equals("NULL")){
            m_range_extender_ssid.setText(str_range_ssid);
            m_range_extender_channel.setText(this.getContext().getResources().getString(R.string.label_wlan_channels)+" "+str_range_channel);
            m_range_extender_security.setText(str_range_auth);
            m_range_extender_encryption.setText(str_range_encry);
        }
        device_info global_Variable_in_onStart = (device_info)getApplicationContext();
        // With no second 5G band the button is GONE, so it takes no space. Otherwise it is shown
        // and checked only when the earlier band was "5G-2".
        if(general_property.has_5G_2 == false)
        {
            m_mesh_ability_5g_2.setVisibility(View.GONE);
        }
        else
        {
            m_mesh_ability_5g_2.setVisibility(View.VISIBLE);
            if(str_band.equals("5G-2")){
                m_mesh_ability_5g_2.setChecked(true);
            }
            else{
                m_mesh_ability_5g_2.setChecked(false);
            }
        }
        // The listeners are attached on every start.
        m_btn_next.setOnClickListener(btn_lanuch_next);
        m_btn_cancel.setOnClickListener(btn_lanuch_cancel);
    }

    @Override
    protected void onResume() { super.onResume(); }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop() { super.onStop(); Log.d("VigorAP", "Wizard Range Extender Set:onStop()"); }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("VigorAP", "Wizard Range Extender Set:onDestroy()");
    }

    /**
     * Returns the context stored by onCreate. Being static, it also works from the anonymous
     * listeners, and it depends on onCreate having run first.
     */
    private static Context getContext() {
        Log.d("VigorAP", "Wizard Range Extender Set: getContext");
        return m_page_context;
    }

    /**
     * Copies the form into the str_range_* fields, then checks them in order. An empty SSID,
     * channel, security or encryption stops with a toast, as does an encryption other than "None"
     * with an empty password. Last, a band must be checked, and its name ("2.4G", "5G" or "5G-2")
     * is stored before go_to_next_page runs.
     */
    private View.OnClickListener btn_lanuch_next = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Wizard Range Extender Set:btn_launch_next()");
            str_range_ssid = m_range_extender_ssid.getText().toString();
            // The channel field holds the displayed text, the label plus the number, rather than
            // the bare number, and this text is what gets forwarded as RE_CHANNEL.
            str_range_channel = m_range_extender_channel.getText().toString();
            str_range_auth = m_range_extender_security.getText().toString();
            str_range_encry = m_range_extender_encryption.getText().toString();
            str_range_password = m_range_extender_password.getText().toString();
            Log.d("VigorAP", "Wizard Range Extender Set:btn_launch_next() str_range_encry:"+str_range_encry);
            // An empty string means the field was never filled, because the pickers write only
            // chosen items and onStart prefills only from earlier answers.
            if(str_range_ssid.equals("") || str_range_channel.equals("") || str_range_auth.equals("") || str_range_encry.equals(""))
            {
                Toast.makeText(wizard_range_extender_set.this, getContext().getResources().getString(R.string.toast_please_enter_all_parameter), Toast.LENGTH_LONG).show();
                return;
            }
            else if(!str_range_encry.equalsIgnoreCase("None") && !str_range_encry.equals("") && str_range_password.equals(""))
            {
                // An encrypted network needs a password
                Toast.makeText(wizard_range_extender_set.this, getContext().getResources().getString(R.string.toast_please_enter_all_parameter), Toast.LENGTH_LONG).show();
                return;
            }
            else
            {
                // The 2.4G and 5G buttons are tested first. The 5G-2 button counts only when
                // has_5G_2 is true, matching onStart, which hides the button otherwise.
                if(m_mesh_ability_24g.isChecked())
                {
                    str_band="2.4G";
                    go_to_next_page();
                }
                else if(m_mesh_ability_5g.isChecked())
                {
                    str_band="5G";
                    go_to_next_page();
                }
                else if(general_property.has_5G_2)
                {
                    if(m_mesh_ability_5g_2.isChecked())
                    {
                        str_band="5G-2";
                        go_to_next_page();
                    }
                    else
                    {
                        Toast.makeText(wizard_range_extender_set.this, getContext().getResources().getString(R.string.toast_please_select_band_parameter), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else{
                    Toast.makeText(wizard_range_extender_set.this, getContext().getResources().getString(R.string.toast_please_select_band_parameter), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    };

    /**
     * Finishes this page before starting the home page chosen by fromProfile, so this page is
     * removed from the back stack.
     */
    private View.OnClickListener btn_lanuch_cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Wizard Range Extender Set:btn_launch_cancel()");
            Intent page_intent = new Intent();
            if(fromProfile)
                page_intent.setClass(wizard_range_extender_set.this, HomeProfile.class);
            else
                page_intent.setClass(wizard_range_extender_set.this, HomeConnect.class);
            finish();
            startActivity(page_intent);
        }
    };

    /**
     * Forwards all earlier wizard answers plus this page's values under the same extra keys this
     * page reads, adding RE_PASSWORD. This page is not finished here, so going back returns to it.
     */
    private void go_to_next_page()
    {
        Intent next_intent=new Intent();
        next_intent.setClass(wizard_range_extender_set.this, check_setting_and_finish.class);
        next_intent.putExtra("WIFI_NAME",str_Wifi_name)
                .putExtra("WIFI_PW",str_Wifi_password)
                .putExtra("OP_MODE",str_operation_mode)
                .putExtra("ACCOUNT_PW",str_account_password)
                .putExtra("GUEST_WIFI_NAME",str_guest_Wifi_name)
                .putExtra("GUEST_WIFI_PW",str_guest_Wifi_password)
                .putExtra("RE_SSID", str_range_ssid)
                .putExtra("RE_CHANNEL", str_range_channel)
                .putExtra("RE_AUTH", str_range_auth)
                .putExtra("RE_ENCRY", str_range_encry)
                .putExtra("RE_PASSWORD",str_range_password)
                .putExtra("RE_BAND", str_band)
                .putExtra("GROUP_NAME", str_group_name)
                .putExtra("WIZARD_WITH_PW", bool_wizard_with_pw)
                .putExtra("fromProfile", fromProfile)
                .putExtra("_id", id);
        startActivity(next_intent);
    }

    /**
     * Shows the channel list of the checked band. When no band is checked, or 5G-2 exists but is
     * unchecked, it falls back to the 2.4G list. handle_channel_list attaches this listener only
     * after building the lists, and choosing an item writes its labelled text into the channel
     * field.
     */
    private View.OnClickListener onclick_range_extender_channel = new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Wizard Range Extender Set:onclick_range_extender_channel()");
            CharSequence[] wlan_channel_list;
            if(m_mesh_ability_24g.isChecked())
            {
                wlan_channel_list = result_channel_24g_list.toArray(new CharSequence[result_channel_24g_list.size()]);
            }
            else if(m_mesh_ability_5g.isChecked())
            {
                wlan_channel_list = result_channel_5g_list.toArray(new CharSequence[result_channel_5g_list.size()]);
            }
            else if(general_property.has_5G_2)
            {
                if(m_mesh_ability_5g_2.isChecked() && general_property.has_5G_2 == true){
                    wlan_channel_list = result_channel_5g_2_list.toArray(new CharSequence[result_channel_5g_2_list.size()]);
                }
                else
                    wlan_channel_list = result_channel_24g_list.toArray(new CharSequence[result_channel_24g_list.size()]);
            }else{
                wlan_channel_list = result_channel_24g_list.toArray(new CharSequence[result_channel_24g_list.size()]);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.for_builder_alert_color);
            builder.setTitle(getContext().getResources().getString(R.string.range_extender_choose_channel));
            builder.setItems(wlan_channel_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    m_range_extender_channel.setText(wlan_channel_list[which]);
                }
            });
            builder.show();
        }
    };

    /**
     * Offers the modes from the range_extender_security_mode array. After a choice it sets a
     * matching encryption: OPEN gives "None", WPA/PSK gives "TKIP", WPA2/PSK gives "AES", and any
     * other mode leaves the encryption field unchanged.
     */
    private View.OnClickListener onclick_range_extender_security = new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Wizard Range Extender Set:onclick_range_extender_security()");
            final CharSequence[] range_extender_security_mode_list;
            range_extender_security_mode_list=getContext().getResources().getStringArray(R.array.range_extender_security_mode);
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.for_builder_alert_color);
            builder.setTitle(getContext().getResources().getString(R.string.range_extender_choose_security_mode));
            builder.setItems(range_extender_security_mode_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    m_range_extender_security.setText(range_extender_security_mode_list[which]);
                    // Pick the default encryption for the chosen security mode
                    if(m_range_extender_security.getText().toString().equalsIgnoreCase("OPEN"))
                        m_range_extender_encryption.setText("None");
                    else if(m_range_extender_security.getText().toString().equals("WPA/PSK"))
                        m_range_extender_encryption.setText("TKIP");
                    else if(m_range_extender_security.getText().toString().equals("WPA2/PSK"))
                        m_range_extender_encryption.setText("AES");
                }
            });
            builder.show();
        }
    };

    /**
     * Limits the encryption choices to the security mode currently shown. Security text of OPEN in
     * any letter case uses the open list; anything else, including an empty field, uses the WPA
     * list.
     */
    private View.OnClickListener onclick_range_extender_encryption = new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
            final CharSequence[] ange_extender_encryption_mode_list;
            if(m_range_extender_security.getText().toString().equalsIgnoreCase("OPEN"))
                ange_extender_encryption_mode_list=getContext().getResources().getStringArray(R.array.range_extender_encrypt_open);
            else
                ange_extender_encryption_mode_list=getContext().getResources().getStringArray(R.array.range_extender_encrypt_wpa);
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.for_builder_alert_color);
            builder.setTitle(getContext().getResources().getString(R.string.range_extender_choose_encryption_type));
            builder.setItems(ange_extender_encryption_mode_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    m_range_extender_encryption.setText(ange_extender_encryption_mode_list[which]);
                }
            });
            builder.show();
        }
    };

    /**
     * Builds a two-state script for a new Client: one SendMessage state requesting the channel
     * lists, then a Done state that reports SaveComplete. isTimeout is true only for calls from
     * retry_request, which skip the dialog setup and keep fail_count. Every call, first or retry,
     * re-arms the loading timer on the same dialog.
     */
    private void get_channel_list(Boolean isTimeout)
    {
        Log.d("VigorAP", "Wizard Range Extender Set:get_channel_list()");
        device_info global_Variable_in_click_save = (device_info)getApplicationContext();
        Queue<FSMStates> fsmStates = new LinkedList<>();

        // The request variant depends on whether the device has a second 5G band;
        // handle_channel_list reads the 5G-2 parameter under the same condition.
        if(general_property.has_5G_2 == false)
        {
            fsmStates.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetChannelListNO5G2, null));
        }
        else
        {
            fsmStates.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetChannelListALL, null));
        }

        fsmStates.add(new FSMStates(Constants.Actions.Done,
                null, Constants.UpdateUIAction.SaveComplete));
        // The Request carries the selected device index, the state queue and this activity. The
        // connection settings come from the application-wide device_info object.
        Client connection_client = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), fsmStates, true, this),
                global_Variable_in_click_save.get_tr069_protocol(),
                global_Variable_in_click_save.get_tr069_url(),
                global_Variable_in_click_save.get_device_mac(),
                global_Variable_in_click_save.get_device_account(),
                global_Variable_in_click_save.get_device_pwd());
        connection_client.start();
        // Only the first request opens the dialog and sets up the retry callback
        if(!isTimeout){
            m_progress_dialog_sending = custom_progress_dialog.create_dialog(this);
            String dialog_message = this.getContext().getResources().getString(R.string.dialog_message_apply_loading);
            m_progress_dialog_sending.set_message(dialog_message);
            m_progress_dialog_sending.show();
            fail_count=0;
            // Each call counts one retry and re-runs this method with isTimeout true, so the
            // dialog and the counter are not recreated.
            retry_request=new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fail_count++;
                    get_channel_list(true);
                    return null;
                }
            };

        }
        // Called on every attempt, so each retry restarts the timer on the dialog created by the
        // first call.
        EventDispatcher.setLoadingTimer(m_progress_dialog_sending);
    }

    /**
     * Reads each band's AvailableChannels parameter for the selected device and turns it into
     * display entries; for example, "1,6,11" becomes three entries, the label followed by " 1", "
     * 6" and " 11". The empty checks matter because splitting "" yields one empty element, which
     * would otherwise add an entry holding only the label. The lists are recreated on each call,
     * so a repeated load replaces the earlier entries.
     */
    private void handle_channel_list(){
        Log.d("VigorAP", "Wizard Range Extender Set:get_channel_list()");
        String s_a_channel_24g = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_AP.General.AvailableChannels");
        String s_a_channel_5g = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.General.AvailableChannels");
        result_channel_24g_element = s_a_channel_24g.split(",");
        result_channel_5g_element = s_a_channel_5g.split(",");
        result_channel_24g_list = new ArrayList<String>();
        result_channel_5g_list = new ArrayList<String>();
        if(!s_a_channel_24g.equals(""))
            for (int i=0; i < result_channel_24g_element.length; i++)
                result_channel_24g_list.add(getContext().getResources().getString(R.string.label_wlan_channels)+" "+result_channel_24g_element[i]);
        if(!s_a_channel_5g.equals(""))
            for (int i=0; i < result_channel_5g_element.length; i++)
                result_channel_5g_list.add(getContext().getResources().getString(R.string.label_wlan_channels)+" "+result_channel_5g_element[i]);

        if(general_property.has_5G_2)
        {
            String s_a_channel_5g_2 = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.AvailableChannels");
            result_channel_5g_2_element = s_a_channel_5g_2.split(",");
            result_channel_5g_2_list = new ArrayList<String>();
            if(!s_a_channel_5g_2.equals(""))
                for (int i=0; i < result_channel_5g_2_element.length; i++)
                    result_channel_5g_2_list.add(getContext().getResources().getString(R.string.label_wlan_channels)+" "+result_channel_5g_2_element[i]);
        }

        // The pickers are attached only here, after a successful load. Tapping the channel,
        // security or encryption rows earlier does nothing, and the channel lists are never read
        // before they exist.
        m_range_extender_channel_group.setOnClickListener(onclick_range_extender_channel);
        m_range_extender_security_group.setOnClickListener(onclick_range_extender_security);
        m_range_extender_encryption_group.setOnClickListener(onclick_range_extender_encryption);
    }

    /**
     * Posts to update_UI_handler instead of acting directly, so the reaction runs on the
     * activity's thread. The counter grows after posting, so calls made while it is 0, 1 and 2
     * post Retry, and the fourth call posts RetryFail.
     */
    public void retry(){
        Log.d("VigorAP", "Wizard Range Extender Set:retry()");
        Message m = new Message();
        if(lose_socket_count<=2)
            m.obj=new UpdateUIMessage(Constants.UpdateUIAction.Retry,false);
        else
            m.obj=new UpdateUIMessage(Constants.UpdateUIAction.RetryFail,false);
        update_UI_handler.sendMessage(m);
        lose_socket_count++;
    }

    /**
     * Posts status updates the same way retry does, so all outcomes are handled one at a time, in
     * posting order, by update_UI_handler.
     */
    public void send_update_UI_message(UpdateUIMessage message)
    {
        Message m = new Message();
        m.obj = message;
        update_UI_handler.sendMessage(m);
    }

    /**
     * Dispatches on the message's action. Retry re-sends the request without a limit of its own.
     * RetryFail ends loading with a toast, and DeviceNoResponse does the same once three retries
     * are used. SaveComplete closes the dialog and fills the lists on success. A failed
     * AuthenticationComplete leaves for the home page, WiFiISNotAvailable closes the dialog, and a
     * successful AuthenticationComplete or any other action does nothing.
     */
    private final Handler update_UI_handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UpdateUIMessage message = (UpdateUIMessage) msg.obj;
            switch (message.getActionToDo()) {
                case Retry:
                    try {
                        // Any exception from the retry, including a null pointer thrown by the
                        // call, is reported as a socket-timeout toast and not propagated.
                        retry_request.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Wizard Range Extender Set:Device no response");
                        Toast.makeText(wizard_range_extender_set.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RetryFail:
                    Log.d("VigorAP", "Wizard Range Extender Set:Socket Timeout");
                    Toast.makeText(wizard_range_extender_set.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    is_loading_period=false;
                    break;
                case DeviceNoResponse:
                    try {
                        // fail_count counts the retries already made, so retries run at counts 0,
                        // 1 and 2, and the handler gives up at 3.
                        if(fail_count<3)
                            retry_request.call();
                        else {
                            Log.d("VigorAP", "Wizard Range Extender Set:Device no response");
                            Toast.makeText(wizard_range_extender_set.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            is_loading_period = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Wizard Range Extender Set:Exception Device no response");
                        Toast.makeText(wizard_range_extender_set.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        is_loading_period = false;
                    }
                    break;
                case SaveComplete:
                    // The dialog is dismissed in both outcomes. Only success fills the lists and
                    // attaches the pickers, so after a failure the channel, security and
                    // encryption rows stay inactive.
                    if (message.isSuccessful()) {
                        Toast.makeText(wizard_range_extender_set.this, getResources().getString(R.string.toast_loading_data_succeed), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_sending != null)
                            m_progress_dialog_sending.dismiss();
                        handle_channel_list();
                    } else {
                        Log.d("VigorAP", "Wizard Range Extender Set:Get Channel List Failed");
                        Toast.makeText(wizard_range_extender_set.this, getResources().getString(R.string.toast_loading_data_failed), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_sending != null)
                            m_progress_dialog_sending.dismiss();
                    }
                    break;
                case AuthenticationComplete:
                    if(!message.isSuccessful()){
                        Log.d("VigorAP", "Wizard Range Extender Set:Authentication Failed");
                        Toast.makeText(wizard_range_extender_set.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                        if(m_progress_dialog_sending != null)
                            m_progress_dialog_sending.dismiss();
                        Intent intent = new Intent();
                        if(fromProfile)
                            intent.setClass(wizard_range_extender_set.this, HomeProfile.class);
                        else
                            intent.setClass(wizard_range_extender_set.this, HomeConnect.class);
                        // Same navigation as the Cancel button: this page finishes, then the home
                        // page chosen by fromProfile opens.
                        finish();
                        startActivity(intent);
                    }
                    break;
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "Wizard Range Extender Set:WiFi is not available");
                    Toast.makeText(wizard_range_extender_set.this, getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();
                    if(m_progress_dialog_sending != null)
                        m_progress_dialog_sending.dismiss();
                    break;
            }
        }
    };

    /**
     * Returns the instance set by onCreate or onStart. When none exists it constructs a plain
     * object that has not run onCreate, so none of its view fields are set.
     */
    public static wizard_range_extender_set get_instance()
    {
        if(null == this_instance)
            this_instance = new wizard_range_extender_set();
        return this_instance;
    }
}

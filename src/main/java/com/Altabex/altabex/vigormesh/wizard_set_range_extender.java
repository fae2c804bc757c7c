/*
 * Drives one wizard step in which the user picks a radio band, has the selected device scan for
 * nearby access points, and picks one of the results to pass on to wizard_range_extender_set. The
 * search button calls get_search_start, which queues the scan request for a Client.
 * update_UI_handler then reacts to the UpdateUIMessage actions posted through
 * send_update_UI_message or retry. After SendRequestDone, a worker thread in wait_for_search_done
 * waits and advances the progress bar, then posts what=2 to m_wait_status_handler, which calls
 * get_search_list; its PostData action leads to set_discovered_ap_list filling the RecyclerView.
 * All of these share search_type, percentage_num, the two period flags, the failure counters and
 * the two stored retry callables.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class wizard_set_range_extender extends AppCompatActivity {

    /**
     * Posts from the waiting worker thread land here. A Handler built with no Looper argument
     * binds to the constructing thread's Looper, so handleMessage runs on the thread that created
     * the activity and may touch views.
     */
    public final static_handler m_wait_status_handler = new static_handler(this);

    /**
     * List variables
     */
    private String str_operation_mode;
    /**
     * Wizard values taken from the launching Intent in onCreate and forwarded unchanged as extras
     * of the same names to the next page.
     */
    private String str_Wifi_name;
    private String str_Wifi_password;
    private String str_account_password;
    private String str_guest_Wifi_name;
    private String str_guest_Wifi_password;
    private String str_group_name;
    /**
     * fromProfile chooses HomeProfile over HomeConnect when leaving by cancel or after failed
     * authentication; bool_wizard_with_pw false makes onCreate store admin credentials in
     * device_info.
     */
    private Boolean bool_wizard_with_pw, fromProfile;
    /**
     * Read from the "_id" extra with default -1 and only forwarded to the next page.
     */
    private int id;
    /**
     * Stays null until set_discovered_ap_list runs, so the next-page handler checks it before
     * asking for the chosen item.
     */
    private ap_discover_element_adapter adapter_item;

    /**
     * View variables
     */
    private ImageView m_wizard_icon;
    /**
     * Wizard step image chosen in onStart from the operation mode, not the search progress bar,
     * which is m_progressbar.
     */
    private ImageView m_progress_bar;

    /**
     * onStart makes exactly one of these three groups visible for the four recognised modes.
     */
    private LinearLayout m_normal_group;
    private LinearLayout m_range_group;
    private LinearLayout m_mesh_node_group;

    private Button m_btn_cancel;
    private Button m_btn_next;
    private Button m_btn_search;

    /**
     * Search progress from 0 to 100; every step that adds to it first resets it to 0 if it already
     * sits at 100, so a retried search starts over instead of sticking at full.
     */
    private ProgressBar m_progressbar;
    private RelativeLayout m_progress_group;

    private TextView m_progressbar_percentage_number;
    private TextView m_progressbar_usage;

    private RadioGroup radio_group_of_channel;
    private RadioButton m_mesh_ability_24g;
    private RadioButton m_mesh_ability_5g;
    private RadioButton m_mesh_ability_5g_2;

    private RecyclerView m_list_view_ap_discovered_list;


    /**
     * Loading variables
     */
    private Callable<Void> searching_request;
    private Callable<Void> loading_request;
    /**
     * Number shown beside the bar; the worker thread changes it and asks m_wait_status_handler to
     * display it.
     */
    private int percentage_num = 0;
    /**
     * is_searching_period is true from the search click until SendRequestDone, so a later retry
     * reruns loading_request instead of searching_request; is_loading_period blocks a new search
     * until the list is shown or the stage is given up.
     */
    private boolean is_searching_period = false;
    private boolean is_loading_period = false;

    /**
     * Rebuilt from scratch on every list fetch and handed to a new adapter.
     */
    private ArrayList<ap_discover_element_adapter.ap_discover_item> search_list;

    private int search_type = 0; //1: 2.4G, 2: 5G, 3: 5G-2
    /**
     * Reset to 0 when a stage starts and raised by each retry callable; DeviceNoResponse reruns
     * while it is below 3, so a stage gets 3 reruns (counts 0, 1, 2) and the fourth no-response
     * gives up.
     */
    private int loading_fail_count = 0;
    /**
     * Only incremented in retry, so it counts across the scan and list stages of this instance;
     * the first three retry calls (counts 0, 1, 2) rerun and the rest give up.
     */
    private int lose_socket_count = 0;

    /**
     * Set in onCreate and read through getContext by onStart and the listeners for resources.
     */
    private static Context m_page_context;
    /**
     * Set in onStart and handed out by get_instance.
     */
    private static wizard_set_range_extender this_instance;

    /**
     * A static nested class holds no implicit reference to the activity; the WeakReference lets
     * the activity be collected while messages are still queued.
     */
    private static class static_handler extends Handler {
        private final WeakReference<wizard_set_range_extender> m_activity;

        public static_handler(wizard_set_range_extender handler_target_class) {
            m_activity = new WeakReference<wizard_set_range_extender>(handler_target_class);
        }

        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped.
            wizard_set_range_extender target_class = m_activity.get();
            if (target_class == null) {
                return;
            }
            /**
             * This handler is for updating UI.
             */
            switch (msg.what) {
                // Starts the second stage with is_retry false, which resets loading_fail_count and
                // builds a fresh loading_request.
                case 2: // search succeeded
                    Log.d("VigorAP", "Wizard set Range Extender: SEARCH_SUCCEED");
                    target_class.get_search_list(false);
                    break;
                // Shows the failure state and clears both period flags so the search button works
                // again.
                case 1: // search failed
                    Log.d("VigorAP", "Wizard set Range Extender: SEARCH_FAIL");
                    target_class.m_progressbar.setProgress(0);
                    target_class.m_progressbar_usage.setText(target_class.getResources().getString(R.string.range_extender_search_fail));
                    target_class.m_progressbar_usage.setTextColor(target_class.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(target_class,target_class.getResources().getString(R.string.toast_search_failed),Toast.LENGTH_SHORT).show();
                    target_class.is_searching_period = false;
                    target_class.is_loading_period = false;
                    break;

                // The worker thread only changes percentage_num; the text itself is set here on
                // the handler's thread.
                case 4: // refresh percentage
                    target_class.m_progressbar_percentage_number.setText(Integer.toString(target_class.percentage_num));
                    break;
            }
        }
    }

    /**
     * Every message must carry an UpdateUIMessage in obj, since it is cast and dispatched by its
     * action without a check.
     */
    private final Handler update_UI_handler = new Handler() {
        public void handleMessage(Message msg) {
            /**
             * This handler is for updating UI.
             */
            UpdateUIMessage message;
            message = (UpdateUIMessage) msg.obj;
            switch (message.getActionToDo()) {
                // The scan has been started on the device, so the searching period ends; retries
                // from here rerun the list fetch, and the waiting thread gives the scan time
                // before the list is read.
                case SendRequestDone:
                    is_searching_period = false;
                    wait_for_search_done();
                    break;

                // The count and entry requests queued by get_search_list have finished, so the
                // list is built from the values DataManager now holds.
                case PostData:
                    set_discovered_ap_list();
                    break;

                case DeviceNoResponse:
                    try {
                        // Example: with loading_fail_count at 0, a no-response reruns the stage
                        // and the callable makes it 1; at 3 the else branch gives up.
                        if (loading_fail_count < 3) {
                            if (is_searching_period) {
                                Toast.makeText(wizard_set_range_extender.this, getResources().getString(R.string.range_extender_retry_to_loading), Toast.LENGTH_SHORT).show();
                                // Reruns the scan start; the callable adds 2 to the progress and
                                // calls get_search_start(true).
                                searching_request.call();
                            } else {
                                Toast.makeText(wizard_set_range_extender.this, getResources().getString(R.string.range_extender_retry_to_saving), Toast.LENGTH_SHORT).show();
                                loading_request.call();

                            }
                        } else {
                            // Giving up clears only is_loading_period, which is enough to let the
                            // search button start over.
                            Log.d("VigorAP", "Wizard set Range Extender:Device no response");
                            Toast.makeText(wizard_set_range_extender.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            is_loading_period = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Wizard set Range Extender:Exception Device no response");
                        Toast.makeText(wizard_set_range_extender.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        is_loading_period = false;
                    }
                    break;

                // Clearing the loading flag lets the user start a fresh search.
                case RetryFail: //Socket lost too many times, retrying is given up
                    Log.d("VigorAP", "Wizard set Range Extender:RetryFail Socket Timeout");
                    Toast.makeText(wizard_set_range_extender.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    is_loading_period = false;
                    break;
                // Unlike DeviceNoResponse there is no loading_fail_count check here; the limit
                // comes from lose_socket_count in retry, though the callable still raises
                // loading_fail_count.
                case Retry:
                    try {
                        if (is_searching_period) {
                            searching_request.call();
                        } else {
                            loading_request.call();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Wizard set Range Extender:Retry Exception Device no response");
                        Toast.makeText(wizard_set_range_extender.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Only a long toast is shown; no flag or progress is changed.
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "Wizard set Range Extender:WiFi is not available");
                    Toast.makeText(wizard_set_range_extender.this, getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();
                    break;
                case AuthenticationComplete:
                    // Only a failed authentication acts, sending the user back to the home page
                    // chosen by fromProfile; a success needs nothing here.
                    if(!message.isSuccessful()){
                        Log.d("VigorAP", "Wizard set Range Extender: Authentication Failed");
                        Toast.makeText(wizard_set_range_extender.this, getResources().getString(R.string.toast_authentication_failed),Toast.LENGTH_LONG).show();
                        Intent intent=new Intent();

                        if(fromProfile){
                            intent.setClass(wizard_set_range_extender.this,HomeProfile.class);
                        }
                        else{
                            intent.setClass(wizard_set_range_extender.this,HomeConnect.class);
                        }

                        finish();
                        startActivity(intent);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_set_range_extender);

        Log.d("VigorAP", "Wizard set Range Extender:onCreate()");
        // Stored statically so the static getContext can reach resources from onStart and the
        // listeners.
        m_page_context = this;
        Intent intent = getIntent();

        // getStringExtra gives null for a missing extra, and onStart calls equals on this value,
        // so the caller must always supply OP_MODE.
        str_operation_mode = intent.getStringExtra("OP_MODE");
        str_Wifi_name = intent.getStringExtra("WIFI_NAME");
        str_Wifi_password = intent.getStringExtra("WIFI_PW");
        str_account_password = intent.getStringExtra("ACCOUNT_PW");
        str_guest_Wifi_name = intent.getStringExtra("GUEST_WIFI_NAME");
        str_guest_Wifi_password = intent.getStringExtra("GUEST_WIFI_PW");
        str_group_name = intent.getStringExtra("GROUP_NAME");
        // Missing extra counts as false, which leads to the default admin credentials below.
        bool_wizard_with_pw = intent.getBooleanExtra("WIZARD_WITH_PW", false);
        // Without a known password the new AP still has admin/admin, as check_setting_and_finish
        // assumes; the scans on this and the next page log in before that page runs.
        if (!bool_wizard_with_pw) {
            ((device_info) getApplicationContext()).set_device_account("admin");
            ((device_info) getApplicationContext()).set_device_pwd("admin");
        }
        // Missing extras give false and -1.
        fromProfile=intent.getBooleanExtra("fromProfile",false);
        id=intent.getIntExtra("_id",-1);

        m_btn_search = (Button) findViewById(R.id.btn_search);

        m_btn_next = (Button) findViewById(R.id.btn_next);
        m_btn_cancel = (Button) findViewById(R.id.btn_cancel);
        m_progress_bar = (ImageView) findViewById(R.id.wizard_setup_progressbar);
        m_wizard_icon = (ImageView) findViewById(R.id.wizard_setup_icon);

        radio_group_of_channel = (RadioGroup) findViewById(R.id.radio_group_of_channel);
        m_mesh_ability_24g = (RadioButton) findViewById(R.id.radio_group_of_channel_24g);
        m_mesh_ability_5g = (RadioButton) findViewById(R.id.radio_group_of_channel_5g);
        m_mesh_ability_5g_2 = (RadioButton) findViewById(R.id.radio_group_of_channel_5g_2);
        m_list_view_ap_discovered_list = (RecyclerView) findViewById(R.id.list_view_ap_discovered_list);

        m_progress_group = (RelativeLayout) findViewById(R.id.progressbar_group);
        m_progressbar = (ProgressBar) findViewById(R.id.searching_progressbar);
        m_progressbar_percentage_number = (TextView) findViewById(R.id.progressbar_percentage_number);
        m_progressbar_usage = (TextView) findViewById(R.id.progressbar_usage);

        m_normal_group = (LinearLayout) findViewById(R.id.normal_group);
        m_range_group = (LinearLayout) findViewById(R.id.range_extender_group);
        m_mesh_node_group = (LinearLayout) findViewById(R.id.mesh_node_group);


        // Keeps search_type in step with the radio choice even before the search button is
        // pressed.
        radio_group_of_channel.setOnCheckedChangeListener(listen_group_internet_ability);

        m_btn_search.setOnClickListener(btn_launch_search);
        m_btn_next.setOnClickListener(btn_launch_next_page);
        m_btn_cancel.setOnClickListener(btn_launch_cancel);


        // The list stays hidden until set_discovered_ap_list finds entries.
        m_list_view_ap_discovered_list.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP", "Wizard set Range Extender:onStart()");
        // The mode is compared with localized string resources; a mode matching none of the four
        // leaves the step image and group visibility as the layout defines them.
        if (str_operation_mode.equals(getContext().getResources().getString(R.string.operation_mesh_root))) {
            if (Build.VERSION.SDK_INT > 23) {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4_png);
            } else {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4_png);
            }
            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        } else if (str_operation_mode.equals(getContext().getResources().getString(R.string.operation_mesh_node))) {
            if (Build.VERSION.SDK_INT > 23) {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_2_png);
            } else {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_2_png);
            }
            m_normal_group.setVisibility(View.INVISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.VISIBLE);
        } else if (str_operation_mode.equals(getContext().getResources().getString(R.string.operation_ap))) {
            if (Build.VERSION.SDK_INT > 23) {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4_png);
            } else {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4_png);
            }
            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        } else if (str_operation_mode.equals(getContext().getResources().getString(R.string.operation_range_extender))) {
            if (Build.VERSION.SDK_INT > 23) {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_4_png);
            } else {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_4_png);
            }
            m_normal_group.setVisibility(View.INVISIBLE);
            m_range_group.setVisibility(View.VISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }

        device_info CPE=((device_info)getApplicationContext());

        // GONE also removes the button's space, so only two bands remain on devices without a
        // second 5G radio.
        if(!general_property.has_5G_2){
            m_mesh_ability_5g_2.setVisibility(View.GONE);
        }
        // Registration happens in onStart, so get_instance returns whichever instance of this page
        // was started last.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.wizard_set_range_extender);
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
        Log.d("VigorAP", "Wizard set Range Extender:onStop()");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP", "Wizard set Range Extender:onDestroy()");

    }

    /**
     * Returns whatever onCreate stored last; it is null before any onCreate.
     */
    private static Context getContext() {
        Log.d("VigorAP", "Wizard set Range Extender: getContext");
        return m_page_context;
    }

    private RadioGroup.OnCheckedChangeListener listen_group_internet_ability = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // getCheckedRadioButtonId returns -1 when the group is cleared, and search_type then
            // keeps its previous value.
            if (radio_group_of_channel.getCheckedRadioButtonId() != -1) {
                if (radio_group_of_channel.getCheckedRadioButtonId() == R.id.radio_group_of_channel_24g) {
                    search_type = 1;
                } else if (radio_group_of_channel.getCheckedRadioButtonId() == R.id.radio_group_of_channel_5g) {
                    search_type = 2;
                } else if (radio_group_of_channel.getCheckedRadioButtonId() == R.id.radio_group_of_channel_5g_2) {
                    search_type = 3;
                }
            }


        }
    };

    private View.OnClickListener btn_launch_cancel = new View.OnClickListener() {
        /**
         * When click cancel button, go back to the home page
         */
        @Override
        public void onClick(View v) {
            // Returns to HomeProfile or HomeConnect, matching the flag passed in by the launching
            // page.
            Log.d("VigorAP", "Wizard set Range Extender:btn_launch_cancel()");
            //change page
            Intent intent=new Intent();

            if(fromProfile){
                intent.setClass(wizard_set_range_extender.this,HomeProfile.class);
            }
            else{
                intent.setClass(wizard_set_range_extender.this,HomeConnect.class);
            }
            // finish only schedules the teardown, so startActivity on the next line still runs.
            finish();
            startActivity(intent);
        }
    };

    private View.OnClickListener btn_launch_next_page = new View.OnClickListener() {

        /**
         * When click next page button, goto next page
         */
        @Override
        public void onClick(View v) {
            // Stays null if no search has produced an adapter or if the adapter reports no chosen
            // item.
            ap_discover_element_adapter.ap_discover_item chose_item = null;
            Log.d("VigorAP", "Wizard set Range Extender:btn_launch_next_page()");
            if (adapter_item != null) {
                chose_item = adapter_item.get_chose_item();
            }
            // Example: with the 5G button checked, search_type is 2 and RE_BAND becomes "5G"; with
            // nothing checked it stays the literal string "NULL".
            String re_status_temp = "NULL";
            if (radio_group_of_channel.getCheckedRadioButtonId() != -1) {
                if (search_type == 1) {
                    re_status_temp = "2.4G";
                } else if (search_type == 2) {
                    re_status_temp = "5G";
                } else if (search_type == 3) {
                    re_status_temp = "5G-2";
                }

            }


            //change page
            Intent intent = new Intent();
            //open confirm page wizard_range_extender_set
            intent.setClass(wizard_set_range_extender.this, wizard_range_extender_set.class);

            // Without a chosen AP every RE_ field except RE_BAND is the literal string "NULL", so
            // the next page receives the same keys either way.
            if(chose_item==null){//no AP is choose
                intent
                        .putExtra("WIFI_NAME", str_Wifi_name)
                        .putExtra("WIFI_PW", str_Wifi_password)
                        .putExtra("OP_MODE", str_operation_mode)
                        .putExtra("ACCOUNT_PW", str_account_password)
                        .putExtra("GUEST_WIFI_NAME", str_guest_Wifi_name)
                        .putExtra("GUEST_WIFI_PW", str_guest_Wifi_password)
                        .putExtra("RE_SSID", "NULL")
                        .putExtra("RE_BSSID", "NULL")
                        .putExtra("RE_CHANNEL", "NULL")
                        .putExtra("RE_AUTH", "NULL")
                        .putExtra("RE_ENCRY", "NULL")
                        .putExtra("RE_BAND", re_status_temp)
                        .putExtra("GROUP_NAME", str_group_name)
                        .putExtra("WIZARD_WITH_PW", bool_wizard_with_pw)
                        .putExtra("fromProfile",fromProfile)
                        .putExtra("_id",id);

            }
            else{
                // An authentication string containing Mixed(WPA+WPA2) is sent as WPA2/PSK; any
                // other value, such as WPA2/PSK itself, is passed through as read.
                String temp_auth = chose_item.authentication.contains("Mixed(WPA+WPA2)") ? "WPA2/PSK" : chose_item.authentication;
                //add to set_info
                intent
                        .putExtra("WIFI_NAME", str_Wifi_name)
                        .putExtra("WIFI_PW", str_Wifi_password)
                        .putExtra("OP_MODE", str_operation_mode)
                        .putExtra("ACCOUNT_PW", str_account_password)
                        .putExtra("GUEST_WIFI_NAME", str_guest_Wifi_name)
                        .putExtra("GUEST_WIFI_PW", str_guest_Wifi_password)
                        .putExtra("RE_SSID", chose_item.ssid)
                        .putExtra("RE_BSSID", chose_item.bssid)
                        .putExtra("RE_CHANNEL", chose_item.channel)
                        .putExtra("RE_AUTH", temp_auth)
                        .putExtra("RE_ENCRY", chose_item.encryption)
                        .putExtra("RE_BAND", re_status_temp)
                        .putExtra("GROUP_NAME", str_group_name)
                        .putExtra("WIZARD_WITH_PW", bool_wizard_with_pw)
                        .putExtra("fromProfile",fromProfile)
                        .putExtra("_id",id)
                ;
            }
            // This page is not finished, so going back returns to the discovered list.
            startActivity(intent);
        }
    };
    private View.OnClickListener btn_launch_search = new View.OnClickListener() {

        /**
         * When click search button, start discovering APs on the selected band
         */
        @Override
        public void onClick(View v) {

            Log.d("VigorAP", "Wizard set Range Extender:btn_launch_search()");
            // A band must be selected first; otherwise a toast asks for one.
            if (radio_group_of_channel.getCheckedRadioButtonId() != -1) {
                // While a search or list fetch is still running, a repeated tap only shows a
                // waiting toast.
                if (!is_loading_period) {

                    // Resets the bar, the text and the number, and hides any earlier list before
                    // the new search starts.
                    m_progressbar.setProgress(0);
                    m_progressbar_usage.setText(wizard_set_range_extender.getContext().getResources().getString(R.string.range_extender_search_ap));
                    m_progressbar_usage.setTextColor(wizard_set_range_extender.getContext().getResources().getColor(R.color.default_word_color));

                    percentage_num = 0;
                    m_progressbar_percentage_number.setText(Integer.toString(percentage_num));
                    m_progress_group.setVisibility(View.VISIBLE);
                    m_list_view_ap_discovered_list.setVisibility(View.INVISIBLE);


                    // Recomputed here so the search uses the band checked right now, in the same
                    // mapping the radio listener uses.
                    if (radio_group_of_channel.getCheckedRadioButtonId() == R.id.radio_group_of_channel_24g) {
                        search_type = 1;
                    } else if (radio_group_of_channel.getCheckedRadioButtonId() == R.id.radio_group_of_channel_5g) {
                        search_type = 2;
                    } else if (radio_group_of_channel.getCheckedRadioButtonId() == R.id.radio_group_of_channel_5g_2) {
                        search_type = 3;
                    }


                    // Both flags are set before the request starts so that a no-response during
                    // the scan reruns searching_request and the button stays blocked.
                    is_searching_period = true;
                    is_loading_period = true;

                    get_search_start(false);
                } else {
                    Toast.makeText(wizard_set_range_extender.this, wizard_set_range_extender.getContext().getResources().getString(R.string.toast_search_waiting), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(wizard_set_range_extender.this, wizard_set_range_extender.getContext().getResources().getString(R.string.toast_select_band), Toast.LENGTH_LONG).show();
            }


        }
    };

    /**
     * Builds a one-entry list pairing the band's Scan parameter path with the value "1";
     * search_type 1 and 2 pick 2.4G and 5G, and any other value, including 0, falls to the 5G-2
     * path.
     */
    public ArrayList<Pair<String, String>> get_set_ap_discover() {
        Log.d("VigorAP", "Wizard set Range Extender:get_set_ap_discover()");
        ArrayList<Pair<String, String>> chose_items = new ArrayList<>();

        if (search_type == 1) {
            chose_items.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.Scan", "1"));
        } else if (search_type == 2) {
            chose_items.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.Scan", "1"));
        } else {
            chose_items.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.Scan", "1"));
        }

        return chose_items;
    }

    /**
     * Runs on a new thread because it sleeps; the loop makes 7 passes (i 0 to 6) of 2200 ms, about
     * 15.4 s in all, each adding 5, so a first search goes from 10 to 45 before jumping to 75.
     */
    private void wait_for_search_done() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Log.d("VigorAP", "Wizard set Range Extender:wait_for_search_done() Task start");
                String result = "";
                Log.d("get_add_list_status", "AP discover by wizard.");
                ConnectivityManager connMgr = (ConnectivityManager) wizard_set_range_extender.this.getSystemService(CONNECTIVITY_SERVICE);
                result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchStatus");
                Message msg = new Message();

                try {
                    // The loop only waits and moves the progress; it does not read the scan state
                    // on each pass.
                    for (int i = 0; i <= 6; i++) {
                        Thread.sleep(2200);

                        // Wraps the bar back to 0 at 100, as every progress step in this class
                        // does.
                        if (m_progressbar.getProgress() == 100) {
                            m_progressbar.setProgress(0);
                        }
                        m_progressbar.incrementProgressBy(5);
                        percentage_num += 5;

                        msg = new Message();
                        msg.what = 4; // refresh percentage
                        m_wait_status_handler.sendMessage(msg);
                    }

                    if (m_progressbar.getProgress() == 100) {
                        m_progressbar.setProgress(0);
                    }
                    // Set to 75 outright, whatever the loop reached, to mark the end of the
                    // waiting period.
                    m_progressbar.setProgress(75);
                    percentage_num = 75;
                    msg = new Message();
                    msg.what = 4; // refresh percentage
                    m_wait_status_handler.sendMessage(msg);

                    // The success message is built only after the loop finishes; if the sleep is
                    // interrupted, the last send carries a refresh or an empty what, so
                    // get_search_list is never started.
                    msg = new Message();
                    msg.what = 2; // search succeeded
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_wait_status_handler.sendMessage(msg);

            }
        }).start();

    }

    /**
     * Reads the band's entry count, then entries 1 to count, from DataManager; each entry is a
     * semicolon-separated string split into fields, and fields 0 to 5 become an item.
     */
    private void set_discovered_ap_list() {
        Log.d("VigorAP", "Wizard set Range Extender:set_discovered_ap_list()");

        String num_of_result = "";
        String result = "";
        int num_of_ap_result = 0;

        // Jumps to 90 to show that the list data has arrived and parsing has begun.
        if (m_progressbar.getProgress() == 100) {
            m_progressbar.setProgress(0);
        }
        m_progressbar.setProgress(90);
        percentage_num = 90;
        m_progressbar_percentage_number.setText(Integer.toString(percentage_num));
        search_list = new ArrayList<>();
        String[] result_array = null;
        // A new layout manager is set on every call because the RecyclerView gets a new adapter
        // each time.
        m_list_view_ap_discovered_list.setLayoutManager(new LinearLayoutManager(this));

        if (search_type == 1) {
            num_of_result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.APDiscoveryListNumberOfEntries");
            try {
                // A count that is not a number, such as an empty string, leaves num_of_ap_result
                // at 0, so no entries are read.
                num_of_ap_result = Integer.parseInt(num_of_result);
            } catch (NumberFormatException e) {
                Log.d("VigorAP", "Wizard set Range Extender: set_discovered_ap_list() 2.4G num_of_result is not int");
            }
            // Indices start at 1; example: a count of "3" reads entries 1, 2 and 3.
            for (int i = 1; i <= num_of_ap_result; i++) {
                result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.APDiscoveryList." + i + ".All");
                if (!result.equals("")) {
                    result_array = result.split(";");
                    Log.d("VigorAP", "Wizard set Range Extender: set_discovered_ap_list() 2.4G" + " index=" + i + " data=" + result);
                    // Entries with fewer than 6 fields are skipped; those with an empty field 0 or
                    // a field 5 containing WEP are left out too.
                    if (result_array.length >= 6) {
                        if (!result_array[0].equals("") && !result_array[5].contains("WEP")) {
                            ap_discover_element_adapter.ap_discover_item item = new ap_discover_element_adapter.ap_discover_item(
                                    false, result_array[0], result_array[1], result_array[2], result_array[3], result_array[4], result_array[5]);
                            search_list.add(item);
                        }
                    }
                }
            }
        } else if (search_type == 2) {
            num_of_result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.APDiscoveryListNumberOfEntries");
            try {
                num_of_ap_result = Integer.parseInt(num_of_result);
            } catch (NumberFormatException e) {
                Log.d("VigorAP", "Wizard set Range Extender: set_discovered_ap_list() 5G num_of_result is not int");
            }
            for (int i = 1; i <= num_of_ap_result; i++) {
                result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.APDiscoveryList." + i + ".All");
                if (!result.equals("")) {
                    result_array = result.split(";");
                    Log.d("VigorAP", "Wizard set Range Extender: set_discovered_ap_list() 5G" + " index=" + i + " data=" + result);
                    if (result_array.length >= 6) {
                        if (!result_array[0].equals("") && !result_array[5].contains("WEP")) {
                            ap_discover_element_adapter.ap_discover_item item = new ap_discover_element_adapter.ap_discover_item(
                                    false, result_array[0], result_array[1], result_array[2], result_array[3], result_array[4], result_array[5]);
                            search_list.add(item);
                        }
                    }
                }
            }
        } else {//5g2
            num_of_result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.APDiscoveryListNumberOfEntries");
            try {
                num_of_ap_result = Integer.parseInt(num_of_result);
            } catch (NumberFormatException e) {
                Log.d("VigorAP", "Wizard set Range Extender: set_discovered_ap_list() 5G-2 num_of_result is not int");
            }
            for (int i = 1; i <= num_of_ap_result; i++) {
                result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.APDiscoveryList." + i + ".All");
                if (!result.equals("")) {
                    result_array = result.split(";");
                    Log.d("VigorAP", "Wizard set Range Extender: set_discovered_ap_list() 5G-2" + " index=" + i + " data=" + result);
                    if (result_array.length >= 6) {
                        if (!result_array[0].equals("") && !result_array[5].contains("WEP")) {
                            ap_discover_element_adapter.ap_discover_item item = new ap_discover_element_adapter.ap_discover_item(
                                    false, result_array[0], result_array[1], result_array[2], result_array[3], result_array[4], result_array[5]);
                            search_list.add(item);
                        }
                    }
                }
            }
        }

        // A new adapter replaces the old one, so any earlier selection is lost.
        adapter_item = new ap_discover_element_adapter(this, search_list);
        m_list_view_ap_discovered_list.setAdapter(adapter_item);


        // Progress reaches 100 here, whatever the branch below decides to show.
        m_progressbar.setProgress(100);
        percentage_num = 100;
        m_progressbar_percentage_number.setText(Integer.toString(percentage_num));

        // result_array keeps only the last entry string that was split. It is null when the count
        // was 0 or every entry was empty, and it has length 0 only when that entry held nothing
        // but semicolons, such as ";;;". Otherwise the list is shown, whatever number of items
        // passed the filter.
        if (result_array == null) {//no find any ap
            m_progressbar_usage.setText(getContext().getResources().getString(R.string.range_extender_no_ap_around));
            m_progressbar_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
        } else if (result_array.length != 0) {
            m_progress_group.setVisibility(View.INVISIBLE);
            m_list_view_ap_discovered_list.setVisibility(View.VISIBLE);
        } else {
            m_progressbar_usage.setText(getContext().getResources().getString(R.string.range_extender_no_ap_around));
            m_progressbar_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
        }

        // Unlocks the search button for a new search on any band.
        is_loading_period = false;
    }

    /**
     * Second stage: queues the band's entry-count request, then its entry-info request, then a
     * Done state whose PostData action makes update_UI_handler call set_discovered_ap_list.
     */
    private void get_search_list(boolean is_retry) {
        Log.d("VigorAP", "Wizard set Range Extender:get_search_list()");
        if (m_progressbar.getProgress() == 100) {
            m_progressbar.setProgress(0);
        }
        // The bar grows by 5 from where the waiting thread left it; example: 75 becomes 80 on the
        // first call.
        m_progressbar.incrementProgressBy(5);
        percentage_num += 5;
        m_progressbar_percentage_number.setText(Integer.toString(percentage_num));

        device_info CPE = ((device_info) getApplicationContext());
        Queue<FSMStates> states = new LinkedList<>();
        // search_type 1 and 2 choose 2.4G and 5G; any other value uses the 5G-2 requests.
        if (search_type == 1) {
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover24GNumOfEntry, null));
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover24GInfo, null));
        } else if (search_type == 2) {
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover5GNumOfEntry, null));
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover5GInfo, null));

        } else {
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover5G2NumOfEntry, null));
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover5G2Info, null));
        }
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));
        // Passing this activity with the state queue gives the Client's request a way back to this
        // page.
        Request request = new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, wizard_set_range_extender.this);
        // Credentials come from device_info, which onCreate set to admin/admin when the wizard
        // carries no password.
        Client client = new Client(true, request, CPE.get_tr069_protocol(), CPE.get_tr069_url(), CPE.get_device_mac(), CPE.get_device_account(), CPE.get_device_pwd(), true);
        client.start();

        // Only the first call resets the failure count and builds loading_request; retries enter
        // with is_retry true and reuse both.
        if (!is_retry) {
            m_progressbar_usage.setText(getContext().getResources().getString(R.string.range_extender_please_wait));
            loading_fail_count = 0;
            // Each rerun raises loading_fail_count, adds 2 to the progress and fetches the list
            // again, so update_UI_handler's limit of 3 counts these calls.
            loading_request = new Callable<Void>() {
                public Void call() throws Exception {
                    wizard_set_range_extender.this.loading_fail_count++;
                    if (m_progressbar.getProgress() == 100) {
                        m_progressbar.setProgress(0);
                    }
                    m_progressbar.incrementProgressBy(2);
                    percentage_num += 2;
                    m_progressbar_percentage_number.setText(Integer.toString(percentage_num));

                    wizard_set_range_extender.this.get_search_list(true);
                    return null;
                }
            };
        }

    }


    /**
     * First stage: queues the band's scan-start request followed by a Done state whose
     * SendRequestDone action makes update_UI_handler start the waiting thread.
     */
    private void get_search_start(boolean is_retry) {
        Log.d("VigorAP", "Wizard set Range Extender:get_search_start()");
        if (m_progressbar.getProgress() == 100) {
            m_progressbar.setProgress(0);
        }
        // The bar moves by 10 from where it is, while percentage_num is set to exactly 10;
        // example: a retry after 10 makes the bar 12 then 22, while the number shows 12 then 10.
        m_progressbar.incrementProgressBy(10);
        percentage_num = 10;
        m_progressbar_percentage_number.setText(Integer.toString(percentage_num));

        device_info CPE = ((device_info) getApplicationContext());
        Queue<FSMStates> states = new LinkedList<>();
        // search_type 1 and 2 choose 2.4G and 5G; any other value starts the 5G-2 scan.
        if (search_type == 1) {
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Start24GAPDiscover, null));
        } else if (search_type == 2) {
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Start5GAPDiscover, null));
        } else {
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Start5G2APDiscover, null));
        }
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SendRequestDone));
        Request request = new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, wizard_set_range_extender.this);
        Client client = new Client(true, request, CPE.get_tr069_protocol(), CPE.get_tr069_url(), CPE.get_device_mac(), CPE.get_device_account(), CPE.get_device_pwd(), true);
        client.start();

        // As in get_search_list, only the first call resets loading_fail_count and builds
        // searching_request.
        if (!is_retry) {
            loading_fail_count = 0;
            searching_request = new Callable<Void>() {
                public Void call() throws Exception {
                    wizard_set_range_extender.this.loading_fail_count++;
                    if (m_progressbar.getProgress() == 100) {
                        m_progressbar.setProgress(0);
                    }
                    m_progressbar.incrementProgressBy(2);
                    percentage_num += 2;
                    m_progressbar_percentage_number.setText(Integer.toString(percentage_num));

                    wizard_set_range_extender.this.get_search_start(true);
                    return null;
                }
            };
        }

    }

    /**
     * Posts Retry while lose_socket_count is at most 2 and RetryFail after that, and increments
     * only after posting; example: counts 0, 1 and 2 retry, and 3 gives up.
     */
    public void retry() {
        Log.d("VigorAP", "Wizard set Range Extender:retry()");
        Message msg = new Message();
        if (lose_socket_count <= 2) {
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry,false);
        }else{
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail,false);
        }
        update_UI_handler.sendMessage(msg);
        lose_socket_count++;

    }

    /**
     * Wraps the action in a Message so that code on any thread can hand results to
     * update_UI_handler, which applies them on the handler's thread.
     */
    public void send_update_UI_message(UpdateUIMessage msg) {
        Message message = new Message();
        message.obj = msg;
        update_UI_handler.sendMessage(message);
    }

    /**
     * Returns the instance registered in onStart, giving code without a reference to this page a
     * way to reach retry and send_update_UI_message.
     */
    public static wizard_set_range_extender get_instance() {
        if (this_instance == null) {
            this_instance = new wizard_set_range_extender();
        }
        return this_instance;
    }
}

/*
 * Shows the Wi-Fi and mesh settings a setup wizard collected, together with the nodes the user
 * picked. On Apply it sends that node list to the selected device, follows the join, and finally
 * shows a group status table. The work runs in three phases, each marked by one Boolean flag:
 * sending the add list (is_apply_add_list), polling the add status from a background thread
 * (is_get_add_status), and fetching the group status (is_get_add_result). Each device exchange
 * starts a Client with a two-state queue whose Done state names the UpdateUIAction that
 * update_UI_handler reacts to, while the polling thread reports to static_handler with integer
 * codes. Both buttons refuse to act while any flag is set, and failed requests are resent through
 * stored Callables that share fail_count.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Constants.Actions;
import com.Altabex.altabex.vigormesh.Constants.RequestMessages;
import com.Altabex.altabex.vigormesh.Constants.UpdateUIAction;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Holds every view of the apply screen together with the phase flags, counters and retry Callables
 * that the click listeners, the two handlers and the polling thread share.
 */
public class show_chose_mesh_nodes extends AppCompatActivity {

    /**
     * Chosen nodes from the MESH_NODES_LIST extra. A null or empty list gives the
     * finish/back-to-search layout and a count of 0. A non-empty list gives the Cancel/Apply
     * layout and is the source of the string built in get_set_add_list_struct.
     */
    private ArrayList<mesh_nodes_list_adapter.ap_list_item> mesh_nodes_list;
    private ImageView m_wizard_setup_progressbar;

    private RelativeLayout m_loading_mesh_add_list_progress_bar_group;
    private TextView m_loading_mesh_add_list_progress_bar_usage ;

    private ProgressBar m_loading_mesh_add_list_progress_bar;
    private TextView m_setup_mesh_node_numbers_usage;
    private LinearLayout m_apply_info_group;
    private LinearLayout m_setup_mesh_node_numbers_group;
    private LinearLayout m_mesh_group_status_group;

    private TextView m_Wifi_name;
    private TextView m_Wifi_password;
    private TextView m_group_name;
    private TextView m_guest_wifi_name;
    private TextView m_guest_wifi_password;
    private TextView m_show_guest_wifi_name;
    private TextView m_show_guest_wifi_password;
    private TextView m_label_number_of_chosen_nodes;

    private TextView m_show_chose_mesh_nodes_result_usage;
    private TextView m_show_chose_mesh_nodes_result_title_mes;

    private Button m_btn_apply;
    private Button m_btn_rechoice_mesh_node;

    private TextView m_progressbar_percentage_number;
    private TextView m_total_num;
    private TextView m_alive_num;
    private TextView m_lose_num;

    /**
     * Private preferences file named loacl_database. onStart reads the Wi-Fi, guest Wi-Fi and mesh
     * group entries from it, and each entry falls back to the text NULL when absent.
     */
    SharedPreferences m_loacl_database;

    /**
     * Progress percentage written by both the main thread and the polling thread. The phases move
     * it from 1, up to at most 75 while polling, to 80 after polling, 85 when the group status is
     * requested, 86 to 95 while rows are filled, and 100 when done.
     */
    private int num_perce = 0;
    /**
     * True from handler code 2 until set_mesh_group_list finishes or the group status request is
     * given up. While true, retries use get_add_list_result.
     */
    private Boolean is_get_add_result = false;
    /**
     * True while the polling thread waits for the add to finish. It is set on a successful
     * SaveComplete and cleared by handler codes 1, 2 or 3. Retry and no-response events during
     * this phase resend nothing.
     */
    private Boolean is_get_add_status = false;
    /**
     * True from the Apply click until SaveComplete, or until the add-list request is given up
     * after no response, a retry failure or missing Wi-Fi. While true, retries use retry_request.
     */
    private Boolean is_apply_add_list = false;

    /**
     * Value of the fromDevices extra, default 0. When it is 1, the settings summary is hidden and
     * the exit button opens MainDevices rather than MainDashboard.
     */
    private int fromDevices;

    /**
     * Retries made by the current phase's Callable. Each phase resets it to 0 on its first
     * attempt, and DeviceNoResponse resends only while it is below 3. A phase therefore makes at
     * most four requests: the first one plus three retries.
     */
    private int fail_count = 0;
    /**
     * Counts calls to retry(). It is only ever incremented, so the first three calls post Retry
     * and every later call, in any phase, posts RetryFail.
     */
    private int lose_socket_count = 0;
    /**
     * Round counter of the polling loop in get_add_list_status_task, kept as a field; it runs from
     * 0 to 80.
     */
    private int ask_counter = 0;

    /**
     * Static reference to the most recently created instance. It is set in onCreate and returned
     * by getContext, and the resource lookups throughout this class go through it.
     */
    private static Context m_page_context;

    private custom_progress_dialog m_progress_dialog_saving;

    /**
     * Most recently started instance, set in onStart and returned by get_instance.
     */
    private static show_chose_mesh_nodes this_instance;
    /**
     * Resends the add list with is_retry true after incrementing fail_count. It is built on the
     * first attempt of set_add_mesh_node_detail.
     */
    private Callable<Void> retry_request;
    /**
     * Repeats the group status request with is_retry true after incrementing fail_count. It is
     * built on the first call of get_add_list_in_main.
     */
    private Callable<Void> get_add_list_result;

    /**
     * Eight fixed rows for group members. set_mesh_group_list writes member i's fourth field into
     * m_ap_i_mac and its status label into m_ap_i_mac_label, then hides every row past the member
     * count.
     */
    private TextView m_ap_1_mac;
    private TextView m_ap_2_mac;
    private TextView m_ap_3_mac;
    private TextView m_ap_4_mac;
    private TextView m_ap_5_mac;
    private TextView m_ap_6_mac;
    private TextView m_ap_7_mac;
    private TextView m_ap_8_mac;

    private TextView m_ap_1_mac_label;
    private TextView m_ap_2_mac_label;
    private TextView m_ap_3_mac_label;
    private TextView m_ap_4_mac_label;
    private TextView m_ap_5_mac_label;
    private TextView m_ap_6_mac_label;
    private TextView m_ap_7_mac_label;
    private TextView m_ap_8_mac_label;

    /**
     * Receives codes from the polling thread. It is created during field initialisation, so it
     * binds to the looper of the thread that constructs the activity, and handleMessage runs there
     * rather than on the worker thread.
     */
    public final static_handler m_wds_connect_status_handler = new static_handler(this);

    // message codes: 1 = add failed, 2 = add succeeded, 3 = add rejected, 4 = refresh percentage
    private static class static_handler extends Handler {

        /**
         * Weak reference, so queued messages do not keep a finished activity reachable;
         * handleMessage drops any message that arrives after the activity has been collected.
         */
        private final WeakReference<show_chose_mesh_nodes> m_activity;

        public static_handler(show_chose_mesh_nodes mesh_nodes_instance) {
            m_activity = new WeakReference<show_chose_mesh_nodes>(mesh_nodes_instance);
        }

        @Override
        public void handleMessage(Message msgTemp) {
            final show_chose_mesh_nodes mesh_nodes_instance = m_activity.get();
            if(mesh_nodes_instance == null)
                return;

            // Codes 1, 2 and 3 are sent once, at the end of polling. Code 4 arrives after every
            // polling round and refreshes the percentage text from num_perce.
            switch (msgTemp.what) {

                // The add finished. The flags move from the polling phase to the result phase
                // before the group request goes out, so a failure during that fetch is routed to
                // get_add_list_result.
                case 2:
                    android.util.Log.d("VigorAP","show mesh nodes in wizard: SEARCH_SUCCEED");
                    mesh_nodes_instance.is_get_add_status = false;
                    mesh_nodes_instance.is_get_add_result = true;
                    mesh_nodes_instance.get_add_list_in_main(false);
                    break;
                // The add failed. The bar goes back to 0, the failure text turns the warning
                // colour and the polling phase ends; is_get_add_result stays false, so both
                // buttons work again.
                case 1:
                    android.util.Log.d("VigorAP","show mesh nodes in wizard: SEARCH_FAIL");
                    mesh_nodes_instance.m_loading_mesh_add_list_progress_bar.setProgress(0);
                    mesh_nodes_instance.m_loading_mesh_add_list_progress_bar_usage.setText(mesh_nodes_instance.getResources().getString(R.string.toast_add_mesh_node_failed));
                    mesh_nodes_instance.m_loading_mesh_add_list_progress_bar_usage.setTextColor(mesh_nodes_instance.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(mesh_nodes_instance, mesh_nodes_instance.getResources().getString(R.string.toast_add_mesh_node_failed), Toast.LENGTH_SHORT ).show();
                    mesh_nodes_instance.is_get_add_status = false;

                    break;
                // The device rejected the add. The reset is the same as for code 1, but with the
                // reject text and a long toast.
                case 3:
                    android.util.Log.d("VigorAP","show mesh nodes in wizard: SEARCH_REJECT");
                    mesh_nodes_instance.m_loading_mesh_add_list_progress_bar.setProgress(0);
                    mesh_nodes_instance.m_loading_mesh_add_list_progress_bar_usage.setText(mesh_nodes_instance.getResources().getString(R.string.search_add_request_reject));
                    mesh_nodes_instance.m_loading_mesh_add_list_progress_bar_usage.setTextColor(mesh_nodes_instance.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(mesh_nodes_instance, mesh_nodes_instance.getResources().getString(R.string.toast_add_mesh_node_reject), Toast.LENGTH_LONG ).show();
                    mesh_nodes_instance.is_get_add_status = false;
                    Log.d("Flag","SEARCH_REJECT m_is_searching_period=false");

                    break;
                // Only the text changes here, because the polling thread has already set the bar
                // itself.
                case 4:
                    android.util.Log.d("VigorAP","show mesh nodes in wizard: UPDATE_UI");
                    mesh_nodes_instance.m_progressbar_percentage_number.setText(Integer.toString(mesh_nodes_instance.num_perce));
                    break;
            }
        }
    }

    /**
     * Binds the views, then picks one of three button layouts depending on whether the node list
     * is null, empty or filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_chose_mesh_nodes);
        android.util.Log.d("VigorAP","show mesh nodes in wizard:onCreate()");

        // Stored before any getContext() call below, because the button set-up reads its strings
        // and colours through it.
        m_page_context = this;

        Intent intent = getIntent();
        // Unchecked cast of the serialized extra. A missing extra leaves the list null, which the
        // branches below treat like an empty list except for the finish-button string.
        mesh_nodes_list = (ArrayList<mesh_nodes_list_adapter.ap_list_item>)intent.getSerializableExtra("MESH_NODES_LIST");

        m_Wifi_name = (TextView)findViewById(R.id.show_apply_Wifi_name);
        m_Wifi_password = (TextView)findViewById(R.id.show_apply_Wifi_password);
        m_group_name = (TextView)findViewById(R.id.show_apply_mesh_group_name);

        m_guest_wifi_name = (TextView)findViewById(R.id.label_check_guest_wifi_name);
        m_guest_wifi_password = (TextView)findViewById(R.id.label_check_guest_wifi_password);

        m_show_guest_wifi_name = (TextView)findViewById(R.id.show_guest_wifi_name);
        m_show_guest_wifi_password = (TextView)findViewById(R.id.show_guest_wifi_password);

        m_wizard_setup_progressbar = (ImageView)findViewById(R.id.wizard_setup_progressbar);
        m_show_chose_mesh_nodes_result_title_mes = (TextView)findViewById(R.id.show_chose_mesh_nodes_result_title_mes);
        m_show_chose_mesh_nodes_result_usage = (TextView)findViewById(R.id.show_chose_mesh_nodes_result_usage);
        m_apply_info_group = (LinearLayout)findViewById(R.id.apply_info_group);
        m_label_number_of_chosen_nodes = (TextView)findViewById(R.id.label_number_of_chosen_nodes);

        m_btn_apply = (Button) findViewById(R.id.apply_mesh_nodes);
        m_btn_rechoice_mesh_node = (Button) findViewById(R.id.rechoice_mesh_node);

        m_loading_mesh_add_list_progress_bar_group = (RelativeLayout)findViewById(R.id.loading_mesh_add_list_progress_bar_group);
        m_loading_mesh_add_list_progress_bar_usage = (TextView) findViewById(R.id.loading_mesh_add_list_progress_bar_usage);
        m_loading_mesh_add_list_progress_bar = (ProgressBar) findViewById(R.id.loading_mesh_add_list_progress_bar);
        m_setup_mesh_node_numbers_usage = (TextView)findViewById(R.id.setup_mesh_node_numbers_usage);
        m_setup_mesh_node_numbers_group = (LinearLayout)findViewById(R.id.setup_mesh_node_numbers_group);

        m_progressbar_percentage_number = (TextView)findViewById(R.id.progressbar_percentage_number);
        m_mesh_group_status_group = (LinearLayout)findViewById(R.id.mesh_group_status_group);

        m_total_num = (TextView)findViewById(R.id.total_num);
        m_alive_num = (TextView)findViewById(R.id.alive_num);
        m_lose_num = (TextView)findViewById(R.id.lose_num);

        m_ap_1_mac = (TextView)findViewById(R.id.ap_1_mac);
        m_ap_2_mac = (TextView)findViewById(R.id.ap_2_mac);
        m_ap_3_mac = (TextView)findViewById(R.id.ap_3_mac);
        m_ap_4_mac = (TextView)findViewById(R.id.ap_4_mac);
        m_ap_5_mac = (TextView)findViewById(R.id.ap_5_mac);
        m_ap_6_mac = (TextView)findViewById(R.id.ap_6_mac);
        m_ap_7_mac = (TextView)findViewById(R.id.ap_7_mac);
        m_ap_8_mac = (TextView)findViewById(R.id.ap_8_mac);

        m_ap_1_mac_label= (TextView)findViewById(R.id.label_ap_1);
        m_ap_2_mac_label= (TextView)findViewById(R.id.label_ap_2);
        m_ap_3_mac_label= (TextView)findViewById(R.id.label_ap_3);
        m_ap_4_mac_label= (TextView)findViewById(R.id.label_ap_4);
        m_ap_5_mac_label= (TextView)findViewById(R.id.label_ap_5);
        m_ap_6_mac_label= (TextView)findViewById(R.id.label_ap_6);
        m_ap_7_mac_label= (TextView)findViewById(R.id.label_ap_7);
        m_ap_8_mac_label= (TextView)findViewById(R.id.label_ap_8);

        // Opened here so that onStart can refill the summary every time the screen becomes
        // visible.
        m_loacl_database = getSharedPreferences("loacl_database", MODE_PRIVATE);

        //click method
        m_btn_apply.setOnClickListener(btn_launch_apply);
        // Both listeners first check the three phase flags and only show a waiting toast while any
        // phase runs.
        m_btn_rechoice_mesh_node.setOnClickListener(btn_launch_next);
        //initiate the view
        m_loading_mesh_add_list_progress_bar_group.setVisibility(View.INVISIBLE);
        // The progress group and the status table stay hidden until start_wds_connect and
        // set_mesh_group_list show them.
        m_mesh_group_status_group.setVisibility(View.INVISIBLE);

        // Nothing chosen: Apply is relabelled back-to-search and the other button becomes a finish
        // button. btn_launch_apply later recognises this layout by that label together with a
        // count of 0.
        if(mesh_nodes_list == null) {

            m_btn_rechoice_mesh_node.setText(getContext().getResources().getString(R.string.common_finish));
            m_btn_rechoice_mesh_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
            m_btn_rechoice_mesh_node.setBackgroundResource(R.drawable.btn_style_red);

            m_btn_apply.setText(getContext().getResources().getString(R.string.btn_back_to_search));
            m_btn_apply.setTextColor(getContext().getResources().getColor(R.color.default_theme));
            m_btn_apply.setBackgroundResource(R.drawable.btn_style_long_with_white);

            if (Build.VERSION.SDK_INT > 23)
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3_png);
            else
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3_png);
        }
        else if(mesh_nodes_list.size() == 0) {
            m_btn_rechoice_mesh_node.setText(getContext().getResources().getString(R.string.btn_finish));
            m_btn_rechoice_mesh_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
            m_btn_rechoice_mesh_node.setBackgroundResource(R.drawable.btn_style_red);

            m_btn_apply.setText(getContext().getResources().getString(R.string.btn_back_to_search));
            m_btn_apply.setTextColor(getContext().getResources().getColor(R.color.default_theme));
            m_btn_apply.setBackgroundResource(R.drawable.btn_style_long_with_white);

            if (Build.VERSION.SDK_INT > 23)
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3_png);
            else
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3_png);
        }
        else {

            // Nodes chosen: a grey Cancel button and a red Apply button, with the second wizard
            // image.
            m_btn_rechoice_mesh_node.setText(getContext().getResources().getString(R.string.btn_cancel));
            m_btn_rechoice_mesh_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
            m_btn_rechoice_mesh_node.setBackgroundResource(R.drawable.btn_style_long_with_gray);

            m_btn_apply.setText(getContext().getResources().getString(R.string.common_apply));
            m_btn_apply.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
            m_btn_apply.setBackgroundResource(R.drawable.btn_style_red);

            if (Build.VERSION.SDK_INT > 23)
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2_png);
            else
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2_png);
        }

        // Read a second time from the same intent; this value also decides where go_to_next_page
        // leads.
        fromDevices = getIntent().getIntExtra("fromDevices", 0);
        if(fromDevices == 1){
            m_apply_info_group.setVisibility(View.INVISIBLE);
        }

        android.util.Log.d("VigorAP","show mesh nodes in wizard:onCreate() Finish");
    }

    /**
     * Refreshes the summary from preferences each time the screen starts, so entries saved while
     * the screen was stopped show up.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Guest Wi-Fi rows are shown only when the ENABLE_GUEST_WIFI flag is true and a guest name
        // other than the NULL default is stored.
        Boolean enable_guest_wifi_name = m_loacl_database.getBoolean("ENABLE_GUEST_WIFI", false);

        m_Wifi_name.setText(m_loacl_database.getString("WIFI_NAME", "NULL"));
        m_Wifi_password.setText(m_loacl_database.getString("WIFI_PW", "NULL"));
        m_group_name.setText(m_loacl_database.getString("MESH_GROUP_NAME", "NULL"));

        // Hides both the labels and the values, so no empty guest rows remain.
        if(m_loacl_database.getString("GUEST_WIFI_NAME", "NULL").equals("NULL") || !enable_guest_wifi_name) {
            m_guest_wifi_name.setVisibility(View.GONE);
            m_guest_wifi_password.setVisibility(View.GONE);

            m_show_guest_wifi_name.setVisibility(View.GONE);
            m_show_guest_wifi_password.setVisibility(View.GONE);
        }
        else{
            m_show_guest_wifi_name.setText(m_loacl_database.getString("GUEST_WIFI_NAME", "NULL"));
            m_show_guest_wifi_password.setText(m_loacl_database.getString("GUEST_WIFI_PW", "NULL"));
        }

        // This label also serves as state: btn_launch_apply compares it with "0" to decide whether
        // Apply means back-to-search.
        if(mesh_nodes_list == null)
            m_label_number_of_chosen_nodes.setText("0");
        else if(mesh_nodes_list.size() == 0)
            m_label_number_of_chosen_nodes.setText("0");
        else
            m_label_number_of_chosen_nodes.setText(Integer.toString(mesh_nodes_list.size()));

        // Registers this screen as the current app state before exposing the instance through
        // get_instance.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.show_chose_mesh_nodes);
        this_instance = this;

        android.util.Log.d("VigorAP","show mesh nodes in wizard:onStart() Finish");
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

        android.util.Log.d("VigorAP","show mesh nodes in wizard:onStop() Finish");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        android.util.Log.d("VigorAP","show mesh nodes in wizard:onDestroy() Finish");
    }

    public static Context getContext() {
        android.util.Log.d("VigorAP","show mesh nodes in wizard: getContext");
        return m_page_context;
    }

    /**
     * Opens the devices list when the wizard was started from it (fromDevices == 1), otherwise the
     * dashboard. This activity is not finished here.
     */
    private void go_to_next_page() {
        android.util.Log.d("VigorAP","show mesh nodes in wizard:go_to_next_page()");
        Intent intent = new Intent();
        if(fromDevices == 1){
            intent.setClass(this, MainDevices.class);
        }else{
            intent.setClass(this, MainDashboard.class);
        }
        startActivity(intent);
    }

    /**
     * Apply button. In the nothing-chosen layout it returns to the node choice screen; otherwise
     * it starts the add-list phase.
     */
    private View.OnClickListener btn_launch_apply = new View.OnClickListener() {
        public void onClick(View v) {
            android.util.Log.d("VigorAP", "show mesh nodes in wizard:btn_launch_apply()");

            // A running phase blocks a second start, so only one add flow runs at a time.
            if(is_apply_add_list || is_get_add_status || is_get_add_result){
                Toast.makeText(show_chose_mesh_nodes.this, getContext().getResources().getString(R.string.toast_add_mesh_node_waiting), Toast.LENGTH_LONG).show();
            }
            else if( (m_label_number_of_chosen_nodes.getText().toString().equals("0")) && (m_btn_apply.getText().toString().equals(getContext().getResources().getString(R.string.btn_back_to_search)) ) ){
                // Reached only when the count is 0 and the button still reads back-to-search,
                // which is the layout onCreate sets for a null or empty list.
                Intent intent = new Intent();
                intent.setClass(show_chose_mesh_nodes.this, choice_list_apply_mesh_nodes.class);
                startActivity(intent);
            }
            else {
                m_show_chose_mesh_nodes_result_usage.setText(getContext().getResources().getString(R.string.remind_mesh_setup_usage));
                if (Build.VERSION.SDK_INT > 23)
                    m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2);
                else
                    m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2_png);

                Log.d("btn_launch_apply", "click!!!");

                // Set before the request is sent, so a DeviceNoResponse or Retry event for that
                // request selects retry_request.
                is_apply_add_list = true;
                set_add_mesh_node_detail(false);
            }
        }
    };

    /**
     * Second button, shown as Cancel, Finish or finish depending on state. It leaves the screen
     * unless a phase is running.
     */
    private View.OnClickListener btn_launch_next = new View.OnClickListener() {
        public void onClick(View v) {
            android.util.Log.d("VigorAP","show mesh nodes in wizard:btn_launch_next()");

            if(is_apply_add_list || is_get_add_status || is_get_add_result){
                Toast.makeText(show_chose_mesh_nodes.this, getContext().getResources().getString(R.string.toast_add_mesh_node_waiting), Toast.LENGTH_LONG).show();

            }
            else
                go_to_next_page();
        }
    };

    /**
     * Builds the parameters that describe the add list: the list itself, plus a SyncConfig entry
     * set to Wizard. The list string is the node count followed by one mac,model_id,name entry per
     * node, each after a semicolon. For example, nodes with macs A and B, models 1 and 2 and names
     * x and y give "2;A,1,x;B,2,y".
     */
    public ArrayList<Pair<String, String>> get_set_add_list_struct(){
        android.util.Log.d("VigorAP","show mesh nodes in wizard:get_set_add_list_struct()");

        // Starts with the count, so the entries that follow can be checked against it.
        String mesh_add_list = Integer.toString(mesh_nodes_list.size());
        int num_of_mesh_nodes = mesh_nodes_list.size();
        ArrayList<Pair<String, String>> send_set_add_list_parameter = new ArrayList<Pair<String, String>>();

        if(num_of_mesh_nodes > 0) {
            for(int index=0; index<num_of_mesh_nodes; index++){
                mesh_add_list = mesh_add_list  + ";" + mesh_nodes_list.get(index).mac + "," + mesh_nodes_list.get(index).model_id + "," + mesh_nodes_list.get(index).name;
            }

            // Both pairs are added only when at least one node exists; for an empty list the
            // method returns an empty ArrayList.
            Pair<String, String> SetAddList = new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.AddList", mesh_add_list);
            send_set_add_list_parameter.add(SetAddList);
            Pair<String, String> SetAddListType = new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "Wizard"); //add list by wizard
            send_set_add_list_parameter.add(SetAddListType);

        }
        // For an empty node list this logs just "0".
        android.util.Log.d("VigorAP","show mesh nodes in wizard:mesh_add_list = " + mesh_add_list);

        return send_set_add_list_parameter;
    }

    /**
     * Handles PostData after the group status request. It reads the GroupStatus string from
     * DataManager, fills up to eight member rows, hides the rest, shows the total, online and lost
     * counts, and switches the screen to its finished layout. The string is a count followed by
     * one comma-separated entry per member after each semicolon: field 0 is the status, where "0"
     * means offline, and field 3 is the text shown in the row.
     */
    private void set_mesh_group_list(){

        // 86 continues from the 85 set by get_add_list_in_main.
        num_perce = 86;
        m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
        m_progressbar_percentage_number.setText(Integer.toString(num_perce));

        int total_count = 0;
        String[] group_status = null;
        String[] group = null;
        String member_string = null;
        int online_count = 0;

        // An empty result leaves total_count at 0, so all eight rows are hidden and all three
        // counts read 0.
        String result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupStatus");
        if( ! result.equals("") ) {
            android.util.Log.d("VigorAP", "Show mesh nodes in wizard: set_mesh_group_list() result=" + result);
            group = result.split(";");
            total_count = 0;
            try {
                // If the count is not a number, total_count stays 0. In that case no member rows
                // are filled and the total shows 0.
                total_count = Integer.parseInt(group[0]);
            }
            catch (NumberFormatException nfe){
                android.util.Log.d("VigorAP", "Show mesh nodes in wizard: set_mesh_search_list() group[0] is not int");
            }
        }

        m_total_num.setText(Integer.toString(total_count));

        // Members are numbered from 1 because group[0] holds the count, and the loop expects at
        // least total_count entries after it. Members beyond the eighth still count toward
        // online_count but fall through the switch without a row.
        for(int index=1; index<=total_count; index++){

            android.util.Log.d("VigorAP", "Show mesh nodes in wizard: set_mesh_group_list() index=" + index);

            // Each member adds one percent, capped at 95. With 12 members the figure goes 87, 88,
            // and so on up to 95, where it stays for the last three.
            if(num_perce >= 95)
                num_perce = 95;
            else
                num_perce = num_perce + 1;

            m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
            m_progressbar_percentage_number.setText(Integer.toString(num_perce));
            member_string = group[index];
            group_status = member_string.split(",");

            // Any status other than "0" counts as online, including values that are not numbers.
            if(!group_status[0].equals("0"))
                online_count ++;

            switch (index){
                // The first member gets the root label whatever its status.
                case 1:
                    //check the root device status
                    if(!group_status[0].equals("0"))
                        m_ap_1_mac_label.setText(getContext().getResources().getString(R.string.root_device_label));
                    else
                        m_ap_1_mac_label.setText(getContext().getResources().getString(R.string.root_device_label));

                    // Each entry needs at least four comma-separated fields for this lookup.
                    m_ap_1_mac.setText(group_status[3]);
                    break;
                case 2:
                    //check the Ap2 device status
                    if(!group_status[0].equals("0"))
                        m_ap_2_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        m_ap_2_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    m_ap_2_mac.setText(group_status[3]);
                    break;
                case 3:
                    //check the Ap3 device status
                    if(!group_status[0].equals("0"))
                        m_ap_3_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        m_ap_3_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    m_ap_3_mac.setText(group_status[3]);
                    break;
                case 4:
                    //check the Ap4 device status
                    if(!group_status[0].equals("0"))
                        m_ap_4_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        m_ap_4_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    m_ap_4_mac.setText(group_status[3]);
                    break;
                case 5:
                    //check the Ap5 device status
                    if(!group_status[0].equals("0"))
                        m_ap_5_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        m_ap_5_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    m_ap_5_mac.setText(group_status[3]);
                    break;
                case 6:
                    //check the Ap6 device status
                    if(!group_status[0].equals("0"))
                        m_ap_6_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        m_ap_6_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    m_ap_6_mac.setText(group_status[3]);
                    break;
                case 7:
                    //check the Ap7 device status
                    if(!group_status[0].equals("0"))
                        m_ap_7_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        m_ap_7_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    m_ap_7_mac.setText(group_status[3]);
                    break;
                // For the eighth row an offline member gets lost_device_label, where rows two to
                // seven use offline_device_label.
                case 8:
                    //check the Ap8 device status
                    if(!group_status[0].equals("0"))
                        m_ap_8_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        m_ap_8_mac_label.setText(getContext().getResources().getString(R.string.lost_device_label));

                    m_ap_8_mac.setText(group_status[3]);
                    break;
            }
        }

        // Hides rows total_count+1 through 8. Because the increment comes before the switch, a
        // total_count of 3 runs cases 4 to 8, and a total_count of 8 or more never enters the loop
        // body.
        for(int index=total_count; index < 8; ){
            index++;
            switch (index){
                case 1:
                    m_ap_1_mac.setVisibility(View.GONE);
                    m_ap_1_mac_label.setVisibility(View.GONE);
                    break;
                case 2:
                    m_ap_2_mac.setVisibility(View.GONE);
                    m_ap_2_mac_label.setVisibility(View.GONE);
                    break;
                case 3:
                    m_ap_3_mac.setVisibility(View.GONE);
                    m_ap_3_mac_label.setVisibility(View.GONE);
                    break;
                case 4:
                    m_ap_4_mac.setVisibility(View.GONE);
                    m_ap_4_mac_label.setVisibility(View.GONE);
                    break;
                case 5:
                    m_ap_5_mac.setVisibility(View.GONE);
                    m_ap_5_mac_label.setVisibility(View.GONE);
                    break;
                case 6:
                    m_ap_6_mac.setVisibility(View.GONE);
                    m_ap_6_mac_label.setVisibility(View.GONE);
                    break;
                case 7:
                    m_ap_7_mac.setVisibility(View.GONE);
                    m_ap_7_mac_label.setVisibility(View.GONE);
                    break;
                case 8:
                    m_ap_8_mac.setVisibility(View.GONE);
                    m_ap_8_mac_label.setVisibility(View.GONE);
                    break;
            }
        }

        // Lost is total minus online: 5 members with 3 online show 5, 3 and 2.
        m_alive_num.setText(Integer.toString(online_count));
        String k = Integer.toString(total_count- online_count);
        Log.d("k", " k:" + k );
        m_lose_num.setText( Integer.toString(total_count- online_count));

        num_perce = 100;
        m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
        m_progressbar_percentage_number.setText(Integer.toString(num_perce));

        // Swaps the progress view for the status table, turns the second button into a red Finish
        // that leaves through go_to_next_page, and hides Apply so no second add can start.
        m_loading_mesh_add_list_progress_bar_group.setVisibility(View.INVISIBLE);
        m_mesh_group_status_group.setVisibility(View.VISIBLE);

        m_show_chose_mesh_nodes_result_usage.setText(getContext().getResources().getString(R.string.btn_finish));

        m_btn_rechoice_mesh_node.setText(getContext().getResources().getString(R.string.btn_finish));
        m_btn_rechoice_mesh_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
        m_btn_rechoice_mesh_node.setBackgroundResource(R.drawable.btn_style_red);
        m_btn_apply.setVisibility(View.INVISIBLE);

        if (Build.VERSION.SDK_INT > 23)
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3);
        else
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3_png);

        // Ends the result phase, which re-enables both buttons.
        is_get_add_result = false;
    }

    /**
     * Requests the mesh group status. The queue ends in a Done state naming PostData, which
     * update_UI_handler answers with set_mesh_group_list. Handler code 2 calls this with false,
     * and get_add_list_result calls it with true.
     */
    private void get_add_list_in_main(boolean is_retry){

        android.util.Log.d("VigorAP","Show mesh nodes in wizard: get_add_list_in_main()");

        device_info deivce_info_temp = (device_info)getApplicationContext();

        final Queue<FSMStates> statesList = new LinkedList<FSMStates>( Arrays.asList(new FSMStates(Actions.SendMessage, RequestMessages.GetGroupStatus, null),
                new FSMStates(Actions.Done, null, UpdateUIAction.PostData)
        ));

        new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), statesList, true, this),
                deivce_info_temp.get_tr069_protocol(), deivce_info_temp.get_tr069_url(),
                deivce_info_temp.get_device_mac(), deivce_info_temp.get_device_account(), deivce_info_temp.get_device_pwd()
        ).start();

        // Set right after the request starts, on retries as well as on the first call.
        num_perce = 85;
        m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
        m_progressbar_percentage_number.setText(Integer.toString(num_perce));

        // Only the first call resets fail_count and rebuilds the Callable, so retries keep
        // counting toward the limit of 3 instead of starting over.
        if (!is_retry){
            fail_count = 0;
            get_add_list_result = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fail_count ++;
                    get_add_list_in_main(true);
                    return null;
                }
            };
        }

    }

    /**
     * Asks the device for its add status. The Done state names SendRequestDone, which
     * update_UI_handler ignores. The polling thread reads the result separately from DataManager's
     * AddStatus parameter.
     */
    private boolean request_add_list_status(){
        android.util.Log.d("VigorAP","Show mesh nodes in wizard: request_add_list_status()");

        device_info deivce_info_temp = (device_info)getApplicationContext();

        final Queue<FSMStates> statesList = new LinkedList<FSMStates>( Arrays.asList(new FSMStates(Actions.SendMessage, RequestMessages.GetAddStatus, null),
                new FSMStates(Actions.Done, null, UpdateUIAction.SendRequestDone)
        ));

        new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), statesList, true, this),
                deivce_info_temp.get_tr069_protocol(), deivce_info_temp.get_tr069_url(),
                deivce_info_temp.get_device_mac(), deivce_info_temp.get_device_account(), deivce_info_temp.get_device_pwd()
        ).start();

        return true;
    }

    /**
     * Runs add-status polling on a new thread: up to 81 rounds of 1.2 s each, about 97 s in all,
     * asking the device every tenth round from round 10 on. At the end it posts code 2 for "ok", 3
     * for "reject" and 1 for anything else to static_handler.
     */
    private void get_add_list_status_task(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                android.util.Log.d("VigorAP","Show mesh nodes in wizard: get_add_list_status_task() start task");

                Log.d("get_add_list_status","run Kim run!!!");
                ConnectivityManager mConnectivity = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

                // Initial request before the first sleep; the value read here is replaced by the
                // first poll in round 10.
                request_add_list_status();
                String add_status = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.AddStatus");

                int wairing_time = 0;
                Message update_msg = null;
                try {
                    // Rounds 0 to 80 inclusive, 81 in total, unless a poll ends the loop early.
                    for (ask_counter = 0; ask_counter <= 80; ask_counter++) {

                        wairing_time = 1200;

                        Thread.sleep(wairing_time);
                        // Climbs by one per round but stops at 75 to leave room for the later
                        // phases; starting from 1, it reaches 75 after 74 rounds.
                        if(num_perce >= 75)
                            num_perce = 75;
                        else num_perce ++;

                        // The bar is set from this worker thread, while the number text goes
                        // through code 4 so it changes on the handler's thread.
                        m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
                        update_msg = new Message();
                        update_msg.what = 4;
                        m_wds_connect_status_handler.sendMessage(update_msg);

                        // poll the add status every 10 rounds
                        if( (ask_counter >= 10) && (ask_counter%10 == 0) ){
                            // Round 10 comes after 11 sleeps, about 13.2 s; the eighth and last
                            // poll is in round 80.
                            request_add_list_status();
                            add_status = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.AddStatus");
                            android.util.Log.d("VigorAP","Show mesh nodes in wizard: get_add_list_status_task() Add flag=" + add_status);

                            // Stops early on "ok". From round 60 on it also stops on any value
                            // other than "wait", such as "reject"; before round 60 only "ok" ends
                            // the wait.
                            if( (add_status.equals("ok")) || ( (ask_counter >= 60) && ( ! add_status.equals("wait")) ) )
                                break;
                        }
                    }

                    // 80 marks the end of polling, whatever the result.
                    num_perce = 80;
                    m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
                    update_msg = new Message();
                    update_msg.what = 4;
                    m_wds_connect_status_handler.sendMessage(update_msg);

                    android.util.Log.d("VigorAP","Show mesh nodes in wizard: get_add_list_status_task() Add flag=" + add_status);
                    update_msg = new Message();
                    // Only the last value read picks the code. When the loop runs out with "wait"
                    // still reported, the result is code 1, a failure.
                    if(add_status.equals("ok")) {
                        update_msg.what = 2;
                    }
                    else if(add_status.equals("reject")) {
                        update_msg.what = 3;
                    }
                    else {
                        update_msg.what = 1;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The message is sent once the loop ends. Codes 1, 2 and 3 are handled by
                // static_handler on the main thread. Code 2 starts the group status fetch.
                m_wds_connect_status_handler.sendMessage(update_msg);
            }
        }).start();
    }

    /**
     * Entered after a successful SaveComplete. It swaps the settings summary for the progress
     * view, resets the percentage to 1 and starts the polling thread.
     */
    private void start_wds_connect(){
        android.util.Log.d("VigorAP","Show mesh nodes in wizard: start_wds_connect()");

        m_apply_info_group.setVisibility(View.INVISIBLE);
        m_loading_mesh_add_list_progress_bar_group.setVisibility(View.VISIBLE);
        m_loading_mesh_add_list_progress_bar_usage.setText(getContext().getResources().getString(R.string.apply_applying));
        m_loading_mesh_add_list_progress_bar_usage.setTextColor(getContext().getResources().getColorStateList(R.color.default_word_color));

        m_setup_mesh_node_numbers_usage.setVisibility(View.INVISIBLE);
        m_setup_mesh_node_numbers_group.setVisibility(View.INVISIBLE);
        m_mesh_group_status_group.setVisibility(View.INVISIBLE);

        num_perce = 0;
        num_perce ++;
        m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
        m_progressbar_percentage_number.setText(Integer.toString(num_perce));

        get_add_list_status_task();
    }

    /**
     * Sends the add list to the device. The queue's Done state names SaveComplete, which
     * update_UI_handler answers either by starting the polling phase or by reporting failure. The
     * Apply click calls this with false, and retry_request calls it with true.
     */
    private void set_add_mesh_node_detail(boolean is_retry){
        android.util.Log.d("VigorAP","Show mesh nodes in wizard: set_add_mesh_node_detail()");

        device_info deivce_info_temp = (device_info)getApplicationContext();

        android.util.Log.d("VigorAP","Show mesh nodes in wizard: set_add_mesh_node_detail() device_info=" +
                "url:" + deivce_info_temp.get_tr069_url() + "mac:" + deivce_info_temp.get_device_mac() +
                "account:" + deivce_info_temp.get_device_account());

        final Queue<FSMStates> statesList = new LinkedList<FSMStates>( Arrays.asList(new FSMStates(Actions.SendMessage, RequestMessages.SetAddMeshListByWizard, null),
                new FSMStates(Actions.Done, null, UpdateUIAction.SaveComplete)
        ));

        new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), statesList, true, this),
                deivce_info_temp.get_tr069_protocol(), deivce_info_temp.get_tr069_url(),
                deivce_info_temp.get_device_mac(), deivce_info_temp.get_device_account(), deivce_info_temp.get_device_pwd()
        ).start();


        // Only the first attempt shows the saving dialog, resets fail_count and builds
        // retry_request; retries reuse the same dialog.
        if (!is_retry) {

            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_saving.show();
            fail_count = 0;

            retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fail_count ++;
                    set_add_mesh_node_detail(true);
                    return null;
                }
            };
        }

            // Runs on every attempt, each time with the dialog created by the first attempt.
            EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    /**
     * Posts Retry while lose_socket_count is 0, 1 or 2, and RetryFail from the fourth call on. The
     * post goes through update_UI_handler, so the reaction runs on that handler's thread.
     */
    public void retry()
    {
        android.util.Log.d("VigorAP","Show mesh nodes in wizard: retry()");

        Message msg = new Message();
        if(lose_socket_count <= 2)
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        else
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);

        update_UI_handler.sendMessage(msg);
        lose_socket_count ++;
    }

    /**
     * Forwards a prepared UpdateUIMessage to update_UI_handler unchanged.
     */
    public void send_update_UI_message(UpdateUIMessage messageIn){
        android.util.Log.d("VigorAP","Show mesh nodes in wizard: send_update_UI_message()");

        Message msg = new Message();
        msg.obj = messageIn;
        update_UI_handler.sendMessage(msg);
    }

    /**
     * Reacts to the UpdateUIMessage actions posted by send_update_UI_message and retry. The phase
     * flags decide which Callable a retry uses and which warning text a give-up shows.
     */
    private final Handler update_UI_handler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            // msg.obj must be an UpdateUIMessage; both posting methods in this class supply one.
            UpdateUIMessage message = (UpdateUIMessage)msg.obj;

            switch (message.getActionToDo()) {
                case AuthenticationComplete:
                    if(!message.isSuccessful()){
                        android.util.Log.d("VigorAP", "show mesh nodes in wizard: Authentication Failed");
                    }
                    break;
                case PostData:
                    set_mesh_group_list();
                    break;
                case SaveComplete:
                    // The add-list phase ends here whether or not the save worked.
                    is_apply_add_list = false;

                    if( message.isSuccessful() ){
                        android.util.Log.d("VigorAP","show mesh nodes in wizard: Start Add ");
                        Toast.makeText(show_chose_mesh_nodes.this, getResources().getString(R.string.toast_add_mesh_node_start), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();

                        // Set before start_wds_connect, so the buttons stay blocked from the
                        // moment polling begins.
                        is_get_add_status = true;
                        start_wds_connect();
                    }
                    else {
                        android.util.Log.d("VigorAP","show mesh nodes in wizard: Add Failed ");
                        Toast.makeText(show_chose_mesh_nodes.this, getResources().getString(R.string.toast_add_mesh_node_failed), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;
                // While fail_count is below 3, the current phase's Callable resends its request;
                // during polling nothing is resent. Once fail_count reaches 3 the phase is given
                // up: its flag is cleared and the warning text shown, except in the polling phase,
                // which is left to the polling thread.
                case DeviceNoResponse:
                    try{
                        if (fail_count < 3)
                        {
                            // The break in this chain leaves the whole switch, not just the if
                            // chain.
                            if( is_apply_add_list)
                                retry_request.call();
                            else if ( is_get_add_status )
                                break;
                            else if ( is_get_add_result)
                                get_add_list_result.call();

                        }
                        else {
                            android.util.Log.d("VigorAP","show mesh nodes in wizard: Device no response");
                            Toast.makeText(show_chose_mesh_nodes.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();


                            if (m_progress_dialog_saving != null)
                                m_progress_dialog_saving.dismiss();

                            if(is_apply_add_list) {
                                is_apply_add_list= false;
                                m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                                m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                            }
                            else if( is_get_add_status ){

                            }
                            else if ( is_get_add_result){
                                is_get_add_result = false;
                                m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                                m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                            }
                        }
                    }
                    catch (Exception e){
                        // A Callable that throws is handled the same way as running out of
                        // retries.
                        e.printStackTrace();
                        Toast.makeText(show_chose_mesh_nodes.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();


                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();

                        if(is_apply_add_list) {
                            is_apply_add_list= false;
                            m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                            m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                        }
                        else if( is_get_add_status ){

                        }
                        else if ( is_get_add_result){
                            is_get_add_result = false;
                            m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                            m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                        }
                    }

                    break;
                // Resends the current phase's request without checking fail_count. The limit comes
                // from retry(), which switches to RetryFail after three calls.
                case Retry:
                    try{
                        if( is_apply_add_list) {
                            android.util.Log.d("VigorAP","show mesh nodes in wizard: Retry is_apply_add_list");
                            retry_request.call();
                        }
                        else if ( is_get_add_status ) {
                            android.util.Log.d("VigorAP","show mesh nodes in wizard: Retry is_get_add_status");
                        }
                        else if ( is_get_add_result) {
                            android.util.Log.d("VigorAP","show mesh nodes in wizard: Retry is_get_add_result");
                            get_add_list_result.call();
                        }
                    }
                    catch (Exception e){
                        android.util.Log.d("VigorAP","show mesh nodes in wizard: Retry Device no response");
                        e.printStackTrace();
                        Toast.makeText(show_chose_mesh_nodes.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;
                // Gives up the current phase with a socket-timeout text; in the polling phase only
                // the toast and the dialog dismissal apply.
                case RetryFail:
                    android.util.Log.d("VigorAP","show mesh nodes in wizard: RetryFail ");
                    Toast.makeText(show_chose_mesh_nodes.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();


                    if (m_progress_dialog_saving != null)
                        m_progress_dialog_saving.dismiss();

                    if(is_apply_add_list) {
                        is_apply_add_list= false;
                        m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_socket_timeout));
                        m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                    }
                    else if( is_get_add_status ){

                    }
                    else if( is_get_add_result){
                        is_get_add_result = false;
                        m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_socket_timeout));
                        m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                    }
                    break;
                // Clears the running phase flag without changing the progress text; the polling
                // phase is left running.
                case WiFiISNotAvailable:
                    android.util.Log.d("VigorAP", "show mesh nodes in wizard: WiFi is not available");
                    Toast.makeText(show_chose_mesh_nodes.this, getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();

                    if (m_progress_dialog_saving != null)
                        m_progress_dialog_saving.dismiss();

                    if(is_apply_add_list) {
                        is_apply_add_list= false;
                    }
                    else if( is_get_add_status ){

                    }
                    else if( is_get_add_result){
                        is_get_add_result = false;
                    }
                    break;
                // The end of an add-status request needs no action here, because the polling
                // thread reads the result itself.
                case SendRequestDone:
                    break;
            }
        }
    };

    /**
     * Returns the instance stored by onStart. If none exists yet, a new object is constructed
     * directly and stored; that object has not run onCreate, so its view fields are null.
     */
    public static show_chose_mesh_nodes get_instance() {

        if(this_instance == null)
            this_instance = new show_chose_mesh_nodes();

        return this_instance;
    }
}

/*
 * Shows the group AP nodes chosen on an earlier screen together with the stored WiFi and mesh
 * settings, and on Apply sends their MAC list to the selected device and runs a timed progress
 * display that ends in success or failure. An Apply click sets is_apply_add_list, starts a Client
 * with a two-step request queue, and starts a background thread that advances the progress bar for
 * about thirty seconds. Request outcomes arrive as UpdateUIMessage objects on update_UI_handler,
 * which moves the busy flags on, while the timer thread reports to static_handler through integer
 * codes. While any of the three busy flags is set, both buttons only show a waiting toast.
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

/**
 * Activity that holds the whole apply flow; the static this_instance and m_page_context let static
 * callers reach the live page and its resources.
 */
public class show_chose_group_ap_nodes extends AppCompatActivity
{
    /**
     * The m_guest_* labels and the m_show_guest_* values are hidden together in onStart when no
     * guest WiFi is stored and enabled.
     */
    private TextView m_Wifi_name, m_Wifi_password, m_group_name, m_guest_wifi_name, m_guest_wifi_password,
            m_show_guest_wifi_name, m_show_guest_wifi_password;
    /**
     * Title and usage text of the result area; the usage text changes to the setup reminder on
     * Apply and to the finish text in show_result_finish.
     */
    private TextView m_show_chose_group_ap_nodes_result_title_mes, m_show_chose_group_ap_nodes_result_usage;
    private TextView m_label_number_of_chosen_nodes;
    private TextView m_loading_add_list_progress_bar_usage;
    private TextView m_setup_node_numbers_usage, m_progressbar_percentage_number;
    private Button m_btn_apply, m_btn_rechoice_group_ap_node;
    private ProgressBar m_loading_add_list_progress_bar;
    /**
     * Dismissed, when non-null, on each outcome that ends the wait for a request.
     */
    private custom_progress_dialog m_progress_dialog_saving;
    private ImageView m_wizard_setup_progressbar;
    private RelativeLayout m_loading_add_list_progress_bar_group;
    /**
     * Groups hidden by start_timer_connect when the page switches from showing the settings to
     * showing the progress.
     */
    private LinearLayout m_setup_node_numbers_group, m_apply_info_group, m_mesh_group_status_group;

    /**
     * Last page to pass onStart; get_instance falls back to a new object while it is still null.
     */
    private static show_chose_group_ap_nodes this_instance;
    /**
     * Set in onCreate; getContext returns it, so every resource lookup through getContext depends
     * on onCreate having run first.
     */
    private static Context m_page_context;
    /**
     * Nodes passed in the GROUP_AP_LIST extra; onCreate and onStart treat null and empty alike as
     * no nodes chosen, and each item's mac field goes into the add request.
     */
    private ArrayList<mesh_nodes_list_adapter.ap_list_item> group_ap_nodes_list;

    /**
     * Progress percentage, written by the timer thread and read on the handler's thread for code
     * 4; start_timer_connect sets it to 1 and show_result_finish pins it at 100.
     */
    private int num_perce = 0;
    /**
     * Third busy flag: blocks both buttons while true and selects the result-query branch in the
     * Retry, RetryFail and DeviceNoResponse paths, which clear it when they give up.
     */
    private Boolean is_get_add_result = false;
    /**
     * True once the device accepted the add request (a successful CompleteGroupAPAddNodes); the
     * timer thread reads it at the end of its count to choose code 2 or code 1.
     */
    private Boolean is_get_add_status = false;
    /**
     * True from the Apply click until CompleteGroupAPAddNodes arrives or a give-up path clears it;
     * while true, Retry and DeviceNoResponse resend the request.
     */
    private Boolean is_apply_add_list = false;
    /**
     * Incremented only by retry_request; DeviceNoResponse resends only while it is below 3, and
     * resends made from Retry count toward the same limit.
     */
    private int fail_count = 0;
    /**
     * Value of the fromDevices extra, 0 when absent; 1 hides the apply info and makes the next
     * page MainDeviceGroupAPs instead of MainDashboard.
     */
    private int fromDevices;

    /**
     * Counts calls to retry(): values 0, 1 and 2 produce Retry, so the fourth call and every later
     * one produce RetryFail.
     */
    private int lose_socket_count = 0;
    /**
     * Tick counter of the timer thread, set back to 0 at the start of each run.
     */
    private int ask_counter = 0;
    /**
     * Length of the progress loop in seconds; each tick adds 100 / total_time in integer division,
     * which is 3 percent for 30.
     */
    private int total_time = 30;//(sec)

    // request and retry function
    private Callable<Void> retry_request;
    /**
     * Invoked only from update_UI_handler's retry paths, and only while is_get_add_result is true;
     * exceptions it throws are caught by the surrounding case.
     */
    private Callable<Void> get_add_list_result;

    /**
     * Preferences file holding the WiFi, guest WiFi and mesh group values shown in onStart.
     */
    SharedPreferences m_loacl_database;

    /**
     * Handles integer codes sent by the timer thread; it reaches the activity through a
     * WeakReference so queued messages do not keep a finished page in memory.
     */
    private static class static_handler extends Handler
    {
        private final WeakReference<show_chose_group_ap_nodes> m_activity;

        public static_handler(show_chose_group_ap_nodes instance)
        {
            m_activity = new WeakReference<show_chose_group_ap_nodes>(instance);
        }

        @Override
        public void handleMessage(Message message)
        {
            show_chose_group_ap_nodes this_page = m_activity.get();
            // The activity has been collected, so there are no views left to update and the
            // message is dropped.
            if (this_page == null)
            {
                return;
            }
            switch (message.what)
            {
                // Code 1: the count ended without a confirmed add; resets the bar, shows the
                // failure text in the warning color and clears is_get_add_status.
                case 1:
                    Log.d("VigorAP", "show group ap nodes: SEARCH_FAIL");
                    this_page.m_loading_add_list_progress_bar.setProgress(0);
                    this_page.m_loading_add_list_progress_bar_usage.setText(this_page.getResources().getString(R.string.toast_add_group_ap_node_failed));
                    this_page.m_loading_add_list_progress_bar_usage.setTextColor(this_page.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(this_page, this_page.getResources().getString(R.string.toast_add_group_ap_node_failed), Toast.LENGTH_SHORT).show();
                    this_page.is_get_add_status = false;
                    break;
                // Code 2: the add was confirmed; all three busy flags are cleared before
                // show_result_finish so the Finish button works at once.
                case 2:
                    Log.d("VigorAP", "show group ap nodes: SEARCH_SUCCEED");
                    this_page.is_apply_add_list = false;
                    this_page.is_get_add_status = false;
                    this_page.is_get_add_result = false;
                    this_page.show_result_finish();
                    break;
                // Code 3: rejection, shown like a failure but with its own text and a long toast;
                // only is_get_add_status is cleared here.
                case 3:
                    Log.d("VigorAP", "show group ap nodes: SEARCH_REJECT");
                    this_page.m_loading_add_list_progress_bar.setProgress(0);
                    this_page.m_loading_add_list_progress_bar_usage.setText(this_page.getResources().getString(R.string.toast_add_group_ap_node_reject));
                    this_page.m_loading_add_list_progress_bar_usage.setTextColor(this_page.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(this_page, this_page.getResources().getString(R.string.toast_add_group_ap_node_reject), Toast.LENGTH_LONG).show();
                    this_page.is_get_add_status = false;
                    Log.d("Flag", "SEARCH_REJECT m_is_searching_period=false");
                    break;
                // Code 4: progress tick; only the percentage text is updated here, since the
                // sender has already set the bar.
                case 4:
                    Log.d("VigorAP", "show group ap nodes: UPDATE_UI => num_perce=" + this_page.num_perce);
                    this_page.m_progressbar_percentage_number.setText(Integer.toString(this_page.num_perce));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created with this during construction, so it exists before onCreate and before the timer
     * thread can post to it.
     */
    public final static_handler m_wds_connect_status_handler = new static_handler(this);

    /**
     * Reacts to UpdateUIMessage objects from send_update_UI_message and retry(); created during
     * construction, it runs on the looper of the thread that built the activity, which is where
     * its view updates and toasts happen.
     */
    private final Handler update_UI_handler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            // Both senders in this class wrap an UpdateUIMessage in message.obj, so the cast holds
            // for them.
            UpdateUIMessage received_message = (UpdateUIMessage) message.obj;
            switch (received_message.getActionToDo())
            {
                // End of the two-step request queue; success moves the flow from sending to
                // accepted by setting is_get_add_status, which the timer thread reads when its
                // count ends.
                case CompleteGroupAPAddNodes:
                    // Cleared before the result is checked, so a later Retry or DeviceNoResponse
                    // no longer resends the request whether it succeeded or failed.
                    is_apply_add_list = false;
                    if (received_message.isSuccessful())
                    {
                        Log.d("VigorAP", "show group ap nodes: Start Add ");
                        Toast.makeText(show_chose_group_ap_nodes.this, getResources().getString(R.string.toast_add_mesh_node_start), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                        is_get_add_status = true;
                    }
                    else
                    {
                        Log.d("VigorAP", "show group ap nodes: Add Failed ");
                        Toast.makeText(show_chose_group_ap_nodes.this, getResources().getString(R.string.toast_add_group_ap_node_failed), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;
                // Connection retry posted by retry(): it resends only while the request itself is
                // pending; during is_get_add_status it only logs and leaves the outcome to the
                // timer thread.
                case Retry:
                    try
                    {
                        if (is_apply_add_list)
                        {
                            Log.d("VigorAP", "show group ap nodes: Retry is_apply_add_list");
                            retry_request.call();
                        }
                        else if (is_get_add_status)
                        {
                            Log.d("VigorAP", "show group ap nodes: Retry is_get_add_status");
                        }
                        else if (is_get_add_result)
                        {
                            Log.d("VigorAP", "show group ap nodes: Retry is_get_add_result");
                            get_add_list_result.call();
                        }
                    }
                    catch (Exception e)
                    {
                        // A resend that throws ends the wait: timeout toast and dialog dismissed,
                        // with the busy flags left as they are.
                        Log.d("VigorAP", "show group ap nodes: Retry Device no response");
                        e.printStackTrace();
                        Toast.makeText(show_chose_group_ap_nodes.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;
                // Reached after retry() has been called more than three times; the pending step is
                // abandoned and its flag cleared so the buttons work again, while an accepted add
                // is left to the timer.
                case RetryFail:
                    Log.d("VigorAP", "show group ap nodes: RetryFail ");
                    Toast.makeText(show_chose_group_ap_nodes.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    if (m_progress_dialog_saving != null)
                        m_progress_dialog_saving.dismiss();
                    if (is_apply_add_list)
                    {
                        is_apply_add_list = false;
                        m_loading_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_socket_timeout));
                        m_loading_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                    }
                    else if (!is_get_add_status)
                    {
                        if (is_get_add_result)
                        {
                            is_get_add_result = false;
                            m_loading_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_socket_timeout));
                            m_loading_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                        }
                    }
                    break;
                // Retries up to the fail_count limit: with fail_count at 0, 1 and 2 each
                // DeviceNoResponse resends and raises it, so at 3 the next one gives up with the
                // no-response text.
                case DeviceNoResponse:
                    try
                    {
                        if (fail_count < 3)
                        {
                            if (is_apply_add_list)
                            {
                                retry_request.call();
                            }
                            else if (!is_get_add_status)
                            {
                                if (is_get_add_result)
                                    get_add_list_result.call();
                            }
                        }
                        else
                        {
                            Log.d("VigorAP", "show group ap nodes: Device no response");
                            Toast.makeText(show_chose_group_ap_nodes.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            if (m_progress_dialog_saving != null)
                                m_progress_dialog_saving.dismiss();

                            if (is_apply_add_list)
                            {
                                is_apply_add_list = false;
                                m_loading_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                                m_loading_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                            }
                            else if (!is_get_add_status)
                            {
                                if (is_get_add_result)
                                {
                                    is_get_add_result = false;
                                    m_loading_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                                    m_loading_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A resend that throws is handled like giving up: toast, dialog dismissed,
                        // and the pending flag cleared with the no-response text shown.
                        e.printStackTrace();
                        Toast.makeText(show_chose_group_ap_nodes.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                        if (is_apply_add_list)
                        {
                            is_apply_add_list = false;
                            m_loading_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                            m_loading_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                        }
                        else if (!is_get_add_status)
                        {
                            if (is_get_add_result)
                            {
                                is_get_add_result = false;
                                m_loading_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                                m_loading_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                            }
                        }
                    }
                    // no break: continues into the WiFi-not-available handling
                case WiFiISNotAvailable:
                    // Shared end of DeviceNoResponse and WiFi loss: clears whichever request flag
                    // is pending, but leaves is_get_add_status for the timer thread to settle.
                    Log.d("VigorAP", "show group ap nodes: WiFi is not available");
                    Toast.makeText(show_chose_group_ap_nodes.this, getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();
                    if (m_progress_dialog_saving != null)
                        m_progress_dialog_saving.dismiss();
                    if (is_apply_add_list)
                    {
                        is_apply_add_list = false;
                    }
                    else if (!is_get_add_status)
                    {
                        if (is_get_add_result)
                            is_get_add_result = false;
                    }
                    break;
                // The authentication outcome is only logged; success needs no action on this page.
                case AuthenticationComplete:
                    if (!received_message.isSuccessful())
                        Log.d("VigorAP", "show group ap nodes: Authentication Failed");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the chosen list, binds the views and sets the buttons to one of two layouts: with no
     * nodes, Apply becomes back to search and the other button a finish button; with nodes they
     * are Apply and Cancel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_chose_group_ap_nodes);
        Log.d("VigorAP", "show group ap nodes:onCreate()");
        // Stored before the first getContext() call below, since every resource lookup in this
        // method goes through it.
        m_page_context = this;

        //Wifi group ap list
        group_ap_nodes_list = (ArrayList<mesh_nodes_list_adapter.ap_list_item>) getIntent().getSerializableExtra("GROUP_AP_LIST");

        m_Wifi_name = (TextView) this.findViewById(R.id.show_apply_Wifi_name);
        m_Wifi_password = (TextView) this.findViewById(R.id.show_apply_Wifi_password);
        m_group_name = (TextView) this.findViewById(R.id.show_apply_mesh_group_name);

        m_guest_wifi_name = (TextView) this.findViewById(R.id.label_check_guest_wifi_name);
        m_guest_wifi_password = (TextView) this.findViewById(R.id.label_check_guest_wifi_password);

        m_show_guest_wifi_name = (TextView) this.findViewById(R.id.show_guest_wifi_name);
        m_show_guest_wifi_password = (TextView) this.findViewById(R.id.show_guest_wifi_password);

        m_wizard_setup_progressbar = (ImageView) this.findViewById(R.id.wizard_setup_progressbar);

        m_show_chose_group_ap_nodes_result_title_mes = (TextView) this.findViewById(R.id.show_chose_group_ap_nodes_result_title_mes);
        m_show_chose_group_ap_nodes_result_usage = (TextView) this.findViewById(R.id.show_chose_group_ap_nodes_result_usage);


        m_apply_info_group = (LinearLayout) this.findViewById(R.id.apply_info_group);
        m_label_number_of_chosen_nodes = (TextView) this.findViewById(R.id.label_number_of_chosen_nodes);
        m_btn_apply = (Button) this.findViewById(R.id.apply_group_ap_nodes);
        m_btn_rechoice_group_ap_node = (Button) this.findViewById(R.id.rechoice_group_ap_node);

        m_loading_add_list_progress_bar_group = (RelativeLayout) this.findViewById(R.id.loading_add_list_progress_bar_group);
        m_loading_add_list_progress_bar_usage = (TextView) this.findViewById(R.id.loading_add_list_progress_bar_usage);
        m_loading_add_list_progress_bar = (ProgressBar) this.findViewById(R.id.loading_add_list_progress_bar);



        m_setup_node_numbers_usage = (TextView) this.findViewById(R.id.setup_node_numbers_usage);
        m_setup_node_numbers_group = (LinearLayout) this.findViewById(R.id.setup_node_numbers_group);


        m_progressbar_percentage_number = (TextView) this.findViewById(R.id.progressbar_percentage_number);

        m_mesh_group_status_group = (LinearLayout) this.findViewById(R.id.mesh_group_status_group);
        m_mesh_group_status_group.setVisibility(View.INVISIBLE);

        //local database
        m_loacl_database = getSharedPreferences("loacl_database", Context.MODE_PRIVATE);

        m_btn_apply.setOnClickListener(btn_launch_apply);
        m_btn_rechoice_group_ap_node.setOnClickListener(btn_launch_next);
        // Resend used by the retry paths: it counts the attempt in fail_count, which caps
        // DeviceNoResponse resends, and sends the same request again.
        retry_request = new Callable<Void>()
        {
            @Override
            public Void call()
            {
                fail_count++;
                set_add_group_ap_node(false);
                return null;
            }
        };
        // The progress group stays hidden until start_timer_connect shows it.
        m_loading_add_list_progress_bar_group.setVisibility(View.INVISIBLE);

        // Null list, for example when the GROUP_AP_LIST extra is absent: the page only offers
        // going back to search or finishing.
        if(group_ap_nodes_list == null)
        {
            m_btn_rechoice_group_ap_node.setText(getContext().getResources().getString(R.string.common_finish));
            m_btn_rechoice_group_ap_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
            m_btn_rechoice_group_ap_node.setBackgroundResource(R.drawable.btn_style_red);

            m_btn_apply.setText(getContext().getResources().getString(R.string.btn_back_to_search));
            m_btn_apply.setTextColor(getContext().getResources().getColor(R.color.default_theme));
            m_btn_apply.setBackgroundResource(R.drawable.btn_style_long_with_white);
            if (Build.VERSION.SDK_INT > 23)
            {
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3_png);
            }
            else
            {
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3_png);
            }
        }
        else if(group_ap_nodes_list.size() == 0)
        {
            m_btn_rechoice_group_ap_node.setText(getContext().getResources().getString(R.string.btn_finish));
            m_btn_rechoice_group_ap_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
            m_btn_rechoice_group_ap_node.setBackgroundResource(R.drawable.btn_style_red);

            m_btn_apply.setText(getContext().getResources().getString(R.string.btn_back_to_search));
            m_btn_apply.setTextColor(getContext().getResources().getColor(R.color.default_theme));
            m_btn_apply.setBackgroundResource(R.drawable.btn_style_long_with_white);
            if (Build.VERSION.SDK_INT > 23)
            {
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3_png);
            }
            else
            {
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3_png);
            }
        }
        else {
            m_btn_rechoice_group_ap_node.setText(getContext().getResources().getString(R.string.btn_cancel));
            m_btn_rechoice_group_ap_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
            m_btn_rechoice_group_ap_node.setBackgroundResource(R.drawable.btn_style_long_with_gray);

            m_btn_apply.setText(getContext().getResources().getString(R.string.common_apply));
            m_btn_apply.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
            m_btn_apply.setBackgroundResource(R.drawable.btn_style_red);
            if (Build.VERSION.SDK_INT > 23)
            {
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2_png);
            }
            else
            {
                m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2_png);
            }
        }

        // Defaults to 0 when the extra is absent, which keeps the apply info visible and routes
        // the next page to MainDashboard.
        fromDevices = getIntent().getIntExtra("fromDevices", 0);
        if(fromDevices == 1)
        {
            m_apply_info_group.setVisibility(View.INVISIBLE);
        }

        Log.d("VigorAP", "show group ap nodes:onCreate() Finish");
    }

    /**
     * Refills the displayed settings on each start so the page shows the current preference
     * values; NULL is the fallback text when a key is missing.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        Boolean is_open_guest_wifi = m_loacl_database.getBoolean("ENABLE_GUEST_WIFI", false);

        m_Wifi_name.setText(m_loacl_database.getString("WIFI_NAME", "NULL"));
        m_Wifi_password.setText(m_loacl_database.getString("WIFI_PW", "NULL"));
        m_group_name.setText(m_loacl_database.getString("MESH_GROUP_NAME", "NULL"));

        // Guest WiFi rows show only when a guest name is stored and ENABLE_GUEST_WIFI is true;
        // otherwise all four guest views are removed from the layout with GONE.
        if(!m_loacl_database.getString("GUEST_WIFI_NAME", "NULL").equals("NULL") && is_open_guest_wifi == true)
        {
            m_show_guest_wifi_name.setText(m_loacl_database.getString("GUEST_WIFI_NAME", "NULL"));
            m_show_guest_wifi_password.setText(m_loacl_database.getString("GUEST_WIFI_PW", "NULL"));
        }
        else
        {
            m_guest_wifi_name.setVisibility(View.GONE);
            m_guest_wifi_password.setVisibility(View.GONE);
            m_show_guest_wifi_name.setVisibility(View.GONE);
            m_show_guest_wifi_password.setVisibility(View.GONE);
        }

        // The count label also serves as a state marker: btn_launch_apply compares it with 0 to
        // choose between going back to search and applying.
        if(group_ap_nodes_list == null)
            m_label_number_of_chosen_nodes.setText("0");
        else if(group_ap_nodes_list.size() == 0)
        {
            m_label_number_of_chosen_nodes.setText("0");
        }
        else
            m_label_number_of_chosen_nodes.setText(Integer.toString(group_ap_nodes_list.size()));

        // Registers this page as the current app state and as this_instance, which
        // set_add_group_ap_node uses through get_instance.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.show_chose_group_ap_nodes);
        this_instance = this;

        Log.d("VigorAP", "show group ap nodes:onStart() Finish");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d("VigorAP", "show group ap nodes:onStop() Finish");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("VigorAP", "show group ap nodes:onDestroy() Finish");
    }

    // Return the page context
    public static Context getContext()
    {
        Log.d("VigorAP", "show group ap nodes: getContext");
        // Null until the first onCreate; each caller in this class runs after it.
        return m_page_context;
    }

    /**
     * Apply button: ignored with a waiting toast while any busy flag is set, so only one add runs
     * at a time.
     */
    private View.OnClickListener btn_launch_apply = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "show group ap nodes:btn_launch_apply()");
            if(is_apply_add_list != false || is_get_add_status != false || is_get_add_result != false)
            {
                Toast.makeText(show_chose_group_ap_nodes.this, getContext().getResources().getString(R.string.toast_add_group_ap_node_waiting), Toast.LENGTH_LONG).show();
            }
            else
            {
                // Both checks must hold, no chosen nodes and the button showing back to search as
                // set in onCreate; then it opens the node choice page instead of applying.
                if(m_label_number_of_chosen_nodes.getText().toString().equals("0") && m_btn_apply.getText().toString().equals(getContext().getResources().getString(R.string.btn_back_to_search)))
                {

                    Intent intent = new Intent();
                    intent.setClass(show_chose_group_ap_nodes.this, choice_list_apply_group_ap_nodes.class);
                    startActivity(intent);
                }
                else
                {
                    m_show_chose_group_ap_nodes_result_usage.setText(getContext().getResources().getString(R.string.remind_group_ap_setup_usage));
                    if (Build.VERSION.SDK_INT > 23)
                    {
                        m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2);
                    }
                    else
                    {
                        m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2_png);
                    }
                    Log.d("btn_launch_apply","click!!!");
                    // Set before sending, so that Retry and DeviceNoResponse resend the request
                    // instead of ignoring it.
                    is_apply_add_list = true;
                    set_add_group_ap_node(false);
                    // Starts the countdown alongside the request; its end decides success by
                    // reading is_get_add_status.
                    start_timer_connect();
                }
            }
        }
    };

    /**
     * Cancel or Finish button: blocked while busy like Apply, otherwise leaves through
     * go_to_next_page.
     */
    private View.OnClickListener btn_launch_next = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "show group ap nodes:btn_launch_next()");
            if(is_apply_add_list != false || is_get_add_status != false || is_get_add_result != false)
            {
                Toast.makeText(show_chose_group_ap_nodes.this, getContext().getResources().getString(R.string.toast_add_group_ap_node_waiting), Toast.LENGTH_LONG).show();
            }
            else
            {
                //going to the next page
                go_to_next_page();
            }
        }
    };

    /**
     * The target depends only on fromDevices, so a page opened from the device list returns there.
     */
    private void go_to_next_page()
    {
        Log.d("VigorAP", "show group ap nodes:go_to_next_page()");
        Intent intent = new Intent();
        if(fromDevices == 1)
        {
            intent.setClass(this, MainDeviceGroupAPs.class);
        }
        else
        {
            intent.setClass(this, MainDashboard.class);
        }
        startActivity(intent);
    }

    // Build the parameters for adding the chosen group ap nodes
    public ArrayList<Pair<String, String>> set_group_ap_add_nodes_structs()
    {
        Log.d("VigorAP", "Add group ap node: set_group_ap_add_nodes_structs()");
        // Returns at most one pair: the group node parameter set to each chosen MAC joined by
        // commas with a trailing comma, so MACs A and B give A,B,; an empty list returns an empty
        // ArrayList.
        ArrayList<Pair<String, String>> update_wifi_params =  new ArrayList<Pair<String, String>>();
        int group_ap_list_size = group_ap_nodes_list.size();
        String add_list = "";
        if(group_ap_list_size > 0)
        {
            for(int i = 0; i < group_ap_list_size; i++)
            {
                add_list += group_ap_nodes_list.get(i).mac + ",";
            }
            // The same string is also stored in the shared general_property.add_group_ap_node_mac;
            // an empty list leaves that field as it was.
            general_property.add_group_ap_node_mac = add_list;
            update_wifi_params.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.GroupNodes", add_list));
        }

        Log.d("VigorAP", "set group ap nodes: add_list = " + add_list);
        Log.d("VigorAP", "Add group ap nodes done");
        return update_wifi_params;
    }

    /**
     * Final success layout: bar and text at 100, progress group hidden, Apply hidden and the other
     * button turned into Finish, so the only way on is go_to_next_page.
     */
    private void show_result_finish()
    {
        num_perce = 100;
        m_loading_add_list_progress_bar.setProgress(num_perce);
        m_progressbar_percentage_number.setText(Integer.toString(num_perce));

        m_loading_add_list_progress_bar_group.setVisibility(View.INVISIBLE);
        m_show_chose_group_ap_nodes_result_usage.setText(getContext().getResources().getString(R.string.btn_finish));
        m_btn_rechoice_group_ap_node.setText(getContext().getResources().getString(R.string.btn_finish));
        m_btn_rechoice_group_ap_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
        m_btn_rechoice_group_ap_node.setBackgroundResource(R.drawable.btn_style_red);
        m_btn_apply.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT > 23)
        {
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3);
        }
        else
        {
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_3_png);
        }

        is_get_add_result = false;
    }

    /**
     * Runs the countdown on a new thread so the one-second sleeps do not block the UI; it shares
     * num_perce, ask_counter and the progress bar with the page and reports through
     * m_wds_connect_status_handler.
     */
    private void get_add_list_status_task()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("VigorAP", "show group ap nodes: get_add_list_status_task() start task");
                Log.d("get_add_list_status","run Barry run!!!");
                ConnectivityManager conn_mag = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                Message message = null;
                try
                {
                    ask_counter = 0;
                    // Polls once per second for total_time seconds. It only paces the progress
                    // display and makes no request to the device; once the loop ends, the result
                    // is the device's answer to the add request (is_get_add_status).
                    while (ask_counter <= total_time)
                    {
                        Thread.sleep(1000);
                        // With total_time 30 each step is 3, and the loop runs 31 times for
                        // counter values 0 to 30, so from the start value 1 the bar reaches 94
                        // before the line below sets it to 100.
                        num_perce = num_perce + (100 / total_time);
                        m_loading_add_list_progress_bar.setProgress(num_perce);
                        message = new Message();
                        message.what = 4;
                        m_wds_connect_status_handler.sendMessage(message);
                        ask_counter++;
                    }
                    // Set to 100 directly because the integer steps stop short of it.
                    num_perce = 100;
                    m_loading_add_list_progress_bar.setProgress(num_perce);
                    message = new Message();
                    message.what = 4;
                    m_wds_connect_status_handler.sendMessage(message);
                    message = new Message();
                    // The success code makes the handler clear all three in-progress flags and
                    // show the finished screen; the failure code shows that the add failed.
                    message.what = is_get_add_status ? 2 : 1;
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                m_wds_connect_status_handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Switches the page from the settings view to the progress view and starts the countdown;
     * num_perce starts at 1 so the bar shows 1 percent at once.
     */
    private void start_timer_connect()
    {
        Log.d("VigorAP", "show group ap nodes: start_timer_connect()");
        m_apply_info_group.setVisibility(View.INVISIBLE);

        m_loading_add_list_progress_bar_group.setVisibility(View.VISIBLE);
        m_loading_add_list_progress_bar_usage.setText(getContext().getResources().getString(R.string.apply_applying));
        m_loading_add_list_progress_bar_usage.setTextColor(getContext().getResources().getColorStateList(R.color.default_word_color));

        m_setup_node_numbers_usage.setVisibility(View.INVISIBLE);
        m_setup_node_numbers_group.setVisibility(View.INVISIBLE);
        m_mesh_group_status_group.setVisibility(View.INVISIBLE);

        num_perce = 0;
        num_perce = num_perce + 1;
        m_loading_add_list_progress_bar.setProgress(num_perce);
        m_progressbar_percentage_number.setText(Integer.toString(num_perce));

        get_add_list_status_task();
    }

    // Add group ap node update wifi params
    private void set_add_group_ap_node(boolean wifi_params_changed)
    {
        // The application context is cast to device_info, which supplies the protocol, URL, MAC,
        // account and password passed to the Client below.
        Log.d("VigorAP", "show group ap nodes: set_add_group_ap_node()");
        device_info test = (device_info)get_instance().getApplicationContext();
        Log.d("VigorAP", "show group ap nodes: set_add_group_ap_node() device_info=" +
                "url:"+test.get_tr069_url()+
                "mac:"+test.get_device_mac()+
                "account:"+test.get_device_account());

        // Two states run in order: send SetGroupAPAddNodes, then finish with
        // CompleteGroupAPAddNodes, the action update_UI_handler handles to end the sending phase.
        Queue<FSMStates> set_wifi_events = new LinkedList<>();
        set_wifi_events.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetGroupAPAddNodes, null));
        set_wifi_events.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.CompleteGroupAPAddNodes));

        // The Request targets DataManager's currently selected CPE index and carries this
        // activity, whose public send_update_UI_message and retry() post outcomes to
        // update_UI_handler.
        Client client = new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(),set_wifi_events,true , this), test.get_tr069_protocol(),test.get_tr069_url(),test.get_device_mac(),test.get_device_account(),test.get_device_pwd());
        client.start();
    }

    public void retry()
    {
        Log.d("VigorAP", "show group ap nodes: retry()");
        Message message = new Message();
        // Posts Retry while lose_socket_count is 0, 1 or 2 and RetryFail from then on; the count
        // is raised only after posting.
        if(lose_socket_count <= 2)
        {
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        }
        else
        {
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        }
        update_UI_handler.sendMessage(message);
        lose_socket_count++;
    }

    public void send_update_UI_message(UpdateUIMessage update_UI_message)
    {
        Log.d("VigorAP", "Show group ap nodes: send_update_UI_message()");
        Message message = new Message();
        message.obj = update_UI_message;
        update_UI_handler.sendMessage(message);
    }

    /**
     * Returns the page registered in onStart, or creates and stores a new object when none is
     * registered yet.
     */
    public static show_chose_group_ap_nodes get_instance()
    {
        if(this_instance == null)
            this_instance = new show_chose_group_ap_nodes();
        return this_instance;
    }
}

/*
 * Runs the screen that applies a chosen set of mesh nodes to the selected device and then shows
 * the resulting group status. Pressing apply sends the add list, and the SaveComplete reply starts
 * a background thread that polls the add status for up to 81 ticks of 1.2 s. The thread's verdict
 * goes to static_handler, where success fetches the group status, whose PostData reply fills up to
 * eight AP rows. update_UI_handler handles request outcomes, retries and timeouts, and three flags
 * (applying, polling, fetching result) block both buttons while any stage runs. A single progress
 * value climbs through fixed stages: 1, up to 75, 80, 85, 86, up to 95, then 100.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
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

public class show_search_mesh_node_resut_by_main_search extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate and returned by the static getContext(), which the
     * listeners and UI code use for resources; because it is static, it points to whichever
     * instance ran onCreate last.
     */
    private static Context m_page_context;
    /**
     * Set in onStart and returned by get_instance(); get_instance constructs a new object only
     * while this is still null.
     */
    private static show_search_mesh_node_resut_by_main_search this_instance = null;

    private Button                             m_btn_apply;
    private Button                             m_btn_rechoice_mesh_node;
    private TextView                           m_label_number_of_chosen_nodes;
    private TextView                           m_loading_mesh_add_list_progress_bar_usage;
    private TextView                           m_setup_mesh_node_numbers_usage;
    private TextView                           m_total_num;
    private TextView                           m_alive_num;
    private TextView                           m_lose_num;
    private TextView                           m_ap_1_mac;
    private TextView                           m_ap_2_mac;
    private TextView                           m_ap_3_mac;
    private TextView                           m_ap_4_mac;
    private TextView                           m_ap_5_mac;
    private TextView                           m_ap_6_mac;
    private TextView                           m_ap_7_mac;
    private TextView                           m_ap_8_mac;
    private TextView                           m_ap_1_mac_label;
    private TextView                           m_ap_2_mac_label;
    private TextView                           m_ap_3_mac_label;
    private TextView                           m_ap_4_mac_label;
    private TextView                           m_ap_5_mac_label;
    private TextView                           m_ap_6_mac_label;
    private TextView                           m_ap_7_mac_label;
    private TextView                           m_ap_8_mac_label;
    private TextView                           m_show_chose_mesh_nodes_result_usage;
    private TextView                           m_progressbar_percentage_number;
    private RelativeLayout                     m_loading_mesh_add_list_progress_bar_group;
    private LinearLayout                       m_setup_mesh_node_numbers_group;
    private LinearLayout                       m_mesh_group_status_group;
    private ProgressBar                        m_loading_mesh_add_list_progress_bar;
    private custom_progress_dialog             m_progress_dialog_saving;
    /**
     * Nodes passed in the "MESH_NODES_LIST" intent extra; it may be null, and null and empty get
     * the same button setup and a count label of "0".
     */
    private ArrayList<mesh_nodes_list_adapter.ap_list_item> mesh_nodes_list;
    /**
     * Re-sends the add-list request; built on the first, non-retry call of
     * set_add_mesh_node_detail, and each call adds one to fail_count.
     */
    private Callable<Void>                     retry_request;
    /**
     * Re-sends the group-status request; built on the first call of get_add_list_in_main, and each
     * call adds one to fail_count.
     */
    private Callable<Void>                     get_add_list_result;

    /**
     * Shared progress percentage: the polling thread writes it, and the UI-thread handlers and
     * methods read it and set it to fixed stage values.
     */
    private int                                num_perce = 0;
    /**
     * True from the SEARCH_SUCCEED message until set_mesh_group_list finishes or a failure case
     * clears it; while set and polling is over, Retry and DeviceNoResponse re-run the group-status
     * request.
     */
    private Boolean                            is_get_add_result = false;
    /**
     * True from a successful SaveComplete until the polling thread's verdict message arrives.
     */
    private Boolean                            is_get_add_status = false;
    /**
     * True from an apply click until SaveComplete or a failure case clears it; while set, retries
     * go to retry_request rather than to the group-status request.
     */
    private Boolean                            is_apply_add_list = false;
    /**
     * Retries used by the current request; reset to 0 by each non-retry call, and DeviceNoResponse
     * gives up once it reaches 3.
     */
    private int                                fail_count = 0;
    /**
     * Number of retry() calls; values 0 to 2 produce Retry, and any higher value produces
     * RetryFail.
     */
    private int                                lose_socket_count = 0;
    /**
     * Tick counter of the polling loop, kept as a field and written by the background thread.
     */
    private int                                ask_counter = 0;

    SharedPreferences m_loacl_database;

    /**
     * Target of the polling thread's messages; what values 1 to 4 mean fail, succeed, reject and
     * refresh-percentage.
     */
    public final static_handler m_wds_connect_status_handler = new static_handler(this);
    /**
     * Static nested class holding the activity through a WeakReference, so queued messages do not
     * keep a finished activity reachable.
     */
    private static class static_handler extends Handler
    {
        private final WeakReference<show_search_mesh_node_resut_by_main_search> m_activity;

        public static_handler(show_search_mesh_node_resut_by_main_search activity)
        {
            m_activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            show_search_mesh_node_resut_by_main_search top = m_activity.get();
            // The activity may already have been collected while a message was queued; the message
            // is then dropped.
            if(top == null)
            {
                return;
            }

            switch(msg.what)
            {
                // Resets the bar to 0 and shows the failure text; clearing the polling flag with
                // no result pending frees both buttons again.
                case 1: // SEARCH_FAIL
                    Log.d("VigorAP", "Show mesh nodes by main: handleMessage  SEARCH_FAIL");
                    top.m_loading_mesh_add_list_progress_bar.setProgress(0);
                    top.m_loading_mesh_add_list_progress_bar_usage.setText(top.getResources().getString(R.string.toast_add_mesh_node_failed));
                    top.m_loading_mesh_add_list_progress_bar_usage.setTextColor(top.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(top, top.getResources().getString(R.string.toast_add_mesh_node_failed), Toast.LENGTH_SHORT).show();
                    top.is_get_add_status = false;
                    Log.d("Flag", "SEARCH_FAIL m_is_searching_period=false");
                    break;
                case 2: // SEARCH_SUCCEED
                    Log.d("VigorAP", "Show mesh nodes by main: handleMessage  SEARCH_SUCCEED");
                    // Moves from polling to result fetch in one step: polling ends and the result
                    // flag keeps the buttons blocked while get_add_list_in_main requests the group
                    // status.
                    top.is_get_add_status = false;
                    top.is_get_add_result = true;
                    top.get_add_list_in_main(false);
                    break;
                // Same reset as failure, but with the reject wording; the result flag stays false,
                // so the buttons are freed.
                case 3: // SEARCH_REJECT
                    Log.d("VigorAP", "Show mesh nodes by main: handleMessage  SEARCH_REJECT");
                    top.m_loading_mesh_add_list_progress_bar.setProgress(0);
                    top.m_loading_mesh_add_list_progress_bar_usage.setText(top.getResources().getString(R.string.search_add_request_reject));
                    top.m_loading_mesh_add_list_progress_bar_usage.setTextColor(top.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(top, top.getResources().getString(R.string.toast_add_mesh_node_reject), Toast.LENGTH_LONG).show();
                    top.is_get_add_status = false;
                    Log.d("Flag", "SEARCH_REJECT m_is_searching_period=false");
                    break;
                // Only copies num_perce to the percentage text, because the polling thread cannot
                // update that view itself; the thread has already set the bar.
                case 4: // UPDATE_UI
                    Log.d("VigorAP", "Show mesh nodes by main: handleMessage  UPDATE_UI");
                    top.m_progressbar_percentage_number.setText(Integer.toString(top.num_perce));
                    break;
            }
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity and
     * its cases touch views there; msg.obj must always be an UpdateUIMessage.
     */
    private final Handler update_UI_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A message without an UpdateUIMessage object would make this cast or the switch below
            // fail.
            UpdateUIMessage data = (UpdateUIMessage)msg.obj;

            switch(data.getActionToDo()) {
                //--------------------------
                case Retry:
                    // Chooses which request to repeat from the flags: the apply request while
                    // applying, otherwise the group-status request only when polling is over and a
                    // result is pending; in any other state nothing is sent.
                    try {
                        if(is_apply_add_list) {
                            retry_request.call();
                        } else {
                            if (!is_get_add_status && is_get_add_result) {
                                get_add_list_result.call();
                            }
                        }
                    } catch (Exception e) {
                        // A retry that throws ends the attempt: a timeout toast is shown and the
                        // saving dialog closed, but the flags stay as they were.
                        Log.d("VigorAP", "Show mesh nodes by main: Retry socket Timeout");
                        e.printStackTrace();
                        Toast.makeText(show_search_mesh_node_resut_by_main_search.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving != null)
                        {
                            m_progress_dialog_saving.dismiss();
                        }
                    }
                    break;
                //--------------------------
                case RetryFail:
                    // Gives up after repeated socket loss: clears whichever stage flag was active
                    // and shows the timeout text so the user can press the buttons again.
                    Log.d("VigorAP", "Show mesh nodes by main: RetryFail Socket Timeout");
                    Toast.makeText(show_search_mesh_node_resut_by_main_search.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    if(m_progress_dialog_saving != null)
                    {
                        m_progress_dialog_saving.dismiss();
                    }
                    if(is_apply_add_list) {
                        is_apply_add_list = false;
                        m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_socket_timeout));
                        m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                    } else {
                        if (!is_get_add_status && is_get_add_result) {
                            is_get_add_result = false;
                            m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_socket_timeout));
                            m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                        }
                    }
                    break;
                //--------------------------
                case DeviceNoResponse:
                    try {
                        // fail_count starts at 0 and each retry adds one, so three no-response
                        // replies are retried (0, 1, 2) and the fourth, at 3, ends the attempt.
                        if (fail_count < 3) {
                            if(is_apply_add_list) {
                                retry_request.call();
                            } else {
                                if (!is_get_add_status && is_get_add_result) {
                                    get_add_list_result.call();
                                }
                            }
                        } else {
                            // Out of retries: the stage flag is cleared and the no-response text
                            // is shown, mirroring RetryFail.
                            Log.d("VigorAP", "Show mesh nodes by main: Device no response");
                            Toast.makeText(show_search_mesh_node_resut_by_main_search.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            if(m_progress_dialog_saving != null)
                            {
                                m_progress_dialog_saving.dismiss();
                            }
                            if(is_apply_add_list) {
                                is_apply_add_list = false;
                                m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                                m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                            } else {
                                if (!is_get_add_status && is_get_add_result) {
                                    is_get_add_result = false;
                                    m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                                    m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // If the retry call throws, the handling is the same as running out of
                        // retries.
                        e.printStackTrace();
                        Toast.makeText(show_search_mesh_node_resut_by_main_search.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving != null)
                        {
                            m_progress_dialog_saving.dismiss();
                        }
                        if(is_apply_add_list) {
                            is_apply_add_list = false;
                            m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                            m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                        } else {
                            if (!is_get_add_status && is_get_add_result) {
                                is_get_add_result = false;
                                m_loading_mesh_add_list_progress_bar_usage.setText(getResources().getString(R.string.apply_device_no_response));
                                m_loading_mesh_add_list_progress_bar_usage.setTextColor(getResources().getColor(R.color.progress_bar_waring));
                            }
                        }
                    }
                    break;
                //--------------------------
                case AuthenticationComplete:
                    // Only a failed authentication is logged; success needs no action here.
                    if(!data.isSuccessful()) {
                        Log.d("VigorAP", "Show mesh nodes by main: handleMessage  Authentication Failed");
                    }
                    break;
                //--------------------------
                case SaveComplete:
                    // Reply to the apply request; the applying flag is cleared first whatever the
                    // outcome, so a failed save leaves every flag false and frees the buttons.
                    is_apply_add_list = false;
                    if(data.isSuccessful()) {
                        Log.d("VigorAP", "Show mesh nodes by main: Start Add");
                        Toast.makeText(show_search_mesh_node_resut_by_main_search.this, getResources().getString(R.string.toast_add_mesh_node_start), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving != null)
                        {
                            m_progress_dialog_saving.dismiss();
                        }
                        // The polling flag is set before start_wds_connect so the buttons stay
                        // blocked once the applying flag has been cleared.
                        is_get_add_status = true;
                        start_wds_connect();
                    } else {
                        // On failure only a toast is shown and the dialog closed; the progress
                        // area stays hidden.
                        Log.d("VigorAP", "Show mesh nodes by main: Start Add Failed");
                        Toast.makeText(show_search_mesh_node_resut_by_main_search.this, getResources().getString(R.string.toast_add_mesh_node_failed), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving != null)
                        {
                            m_progress_dialog_saving.dismiss();
                        }
                    }
                    break;
                //--------------------------
                case SendRequestDone:
                    // Done action of request_add_list_status; the poll requests need no UI change.
                    break;
                //--------------------------
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "Show mesh nodes by main: WiFi is not available");
                    Toast.makeText(show_search_mesh_node_resut_by_main_search.this, getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();
                    if(m_progress_dialog_saving != null)
                    {
                        m_progress_dialog_saving.dismiss();
                    }
                    // Clears the active stage flag but leaves the progress text unchanged.
                    if(is_apply_add_list) {
                        is_apply_add_list = false;
                    } else {
                        if (!is_get_add_status && is_get_add_result) {
                            is_get_add_result = false;
                        }
                    }
                    break;
                //--------------------------
                case PostData:
                    // PostData is the Done action queued by get_add_list_in_main, so it arrives
                    // once the group status has been requested.
                    set_mesh_group_list();
                    break;
                //--------------------------
            }
        }
    };

    /**
     * Apply button; it either starts the add flow or, when there is nothing to add, returns to the
     * search page.
     */
    private View.OnClickListener btn_launch_next_to_page = new View.OnClickListener() {
        public void onClick(View v) {

            Log.d("VigorAP", "Show mesh nodes by main: btn_launch_next_to_page()");

            // Any active stage blocks the click with a please-wait toast.
            if(is_apply_add_list || is_get_add_status || is_get_add_result) {
                Toast.makeText(show_search_mesh_node_resut_by_main_search.this, getContext().getResources().getString(R.string.toast_add_mesh_node_waiting), Toast.LENGTH_LONG).show();
            } else {
                // Both the label text "0" and the back-to-search caption must match; onCreate sets
                // that caption only for a null or empty list, and onStart sets "0" in the same
                // cases.
                if (m_label_number_of_chosen_nodes.getText().toString().equals("0") && m_btn_apply.getText().toString().equals(getContext().getResources().getString(R.string.btn_back_to_search))) {
                    Intent intent_back_to_search_page = new Intent();
                    intent_back_to_search_page.setClass(show_search_mesh_node_resut_by_main_search.this, main_show_search_new_device.class);
                    startActivity(intent_back_to_search_page);
                } else {
                    m_show_chose_mesh_nodes_result_usage.setText(getContext().getResources().getString(R.string.remind_mesh_setup_usage));
                    // The applying flag is raised before the request so that retry handling and
                    // the button guard see it at once.
                    is_apply_add_list = true;
                    set_add_mesh_node_detail(false);
                }
            }
        }
    };

    /**
     * Cancel or finish button; unless a stage is running it always opens main_info.
     */
    private View.OnClickListener btn_launch_back_to_reconnect = new View.OnClickListener() {
        public void onClick(View v) {

            Log.d("VigorAP", "Show mesh nodes by main: btn_launch_back_to_reconnect()");

            if(is_apply_add_list || is_get_add_status || is_get_add_result) {
                Toast.makeText(show_search_mesh_node_resut_by_main_search.this, getContext().getResources().getString(R.string.toast_add_mesh_node_waiting), Toast.LENGTH_LONG).show();
            } else {
                go_to_next_page();
            }
        }
    };

    /**
     * Reads the node list, binds the views, wires both buttons and chooses their captions and
     * styles from the list size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_search_mesh_node_resut_by_main_search);

        Log.d("VigorAP", "Show mesh nodes by main: onCreate()");

        // The static context must be set before any getContext() call below, including the caption
        // lookups in this method.
        m_page_context = this;

        Intent intent = getIntent();
        // Unchecked cast of the serialized extra; a missing extra gives null, which the code below
        // handles.
        mesh_nodes_list = (ArrayList<mesh_nodes_list_adapter.ap_list_item>)intent.getSerializableExtra("MESH_NODES_LIST");

        m_label_number_of_chosen_nodes       = (TextView) findViewById(R.id.label_number_of_chosen_nodes);
        m_btn_apply                          = (Button) findViewById(R.id.apply_mesh_nodes);
        m_btn_rechoice_mesh_node             = (Button) findViewById(R.id.rechoice_mesh_node);
        m_loading_mesh_add_list_progress_bar_group = (RelativeLayout) findViewById(R.id.loading_mesh_add_list_progress_bar_group);
        m_loading_mesh_add_list_progress_bar_usage = (TextView) findViewById(R.id.loading_mesh_add_list_progress_bar_usage);
        m_loading_mesh_add_list_progress_bar = (ProgressBar) findViewById(R.id.loading_mesh_add_list_progress_bar);
        m_setup_mesh_node_numbers_usage = (TextView) findViewById(R.id.setup_mesh_node_numbers_usage);
        m_setup_mesh_node_numbers_group = (LinearLayout) findViewById(R.id.setup_mesh_node_numbers_group);
        m_show_chose_mesh_nodes_result_usage = (TextView) findViewById(R.id.show_chose_mesh_nodes_result_usage);
        m_progressbar_percentage_number = (TextView) findViewById(R.id.progressbar_percentage_number);
        m_mesh_group_status_group       = (LinearLayout) findViewById(R.id.mesh_group_status_group);
        m_total_num = (TextView) findViewById(R.id.total_num);
        m_alive_num = (TextView) findViewById(R.id.alive_num);
        m_lose_num = (TextView) findViewById(R.id.lose_num);
        m_ap_1_mac = (TextView) findViewById(R.id.ap_1_mac);
        m_ap_2_mac = (TextView) findViewById(R.id.ap_2_mac);
        m_ap_3_mac = (TextView) findViewById(R.id.ap_3_mac);
        m_ap_4_mac = (TextView) findViewById(R.id.ap_4_mac);
        m_ap_5_mac = (TextView) findViewById(R.id.ap_5_mac);
        m_ap_6_mac = (TextView) findViewById(R.id.ap_6_mac);
        m_ap_7_mac = (TextView) findViewById(R.id.ap_7_mac);
        m_ap_8_mac = (TextView) findViewById(R.id.ap_8_mac);
        m_ap_1_mac_label = (TextView) findViewById(R.id.label_ap_1);
        m_ap_2_mac_label = (TextView) findViewById(R.id.label_ap_2);
        m_ap_3_mac_label = (TextView) findViewById(R.id.label_ap_3);
        m_ap_4_mac_label = (TextView) findViewById(R.id.label_ap_4);
        m_ap_5_mac_label = (TextView) findViewById(R.id.label_ap_5);
        m_ap_6_mac_label = (TextView) findViewById(R.id.label_ap_6);
        m_ap_7_mac_label = (TextView) findViewById(R.id.label_ap_7);
        m_ap_8_mac_label = (TextView) findViewById(R.id.label_ap_8);

        // Opens the "loacl_database" SharedPreferences file in private mode.
        m_loacl_database = getSharedPreferences("loacl_database", MODE_PRIVATE);

        m_btn_apply.setOnClickListener(btn_launch_next_to_page);
        m_btn_rechoice_mesh_node.setOnClickListener(btn_launch_back_to_reconnect);
        // The progress and status areas stay hidden until start_wds_connect and
        // set_mesh_group_list show them.
        m_loading_mesh_add_list_progress_bar_group.setVisibility(View.INVISIBLE);
        m_mesh_group_status_group.setVisibility(View.INVISIBLE);

        // Null and empty lists both show finish on the green button and back-to-search on the
        // white one, the caption the apply listener checks for.
        if(mesh_nodes_list == null) {
            m_btn_rechoice_mesh_node.setText(getContext().getResources().getString(R.string.btn_finish));
            m_btn_rechoice_mesh_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
            m_btn_rechoice_mesh_node.setBackgroundResource(R.drawable.btn_style_long_with_green);
            m_btn_apply.setText(getContext().getResources().getString(R.string.btn_back_to_search));
            m_btn_apply.setTextColor(getContext().getResources().getColor(R.color.green_word_color));
            m_btn_apply.setBackgroundResource(R.drawable.btn_style_long_with_white);
        } else {
            if(mesh_nodes_list.size() == 0) {
                m_btn_rechoice_mesh_node.setText(getContext().getResources().getString(R.string.btn_finish));
                m_btn_rechoice_mesh_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
                m_btn_rechoice_mesh_node.setBackgroundResource(R.drawable.btn_style_long_with_green);
                m_btn_apply.setText(getContext().getResources().getString(R.string.btn_back_to_search));
                m_btn_apply.setTextColor(getContext().getResources().getColor(R.color.green_word_color));
                m_btn_apply.setBackgroundResource(R.drawable.btn_style_long_with_white);
            } else {
                // A non-empty list shows cancel and apply.
                m_btn_rechoice_mesh_node.setText(getContext().getResources().getString(R.string.btn_cancel));
                m_btn_rechoice_mesh_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
                m_btn_rechoice_mesh_node.setBackgroundResource(R.drawable.btn_style_long_with_gray);
                m_btn_apply.setText(getContext().getResources().getString(R.string.btn_apply));
                m_btn_apply.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
                m_btn_apply.setBackgroundResource(R.drawable.btn_style_long_with_green);
            }
        }
    }

    /**
     * Sets the node count label and records this screen as the current application state and
     * instance each time the activity becomes visible.
     */
    @Override
    protected void onStart() {

        super.onStart();

        Log.d("VigorAP", "Show mesh nodes by main: onStart()");

        // The label holds the list size as text; for two nodes it reads "2", and the apply
        // listener compares it with "0".
        if(mesh_nodes_list == null) {
            m_label_number_of_chosen_nodes.setText("0");
        } else {
            if(mesh_nodes_list.size() == 0) {
                m_label_number_of_chosen_nodes.setText("0");
            } else {
                m_label_number_of_chosen_nodes.setText(Integer.toString(mesh_nodes_list.size()));
            }
        }

        // Records this screen as the current application state on every start.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.show_search_mesh_node_resut_by_main_search);
        // The instance is set here, not in onCreate, so get_instance() reflects the activity that
        // most recently started.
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
        Log.d("VigorAP", "Show mesh nodes by main: onStop()");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("VigorAP", "Show mesh nodes by main: onDestroy()");
    }

    /**
     * Static accessor for the context stored in onCreate; it returns null until some instance has
     * run onCreate.
     */
    public static Context getContext() {
        Log.d("VigorAP", "Show mesh nodes by main: getContext");
        return m_page_context;
    }

    /**
     * Opens main_info; called only from the cancel/finish listener after its busy check.
     */
    private void go_to_next_page() {

        Log.d("VigorAP", "Show mesh nodes by main: go_to_next_page()");
        Intent intent_to_next_page = new Intent();
        intent_to_next_page.setClass(show_search_mesh_node_resut_by_main_search.this, main_info.class);
        startActivity(intent_to_next_page);
    }

    /**
     * Builds the parameters for an add-list write: the count, then "mac,model_id,name" for each
     * node, joined by ";". Two nodes give "2;m1,i1,n1;m2,i2,n2". The list has two pairs, AddList
     * with that string and SyncConfig set to "Wizard", and is empty when there are no nodes.
     */
    public ArrayList<Pair<String, String>> get_set_add_list_struct()
    {
        Log.d("VigorAP", "Show mesh nodes by main: get_set_add_list_struct()");
        String mesh_add_list = Integer.toString(mesh_nodes_list.size());
        int nodeNumber = mesh_nodes_list.size();
        ArrayList<Pair<String, String>> list = new ArrayList<>();

        // With zero nodes no pairs are added, so nothing would be written to the device.
        if(nodeNumber > 0){
            for(int i = 0; i < nodeNumber; i++) {
                // Fields are joined as they are, so a comma or semicolon inside a name would add
                // an extra field.
                mesh_add_list = mesh_add_list + ";" + mesh_nodes_list.get(i).mac + "," + mesh_nodes_list.get(i).model_id + "," + mesh_nodes_list.get(i).name;
            }

            // AddList is placed before SyncConfig in the list.
            list.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.AddList", mesh_add_list));
            list.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "Wizard"));
        }
        Log.d("VigorAP", "Show mesh nodes by main: get_set_add_list_struct() mesh_add_list = " + mesh_add_list);

        return list;
    }

    /**
     * Parses the stored GroupStatus string "N;entry1;entry2;..." into the total, alive and lost
     * counts and up to eight AP rows, then shows the result view with the progress at 100. Each
     * entry is comma-separated: field 0 "0" means offline, anything else counts as alive, and
     * field 3 is shown in the MAC view.
     */
    private void set_mesh_group_list() {

        Log.d("VigorAP", "Show mesh nodes by main: set_mesh_group_list()");
        String result;
        String[] resultsplit = null;
        TextView ap_mac;
        TextView ap_mac_label;
        // 86 marks that the group status has arrived; one point is added per node up to 95, and
        // 100 is set at the end.
        num_perce = 86;
        m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
        m_progressbar_percentage_number.setText(Integer.toString(num_perce));

        // Reads the value stored for the currently selected CPE.
        result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupStatus");
        // An empty string leaves resultsplit null, which makes the count 0 and hides all eight
        // rows.
        if(!result.equals("")){
            Log.d("VigorAP", "Show mesh nodes by main: set_mesh_group_list() result=" + result);
            resultsplit = result.split(";");

        }

        int l = 0;
        int k = 0;
        if(resultsplit!= null){
            // The first field is the node count and is parsed as an integer, so it must be
            // numeric; the loop then reads that many entries.
            l = Integer.parseInt(resultsplit[0]);       //device number
        }
        m_total_num.setText(Integer.toString(l));
        String[] meshstatus = null;

        // Example "3;1,a,b,X;1,a,b,Y;0,a,b,Z": rows 1 to 3 show X, Y and Z, k becomes 2, so total
        // 3, alive 2, lost 1.
        for(int j = 1; j <= l; ++j){

            Log.d("VigorAP", "Show mesh nodes by main: set_mesh_group_list() index=" + j);
            // The bar stops at 95 however many nodes there are; from 86, three nodes give 87, 88
            // and 89.
            if(num_perce < 95){
                num_perce += 1;
            } else {
                num_perce = 95;
            }
            m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
            m_progressbar_percentage_number.setText(Integer.toString(num_perce));
            // Each entry needs at least four comma-separated fields for meshstatus[3] below.
            meshstatus = resultsplit[j].split(",");

            // Alive nodes are counted here for every entry, including those past the eighth, which
            // have no row.
            if(!meshstatus[0].equals("0")){
                ++k;
            }

            switch(j) {

                // Slot 1 always gets the root label, whatever its status field says.
                case 1:
                    ap_mac = m_ap_1_mac;
                    ap_mac_label = m_ap_1_mac_label;
                    if(!meshstatus[0].equals("0"))
                        ap_mac_label.setText(getContext().getResources().getString(R.string.root_device_label));
                    else
                        ap_mac_label.setText(getContext().getResources().getString(R.string.root_device_label));

                    ap_mac.setText(meshstatus[3]);
                    break;
                // Slots 2 to 8 show the online label for a nonzero status and the offline label
                // for "0".
                case 2:
                    ap_mac = m_ap_2_mac;
                    ap_mac_label = m_ap_2_mac_label;
                    if(!meshstatus[0].equals("0"))
                        ap_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        ap_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    ap_mac.setText(meshstatus[3]);
                    break;
                case 3:
                    ap_mac = m_ap_3_mac;
                    ap_mac_label = m_ap_3_mac_label;
                    if(!meshstatus[0].equals("0"))
                        ap_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        ap_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    ap_mac.setText(meshstatus[3]);
                    break;
                case 4:
                    ap_mac = m_ap_4_mac;
                    ap_mac_label = m_ap_4_mac_label;
                    if(!meshstatus[0].equals("0"))
                        ap_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        ap_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    ap_mac.setText(meshstatus[3]);
                    break;
                case 5:
                    ap_mac = m_ap_5_mac;
                    ap_mac_label = m_ap_5_mac_label;
                    if(!meshstatus[0].equals("0"))
                        ap_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        ap_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    ap_mac.setText(meshstatus[3]);
                    break;
                case 6:
                    ap_mac = m_ap_6_mac;
                    ap_mac_label = m_ap_6_mac_label;
                    if(!meshstatus[0].equals("0"))
                        ap_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        ap_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    ap_mac.setText(meshstatus[3]);
                    break;
                case 7:
                    ap_mac = m_ap_7_mac;
                    ap_mac_label = m_ap_7_mac_label;
                    if(!meshstatus[0].equals("0"))
                        ap_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        ap_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    ap_mac.setText(meshstatus[3]);
                    break;
                case 8:
                    ap_mac = m_ap_8_mac;
                    ap_mac_label = m_ap_8_mac_label;
                    if(!meshstatus[0].equals("0"))
                        ap_mac_label.setText(getContext().getResources().getString(R.string.online_device_label));
                    else
                        ap_mac_label.setText(getContext().getResources().getString(R.string.offline_device_label));

                    ap_mac.setText(meshstatus[3]);
                    break;
            }
        }

        // hide the rows of unused AP slots
        for(int m = l + 1; m <= 8; ++m){
            // Runs from l+1 to 8, so with l of 8 or more nothing is hidden, and with l of 0 all
            // eight rows go.
            switch(m) {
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

        // Alive is the count of entries whose status is not "0".
        m_alive_num.setText(Integer.toString(k));
        // Lost is the total minus the alive count; l is reused to hold it.
        l = l-k;
        Log.d("k"," k:"+l);
        m_lose_num.setText(Integer.toString(l));

        // Final stage: bar at 100, progress area hidden, status area shown.
        num_perce = 100;
        m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
        m_progressbar_percentage_number.setText(Integer.toString(num_perce));
        m_loading_mesh_add_list_progress_bar_group.setVisibility(View.INVISIBLE);
        m_mesh_group_status_group.setVisibility(View.VISIBLE);

        // The other button becomes finish and apply is hidden, so after a result only main_info
        // can be opened from here.
        m_btn_rechoice_mesh_node.setText(getContext().getResources().getString(R.string.btn_finish));
        m_btn_rechoice_mesh_node.setTextColor(getContext().getResources().getColor(R.color.white_word_color));
        m_btn_rechoice_mesh_node.setBackgroundResource(R.drawable.btn_style_long_with_green);
        m_btn_apply.setVisibility(View.INVISIBLE);

        m_show_chose_mesh_nodes_result_usage.setText(getContext().getResources().getString(R.string.btn_finish));

        // Clearing the last stage flag frees the finish button; Retry and DeviceNoResponse stop
        // re-running the group-status request.
        is_get_add_result = false;

    }

    /**
     * Requests the group status with a task queue whose Done step raises PostData, which ends in
     * set_mesh_group_list. A first call (is_retry false) resets fail_count and installs
     * get_add_list_result; retries re-send the request and move the bar back to 85, keeping the
     * callable.
     */
    private void get_add_list_in_main(boolean is_retry)
    {
        Log.d("VigorAP", "Show mesh nodes by main: get_add_list_in_main()");
        device_info root_ref = (device_info) getApplicationContext();

        Queue<FSMStates> tasks = new LinkedList<>();
        tasks.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetGroupStatus, null));
        tasks.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));

        // Connection settings come from the application object, which must be a device_info.
        new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), tasks, true, (Context)this),
                root_ref.get_tr069_protocol(),                                    /// protocol
                root_ref.get_tr069_url(),                                         /// url
                root_ref.get_device_mac(),                                        /// device mac
                root_ref.get_device_account(),                                    /// device account
                root_ref.get_device_pwd()).start();                               /// device pwd
        // 85 marks that the group status has been requested.
        num_perce = 85;
        m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
        m_progressbar_percentage_number.setText(Integer.toString(num_perce));

        // Only the first call installs the callable, so retries keep using it and keep adding to
        // the same fail_count.
        if(!is_retry) {
            fail_count = 0;
            get_add_list_result = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fail_count++;
                    get_add_list_in_main(true);
                    return null;
                }
            };
        }
    }

    /**
     * Sends one GetAddStatus request whose Done step raises SendRequestDone; it always returns
     * true, and callers read the result through DataManager.
     */
    private boolean request_add_list_status()
    {
        Log.d("VigorAP", "Show mesh nodes by main: request_add_list_status() Send request");
        device_info root_ref = (device_info) getApplicationContext();

        Queue<FSMStates> tasks = new LinkedList<>();
        tasks.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAddStatus, null));
        tasks.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SendRequestDone));

        new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), tasks, true, (Context)this),
                root_ref.get_tr069_protocol(),                                    /// protocol
                root_ref.get_tr069_url(),                                         /// url
                root_ref.get_device_mac(),                                        /// device mac
                root_ref.get_device_account(),                                    /// device account
                root_ref.get_device_pwd()).start();                               /// device pwd

        // The return value does not reflect the request outcome.
        return true;
    }

    /**
     * Starts a background thread that polls the add status and reports one verdict message (1, 2
     * or 3) to m_wds_connect_status_handler.
     */
    private void get_add_list_status_task() {

        new Thread(new Runnable() {
            public void run() {
                Log.d("VigorAP", "Show mesh nodes by main: get_add_list_status_task() Start task");
                String addFlag;
                Log.d("get_add_list_status", "run Nolan run!!!");
                ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                request_add_list_status();
                // The first status is read immediately after the request is started.
                addFlag = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.AddStatus");
                Message msg = null;
                try {
                    // Runs at most 81 ticks of 1.2 s, about 97 s, if no break occurs.
                    for (ask_counter = 0; ask_counter <= 80; ++ask_counter) {
                        Thread.sleep(1200L);
                        // The bar climbs one point per tick from the 1 set in start_wds_connect
                        // and stops at 75.
                        if(num_perce < 75){
                            ++num_perce;
                        } else {
                            num_perce = 75;
                        }
                        m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
                        msg = new Message();
                        msg.what = 4; // UPDATE_UI
                        // The percentage text is updated through the handler on the UI thread.
                        m_wds_connect_status_handler.sendMessage(msg);

                        // poll the device every 10th tick once 10 ticks have passed
                        if((ask_counter < 10) || (ask_counter % 10 != 0)) {
                            // Ticks 0 to 9 and all non-multiples of 10 only advance the bar, so
                            // polls happen at ticks 10, 20, up to 80.
                            continue;
                        }

                        // Each poll sends a new request and reads the stored AddStatus value.
                        request_add_list_status();
                        addFlag = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.AddStatus");

                        Log.d("VigorAP", "Show mesh nodes by main: get_add_list_status_task() add status flag:" + addFlag);
                        // Before tick 50 only "ok" ends the loop; from tick 50 on any value other
                        // than "wait" also ends it, so "reject" at 30 keeps polling but "reject"
                        // at 50 stops.
                        if (!addFlag.equals("ok") && ((ask_counter < 50) || addFlag.equals("wait")))
                            continue;

                        // Reached when the status is "ok", or when it is not "wait" at tick 50 or
                        // later.
                        break;
                    }

                    // 80 marks the end of polling whatever the verdict.
                    num_perce = 80;
                    m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
                    msg = new Message();
                    msg.what = 4; // UPDATE_UI
                    m_wds_connect_status_handler.sendMessage(msg);

                    Log.d("VigorAP", "Show mesh nodes by main: get_add_list_status_task() add status flag:" + addFlag);

                    msg = new Message();
                    // "ok" sends message 2, which then fetches the group status. "reject" sends
                    // message 3, which shows the reject warning.
                    if (addFlag.equals("ok")) {
                        msg.what = 2; // SEARCH_SUCCEED
                    } else if (addFlag.equals("reject")) {
                        msg.what = 3; // SEARCH_REJECT
                    } else {
                        msg.what = 1; // SEARCH_FAIL
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Whatever the loop ended with, the last flag decides the message: "ok" gives 2,
                // "reject" gives 3, and any other value, including "wait" after tick 80, gives 1.
                m_wds_connect_status_handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Shows the progress area with the applying text, hides the setup and status areas, and starts
     * the polling thread.
     */
    private void start_wds_connect() {
        Log.d("VigorAP", "Show mesh nodes by main: start_wds_connect()");
        m_loading_mesh_add_list_progress_bar_group.setVisibility(View.VISIBLE);
        m_loading_mesh_add_list_progress_bar_usage.setText(getContext().getResources().getString(R.string.apply_applying));
        m_loading_mesh_add_list_progress_bar_usage.setTextColor(getContext().getResources().getColorStateList(R.color.default_word_color));
        m_setup_mesh_node_numbers_usage.setVisibility(View.INVISIBLE);
        m_setup_mesh_node_numbers_group.setVisibility(View.INVISIBLE);
        m_mesh_group_status_group.setVisibility(View.INVISIBLE);
        // Resets the shared progress from any earlier run and starts at 1.
        num_perce = 0;
        ++num_perce;
        m_loading_mesh_add_list_progress_bar.setProgress(num_perce);
        m_progressbar_percentage_number.setText(Integer.toString(num_perce));
        // The polling thread reads and writes num_perce, so it starts only after the reset above.
        get_add_list_status_task();
    }

    /**
     * Sends the SetAddMeshListByWizardByMain request, whose Done step raises SaveComplete. The
     * first call (is_retry false) shows the saving dialog, resets fail_count and installs
     * retry_request; retries only re-send.
     */
    private void set_add_mesh_node_detail(boolean is_retry) {
        Log.d("VigorAP", "Show mesh nodes by main: set_add_mesh_node_detail()");
        device_info root_ref = (device_info) getApplicationContext();

        Queue<FSMStates> tasks = new LinkedList<>();
        tasks.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetAddMeshListByWizardByMain, null));
        tasks.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));

        new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), tasks, true, (Context)this),
                root_ref.get_tr069_protocol(),                                    /// protocol
                root_ref.get_tr069_url(),                                         /// url
                root_ref.get_device_mac(),                                        /// device mac
                root_ref.get_device_account(),                                    /// device account
                root_ref.get_device_pwd()).start();                               /// device pwd

        // Only the first call shows the dialog, so retries do not stack dialogs; later cases
        // dismiss this same dialog.
        if(!is_retry) {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(show_search_mesh_node_resut_by_main_search.this);
            m_progress_dialog_saving.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_saving.show();

            fail_count = 0;
            // Each use adds one to fail_count before re-sending, which DeviceNoResponse checks
            // against 3.
            retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fail_count++;
                    set_add_mesh_node_detail(true);
                    return null;
                }
            };
        }

        // Runs on both first calls and retries, each time with the dialog created by the first
        // call.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);

    }

    /**
     * Posts Retry for the first three calls and RetryFail for every later one; the counter is
     * incremented after the message is queued.
     */
    public void retry() {

        Log.d("VigorAP", "Show mesh nodes by main: retry()");

        Message msg = new Message();

        // Counts 0, 1 and 2 pass; at 3 and above RetryFail is sent.
        if(lose_socket_count <= 2) {
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        } else {
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        }

        update_UI_handler.sendMessage(msg);

        // The shown code never resets this counter.
        lose_socket_count ++;
    }

    /**
     * Public entry that queues an UpdateUIMessage on update_UI_handler so its case runs on the
     * handler's thread.
     */
    public void send_update_UI_message(UpdateUIMessage new_data) {
        Log.d("VigorAP", "Show mesh nodes by main: send_update_UI_message()");

        Message msg = new Message();
        msg.obj = new_data;
        update_UI_handler.sendMessage(msg);
    }

    /**
     * Returns the instance recorded in onStart, or a newly constructed object when none has been
     * recorded yet.
     */
    public static show_search_mesh_node_resut_by_main_search get_instance() {

        if (this_instance == null) {
            this_instance = new show_search_mesh_node_resut_by_main_search();
        }

        return this_instance;
    }
}

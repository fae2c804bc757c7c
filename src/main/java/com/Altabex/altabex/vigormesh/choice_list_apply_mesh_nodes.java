/*
 * Runs the wizard step that makes the connected access point search for nearby mesh nodes, then
 * lists the nodes it found so the user can tick up to eight for the next page. A start-search
 * request goes out through a Client, and its outcome returns as UpdateUIMessage objects handled by
 * update_UI_handler. On success a background thread polls the search status for up to total_time
 * seconds and reports to static_handler, whose success case fetches the search list; the PostData
 * outcome then turns that list into RecyclerView items. Three flags, is_sending_peroid,
 * is_ask_search_status and is_get_search_list, mark which phase is running: the buttons check them
 * before acting, and the error cases clear the flag of the current phase. Resends go through
 * stored Callables that share fail_count, while retry() keeps its own count of lost sockets.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class choice_list_apply_mesh_nodes extends AppCompatActivity {
    private Button btn_search_mesh_node;
    private Button btn_next_page;
    private Button btn_cancel;
    private RelativeLayout progress_bar_group;
    private RecyclerView mesh_node_list;
    private ProgressBar m_searcing_progressbar;
    int i;
    /**
     * Resends the start-search request. It is stored by send_search_request(false) and called by
     * AuthenticationComplete, and by DeviceNoResponse and Retry while is_sending_peroid is set.
     */
    private Callable<Void> retry_sending_request;
    /**
     * Refetches the search list. It is stored by get_search_list(false) and called by
     * DeviceNoResponse and Retry only when no poll is running and is_get_search_list is set.
     */
    private Callable<Void> get_add_list_result;
    private int fromDevices = 0;
    /**
     * The handler is created during field initialisation with no Looper argument, so it runs on
     * the thread that builds the activity. The poll thread posts what codes 1 to 4 to it.
     */
    public final static_handler m_wds_connect_status_handler = new static_handler(this);
    private ArrayList<mesh_nodes_list_adapter.ap_list_item> search_list;
    private mesh_nodes_list_adapter adapter_item;
    private ArrayList<mesh_nodes_list_adapter.ap_list_item> checked_mesh_list;

    private custom_progress_dialog m_progress_dialog_sending;
    private TextView m_progress_usage;
    private TextView m_choice_title;
    private ImageView m_wizard_setup_progressbar;
    private TextView m_searchng_percentage;
    private int num_perce = 0;

    /**
     * Set just before each start-search request is sent. It is cleared by SaveComplete, and by the
     * RetryFail, final DeviceNoResponse and WiFi cases.
     */
    private boolean is_sending_peroid = false;
    /**
     * Set on a successful SaveComplete, just before the poll thread starts. static_handler clears
     * it for codes 1, 2 and 3.
     */
    private boolean is_ask_search_status = false;
    /**
     * Set by static_handler when the poll reports ok. It is cleared at the end of
     * set_mesh_search_list, or by the RetryFail, final no-response and WiFi cases.
     */
    private boolean is_get_search_list = false;
    /**
     * Shared by both retry callables and the AuthenticationComplete case. It is reset to 0 only
     * when send_search_request or get_search_list runs with is_retry false.
     */
    private int fail_count = 0;
    /**
     * Counts calls to retry(). retry() reads the count before raising it.
     */
    private int lose_socket_count = 0;
    private int ask_counter = 0;
    private int total_time = 40; // seconds to wait for the search

    /**
     * Handles UpdateUIMessage objects posted by send_update_UI_message and retry(). Cases that
     * depend on the phase test is_sending_peroid first, then is_get_search_list, but only when no
     * poll is running.
     */
    private final Handler update_UI_handler = new Handler() {
        public void handleMessage(Message msg) {
            UpdateUIMessage update_UI_message = (UpdateUIMessage) msg.obj;
            switch (update_UI_message.getActionToDo()) {
                case PostData:
                    set_mesh_search_list();
                    break;
                // Outcome of the request queued by send_search_request. is_sending_peroid is
                // cleared on both paths, so after a failure launch_search_mesh_nodes accepts a new
                // search.
                case SaveComplete:
                    is_sending_peroid = false;
                    if (update_UI_message.isSuccessful()) {
                        Log.d("VigorAP", "Search Mesh Node List:Start Search");
                        Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_search_mesh_node_start), Toast.LENGTH_SHORT).show();
                        if (choice_list_apply_mesh_nodes.this.m_progress_dialog_sending != null) {
                            choice_list_apply_mesh_nodes.this.m_progress_dialog_sending.dismiss();
                        }
                        // The poll phase is marked before the thread starts, so the search and
                        // next buttons refuse taps while it runs. From here the thread drives
                        // num_perce upward from 1.
                        is_ask_search_status = true;
                        num_perce = 1;
                        m_searcing_progressbar.setProgress(num_perce);
                        m_searchng_percentage.setText(Integer.toString(num_perce));
                        ask_search_status_task_thread();
                    } else {
                        Log.d("VigorAP", "Search Mesh Node List:Search Failed");
                        Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_search_mesh_node_start_failed), Toast.LENGTH_SHORT).show();
                        if (choice_list_apply_mesh_nodes.this.m_progress_dialog_sending != null) {
                            choice_list_apply_mesh_nodes.this.m_progress_dialog_sending.dismiss();
                        }
                    }
                    break;
                // Only a failed authentication is acted on. fail_count is raised here and again
                // inside retry_sending_request. Starting from 0, the first failure brings it to 1,
                // passes the < 2 test and resends with fail_count at 2; the next failure brings it
                // to 3 and sends the user to HomeConnect.
                case AuthenticationComplete:
                    if (!update_UI_message.isSuccessful()) {
                        fail_count++;
                        if (fail_count < 2) {
                            try {
                                Log.d("VigorAP", "MainDashboard: Use hash PW retry");
                                retry_sending_request.call();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("VigorAP", "MainDashboard: Device no response");
                                Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                                if (choice_list_apply_mesh_nodes.this.m_progress_dialog_sending != null) {
                                    choice_list_apply_mesh_nodes.this.m_progress_dialog_sending.dismiss();
                                }
                            }
                        } else {
                            Log.d("VigorAP", "Search Mesh Node List: Authentication Failed");
                            Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                            if (choice_list_apply_mesh_nodes.this.m_progress_dialog_sending != null) {
                                choice_list_apply_mesh_nodes.this.m_progress_dialog_sending.dismiss();
                            }
                            Intent switch_page_intent = new Intent();
                            switch_page_intent.setClass(choice_list_apply_mesh_nodes.this, HomeConnect.class);
                            choice_list_apply_mesh_nodes.this.startActivity(switch_page_intent);
                        }
                    }
                    break;
                // retry() sends RetryFail once lose_socket_count has passed 2. The warning text is
                // set only in the start-search or list-fetch phase; during a poll only the toast
                // and the dialog dismissal happen.
                case RetryFail:
                    Log.d("VigorAP", "Search Mesh Node List:Socket Timeout");
                    Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    if (choice_list_apply_mesh_nodes.this.m_progress_dialog_sending != null) {
                        choice_list_apply_mesh_nodes.this.m_progress_dialog_sending.dismiss();
                    }

                    if (is_sending_peroid) {
                        is_sending_peroid = false;
                        m_progress_usage.setText(getContext().getResources().getString(R.string.apply_socket_timeout));
                        m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
                    } else if (!is_ask_search_status && is_get_search_list) {
                        is_get_search_list = false;
                        m_progress_usage.setText(getContext().getResources().getString(R.string.apply_socket_timeout));
                        m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
                    }
                    break;
                // The current phase is retried while fail_count is under 3. Each retry callable
                // adds one, so from 0 the phase is resent three times (0→1, 1→2, 2→3), and the
                // fourth no-response ends it with a warning. If a Callable throws, the catch only
                // toasts and dismisses the dialog.
                case DeviceNoResponse:
                    try {
                        if (fail_count < 3) {
                            if (is_sending_peroid)
                                retry_sending_request.call();
                            else if (!is_ask_search_status && is_get_search_list) {
                                get_add_list_result.call();
                            }
                        } else {
                            Log.d("VigorAP", "Search Mesh Node List:Device no response");
                            Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            if (choice_list_apply_mesh_nodes.this.m_progress_dialog_sending != null) {
                                choice_list_apply_mesh_nodes.this.m_progress_dialog_sending.dismiss();
                            }

                            if (is_sending_peroid) {
                                is_sending_peroid = false;
                                m_progress_usage.setText(getContext().getResources().getString(R.string.apply_device_no_response));
                                m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
                            } else if (!is_ask_search_status && is_get_search_list) {
                                is_get_search_list = false;
                                m_progress_usage.setText(getContext().getResources().getString(R.string.apply_device_no_response));
                                m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        if (choice_list_apply_mesh_nodes.this.m_progress_dialog_sending != null) {
                            choice_list_apply_mesh_nodes.this.m_progress_dialog_sending.dismiss();
                        }
                    }
                    break;
                // Ends the current phase without retrying, so the buttons work again. The progress
                // text is left unchanged.
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "Search Mesh Node List:WiFi is not available");
                    Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();
                    if (choice_list_apply_mesh_nodes.this.m_progress_dialog_sending != null) {
                        choice_list_apply_mesh_nodes.this.m_progress_dialog_sending.dismiss();
                    }

                    if (is_sending_peroid) {
                        is_sending_peroid = false;
                    } else if (!is_ask_search_status && is_get_search_list) {
                        is_get_search_list = false;
                    }

                    break;
                // retry() sends Retry for its first three calls. Unlike DeviceNoResponse, this
                // case does not test fail_count, although the callables still raise it.
                case Retry:
                    try {
                        if(is_sending_peroid)
                            retry_sending_request.call();
                        else if (!is_ask_search_status && is_get_search_list){
                            get_add_list_result.call();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Search Mesh Node List:Device no response");
                        Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        if (choice_list_apply_mesh_nodes.this.m_progress_dialog_sending != null) {
                            choice_list_apply_mesh_nodes.this.m_progress_dialog_sending.dismiss();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Goes to MainDashboard unless the start-search request or the list fetch is in flight.
     * is_ask_search_status is not checked, so leaving during a poll is allowed.
     */
    private View.OnClickListener launch_cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Search Mesh Node List:launch_cancel()");
            if(is_sending_peroid || is_get_search_list){
                Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_search_mesh_node_start_waiting), Toast.LENGTH_SHORT).show();
            } else{
                Intent switch_activity = new Intent();
                switch_activity.setClass(choice_list_apply_mesh_nodes.this, MainDashboard.class);
                choice_list_apply_mesh_nodes.this.startActivity(switch_activity);
            }
        }
    };
    /**
     * From the idle state, starts a new search: the progress UI is reset to 1 percent, the list is
     * hidden and the start-search request is sent, which resets fail_count.
     */
    private View.OnClickListener launch_search_mesh_nodes = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Search Mesh Node List:launch_search_mesh_nodes()");
            // The next button is hidden before the busy check, so a refused tap hides it too.
            btn_next_page.setVisibility(View.GONE);
            if(!is_sending_peroid && !is_ask_search_status && !is_get_search_list) {
                m_searcing_progressbar.setVisibility(View.VISIBLE);
                m_searcing_progressbar.setProgress(1);
                num_perce = 0;
                ++num_perce;
                m_searchng_percentage.setText(Integer.toString(num_perce));
                m_progress_usage.setText(getContext().getResources().getString(R.string.apply_search_node1));
                m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.default_word_color));
                progress_bar_group.setVisibility(View.VISIBLE);
                mesh_node_list.setVisibility(View.INVISIBLE);
                m_choice_title.setText(getContext().getResources().getString(R.string.apply_search_node2));

                is_sending_peroid = true;
                send_search_request(false);
            } else {
                Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_search_mesh_node_start_waiting), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Opens show_chose_mesh_nodes with the ticked items and fromDevices, and only when no phase is
     * running. An empty selection or a missing adapter asks for confirmation first; more than 8
     * items only lets the user select again.
     */
    private View.OnClickListener launch_next_page = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Search Mesh Node List:launch_next_page()");
            if(!is_sending_peroid && !is_ask_search_status && !is_get_search_list) {
                if (adapter_item != null) {
                    checked_mesh_list = adapter_item.get_chose_item();
                    // Zero ticked nodes is allowed once the user confirms with Next, and the same
                    // extras are sent with the empty list.
                    if (checked_mesh_list.size() == 0) {
                        String str_msg = getContext().getResources().getString(R.string.warning_did_not_select_node);
                        new AlertDialog.Builder(choice_list_apply_mesh_nodes.this, R.style.alert_dialog).
                                setTitle(getContext().getResources().getString(R.string.warning_title)).
                                setMessage(str_msg).setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int a) {
                                Intent intent = new Intent();
                                intent.setClass(choice_list_apply_mesh_nodes.this, show_chose_mesh_nodes.class);
                                intent.putExtra("fromDevices", fromDevices);
                                intent.putExtra("MESH_NODES_LIST", checked_mesh_list);
                                choice_list_apply_mesh_nodes.this.startActivity(intent);
                            }
                        })
                                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int a) {
                                    }
                                })
                                .show();
                    } else if (checked_mesh_list.size() > 8) {
                        // With nine or more ticked nodes, the dialog's only button closes it and
                        // the user stays on this page.
                        String str_msg = getContext().getResources().getString(R.string.warning_choose_more_than_8_nodes);
                        new AlertDialog.Builder(choice_list_apply_mesh_nodes.this, R.style.alert_dialog).
                                setTitle(getContext().getResources().getString(R.string.warning_title)).
                                setMessage(str_msg).setPositiveButton(R.string.btn_select_again, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int a) {
                            }
                        })
                                .show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(choice_list_apply_mesh_nodes.this, show_chose_mesh_nodes.class);
                        intent.putExtra("fromDevices", fromDevices);
                        intent.putExtra("MESH_NODES_LIST", checked_mesh_list);
                        choice_list_apply_mesh_nodes.this.startActivity(intent);
                    }
                } else {
                    // adapter_item is only assigned in set_mesh_search_list, so here no list has
                    // been loaded and checked_mesh_list has never been assigned. Next still
                    // proceeds and passes it as it stands.
                    String str_msg = getContext().getResources().getString(R.string.warning_did_not_select_node);
                    new AlertDialog.Builder(choice_list_apply_mesh_nodes.this, R.style.alert_dialog).
                            setTitle(getContext().getResources().getString(R.string.warning_title)).
                            setMessage(str_msg).setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int a) {
                            Intent intent = new Intent();
                            intent.setClass(choice_list_apply_mesh_nodes.this, show_chose_mesh_nodes.class);
                            intent.putExtra("fromDevices", fromDevices);
                            intent.putExtra("MESH_NODES_LIST", checked_mesh_list);
                            choice_list_apply_mesh_nodes.this.startActivity(intent);
                        }
                    })
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int a) {
                                }
                            }).show();
                }
            } else {
                Toast.makeText(choice_list_apply_mesh_nodes.this, getContext().getResources().getString(R.string.toast_search_mesh_node_start_waiting), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Static so that getContext() is reachable from the listeners and handlers. It holds the
     * activity from the latest onCreate.
     */
    private static Context m_page_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_list_apply_mesh_nodes);

        Log.d("VigorAP", "Search Mesh Node List:onCreate()");
        // Assigned before anything calls getContext(), since the listeners, update_UI_handler and
        // set_mesh_search_list fetch their strings and colours through it.
        m_page_context = this;
        btn_next_page = (Button) findViewById(R.id.btn_next_page);
        btn_search_mesh_node = (Button) findViewById(R.id.fab_add_check_mesh_members);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        progress_bar_group = (RelativeLayout) findViewById(R.id.progressbar_group);
        mesh_node_list = (RecyclerView) findViewById(R.id.list_view_mesh_node_list);
        m_searcing_progressbar = (ProgressBar) findViewById(R.id.searcing_progressbar);
        m_progress_usage = (TextView) findViewById(R.id.progressbar_usage);
        m_wizard_setup_progressbar = (ImageView) findViewById(R.id.wizard_setup_progressbar);
        m_choice_title = (TextView) findViewById(R.id.choice_title);
        m_searchng_percentage = (TextView)findViewById(R.id.progressbar_percentage_number);


        Intent intent = getIntent();
        // Defaults to 0. A value of 1 hides the cancel button, and the value is passed on to
        // show_chose_mesh_nodes unchanged.
        fromDevices = intent.getIntExtra("fromDevices", 0);
        if (fromDevices == 1) {
            btn_cancel.setVisibility(View.GONE);
        }

        // API levels above 23 get one drawable and older levels the _png variant. onStart runs
        // after onCreate and replaces this image with the progress3_1 pair.
        if (Build.VERSION.SDK_INT > 23) {
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2);
        }else {
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2_png);
        }

        btn_next_page.setOnClickListener(launch_next_page);
        btn_search_mesh_node.setOnClickListener(launch_search_mesh_nodes);
        btn_cancel.setOnClickListener(launch_cancel);

        mesh_node_list.setVisibility(View.INVISIBLE);
        btn_next_page.setVisibility(View.GONE);
        // Set in both onCreate and onStart, so ApplicationStateManager and get_instance point at
        // this activity whenever it is shown.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.choice_list_apply_mesh_nodes);
        this_instance = this;
        // The search starts as soon as the page is created, with no button press. The flag is set
        // first, so taps made while the request is out are refused.
        is_sending_peroid = true;
        send_search_request(false);
    }
    /**
     * Each time the activity becomes visible, it sets the app state and static instance again and
     * shows the first of the two progress images.
     */
    @Override
    protected void onStart(){
        super.onStart();
        Log.d("VigorAP", "Search Mesh Node List:onStart()");
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.choice_list_apply_mesh_nodes);
        this_instance = this;
        if (Build.VERSION.SDK_INT > 23) {
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_1);
        }else {
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_1_png);
        }
    }
    @Override
    protected void onResume(){
        super.onResume();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
        Log.d("VigorAP", "Search Mesh Node List:onStop()");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.d("VigorAP", "Search Mesh Node List:onDestroy()");
    }
    /**
     * Returns the activity stored by the latest onCreate, or null if onCreate has not run yet.
     */
    public static Context getContext(){
        Log.d("VigorAP", "Search Mesh Node List: getContext");
        return m_page_context;
    }

    /**
     * Runs on PostData after the list fetch. It reads SearchList from DataManager and builds one
     * unticked ap_list_item per entry. It then shows the list with the next button, or, when the
     * count is 0, keeps the progress panel with a no-node warning. Clearing is_get_search_list at
     * the end returns the page to idle.
     */
    private void set_mesh_search_list() {
        Log.d("VigorAP", "Search Mesh Node List:set_mesh_search_list()");
        int total_searched;
        String tmp = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchList");
        // first field is the node count, followed by one comma-separated entry per node
        Log.d("VigorAP", "List of search mesh nodes: set_mesh_search_list() result="+tmp);
        String[] group = null ;
        // An empty value and a count that is not a number both give 0 nodes. In that case group
        // may stay null, and the loop below never reads it.
        if (tmp.equals("")){
            total_searched = 0;
        } else {
            // The value is split on ';' and group[0] is the count. For example, "2;A,B;C,D" yields
            // two items, built from A,B and from C,D. The loop reads exactly as many entries as
            // the count says, starting at group[1].
            group = tmp.split(";");
            try {
                total_searched = Integer.parseInt(group[0]); // total found ap
            }catch (NumberFormatException e){
                Log.d("VigorAP", "List of search mesh nodes: set_mesh_search_list() group[0] is not int");
                total_searched = 0;
            }
        }

        // Progress jumps to 85 and rises by one per node, capped at 95. Three nodes give 86, 87,
        // 88; twelve nodes reach 95 at the tenth and stay there. It is set to 100 once the adapter
        // is attached.
        num_perce = 85;
        m_searcing_progressbar.setProgress(num_perce);
        m_searchng_percentage.setText(Integer.toString(num_perce));

        search_list = new ArrayList<>();
        LinearLayoutManager ll = new LinearLayoutManager(this);
        mesh_node_list.setLayoutManager(ll);
        for (int i = 1; i <= total_searched; ++i) {
            if(num_perce >= 95)
                num_perce = 95;
            else
                ++num_perce;
            m_searcing_progressbar.setProgress(num_perce);
            m_searchng_percentage.setText(Integer.toString(num_perce));

            // Only the first two comma fields are used. Field 1 goes through convet_id2string for
            // two of the item's values and is also passed as is; field 0 is passed as is. Each
            // item starts unticked.
            String[] only_one = group[i].split(",");
            mesh_nodes_list_adapter.ap_list_item tmp_adapter = new mesh_nodes_list_adapter.ap_list_item(
                     general_property.convet_id2string(only_one[1]), only_one[0],
                    only_one[1], general_property.convet_id2string(only_one[1]), false);
            search_list.add(tmp_adapter);
        }

        adapter_item = new mesh_nodes_list_adapter(this, search_list);
        mesh_node_list.setAdapter(adapter_item);

        num_perce = 100;
        m_searcing_progressbar.setProgress(num_perce);
        m_searchng_percentage.setText(Integer.toString(num_perce));

        // With no nodes, the progress panel stays visible with a warning and btn_next_page stays
        // hidden, so the user can only search again or cancel.
        if(total_searched == 0){
            m_progress_usage.setText(getContext().getResources().getString(R.string.apply_no_node));
            m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
        }else {
            m_searcing_progressbar.setVisibility(View.INVISIBLE);
            progress_bar_group.setVisibility(View.INVISIBLE);
            mesh_node_list.setVisibility(View.VISIBLE);
            btn_next_page.setVisibility(View.VISIBLE);
        }
        m_choice_title.setText(getContext().getResources().getString(R.string.warning_choose_mesh_nodes_to_add));
        is_get_search_list = false;
    }

    /**
     * Fetches the search list after the poll reported ok. The queued states send GetSearchList and
     * then finish with PostData, which update_UI_handler turns into set_mesh_search_list. Only the
     * first call resets fail_count and stores the retry callable, so resends keep counting toward
     * the limit.
     */
    private void get_search_list(boolean is_retry) {
        Log.d("VigorAP", "Search Mesh Node List:get_search_list()");
        // The Client takes the protocol, URL, MAC and login from the application object, so the
        // application class must be a device_info for this cast to succeed.
        device_info my_context = (device_info) getApplicationContext();
        Queue<FSMStates> tmp_request = new LinkedList<>();
        tmp_request.add(new FSMStates(Constants.Actions.SendMessage,
                Constants.RequestMessages.GetSearchList, null));
        tmp_request.add(new FSMStates(Constants.Actions.Done, null,
                Constants.UpdateUIAction.PostData));

        Client get_add_list = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),
                tmp_request, true, this), my_context.get_tr069_protocol(),
                my_context.get_tr069_url(), my_context.get_device_mac(),
                my_context.get_device_account(), my_context.get_device_pwd(), true);

        get_add_list.start();
        // Progress shows 100 while the fetch runs. set_mesh_search_list later sets it back to 85
        // and climbs to 100 again.
        num_perce = 100;
        m_searcing_progressbar.setProgress(num_perce);
        m_searchng_percentage.setText(Integer.toString(num_perce));

        if (!is_retry) {
            fail_count = 0;
            final Callable<Void> retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    ++fail_count;
                    get_search_list(true);
                    return null;
                }
            };

            get_add_list_result = retry_request;
        }
    }

    /**
     * Sends one GetSearchStatus query on its own Client thread and returns at once, always with
     * true. The reply is read later from the SearchStatus parameter in DataManager. Its Done state
     * names SendRequestDone, and update_UI_handler has no case for it, so the reply changes no UI
     * here.
     */
    private boolean request_search_list_status(){
        device_info my_context = (device_info) getApplicationContext();
        Log.d("request_search_status", "Send request");
        Queue<FSMStates> tmp_request = new LinkedList<>();
        tmp_request.add(new FSMStates(Constants.Actions.SendMessage,
                Constants.RequestMessages.GetSearchStatus, null));
        tmp_request.add(new FSMStates(Constants.Actions.Done, null,
                Constants.UpdateUIAction.SendRequestDone));

        Client request_search_stauts = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),
                tmp_request, true, this), my_context.get_tr069_protocol(),
                my_context.get_tr069_url(), my_context.get_device_mac(),
                my_context.get_device_account(), my_context.get_device_pwd());
        request_search_stauts.start();
        return true;
    }

    /*
    * Polls the device for the mesh node search status in a background thread
    * and reports progress and the result to m_wds_connect_status_handler.
    * */
    private void ask_search_status_task_thread() {
        Runnable search_task = new Runnable() {
            @Override
            public void run() {
                Log.d("VigorAP", "Search Mesh Node List:ask_search_status_task_thread() task start");
                Log.d("get_add_list_status","run Quill run!!!");
                ConnectivityManager connection_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                request_search_list_status();
                Message msg = null;
                String result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                        "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchStatus");
                try {
                    // The loop runs at most total_time one-second steps, so with 40 the poll lasts
                    // about 40 seconds unless a check breaks out early.
                    ask_counter = 1;
                    while (ask_counter <= total_time) {
                        Thread.sleep(1000);
                        // The percentage is ask_counter/total_time*100 until it reaches 90, then
                        // it is held there. For example, counter 10 gives 25, counter 36 gives 90,
                        // and later steps keep 90. The text view is updated through code 4 on the
                        // handler's thread.
                        if (num_perce >= 90 )
                            num_perce = 90;
                        else
                            num_perce = (int) ((float) ask_counter / (float) total_time * 100f);

                        Log.d("VigorAP", "num_perce=" + num_perce);
                        m_searcing_progressbar.setProgress(num_perce);
                        msg = new Message();
                        msg.what = 4; // percentage update
                        m_wds_connect_status_handler.sendMessage(msg);

                        // With total_time at 40, the check fires only at counters 24, 30 and 36,
                        // the multiples of 6 from 20 upward.
                        if (ask_counter >= (total_time/2) && ask_counter % 6 == 0) {  // every 6 sec
                            // Each status query runs on its own Client thread and is not awaited,
                            // so this read takes the reply of the query sent at the previous poll.
                            // If the parameter is never set, result stays at whatever the first
                            // read gave. Anything other than ok or reject ends up as the failure
                            // message below.
                            result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                                    "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchStatus");
                            Log.d("VigorAP", "Search Mesh Node List:ask_search_status_task_thread() result = "+result);
                            // ok, reject or fail ends the wait early. Any other value sends one
                            // more query, to be read at the next check.
                            if (result.equals("ok")) {
                                Log.d("VigorAP", "result: ok");
                                break;
                            } else if (ask_counter >= (total_time/2) && result.equals("reject") ) {
                                Log.d("VigorAP", "ask_counter >= (total_time/2) && result.equals(\"reject\")");
                                break;
                            } else if (ask_counter >= (total_time/2) && result.equals("fail")) {
                                Log.d("VigorAP", "ask_counter >= (total_time/2) && result.equals(\"fail\")");
                                break;
                            }
                            request_search_list_status();
                        }
                        ++ask_counter;
                    }

                    // The reply of the last query sent in the loop is read here.
                    result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                            "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchStatus");
                    Log.d("VigorAP", "num_perce=" + num_perce);
                    m_searcing_progressbar.setProgress(num_perce);
                    msg = new Message();
                    msg.what = 4; // percentage update
                    m_wds_connect_status_handler.sendMessage(msg);

                    // Maps the final status to static_handler codes: ok gives 2, reject gives 3
                    // and anything else gives 1.
                    msg = new Message();
                    if (result.equals("ok")) {
                        Log.d("VigorAP", "result: ok");
                        msg.what = 2; // search succeeded
                    } else if (result.equals("reject")) {
                        Log.d("VigorAP", "result: reject");
                        msg.what = 3; // search rejected
                    } else { // fail or time out
                        Log.d("VigorAP", "result: failed");
                        msg.what = 1; // search failed
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_wds_connect_status_handler.sendMessage(msg);
            }
        };

        // A new thread is started each time SaveComplete succeeds, and it is not kept in a field.
        Thread tmp_thread = new Thread(search_task);
        tmp_thread.start();
    }

    /**
     * Builds a single-entry list that sets MeshNetwork.StartSearch to "1". Nothing in this class
     * calls it.
     */
    public ArrayList<Pair<String, String>> get_set_start_search_by_wizard() {
        ArrayList<Pair<String, String>> tmp_modify = new ArrayList<>();
        Pair<String, String> start_search;
        start_search = new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.StartSearch", "1");
        tmp_modify.add(start_search);
        return tmp_modify;
    }

    /**
     * Sends the start-search request. The queued states send StartMeshNodeSearchByWizard and then
     * finish with SaveComplete, the case in update_UI_handler that starts the poll.
     */
    private void send_search_request(boolean is_retry) {
        device_info my_context = (device_info) getApplicationContext();
        Queue<FSMStates> tmp_request = new LinkedList<>();
        tmp_request.add(new FSMStates(Constants.Actions.SendMessage,
                Constants.RequestMessages.StartMeshNodeSearchByWizard, null));
        tmp_request.add(new FSMStates(Constants.Actions.Done, null,
                Constants.UpdateUIAction.SaveComplete));

        Client start_search_request = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),
                tmp_request, true, this), my_context.get_tr069_protocol(),
                my_context.get_tr069_url(), my_context.get_device_mac(),
                my_context.get_device_account(), my_context.get_device_pwd(), true);
        start_search_request.start();

        // Only the first call opens the loading dialog, resets fail_count and stores the callable.
        // Resends reuse all three, so fail_count keeps counting across them.
        if (!is_retry) {
            this.m_progress_dialog_sending = custom_progress_dialog.create_dialog(this);
            this.m_progress_dialog_sending.set_message(getContext().getResources().getString(
                    R.string.dialog_message_apply_loading));
            this.m_progress_dialog_sending.show();
            fail_count = 0;
            final Callable<Void> retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    ++fail_count;
                    send_search_request(true);
                    return null;
                }
            };
            this.retry_sending_request = retry_request;
        }

        // This also runs on resends, always with the dialog made by the first call.
        EventDispatcher.setLoadingTimer(this.m_progress_dialog_sending);
    }

    /**
     * lose_socket_count is tested before it is raised. Calls 1 to 3 (counts 0, 1 and 2) post
     * Retry, and every later call posts RetryFail. The count is never reset in this class.
     */
    public void retry() {
        Log.d("VigorAP", "Search Mesh Node List:retry()");
        Message msg = new Message();
        if (lose_socket_count <= 2)
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        else
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        update_UI_handler.sendMessage(msg);
        ++lose_socket_count;
    }

    /**
     * Posts the given UpdateUIMessage to update_UI_handler, so it is handled on that handler's
     * thread rather than the caller's.
     */
    public void send_update_UI_message(UpdateUIMessage message) {
        Message msg = new Message();
        msg.obj = message;
        update_UI_handler.sendMessage(msg);
    }

    /**
     * Receives integer codes from the poll thread: 1 failed, 2 ok, 3 rejected and 4 percentage
     * update. The activity is held through a weak reference; messages that arrive after it has
     * been collected are dropped by the null check.
     */
    private static class static_handler extends Handler {
        private final WeakReference<choice_list_apply_mesh_nodes> m_activity;
        public static_handler(choice_list_apply_mesh_nodes activity) {
            m_activity = new WeakReference<choice_list_apply_mesh_nodes>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            choice_list_apply_mesh_nodes activity = m_activity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 3: // search rejected
                    activity.m_searcing_progressbar.setProgress(0);
                    activity.m_progress_usage.setText(activity.getResources().getString(R.string.toast_search_mesh_node_reject_by_ap));
                    activity.m_progress_usage.setTextColor(activity.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_search_mesh_node_reject_by_ap), Toast.LENGTH_LONG).show();
                    activity.is_ask_search_status = false;
                    Log.d("VigorAP", "Search Mesh Node List: SEARCH_REJECT m_is_searching_period=false");
                    break;
                case 1: // search failed
                    activity.m_searcing_progressbar.setProgress(0);
                    activity.m_progress_usage.setText(activity.getResources().getString(R.string.toast_search_mesh_node_failed));
                    activity.m_progress_usage.setTextColor(activity.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_search_mesh_node_failed), Toast.LENGTH_SHORT).show();
                    activity.is_ask_search_status = false;
                    Log.d("VigorAP", "Search Mesh Node List: SEARCH_FAIL m_is_searching_period=false");
                    break;
                // Moves from polling to fetching. is_get_search_list is set before get_search_list
                // runs, so the buttons stay locked between the two phases.
                case 2: // search succeeded
                    activity.is_ask_search_status = false;
                    activity.is_get_search_list = true;
                    activity.get_search_list(false);
                    break;
                case 4: // percentage update
                    // Shows num_perce as written by the poll thread; the bar itself was already
                    // set on that thread.
                    activity.m_searchng_percentage.setText(Integer.toString(activity.num_perce));
                    break;
            }
        }
    }

    /**
     * Set by onCreate and onStart to the current activity.
     */
    private static choice_list_apply_mesh_nodes this_instance;
    //////public control api///////
    public static choice_list_apply_mesh_nodes get_instance() {
        // Returns the recorded activity. If none is recorded yet, it builds one with new, which
        // has not gone through onCreate.
        if(this_instance == null)
            this_instance = new choice_list_apply_mesh_nodes();

        return this_instance;
    }
}

/*
 * Runs the screen that has the selected access point clear its list of ungrouped nodes, discover
 * nodes, report how many it found and then return them, so the user can pick nodes to carry
 * forward. Each step is a Client request whose queue ends in a Done state carrying an
 * UpdateUIAction. The results come back into update_UI_handler, which chains the reset, then the
 * discover request plus a one-second polling thread, then the list fetch, then building the list.
 * Three flags mark the running phase. They choose what a retry resends and stop the buttons from
 * restarting or leaving mid-phase. Results are read from DataManager by parameter path, and the
 * chosen items go to show_chose_group_ap_nodes as an Intent extra.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Started with an optional int extra fromDevices. The value 1 hides the cancel button, and the
 * value is passed on unchanged to the next page.
 */
public class choice_list_apply_group_ap_nodes extends AppCompatActivity
{
    private Button btn_next_page;
    private Button btn_search_mesh_node;
    private Button btn_cancel;
    /**
     * Holds the bar, the percentage and the status text. It is hidden once a non-empty list is
     * shown and made visible again when a new search starts.
     */
    private RelativeLayout progress_bar_group;

    private RecyclerView mesh_node_list;
    private mesh_nodes_list_adapter adapter_item;
    private TextView m_progress_usage;
    private ProgressBar m_searcing_progressbar;
    private ImageView m_wizard_setup_progressbar;
    private TextView m_choice_title;
    private TextView m_searchng_percentage;
    /**
     * Created only by a first, non-retry reset request and reused across its retries. The failure
     * paths dismiss it when it exists.
     */
    private custom_progress_dialog m_progress_dialog_sending;

    /**
     * Set to the activity in onCreate and returned by the static getContext. The handlers use it
     * to look up strings and colours.
     */
    private static Context m_page_context;

    int i;

    /*!< message handler*/
    public final static_handler m_wds_connect_status_handler = new static_handler(this);
    /**
     * Receives what-codes from the polling thread. Code 1 marks the search as failed, 2 moves on
     * to fetching the list, 3 shows the rejection text and 4 copies num_perce into the percentage
     * label. It holds the activity only through a WeakReference, so a queued message does not keep
     * a finished activity alive.
     */
    private static class static_handler extends Handler
    {
        private final WeakReference<choice_list_apply_group_ap_nodes> m_activity;
        /**
         * Handler's no-argument constructor ties it to the looper of the thread that builds the
         * activity, so its messages run there and not on the polling thread.
         */
        public static_handler(choice_list_apply_group_ap_nodes activity)
        {
            m_activity = new WeakReference<choice_list_apply_group_ap_nodes>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            choice_list_apply_group_ap_nodes activity = m_activity.get();
            // A cleared reference means the activity is gone, so the message is dropped.
            if (activity == null)
            {
                return;
            }
            switch (msg.what) {
                // Sent when polling ends with search_device_num still 0. It resets the bar, shows
                // the failure text in the warning colour and ends the polling phase.
                case 1:
                    /*! search failed */
                    activity.m_searcing_progressbar.setProgress(0);
                    activity.m_progress_usage.setText(activity.getResources().getString(R.string.toast_search_mesh_node_failed));
                    activity.m_progress_usage.setTextColor(activity.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.toast_search_mesh_node_failed), Toast.LENGTH_SHORT).show();
                    activity.is_ask_search_status = false;
                    Log.d("VigorAP", "Search Group Node List: SEARCH_FAIL m_is_searching_period=false");
                    break;

                // Moves from the polling phase to the fetching phase before the fetch starts. This
                // way a Retry or DeviceNoResponse during the fetch resends it through
                // get_add_list_result.
                case 2:
                    activity.is_ask_search_status = false;

                    /*!< fetch the search result list */
                    activity.is_get_search_list = true;
                    activity.get_search_list(false);
                    break;

                case 3:
                    /*!< search rejected by the AP */
                    activity.m_searcing_progressbar.setProgress(0);
                    activity.m_progress_usage.setText(activity.getResources().getString(R.string.toast_search_mesh_node_reject_by_ap));
                    activity.m_progress_usage.setTextColor(activity.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.toast_search_mesh_node_reject_by_ap), Toast.LENGTH_LONG).show();
                    activity.is_ask_search_status = false;

                    Log.d("VigorAP", "Search Group Node List: SEARCH_REJECT m_is_searching_period=false");
                    break;

                // Posted once per polling step and once after the loop, because the polling thread
                // only changes num_perce and leaves the label text to this handler.
                case 4:
                    activity.m_searchng_percentage.setText(Integer.toString(activity.num_perce));
                    break;
            }
        }
    }

    /**
     * Shown by the bar and the label, and written by both the UI thread and the polling thread. It
     * is 1 when a search starts, rises toward 90 while polling, is 100 during the fetch, runs from
     * 85 up to 95 while the list is built, and ends at 100.
     */
    private int num_perce = 0;

    /**
     * Set in turn: reset request pending, polling for discovered nodes, fetching the discovered
     * list. Next and Search refuse to act while any is set; Cancel ignores the polling flag. The
     * failure cases in update_UI_handler test them in this order to decide what to resend or
     * report.
     */
    private boolean is_sending_peroid = false;
    private boolean is_ask_search_status = false;
    private boolean is_get_search_list = false;
    /**
     * Counts failures of the current request. A fresh send (is_retry false) resets it to 0, and
     * each retry callable and each failed authentication raises it. Authentication gives up past
     * 2, and DeviceNoResponse gives up at 3.
     */
    private int fail_count = 0;

    /**
     * Number of retry() calls so far. Calls made while it is 0, 1 or 2 post Retry, and later calls
     * post RetryFail.
     */
    private int lose_socket_count = 0;
    /**
     * Polling step counter, running from 1 to total_time. With total_time 20 the node count is
     * requested at step 6 (20/3 with integer division), and the loop may stop early at step 10
     * (20/2).
     */
    private int ask_counter = 0;
    private int total_time = 20;
    private int fromDevices;

    /**
     * search_device_num is the NodeList entry count and total_device_num the NodeStatus entry
     * count; both are read from DataManager. A search_device_num above 0 is what ends polling as a
     * success.
     */
    int search_device_num = 0;
    int total_device_num = 0;

    /**
     * Rebuilt on each list fetch and handed to the adapter. checked_group_ap_list receives the
     * adapter's selection when Next is pressed and travels as the GROUP_AP_LIST extra.
     */
    private ArrayList<mesh_nodes_list_adapter.ap_list_item> search_list;
    private ArrayList<mesh_nodes_list_adapter.ap_list_item> checked_group_ap_list;

    /**
     * Set in onCreate and onStart and handed out by get_instance, which the Client requests use to reach the
     * application context.
     */
    private static choice_list_apply_group_ap_nodes this_instance;
    /**
     * retry_sending_request resends the reset request and get_add_list_result refetches the list.
     * Each is created only by the first, non-retry send and raises fail_count before resending, so
     * repeated retries keep counting toward the give-up limits.
     */
    private Callable<Void> retry_sending_request;
    private Callable<Void> get_add_list_result;

    /**
     * Binds the views, hides the list and the Next button, records this page in
     * ApplicationStateManager and this_instance, then starts the first phase at once. A search
     * therefore begins as soon as the page opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_list_apply_group_ap_nodes);
        Log.d("VigorAP","Search Group Node List:onCreate()");

        m_page_context = this;

        btn_next_page = (Button)findViewById(R.id.btn_next_page);
        btn_search_mesh_node = (Button)findViewById(R.id.fab_add_check_mesh_members);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        progress_bar_group = (RelativeLayout) findViewById(R.id.progressbar_group);
        mesh_node_list = (RecyclerView)findViewById(R.id.list_view_mesh_node_list);
        m_searcing_progressbar = (ProgressBar)findViewById(R.id.searcing_progressbar);
        m_progress_usage = (TextView)findViewById(R.id.progressbar_usage);
        m_wizard_setup_progressbar = (ImageView)findViewById(R.id.wizard_setup_progressbar);
        m_choice_title = (TextView)findViewById(R.id.choice_title);
        m_searchng_percentage = (TextView)findViewById(R.id.progressbar_percentage_number);

        // Defaults to 0 when the extra is absent; only the value 1 hides the cancel button.
        fromDevices = getIntent().getIntExtra("fromDevices",0);
        if(fromDevices==1)
            btn_cancel.setVisibility(View.GONE);

        // API levels above 23 take the plain resource, and older levels take the matching _png
        // resource.
        if ((android.os.Build.VERSION.SDK_INT) > 23)
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2);
        else
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_2_png);

        btn_next_page.setOnClickListener(launch_next_page);
        btn_search_mesh_node.setOnClickListener(launch_search_mesh_nodes);
        btn_cancel.setOnClickListener(launch_cancel);

        mesh_node_list.setVisibility(View.INVISIBLE);
        btn_next_page.setVisibility(View.GONE);
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.choice_list_apply_group_ap_nodes);
        this_instance = this;

        // The flag must be set before sending, so that a Retry or DeviceNoResponse for this
        // request resends it through retry_sending_request.
        this.is_sending_peroid = true;
        send_reset_search_list_request(false);
    }

    /**
     * Runs after onCreate and on each return to the page, so the progress3_1 image set here
     * replaces the progress3_2 image chosen in onCreate.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("VigorAP","Search Group Node List:onStart()");
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.choice_list_apply_group_ap_nodes);
        this_instance = this;
        if ((android.os.Build.VERSION.SDK_INT) > 23)
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_1);
        else
            m_wizard_setup_progressbar.setImageResource(R.drawable.ic_altabex_progress3_1_png);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("VigorAP","Search Group Node List:onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP","Search Group Node List:onDestroy()");
    }

    /**
     * Returns the activity stored by the latest onCreate, or null if no onCreate has run yet.
     */
    public static Context getContext()
    {
        Log.d("VigorAP","Search Group Node List: getContext");
        return m_page_context;
    }

    /**
     * Runs on PostData once the list fetch succeeds. It first collects one value from each of the
     * total_device_num NodeStatus entries. It then turns each NodeList entry with at least four
     * comma-separated fields into an item labelled Managed or New, depending on whether its third
     * field matches a collected value. Finally it shows the list and clears all three phase flags.
     */
    private void handle_group_ap_search_list()
    {
        Log.d("VigorAP","Search Group Node List:handle_group_ap_search_list()");
        num_perce = 85;
        m_searcing_progressbar.setProgress(num_perce);
        m_searchng_percentage.setText(Integer.toString(num_perce));

        ArrayList<String> managed_device_mac_list = new ArrayList<String>();
        String group_ap_node_info;
        String[] group_ap_node_element;
        // Entries are numbered from 1. Entries with fewer than 3 fields are skipped. Entries with
        // 3 or 5 fields give their second field and the rest give their third, so "a,b,c" yields b
        // and "a,b,c,d" yields c.
        for(int i = 1; i <= total_device_num; i++)
        {
            group_ap_node_info = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."+i+".Node");
            Log.d("VigorAP", "Choice list - GroupAPNodeStatus["+i+"]="+group_ap_node_info);
            group_ap_node_element = group_ap_node_info.split(",");
            if(group_ap_node_element.length >= 3)
            {
                if(group_ap_node_element.length == 2 || group_ap_node_element.length == 3 || group_ap_node_element.length == 5)
                    managed_device_mac_list.add(group_ap_node_element[1]);
                else
                    managed_device_mac_list.add(group_ap_node_element[2]);
            }
        }

        search_list = new ArrayList<>();
        mesh_node_list.setLayoutManager(new LinearLayoutManager(this));
        // Progress climbs one point per entry from 85 and holds at 95. With 12 entries it reads 86
        // after the first and 95 after the tenth, then stays at 95 for the last two.
        for(int i = 1; i <= search_device_num; i++)
        {
            if(num_perce >= 95)
                num_perce = 95;
            else
                num_perce++;
            m_searcing_progressbar.setProgress(num_perce);
            m_searchng_percentage.setText(Integer.toString(num_perce));

            group_ap_node_info = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeList."+i+".Node");
            Log.d("VigorAP", "Choice list - GroupAPNodeList["+i+"]="+group_ap_node_info);
            group_ap_node_element = group_ap_node_info.split(",");
            Log.d("VigorAP", "General Property: group_ap_node_element element size:"+group_ap_node_element.length);
            // Entries with fewer than four fields are dropped, so search_list can be shorter than
            // search_device_num.
            if(group_ap_node_element.length >= 4)
            {
                int managed = 0;
                // managed becomes 1 when any collected value equals the third field. The loop
                // keeps scanning after a match, which leaves the result unchanged.
                for (String mac : managed_device_mac_list)
                {
                    if(mac.equals(group_ap_node_element[2]))
                        managed = 1;
                }

                mesh_nodes_list_adapter.ap_list_item ap_item = null;
                if(managed == 1)
                {
                    // Both branches pass the fourth field as the name, the third field as the
                    // matched value, the fourth field run through
                    // general_property.convet_strid2int as a string, and false. They differ only
                    // in the label suffix.
                    ap_item = new mesh_nodes_list_adapter.ap_list_item(group_ap_node_element[3], group_ap_node_element[2],
                            String.valueOf(general_property.convet_strid2int(group_ap_node_element[3])),
                            group_ap_node_element[3] + " (Managed)", false);
                }
                else
                {
                    ap_item = new mesh_nodes_list_adapter.ap_list_item(group_ap_node_element[3], group_ap_node_element[2],
                            String.valueOf(general_property.convet_strid2int(group_ap_node_element[3])),
                            group_ap_node_element[3] + " (New)", false);
                }

                search_list.add(ap_item);
            }
        }

        adapter_item = new mesh_nodes_list_adapter(this, search_list);
        mesh_node_list.setAdapter(adapter_item);

        num_perce = 100;
        m_searcing_progressbar.setProgress(num_perce);
        m_searchng_percentage.setText(Integer.toString(num_perce));

        // With no entries, the progress area stays up with the no-node text in the warning colour
        // and the list stays hidden. Otherwise the progress area gives way to the list and the
        // Next button.
        if(search_device_num == 0)
        {
            m_progress_usage.setText(getContext().getResources().getString(R.string.apply_no_node));
            m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
        }
        else
        {
            m_searcing_progressbar.setVisibility(View.INVISIBLE);
            progress_bar_group.setVisibility(View.INVISIBLE);
            mesh_node_list.setVisibility(View.VISIBLE);
            btn_next_page.setVisibility(View.VISIBLE);
        }
        m_choice_title.setText(getContext().getResources().getString(R.string.warning_choose_group_ap_nodes_to_add));
        // Clearing every phase flag here is what lets Next, Cancel and Search act again.
        is_sending_peroid = false;
        is_ask_search_status = false;
        is_get_search_list = false;
    }



    /**
     * Queues GetGroupAPSearchNodeList and then a Done state carrying PostData, so a successful
     * reply reaches handle_group_ap_search_list through update_UI_handler. A first call resets
     * fail_count and stores a callable that counts a failure and calls back with is_retry true.
     * Retries reuse that callable.
     */
    private void get_search_list(boolean is_retry)
    {
        Log.d("VigorAP", "Search Group AP Node List:get_search_list()");
        // The application context is cast to device_info, which supplies the protocol, URL, MAC,
        // account and password handed to the Client.
        device_info mDeviceInfo = (device_info) choice_list_apply_group_ap_nodes.get_instance().getApplicationContext();

        Queue<FSMStates> rpcMethods = new LinkedList<FSMStates>();
        rpcMethods.add(new FSMStates(Actions.SendMessage, RequestMessages.GetGroupAPSearchNodeList, null));
        rpcMethods.add(new FSMStates(Actions.Done, null, UpdateUIAction.PostData));

        Client mClient = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), rpcMethods, true, this),
                mDeviceInfo.get_tr069_protocol(), mDeviceInfo.get_tr069_url(),
                mDeviceInfo.get_device_mac(), mDeviceInfo.get_device_account(), mDeviceInfo.get_device_pwd(), true);
        mClient.start();

        // The bar reads 100 while the fetch runs; handle_group_ap_search_list sets it back to 85
        // when the reply arrives.
        num_perce = 100;
        m_searcing_progressbar.setProgress(num_perce);
        m_searchng_percentage.setText(Integer.toString(num_perce));

        if(is_retry == false)
        {
            this.fail_count = 0;
            get_add_list_result = new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    fail_count++;
                    get_search_list(true);
                    return null;
                }
            };
        }
    }

    /**
     * Called from the polling thread at step total_time/3. Its Done state carries
     * GetGroupAPSearchNodeNumber, whose handler case stores search_device_num and total_device_num
     * for the polling loop to read. It returns true on every call.
     */
    private boolean request_search_list_status()
    {
        device_info mDeviceInfo = (device_info) choice_list_apply_group_ap_nodes.get_instance().getApplicationContext();
        Log.d("VigorAP","request_search_list_status()");

        Queue<FSMStates> rpcMethods = new LinkedList<FSMStates>();
        rpcMethods.add(new FSMStates(Actions.SendMessage, RequestMessages.GetGroupAPSearchNodeNumber, null));
        rpcMethods.add(new FSMStates(Actions.Done, null, UpdateUIAction.GetGroupAPSearchNodeNumber));

        Client mClient = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), rpcMethods, true, this),
                mDeviceInfo.get_tr069_protocol(), mDeviceInfo.get_tr069_url(),
                mDeviceInfo.get_device_mac(), mDeviceInfo.get_device_account(), mDeviceInfo.get_device_pwd());
        mClient.start();
        return true;
    }

    /**
     * Starts a worker thread that polls for up to total_time one-second steps, updating the bar
     * and posting code 4 each step. It requests the node count once and may stop at the halfway
     * step when nodes have been reported. It then posts code 2 if nodes were found or code 1 if
     * none were.
     */
    private void ask_search_status_task_thread()
    {
        Runnable task = new Runnable()
        {
            ConnectivityManager mConnectivityManager;
            public void run()
            {
                try
                {
                    Log.d("VigorAP", "Search Group Node List:ask_search_status_task_thread() task start");
                    mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Primes total_device_num from the cached NodeStatus count before polling; an
                    // empty value leaves the previous number.
                    String totalNodeNumber = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatusNumberOfEntries");
                    if(!totalNodeNumber.isEmpty())
                        total_device_num = Integer.parseInt(totalNodeNumber);

                    Message msgMessage = null;
                    // Progress follows ask_counter/total_time, so step 5 of 20 gives 25. Once a
                    // step has reached 90 the value stays at 90, so with 20 steps, step 18 shows
                    // 90 and steps 19 and 20 keep it.
                    for(ask_counter = 1; ask_counter <= total_time; ask_counter++)
                    {
                        Thread.sleep(1000);
                        if(num_perce >= 90)
                            num_perce = 90;
                        else
                            num_perce = (int) (((float)ask_counter/(float)total_time)*100);
                        Log.d("VigorAP", "num_perce="+num_perce);
                        m_searcing_progressbar.setProgress(num_perce);
                        msgMessage = new Message();
                        msgMessage.what = 4;
                        m_wds_connect_status_handler.sendMessage(msgMessage);

                        // With total_time 20 this fires once, at step 6.
                        if(ask_counter == (total_time/3))
                            request_search_list_status();

                        // At step 10 the loop breaks if the count reply has already set
                        // search_device_num above 0. Otherwise it runs all 20 steps with no
                        // further count request before judging the result.
                        if(ask_counter == (total_time/2))
                        {
                            if(search_device_num > 0)
                            {
                                Log.d("VigorAP", "result: ok");
                                break;
                            }
                        }
                    }

                    // A final code 4 brings the label in line with the last num_perce after an
                    // early break.
                    Log.d("VigorAP", "num_perce="+num_perce);
                    m_searcing_progressbar.setProgress(num_perce);
                    msgMessage = new Message();
                    msgMessage.what = 4;
                    m_wds_connect_status_handler.sendMessage(msgMessage);

                    Message msgMessage1 = new Message();
                    // search_device_num alone decides the outcome: above 0 posts code 2 to fetch
                    // the list, and anything else posts code 1 to report failure.
                    if(search_device_num > 0)
                    {
                        Log.d("VigorAP", "result: ok");
                        msgMessage1.what = 2;
                    }
                    else
                    {
                        Log.d("VigorAP", "result: failed");
                        msgMessage1.what = 1;
                    }
                    m_wds_connect_status_handler.sendMessage(msgMessage1);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        };
        Thread mthread = new Thread(task);
        mthread.start();
    }

    /**
     * Returns one pair that sets MeshNetwork.StartSearch to "1". The two builders below follow the
     * same shape: one parameter path with the value "1".
     */
    public ArrayList<Pair<String, String>> get_set_start_search_by_wizard(){
        ArrayList<Pair<String, String>> return_array = new ArrayList<Pair<String, String>>();
        return_array.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.StartSearch", "1"));
        return return_array;
    }

    /**
     * Returns one pair setting RootAP.ClearUngroupNodes to "1".
     */
    public ArrayList<Pair<String, String>> set_group_ap_reset_search_list_structs(){
        Log.d("VigorAP", "Delete group ap node: set_group_ap_reset_search_nodes_structs()");
        ArrayList<Pair<String, String>> return_array = new ArrayList<Pair<String, String>>();
        return_array.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.ClearUngroupNodes", "1"));
        Log.d("VigorAP", "Reset group ap search list done");
        return return_array;
    }

    /**
     * Returns one pair setting RootAP.DiscoverNode to "1".
     */
    public ArrayList<Pair<String, String>> set_group_ap_discover_structs(){
        Log.d("VigorAP", "Delete group ap node: set_group_ap_discover_structs()");
        ArrayList<Pair<String, String>> return_array = new ArrayList<Pair<String, String>>();
        return_array.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.DiscoverNode", "1"));
        Log.d("VigorAP", "Discover group ap node done");
        return return_array;
    }

    /**
     * Sends SetGroupAPResetSearchList with CompleteGroupAPResetSearchList as its Done action. The
     * first call shows the loading dialog, resets fail_count and stores retry_sending_request.
     * Retries skip that step and only resend, keeping the same dialog and callable.
     */
    private void send_reset_search_list_request(boolean is_retry){
        device_info mDeviceInfo = (device_info) get_instance().getApplicationContext();

        Queue<FSMStates> rpcMethods = new LinkedList<FSMStates>();
        rpcMethods.add(new FSMStates(Actions.SendMessage, RequestMessages.SetGroupAPResetSearchList, null));
        rpcMethods.add(new FSMStates(Actions.Done, null, UpdateUIAction.CompleteGroupAPResetSearchList));

        Client mClient = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), rpcMethods, true, this),
                mDeviceInfo.get_tr069_protocol(), mDeviceInfo.get_tr069_url(),
                mDeviceInfo.get_device_mac(), mDeviceInfo.get_device_account(), mDeviceInfo.get_device_pwd(), true);
        mClient.start();

        if(is_retry == false)
        {
            m_progress_dialog_sending = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_sending.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_sending.show();

            this.fail_count = 0;
            retry_sending_request = new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    fail_count++;
                    send_reset_search_list_request(true);
                    return null;
                }
            };
        }
        // Runs on every call, first or retry, with the dialog the first call created.
        EventDispatcher.setLoadingTimer(m_progress_dialog_sending);
    }

    /**
     * Sends SetGroupAPDiscover. Its CompleteGroupAPDiscover case in update_UI_handler does
     * nothing, and no phase flag or retry callable is tied to it, so only the polling thread
     * tracks the search.
     */
    private void send_search_request(boolean is_retry){
        device_info mDeviceInfo = (device_info) get_instance().getApplicationContext();
        Queue<FSMStates> rpcMethods = new LinkedList<FSMStates>();
        rpcMethods.add(new FSMStates(Actions.SendMessage, RequestMessages.SetGroupAPDiscover, null));
        rpcMethods.add(new FSMStates(Actions.Done, null, UpdateUIAction.CompleteGroupAPDiscover));

        Client mClient = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), rpcMethods, true, this),
                mDeviceInfo.get_tr069_protocol(), mDeviceInfo.get_tr069_url(),
                mDeviceInfo.get_device_mac(), mDeviceInfo.get_device_account(), mDeviceInfo.get_device_pwd(), true);
        mClient.start();
    }

    /**
     * Posts Retry for the first three calls and RetryFail from the fourth on. The count is raised
     * after posting, so the check sees the value from before this call.
     */
    public void retry()
    {
        Log.d("VigorAP", "Search Group Node List:retry()");
        Message msgMessage = new Message();
        if(this.lose_socket_count<=2)
            msgMessage.obj = new UpdateUIMessage(UpdateUIAction.Retry, false);
        else
            msgMessage.obj = new UpdateUIMessage(UpdateUIAction.RetryFail, false);
        update_UI_handler.sendMessage(msgMessage);
        this.lose_socket_count++;
    }

    /**
     * Wraps the message so that it is handled on update_UI_handler's thread rather than the
     * caller's.
     */
    public void send_update_UI_message(UpdateUIMessage message)
    {
        Message msgMessage = new Message();
        msgMessage.obj = message;
        update_UI_handler.sendMessage(msgMessage);
    }

    /**
     * Both send_update_UI_message and retry post here, and msg.obj must hold an UpdateUIMessage
     * whose action picks the case. In the failure cases the phase flags are tested in the order
     * sending, polling, fetching. The polling branches are empty, so failures while polling leave
     * the outcome to the worker thread.
     */
    private final Handler update_UI_handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            UpdateUIMessage uiMessage = (UpdateUIMessage) msg.obj;
            boolean isSuccessful = uiMessage.isSuccessful();
            switch (uiMessage.getActionToDo()) {
                case AuthenticationComplete:
                    // On the first failure fail_count goes from 0 to 1, which is below 2, so the
                    // reset request is resent and the callable raises the count to 2. The next
                    // failure makes it 3, so the page shows the error and opens HomeConnect.
                    if(!isSuccessful)
                    {
                        fail_count++;
                        if(fail_count >= 2)
                        {
                            Log.d("VigorAP", "Search Group Node List: Authentication Failed");
                            Toast.makeText(choice_list_apply_group_ap_nodes.this, getContext().getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                            if (m_progress_dialog_sending != null) {
                                m_progress_dialog_sending.dismiss();
                            }
                            Intent launchHomePage = new Intent();
                            launchHomePage.setClass(choice_list_apply_group_ap_nodes.this, HomeConnect.class);
                            startActivity(launchHomePage);
                        }
                        else
                        {
                            try {
                                Log.d("VigorAP", "MainDashboard: Use hash PW retry");
                                retry_sending_request.call();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("VigorAP", "MainDashboard: Device no response");
                                Toast.makeText(choice_list_apply_group_ap_nodes.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                                if (m_progress_dialog_sending != null) {
                                    m_progress_dialog_sending.dismiss();
                                }
                            }
                        }
                    }
                    break;

                // Resends the request of the current phase; nothing is resent during polling.
                case Retry:
                    try {
                        if(is_sending_peroid)
                            retry_sending_request.call();
                        else if(is_ask_search_status)
                        {

                        }
                        else if(is_get_search_list)
                        get_add_list_result.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Search Group Node List:Device no response");
                        Toast.makeText(choice_list_apply_group_ap_nodes.this, getContext().getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_sending != null) {
                            m_progress_dialog_sending.dismiss();
                        }
                    }
                    break;

                case PostData:
                    handle_group_ap_search_list();
                    break;

                // Both counts come from DataManager. An empty string leaves the previous value, so
                // search_device_num keeps what it held when no count arrived.
                case GetGroupAPSearchNodeNumber:
                    String searchNodeNum = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeListNumberOfEntries");
                    Log.d("VigorAP", "Search Group Node List:request_search_list_status() GroupAPSearchNodeNumber = " + searchNodeNum);
                    int num = 0;
                    if(!searchNodeNum.isEmpty()) {
                        num = Integer.parseInt(searchNodeNum);
                        search_device_num = num;
                    }

                    searchNodeNum = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatusNumberOfEntries");
                    Log.d("VigorAP", "Search Group Node List:request_search_list_status() GroupAPNodeNumber = "+searchNodeNum);
                    if(!searchNodeNum.isEmpty())
                        total_device_num = Integer.parseInt(searchNodeNum);
                    break;

                case CompleteGroupAPDiscover:
                    break;

                // The reset has finished, so the sending phase ends. On success the polling phase
                // begins: the discover request is sent, the bar restarts at 1 and the polling
                // thread starts. On failure no flag stays set, so Search can be pressed again.
                case CompleteGroupAPResetSearchList:
                    is_sending_peroid = false;
                    if(isSuccessful)
                    {
                        Log.d("VigorAP","Search Group Node List:Start Search");
                        Toast.makeText(choice_list_apply_group_ap_nodes.this,
                                getContext().getResources().getString(R.string.toast_search_mesh_node_start), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_sending != null)
                        {
                            m_progress_dialog_sending.dismiss();
                        }
                        is_ask_search_status = true;
                        send_search_request(false);

                        num_perce = 1;
                        m_searcing_progressbar.setProgress(num_perce);
                        m_searchng_percentage.setText(Integer.toString(num_perce));
                        ask_search_status_task_thread();
                    }
                    else
                    {
                        Log.d("VigorAP","Search Group Node List:Search Failed");
                        Toast.makeText(choice_list_apply_group_ap_nodes.this,
                                getContext().getResources().getString(R.string.toast_search_mesh_node_start_failed), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_sending != null)
                        {
                            m_progress_dialog_sending.dismiss();
                        }
                    }
                    break;

                // Ends a sending or fetching phase with timeout text in the warning colour; a
                // polling phase is left unchanged.
                case RetryFail:
                    Log.d("VigorAP", "Search Group Node List:Socket Timeout");
                    Toast.makeText(choice_list_apply_group_ap_nodes.this, getContext().getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    if (m_progress_dialog_sending != null) {
                        m_progress_dialog_sending.dismiss();
                    }
                    if(is_sending_peroid)
                    {
                        is_sending_peroid = false;
                        m_progress_usage.setText(getContext().getResources().getString(R.string.apply_socket_timeout));
                        m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
                    }
                    else if(is_ask_search_status)
                    {

                    }
                    else if(is_get_search_list)
                     {
                         is_get_search_list = false;
                         m_progress_usage.setText(getContext().getResources().getString(R.string.apply_socket_timeout));
                         m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
                     }
                    break;

                // In the sending or fetching phase the flag is cleared so the buttons act again;
                // the status text is not changed.
                case WiFiISNotAvailable:
                    Log.d("VigorAP","Search Group Node List:WiFi is not available");
                    Toast.makeText(choice_list_apply_group_ap_nodes.this, getContext().getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();
                    if (m_progress_dialog_sending != null)
                    {
                        m_progress_dialog_sending.dismiss();
                    }
                    if(is_sending_peroid)
                    {
                        is_sending_peroid = false;
                    }
                    else if(is_ask_search_status)
                    {

                    }
                    else if(is_get_search_list)
                    {
                        is_get_search_list = false;
                    }
                    break;

                // Resends while fail_count is below 3, and each resend raises it. From a fresh
                // request the count goes 0 to 1, 1 to 2 and 2 to 3, and the fourth
                // DeviceNoResponse reports no response and ends the phase.
                case DeviceNoResponse:
                    try {
                        if(fail_count<3)
                        {
                            if(is_sending_peroid)
                                retry_sending_request.call();
                            else if(is_ask_search_status)
                            {

                            }
                            else if(is_get_search_list)
                                get_add_list_result.call();
                        }
                        else
                        {
                            Log.d("VigorAP", "Search Group Node List:Device no response");
                            Toast.makeText(choice_list_apply_group_ap_nodes.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            if (m_progress_dialog_sending != null) {
                                m_progress_dialog_sending.dismiss();
                            }

                            if(is_sending_peroid)
                            {
                                is_sending_peroid = false;
                                m_progress_usage.setText(getContext().getResources().getString(R.string.apply_device_no_response));
                                m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
                            }
                            else if(is_ask_search_status)
                            {

                            }
                            else if(is_get_search_list)
                            {
                                is_get_search_list = false;
                                m_progress_usage.setText(getContext().getResources().getString(R.string.apply_device_no_response));
                                m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(choice_list_apply_group_ap_nodes.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_sending != null) {
                            m_progress_dialog_sending.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Acts only when no phase is running. With a list shown, zero selections ask before moving on
     * with the empty selection, and more than 8 ask the user to select again. Between 1 and 8
     * selections go straight to show_chose_group_ap_nodes with fromDevices and the selection.
     * Without an adapter, the same ask-first dialog appears.
     */
    private View.OnClickListener launch_next_page = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Log.d("VigorAP","Search Group Node List:launch_next_page()");
            if(is_sending_peroid == false && is_ask_search_status == false && is_get_search_list == false)
            {
                if(adapter_item != null)
                {
                    checked_group_ap_list = adapter_item.get_chose_item();
                    if(checked_group_ap_list.size() == 0)
                    {
                        String WARNING_MSG = getContext().getResources().getString(R.string.warning_did_not_select_group_ap_node);
                        new AlertDialog.Builder(choice_list_apply_group_ap_nodes.this, R.style.alert_dialog)
                                .setTitle(getContext().getResources().getString(R.string.warning_title))
                                .setMessage(WARNING_MSG)
                                .setPositiveButton(R.string.btn_next,
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                /*! go to the next page */
                                                Intent launchAPPage = new Intent();
                                                launchAPPage.setClass(choice_list_apply_group_ap_nodes.this, show_chose_group_ap_nodes.class);
                                                launchAPPage.putExtra("fromDevices",fromDevices);
                                                // Sends the selection captured from the adapter when
                                                // Next was tapped.
                                                launchAPPage.putExtra("GROUP_AP_LIST", checked_group_ap_list);
                                                startActivity(launchAPPage);
                                            }
                                        }
                                )
                                .setNegativeButton(R.string.btn_cancel,
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                /* User clicked Cancel */
                                            }
                                        }
                                )
                                .show();
                    }
                    else if(checked_group_ap_list.size() > 8)
                    {
                        // A selection above 8 blocks the move, and the dialog's only button just
                        // closes it.
                        String WARNING_MSG = getContext().getResources().getString(R.string.warning_choose_more_than_8_nodes);
                        new AlertDialog.Builder(choice_list_apply_group_ap_nodes.this, R.style.alert_dialog)
                                .setTitle(getContext().getResources().getString(R.string.warning_title))
                                .setMessage(WARNING_MSG)
                                .setPositiveButton(R.string.btn_select_again,
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            { }
                                        }
                                )
                                .show();
                    }
                    else
                    {
                        /*! go to the next page */
                        Intent launchAPPage = new Intent();
                        launchAPPage.setClass(choice_list_apply_group_ap_nodes.this, show_chose_group_ap_nodes.class);
                        launchAPPage.putExtra("fromDevices",fromDevices);
                        launchAPPage.putExtra("GROUP_AP_LIST", checked_group_ap_list);
                        startActivity(launchAPPage);
                    }
                }
                else
                {
                    String WARNING_MSG = getContext().getResources().getString(R.string.warning_did_not_select_group_ap_node);
                    new AlertDialog.Builder(choice_list_apply_group_ap_nodes.this, R.style.alert_dialog)
                            .setTitle(getContext().getResources().getString(R.string.warning_title))
                            .setMessage(WARNING_MSG)
                            .setPositiveButton(R.string.btn_next,
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            /*! go to the next page */
                                            Intent launchAPPage = new Intent();
                                            launchAPPage.setClass(choice_list_apply_group_ap_nodes.this, show_chose_group_ap_nodes.class);
                                            launchAPPage.putExtra("fromDevices",fromDevices);
                                            // No adapter exists on this path, so the extra carries
                                            // whatever checked_group_ap_list already holds.
                                            launchAPPage.putExtra("GROUP_AP_LIST", checked_group_ap_list);
                                            startActivity(launchAPPage);
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.btn_cancel,
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            /* User clicked Cancel */
                                        }
                                    }
                            )
                            .show();
                }
            }
            else
            {
                Toast.makeText(choice_list_apply_group_ap_nodes.this,
                        getContext().getResources().getString(R.string.toast_search_mesh_node_start_waiting), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Returns to MainDashboard unless the reset request or the list fetch is running. The polling
     * flag is not checked, so the page can be left while polling.
     */
    private View.OnClickListener launch_cancel = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Log.d("VigorAP","Search Group Node List:launch_cancel()");
            if(is_sending_peroid == false && is_get_search_list == false)
            {
                Intent launchAPPage = new Intent();
                launchAPPage.setClass(choice_list_apply_group_ap_nodes.this, MainDashboard.class);
                startActivity(launchAPPage);
            }
            else
            {
                Toast.makeText(choice_list_apply_group_ap_nodes.this,
                        getContext().getResources().getString(R.string.toast_search_mesh_node_start_waiting), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Restarts the whole flow from the reset request when no phase is running. It sets the bar to
     * 1, restores the searching text and colour, shows the progress area and hides the list. The
     * Next button is hidden before the check, even when the restart is refused.
     */
    private View.OnClickListener launch_search_mesh_nodes = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Log.d("VigorAP","Search Group Node List:launch_search_mesh_nodes()");
            btn_next_page.setVisibility(View.GONE);
            if(is_sending_peroid == false && is_ask_search_status == false && is_get_search_list == false)
            {
                /*!< revisit the page */
                m_searcing_progressbar.setVisibility(View.VISIBLE);
                m_searcing_progressbar.setProgress(1);
                // Brings num_perce to 1 so the label matches the bar set just above.
                num_perce = 0;
                num_perce ++;
                m_searchng_percentage.setText(Integer.toString(num_perce));
                m_progress_usage.setText(getContext().getResources().getString(R.string.apply_search_group_ap_node1));
                m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.default_word_color));
                progress_bar_group.setVisibility(View.VISIBLE);
                mesh_node_list.setVisibility(View.INVISIBLE);
                m_choice_title.setText(getContext().getResources().getString(R.string.apply_search_group_ap_node2));


                // As in onCreate, the flag is set before sending so that retries of this reset go
                // through retry_sending_request.
                is_sending_peroid = true;
                send_reset_search_list_request(false);
            }
            else
            {
                Toast.makeText(choice_list_apply_group_ap_nodes.this,
                        getContext().getResources().getString(R.string.toast_search_mesh_node_start_waiting), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Returns the activity last recorded by onCreate or onStart. When none is recorded, it
     * constructs a new instance and stores it.
     */
    public static choice_list_apply_group_ap_nodes get_instance()
    {
        if (this_instance == null)
        {
            this_instance = new choice_list_apply_group_ap_nodes();
        }
        return this_instance;
    }
}

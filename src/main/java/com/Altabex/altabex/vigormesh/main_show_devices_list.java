/*
 * Shows the mesh group reported by the selected device as two swipeable pages and keeps them
 * refreshed: a list of rows and a grid grouped by hop. get_group_status queues a group-name
 * request and a group-status request on a Client thread; the queue ends with a Done step carrying
 * PostData, and a PostData message on update_UI_handler runs handle_group_data. That method parses
 * and counts the nodes, reorders them, and rebuilds both pages through init_data and init_view. A
 * Timer started in onStart and stopped in onStop posts a message to static_handler every 25
 * seconds, and each tick runs get_group_status again unless a failure has switched auto refresh
 * off. Other UpdateUIMessage actions handle failures: they retry through the stored
 * loading_request callable up to a limit, then show a toast and dismiss the progress dialog.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * The activity keeps static references to itself and its context so other classes can reach it
 * through get_instance and getContext. Each onCreate overwrites both.
 */
public class main_show_devices_list extends AppCompatActivity {

    /**
     * Set in onCreate and read through getContext, which the page views and get_group_status use
     * to load string resources.
     */
    private static Context m_page_context;
    /**
     * Set in onCreate and returned by get_instance.
     */
    private static main_show_devices_list this_instance;

    private TabLayout m_tab_layout;
    private TabLayout.Tab m_list_view_tab,m_icon_view_tab;
    private ViewPager m_device_view_pager;
    /**
     * Holds the two pages in tab order: index 0 is the list page and index 1 the icon page,
     * matching the tab icons that init_view sets.
     */
    private List<create_page_view> pageList;
    private RecyclerView m_device_list_list_view_recycler_view;
    /**
     * Rows of the list page, rebuilt from mesh_group_list each time that page is constructed.
     */
    private ArrayList<devices_list_list_view_adapter.devices_list_list_view_element> m_device_list_list_view_list_items;
    private RecyclerView m_device_list_icon_view_recycler_view;
    /**
     * Grid items for the icon page, one list per group: hop 1, hop 2, hop 3, wired (non-root hop
     * 0) and lost nodes. Each list is replaced only when its group has at least one node.
     */
    private ArrayList<devices_list_new_icon_view_adapter.devices_list_icon_view_element> m_device_list_icon_view_list_items_hop1,m_device_list_icon_view_list_items_hop2,m_device_list_icon_view_list_items_hop3,m_device_list_icon_view_list_items_hop_eth,m_device_list_icon_view_list_items_hop_lost;
    /**
     * Parsed nodes in display order. The first node of the status string is marked as root and
     * stays at index 0; sort_list_view_order reorders the rest.
     */
    private ArrayList<general_property.mesh_node_element> mesh_group_list;
    private String mesh_group_name;
    private int[] order_array;

    /**
     * onStop nulls both the timer and its task, and onStart recreates them, because a cancelled
     * Timer or TimerTask cannot be scheduled again.
     */
    private Timer update_content_timer = null;
    private TimerTask update_device_task = null;
    /**
     * Counters filled by handle_group_data. total_device_num is the count taken from the status
     * string, and it also bounds the parse loop and the sort loop.
     */
    private int total_device_num = 0;
    private int offline_device_num = 0;
    private int excellent_device_num = 0;
    private int good_device_num = 0;
    private int fair_device_num = 0;

    /**
     * Last tab the user selected. init_view restores it after each refresh, because replacing the
     * pager adapter would otherwise leave the pager on page 0.
     */
    private int tab_focus_position = 0;

    /**
     * Re-runs get_group_status in retry mode and counts the attempt. It is created on the first
     * non-retry call, so it exists before any failure message can use it.
     */
    private Callable<Void> loading_request;

    private boolean is_loading_period = true;
    /**
     * Once true, timer ticks show a toast instead of fetching again. Only onCreate sets it back to
     * false.
     */
    private boolean loading_failed_closed_auto_refresh = false;
    /**
     * Number of retries made through loading_request since the last non-retry fetch. The
     * DeviceNoResponse case stops retrying once this reaches 3.
     */
    private int loading_fail_count = 0;
    private custom_progress_dialog m_progress_dialog_loading;

    /**
     * Counts calls to retry(). Nothing in this class resets it, so from the fourth call on every
     * call reports RetryFail.
     */
    private int lose_socket_count = 0;

    /**
     * Holds the activity only through a weak reference, so pending timer messages do not keep a
     * finished activity in memory.
     */
    public  final static_handler m_status_handler = new static_handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_show_devices_list);

        Log.d("VigorAP", "Main show device list: onCreate()");

        // Must be set before get_group_status runs, because the loading dialog text is loaded
        // through getContext.
        m_page_context = this;
        m_tab_layout = (TabLayout) findViewById(R.id.main_device_tabs);
        m_list_view_tab = m_tab_layout.newTab().setIcon(R.drawable.selector_device_tab_list_view);
        m_icon_view_tab = m_tab_layout.newTab().setIcon(R.drawable.selector_device_tab_icon_view);
        // init_view replaces these tabs when it calls setupWithViewPager, which rebuilds the tabs
        // from the pager adapter.
        m_tab_layout.addTab(m_list_view_tab);
        m_tab_layout.addTab(m_icon_view_tab);

        m_device_view_pager = (ViewPager) findViewById(R.id.main_device_content);

        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_show_devices_list);

        this_instance = this;

        loading_failed_closed_auto_refresh = false;

        // The first fetch is a non-retry call, so it opens the loading dialog and creates
        // loading_request before any failure can arrive.
        get_group_status(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("VigorAP","Main show device list: onStart()");

        // onStop nulls both objects, so every start that follows a stop builds a fresh timer and a
        // fresh task.
        if (update_content_timer == null){
            Log.d("Update Timer", "Update device list timer new");
            // The timer runs as a daemon thread, so it does not keep the process alive on its own.
            update_content_timer = new Timer(true);
        }
        if (update_device_task == null){
            Log.d("Update Timer", "update_device_task new");
            update_device_task = new update_device_list();
        }
        if (update_content_timer != null && update_device_task != null){
            // The first tick comes 12 seconds after start, then one every 25 seconds. Each tick
            // only posts a message, because the timer thread may not touch views.
            update_content_timer.schedule(update_device_task,12000L,25000L);
        }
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

        Log.d("VigorAP","Main show device list: onStop()");

        // Cancelling here stops refreshing while the activity is hidden. A message posted before
        // the cancel can still reach static_handler.
        if (update_content_timer != null){
            Log.d("VigorAP","Main show device list: onStop() Update device list timer kill");
            update_content_timer.cancel();
            update_content_timer = null;
        }
        if (update_device_task != null){
            Log.d("VigorAP","Main show device list: onStop() Update device list task kill");
            update_device_task.cancel();
            update_device_task = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("VigorAP", "Main show device list: onDestroy()");

    }

    /**
     * Returns the context of the most recently created instance; the page builders call it to look
     * up strings.
     */
    public static Context getContext(){
        Log.d("VigorAP", "Search Mesh Node List: getContext");

        return m_page_context;
    }

    /**
     * Runs on the timer thread and only posts a message with what = 5. static_handler handles it
     * on the main thread, where the activity created that handler.
     */
    public class update_device_list extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();

            message.what = 5;

            m_status_handler.sendMessage(message);

        }
    }

    /**
     * Starts one fetch of the group name and status. With is_loading_retry false it opens the
     * loading dialog, resets loading_fail_count and recreates loading_request. Retries reuse the
     * dialog already on screen. Both paths hand the current dialog to
     * EventDispatcher.setLoadingTimer.
     */
    private void get_group_status(boolean is_loading_retry){

        Log.d("VigorAP", "Main show device list: get_group_status()");
        // The application object is cast to device_info, which holds the protocol, address, MAC
        // and credentials used to reach the device.
        device_info device = (device_info)getApplicationContext();
        Request request;
        Queue<FSMStates> queuedRequests;

        // Steps are queued in this order: read the group name, read the group status, then finish
        // with PostData. update_UI_handler answers PostData by parsing the fetched values.
        queuedRequests = new LinkedList<FSMStates>();
        queuedRequests.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetGroupName,null));
        queuedRequests.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetGroupStatus,null));
        queuedRequests.add(new FSMStates(Constants.Actions.Done,null,Constants.UpdateUIAction.PostData));

        Log.d("VigorAP", "Main show device list: get_group_status() device info=url:"+device.get_tr069_url()+"mac:"+device.get_device_mac()+"account:"+device.get_device_account());

        // The request targets the currently selected device entry and carries this activity as its
        // last argument.
        request = new Request(DataManager.getCurrentSelectedCPEIndex(), queuedRequests, true,this);
        Client client = new Client(true,request, device.get_tr069_protocol(),device.get_tr069_url(), device.get_device_mac(), device.get_device_account(),device.get_device_pwd());
        // The Client runs on its own thread, so this method returns before any data arrives.
        client.start();

        // Timer ticks also pass false, so each periodic refresh opens its own dialog and restarts
        // the retry budget at zero.
        if (!is_loading_retry){
            m_progress_dialog_loading = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_loading.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_loading.show();
            is_loading_period = true;
            loading_fail_count = 0;
            // The callable counts one failure and calls back with retry true, so retries reset
            // neither the dialog nor the counter.
            loading_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loading_fail_count++;
                    get_group_status(true);
                    return null;
                }
            };
        }

        // During a retry, the dialog passed here is still the one opened by the last non-retry
        // call.
        EventDispatcher.setLoadingTimer(m_progress_dialog_loading);

    }

    /**
     * Parses the status string into mesh_group_list and tallies each node into one quality bucket.
     * It then orders the list and rebuilds both pages.
     */
    private void handle_group_data(){
        Log.d("VigorAP", "Main show device list: handle_group_data()");

        String group_status;
        String[] group_element_list = null;
        general_property.mesh_node_element temp_element;

        // Every refresh recounts all nodes, so the counters are cleared first.
        total_device_num = 0;
        excellent_device_num = 0;
        good_device_num = 0;
        fair_device_num = 0;
        offline_device_num = 0;

        /* Get Group Name */
        mesh_group_name = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshGroupName");

        /* Get the group status */
        group_status = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupStatus");
        Log.d("VigorAP", "Main show device list: handle_group_data() Group status result="+group_status);

        // The status string is split on ';'. Element 0 holds the node count, and elements 1 to
        // count each describe one node; for example "2;X;Y" gives two nodes built from X and Y. An
        // empty string or a non-numeric count leaves the count at 0, so the list ends up empty.
        if (!group_status.equals("")){
            group_element_list = group_status.split(";");
            try{
                total_device_num = Integer.parseInt(group_element_list[0]);
            }
            catch (NumberFormatException e){
                Log.d("VigorAP", "Main show device list: handle_group_data() element[0] is not int");
                total_device_num = 0;
            }
        }
        else {
            total_device_num = 0;
        }

        mesh_group_list = new ArrayList<>();
        // Element i of the split string becomes node i-1 of the list. The loop relies on the
        // string holding at least as many node entries as its count says.
        for (int i = 1; i<=total_device_num;i++){
            int rssi = 0;
            temp_element = new general_property.mesh_node_element(group_element_list[i]);
            // The first node in the string is taken as the root of the mesh.
            if (i == 1){
                temp_element.is_root = true;
            }else{
                temp_element.is_root = false;
            }
            mesh_group_list.add(temp_element);

            // Hop 0 nodes count as excellent and hop -1 nodes as offline, without looking at the
            // signal. Nodes at any other hop are graded by their uplink RSSI.
            if (temp_element.hop == 0){
                //excellent device num
                excellent_device_num++;
            }
            else if (temp_element.hop == -1){
                //offline device num
                offline_device_num++;
            }
            else{
                try{
                    rssi = Integer.parseInt(temp_element.uplink_rssi);
                }
                catch (NumberFormatException e) {
                    Log.d("VigorAP", "Main show device list: handle_group_data() temp_element.uplink_rssi is not int");
                    // An RSSI that is not a number falls back to 150 before grading.
                    rssi = 150;
                }
                // Levels 1 to 4 map to excellent, good, fair and offline. Any other level leaves
                // the node out of all four counters.
                switch (general_property.judge_rssi_level(rssi)){
                    case 1:
                        excellent_device_num++;
                        break;
                    case 2:
                        good_device_num++;
                        break;
                    case 3:
                        fair_device_num++;
                        break;
                    case 4:
                        offline_device_num++;
                        break;
                }
            }
        }

        // With one or two nodes the root is already first and nothing follows it but one node, so
        // reordering only matters from three nodes on.
        if (total_device_num>2){
            sort_list_view_order();
        }

        //post data
        init_data();
    }

    /**
     * Reorders mesh_group_list in place so that each node's children follow it. temp_idx walks the
     * nodes as parents, sort_idx is the next slot for a child of that parent, and scan_idx looks
     * for nodes whose uplink_mac equals the parent's mac. The root at index 0 never moves.
     */
    private void sort_list_view_order(){
        Log.d("VigorAP", "Main show device list: sort_list_view_order()");

        int scan_idx,sort_idx,temp_idx;

        scan_idx = 1;
        sort_idx = 1;
        temp_idx = 0;

        // Move the children of each node right behind the already ordered part
        while (temp_idx < total_device_num){
            // When the scan reaches the end, the next node becomes the parent and its children are
            // pulled in right behind it. This can push nodes placed earlier further back.
            if (scan_idx == total_device_num){
                temp_idx++;
                sort_idx = temp_idx + 1;
                scan_idx = sort_idx;
            }
            else {
                // Only positions after the current parent are scanned and swapped, so the parent
                // and everything before it keep their places.
                if (mesh_group_list.get(scan_idx).uplink_mac.equals(mesh_group_list.get(temp_idx).mac)){
                    if (sort_idx != scan_idx){
                        Collections.swap(mesh_group_list,sort_idx,scan_idx);
                    }
                    sort_idx++;
                }
                scan_idx++;
            }
        }
    }


    /**
     * Builds both pages afresh from the parsed data on every refresh. The order of adding fixes
     * the tab order.
     */
    private void init_data(){
        Log.d("VigorAP", "Main show device list: init_data()");

        pageList = new ArrayList<>();

        /* List View */
        pageList.add(new page_device_list_list_view(this));
        pageList.add(new page_device_list_icon_view(this));

        init_view();
    }

    /**
     * Installs a new adapter for the fresh pages, rebuilds the tabs and restores the previous tab,
     * then closes the loading dialog.
     */
    private void init_view(){
        Log.d("VigorAP", "Main show device list: init_view()");

        int previous_tab_position = tab_focus_position;

        m_device_view_pager.setAdapter(new device_view_page_adapter());
        m_tab_layout.setupWithViewPager(m_device_view_pager);
        // setupWithViewPager rebuilds the tabs from the adapter, so the icons must be set again.
        // getTabAt(1) relies on the adapter having two pages.
        m_tab_layout.getTabAt(0).setIcon(R.drawable.selector_device_tab_list_view);
        m_tab_layout.getTabAt(1).setIcon(R.drawable.selector_device_tab_icon_view);

        Log.d("VigorAP", "Main show device list: init_view() add tab finish previous_tab_position="+previous_tab_position);

        // Uses the position read before the adapter was replaced, so a refresh keeps the user on
        // the same page.
        m_device_view_pager.setCurrentItem(previous_tab_position);

        init_page_listener();

        is_loading_period = false;

        if (m_progress_dialog_loading != null){
            m_progress_dialog_loading.dismiss();
        }
    }

    /**
     * Keeps pager and tabs in step both ways. Selecting a tab moves the pager and records the
     * position, and swiping the pager updates the selected tab.
     */
    private void init_page_listener(){
        m_tab_layout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        Log.d("VigorAP", "Main show device list: onTabSelected()");
                        m_device_view_pager.setCurrentItem(tab.getPosition());
                        tab_focus_position = tab.getPosition();
                        Log.d("VigorAP", "Main show device list: tab_focus_position="+tab_focus_position);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        Log.d("VigorAP", "Main show device list: onTabUnselected()");

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        Log.d("VigorAP", "Main show device list: onTabReselected()");

                    }
                }
        );

        m_device_view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(m_tab_layout));
    }

    /**
     * Posts Retry for the first three calls (count 0, 1 and 2) and RetryFail from the fourth call
     * on. The counter is increased only after the message is built.
     */
    public void retry(){
        Log.d("VigorAP", "Main show device list: retry()");
        Message msg = new Message();

        if (lose_socket_count <= 2){
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry,false);
        }else{
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail,false);
        }
        update_UI_handler.sendMessage(msg);
        lose_socket_count++;
    }

    /**
     * The node to delete, as the delete request sends it: "1,<mac>" in MeshDeleteNodes.
     */
    public ArrayList<Pair<String, String>> set_delete_mesh_node_struct(){
        // The MAC comes from the static general_property.del_mesh_node_mac, so that field must be
        // set before this is called.
        ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
        param.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshDeleteNodes", "1," + general_property.del_mesh_node_mac));
        return param;
    }

    /**
     * Lets other code post an action to update_UI_handler. msg.obj must be an UpdateUIMessage,
     * because the handler casts it without checking.
     */
    public void send_update_UI_message(UpdateUIMessage ui_message){
        Message msg = new Message();

        msg.obj = ui_message;
        update_UI_handler.sendMessage(msg);
    }

    /**
     * Returns the instance stored by onCreate. When none is stored, it falls back to an instance
     * made with the constructor alone, outside the activity lifecycle.
     */
    public static main_show_devices_list get_instance(){
        if (this_instance == null){
            this_instance = new main_show_devices_list();
        }

        return this_instance;
    }

    /**
     * Handles the timer's what = 5 messages. Messages with any other what are ignored, and so is
     * every message once the activity has been collected.
     */
    private static class static_handler extends Handler{

        private final WeakReference<main_show_devices_list> m_activity;

        public static_handler(main_show_devices_list activity){
            m_activity = new WeakReference<main_show_devices_list>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            main_show_devices_list currentContext = m_activity.get();

            if (currentContext == null){
                return;
            }else if (msg.what == 5){
                //Fetch group info later
                if (!currentContext.loading_failed_closed_auto_refresh){
                    // Each tick starts a full non-retry fetch, which opens a new loading dialog
                    // and resets the retry count.
                    currentContext.get_group_status(false);
                }else{
                    // After a failure, a tick only shows a toast; fetching resumes only when the
                    // activity is created again.
                    Log.d("VigorAP", "Main show device list: Loading Failed Close Auto Refresh");
                    Toast.makeText(currentContext, currentContext.getResources().getString(R.string.toast_loading_failed), Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    /**
     * Serves the prebuilt views in pageList. The object returned for each position is the view
     * itself, which is why isViewFromObject compares by identity.
     */
    private class device_view_page_adapter extends PagerAdapter{

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is one prebuilt view, so adding it to the container is all that
            // instantiation needs.
            container.addView(pageList.get(position));
            return pageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view that instantiateItem returned, so the cast back to View
            // holds.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }

    /**
     * Common base so both pages fit in pageList. It is an inner class, so the pages can read the
     * activity's parsed list and counters.
     */
    public class create_page_view extends RelativeLayout {

        public create_page_view(Context context){
            super(context);
        }
    }

    /**
     * Builds the list page: one row per node in mesh_group_list order, with the total node count
     * shown above the rows.
     */
    public class page_device_list_list_view extends create_page_view {

        public page_device_list_list_view(Context context) {
            super(context);

            View list_view = LayoutInflater.from(context).inflate(R.layout.devices_list_list_view,null);
            devices_list_list_view_adapter list_adapter;
            devices_list_list_view_adapter.devices_list_list_view_element temp_element;

            Log.d("VigorAP", "Main show device list: List view create");

            // The recycler view field and the row list field are replaced on every build.
            m_device_list_list_view_recycler_view = (RecyclerView) list_view.findViewById(R.id.devices_list_list_view_content);
            TextView m_device_list_list_view_total_device_view = (TextView) list_view.findViewById(R.id.device_list_list_view_total_device_num);
            m_device_list_list_view_recycler_view.setLayoutManager(new LinearLayoutManager(list_view.getContext()));
            m_device_list_list_view_list_items = new ArrayList<>();
            m_device_list_list_view_total_device_view.setText(Integer.toString(total_device_num));

            for (int i = 0;i< mesh_group_list.size();i++) {
                temp_element = new devices_list_list_view_adapter.devices_list_list_view_element();
                // Every row starts as type 1; the last row is switched to type 2 below.
                temp_element.devices_list_item_type = 1;
                // Quality and level depend on the node. An alive hop 0 node gets quality 1, with
                // level 1 for the root and 2 otherwise. An alive hop -1 node gets quality 150 and
                // level 2. Any other alive node gets its parsed uplink RSSI (150 when it is "NULL"
                // or not a number) and level hop + 1, so hop 2 gives level 3.
                if (mesh_group_list.get(i).is_alive == true){
                    if (mesh_group_list.get(i).hop == 0){
                        temp_element.devices_list_item_quality = 1;
                        if (mesh_group_list.get(i).is_root){
                            temp_element.devices_list_item_level = 1;
                        }else {
                            temp_element.devices_list_item_level = 2;
                        }

                    }
                    else if (mesh_group_list.get(i).hop == -1){
                        temp_element.devices_list_item_quality = 150;
                        temp_element.devices_list_item_level = 2;
                    }
                    else{
                        if (!mesh_group_list.get(i).uplink_rssi.equals("NULL")) {
                            try{
                                temp_element.devices_list_item_quality = Integer.parseInt(mesh_group_list.get(i).uplink_rssi);
                            }
                            catch (NumberFormatException e) {
                                Log.d("VigorAP", "Main show device list: page_device_list_list_view() uplink rssi is not int");
                                temp_element.devices_list_item_quality = 150;
                            }

                        }
                        else{
                            temp_element.devices_list_item_quality = 150;
                        }
                        temp_element.devices_list_item_level = mesh_group_list.get(i).hop + 1;
                    }
                    temp_element.devices_list_item_hop = mesh_group_list.get(i).hop;
                    temp_element.devices_list_list_view_device_name = mesh_group_list.get(i).device_name;
                }
                else{
                    // A node that is not alive shows quality 0, level 2 and the disconnect string
                    // in place of its name. Its hop field is not filled.
                    temp_element.devices_list_item_quality = 0;
                    temp_element.devices_list_item_level = 2;
                    temp_element.devices_list_list_view_device_name = getContext().getResources().getString(R.string.common_disconnect);
                }
                temp_element.devices_list_list_view_device_model = mesh_group_list.get(i).model_name;
                temp_element.devices_list_list_view_device_mac = mesh_group_list.get(i).mac;
                temp_element.devices_list_list_view_device_clienats_num = Integer.toString(mesh_group_list.get(i).client_num);
                temp_element.devices_list_list_view_device_uplink_mac = mesh_group_list.get(i).uplink_mac;
                temp_element.devices_list_list_view_device_web_status = mesh_group_list.get(i).web_status;
                Log.d("VigorAP", "Main show device list: page_device_list_list_view() uplink mac="+mesh_group_list.get(i).uplink_mac);

                // Only the last row gets type 2, so with a single node that one row is type 2.
                if (i == (mesh_group_list.size()) - 1){
                    temp_element.devices_list_item_type = 2;

                }
                m_device_list_list_view_list_items.add(temp_element);
            }

            list_adapter = new devices_list_list_view_adapter(list_view.getContext(), m_device_list_list_view_list_items);

            m_device_list_list_view_recycler_view.setAdapter(list_adapter);

            addView(list_view);

            Log.d("VigorAP", "Main show device list: List view create Finish");
        }
    }

    /**
     * Builds the icon page. It fills a header with the group name and counts and a card for the
     * root, then one grid per group (hop 1, 2, 3, wired and lost). A group whose count is 0 is
     * hidden.
     */
    public class page_device_list_icon_view extends create_page_view{


        public page_device_list_icon_view(Context context){
            super(context);

            View icon_view = LayoutInflater.from(context).inflate(R.layout.device_list_new_icon_view,null);
            devices_list_new_icon_view_adapter icon_adapter;
            devices_list_new_icon_view_adapter.devices_list_icon_view_element temp_element;

            Log.d("VigorAP", "Main show device list: Icon view create");

            TextView m_device_list_icon_group_name_view = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_top_group_name);
            TextView m_device_list_icon_total_device_view = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_top_device_num);
            TextView m_device_list_icon_excellent_num_view = (TextView) icon_view.findViewById(R.id.devices_list_icon_excellent_num);
            TextView m_device_list_icon_fair_num_view = (TextView) icon_view.findViewById(R.id.devices_list_icon_fair_num);
            TextView m_device_list_icon_good_num_view = (TextView) icon_view.findViewById(R.id.devices_list_icon_good_num);
            TextView m_device_list_icon_offline_num_view = (TextView) icon_view.findViewById(R.id.devices_list_icon_offline_num);
            TextView m_device_list_icon_root_name_view = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_root_text);
            TextView m_device_list_icon_root_clients_num_view = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_ap_clients_number);
            TextView m_device_list_icon_root_mac_view = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_ap_mac);
            ImageView m_device_list_icon_root_icon_view = (ImageView) icon_view.findViewById(R.id.devices_list_icon_view_root_icon);

            RelativeLayout m_device_list_root_group = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_root_group);
            RelativeLayout m_device_list_icon_view_hop1_group = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_hop1_group);
            RelativeLayout m_device_list_icon_view_hop2_group = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_hop2_group);
            RelativeLayout m_device_list_icon_view_hop3_group = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_hop3_group);
            RelativeLayout m_device_list_icon_view_ethernet_group = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_ethernet_group);
            RelativeLayout m_device_list_icon_view_lost_group = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_lost_group);

            m_device_list_icon_group_name_view.setText(mesh_group_name);

            // These counts decide which groups show and how many grid columns each gets. The root
            // is skipped. A non-root hop 0 node counts as wired if its uplink_mac is not "NULL"
            // and as lost otherwise. Hop -1 counts as lost, and hops above 3 are not counted.
            int hop1_num = 0,hop2_num = 0,hop3_num = 0, ethernet_num = 0, lost_num = 0;

            for (int i = 0;i< mesh_group_list.size();i++) {
                switch (mesh_group_list.get(i).hop){
                    case 0:
                        if (mesh_group_list.get(i).is_root){
                            break;
                        }
                        if (!mesh_group_list.get(i).uplink_mac.equals("NULL")){
                            ethernet_num++;
                        }
                        else {
                            lost_num++;
                        }
                        break;
                    case 1:
                        hop1_num++;
                        break;
                    case 2:
                        hop2_num++;
                        break;
                    case 3:
                        hop3_num++;
                        break;
                    case -1:
                        lost_num++;
                        break;
                }
            }

            // Fills the root card from the first node marked is_root, then stops.
            for (int i = 0;i< mesh_group_list.size();i++) {
                if (mesh_group_list.get(i).is_root) {
                    m_device_list_icon_root_name_view.setText(mesh_group_list.get(i).device_name);
                    m_device_list_icon_root_clients_num_view.setText(getContext().getResources().getString(R.string.label_clients_list_title)+":"+Integer.toString(mesh_group_list.get(i).client_num));
                    m_device_list_icon_root_mac_view.setText(mesh_group_list.get(i).mac);
                    // Above Android M both icons come from the _png drawables. Otherwise the
                    // router uses a different drawable, while the access point icon stays the
                    // same.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                        if (general_property.judge_is_router(mesh_group_list.get(i).model_name)) {
                            m_device_list_icon_root_icon_view.setImageResource(R.drawable.ic_altabex_router_png);
                        } else {
                            m_device_list_icon_root_icon_view.setImageResource(R.drawable.ic_altabex_ap_902_png);
                        }
                    }
                    else{
                        if (general_property.judge_is_router(mesh_group_list.get(i).model_name)) {
                            m_device_list_icon_root_icon_view.setImageResource(R.drawable.ic_altabex_router);
                        } else {
                            m_device_list_icon_root_icon_view.setImageResource(R.drawable.ic_altabex_ap_902_png);
                        }
                    }

                    break;
                }
            }

            //hop1
            RecyclerView m_device_list_icon_view_hop1_recycler_view = (RecyclerView) icon_view.findViewById(R.id.devices_list_icon_view_hop1_content);
            // Grid columns equal the node count, capped at 3. For example, 2 nodes give 2 columns
            // and 5 nodes give 3.
            if (hop1_num != 0){
                if (hop1_num >= 3){
                    m_device_list_icon_view_hop1_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(),3));
                }else {
                    m_device_list_icon_view_hop1_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(),hop1_num));
                }
                m_device_list_icon_view_list_items_hop1 = new ArrayList<>();
                temp_element = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();

                // Only hop 1 nodes are added. Non-root hop 0 nodes pass the outer test but the
                // inner test skips them, since they belong to the wired grid.
                for (int i = 0;i<mesh_group_list.size();i++){
                    if (mesh_group_list.get(i).hop == 1 || ((mesh_group_list.get(i).hop == 0) && !mesh_group_list.get(i).is_root)){
                        if (!mesh_group_list.get(i).is_root && mesh_group_list.get(i).hop == 0){
                            continue;
                        }
                        else {
                            temp_element = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                            temp_element.device_name = mesh_group_list.get(i).device_name;
                            temp_element.clients_num = Integer.toString(mesh_group_list.get(i).client_num);
                            temp_element.mac = mesh_group_list.get(i).mac;
                            temp_element.model_name = mesh_group_list.get(i).model_name;
                            temp_element.web_status = mesh_group_list.get(i).web_status;
                            try{
                                // An RSSI that is not a number falls back to 150, as on the list
                                // page.
                                temp_element.device_quality = Integer.parseInt(mesh_group_list.get(i).uplink_rssi);
                            }catch (NumberFormatException e){
                                Log.d("VigorAP", "Main show device list: page_device_list_icon_view() uplink rssi is not int");
                                temp_element.device_quality = 150;
                            }
                            m_device_list_icon_view_list_items_hop1.add(temp_element);
                        }
                    }
                }
            }else{
                m_device_list_icon_view_hop1_group.setVisibility(GONE);
            }
            icon_adapter = new devices_list_new_icon_view_adapter(icon_view.getContext(), m_device_list_icon_view_list_items_hop1);
            m_device_list_icon_view_hop1_recycler_view.setAdapter(icon_adapter);

            //hop2
            RecyclerView m_device_list_icon_view_hop2_recycler_view = (RecyclerView) icon_view.findViewById(R.id.devices_list_icon_view_hop2_content);
            if (hop2_num != 0){
                if (hop2_num >= 3){
                    m_device_list_icon_view_hop2_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(),3));
                }else {
                    m_device_list_icon_view_hop2_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(),hop2_num));
                }
                m_device_list_icon_view_list_items_hop2 = new ArrayList<>();
                temp_element = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();

                for (int i = 0;i<mesh_group_list.size();i++){
                    // Built the same way as the hop 1 grid, from nodes whose hop is exactly 2.
                    if (mesh_group_list.get(i).hop == 2){
                        temp_element = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                        temp_element.device_name = mesh_group_list.get(i).device_name;
                        temp_element.clients_num = Integer.toString(mesh_group_list.get(i).client_num);
                        temp_element.mac = mesh_group_list.get(i).mac;
                        temp_element.model_name = mesh_group_list.get(i).model_name;
                        temp_element.web_status = mesh_group_list.get(i).web_status;
                        try{
                            temp_element.device_quality = Integer.parseInt(mesh_group_list.get(i).uplink_rssi);
                        }catch (NumberFormatException e){
                            Log.d("VigorAP", "Main show device list: page_device_list_icon_view() uplink rssi is not int");
                            temp_element.device_quality = 150;
                        }
                        m_device_list_icon_view_list_items_hop2.add(temp_element);
                    }
                }
            }else{
                m_device_list_icon_view_hop2_group.setVisibility(GONE);
            }
            icon_adapter = new devices_list_new_icon_view_adapter(icon_view.getContext(), m_device_list_icon_view_list_items_hop2);
            m_device_list_icon_view_hop2_recycler_view.setAdapter(icon_adapter);

            //hop3
            RecyclerView m_device_list_icon_view_hop3_recycler_view = (RecyclerView) icon_view.findViewById(R.id.devices_list_icon_view_hop3_content);
            if (hop3_num != 0){
                if (hop3_num >= 3){
                    m_device_list_icon_view_hop3_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(),3));
                }else {
                    m_device_list_icon_view_hop3_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(),hop3_num));
                }
                m_device_list_icon_view_list_items_hop3 = new ArrayList<>();
                temp_element = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();

                for (int i = 0;i<mesh_group_list.size();i++){
                    // Built the same way, from nodes whose hop is exactly 3.
                    if (mesh_group_list.get(i).hop == 3){
                        temp_element = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                        temp_element.device_name = mesh_group_list.get(i).device_name;
                        temp_element.clients_num = Integer.toString(mesh_group_list.get(i).client_num);
                        temp_element.mac = mesh_group_list.get(i).mac;
                        temp_element.model_name = mesh_group_list.get(i).model_name;
                        temp_element.web_status = mesh_group_list.get(i).web_status;
                        try{
                            temp_element.device_quality = Integer.parseInt(mesh_group_list.get(i).uplink_rssi);
                        }catch (NumberFormatException e){
                            Log.d("VigorAP", "Main show device list: page_device_list_icon_view() uplink rssi is not int");
                            temp_element.device_quality = 150;
                        }
                        m_device_list_icon_view_list_items_hop3.add(temp_element);
                    }
                }
            }else{
                m_device_list_icon_view_hop3_group.setVisibility(GONE);
            }
            icon_adapter = new devices_list_new_icon_view_adapter(icon_view.getContext(), m_device_list_icon_view_list_items_hop3);
            m_device_list_icon_view_hop3_recycler_view.setAdapter(icon_adapter);

            //Ethernet
            RecyclerView m_device_list_icon_view_ethernet_recycler_view = (RecyclerView) icon_view.findViewById(R.id.devices_list_icon_view_ethernet_content);
            if (ethernet_num != 0){
                if (ethernet_num >= 3){
                    m_device_list_icon_view_ethernet_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(),3));
                }else {
                    m_device_list_icon_view_ethernet_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(),ethernet_num));
                }
                m_device_list_icon_view_list_items_hop_eth = new ArrayList<>();
                temp_element = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();

                for (int i = 0;i<mesh_group_list.size();i++){
                    if (mesh_group_list.get(i).hop == 1 || ((mesh_group_list.get(i).hop == 0) && !mesh_group_list.get(i).is_root)){
                        // Non-root hop 0 nodes are added with quality fixed at 1, since they have
                        // no radio uplink to grade.
                        if (!mesh_group_list.get(i).is_root && mesh_group_list.get(i).hop == 0){
                            temp_element = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                            temp_element.device_name = mesh_group_list.get(i).device_name;
                            temp_element.device_quality = 1;
                            temp_element.clients_num = Integer.toString(mesh_group_list.get(i).client_num);
                            temp_element.mac = mesh_group_list.get(i).mac;
                            temp_element.model_name = mesh_group_list.get(i).model_name;
                            temp_element.web_status = mesh_group_list.get(i).web_status;
                            m_device_list_icon_view_list_items_hop_eth.add(temp_element);
                        }
                    }
                }
            }else {
                m_device_list_icon_view_ethernet_group.setVisibility(GONE);
            }
            icon_adapter = new devices_list_new_icon_view_adapter(icon_view.getContext(), m_device_list_icon_view_list_items_hop_eth);
            m_device_list_icon_view_ethernet_recycler_view.setAdapter(icon_adapter);

            //lost
            RecyclerView m_device_list_icon_view_lost_recycler_view = (RecyclerView) icon_view.findViewById(R.id.devices_list_icon_view_lost_content);
            if (lost_num != 0){
                if (lost_num >= 3){
                    m_device_list_icon_view_lost_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(),3));
                }else {
                    m_device_list_icon_view_lost_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(),lost_num));
                }
                m_device_list_icon_view_list_items_hop_lost = new ArrayList<>();
                temp_element = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();

                for (int i = 0;i<mesh_group_list.size();i++){
                    // Lost nodes are hop -1 nodes and non-root hop 0 nodes whose uplink_mac is
                    // "NULL". They are shown with quality 0 and a client count of "0".
                    if ((mesh_group_list.get(i).hop == -1) || ((mesh_group_list.get(i).hop == 0) && mesh_group_list.get(i).uplink_mac.equals("NULL") && !mesh_group_list.get(i).is_root)){
                        temp_element = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                        temp_element.device_name = mesh_group_list.get(i).device_name;
                        temp_element.device_quality = 0;
                        temp_element.clients_num = "0";
                        temp_element.mac = mesh_group_list.get(i).mac;
                        temp_element.model_name = mesh_group_list.get(i).model_name;
                        temp_element.web_status = mesh_group_list.get(i).web_status;
                        m_device_list_icon_view_list_items_hop_lost.add(temp_element);
                    }
                }
            }else {
                m_device_list_icon_view_lost_group.setVisibility(GONE);
            }
            icon_adapter = new devices_list_new_icon_view_adapter(icon_view.getContext(), m_device_list_icon_view_list_items_hop_lost);
            m_device_list_icon_view_lost_recycler_view.setAdapter(icon_adapter);

            // The inflated layout is attached once all grids are filled; the total count is then
            // written to a view inside it.
            addView(icon_view);

            m_device_list_icon_total_device_view.setText(Integer.toString(total_device_num));

            Log.d("VigorAP", "Main show device list: Icon view create Finish");
        }
    }

    /**
     * Runs on the main thread, where the activity created it, so every case may update views.
     * msg.obj must be an UpdateUIMessage.
     */
    private final Handler update_UI_handler = new Handler(){
        public void handleMessage(Message msg){
            Callable<Void> writeDataToCPE;
            UpdateUIMessage updateUIMessage = (UpdateUIMessage)msg.obj;

            switch (updateUIMessage.getActionToDo()){
                case PostData:
                    // A successful fetch parses the data and rebuilds both pages, which also
                    // closes the loading dialog.
                    handle_group_data();
                    break;
                case DeviceNoResponse:
                    is_loading_period = false;
                    try{
                        // Allows up to three retries. loading_fail_count is 0, 1 and 2 on the
                        // first three failures, and the callable increments it each time. So the
                        // fourth failure gives up: it shows a toast, turns auto refresh off and
                        // closes the dialog.
                        if (loading_fail_count<3){
                            writeDataToCPE = loading_request;
                            writeDataToCPE.call();
                        }else{
                            Log.d("VigorAP", "Main show device list: Device no response");
                            Toast.makeText(main_show_devices_list.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            loading_failed_closed_auto_refresh = true;
                            if (m_progress_dialog_loading != null){
                                m_progress_dialog_loading.dismiss();
                            }
                        }
                    } catch (Exception exp){
                        // A retry that throws ends loading the same way as running out of retries.
                        exp.printStackTrace();
                        Log.d("VigorAP", "Main show device list: Exception Device no response");
                        Toast.makeText(main_show_devices_list.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        loading_failed_closed_auto_refresh = true;
                        if (m_progress_dialog_loading != null){
                            m_progress_dialog_loading.dismiss();
                        }
                    }
                    break;
                case AuthenticationComplete:
                    // Only a failed login acts here: the dialog closes and the login page opens. A
                    // successful login needs nothing.
                    if (!updateUIMessage.isSuccessful()){
                        Log.d("VigorAP", "Main show device list: Authentication Failed");
                        Toast.makeText(main_show_devices_list.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();

                        if (m_progress_dialog_loading != null){
                            m_progress_dialog_loading.dismiss();
                        }

                        Intent get_info_intent = new Intent();
                        get_info_intent.setClass(main_show_devices_list.this, Login_page.class);
                        startActivity(get_info_intent);
                    }
                    break;
                case Retry:
                    // Re-runs the stored request without checking loading_fail_count; the limit
                    // for this path comes from lose_socket_count in retry().
                    try {
                        writeDataToCPE = loading_request;
                        writeDataToCPE.call();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        Log.d("VigorAP", "Main show device list:  Socket Timeout");
                        Toast.makeText(main_show_devices_list.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        loading_failed_closed_auto_refresh = true;
                        if (m_progress_dialog_loading != null) {
                            m_progress_dialog_loading.dismiss();
                        }
                    }
                    break;
                case RetryFail:
                    // Reached once retry() has used up its attempts. It shows a toast, turns auto
                    // refresh off and closes the dialog.
                    Log.d("VigorAP", "Main show device list: Socket Timeout");
                    Toast.makeText(main_show_devices_list.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    is_loading_period = false;
                    loading_failed_closed_auto_refresh = true;
                    if (m_progress_dialog_loading != null){
                        m_progress_dialog_loading.dismiss();
                    }
                    break;
                case WiFiISNotAvailable:
                    // Without Wi-Fi the fetch is abandoned, and auto refresh stays off until the
                    // activity is created again.
                    Log.d("VigorAP", "Main show device list: WiFi is not available");
                    Toast.makeText(main_show_devices_list.this, getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();
                    loading_failed_closed_auto_refresh = true;
                    if (m_progress_dialog_loading != null){
                        m_progress_dialog_loading.dismiss();
                    }
                    break;
            }

        }
    };
}

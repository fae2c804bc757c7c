/*
 * Shows the mesh nodes of the selected device on two tabbed pages, an icon view grouped by hop and
 * a flat list view, and reloads them on a timer. A load starts in get_group_status, which queues
 * GetGroupName and GetGroupStatus for a Client and ends with a PostData step. When PostData
 * reaches update_UI_handler, handle_group_data parses the status string into mesh_group_list and
 * the counters, then asks for web status. The SaveComplete action fills in each node's web_status,
 * reorders the list and calls init_data, which builds both pages from that shared list. Retry,
 * no-response, authentication and Wi-Fi outcomes arrive on the same handler and can turn off timed
 * reloads through loading_failed_closed_auto_refresh. A bottom sheet lets the user add a node or
 * reset the mesh.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MainDevices extends AppCompatActivity {
    /**
     * Time in milliseconds of the last back press that showed the toast. Starting at zero means
     * the first press always only shows the toast.
     */
    private long exitTime = 0;
    /**
     * Receives the timer's message 5. It is created by the field initializer, so it exists before
     * onStart schedules the first task.
     */
    public final static_handler m_status_handler = new static_handler(this);
    /**
     * Set in onCreate to the newest instance. getContext returns it, and the bottom sheet and the
     * loading dialog text use it.
     */
    private static Context m_page_context;
    private TabLayout m_tab_layout;
    private TabLayout.Tab m_icon_view_tab;
    private TabLayout.Tab m_list_view_tab;
    private ViewPager m_device_view_pager;
    /**
     * Nodes parsed from the GroupStatus string, in device order, with the first entry marked as
     * root. The list is rebuilt on every PostData and may be reordered by sort_list_view_order
     * before the pages read it.
     */
    private ArrayList<general_property.mesh_node_element> mesh_group_list;
    private String mesh_group_name;
    private RecyclerView m_device_list_list_view_recycler_view;
    private ArrayList<devices_list_list_view_adapter.devices_list_list_view_element> m_device_list_list_view_list_items;
    private RecyclerView m_device_list_icon_view_recycler_view;
    /**
     * Item lists for the icon-view sections. Each is created only when its section counter in
     * page_device_list_icon_view is non-zero; while null, that section's label text is not set.
     */
    private ArrayList<devices_list_new_icon_view_adapter.devices_list_icon_view_element> m_device_list_icon_view_list_items_hop1;
    private ArrayList<devices_list_new_icon_view_adapter.devices_list_icon_view_element> m_device_list_icon_view_list_items_hop2;
    private ArrayList<devices_list_new_icon_view_adapter.devices_list_icon_view_element> m_device_list_icon_view_list_items_hop3;
    private ArrayList<devices_list_new_icon_view_adapter.devices_list_icon_view_element> m_device_list_icon_view_list_items_hop_eth;
    private ArrayList<devices_list_new_icon_view_adapter.devices_list_icon_view_element> m_device_list_icon_view_list_items_hop_lost;
    private int[] order_array;
    /**
     * The two pages shown by the pager: the icon view at index 0 and the list view at index 1.
     * init_view relies on this order when it names the tabs.
     */
    private List<create_page_view> pageList;
    /**
     * Created in onStart, then cancelled and set back to null in onStop, so each start gets a
     * fresh timer and task.
     */
    private Timer update_content_timer = null;
    private TimerTask update_device_task = null;
    /**
     * Counters derived by handle_group_data. Of these, only total_device_num is read elsewhere in
     * this class: it sizes loops, gates requests and shows the node count.
     */
    private int total_device_num = 0;
    private int offline_device_num = 0;
    private int excellent_device_num = 0;
    private int good_device_num = 0;
    private int fair_device_num = 0;
    /**
     * Dialog shown while a full load runs. Each get_group_status(false) replaces it; init_view or
     * any failure branch dismisses it.
     */
    private custom_progress_dialog m_progress_dialog_loading;
    /**
     * Set by get_group_status(false) to a reload that counts the attempt and calls
     * get_group_status(true). Retries therefore keep the current dialog and fail count. The Retry
     * and DeviceNoResponse branches call it.
     */
    private Callable<Void> loading_request;
    /**
     * Index of the selected tab, kept across page rebuilds so init_view can restore it.
     */
    private int tab_focus_position = 0;
    /**
     * Set true when a full load starts, and false when the pages are built or on RetryFail and
     * DeviceNoResponse. It is not read within this class.
     */
    private boolean is_loading_period = true;
    /**
     * When true, the timer's message 5 shows a failure toast instead of reloading. The failure
     * branches set it; only onCreate clears it.
     */
    private boolean loading_failed_closed_auto_refresh = false;
    /**
     * Number of reloads made through loading_request since the last full load. DeviceNoResponse
     * retries only while it is below 3.
     */
    private int loading_fail_count = 0;
    /**
     * Counts calls to retry(). Calls made while it is 0, 1 or 2 post Retry; later calls post
     * RetryFail.
     */
    private int lose_socket_count = 0;
    /**
     * Last instance seen by onCreate or onStart. get_instance returns it, and SetResetMesh uses
     * it.
     */
    private static  MainDevices this_instance;
    /**
     * Kept in a field so the row listeners inside the sheet can dismiss it.
     */
    BottomSheetDialog mBottomDialogNotificationAction;
    private ImageView m_add_node_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_devices);
        Log.d("VigorAP", "Main show device list: onCreate()");
        m_page_context = this;
        m_tab_layout = (TabLayout) findViewById(R.id.main_device_tabs);
        m_add_node_img = (ImageView)findViewById(R.id.main_devices_add_node_img);
        m_device_view_pager = (ViewPager)findViewById(R.id.main_device_content);
        // Records this screen as the application's current state. onStart repeats this when the
        // user returns to the screen.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.MainDevices);
        this_instance = this;
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.main_bottom_nav);
        // The devices item is selected before the listener is attached, so this call starts no
        // activity.
        navigation.setSelectedItemId(R.id.devices);
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // The other items open their screens with no transition animation. Devices
                        // returns true without doing anything because it is already shown.
                        switch (item.getItemId()){
                            case R.id.dashboard:
                                startActivity(new Intent(getApplicationContext(),MainDashboard.class));
                                overridePendingTransition(0,0);
                                return true;
                            case R.id.devices:
                                return true;
                            case R.id.client:
                                startActivity(new Intent(getApplicationContext(),MainClient.class));
                                overridePendingTransition(0,0);
                                return true;
                            case R.id.setup:
                                startActivity(new Intent(getApplicationContext(),MainSetup.class));
                                overridePendingTransition(0,0);
                                return true;
                        }
                        return false;
                    }
                }
        );
        m_add_node_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogNotificationAction();
            }
        });

        // A new activity starts with timed reloads allowed and runs a full load with the loading
        // dialog.
        loading_failed_closed_auto_refresh = false;
        get_group_status(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP", "Main show device list: onStart()");
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.MainDevices);
        this_instance = this;
        // Both are null on the first start and after onStop, so every start schedules a fresh
        // task. The first run comes 12 seconds later, then one every 25 seconds. Timer(true) uses
        // a daemon thread, which does not keep the process alive.
        if(update_content_timer == null){
            Log.d("Update Timer","Update device list timer new");
            update_content_timer = new Timer(true);
        }
        if(update_device_task == null){
            Log.d("Update Timer","update_device_task new");
            update_device_task = new update_device_list();
        }
        if(update_content_timer != null && update_device_task != null){
            update_content_timer.schedule(update_device_task, 12000, 25000);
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
        Log.d("VigorAP", "Main show device list: onStop()");
        // Both are cancelled and set to null so the next onStart builds a new pair. A cancelled
        // Timer, or a TimerTask that was already scheduled, throws IllegalStateException if
        // scheduled again.
        if(update_content_timer != null) {
            Log.d("VigorAP", "Main show device list: onStop() Update device list timer kill");
            update_content_timer.cancel();
            update_content_timer = null;
        }
        if(update_device_task != null){
            Log.d("VigorAP", "Main show device list: onStop() Update device list task kill");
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
     * Returns the activity stored by the latest onCreate, which is not necessarily the caller.
     */
    public static Context getContext() {
        Log.d("VigorAP", "Search Mesh Node List: getContext");
        return m_page_context;
    }

           /* 重写按键事件来获得双击退出功能 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("VigorAP", "Main Page: onKeyDown()");
        // A press more than 2000 ms after the last toast shows the toast and records the time. A
        // second press within 2000 ms opens HomeProfile with FLAG_ACTIVITY_CLEAR_TOP. For example,
        // presses 1.5 s apart navigate, while presses 2.5 s apart show the toast twice. Returning
        // true consumes the key, so back never simply finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(MainDevices.this, R.string.toast_back_to_profile, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(getApplicationContext(),HomeProfile.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Builds a bottom sheet with three rows: add node, reset mesh network and cancel. Any
     * exception while building it, such as a view not found, is printed, and the sheet may then
     * not appear.
     */
    public void showDialogNotificationAction() {
        try {
            View view = getLayoutInflater().inflate(R.layout.dialog_bottom_notification_action, null);
            mBottomDialogNotificationAction = new BottomSheetDialog(MainDevices.getContext());
            mBottomDialogNotificationAction.setContentView(view);

            ((LinearLayout) mBottomDialogNotificationAction.findViewById(R.id.add_node)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed first so it does not stay over the next screen.
                    mBottomDialogNotificationAction.dismiss();
                    Intent mintent = new Intent(MainDevices.this, choice_list_apply_mesh_nodes.class);
                    mintent.putExtra("fromDevices", 1); //來自MainDevice的Intent
                    startActivity(mintent);
                }
            });

            ((LinearLayout) mBottomDialogNotificationAction.findViewById(R.id.reset_mesh_network)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset first asks for confirmation in an AlertDialog. Only Yes sends the
                    // reset request; No just closes the dialog.
                    mBottomDialogNotificationAction.dismiss();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
                    dialog.setTitle("Reset Mesh Network");
                    dialog.setMessage("Administration password and common wireless settings on mesh nodes will be reset. Do you want to reset your mesh network?");
                    dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("VigorAP", "SetResetMesh()");

                            SetResetMesh();

                        }
                    });

                    dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                }
            });

            ((LinearLayout) mBottomDialogNotificationAction.findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomDialogNotificationAction.dismiss();
                }
            });
            mBottomDialogNotificationAction.show();
            BottomSheetDialog dialog = mBottomDialogNotificationAction;
            // The design_bottom_sheet frame is looked up after show(). Clearing its background
            // leaves only the inflated layout's own background visible.
            FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackground(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Queues two reads and a Done step that names PostData, then starts a Client for the selected
     * CPE with the address and credentials from the application object. With show_previous_data
     * false, it also opens a new loading dialog, resets the fail count and sets loading_request.
     * With true, it reuses all of these. Retries, and reloads after a reset or delete, use true so
     * that no second dialog appears.
     */
    private void get_group_status(boolean show_previous_data){
        Log.d("VigorAP", "Main show device list: get_group_status()");
        // The application context is cast to device_info, which supplies the protocol, URL, MAC,
        // account and password used for the connection.
        device_info cpe_info = (device_info) this.getApplicationContext();
        Queue<FSMStates> myRequests = new LinkedList<>();
        // GetGroupName and GetGroupStatus come before the Done step, so that PostData handling can
        // read both parameters.
        myRequests.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetGroupName,
                null));
        myRequests.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetGroupStatus,
                null));
        myRequests.add(new FSMStates(Constants.Actions.Done, null,
                Constants.UpdateUIAction.PostData));

        Log.d("VigorAP", "Main show device list: get_group_status() device info" +
                "=url:"+cpe_info.get_tr069_url()+" mac:"+cpe_info.get_device_mac()+
                " account:"+cpe_info.get_device_account());
        new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), myRequests, true,
                        this), cpe_info.get_tr069_protocol(), cpe_info
                .get_tr069_url(), cpe_info.get_device_mac(), cpe_info
                .get_device_account(), cpe_info.get_device_pwd()).start();


        if(show_previous_data == false) {
            m_progress_dialog_loading = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_loading.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_loading.show();
            is_loading_period = true;
            loading_fail_count = 0;
            loading_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loading_fail_count++;
                    get_group_status(true);
                    return null;
                }
            };
        }
        // setLoadingTimer receives the current dialog. That is the new one when show_previous_data
        // is false; otherwise it is the one from the last full load, or null if none has been
        // made.
        EventDispatcher.setLoadingTimer(m_progress_dialog_loading);
    }
    /**
     * Second stage of a load: requests GetMeshGroupWebStatus and ends with SaveComplete. The
     * SaveComplete handler copies each node's web status and rebuilds the pages.
     */
    private void get_mesh_web_status(boolean show_previous_data){
        Log.d("VigorAP", "Main show device list: get_mesh_web_status()");
        device_info cpe_info = (device_info) this.getApplicationContext();
        Queue<FSMStates> myRequests = new LinkedList<>();
        myRequests.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetMeshGroupWebStatus,
                null));
        myRequests.add(new FSMStates(Constants.Actions.Done, null,
                Constants.UpdateUIAction.SaveComplete));
        Log.d("VigorAP", "Main show device list: get_group_status() device info" +
                "=url:"+cpe_info.get_tr069_url()+" mac:"+cpe_info.get_device_mac()+
                " account:"+cpe_info.get_device_account());
        new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), myRequests, true,
                        this), cpe_info.get_tr069_protocol(), cpe_info
                .get_tr069_url(), cpe_info.get_device_mac(), cpe_info
                .get_device_account(), cpe_info.get_device_pwd()).start();
    }

    /**
     * Sends SetResetMeshGroup and ends with CompleteResetMesh, whose handler reloads the group
     * while keeping the existing dialog. Both the application object and the request owner come
     * from get_instance rather than this.
     */
    private void SetResetMesh(){
        device_info cpe_info =
                (device_info) MainDevices.get_instance().getApplicationContext();

        Queue<FSMStates> myRequests = new LinkedList<>();
        myRequests.add(new FSMStates(Constants.Actions.SendMessage,
                Constants.RequestMessages.SetResetMeshGroup, null));
        myRequests.add(new FSMStates(Constants.Actions.Done, null,
                Constants.UpdateUIAction.CompleteResetMesh));

        new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), myRequests, true,
                MainDevices.get_instance()), cpe_info.get_tr069_protocol(),
                cpe_info.get_tr069_url(), cpe_info.get_device_mac(),
                cpe_info.get_device_account(), cpe_info.get_device_pwd()).start();
    }

    /**
     * Builds the parameter list for a reset: one ResetGroup pair with value "1" when nodes are
     * known. The list is empty when total_device_num is 0, for example before any load has found a
     * node.
     */
    public ArrayList<Pair<String, String>> set_reset_mesh_struct(){
        Log.d("VigorAP", "Delete mesh node: set_reset_mesh_struct()");
        ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
        if(total_device_num > 0) {
            param.add(new Pair<String, String>
                    ("InternetGatewayDevice.X_00507F_Status.MeshNetwork.ResetGroup", "1"));
        }
        Log.d("VigorAP", "Reset mesh node done");
        return param;
    }

    /**
     * Builds the delete value as "1," followed by general_property.del_mesh_node_mac; a MAC of X
     * gives "1,X". As with reset, the list is empty when total_device_num is 0.
     */
    public ArrayList<Pair<String, String>> set_delete_mesh_node_struct(){
        Log.d("VigorAP", "Delete mesh node: set_delete_mesh_node_struct()");
        String del_mesh_node = general_property.del_mesh_node_mac;
        String set_action="1"+","+del_mesh_node;
        ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
        if(total_device_num > 0) {
            param.add(new Pair<String, String>
                    ("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshDeleteNodes", set_action));
        }
        Log.d("VigorAP", "Delete mesh node = "+del_mesh_node);
        return param;
    }
    /**
     * Resets the counters, reads the group name and GroupStatus from DataManager, and splits the
     * status on ';'. The first field is the node count, and each following field describes one
     * node. For "2;A;B", the total is 2, A becomes the root and B a child. An empty string, or a
     * first field that is not a number, gives 0 nodes and an empty list.
     */
    private void handle_group_data(){
        Log.d("VigorAP", "Main show device list: handle_group_data()");
        total_device_num = 0;
        excellent_device_num = 0;
        good_device_num = 0;
        fair_device_num = 0;
        offline_device_num = 0;
        String[] mesh_group_status_data = null;
        mesh_group_name = DataManager.getStringParameter(
                DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshGroupName");
        String mesh_group_status = DataManager.getStringParameter(
                DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupStatus");
        Log.d("VigorAP", "Main show device list: handle_group_data() Group status result="+mesh_group_status);
        if(!mesh_group_status.equals("")){
            mesh_group_status_data = mesh_group_status.split(";");
            try  {
                total_device_num = Integer.parseInt(mesh_group_status_data[0]);
            }
            catch( NumberFormatException nfe )  {
                Log.d("VigorAP", "Main show device list: handle_group_data() element[0] is not int");
                total_device_num = 0;
            }
        }
        else {
            total_device_num = 0;
        }

        // A new list is built on each call, so nodes removed on the device disappear from the
        // pages after the next rebuild.
        mesh_group_list = new ArrayList<general_property.mesh_node_element>();
        // Reads fields 1 through total, so the count in field 0 must not exceed the number of node
        // fields that follow it.
        for(int i = 1;i <= total_device_num ; i++){
            general_property.mesh_node_element temp_element = new general_property.mesh_node_element(mesh_group_status_data[i]);
            // Only the first node in the status string is root. is_root is set explicitly for
            // every node, not left at a default.
            if(i == 1){
                temp_element.is_root = true;
            }
            else{
                temp_element.is_root = false;
            }

            mesh_group_list.add(temp_element);

            // Health buckets: hop 0 counts as excellent and hop -1 as offline. Any other hop is
            // bucketed by the level 1 to 4 that judge_rssi_level gives for its uplink RSSI. A
            // level outside 1 to 4 falls in no bucket.
            if (temp_element.hop == 0)
            {
                excellent_device_num++;
            }
            else if (temp_element.hop == -1)
            {
                offline_device_num++;
            }
            else{
                int temp_element_uplink_rssi;
                try {
                    temp_element_uplink_rssi = Integer.parseInt(temp_element.uplink_rssi);
                } catch (NumberFormatException e) {
                    Log.d("VigorAP", "Main show device list: handle_group_data() temp_element.uplink_rssi is not int");
                    // An RSSI that cannot be parsed is passed to judge_rssi_level as 150.
                    temp_element_uplink_rssi = 150;
                }

                switch (general_property.judge_rssi_level(temp_element_uplink_rssi))
                {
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
        // The load goes on to fetch web status only when at least one node exists. With zero
        // nodes, no SaveComplete follows from here, so this path does not rebuild the pages.
        // MESH_NODE_NUM is updated only with a non-zero count.
        if(total_device_num>0) {
            Constants.MESH_NODE_NUM = total_device_num;
            get_mesh_web_status(false);
        }
    }
    // Moves the nodes whose uplink is node i right after the already placed ones
    private void sort_list_view_order(){
        Log.d("VigorAP", "Main show device list: sort_list_view_order()");
        // i is the current parent, temp_index the next slot to fill and j the scan position.
        // Example: [R,B,A,C], with B under A and both A and C under R. The pass for R moves A,
        // then C, giving [R,A,C,B]. The pass for A moves B to slot 2, giving [R,A,B,C]. Each pass
        // swaps only indices above i.
        int i = 0,j = 1,temp_index = 1;
        while(i<total_device_num){
            // At the end of the list, the next entry becomes the parent and the scan restarts just
            // after it.
            if(j == total_device_num){
                ++i;
                temp_index = i + 1;
                j = temp_index;
                continue;
            }
            if(mesh_group_list.get(j).uplink_mac.equals(mesh_group_list.get(i).mac)){
                if(temp_index != j){
                    Collections.swap(mesh_group_list,temp_index,j);
                }
                temp_index++;
            }
            j++;
        }
    }
    /**
     * Builds fresh pages from the current mesh_group_list. This must happen after SaveComplete has
     * set web status and order, because the page constructors read the list once.
     */
    private void init_data(){
        Log.d("VigorAP", "Main show device list: init_data()");
        pageList = new ArrayList<>();
        pageList.add(new page_device_list_icon_view(this));
        pageList.add(new page_device_list_list_view(this));
        init_view();
    }
    private void init_view(){
        Log.d("VigorAP", "Main show device list: init_view()");
        // Copied before the adapter is replaced, because rebuilding the tabs can fire the tab
        // listener and overwrite tab_focus_position.
        int previous_position = tab_focus_position;
        m_device_view_pager.setAdapter(new device_view_page_adapter());
        m_tab_layout.setupWithViewPager(m_device_view_pager);
        // Assumes exactly two pages from init_data; getTabAt returns null for an index that does
        // not exist.
        m_tab_layout.getTabAt(0).setText(R.string.main_devices_icon_view);
        m_tab_layout.getTabAt(1).setText(R.string.main_devices_list_view);
        m_tab_layout.setVisibility(View.VISIBLE);
        Log.d("VigorAP", "Main show device list: init_view() add tab finish previous_tab_position="
                +previous_position);
        m_device_view_pager.setCurrentItem(previous_position);
        init_page_listener();
        // Building the pages ends the load: the flag is cleared and the dialog, if any, is closed.
        is_loading_period = false;
        if(m_progress_dialog_loading != null) {
            m_progress_dialog_loading.dismiss();
        }
    }
    /**
     * Every init_view call adds another pair of listeners. Both keep the pager and the tabs in
     * step and record the selected index.
     */
    private void init_page_listener(){
        m_tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
        });
        // Makes the tab selection follow swipes of the pager.
        m_device_view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(m_tab_layout));
    }
    /**
     * The pages are the views themselves, so instantiateItem adds the prebuilt view and
     * isViewFromObject compares by identity.
     */
    private class device_view_page_adapter extends PagerAdapter{
        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageList.get(position));
            return pageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }
    /**
     * Holds the activity only through a WeakReference. If the activity has been collected, the
     * message is dropped. Only what == 5 is handled.
     */
    private static class static_handler extends Handler {
        private final WeakReference<MainDevices> m_activity;

        public static_handler(MainDevices activity) {
            m_activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainDevices mMainPage = m_activity.get();
            if (null == mMainPage) {
                return;
            }
            switch (msg.what) {
                case 5:
                    // A timer tick runs a full load with a new dialog, unless an earlier failure
                    // set loading_failed_closed_auto_refresh. In that case each tick only shows
                    // the loading-failed toast.
                    if(mMainPage.loading_failed_closed_auto_refresh == false)
                        mMainPage.get_group_status(false);
                    else{
                        Log.d("VigorAP", "Main show device list: Loading Failed Close Auto Refresh");
                        Toast.makeText(mMainPage, mMainPage.getResources().getString(R.string.toast_loading_failed),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
            }
        }
    }
    /**
     * Runs on the timer's own thread, so it only posts message 5 and leaves the UI work to
     * m_status_handler.
     */
    public class update_device_list extends TimerTask {
        @Override
        public void run() {
            android.os.Message message = new android.os.Message();
            message.what = 5;
            m_status_handler.sendMessage(message);
        }
    }
    /**
     * Builds the icon page in two passes over mesh_group_list. The first pass counts the nodes in
     * each section; the second fills the section lists and hides sections with no nodes. Sections
     * are hop 1, 2 and 3; Ethernet, for a non-root hop 0 node whose uplink MAC is not "NULL"; and
     * lost, for hop -1 or a non-root hop 0 node whose uplink_mac is "NULL". The root goes to a
     * header, and hops above 3 are counted nowhere.
     */
    public class page_device_list_icon_view extends create_page_view{
        public page_device_list_icon_view(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.device_list_new_icon_view, null);
            Log.d("VigorAP", "Main show device list: Icon view create");
            TextView m_group_name = (TextView)view.findViewById(R.id.devices_list_icon_view_top_group_name);
            TextView m_device_num = (TextView)view.findViewById(R.id.devices_list_icon_view_top_device_num);
            TextView m_excellent_num = (TextView)view.findViewById(R.id.devices_list_icon_excellent_num);
            TextView m_fair_num = (TextView)view.findViewById(R.id.devices_list_icon_fair_num);
            TextView m_good_num = (TextView)view.findViewById(R.id.devices_list_icon_good_num);
            TextView m_offline_num = (TextView)view.findViewById(R.id.devices_list_icon_offline_num);

            TextView mRootTextView = (TextView)view.findViewById(R.id.devices_list_icon_view_root_text);
            TextView mApClientsNumberTextView = (TextView)view.findViewById(R.id.devices_list_icon_view_ap_clients_number);
            TextView mApMacTextView = (TextView)view.findViewById(R.id.devices_list_icon_view_ap_mac);
            ImageView mRootIconImageView = (ImageView)view.findViewById(R.id.devices_list_icon_view_root_icon);
            RelativeLayout mRootRelativeLayout = (RelativeLayout)view.findViewById(R.id.devices_list_icon_view_root_group);
            RelativeLayout mHop1RelativeLayout = (RelativeLayout)view.findViewById(R.id.devices_list_icon_view_hop1_group);
            RelativeLayout mHop2RelativeLayout = (RelativeLayout)view.findViewById(R.id.devices_list_icon_view_hop2_group);
            RelativeLayout mHop3RelativeLayout = (RelativeLayout)view.findViewById(R.id.devices_list_icon_view_hop3_group);
            RelativeLayout mLanRelativeLayout = (RelativeLayout)view.findViewById(R.id.devices_list_icon_view_ethernet_group);
            RelativeLayout mOfflineRelativeLayout = (RelativeLayout)view.findViewById(R.id.devices_list_icon_view_lost_group);
            TextView mHop1IconLable = (TextView)view.findViewById(R.id.devices_list_icon_view_hop1_icon_label_text);
            TextView mHop2IconLable = (TextView)view.findViewById(R.id.devices_list_icon_view_hop2_icon_label_text);
            TextView mHop3IconLable = (TextView)view.findViewById(R.id.devices_list_icon_view_hop3_icon_label_text);
            TextView mOfflineIconLable = (TextView)view.findViewById(R.id.devices_list_icon_view_offline_icon_label_text);
            int hop1_counter=0, hop2_counter=0, hop3_counter=0, hop_except=0, hop_lan=0;

            for(int count=0;count<mesh_group_list.size();count++){
                switch (mesh_group_list.get(count).hop){
                    case (-1):
                        hop_except++;
                        break;
                    case (0):
                        if(mesh_group_list.get(count).is_root == true){
                            // the root node is shown on its own
                        }else if(!mesh_group_list.get(count).uplink_mac.equals("NULL")){
                            hop_lan++;
                        }
                        else{
                            hop_except++;
                        }
                        break;
                    case (1):
                        hop1_counter++;
                        break;
                    case (2):
                        hop2_counter++;
                        break;
                    case (3):
                        hop3_counter++;
                        break;
                    default:
                        break;
                }
            }
            // The header shows only the first root entry; the break stops the search there.
            for(int count=0;count<mesh_group_list.size();count++){
                if(mesh_group_list.get(count).is_root == true){
                    mRootTextView.setText(mesh_group_list.get(count).device_name);
                    mApClientsNumberTextView.setText(getContext().getResources().getString(R.string.label_clients_list_title)+
                            ":"+Integer.toString(mesh_group_list.get(count).client_num));
                    mApMacTextView.setText(mesh_group_list.get(count).mac);

                    // Above Android M, a router model gets the PNG router icon; otherwise it gets
                    // a different router drawable. The AP icon is the same in both branches.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                        if(general_property.judge_is_router(mesh_group_list.get(count).model_name)){
                            mRootIconImageView.setImageResource(R.drawable.ic_altabex_router_png);
                        }else{
                            mRootIconImageView.setImageResource(R.drawable.ic_altabex_ap_902_png);
                        }
                    } else {
                        if(general_property.judge_is_router(mesh_group_list.get(count).model_name)){
                            mRootIconImageView.setImageResource(R.drawable.ic_altabex_router);
                        }else{
                            mRootIconImageView.setImageResource(R.drawable.ic_altabex_ap_902_png);
                        }
                    }

                    break;
                }
            }

            RecyclerView devices_list_icon_view_devices_item_hop1_recycler_view = (RecyclerView)view.findViewById
                    (R.id.devices_list_icon_view_hop1_content);
            // The number of grid columns is the section count capped at 3. For example, 2 nodes
            // give 2 columns, and 5 nodes give 3 columns over two rows.
            if(hop1_counter!=0) {
                if (hop1_counter >= 3) {
                    devices_list_icon_view_devices_item_hop1_recycler_view.setLayoutManager
                            (new GridLayoutManager(view.getContext(), 3));
                } else {
                    devices_list_icon_view_devices_item_hop1_recycler_view.setLayoutManager
                            (new GridLayoutManager(view.getContext(), hop1_counter));
                }

                m_device_list_icon_view_list_items_hop1 = new ArrayList<>();
                devices_list_new_icon_view_adapter.devices_list_icon_view_element temp = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                for (int i = 0; i < mesh_group_list.size(); i++) {//except root item
                    // This condition reduces to hop == 1. A non-root hop 0 node passes the first
                    // clause but fails the second, so Ethernet nodes are not repeated in this
                    // section.
                    if((mesh_group_list.get(i).hop == 1 ||
                            (mesh_group_list.get(i).hop == 0 && (!mesh_group_list.get(i).is_root))) &&
                            (mesh_group_list.get(i).is_root || mesh_group_list.get(i).hop != 0)) {
                        temp = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                        temp.device_name = mesh_group_list.get(i).device_name;
                        temp.clients_num = Integer.toString(mesh_group_list.get(i).client_num);
                        temp.mac = mesh_group_list.get(i).mac;
                        temp.model_name = mesh_group_list.get(i).model_name;
                        temp.web_status = mesh_group_list.get(i).web_status;
                        temp.isEthernet = false;
                        try {
                            // An RSSI of 0, or text that is not a number, becomes quality 150 for
                            // the adapter.
                            temp.device_quality = Integer.parseInt(mesh_group_list.get(i).uplink_rssi);
                            if(temp.device_quality == 0 ){
                                temp.device_quality = 150;
                            }
                        } catch (NumberFormatException e) {
                            Log.d("VigorAP", "Main show device list: page_device_list_icon_view() uplink rssi is not int");
                            temp.device_quality = 150;
                        }
                        m_device_list_icon_view_list_items_hop1.add(temp);
                    }
                }
            }else{
                mHop1RelativeLayout.setVisibility(View.GONE);
            }
            if(m_device_list_icon_view_list_items_hop1 != null){
                // The label shows the item count in brackets after the hop label text. It is left
                // unchanged when this section's list has never been created.
                mHop1IconLable.setText(getString(R.string.device_list_status_device_hop1_label)+" ("+
                        String.valueOf(m_device_list_icon_view_list_items_hop1.size())+")");
            }
            devices_list_icon_view_devices_item_hop1_recycler_view.setAdapter(new
                    devices_list_new_icon_view_adapter(view.getContext(),
                    m_device_list_icon_view_list_items_hop1));


            RecyclerView devices_list_icon_view_devices_item_hop2_recycler_view = (RecyclerView)view.findViewById
                    (R.id.devices_list_icon_view_hop2_content);
            if(hop2_counter!=0) {
                if (hop2_counter >= 3) {
                    devices_list_icon_view_devices_item_hop2_recycler_view.setLayoutManager
                            (new GridLayoutManager(view.getContext(), 3));
                } else {
                    devices_list_icon_view_devices_item_hop2_recycler_view.setLayoutManager
                            (new GridLayoutManager(view.getContext(), hop2_counter));
                }

                m_device_list_icon_view_list_items_hop2 = new ArrayList<>();
                devices_list_new_icon_view_adapter.devices_list_icon_view_element temp = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                for (int i = 0; i < mesh_group_list.size(); i++) {//except root item
                    // Hop 2 and hop 3 items are filled the same way as hop 1, with the same rule
                    // that turns a 0 or non-numeric RSSI into 150.
                    if(mesh_group_list.get(i).hop == 2) {
                        temp = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                        temp.device_name = mesh_group_list.get(i).device_name;
                        temp.clients_num = Integer.toString(mesh_group_list.get(i).client_num);
                        temp.mac = mesh_group_list.get(i).mac;
                        temp.model_name = mesh_group_list.get(i).model_name;
                        temp.web_status = mesh_group_list.get(i).web_status;
                        temp.isEthernet = false;
                        try {
                            temp.device_quality = Integer.parseInt(mesh_group_list.get(i).uplink_rssi);
                            if(temp.device_quality == 0 ){
                                temp.device_quality = 150;
                            }
                        } catch (NumberFormatException e) {
                            Log.d("VigorAP", "Main show device list: page_device_list_icon_view() uplink rssi is not int");
                            temp.device_quality = 150;
                        }
                        m_device_list_icon_view_list_items_hop2.add(temp);
                    }
                }
            }else{
                mHop2RelativeLayout.setVisibility(View.GONE);
            }
            if(m_device_list_icon_view_list_items_hop2 != null){
                mHop2IconLable.setText(getString(R.string.device_list_status_device_hop2_label)+" ("+
                        String.valueOf(m_device_list_icon_view_list_items_hop2.size())+")");
            }
            devices_list_icon_view_devices_item_hop2_recycler_view.setAdapter(new
                    devices_list_new_icon_view_adapter(view.getContext(),
                    m_device_list_icon_view_list_items_hop2));

            RecyclerView devices_list_icon_view_devices_item_hop3_recycler_view = (RecyclerView)view.findViewById
                    (R.id.devices_list_icon_view_hop3_content);
            if(hop3_counter!=0) {
                if (hop3_counter >= 3) {
                    devices_list_icon_view_devices_item_hop3_recycler_view.setLayoutManager
                            (new GridLayoutManager(view.getContext(), 3));
                } else {
                    devices_list_icon_view_devices_item_hop3_recycler_view.setLayoutManager
                            (new GridLayoutManager(view.getContext(), hop3_counter));
                }

                m_device_list_icon_view_list_items_hop3 = new ArrayList<>();
                devices_list_new_icon_view_adapter.devices_list_icon_view_element temp = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                for (int i = 0; i < mesh_group_list.size(); i++) {//except root item
                    if(mesh_group_list.get(i).hop == 3) {
                        temp = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                        temp.device_name = mesh_group_list.get(i).device_name;
                        temp.clients_num = Integer.toString(mesh_group_list.get(i).client_num);
                        temp.mac = mesh_group_list.get(i).mac;
                        temp.model_name = mesh_group_list.get(i).model_name;
                        temp.web_status = mesh_group_list.get(i).web_status;
                        temp.isEthernet = false;
                        try {
                            temp.device_quality = Integer.parseInt(mesh_group_list.get(i).uplink_rssi);
                            if(temp.device_quality == 0 ){
                                temp.device_quality = 150;
                            }
                        } catch (NumberFormatException e) {
                            Log.d("VigorAP", "Main show device list: page_device_list_icon_view() uplink rssi is not int");
                            temp.device_quality = 150;
                        }
                        m_device_list_icon_view_list_items_hop3.add(temp);
                    }
                }
            }else{
                mHop3RelativeLayout.setVisibility(View.GONE);
            }
            if(m_device_list_icon_view_list_items_hop3 != null){
                mHop3IconLable.setText(getString(R.string.device_list_status_device_hop3_label)+" ("+
                        String.valueOf(m_device_list_icon_view_list_items_hop3.size())+")");
            }
            devices_list_icon_view_devices_item_hop3_recycler_view.setAdapter(new
                    devices_list_new_icon_view_adapter(view.getContext(),
                    m_device_list_icon_view_list_items_hop3));

            RecyclerView devices_list_icon_view_devices_item_eth_recycler_view = (RecyclerView)view.findViewById
                    (R.id.devices_list_icon_view_ethernet_content);
            if(hop_lan!=0) {
                if (hop_lan >= 3) {
                    devices_list_icon_view_devices_item_eth_recycler_view.setLayoutManager
                            (new GridLayoutManager(view.getContext(), 3));
                } else {
                    devices_list_icon_view_devices_item_eth_recycler_view.setLayoutManager
                            (new GridLayoutManager(view.getContext(), hop_lan));
                }

                m_device_list_icon_view_list_items_hop_eth = new ArrayList<>();
                devices_list_new_icon_view_adapter.devices_list_icon_view_element temp = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                for (int i = 0; i < mesh_group_list.size(); i++) {//except root item
                    // This condition reduces to a non-root node with hop 0. Ethernet items get a
                    // fixed quality of 1 and isEthernet set to true, instead of a value from the
                    // RSSI.
                    if(((mesh_group_list.get(i).hop == 1) ||
                            (mesh_group_list.get(i).hop == 0 && (!mesh_group_list.get(i).is_root))) &&
                            (!mesh_group_list.get(i).is_root) &&
                            mesh_group_list.get(i).hop == 0) {
                        temp = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                        temp.device_name = mesh_group_list.get(i).device_name;
                        temp.device_quality = 1;
                        temp.clients_num = Integer.toString(mesh_group_list.get(i).client_num);
                        temp.mac = mesh_group_list.get(i).mac;
                        temp.model_name = mesh_group_list.get(i).model_name;
                        temp.web_status = mesh_group_list.get(i).web_status;
                        temp.isEthernet = true;
                        m_device_list_icon_view_list_items_hop_eth.add(temp);
                    }
                }
            }else{
                mLanRelativeLayout.setVisibility(View.GONE);
            }
            devices_list_icon_view_devices_item_eth_recycler_view.setAdapter(new
                    devices_list_new_icon_view_adapter(view.getContext(),
                    m_device_list_icon_view_list_items_hop_eth));

            RecyclerView devices_list_icon_view_devices_item_lost_recycler_view = (RecyclerView)view.findViewById
                    (R.id.devices_list_icon_view_lost_content);
            if(hop_except!=0) {
                if (hop_except >= 3) {
                    devices_list_icon_view_devices_item_lost_recycler_view.setLayoutManager
                            (new GridLayoutManager(view.getContext(), 3));
                } else {
                    devices_list_icon_view_devices_item_lost_recycler_view.setLayoutManager
                            (new GridLayoutManager(view.getContext(), hop_except));
                }
                m_device_list_icon_view_list_items_hop_lost = new ArrayList<>();
                devices_list_new_icon_view_adapter.devices_list_icon_view_element temp = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                for (int i = 0; i < mesh_group_list.size(); i++) {//except root item
                    // Lost items get quality 0 and a client count of "0", whatever values the node
                    // reported.
                    if((mesh_group_list.get(i).hop == -1) ||
                            (mesh_group_list.get(i).hop == 0 && mesh_group_list.get(i).uplink_mac.equals("NULL") &&
                            !mesh_group_list.get(i).is_root)) {
                        temp = new devices_list_new_icon_view_adapter.devices_list_icon_view_element();
                        temp.device_name = mesh_group_list.get(i).device_name;
                        temp.device_quality = 0;
                        temp.clients_num = "0";
                        temp.mac = mesh_group_list.get(i).mac;
                        temp.model_name = mesh_group_list.get(i).model_name;
                        temp.web_status = mesh_group_list.get(i).web_status;
                        temp.isEthernet = false;
                        m_device_list_icon_view_list_items_hop_lost.add(temp);
                    }
                }
            }else{
                mOfflineRelativeLayout.setVisibility(View.GONE);
            }
            if(m_device_list_icon_view_list_items_hop_lost != null){
                mOfflineIconLable.setText(getString(R.string.device_list_status_device_offline_label)+" ("+
                        String.valueOf(m_device_list_icon_view_list_items_hop_lost.size())+")");
            }
            devices_list_icon_view_devices_item_lost_recycler_view.setAdapter(new
                    devices_list_new_icon_view_adapter(view.getContext(),
                    m_device_list_icon_view_list_items_hop_lost));
            // The view is added to this RelativeLayout only after every section is set up. The
            // count shown is total_device_num, which includes the root and the lost nodes.
            addView(view);
            m_device_num.setText(Integer.toString(total_device_num));
            Log.d("VigorAP", "Main show device list: Icon view create Finish");
        }
    }
    /**
     * One row per node, in mesh_group_list order, so the tree order from sort_list_view_order
     * appears here.
     */
    public class page_device_list_list_view extends create_page_view{
        public page_device_list_list_view(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.devices_list_list_view, null);
            Log.d("VigorAP", "Main show device list: List view create");
            m_device_list_list_view_recycler_view = (RecyclerView)view.findViewById
                    (R.id.devices_list_list_view_content);
            TextView total_device_num_textView = (TextView)view.findViewById(R.id.device_list_list_view_total_device_num);
            m_device_list_list_view_recycler_view.setLayoutManager(new LinearLayoutManager(view.getContext()));
            m_device_list_list_view_list_items = new ArrayList<>();
            total_device_num_textView.setText(Integer.toString(total_device_num));
            for(int i = 0; i < mesh_group_list.size() ; i++){
                devices_list_list_view_adapter.devices_list_list_view_element temp;
                temp = new devices_list_list_view_adapter.devices_list_list_view_element();
                temp.devices_list_item_type = 1;
                // Alive nodes with hop 0 get quality 1, with level 1 for the root and 2 otherwise.
                // Hop -1 gives quality 150 and level 2. Other hops take the RSSI as quality, with
                // "NULL", 0 or unparseable text giving 150, and level hop + 1; for example, hop 2
                // gives level 3.
                if(mesh_group_list.get(i).is_alive){
                    switch (mesh_group_list.get(i).hop){
                        case 0:
                            temp.devices_list_item_quality = 1;
                            if(mesh_group_list.get(i).is_root){
                                temp.devices_list_item_level = 1;
                            }else{
                                temp.devices_list_item_level = 2;
                            }
                            break;
                        case -1:
                            temp.devices_list_item_quality = 150;
                            temp.devices_list_item_level = 2;
                            break;
                        default:
                            if(!mesh_group_list.get(i).uplink_rssi.equals("NULL")){
                                try {
                                    temp.devices_list_item_quality = Integer.parseInt(mesh_group_list.get(i).uplink_rssi);
                                    if(temp.devices_list_item_quality == 0) {
                                        temp.devices_list_item_quality = 150;
                                    }
                                } catch (NumberFormatException e) {
                                    Log.d("VigorAP", "Main show device list: page_device_list_list_view() uplink rssi is not int");
                                    temp.devices_list_item_quality = 150;
                                }
                            }else{
                                temp.devices_list_item_quality = 150;
                            }
                            temp.devices_list_item_level = mesh_group_list.get(i).hop + 1;
                            break;
                    }
                    temp.devices_list_item_hop = mesh_group_list.get(i).hop;
                    temp.devices_list_list_view_device_name = mesh_group_list.get(i).device_name;
                }
                else{
                    temp.devices_list_item_quality = 0;
                    temp.devices_list_item_level = 2;
                    temp.devices_list_list_view_device_name = getContext().getResources().getString(R.string.common_disconnect);
                }
                temp.devices_list_list_view_device_model = mesh_group_list.get(i).model_name;
                temp.devices_list_list_view_device_mac = mesh_group_list.get(i).mac;
                temp.devices_list_list_view_device_clienats_num = Integer.toString(mesh_group_list.get(i).client_num);
                temp.devices_list_list_view_device_uplink_mac = mesh_group_list.get(i).uplink_mac;
                Log.d("VigorAP", "Main show device list: page_device_list_list_view() uplink mac="+
                        mesh_group_list.get(i).uplink_mac);
                temp.devices_list_list_view_device_web_status = mesh_group_list.get(i).web_status;
                // The last row is type 2 and all others stay type 1; a single node therefore gets
                // type 2.
                if(i == mesh_group_list.size() - 1){
                    temp.devices_list_item_type = 2;
                }
                m_device_list_list_view_list_items.add(temp);
            }
            m_device_list_list_view_recycler_view.setAdapter(new devices_list_list_view_adapter
                    (view.getContext(), m_device_list_list_view_list_items));
            addView(view);
            Log.d("VigorAP", "Main show device list: List view create Finish");
        }
    }
    /**
     * A common RelativeLayout base, so both pages can sit in pageList and be added directly to the
     * pager.
     */
    public class create_page_view extends RelativeLayout{
        public create_page_view(Context context) {
            super(context);
        }
    }

    /**
     * When lose_socket_count is 0, 1 or 2, this posts Retry, which reruns loading_request. From
     * the fourth call on, it posts RetryFail, which ends loading with a timeout toast. The counter
     * is incremented after posting in either case.
     */
    public void retry(){
        Log.d("VigorAP", "Main show device list: retry()");
        android.os.Message message = new android.os.Message();
        if(lose_socket_count <= 2) {
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        }
        else{
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        }
        update_UI_handler.sendMessage(message);
        lose_socket_count++;
    }

    /**
     * Wraps an outcome in a Message for update_UI_handler, so the UI work runs on the handler's
     * thread whichever thread calls this.
     */
    public void send_update_UI_message(UpdateUIMessage message) {
        android.os.Message messagea = new android.os.Message();
        messagea.obj = message;
        update_UI_handler.sendMessage(messagea);
    }

    /**
     * Created by a field initializer, so it is bound to the thread that constructs the activity.
     * msg.obj must be an UpdateUIMessage.
     */
    private final Handler update_UI_handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg){
            UpdateUIMessage updateUImessage = (UpdateUIMessage) msg.obj;
            switch(updateUImessage.getActionToDo()) {
                case Retry:
                    try {
                        // Any exception from the reload shows the timeout toast, turns off timed
                        // reloads and closes the dialog.
                        loading_request.call();
                    }catch(Exception e){
                        e.printStackTrace();
                        Log.d("VigorAP", "Main show device list: "+" Socket Timeout");
                        Toast.makeText(MainDevices.this,
                                getResources().getString(R.string.toast_socket_timeout),
                                Toast.LENGTH_SHORT).show();
                        loading_failed_closed_auto_refresh = true;
                        if(m_progress_dialog_loading != null) {
                            m_progress_dialog_loading.dismiss();
                        }
                    }
                    break;
                case RetryFail:
                    Log.d("VigorAP", "Main show device list: Socket Timeout");
                    Toast.makeText(MainDevices.this,
                            getResources().getString(R.string.toast_socket_timeout),
                            Toast.LENGTH_SHORT).show();
                    // RetryFail ends loading for good: timed reloads stop and the dialog closes,
                    // but the pages already shown stay as they are.
                    is_loading_period = false;
                    loading_failed_closed_auto_refresh = true;
                    if(m_progress_dialog_loading != null) {
                        m_progress_dialog_loading.dismiss();
                    }
                    break;
                case AuthenticationComplete:
                    // Only a failed authentication acts: it shows a toast, closes the dialog and
                    // opens Login_page. Success needs nothing here.
                    if(!updateUImessage.isSuccessful()) {
                        Log.d("VigorAP", "Main show device list: Authentication Failed");
                        Toast.makeText(MainDevices.this,
                                getResources().getString(R.string.toast_authentication_failed),
                                Toast.LENGTH_LONG).show();
                        if(m_progress_dialog_loading != null) {
                            m_progress_dialog_loading.dismiss();
                        }
                        Intent intent_login_page_process = new Intent();
                        intent_login_page_process.setClass(MainDevices.this, Login_page.class);
                        MainDevices.this.startActivity(intent_login_page_process);
                    }
                    break;
                case DeviceNoResponse:
                    is_loading_period = false;
                    try {
                        // loading_request increments the count on each call, so with counts 0, 1
                        // and 2 it retries. Starting from a full load, the fourth no-response in a
                        // row shows the device-no-response toast and turns off timed reloads.
                        if(loading_fail_count < 3) {
                            loading_request.call();
                        }
                        else{
                            Log.d("VigorAP", "Main show device list: Device no response");
                            Toast.makeText(MainDevices.this,
                                    getResources().getString(R.string.toast_device_no_response),
                                    Toast.LENGTH_SHORT).show();
                            loading_failed_closed_auto_refresh = true;
                            if(m_progress_dialog_loading != null) {
                                m_progress_dialog_loading.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Main show device list: Exception Device no response");
                        Toast.makeText(MainDevices.this,
                                getResources().getString(R.string.toast_socket_timeout),
                                Toast.LENGTH_SHORT).show();
                        loading_failed_closed_auto_refresh = true;
                        if(m_progress_dialog_loading != null) {
                            m_progress_dialog_loading.dismiss();
                        }
                    }
                    break;
                case PostData:
                    // Parsing the group data also starts the web-status stage when at least one
                    // node exists.
                    handle_group_data();
                    break;
                case CompleteResetMesh:
                    Log.d("VigorAP", "CompleteResetMesh");
                    // Both completions reload with show_previous_data true, keeping the existing
                    // dialog and fail count.
                    get_group_status(true);
                    break;
                case CompleteDeleteNode:
                    Log.d("VigorAP", "CompleteDeleteNode");
                    get_group_status(true);
                    break;
                case SaveComplete:
                    String mesh_web_status = "";
                    // Copies Group.i.WebStatus into list position i-1. For example, with 3 nodes,
                    // Group.1 to Group.3 fill positions 0 to 2. This runs before sorting, while
                    // the list order still matches the device's numbering.
                    for(int i = 1; i<=total_device_num; i++){
                        mesh_web_status = DataManager.getStringParameter(
                                DataManager.getCurrentSelectedCPEIndex(),
                                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupList.Group." +
                                        i + ".WebStatus");
                        Log.d("VigorAP", "mesh_web_status["+i+"]="+mesh_web_status);
                        if(i>0) {
                            mesh_group_list.get((i-1)).web_status = mesh_web_status;
                        }
                    }
                    // Lists of one or two nodes keep device order. Both pages are then rebuilt
                    // with the new data.
                    if(total_device_num>2) {
                        sort_list_view_order();
                    }
                    init_data();
                    break;
                case WiFiISNotAvailable://WiFi is not available
                    // Without Wi-Fi, timed reloads stop, the dialog closes and NetworkErrorHint
                    // opens.
                    Log.d("VigorAP", "Main show device list: WiFi is not available");
                    loading_failed_closed_auto_refresh = true;
                    if(m_progress_dialog_loading != null) {
                        m_progress_dialog_loading.dismiss();
                    }
                    Intent intent = new Intent(MainDevices.this, NetworkErrorHint.class);
                    startActivity(intent);
                    break;
            }
        }
    };


    /**
     * Returns the instance recorded by onCreate or onStart, which SetResetMesh uses for its
     * request.
     */
    public static MainDevices get_instance() {
        if(this_instance == null)
            this_instance = new MainDevices();
        return this_instance;
    }

}

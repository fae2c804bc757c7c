/*
 * Shows the nodes of a grouped access-point network as two swipeable pages, an icon view grouped
 * by hop and a flat list, and builds parameter pairs for resetting, ungrouping and authenticating
 * nodes. Loading is a chain of device requests: the node count, then the node list, then per-node
 * WLAN data when nodes exist. Each step is started from the update_UI_handler case of the step
 * before, and the chain ends in handle_group_data and init_data. While the activity is started, a
 * timer restarts the chain every 25 seconds unless a failure has closed auto-refresh. Failed
 * replies are retried through the stored loading_request until a count limit stops them. State is
 * shared through fields of this activity and static fields of general_property.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

/**
 * Only one instance is tracked: onStart stores it in this_instance, and the request builders reach
 * the application object through get_instance().
 */
public class MainDeviceGroupAPs extends AppCompatActivity {
    /**
     * Pages in ViewPager order: index 0 is the icon view and index 1 the list view; init_data
     * rebuilds both on every completed load.
     */
    private List<create_page_view> pageList;

    private ImageView m_add_node_img;
    private TabLayout m_tab_layout;
    private TabLayout.Tab m_icon_view_tab;
    private TabLayout.Tab m_list_view_tab;

    private ViewPager m_device_view_pager;
    private  RecyclerView m_device_list_icon_view_recycler_view;
    private  RecyclerView m_device_list_list_view_recycler_view;
    private ArrayList<devices_group_ap_list_view_adapter.devices_list_list_view_element> m_device_list_list_view_list_items;
    /**
     * Adapter item lists for each hop section of the icon page; a list is filled only while a page
     * is being built and its section has nodes.
     */
    private ArrayList<devices_list_group_icon_view_adapter.devices_list_icon_view_element> m_device_list_icon_view_list_items_hop1;
    private ArrayList<devices_list_group_icon_view_adapter.devices_list_icon_view_element> m_device_list_icon_view_list_items_hop2;
    private ArrayList<devices_list_group_icon_view_adapter.devices_list_icon_view_element> m_device_list_icon_view_list_items_hop3;
    private ArrayList<devices_list_group_icon_view_adapter.devices_list_icon_view_element> m_device_list_icon_view_list_items_hop_eth;
    private ArrayList<devices_list_group_icon_view_adapter.devices_list_icon_view_element> m_device_list_icon_view_list_items_hop_lost;

    /**
     * Set in onStart and returned by get_instance, so static helpers and request builders reach
     * the activity that was started last.
     */
    private static MainDeviceGroupAPs this_instance = null;
    /**
     * Set in onCreate; getContext returns it for dialogs and string lookups.
     */
    private static Context m_page_context;

    /**
     * Time of the last back press that showed the exit hint, in milliseconds since the epoch;
     * starting at 0 makes the first press always show the hint.
     */
    private long exitTime = 0;

    /**
     * Root device first (hop 0, is_root true), then one element per NodeStatus entry with more
     * than three comma-separated fields; handle_group_data rebuilds it.
     */
    private ArrayList<general_property.group_ap_node_element> group_ap_list;
    private ArrayList<general_property.mesh_node_element> mesh_group_list;
    private int[] order_array;
    /**
     * Number of NodeStatus entries reported by the device, not counting the root; parameter paths
     * use indexes 1 to this value.
     */
    private int total_device_num = 0;
    /**
     * Number of NodeList entries; it bounds the loop that reads NodeList.n.Node in
     * handle_group_data.
     */
    private int search_device_num = 0;

    /**
     * Action re-run on a failed reply; it is replaced whenever a load starts fresh, so
     * DeviceNoResponse and Retry repeat the request that began the current load.
     */
    private Callable<Void> loading_request;
    /**
     * One dialog shared by every load; each success and failure path dismisses it when it is
     * present.
     */
    private custom_progress_dialog m_progress_dialog_loading;
    /**
     * Tab shown before a rebuild; onTabSelected writes it and init_view restores it.
     */
    private int tab_focus_position = 0;
    private boolean is_loading_period = true;
    /**
     * Once true, timer ticks show a toast instead of reloading; the failure paths in
     * update_UI_handler set it and onStart clears it.
     */
    private boolean loading_failed_closed_auto_refresh = false;
    /**
     * Retries made for the current load; reset to 0 when a load starts fresh, and DeviceNoResponse
     * stops retrying once it reaches 3.
     */
    private int loading_fail_count = 0;
    /**
     * Counts calls to retry(); with the count at 0, 1 and 2 the call asks for a retry, and from
     * the fourth call on it sends RetryFail.
     */
    private int lose_socket_count = 0;

    /**
     * Receives timer ticks (what = 5) on the thread that built it, so the reload runs on the main
     * thread rather than on the timer thread.
     */
    public final static_handler m_status_handler = new static_handler(this);

    /**
     * The timer and its task exist only between setStartTimerTask and setStopTimerTask; stopping
     * nulls both fields.
     */
    private Timer update_content_timer = null;
    private TimerTask update_device_task = null;

    /**
     * Bottom sheet with add, reset and cancel actions; each click listener dismisses it before
     * acting.
     */
    BottomSheetDialog mBottomDialogNotificationAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_devices);
        Log.d("VigorAP", "Main show device list: onCreate()");
        // Stored before anything calls getContext, which the dialogs and string lookups use.
        m_page_context = this;

        m_tab_layout = (TabLayout) findViewById(R.id.main_device_tabs);
        m_add_node_img = (ImageView) findViewById(R.id.main_devices_add_node_img);
        m_device_view_pager = (ViewPager) findViewById(R.id.main_device_content);

        // This screen's own item is preselected, and choosing another item starts that screen.
        BottomNavigationView TabMenu = (BottomNavigationView) this.findViewById(R.id.main_bottom_nav);
        TabMenu.setSelectedItemId(R.id.devices);
        TabMenu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.dashboard: {
                        Intent intent = new Intent(getApplicationContext(), MainDashboard.class);
                        startActivity(intent);
                        // overridePendingTransition(0, 0) removes the enter and exit animation, so
                        // switching screens looks like a tab change.
                        overridePendingTransition(0, 0);

                        return true;
                    }
                    case R.id.client: {
                        Intent intent = new Intent(getApplicationContext(), MainClient.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        return true;
                    }
                    // Already on this screen; returning true keeps the item selected without
                    // starting anything.
                    case R.id.devices:
                        return true;
                    case R.id.setup: {
                        Intent intent = new Intent(getApplicationContext(), MainSetup.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        return true;
                    }
                }
                // Item ids not listed above are not consumed.
                return false;
            }
        });
        m_add_node_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogNotificationAction();
            }
        });
        // Tab and pager listeners are attached once here; init_view rebinds the pager adapter on
        // every load without adding listeners again.
        init_page_listener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP", "Main show device list: onStart()");

        ApplicationStateManager.setState(ApplicationStateManager.AppStates.MainDeviceGroupAPs);

        // Stored on every start so get_instance returns the visible activity.
        this_instance = this;

        // A new start gives auto-refresh another chance after an earlier failure closed it.
        loading_failed_closed_auto_refresh = false;

        // Starts a fresh load, with the progress dialog and new retry state.
        get_group_ap_node_number(false);

        // The first timer refresh comes 12 s later, then one every 25 s.
        setStartTimerTask();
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

        // No refresh ticks while the screen is not visible; the next onStart creates a new timer.
        setStopTimerTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP","Main show device list: onDestroy()");
    }

    /**
     * Returns the context saved in onCreate; being static, it works from code that holds no
     * activity reference.
     */
    public static Context getContext() {
        Log.d("VigorAP", "Search Group AP Node List: getContext");
        return m_page_context;
    }

    /**
     * Back needs two presses within 2000 ms: the first shows a hint and records the time, the
     * second opens HomeProfile. Example: presses at t and t+1500 leave; presses at t and t+2500
     * show the hint twice.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("VigorAP","Main Page: onKeyDown()");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainDeviceGroupAPs.this,R.string.toast_back_to_profile, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(getApplicationContext(), HomeProfile.class);
                // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing HomeProfile in
                // the task instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // Back is consumed in both branches, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //Set timer task
    private void setStartTimerTask() {
        // Timer(true) runs its tasks on a daemon thread, which does not keep the process alive.
        if (update_content_timer == null) {
            Log.d("VigorAP", "Update device list timer new");
            update_content_timer = new Timer(true);
        }

        // A cancelled TimerTask cannot be scheduled again, which is why stopping nulls the field
        // and starting creates a new task.
        if (update_device_task == null) {
            Log.d("VigorAP", "update_device_task new");
            update_device_task = new update_device_list();
        }

        if (update_content_timer != null && update_device_task != null) {
            // The first run comes after 12000 ms, then runs repeat with a fixed delay of 25000 ms.
            update_content_timer.schedule(update_device_task, 12000, 25000);
        }

    }

    private void setStopTimerTask() {
        // Cancelling the timer discards its scheduled tasks; the task is cancelled too, and both
        // fields are nulled so the next start rebuilds them.
        if (update_content_timer != null) {
            Log.d("VigorAP", "Update device list timer kill");
            update_content_timer.cancel();
            update_content_timer = null;
        }

        if (update_device_task != null) {
            Log.d("VigorAP", "Update device list task kill");
            update_device_task.cancel();
            update_device_task = null;
        }

    }

    public void showDialogNotificationAction() {
        try {
            // Inflated without a parent because the BottomSheetDialog supplies the container.
            View view = this.getLayoutInflater().inflate(R.layout.dialog_bottom_group_ap_notification_action, null);
            mBottomDialogNotificationAction = new BottomSheetDialog(getContext());

            mBottomDialogNotificationAction.setContentView(view);

            ((LinearLayout) mBottomDialogNotificationAction.findViewById(R.id.add_node)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomDialogNotificationAction.dismiss();

                    // Add node opens the node chooser with the fromDevices extra set to 1.
                    Intent intent = new Intent(MainDeviceGroupAPs.this, choice_list_apply_group_ap_nodes.class);
                    intent.putExtra("fromDevices",1);
                    startActivity(intent);
                }
            });

            ((LinearLayout) mBottomDialogNotificationAction.findViewById(R.id.reset_group_ap_network)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reset asks for confirmation first; only Yes calls SetResetGroupAP, while No
                    // just closes the dialog.
                    mBottomDialogNotificationAction.dismiss();

                    AlertDialog.Builder inputDialog = new AlertDialog.Builder(view.getContext());
                    inputDialog.setTitle("Reset VigorAps Network");

                    inputDialog.setMessage("Administration password and common wireless settings on VigorAPs nodes will be reset. " +
                        "Do you want to reset your VigorAPs network?");
                    inputDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("VigorAP", "SetResetGroupAP()");
                            SetResetGroupAP();
                        }
                    });
                    inputDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                       public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();

                }
            });

            ((LinearLayout) mBottomDialogNotificationAction.findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomDialogNotificationAction.dismiss();
                }
            });

            mBottomDialogNotificationAction.show();

            // The support library wraps the content in a design_bottom_sheet frame; clearing its
            // background leaves only the inflated layout's own background visible.
            FrameLayout bottomSheet = (FrameLayout) mBottomDialogNotificationAction.findViewById(R.id.design_bottom_sheet);

            bottomSheet.setBackground(null);

        }catch (Exception e)
        {
            // Failures are only printed; no error is shown to the user.
            e.printStackTrace();
        }

    }

    /**
     * Step one of a load. With is_retry false it also reopens the progress dialog, resets
     * loading_fail_count and stores a loading_request that retries this step. With is_retry true,
     * as called from that loading_request, it only re-sends, so the dialog and the count carry
     * over.
     */
    private void get_group_ap_node_number(boolean is_retry)
    {
        Log.d("VigorAP","Main show device list: get_group_ap_node_number()");

        // The application object is cast to device_info; it supplies the protocol, URL, MAC,
        // account and password used by every request here.
        device_info temp_info = ((device_info)MainDeviceGroupAPs.get_instance().getApplicationContext());

        // The queue runs in order: send the request, then the Done state, whose UI action selects
        // the matching update_UI_handler case.
        Queue<FSMStates> task = new LinkedList<FSMStates>();
        task.add(new FSMStates(Constants.Actions.SendMessage,Constants.RequestMessages.GetGroupAPNodeNumber,null));
        task.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.GetGroupAPNodeNumber));

        Client client = new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),task, true, this),
                temp_info.get_tr069_protocol(),temp_info.get_tr069_url(),
                temp_info.get_device_mac(), temp_info.get_device_account(),temp_info.get_device_pwd());

        client.start();

        if (is_retry == false) {
            // A dialog from an earlier load is dismissed first, so only one is on screen.
            if (m_progress_dialog_loading != null) {
                m_progress_dialog_loading.dismiss();
            }
            m_progress_dialog_loading = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_loading.set_message(MainDeviceGroupAPs.getContext().getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_loading.show();

            is_loading_period = true;
            loading_fail_count = 0;
            // loading_request raises the failure count before re-sending, so three calls through
            // DeviceNoResponse take it from 0 to 3 and stop further retries.
            loading_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loading_fail_count++;
                    get_group_ap_node_number(true);
                    return null;
                }
            };
        }
    }

    //Get Group AP node list
    private void get_group_ap_node_list(boolean is_retry)
    {
        // Step two, started from the GetGroupAPNodeNumber case; it opens no dialog and leaves the
        // retry state of the current load as it is.
        Log.d("VigorAP","Main show device list: get_group_ap_node_list()");

        device_info temp_info = ((device_info)MainDeviceGroupAPs.get_instance().getApplicationContext());

        Queue<FSMStates> task = new LinkedList<FSMStates>();
        task.add(new FSMStates(Constants.Actions.SendMessage,Constants.RequestMessages.GetGroupAPNodeList,null));
        task.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.GetGroupAPNodeList));
        // The log line records URL, MAC and account but not the password.
        Log.d("VigorAP","Main show device list: get_group_ap_node_list() device info"+"=url:"+temp_info.get_tr069_url()+" mac:"+temp_info.get_device_mac()+
                " account:"+temp_info.get_device_account());

        Client client = new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),task, true,this),
                temp_info.get_tr069_protocol(),temp_info.get_tr069_url(),
                temp_info.get_device_mac(), temp_info.get_device_account(),temp_info.get_device_pwd());


        client.start();
    }

    /**
     * Step three, started only when at least one node exists; its Done state reports SaveComplete,
     * which builds the data and the pages.
     */
    private void get_group_ap_node_wlan(boolean is_retry)
    {
        Log.d("VigorAP","Main show device list: get_group_ap_node_wlan()");

        device_info temp_info = ((device_info)MainDeviceGroupAPs.get_instance().getApplicationContext());

        Queue<FSMStates> task = new LinkedList<FSMStates>();
        task.add(new FSMStates(Constants.Actions.SendMessage,Constants.RequestMessages.GetGroupAPNodeWlan,null));
        task.add(new FSMStates(Constants.Actions.Done,null, Constants.UpdateUIAction.SaveComplete));
        Log.d("VigorAP","Main show device list: get_group_ap_node_wlan() device info"+"=url:"+temp_info.get_tr069_url()+" mac:"+temp_info.get_device_mac()+
                " account:"+temp_info.get_device_account());

        Client client =
                new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),task, true,this),
                        temp_info.get_tr069_protocol(),temp_info.get_tr069_url(),
                        temp_info.get_device_mac(), temp_info.get_device_account(),temp_info.get_device_pwd());

        client.start();
    }

    /**
     * Sends the reset and shows a progress dialog; the Done state reports CompleteResetGroupAP,
     * which starts a fresh load. If the device does not answer, loading_request re-sends the
     * node-list request, not the reset.
     */
    private void SetResetGroupAP()
    {
        device_info temp_info = ((device_info)MainDeviceGroupAPs.get_instance().getApplicationContext());

        Queue<FSMStates> task = new LinkedList<FSMStates>();
        task.add(new FSMStates(Constants.Actions.SendMessage,Constants.RequestMessages.SetGroupAPResetGroupAP,null));
        task.add(new FSMStates(Constants.Actions.Done,null, Constants.UpdateUIAction.CompleteResetGroupAP));

        Client client =
                new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),task, true,MainDeviceGroupAPs.get_instance()),
                        temp_info.get_tr069_protocol(),temp_info.get_tr069_url(),
                        temp_info.get_device_mac(), temp_info.get_device_account(),temp_info.get_device_pwd());

        client.start();

        m_progress_dialog_loading = custom_progress_dialog.create_dialog(this);
        m_progress_dialog_loading.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
        m_progress_dialog_loading.show();

        is_loading_period = true;
        loading_fail_count = 0;
        loading_request = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                loading_fail_count ++;
                get_group_ap_node_list(true);
                return null;
            }
        };
        EventDispatcher.setLoadingTimer(m_progress_dialog_loading);
    }

    //Reset All Group APs
    public ArrayList<Pair<String,String>> set_group_ap_reset_structs()
    {
        // Builds the parameter pairs for resetting the whole group: one pair when any node exists,
        // else an empty list, so a group with only the root sends nothing.
        Log.d("VigorAP","Delete group ap node: set_group_ap_reset_structs()");
        ArrayList<Pair<String,String>> reset_group_ap = new ArrayList<Pair<String,String>>();

        if (total_device_num > 0)
        {
            reset_group_ap.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.UngroupAllNodes","1"));
        }
        Log.d("VigorAP","Reset group ap done");

        return reset_group_ap;
    }

    //Delete Group APs Node
    public ArrayList<Pair<String,String>> set_group_ap_delete_node_structs()
    {
        // Ungroups the node whose MAC is stored in general_property.delete_group_ap_node_mac; as
        // with reset, the list comes back empty when total_device_num is 0.
        Log.d("VigorAP","Add group ap node: set_group_ap_delete_node_structs()");
        String delete_group_ap_node_mac = general_property.delete_group_ap_node_mac;
        ArrayList<Pair<String,String>> delete_group_ap = new ArrayList<Pair<String,String>>();

        if (total_device_num > 0)
        {
            delete_group_ap.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.UngroupNodes",
                delete_group_ap_node_mac));
        }
        Log.d("VigorAP","set group ap delete nodes: MAC = "+delete_group_ap_node_mac);
        Log.d("VigorAP","Delete group ap node done");

        return delete_group_ap;
    }

    //Auth group ap node
    public ArrayList<Pair<String,String>> set_group_ap_auth_node_structs()
    {
        Log.d("VigorAP","Add group ap node: set_group_ap_auth_node_structs()");
        // The stored index is zero-based while NodeStatus paths start at 1, hence the +1: index 0
        // writes NodeStatus.1.Username and NodeStatus.1.Password.
        int auth_group_ap_node_index = general_property.auth_group_ap_node_index + 1;
        String auth_group_ap_node_username = general_property.auth_group_ap_node_username;
        String auth_group_ap_node_password = general_property.auth_group_ap_node_password;
        ArrayList<Pair<String,String>> auth_group_ap = new ArrayList<Pair<String,String>>();
        // Pairs are added only when the node exists (total_device_num at least the 1-based index)
        // and both username and password are non-empty; otherwise the list is empty. Example: with
        // 2 nodes, stored index 2 becomes 3 and fails the check.
        if (total_device_num >= auth_group_ap_node_index && auth_group_ap_node_username.length()!=0 && auth_group_ap_node_password.length()!=0) {
            auth_group_ap.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."+auth_group_ap_node_index+".Username",
                auth_group_ap_node_username));
            auth_group_ap.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."+auth_group_ap_node_index+".Password",
                auth_group_ap_node_password));
        }
        Log.d("VigorAP","set auth group ap username: InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."
            +auth_group_ap_node_index+".Username "+general_property.auth_group_ap_node_username);
        // For the password only the path is logged, not its value.
        Log.d("VigorAP","set auth group ap password: InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."
            +auth_group_ap_node_index+".Password");
        Log.d("VigorAP","Set Auth group ap node done");

        return auth_group_ap;
    }

    public ArrayList<Pair<String,String>> set_delete_mesh_node_struct()
    {
        Log.d("VigorAP","Delete group ap node: set_delete_mesh_node_struct()");
        String del_mesh_node_mac = general_property.del_mesh_node_mac;
        // The value is "1," followed by the stored MAC, for example "1,AA:BB:CC:DD:EE:FF".
        String Auth_mac = "1"+","+del_mesh_node_mac;
        ArrayList<Pair<String,String>> del_node = new ArrayList<Pair<String,String>>();
        if (total_device_num > 0) {
            del_node.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshDeleteNodes",
                Auth_mac));
        }

        Log.d("VigorAP","Delete group ap node = "+del_mesh_node_mac);
        return del_node;
    }

    private void handle_group_num_of_wlan_array()
    {
        // Replaces the shared list, so position count-1 holds the WLAN entry count of
        // NodeStatus.count; handle_group_data reads it at index-1.
        general_property.group_ap_nodes_num_of_wlan_array = new ArrayList<Integer>();
        for (int count = 1; count <= total_device_num ; count++) {
            String num_wlan = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                    "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus." + (count) + ".WLANNumberOfEntries");
                Log.d("VigorAP", "GroupAPNodeStatus[" + count + "].node_wlan_number=" + num_wlan);
                // Integer.parseInt throws NumberFormatException on a missing or non-numeric value,
                // and nothing here catches it.
                general_property.group_ap_nodes_num_of_wlan_array.add(Integer.parseInt(num_wlan));
        }
    }

    /**
     * Builds group_ap_list from parameters fetched by the load chain. The root comes from its own
     * device parameters, then each NodeStatus entry is added, with its model name matched from
     * NodeList and its client count summed from per-WLAN status.
     */
    private void handle_group_data()
    {
        Log.d("VigorAP","Main show device list: handle_group_data()");
        ArrayList<String> group_ap_node_list = new ArrayList<>();
        ArrayList<String> group_ap_node_status = new ArrayList<>();
        // NodeList entries are read first; each is a comma-separated string whose field 2 is
        // matched against a node's MAC and whose field 3 gives the model.
        for (int index=1; index<=search_device_num; index++)
        {
            String group_ap_node_list_node = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeList." + index + ".Node");
            Log.d("VigorAP","GroupAPNodeList[" + index + "]=" + group_ap_node_list_node);

            group_ap_node_list.add(group_ap_node_list_node);
        }

        // NodeStatus entries are collected here so the size check below can skip node parsing when
        // there are none; the loop below reads them again.
        for (int index=1; index<=total_device_num; index++)
        {
            String group_ap_node_status_node = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus." + index + ".Node");
            Log.d("VigorAP","GroupAPNodeStatus[" + index + "]=" + group_ap_node_status_node);

            group_ap_node_status.add(group_ap_node_status_node);
        }

        group_ap_list = new ArrayList<>();
        general_property.group_ap_node_element temp_root_element = new general_property.group_ap_node_element();
        temp_root_element.device_name = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_System.Management.RouterName");
        temp_root_element.model_name = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.DeviceInfo.ModelName");

        String mac = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress");
        StringBuffer buffer = new StringBuffer(mac);
        char character = ':';
        // Format a bare 12-digit MAC as XX:XX:XX:XX:XX:XX
        if (mac.length()==12) {
            // Each insert shifts the later characters, so positions 2, 5, 8, 11 and 14 fall
            // between pairs: "001122334455" becomes "00:11:22:33:44:55". Any other length is kept
            // unchanged.
            buffer.insert(2, character);
            buffer.insert(5, character);
            buffer.insert(8, character);
            buffer.insert(11, character);
            buffer.insert(14, character);
            temp_root_element.mac = buffer.toString();
        }
        else
        {
            temp_root_element.mac = mac;
        }

        // The root's IP comes from the stored connection data rather than from a device parameter.
        temp_root_element.ip = ((device_info)MainDeviceGroupAPs.get_instance().getApplicationContext()).get_device_ip();
        temp_root_element.hop = 0;
        temp_root_element.is_root = true;
        // The root's client count is the sum of the station counts of the WirelessLAN_AP and
        // WirelessLAN_5G_AP paths, plus WirelessLAN_5G_2_AP only when general_property.has_5G_2 is
        // set. Example: 3 + 4 + 2 gives 9.
        int client_total = 0;
        String num_of_client = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationListNumberOfEntries");
        client_total = client_total + Integer.parseInt(num_of_client);
        num_of_client = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationListNumberOfEntries");
        client_total = client_total + Integer.parseInt(num_of_client);

        if (general_property.has_5G_2)
        {
            num_of_client = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationListNumberOfEntries");
            client_total = client_total + Integer.parseInt(num_of_client);
        }

        temp_root_element.client_total = client_total;
        group_ap_list.add(temp_root_element);

        // Non-root entries are parsed only when at least one NodeStatus entry was read.
        if (group_ap_node_status.size() > 0)
        {
            for (int index=1; index<=total_device_num; index++)
            {
                String temp = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus." + index + ".Node");

                Log.d("VigorAP","GroupAPNodeStatus[" + index + "].node_wlan_number="+DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus." + index + ".WLANNumberOfEntries"));

                // Each NodeStatus entry is a comma-separated record; entries with three or fewer
                // fields are skipped and appear in no view.
                String[] node_item = temp.split(",");
                Log.d("VigorAP","General Property: group_ap_node_element element size:"+node_item.length);
                if (node_item.length > 3)
                {
                    general_property.group_ap_node_element temp_element = new general_property.group_ap_node_element();

                    // Among entries with more than three fields, only a five-field entry is read
                    // as ip, mac with an empty name; all others are read as name, ip, mac.
                    // Example: "n1,ip1,m1,s1" gives name n1, ip ip1 and mac m1.
                    if (node_item.length == 2 || node_item.length == 3 || node_item.length == 5)
                    {
                        temp_element.ip = node_item[0];
                        temp_element.mac = node_item[1];
                        temp_element.device_name = "";
                    }
                    else {

                        temp_element.ip = node_item[1];
                        temp_element.mac = node_item[2];
                        temp_element.device_name = node_item[0];
                    }

                    // The model lookup scans every NodeList entry without stopping, so the last
                    // entry whose field 2 equals node_item[1] or node_item[2] sets the model, and
                    // an entry with fewer than four fields resets it to empty.
                    if (group_ap_node_list.size()>0)
                    {
                        //Get node device model name
                        temp_element.model_name = "";
                        for (int node_list_num = 1; node_list_num <= group_ap_node_list.size(); node_list_num++) {
                            String[] temp_node_list_item = group_ap_node_list.get(node_list_num-1).toString().split(",");
                            if (temp_node_list_item.length >= 4) {
                                if (temp_node_list_item[2].equals(node_item[1])) {
                                    temp_element.model_name = temp_node_list_item[3];
                                } else if (temp_node_list_item[2].equals(node_item[2])) {
                                    temp_element.model_name = temp_node_list_item[3];
                                }
                            }
                            else
                            {
                                temp_element.model_name = "";
                            }
                        }
                    }
                    temp_element.username = "admin";
                    temp_element.password = "admin";
                    // With eight or more fields the web status is field 7; otherwise it is field
                    // 2, since every entry here has at least four fields.
                    if (node_item.length >= 8) {
                        temp_element.web_status = node_item[7];
                    }
                    else if (node_item.length >= 3) {
                        temp_element.web_status = node_item[2];
                    }
                    else if (node_item.length >= 5)
                    {
                        temp_element.web_status = node_item[4];
                    }
                    else if (node_item.length >= 6)
                    {
                        temp_element.web_status = node_item[5];
                    }

                    // Uses the WLAN count stored for this node by handle_group_num_of_wlan_array
                    // at position index-1.
                    if (general_property.group_ap_nodes_num_of_wlan_array.size() > 0)
                    {
                        int number_of_wlan = general_property.group_ap_nodes_num_of_wlan_array.get(index - 1);

                        if (number_of_wlan > 0) {
                            for (int index_wlan = 1; index_wlan <= number_of_wlan; index_wlan++) {
                                // Each WLAN status is a comma-separated record; when it has at
                                // least six fields, field 4 is added to the node's client total.
                                // Example: two WLANs reporting 3 and 5 give 8.
                                mac = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus." + index + ".WLAN." + index_wlan + ".Status");
                                Log.d("VigorAP", "GroupAPNodeStatus[" + index + "].node_wlan_status[" + index_wlan + "]=" + mac);
                                String[] mac_items = mac.split(",");
                                if (mac_items.length >= 6) {
                                    temp_element.client_total = temp_element.client_total + Integer.parseInt(mac_items[4]);
                                }
                            }
                        }
                    }
                    temp_element.is_root = false;

                    Log.d("VigorAP","temp_element=>"+temp_element.model_name);

                    group_ap_list.add(temp_element);
                }
            }
        }

        Log.d("VigorAP","Main show device list: handle_group_data() - complete");
    }

    // Moves the children of each node directly after it in mesh_group_list
    private void sort_list_view_order()
    {
        Log.d("VigorAP","Main show device list: sort_list_view_order()");

        int i=0, j=1, count=1;

        while(i<total_device_num){
            if(count == total_device_num){
                i=i+1;
                count=i+1;
                j=i+1;
            }else if(mesh_group_list.get(count).uplink_mac.equals(mesh_group_list.get(i).mac)){
                if(j!=count){
                    Collections.swap(mesh_group_list, j, count);
                }
                j=j+1;
                count=count+1;
            }else{
                count=count+1;
            }
        }

    }

    /**
     * Builds both pages from group_ap_list and total_device_num, so handle_group_data must run
     * first.
     */
    private void init_data()
    {
        Log.d("VigorAP","Main show device list: init_data()");
        pageList = new ArrayList<>();
        pageList.add(new MainDeviceGroupAPs.page_device_list_icon_view(this));
        pageList.add(new MainDeviceGroupAPs.page_device_list_list_view(this));

        init_view();
    }

    private void init_view()
    {
        Log.d("VigorAP","Main show device list: init_view()");
        // Captured before the adapter and tabs are rebuilt, because setupWithViewPager can select
        // the first tab, and onTabSelected would then overwrite tab_focus_position.
        int previous_tab_position = tab_focus_position;
        // A new adapter each time makes the pager drop the old page views and show the pages just
        // built.
        m_device_view_pager.setAdapter(new MainDeviceGroupAPs.device_view_page_adapter());

        m_tab_layout.setupWithViewPager(m_device_view_pager);
        // Tab 0 is the icon page and tab 1 the list page, matching pageList order.
        m_tab_layout.getTabAt(0).setText(R.string.main_devices_icon_view);
        m_tab_layout.getTabAt(1).setText(R.string.main_devices_list_view);
        m_tab_layout.setVisibility(View.VISIBLE);
        Log.d("VigorAP","Main show device list: init_view() add tab finish previous_tab_position="+previous_tab_position);


        m_device_view_pager.setCurrentItem(previous_tab_position);

        // Loading ends here; the dialog is dismissed whether it came from the first load, a timer
        // refresh or a reset.
        is_loading_period = false;

        if (m_progress_dialog_loading != null) {
            m_progress_dialog_loading.dismiss();
        }

    }

    private void init_page_listener()
    {
        // Selecting a tab moves the pager and remembers the position for the next rebuild; the
        // page-change listener below moves the tab when the user swipes, so the two stay in step.
        m_tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("VigorAP","Main show device list: onTabSelected()");
                m_device_view_pager.setCurrentItem(tab.getPosition());
                tab_focus_position = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d("VigorAP","Main show device list: onTabUnselected()");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d("VigorAP","Main show device list: onTabReselected()");
            }
        });

        m_device_view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(m_tab_layout));
    }

    /**
     * Runs on the timer's own thread; it only posts message 5, so the reload happens on the main
     * thread through m_status_handler.
     */
    public class update_device_list extends TimerTask {
        @Override
        public void run() {

            Message msg = new Message();
            msg.what = 5;

            m_status_handler.sendMessage(msg);

        }
    }

    /**
     * Holds the activity through a WeakReference so a pending message does not keep a destroyed
     * activity in memory; once the activity is collected, messages are ignored.
     */
    private static class static_handler extends android.os.Handler{
        private final WeakReference<MainDeviceGroupAPs> m_activity;

        public static_handler(MainDeviceGroupAPs activity) {
            m_activity = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            final MainDeviceGroupAPs activity = m_activity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 5: {
                    // While auto-refresh is on, a tick starts a full fresh load, dialog included;
                    // once a failure has closed it, each tick only shows the failure toast.
                    if (!activity.loading_failed_closed_auto_refresh) {
                        activity.get_group_ap_node_number(false);
                    }
                    else {
                        Log.d("VigorAP", "Main show device list: Loading Failed Close Auto Refresh");
                        Toast hint = Toast.makeText(activity, activity.getResources().getString(R.string.toast_loading_failed), Toast.LENGTH_LONG);
                        hint.show();
                    }
                    break;
                }
            }
        }
    }

    /**
     * The prebuilt pages themselves are the pager's items: instantiateItem adds the view from
     * pageList and returns it, and isViewFromObject matches by identity.
     */
    private class device_view_page_adapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(pageList.get(position));

            return pageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view does not discard it; pageList still holds it.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }

    /**
     * Common base so pageList can hold both page types as views.
     */
    public class create_page_view extends RelativeLayout
    {
        public create_page_view(Context context) {
            super(context);
        }
    }

    /**
     * Builds the icon page once from group_ap_list: a root card, then hop-1, hop-2, hop-3 and
     * offline sections, each a grid. The Callback methods let the adapters stop and restart
     * auto-refresh.
     */
    public class page_device_list_icon_view extends create_page_view implements devices_list_group_icon_view_adapter.Callback{

        public page_device_list_icon_view(Context context) {
            super(context);

            View icon_view = LayoutInflater.from(context).inflate(R.layout.device_list_group_ap_icon_view, null);
            Log.d("VigorAP","Main show device list: Icon view create");
            TextView devices_list_icon_view_title = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_top_group_name);
            TextView devices_list_icon_view_device_num_title = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_top_device_num);
            TextView devices_list_icon_view_device_excellent_device_num = (TextView) icon_view.findViewById(R.id.devices_list_icon_excellent_num);
            TextView devices_list_icon_view_device_fair_device_num = (TextView) icon_view.findViewById(R.id.devices_list_icon_fair_num);
            TextView devices_list_icon_view_device_good_device_num = (TextView) icon_view.findViewById(R.id.devices_list_icon_good_num);
            TextView devices_list_icon_view_device_offline_device_num = (TextView) icon_view.findViewById(R.id.devices_list_icon_offline_num);

            TextView devices_list_icon_view_root_label = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_root_text);
            TextView devices_list_icon_view_ap_clients_num = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_ap_clients_number);
            TextView devices_list_icon_view_ap_mac = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_ap_mac);

            ImageView devices_list_icon_view_root_node_icon = (ImageView) icon_view.findViewById(R.id.devices_list_icon_view_root_icon);

            RelativeLayout devices_list_icon_view_root_content = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_root_group);
            RelativeLayout devices_list_icon_view_hop1_content = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_hop1_group);
            RelativeLayout devices_list_icon_view_hop2_content = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_hop2_group);
            RelativeLayout devices_list_icon_view_hop3_content = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_hop3_group);
            RelativeLayout devices_list_icon_view_ethernet_content = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_ethernet_group);
            RelativeLayout devices_list_icon_view_lost_content = (RelativeLayout) icon_view.findViewById(R.id.devices_list_icon_view_lost_group);

            TextView devices_list_icon_view_hop1_icon_text = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_hop1_icon_label_text);
            TextView devices_list_icon_view_hop2_icon_text = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_hop2_icon_label_text);
            TextView devices_list_icon_view_hop3_icon_text = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_hop3_icon_label_text);
            TextView devices_list_icon_view_offline_icon_text = (TextView) icon_view.findViewById(R.id.devices_list_icon_view_offline_icon_label_text);

            // Hop -1 counts as offline and hop 0 is the root; hops above 3 are not counted or
            // shown.
            int hop1_total_device_num=0,hop2_total_device_num=0,hop3_total_device_num=0,offline_total_device_num=0;

            for (int i=0; i<group_ap_list.size(); i++)
            {
                switch (group_ap_list.get(i).hop)
                {
                    case -1:
                        offline_total_device_num++;
                        break;
                    case 0:
                        boolean is_root_device = group_ap_list.get(i).is_root;
                        break;
                    case 1:
                        hop1_total_device_num++;
                        break;
                    case 2:
                        hop2_total_device_num++;
                        break;
                    case 3:
                        hop3_total_device_num++;
                        break;
                    default:
                        break;
                }
            }

            //int main_root
            for (int i=0;i<group_ap_list.size(); i++)
            {
                // The first root entry fills the top card, and the loop stops there.
                if (group_ap_list.get(i).is_root) {
                    devices_list_icon_view_root_label.setText(group_ap_list.get(i).device_name);
                    devices_list_icon_view_ap_clients_num.setText(getContext().getResources().getString(R.string.label_clients_list_title)+":"+Integer.toString(group_ap_list.get(i).client_total));
                    devices_list_icon_view_ap_mac.setText(group_ap_list.get(i).mac);
                    // On API levels above 23 the PNG router drawable is used, otherwise the other
                    // router resource; the AP icon is the same on both.
                    if (Build.VERSION.SDK_INT >23) {
                        if  (general_property.judge_is_router(group_ap_list.get(i).model_name))
                        {
                            devices_list_icon_view_root_node_icon.setImageResource(R.drawable.ic_altabex_router_png);
                        }
                        else {
                            devices_list_icon_view_root_node_icon.setImageResource(R.drawable.ic_altabex_ap_902_png);
                        }
                    }
                    else {
                        if  (general_property.judge_is_router(group_ap_list.get(i).model_name))
                        {
                            devices_list_icon_view_root_node_icon.setImageResource(R.drawable.ic_altabex_router);
                        }
                        else {
                            devices_list_icon_view_root_node_icon.setImageResource(R.drawable.ic_altabex_ap_902_png);
                        }
                    }
                    break;
                }
            }

            //int main_hop1
            RecyclerView devices_list_icon_view_hop1_recycler_view = (RecyclerView) icon_view.findViewById(R.id.devices_list_icon_view_hop1_content);
            // Grid width is the section's count capped at 3: one node gives one column, two give
            // two, five give three columns over two rows.
            if (hop1_total_device_num != 0) {
                if (hop1_total_device_num >= 3) {
                    devices_list_icon_view_hop1_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(), 3));
                } else {
                    devices_list_icon_view_hop1_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(), hop1_total_device_num));
                }

                m_device_list_icon_view_list_items_hop1 = new ArrayList<>();
                devices_list_group_icon_view_adapter.devices_list_icon_view_element temp_devices_list_icon_view_element = new devices_list_group_icon_view_adapter.devices_list_icon_view_element();

                for (int i = 0; i < group_ap_list.size(); i++) {
                    // The outer test admits hop 1 and non-root hop 0, but the inner test rejects
                    // non-root hop 0, so only hop-1 nodes are added here.
                    if (group_ap_list.get(i).hop == 1 || ((group_ap_list.get(i).hop == 0) && (group_ap_list.get(i).is_root == false))) {
                        if (!((group_ap_list.get(i).is_root == false) && (group_ap_list.get(i).hop == 0))) {
                            temp_devices_list_icon_view_element = new devices_list_group_icon_view_adapter.devices_list_icon_view_element();
                            temp_devices_list_icon_view_element.device_name = group_ap_list.get(i).device_name;
                            temp_devices_list_icon_view_element.clients_num = Integer.toString(group_ap_list.get(i).client_total);
                            temp_devices_list_icon_view_element.mac = group_ap_list.get(i).mac;
                            temp_devices_list_icon_view_element.model_name = group_ap_list.get(i).model_name;
                            temp_devices_list_icon_view_element.web_status = group_ap_list.get(i).web_status;
                            temp_devices_list_icon_view_element.isEthernet = false;
                            // Online entries carry quality 150 and their own client count; the
                            // offline entries below carry quality 0 and "0" clients.
                            temp_devices_list_icon_view_element.device_quality = 150;
                            m_device_list_icon_view_list_items_hop1.add(temp_devices_list_icon_view_element);
                        }

                    }
                }
            }
            else
            {
                // An empty section is hidden; GONE is the View constant inherited by this
                // RelativeLayout subclass.
                devices_list_icon_view_hop1_content.setVisibility(GONE);
            }

            // The label shows the number of entries in the section list, for example "(2)" for two
            // hop-1 nodes.
            if (m_device_list_icon_view_list_items_hop1 != null) {
                devices_list_icon_view_hop1_icon_text.setText(getString(R.string.device_list_status_device_hop1_label)+" ("+String.valueOf(m_device_list_icon_view_list_items_hop1.size())+")");
            }

            devices_list_icon_view_hop1_recycler_view.setAdapter(new devices_list_group_icon_view_adapter(icon_view.getContext(),m_device_list_icon_view_list_items_hop1,this));

            //int main_hop2
            RecyclerView devices_list_icon_view_hop2_recycler_view = (RecyclerView) icon_view.findViewById(R.id.devices_list_icon_view_hop2_content);
            if (hop2_total_device_num != 0) {
                if (hop2_total_device_num >= 3) {
                    devices_list_icon_view_hop2_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(), 3));
                } else {
                    devices_list_icon_view_hop2_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(), hop2_total_device_num));
                }

                m_device_list_icon_view_list_items_hop2 = new ArrayList<>();
                devices_list_group_icon_view_adapter.devices_list_icon_view_element temp_devices_list_icon_view_element = new devices_list_group_icon_view_adapter.devices_list_icon_view_element();

                for (int i = 0; i < group_ap_list.size(); i++) {
                    if (group_ap_list.get(i).hop == 2) {
                        temp_devices_list_icon_view_element = new devices_list_group_icon_view_adapter.devices_list_icon_view_element();
                        temp_devices_list_icon_view_element.device_name = group_ap_list.get(i).device_name;
                        temp_devices_list_icon_view_element.clients_num = Integer.toString(group_ap_list.get(i).client_total);
                        temp_devices_list_icon_view_element.mac = group_ap_list.get(i).mac;
                        temp_devices_list_icon_view_element.model_name = group_ap_list.get(i).model_name;
                        temp_devices_list_icon_view_element.web_status = group_ap_list.get(i).web_status;
                        temp_devices_list_icon_view_element.isEthernet = false;
                        temp_devices_list_icon_view_element.device_quality = 150;
                        m_device_list_icon_view_list_items_hop2.add(temp_devices_list_icon_view_element);
                    }
                }
            }
            else
            {
                devices_list_icon_view_hop2_content.setVisibility(GONE);
            }

            if (m_device_list_icon_view_list_items_hop2 != null) {
                devices_list_icon_view_hop2_icon_text.setText((getString(R.string.device_list_status_device_hop2_label)+" ("+String.valueOf(m_device_list_icon_view_list_items_hop2.size())+")"));
            }

            devices_list_icon_view_hop2_recycler_view.setAdapter(new devices_list_group_icon_view_adapter(icon_view.getContext(),m_device_list_icon_view_list_items_hop2,this));

            //int main_hop3
            RecyclerView devices_list_icon_view_hop3_recycler_view = (RecyclerView) icon_view.findViewById(R.id.devices_list_icon_view_hop3_content);
            if (hop3_total_device_num != 0) {
                if (hop3_total_device_num >= 3) {
                    devices_list_icon_view_hop3_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(), 3));
                } else {
                    devices_list_icon_view_hop3_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(), hop3_total_device_num));
                }

                m_device_list_icon_view_list_items_hop3 = new ArrayList<>();
                devices_list_group_icon_view_adapter.devices_list_icon_view_element temp_devices_list_icon_view_element = new devices_list_group_icon_view_adapter.devices_list_icon_view_element();

                for (int i = 0; i < group_ap_list.size(); i++) {
                    if (group_ap_list.get(i).hop == 3) {
                        temp_devices_list_icon_view_element = new devices_list_group_icon_view_adapter.devices_list_icon_view_element();
                        temp_devices_list_icon_view_element.device_name = group_ap_list.get(i).device_name;
                        temp_devices_list_icon_view_element.clients_num = Integer.toString(group_ap_list.get(i).client_total);
                        temp_devices_list_icon_view_element.mac = group_ap_list.get(i).mac;
                        temp_devices_list_icon_view_element.model_name = group_ap_list.get(i).model_name;
                        temp_devices_list_icon_view_element.web_status = group_ap_list.get(i).web_status;
                        temp_devices_list_icon_view_element.isEthernet = false;
                        temp_devices_list_icon_view_element.device_quality = 150;
                        m_device_list_icon_view_list_items_hop3.add(temp_devices_list_icon_view_element);
                    }
                }
            }
            else
            {
                devices_list_icon_view_hop3_content.setVisibility(GONE);
            }

            if (m_device_list_icon_view_list_items_hop3 != null) {
                devices_list_icon_view_hop3_icon_text.setText(getString(R.string.device_list_status_device_hop3_label)+" ("+String.valueOf(m_device_list_icon_view_list_items_hop3.size())+")");
            }

            devices_list_icon_view_hop3_recycler_view.setAdapter(new devices_list_group_icon_view_adapter(icon_view.getContext(),m_device_list_icon_view_list_items_hop3,this));

            //int main extend eth
            RecyclerView devices_list_icon_view_ethernet_recycler_view = (RecyclerView) icon_view.findViewById(R.id.devices_list_icon_view_ethernet_content);
            // The ethernet section is always hidden on this page.
            devices_list_icon_view_ethernet_content.setVisibility(GONE);
            devices_list_icon_view_ethernet_recycler_view.setAdapter(new devices_list_group_icon_view_adapter(icon_view.getContext(),m_device_list_icon_view_list_items_hop_eth,this));

            //int main lost
            RecyclerView devices_list_icon_view_lost_recycler_view = (RecyclerView) icon_view.findViewById(R.id.devices_list_icon_view_lost_content);
            // The grid width comes from the hop -1 count, while the list also takes non-root hop-0
            // entries, shown with quality 0 and 0 clients.
            if (offline_total_device_num!=0) {
                if (offline_total_device_num >= 3) {
                    devices_list_icon_view_lost_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(), 3));
                } else {
                    devices_list_icon_view_lost_recycler_view.setLayoutManager(new GridLayoutManager(icon_view.getContext(), offline_total_device_num));
                }
                m_device_list_icon_view_list_items_hop_lost = new ArrayList<>();
                devices_list_group_icon_view_adapter.devices_list_icon_view_element temp_devices_list_icon_view_element = new devices_list_group_icon_view_adapter.devices_list_icon_view_element();
                for (int i = 0; i < group_ap_list.size(); i++) {
                    if ((group_ap_list.get(i).hop == -1) || ((group_ap_list.get(i).hop == 0) && (group_ap_list.get(i).is_root == false))) {
                        temp_devices_list_icon_view_element = new devices_list_group_icon_view_adapter.devices_list_icon_view_element();
                        temp_devices_list_icon_view_element.device_name = group_ap_list.get(i).device_name;
                        temp_devices_list_icon_view_element.device_quality = 0;
                        temp_devices_list_icon_view_element.clients_num = "0";
                        temp_devices_list_icon_view_element.mac = group_ap_list.get(i).mac;
                        temp_devices_list_icon_view_element.model_name = group_ap_list.get(i).model_name;
                        temp_devices_list_icon_view_element.web_status = group_ap_list.get(i).web_status;
                        temp_devices_list_icon_view_element.isEthernet = false;
                        m_device_list_icon_view_list_items_hop_lost.add(temp_devices_list_icon_view_element);
                    }
                }
            }
            else
            {
                devices_list_icon_view_lost_content.setVisibility(GONE);
            }

            if (m_device_list_icon_view_list_items_hop_lost != null) {
                devices_list_icon_view_offline_icon_text.setText(getString(R.string.device_list_status_device_offline_label)+ " ("+String.valueOf(m_device_list_icon_view_list_items_hop_lost.size())+")");
            }

            devices_list_icon_view_lost_recycler_view.setAdapter(new devices_list_group_icon_view_adapter(icon_view.getContext(), m_device_list_icon_view_list_items_hop_lost, this));

            // The inflated layout becomes this page's only child.
            addView(icon_view);

            // Counts the root too: three grouped nodes show 4.
            devices_list_icon_view_device_num_title.setText(Integer.toString(total_device_num+1));

            Log.d("VigorAP","Main show device list: Icon view create Finish");

        }

        /**
         * Called by the adapter to pause auto-refresh; onStartTimerCallback resumes it.
         */
        @Override
        public void onStopTimerCallback() {
            Log.d("VigorAP","Main show device list: Icon view onStopTimerCallback()");
            setStopTimerTask();
        }

        @Override
        public void onStartTimerCallback() {
            Log.d("VigorAP","Main show device list: Icon view onStartTimerCallback()");
            setStartTimerTask();
        }
    }

    /**
     * Builds the flat list page, one row per group_ap_list entry in the same order, root first.
     */
    public class page_device_list_list_view extends create_page_view implements devices_group_ap_list_view_adapter.Callback{

        public page_device_list_list_view(Context context) {
            super(context);

            View list_view = LayoutInflater.from(context).inflate(R.layout.devices_list_group_ap_list_view, null);

            Log.d("VigorAP","Main show device list: List view create");
            m_device_list_list_view_recycler_view =  (RecyclerView) list_view.findViewById(R.id.devices_list_list_view_content);
            TextView devices_list_list_view_device_num = (TextView) list_view.findViewById(R.id.device_list_list_view_total_device_num);

            m_device_list_list_view_recycler_view.setLayoutManager(new LinearLayoutManager(list_view.getContext()));

            m_device_list_list_view_list_items = new ArrayList<>();
            devices_group_ap_list_view_adapter.devices_list_list_view_element temp_devices_list_list_view_element;

            // Shows the grouped nodes plus the root.
            devices_list_list_view_device_num.setText(Integer.toString(total_device_num+1));
            for (int i=0; i < group_ap_list.size(); i++)
            {
                temp_devices_list_list_view_element = new devices_group_ap_list_view_adapter.devices_list_list_view_element();
                temp_devices_list_list_view_element.devices_list_item_type = 1;

                // Row level: root 1, non-root hop 0 and offline 2, hop n gives n + 1, so hop 2
                // gives level 3. Quality is 1 for hop 0 and 150 for the rest.
                if (group_ap_list.get(i).hop == 0)
                {
                    temp_devices_list_list_view_element.devices_list_item_quality = 1;

                    if (group_ap_list.get(i).is_root) {
                        temp_devices_list_list_view_element.devices_list_item_level = 1;
                    }
                    else {
                        temp_devices_list_list_view_element.devices_list_item_level = 2;
                    }
                }
                else if (group_ap_list.get(i).hop == -1)
                {
                    temp_devices_list_list_view_element.devices_list_item_quality = 150;
                    temp_devices_list_list_view_element.devices_list_item_level = 2;
                }
                else
                {
                    temp_devices_list_list_view_element.devices_list_item_quality = 150;
                    temp_devices_list_list_view_element.devices_list_item_level = (group_ap_list.get(i).hop+1);
                }
                temp_devices_list_list_view_element.devices_list_item_hop = group_ap_list.get(i).hop;
                temp_devices_list_list_view_element.devices_list_list_view_device_name = group_ap_list.get(i).device_name;
                temp_devices_list_list_view_element.devices_list_list_view_device_model = group_ap_list.get(i).model_name;
                temp_devices_list_list_view_element.devices_list_list_view_device_mac = group_ap_list.get(i).mac;
                temp_devices_list_list_view_element.devices_list_list_view_device_clienats_num = Integer.toString(group_ap_list.get(i).client_total);
                // The uplink MAC is always empty on this page.
                temp_devices_list_list_view_element.devices_list_list_view_device_uplink_mac = "";
                temp_devices_list_list_view_element.devices_list_list_view_device_web_status = group_ap_list.get(i).web_status;

                // Every row is type 1 except the last, which is type 2.
                if (i==group_ap_list.size()-1)
                {
                    temp_devices_list_list_view_element.devices_list_item_type = 2;
                }

                m_device_list_list_view_list_items.add(temp_devices_list_list_view_element);

            }

            m_device_list_list_view_recycler_view.setAdapter(new devices_group_ap_list_view_adapter(list_view.getContext(), m_device_list_list_view_list_items,this));

            addView(list_view);
            Log.d("VigorAP","Main show device list: List view create Finish");
        }

        @Override
        public void onStopTimerCallback() {
            Log.d("VigorAP","Main show device list: List view onStopTimerCallback()");
            setStopTimerTask();
        }

        @Override
        public void onStartTimerCallback() {
            Log.d("VigorAP","Main show device list: List view onStartTimerCallback()");
            setStartTimerTask();
        }
    }

    /**
     * Reports a lost connection: the first three calls (count 0 to 2) ask update_UI_handler to
     * retry, and later ones send RetryFail. The count is raised after the message is queued.
     */
    public void retry()
    {
        Log.d("VigorAP","Main show device list: retry()");
        Message msg = new Message();
        UpdateUIMessage msg_obj;
        if(lose_socket_count <= 2) {
            msg_obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        }
        else {
            msg_obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        }

        msg.obj = msg_obj;
        update_UI_handler.sendMessage(msg);
        lose_socket_count ++;
    }

    /**
     * Entry point for results of the request chain; it queues the message on update_UI_handler, so
     * the switch below runs on that handler's thread.
     */
    public void send_update_UI_message(UpdateUIMessage message)
    {
        Message msg = new Message();
        msg.obj = message;
        update_UI_handler.sendMessage(msg);
    }

    /**
     * Built with the Looper of the thread that constructs the activity, the main thread, so its
     * cases may touch views and start activities.
     */
    private final android.os.Handler update_UI_handler = new android.os.Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            UpdateUIMessage msg_obj = (UpdateUIMessage) msg.obj;
            switch (msg_obj.getActionToDo())
            {
                case GetGroupAPNodeNumber:
                    // Both counts come from the reply to step one, and step two starts here.
                    // Example: NodeStatusNumberOfEntries 2 and NodeListNumberOfEntries 3 set
                    // total_device_num to 2 and search_device_num to 3.
                    String group_ap_node_status_num = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatusNumberOfEntries");
                    total_device_num = Integer.parseInt(group_ap_node_status_num);
                    String group_ap_node_list_num = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeListNumberOfEntries");
                    search_device_num = Integer.parseInt(group_ap_node_list_num);
                    Log.d("VigorAP","total_device_num="+total_device_num);
                    Log.d("VigorAP","search_device_num="+search_device_num);
                    get_group_ap_node_list(false);
                    break;
                case GetGroupAPNodeList:
                    // With nodes, their WLAN counts are stored and step three is sent; with only
                    // the root, the pages are built straight away.
                    if (total_device_num>0) {
                        handle_group_num_of_wlan_array();
                        get_group_ap_node_wlan(false);
                    }
                    else {
                        if (m_progress_dialog_loading != null) {
                            m_progress_dialog_loading.dismiss();
                        }
                        handle_group_data();
                        init_data();
                    }
                    break;
                // Step three has finished; as the last step of a load, it builds the data and the
                // pages.
                case SaveComplete:
                    if (m_progress_dialog_loading != null) {
                        m_progress_dialog_loading.dismiss();
                    }
                    handle_group_data();
                    init_data();
                    break;
                // After an ungroup, and after authentication below, auto-refresh is restarted and
                // a fresh load shows the new state.
                case CompleteDeleteNode:
                    Log.d("VigorAP", "CompleteDeleteNode");
                    if (m_progress_dialog_loading != null) {
                        m_progress_dialog_loading.dismiss();
                    }
                    setStartTimerTask();
                    get_group_ap_node_number(false);
                    break;
                case CompleteAuthNode:
                    Log.d("VigorAP", "CompleteAuthNode");
                    if (m_progress_dialog_loading != null) {
                        m_progress_dialog_loading.dismiss();
                    }
                    setStartTimerTask();
                    get_group_ap_node_number(false);
                    break;
                // A reset starts a fresh load but does not touch the timer.
                case CompleteResetGroupAP:
                    Log.d("VigorAP","CompleteResetGroupAP");

                    if (m_progress_dialog_loading != null) {
                        m_progress_dialog_loading.dismiss();
                    }

                    get_group_ap_node_number(false);
                    break;
                case AuthenticationComplete:
                    // Only a failed authentication is handled: the user is sent to the login
                    // screen.
                    if (!msg_obj.isSuccessful()) {
                        Log.d("VigorAP", "Main show device list: Authentication Failed");
                        Toast.makeText(MainDeviceGroupAPs.this,getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                        if (m_progress_dialog_loading != null) {
                            m_progress_dialog_loading.dismiss();
                        }
                        Intent intent = new Intent(MainDeviceGroupAPs.this, Login_page.class);
                        startActivity(intent);
                    }
                    break;
                case DeviceNoResponse:
                    is_loading_period = false;
                    try {
                        // Below 3 retries, loading_request re-sends the step that began this load.
                        // Example: counts 0, 1 and 2 retry, so the fourth no-response stops and
                        // closes auto-refresh.
                        if (loading_fail_count < 3) {
                            loading_request.call();
                        } else {
                            Log.d("VigorAP", "Main show device list: Device no response");
                            Toast.makeText(MainDeviceGroupAPs.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            loading_failed_closed_auto_refresh = true;
                            if (m_progress_dialog_loading != null) {
                                m_progress_dialog_loading.dismiss();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // An exception from loading_request is handled like a final failure: a
                        // toast, auto-refresh closed and the dialog dismissed.
                        e.printStackTrace();
                        Log.d("VigorAP", "Main show device list: Exception Device no response");
                        Toast.makeText(MainDeviceGroupAPs.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        loading_failed_closed_auto_refresh = true;
                        if (m_progress_dialog_loading != null) {
                            m_progress_dialog_loading.dismiss();
                        }
                    }
                    break;
                case Retry:
                    try {
                        // Re-runs the stored request; both stored callables also raise
                        // loading_fail_count.
                        loading_request.call();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.d("VigorAP", "Main show device list:  Socket Timeout");
                        Toast.makeText(MainDeviceGroupAPs.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        loading_failed_closed_auto_refresh = true;
                        if (m_progress_dialog_loading != null) {
                            m_progress_dialog_loading.dismiss();
                        }
                    }
                    break;
                case RetryFail:
                    Log.d("VigorAP", "Main show device list: Socket Timeout");
                    Toast.makeText(MainDeviceGroupAPs.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    // Retries are exhausted, so auto-refresh stays off until the next onStart.
                    is_loading_period = false;
                    loading_failed_closed_auto_refresh = true;
                    if (m_progress_dialog_loading != null) {
                        m_progress_dialog_loading.dismiss();
                    }
                    break;
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "Main show device list: WiFi is not available");
                    // No network: auto-refresh is closed and a hint screen opens.
                    loading_failed_closed_auto_refresh = true;
                    if (m_progress_dialog_loading != null) {
                        m_progress_dialog_loading.dismiss();
                    }
                    startActivity(new Intent(MainDeviceGroupAPs.this, NetworkErrorHint.class));
                    break;

            }
        }
    };

    /**
     * Returns the activity stored by onStart; the request builders use it to reach the application
     * object.
     */
    public static MainDeviceGroupAPs get_instance() {
        if (null == this_instance) {
            this_instance = new MainDeviceGroupAPs();
        }
        return this_instance;
    }
}

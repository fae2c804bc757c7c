/*
 * Lists the devices that a firmware upgrade or a reboot can target: the local device, mesh group
 * members found by broadcast discovery, or the nodes that a root AP manages. Each start parses the
 * mesh group status from DataManager, clears the lists and sends a request for the root-AP enable
 * flag. Replies come back through send_update_UI_message to update_UI_handler, which either chains
 * the node-count and node-list requests or starts discovery through the bound search service.
 * Devices passed to add_ap are matched against the mesh group by MAC in updateUI. Lists, adapters
 * and views are static, so the static methods reach the UI through the last created activity.
 */
package com.Altabex.altabex.vigormesh;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.Utilities.adapter_setup_group_list;
import com.Altabex.altabex.vigormesh.Utilities.apm_discover_ap_utilities;
import com.Altabex.altabex.vigormesh.Utilities.data_transfer_interface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * The adapters get this activity, cast to data_transfer_interface, as their callback target, so
 * setValues here is the one they receive.
 */
public class main_setup_group extends AppCompatActivity implements data_transfer_interface
{
    /**
     * Each entry is a single comma-joined string in the field order noted. Only updateUI fills
     * this list, and it replaces the list with a new one on every run.
     */
    public static List<String> all_device_list             = new ArrayList<String>();//<Model>,<IP>,<operation mode>,<Is_Router>,<MAC>,<is_Profile>,<HTTPS port>
    /**
     * Filled by updateUI with alive, non-root mesh members whose MAC matches a discovered device.
     * It is cleared on start and on pull-to-refresh.
     */
    public static List<String> mesh_list                   = new ArrayList<String>();//<device_name>,<model>,<IP>,<operation mode>,<MAC>,<port>,<Is_Router>
    /**
     * The GetGroupAPNodeList reply appends one entry per usable node, with the port fixed at 9069
     * and is_Profile at 0. updateUI also replaces this list with an empty one.
     */
    public static List<String> group_ap_list               = new ArrayList<String>();//<device_name>,<model>,<IP>,<"AP">,<MAC>,<port>,<is_Profile>,<version>,<username>,<password>

    /**
     * Both adapters are recreated on every set_data_to_adapter call rather than updated in place.
     */
    private static adapter_setup_group_list mesh_list_adapter;
    private static adapter_setup_group_list group_mesh_list_adapter;

    private static boolean is_ap_selected                  = false;

    /**
     * Node count from the GetGroupAPNodeNumber reply. It bounds the 1-based loop over NodeList and
     * NodeStatus entries in the GetGroupAPNodeList case.
     */
    private int groupAPNodeNumber                           = 0;

    /**
     * onStop clears this flag, and discoverDeviceByBroadcast sets it again right before each
     * search.
     */
    public static boolean execute_discover_thread          = true;


    private static HashMap<String, general_property.ap_info> m_ap_list_map = null;

    /**Search Ap**/
    private apm_discover_ap_utilities search_ap_service    = null;
    private Intent search_ap                               = null;
    /**
     * Bridges the asynchronous bindService call. search_ap_service stays null until
     * onServiceConnected runs, and any discovery asked for before then is replayed here.
     */
    private ServiceConnection service_connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only because the bound service returns its local_binder, which hands
            // back the service object itself.
            apm_discover_ap_utilities.local_binder binder = (apm_discover_ap_utilities.local_binder) service;
            search_ap_service = binder.get_service();
            if (search_ap_service != null) {
                android.util.Log.d("VigorAP", "main_setup_group: search_ap_service is bonded successfully");
                // Warns when no connected or connecting non-mobile network exists. Binding still
                // counts as successful in that case.
                if (!is_connect_network()) {
                    Toast.makeText(main_setup_group.this, getResources().getString(R.string.toast_check_wifi_states), Toast.LENGTH_SHORT).show();
                }
                // discoverDeviceByBroadcast sets pending_discover when it found no service, so a
                // search requested too early runs exactly once here.
                if (pending_discover) {
                    pending_discover = false;
                    discoverDeviceByBroadcast();
                }
            } else {
                android.util.Log.d("VigorAP", "main_setup_group: search_ap_service is bonded Failed");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            android.util.Log.d("VigorAP", "main_setup_group: search_ap_service onServiceDisconnected()" + name.getClassName());
        }
    };
    /**
     * Holds bindService's result. onStart binds only when this is false, and onStop unbinds only
     * when it is true, so every bind is paired with one unbind.
     */
    private boolean isConnected                            = false;
    /**
     * True while a broadcast search waits for the service to connect. onStop drops it so that a
     * stale request does not fire after a later rebind.
     */
    private boolean pending_discover                       = false;

    /**Custom Dialog**/
    private custom_progress_dialog m_progress_dialog_sending;
    /**
     * Built by get_mesh_group_list from the GroupStatus string. Its first element is marked as the
     * root.
     */
    private static ArrayList<general_property.mesh_node_element> mesh_group_list;

    /**Global Components**/
    private static main_setup_group this_instance          = null;
    public static RelativeLayout m_setup_search_group_ap_title_layout;
    public static RelativeLayout m_setup_search_mesh_title_layout;
    private static RecyclerView m_search_group_ap_list;
    public static RelativeLayout m_setup_search_group_ap_layout;
    public static RecyclerView m_search_mesh_list;
    public static RelativeLayout m_setup_search_mesh_layout;
    public static TextView      m_setup_navi_title;
    private SwipeRefreshLayout m_setup_search_swipe_refresh_layout;
    private static Context      m_setup_search;
    /**
     * Copied from the EnableRootAP parameter. The handler requests group nodes only when it is 1,
     * while set_data_to_adapter shows the group AP section for any non-zero value and the mesh
     * section for 0.
     */
    private static int isRootAPEnable                      = 0;
    /**
     * 0 for firmware upgrade and 1 for reboot, passed to both adapters. When the intent carries
     * neither extra, the static field keeps its previous value, which starts at 0.
     */
    private static int setup_group_status;
    private LinearLayout m_setup_local_device_layout;
    private ImageView m_setup_local_device_img;
    public static TextView m_setup_local_device_name_text;
    public static TextView m_setup_local_device_model_text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("VigorAP", "main_setup_group: onCreate()");
        setContentView(R.layout.activity_mian_setup_group);
        // Flags that the following screens were reached from this group setup screen. onStart sets
        // it again.
        general_property.getFromMainSetupGroup = true;
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_setup_group);

        this_instance = this;
        m_setup_search                      = this;
        m_setup_navi_title                  =   (TextView)findViewById(R.id.setup_search_title);
        m_setup_search_swipe_refresh_layout =   (SwipeRefreshLayout)findViewById(R.id.setup_search_swipe_refresh_layout);
        m_setup_local_device_layout         =   (LinearLayout)findViewById(R.id.setup_local_device_layout);
        m_setup_search_mesh_layout          =   (RelativeLayout)findViewById(R.id.setup_search_mesh_layout);
        m_setup_search_group_ap_layout      =   (RelativeLayout)findViewById(R.id.setup_search_group_ap_layout);
        m_search_mesh_list                  =   (RecyclerView)findViewById(R.id.setup_search_mesh_list);
        m_search_group_ap_list              =   (RecyclerView)findViewById(R.id.setup_search_group_ap_list);
        m_setup_local_device_name_text      =   (TextView)findViewById(R.id.setup_local_device_name_text);
        m_setup_local_device_model_text     =   (TextView)findViewById(R.id.setup_local_device_model_text);
        m_setup_local_device_img            =   (ImageView)findViewById(R.id.setup_local_device_img);
        m_setup_search_mesh_title_layout    =   (RelativeLayout)findViewById(R.id.setup_search_mesh_title_layout);
        m_setup_search_group_ap_title_layout=   (RelativeLayout)findViewById(R.id.setup_search_group_ap_title_layout);

        Intent intent=getIntent();
        // The launching intent picks the mode. FWUpgrade=1 shows the upgrade title and status 0,
        // and Reboot=1 shows the reboot title and status 1. FWUpgrade is checked first when both
        // are set.
        if(intent.getIntExtra("FWUpgrade",0)==1){
            m_setup_navi_title.setText(getContext().getResources().getString(R.string.btn_setup_upgrade_fw));
            setup_group_status=0;
        }
        else if(intent.getIntExtra("Reboot",0)==1){
            m_setup_navi_title.setText(getContext().getResources().getString(R.string.btn_setup_reboot));
            setup_group_status=1;
        }
        // general_property.is_router decides whether the local device shows the router or the AP
        // icon.
        if(general_property.is_router){
            m_setup_local_device_img.setImageResource(R.drawable.search_router);
        }
        else{
            m_setup_local_device_img.setImageResource(R.drawable.search_ap);
        }
        // Name and model of the local device come from cached parameters of the currently selected
        // CPE index.
        String name=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.RouterName");
        String model=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.ModelName");
        m_setup_local_device_name_text.setText(name);
        m_setup_local_device_model_text.setText(model);

        // The map must exist before onStart calls size() on it, and onStart always follows
        // onCreate.
        m_ap_list_map=new HashMap<>();

        search_ap_service = null;
        search_ap = new Intent(this, apm_discover_ap_utilities.class);
        // The binding completes later, in onServiceConnected. Until then search_ap_service is null
        // and discovery requests are only queued.
        isConnected= this.bindService(search_ap, service_connection, Context.BIND_AUTO_CREATE);

        // Both section titles start hidden; set_data_to_adapter shows them once list contents are
        // known.
        m_setup_search_group_ap_title_layout.setVisibility(View.GONE);
        m_setup_search_mesh_title_layout.setVisibility(View.GONE);

        // With nested scrolling off, the two lists do not take nested scroll events from the
        // enclosing scrolling layout.
        m_search_mesh_list.setNestedScrollingEnabled(false);
        m_search_group_ap_list.setNestedScrollingEnabled(false);

        // Tapping the local device either opens the upgrade screen with fromLocalDevice=1 or asks
        // to confirm a reboot. The choice follows the same intent extras that onCreate checked.
        m_setup_local_device_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=getIntent();
                if(i.getIntExtra("FWUpgrade",0)==1){
                    Intent upgrade_fw_intent=new Intent(main_setup_group.this,main_setup_fw_upgrade.class);
                    upgrade_fw_intent.putExtra("fromLocalDevice",1);
                    startActivity(upgrade_fw_intent);
                }
                else if(i.getIntExtra("Reboot",0)==1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle("REBOOT");
                    builder.setMessage("Do you want to reboot your device?");

                    // add a button
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The application object is the device_info that holds the connection
                            // details and credentials used for the request.
                            device_info dvi = (device_info) main_setup_group.this.getApplicationContext();
                            // Two FSM steps: send SetReboot, then Done. Done reports SaveComplete
                            // to update_UI_handler, which shows the re-login dialog.
                            Queue<FSMStates> ActionsList = new LinkedList<FSMStates>();
                            ActionsList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetReboot, null));
                            ActionsList.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
                            // The static caller_dvi is set before the Client thread starts, so the
                            // packet code can read the connection details.
                            HttpPacket.caller_dvi = dvi;
                            (new Client(true,
                                    new Request(DataManager.getCurrentSelectedCPEIndex(), ActionsList, true, this_instance),
                                    dvi.get_tr069_protocol(), dvi.get_tr069_url(), dvi.get_device_mac(), dvi.get_device_account(), dvi.get_device_pwd())).start();
                        }
                    });
                    // create and show the alert dialog
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            //Do Nothing
                        }
                    });
                    // Cancel only closes the dialog; no request is sent.
                    builder.show();
                }
            }
        });

        /**set Swipe Refresh Layout**/
        m_setup_search_swipe_refresh_layout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh()
                    {
                        // After a 500 ms delay it stops the spinner and repeats onStart's
                        // sequence: rebuild the mesh group, clear both lists and ask again for the
                        // root-AP flag.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Log.d("VigorAP", "main_setup_group: onRefresh()");
                                m_setup_search_swipe_refresh_layout.setRefreshing(false);
                                get_mesh_group_list();
                                mesh_list.clear();
                                group_ap_list.clear();
                                getGroupAPEnable();
                            }
                        }, 500);
                    }
                }
        );
    }

    /**
     * Runs on every return to this screen. It rebinds the search service if onStop released it,
     * then restarts the whole lookup from the root-AP flag request.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("VigorAP","main_setup_group: onStart()");
        general_property.getFromMainSetupGroup=true;
        if(!isConnected){
            isConnected = this.bindService(search_ap, service_connection, Context.BIND_AUTO_CREATE);
        }
        get_mesh_group_list();
        mesh_list.clear();
        group_ap_list.clear();
        getGroupAPEnable();
        // Discovered devices from an earlier visit are dropped, so only fresh discovery results
        // fill the lists.
        if(m_ap_list_map.size() !=0) {
            m_ap_list_map.clear();
        }
        // The map is empty after the clear above, so the toast depends only on a bound service and
        // the network check.
        if((m_ap_list_map.size() == 0) && (search_ap_service != null) && (!is_connect_network())) {
            Log.d("VigorAP", "main_setup_group: onStart() WiFi is disconnected");
            Toast.makeText(main_setup_group.this, getResources().getString(R.string.toast_check_wifi_states), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("VigorAP","main_setup_group: onResume()");
        // Sets the app state again each time the screen returns to the foreground, not only on
        // creation.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_setup_group);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("VigorAP","main_setup_group: onPause()");
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        // Discovery is flagged off and the service is unbound, so no search runs while the screen
        // is hidden. Clearing search_ap_service makes later discovery requests wait for the next
        // binding.
        execute_discover_thread = false;
        if(isConnected){
            this.unbindService(service_connection);
            isConnected=false;
            search_ap_service = null;
            pending_discover = false;
        }
        Log.d("VigorAP","main_setup_group: onStop()");
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("VigorAP","main_setup_group: On Destroy");
    }

    /**
     * The no-argument Handler uses the Looper of the thread constructing the activity, the main
     * thread, so every case here may touch views. Each message carries an UpdateUIMessage naming
     * the step that finished.
     */
    private final Handler update_UI_handler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            UpdateUIMessage msg = (UpdateUIMessage) inputMessage.obj;
            switch (msg.getActionToDo()) {
                // Authentication failure only shows a toast. Success needs no action here.
                case AuthenticationComplete:
                    if (!msg.isSuccessful()) {
                        Toast.makeText(main_setup_group.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Reached when the reboot request's Done step completes. Pressing OK opens
                // HomeProfile and finishes this activity.
                case SaveComplete:
                    android.util.Log.d("VigorAP", "main_setup_group: SaveComplete");
                    getAlertDialogOnlyOK("Rebooting", "Please re-login after 1 min.", new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            startActivity(new Intent(getApplicationContext(), HomeProfile.class));
                            finish();
                            return null;
                        }
                    }).show();
                    break;

                // Only logged; nothing on this screen reacts to posted data.
                case PostData:
                    android.util.Log.d("VigorAP", "Upgrade FW Process: PostData");
                    break;

                // retry() sends Retry for its first two calls. This case and RetryFail both close
                // the progress dialog, but only this one tells the user that authentication
                // failed.
                case Retry:
                    android.util.Log.d("VigorAP", "main_setup_group: Retry");
                    if(m_progress_dialog_sending!=null){
                        m_progress_dialog_sending.dismiss();
                    }
                    try {
                        Toast.makeText(main_setup_group.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        android.util.Log.d("VigorAP", "main_setup_group: Device no response");
                    }
                    break;

                case RetryFail:
                    android.util.Log.d("VigorAP", "main_setup_group: Socket Timeout");
                    if(m_progress_dialog_sending!=null){
                        m_progress_dialog_sending.dismiss();
                    }
                    break;

                // The toast is wrapped so that a failure while showing it does not escape the
                // handler.
                case DeviceNoResponse:
                    android.util.Log.d("VigorAP", "main_setup_group: DeviceNoResponse");
                    if (m_progress_dialog_sending != null) {
                        m_progress_dialog_sending.dismiss();
                    }
                    try {
                        Toast.makeText(main_setup_group.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SendRequestDone:
                    android.util.Log.d("VigorAP", "main_setup_group: SendRequestDone");
                    break;

                // The reply has stored EnableRootAP in DataManager. With 1, the node count is
                // requested and the progress dialog stays open. With any other value, the dialog
                // closes after 5 s and broadcast discovery starts.
                case GetGroupRootAPEnable:
                    android.util.Log.d("VigorAP", "main_setup_group: GetGroupRootAPEnable");
                    isRootAPEnable = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.EnableRootAP");
                    android.util.Log.d("VigorAP", "isRootAPEnable=" + isRootAPEnable);
                    if(isRootAPEnable==1){
                        getGroupAPNodeNumber();
                    }
                    else{
                        // The 5000 ms delay gives discovery a head start before the dialog
                        // disappears. The dialog is closed even if no device has been reported
                        // yet.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (m_progress_dialog_sending != null) {
                                    m_progress_dialog_sending.dismiss();
                                }
                            }
                        },5000);
                        // discoverDeviceAgain() needs search_ap_service, which is only set once
                        // the service binding has connected; until then the broadcast is deferred.
                        discoverDeviceAgain();
                    }
                    break;

                // The node count is cached before the node list is requested, because the list
                // case loops up to this number.
                case GetGroupAPNodeNumber:
                    android.util.Log.d("VigorAP", "main_setup_group: GetGroupAPNodeNumber");
                    groupAPNodeNumber = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatusNumberOfEntries");
                    android.util.Log.d("VigorAP", "groupAP Node Number=" + groupAPNodeNumber);
                    // The dialog opened by getGroupAPEnable closes here on the root-AP path,
                    // before the node list arrives.
                    if (m_progress_dialog_sending != null) {
                        m_progress_dialog_sending.dismiss();
                    }
                    getGroupAPNodeList();
                    break;

                // For each node i from 1 to groupAPNodeNumber, NodeList.i.Node gives the address
                // fields and NodeStatus.i.Node gives name, version and credentials. A count of 0
                // adds nothing, but the adapters are still refreshed.
                case GetGroupAPNodeList:
                    String temp="";
                    android.util.Log.d("VigorAP", "main_setup_group: GetGroupAPNodeList");
                    for(int i=1;i<=groupAPNodeNumber;i++){
                        temp=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeList."+i+".Node");
                        // String.split drops trailing empty fields, so a node string ending in
                        // empty values can fall below the four fields required below.
                        String[] group_ap_list_node_string = temp.split(",");
                        android.util.Log.d("VigorAP", "group_ap_list["+i+"]="+temp);

                        //Node Status
                        temp=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."+i+".Node");
                        String[] group_ap_list_node_status_string = temp.split(",");
                        // the status holds credentials, so only its field count is logged
                        android.util.Log.d("VigorAP", "group_ap_status["+i+"] fields="+group_ap_list_node_status_string.length);

                        // skip nodes without IP, MAC and model
                        if(group_ap_list_node_string.length<4){
                            continue;
                        }

                        String ip_string=group_ap_list_node_string[1];
                        String mac_string=group_ap_list_node_string[2];
                        String model_name_string=group_ap_list_node_string[3];

                        // These defaults stay in place when the status string has too few fields.
                        String device_name_string="VigorAP";
                        String version_info_string="";
                        String username_string="admin";
                        String password_string="admin";

                        // Five or more status fields give the device name at index 0 and the
                        // version at index 4. Fields 1 to 3 are not used.
                        if(group_ap_list_node_status_string.length>=5){
                            device_name_string=group_ap_list_node_status_string[0];
                            version_info_string=group_ap_list_node_status_string[4];
                        }
                        // Seven or more fields supply credentials at indexes 5 and 6. Otherwise
                        // the logged-in account from device_info is used, or "admin"/"admin" when
                        // either of its values is empty.
                        if(group_ap_list_node_status_string.length>=7){
                            username_string=group_ap_list_node_status_string[5];
                            password_string=group_ap_list_node_status_string[6];
                        }
                        else{
                            device_info dviNow = (device_info) main_setup_group.get_instance().getApplicationContext();
                            String account_name=dviNow.get_device_account();
                            String account_pwd=dviNow.get_device_pwd();
                            if(!account_name.isEmpty() && !account_pwd.isEmpty()){
                                username_string=account_name;
                                password_string=account_pwd;
                            }
                            else{
                                username_string="admin";
                                password_string="admin";
                            }
                        }
                        group_ap_list.add(device_name_string+","+//device name
                                model_name_string+","+//model
                                ip_string+","+//ip
                                "AP"+","+//ap mode
                                mac_string+","+
                                "9069"+","+
                                "0"+","+//is_profile
                                version_info_string+","+//version
                                username_string+","+//username
                                password_string);//password
                    }
                    // Entries are appended to the list that onStart or refresh cleared, so
                    // repeated replies without a clear would duplicate nodes.
                    set_data_to_adapter();
                    break;

                // Closes the dialog and tells the user that WiFi is unavailable.
                case WiFiISNotAvailable:
                    android.util.Log.d("VigorAP", "main_setup_group: WiFi is not available");
                    if (m_progress_dialog_sending != null) {
                        m_progress_dialog_sending.dismiss();
                    }
                    Toast.makeText(main_setup_group.this, getResources().getString(R.string.wifi_not_available), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    //===========================
    // Private Functions
    //===========================
    private void getGroupAPEnable()
    {
        // First step of every lookup. It queues a GetGroupAPEnable request whose Done step
        // triggers the GetGroupRootAPEnable case, then shows the progress dialog.
        android.util.Log.d("VigorAP", "main_setup_group: getGroupAPEnable()");
        device_info dvi = (device_info) this.getApplicationContext();

        Queue<FSMStates> ActionsList = new LinkedList<FSMStates>();
        ActionsList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetGroupAPEnable, null));
        ActionsList.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.GetGroupRootAPEnable));
        (new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), ActionsList, true, this),
                dvi.get_tr069_protocol(), dvi.get_tr069_url(), dvi.get_device_mac(), dvi.get_device_account(), dvi.get_device_pwd())).start();
        // Each call creates a new dialog and overwrites the field. The handler cases later dismiss
        // only the dialog that the field currently holds.
        m_progress_dialog_sending = custom_progress_dialog.create_dialog(this);
        m_progress_dialog_sending.set_message("");
        m_progress_dialog_sending.show();
    }
    /**
     * Second step on the root-AP path. The reply triggers the GetGroupAPNodeNumber case, which
     * caches the count.
     */
    private void getGroupAPNodeNumber()
    {
        android.util.Log.d("VigorAP", "main_setup_group: getGroupAPNodeNumber()");
        device_info dvi = (device_info) this.getApplicationContext();

        Queue<FSMStates> ActionsList = new LinkedList<FSMStates>();
        ActionsList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetGroupAPNodeNumber, null));
        ActionsList.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.GetGroupAPNodeNumber));
        (new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), ActionsList, true, this),
                dvi.get_tr069_protocol(), dvi.get_tr069_url(), dvi.get_device_mac(), dvi.get_device_account(), dvi.get_device_pwd())).start();
    }
    /**
     * Third step on the root-AP path. The reply stores the NodeList and NodeStatus parameters,
     * which the GetGroupAPNodeList case reads.
     */
    private void getGroupAPNodeList()
    {
        android.util.Log.d("VigorAP", "main_setup_group: getGroupAPNodeNumber()");
        device_info dvi = (device_info) this.getApplicationContext();

        Queue<FSMStates> ActionsList = new LinkedList<FSMStates>();
        ActionsList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetGroupAPNodeList, null));
        ActionsList.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.GetGroupAPNodeList));
        (new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), ActionsList, true, this),
                dvi.get_tr069_protocol(), dvi.get_tr069_url(), dvi.get_device_mac(), dvi.get_device_account(), dvi.get_device_pwd())).start();
    }

    /**
     * Returns the activity saved in onCreate. The static methods use it for toasts, adapters and
     * the profile database.
     */
    public static Context getContext() { return m_setup_search; }

    /**
     * The first network in getAllNetworks() that is connected or connecting and whose type is not
     * 0, which ConnectivityManager defines as mobile, gives true. With no such network the result
     * is false.
     */
    private boolean is_connect_network()
    {
        android.util.Log.d("VigorAP","main_setup_group: is_connect_network()");
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        Network[] allNetworks_info = cm.getAllNetworks();
        boolean State_Result=false;

        // The loop breaks on the first connected non-mobile network, so State_Result is true
        // exactly when such a network exists in the list.
        for (int i = 0; i < allNetworks_info.length; i++) {
            NetworkInfo networkinfo=cm.getNetworkInfo(allNetworks_info[i]);
            if(networkinfo.isConnectedOrConnecting())
            {
                if(networkinfo.getType()!=0) {
                    State_Result=true;
                    break;
                }
                else
                    State_Result=false;
            }
            else
            {
                State_Result=false;
            }
        }

        android.util.Log.d("VigorAP","main_setup_group: is_connect_network():"+Boolean.toString(State_Result));//wifi state
        return State_Result;
    }

    /**
     * Rebuilds mesh_group_list from GroupStatus, a ';'-separated string whose first field is the
     * member count. For "2;A;B", two elements are built from A and B, and A is marked as root.
     */
    private void get_mesh_group_list()
    {
        android.util.Log.d("VigorAP", "handle_group_data()");
        String mesh_group_name = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshGroupName");
        String result_string_arrange = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupStatus");
        android.util.Log.d("VigorAP", "Main show device list: handle_group_data() Group status result=" + result_string_arrange);
        String[] temp_string = null;
        int mac_num = 0;
        // An empty status string leaves mac_num at 0, so the resulting list is empty.
        if (!result_string_arrange.equals("")) {
            temp_string = result_string_arrange.split(";");
            try {
                // A non-numeric first field is logged and also leaves mac_num at 0.
                mac_num = Integer.parseInt(temp_string[0]);
            } catch (NumberFormatException nfe) {
                android.util.Log.d("VigorAP", "Main show device list: handle_group_data() element[0] is not int");
            }
        }

        // A new list is created on every call, so updateUI always sees the latest group.
        mesh_group_list=new ArrayList<>();
        for (int i = 1; i <= mac_num; i++) {
            general_property.mesh_node_element item = new general_property.mesh_node_element(temp_string[i]);
            // Only the first element after the count is marked as root. updateUI skips root nodes
            // when building mesh_list.
            if (i == 1) {
                item.is_root = true;
            } else {
                item.is_root = false;
            }
            mesh_group_list.add(item);
            if (item.hop != 0) {
                int hop = item.hop;
            }

        }
        android.util.Log.d("VigorAP", "End - handle_group_data()");
    }
    /**Endregion**/

    /**Region Call by Thread**/
    public static void add_ap(general_property.ap_info ap_info)
    {
        // The key combines model and IP, so reports of the same device at the same address
        // collapse into one entry.
        String key=ap_info.Model+"("+ap_info.IP+")";
        android.util.Log.d("VigorAP", "main_setup_group: add_ap() : key="+key);
        if(m_ap_list_map.get(key)!=null){
            if(!m_ap_list_map.get(key).operaion_mode.equals(ap_info.operaion_mode)){
                m_ap_list_map.get(key).operaion_mode = ap_info.operaion_mode;
            }
        }
        android.util.Log.d("VigorAP", "main_setup_group: m_ap_list_map Add Mac:"+ap_info.MAC+" Size:"+m_ap_list_map.size()+" Model Name:"+ap_info.Model);
        // put replaces any earlier entry under the same key, so the latest report for that model
        // and IP wins.
        m_ap_list_map.put(key, ap_info);
        // Every added device rebuilds all lists and adapters at once.
        updateUI();
    }

    /**
     * Rebuilds all three lists from every discovered device. Devices whose MAC matches an alive
     * non-root mesh member go into mesh_list, and all devices go into all_device_list.
     */
    static void updateUI() {
        android.util.Log.d("VigorAP", "main_setup_group: updateUI()");
        // The profile table is read again on every call to mark devices that already have a saved
        // profile.
        ArrayList<Profile> profile_database = getProfileDataBase();

        // An empty map means nothing was found yet, so only the search-again toast is shown and
        // the lists stay as they were.
        if(m_ap_list_map.size() == 0) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_search_device_again), Toast.LENGTH_SHORT).show();
        } else {
            // New list objects replace the old ones. group_ap_list is also replaced with an empty
            // list here.
            mesh_list = new ArrayList<String>();
            group_ap_list = new ArrayList<String>();
            all_device_list = new ArrayList<String>();
            int isProfile              = 0;

            for(Map.Entry<String, general_property.ap_info> entry : m_ap_list_map.entrySet()) {
                // A match sets isProfile to 1 and stops the scan; each profile that does not match
                // sets it to 0.
                for (Profile item : profile_database) {
                    if (item.getMac().equals(entry.getValue().MAC)) {
                        isProfile=1;
                        break;
                    } else {
                        isProfile=0;
                    }
                }

                // Mesh matching is tried only when Is_Router is exactly "0" or "1".
                if(entry.getValue().Is_Router.equals("0") || entry.getValue().Is_Router.equals("1"))
                {
                    //group mesh list
                    if(!mesh_group_list.isEmpty()) {
                        device_info dviNow = (device_info) main_setup_group.get_instance().getApplicationContext();
                        // The MAC of the connected device is excluded, so the local device,
                        // already shown at the top, never appears in the mesh section.
                        String current_mac=dviNow.get_device_mac();
                        for(general_property.mesh_node_element item:mesh_group_list){
                            if((item.is_alive)&&(!item.is_root)){
                                // Mesh MACs have their colons removed before comparing. For
                                // example, "00:1D:AA:00:00:01" matches only a discovered MAC of
                                // "001DAA000001".
                                if(item.mac.replaceAll(":", "").equals(entry.getValue().MAC) &&
                                        (!item.mac.replaceAll(":", "").equals(current_mac))){
                                    // Name and model come from the mesh group, while IP, mode, MAC
                                    // and Is_Router come from discovery. The port is fixed at
                                    // 9069.
                                    mesh_list.add(//Mesh Group
                                            item.device_name+","+
                                            item.model_name+","+
                                            entry.getValue().IP+","+
                                            entry.getValue().operaion_mode+","+
                                            entry.getValue().MAC+","+
                                            "9069"+","+
                                            entry.getValue().Is_Router
                                    );
                                    android.util.Log.d("VigorAP", "item.mac=entryMAC => "+entry.getValue().MAC);
                                }
                                else{
                                    android.util.Log.d("VigorAP", ".");
                                }
                            }
                            else{
                                android.util.Log.d("VigorAP", ".");
                            }
                        }
                    }
                }

                // Each discovered device is listed here whether or not it matched the mesh group.
                all_device_list.add(//Discover Devices
                        entry.getValue().Model+","+
                                entry.getValue().IP+","+
                                entry.getValue().operaion_mode+","+
                                entry.getValue().Is_Router+","+
                                entry.getValue().MAC+","+
                                isProfile+","+
                                entry.getValue().HTTPS_Port
                );
            }
            set_data_to_adapter();
        }
    }
    /**Endregion**/

    /**Region Interface Function**/
    @Override
    public void setValues(String response_ip)
    {
        // Records that an AP was selected; the address passed in is not kept.
        is_ap_selected=true;
    }
    /**Endregion**/

    /**Region Private Function**/
    private void discoverDeviceAgain()
    {
        android.util.Log.d("VigorAP", "main_setup_group: discoverDeviceAgain()");
        // A new map drops every earlier discovery result before the broadcast is sent.
        m_ap_list_map = new HashMap<String, general_property.ap_info>();
        discoverDeviceByBroadcast();
    }
    private void discoverDeviceByBroadcast()
    {
        android.util.Log.d("VigorAP", "main_setup_group: discoverDeviceByBroadcast()");
        // onServiceConnected replays the deferred request once, as long as onStop has not cleared
        // pending_discover first.
        if (search_ap_service == null) {
            pending_discover = true;
            return;
        }
        // Sets again the flag that onStop cleared, right before the search starts.
        execute_discover_thread = true;
        search_ap_service.search_device_by_brocast();
    }
    /**Endregion**/

    private static void set_data_to_adapter() {
        // Both adapters are rebuilt over whatever list objects the static fields hold at this
        // moment, including lists that updateUI has just replaced.
        android.util.Log.d("VigorAP", "main_setup_group: set_data_to_adapter()");
        mesh_list_adapter         = new  adapter_setup_group_list(getContext(), mesh_list, setup_group_status, (data_transfer_interface) getContext());
        m_search_mesh_list.setLayoutManager(new LinearLayoutManager(getContext()));
        m_search_mesh_list.setAdapter(mesh_list_adapter);

        group_mesh_list_adapter         = new adapter_setup_group_list(getContext(), group_ap_list, setup_group_status, (data_transfer_interface) getContext());
        m_search_group_ap_list.setLayoutManager(new LinearLayoutManager(getContext()));
        m_search_group_ap_list.setAdapter(group_mesh_list_adapter);

        // A root-AP flag of 0 shows only the mesh section and any other value only the group AP
        // section. Each title appears only when its list has entries.
        if(isRootAPEnable==0){
            m_setup_search_group_ap_title_layout.setVisibility(View.GONE);
            m_search_group_ap_list.setVisibility(View.GONE);
            if(mesh_list.isEmpty())
                m_setup_search_mesh_title_layout.setVisibility(View.GONE);
            else
                m_setup_search_mesh_title_layout.setVisibility(View.VISIBLE);
        }
        else{
            m_setup_search_mesh_title_layout.setVisibility(View.GONE);
            m_search_mesh_list.setVisibility(View.GONE);
            if(group_ap_list.isEmpty())
                m_setup_search_group_ap_title_layout.setVisibility(View.GONE);
            else
                m_setup_search_group_ap_title_layout.setVisibility(View.VISIBLE);
        }
    }

    /**Region Database**/
    private static ArrayList<Profile> getProfileDataBase() {
        // Loads every saved profile with its MAC, which updateUI compares against discovered
        // devices. As a side effect, general_property.profile_num is set to the row count.
        android.util.Log.d("VigorAP", "main_setup_group: getProfileDataBase()");
        ProfileDataBaseHelper pdbHelper = new ProfileDataBaseHelper(getContext());
        SQLiteDatabase db = pdbHelper.getWritableDatabase();
        // This query has no selection, grouping or ordering, so all rows of profile_info are
        // returned in the database's own order.
        Cursor cursor = db.query(
                "profile_info",         // The table to query
                new String[]{"*"},      // All columns
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null,                   // The sort order
                null);               // No limit

        /** Get the number of database **/
        general_property.profile_num = cursor.getCount();
        ArrayList<Profile> profile_database = new ArrayList<>();

        // An empty table skips the loop and returns an empty list.
        if(cursor.getCount() >0) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String item1 = cursor.getString(cursor.getColumnIndex("profile_name"));
                String item2 = cursor.getString(cursor.getColumnIndex("profile_device_type"));
                String item3 = cursor.getString(cursor.getColumnIndex("profile_ip_domain_name"));
                String mac=cursor.getString(cursor.getColumnIndex("profile_mac"));
                int item4 = cursor.getInt(cursor.getColumnIndex("profile_port"));
                String username = cursor.getString(cursor.getColumnIndex("profile_username"));
                String password = cursor.getString(cursor.getColumnIndex("profile_password"));
                String operation_mode = cursor.getString(cursor.getColumnIndex("profile_op_mode"));
                String model = cursor.getString(cursor.getColumnIndex("profile_device_model"));
                String devive_name = cursor.getString(cursor.getColumnIndex("profile_device_name"));

                // The constructor takes name, device type, IP or domain, port and credentials. The
                // remaining columns are applied through setters.
                Profile profile_item = new Profile(item1, item2, item3, item4, username, password);
                profile_item.setDeviceName(devive_name);
                profile_item.setMac(mac);
                profile_item.setId(id);
                profile_item.setOpMode(operation_mode);
                profile_item.setModel(model);

                profile_database.add(profile_item);
            }
        }

        // Cursor and database are closed before returning. The returned profiles were built from
        // the cursor's values while it was still open.
        cursor.close();
        db.close();
        return profile_database;
    }
    /**Endregion**/

    private android.app.AlertDialog getAlertDialogOnlyOK(String title, String message, final Callable<Void> callback) {

        // The dialog is built but not shown; the caller calls show() on it.
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title);

        // An empty message leaves the dialog with only a title and an OK button.
        if(message.length()>0)
            alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Exceptions thrown by the callback are caught and discarded, so OK always returns
                // normally.
                try{
                    callback.call();
                }catch(Exception e){

                }

            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        return alertDialog;
    }

    /**
     * Wraps the UpdateUIMessage in a Message for the main-thread handler, so callers may post from
     * any thread.
     */
    public void send_update_UI_message(UpdateUIMessage message) {
        Message msg = new Message();
        msg.obj = message;
        update_UI_handler.sendMessage(msg);
    }

    /**
     * Counts retry() calls over the activity's lifetime; the shown code never resets it.
     */
    private int lose_socket_count = 0;
    public void retry() {
        Message msg = new Message();
        // The post-increment compares the old value. Counts 0 and 1 give Retry, and from the third
        // call on (count 2, 3 and up) RetryFail is sent.
        msg.obj = new UpdateUIMessage(lose_socket_count++ < 2 ? Constants.UpdateUIAction.Retry : Constants.UpdateUIAction.RetryFail, false);
        update_UI_handler.sendMessage(msg);
    }

    /**
     * Returns the activity saved in onCreate; when none exists yet, it constructs one directly.
     */
    public static main_setup_group get_instance() {
        if(this_instance == null) {
            this_instance = new main_setup_group();
        }
        return this_instance;
    }
}

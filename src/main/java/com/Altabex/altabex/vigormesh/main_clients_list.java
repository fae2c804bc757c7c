/*
 * Shows the stations connected to the selected device in a RecyclerView. It fetches them through
 * chained Client requests whose replies come back as UpdateUIMessage objects on update_UI_handler.
 * get_station_list first asks for station counts: the number of mesh entries in Mesh Root mode,
 * otherwise one count per wireless band. The BatchGetMeshData and BatchGetData handler cases then
 * request one mesh entry or one band at a time, read the stored parameters from DataManager,
 * append items and re-set the adapter after each reply. Progress is carried between replies in
 * shared fields such as first_batch, band_type, band_type_end, request_index and the index range,
 * so each request is started from the handler of the previous reply. After the last entry or band,
 * a GetDeviceInfo request ending in PostData closes the dialog, while failures rerun the whole
 * load through retry_request up to fixed limits.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class main_clients_list extends AppCompatActivity
{
    /**
     * Created during construction with a weak back-reference, so it runs on the thread that built
     * the activity and does not keep the activity alive; it receives the what==5 refresh messages
     * posted by update_client_list.
     */
    public final static_handler m_status_handler = new static_handler(this);

    /**
     * Set in onCreate to the newest instance and handed out by get_instance.
     */
    private static main_clients_list this_instance = null;
    private RecyclerView m_client_list_recycler_view =null;
    private TextView m_client_list_total_client_num =null;
    /**
     * Hint shown only when the reported client total is zero; it starts invisible.
     */
    private TextView m_no_clients_usage;
    /**
     * Items gathered across all batch replies of one load. A fresh list is created on each count
     * reply and by set_station_list, and the adapter is rebuilt from the whole list after every
     * batch.
     */
    private ArrayList<clients_list_item_adapter.clients_list_item> m_clients_list_items =null;
    /**
     * Loading dialog created only by a non-retry get_station_list; retries keep using the same
     * one, and most failure and completion paths dismiss it.
     */
    private custom_progress_dialog m_progress_dialog_saving =null;
    private Timer update_content_timer = null;
    private TimerTask update_client_task = null;
    /**
     * Raw mesh StationListNumberOfEntries value read on the first mesh reply, then parsed into
     * max_batch_times_int.
     */
    private String max_batch_times;
    /**
     * Per-band station counts read on the first BatchGetData reply: index 0 from WirelessLAN_AP, 1
     * from WirelessLAN_5G_AP and, only when has_5G_2, 2 from WirelessLAN_5G_2_AP. Only the band
     * path fills it, and band_type minus one indexes into it.
     */
    private List<Integer> num_of_clients;
    /**
     * True means the next BatchGetData or BatchGetMeshData reply carries counts rather than
     * station data. It is cleared on that reply and set again by retry_request and the refresh
     * message.
     */
    private Boolean first_batch =true;
    /**
     * Lets the progress dialog close on the first data reply instead of waiting for PostData; it
     * is set once and stays true for this instance.
     */
    private Boolean first_data_group_back =false;
    /**
     * Inclusive zero-based station range of the band being requested; the matching parameter
     * instances are start+1 through end+1.
     */
    private int start_index = 0;
    private int end_index = 0;
    /**
     * One-based current band, so 1 maps to num_of_clients index 0. band_type_end is one past the
     * last band, and reaching it means every band is done and the closing request is due.
     */
    private int band_type = 0;
    private int band_type_end = 0;
    /**
     * Running one-based display number given to each item by the batch parsers; reset to 0 on the
     * first BatchGetData reply.
     */
    private int total_client_index=0;
    /**
     * One-based mesh StationList entry to fetch next; starts at 1 and advances after each mesh
     * data reply.
     */
    private int request_index=0;
    private int max_batch_times_int=0;
    /**
     * Number of retry_request runs since the last fresh load or successful BatchGetData reply;
     * DeviceNoResponse stops retrying once it reaches 3.
     */
    private int loading_fail_count =0;
    /**
     * Number of retry() calls: the first two produce Retry and later ones RetryFail. Reset to 0 on
     * each BatchGetData reply.
     */
    private int lose_socket_count=0;
    /**
     * Restarts the load from the count queries as a retry. It is built once per non-retry load in
     * get_station_list.
     */
    private Callable<Void> retry_request;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_clients_list);
        Log.d("VigorAP", "Main Client list:onCreate()");
        m_client_list_recycler_view =(RecyclerView)findViewById(R.id.main_clients_list_contents);
        m_client_list_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        m_client_list_total_client_num =(TextView)findViewById(R.id.device_list_list_view_total_clients_num);
        m_no_clients_usage =(TextView)findViewById(R.id.device_list_list_view_total_clients_num_zero);
        m_no_clients_usage.setVisibility(View.INVISIBLE);
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_clients_list);
        this_instance = this;
        // false marks a fresh load, so it opens the progress dialog and builds retry_request.
        get_station_list(false);

    }

    /**
     * Static nested handler holding only a WeakReference, so queued messages do not pin the
     * activity; a message arriving after the activity is collected is dropped.
     */
    private static class static_handler extends Handler {
        private final WeakReference<main_clients_list> m_activity;
        public static_handler(main_clients_list dev_mgr) {
            m_activity = new WeakReference<main_clients_list>(dev_mgr);
        }

        @Override
        public void handleMessage(Message msg) {
            main_clients_list m_main_clients_list = m_activity.get();
            if (m_main_clients_list == null) {
                return;
            }
            //Do something After Timer
            if (msg.what == 5) {
                // Resets only when a band count pass has filled num_of_clients; otherwise
                // first_batch keeps its current value. The reset makes the next reply be read as a
                // fresh count reply.
                if (m_main_clients_list.num_of_clients != null) {
                    m_main_clients_list.num_of_clients.clear();
                    m_main_clients_list.band_type = 0;
                    m_main_clients_list.first_batch = true;
                    Log.d("Timer","be called");
                }
                // A fresh load, so it also opens a new progress dialog and resets
                // loading_fail_count.
                m_main_clients_list.get_station_list(false);
            }
        }
    }
    /**
     * Runs on the Timer's thread, so it only posts message 5 to m_status_handler, which does the
     * reload on the handler's own thread.
     */
    public class update_client_list extends TimerTask {
        @Override
        public void run() {
            Message timer_message = new Message();
            timer_message.what =5;
            m_status_handler.sendMessage(timer_message);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP", "Main Client list:onStart()");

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
        // Cancels the refresh timer and task and drops both references so no message 5 is posted
        // while stopped; the null checks let this run when nothing was scheduled.
        super.onStop();
        Log.d("VigorAP", "Main Client list:onStop()");
        if (update_content_timer != null)
        {
            Log.d("VigorAP", "Main Client list:Update client list Timer kill");
            update_content_timer.cancel();
            update_content_timer =null;
        }
        if (update_client_task != null)
        {
            Log.d("VigorAP", "Main Client list:Update client list Task kill");
            update_client_task.cancel();
            update_client_task = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP", "Main Client list:onDestroy()");

    }
    //Update UI Handler
    private final Handler update_UI_handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.obj must be an UpdateUIMessage, as built by retry() and send_update_UI_message.
            // This handler was created with the activity, so every view update below runs on that
            // thread.
            UpdateUIMessage handle_msg = (UpdateUIMessage) msg.obj;
            switch (handle_msg.getActionToDo()) {
                //Authentication failed
                case AuthenticationComplete:
                    // A successful authentication needs no UI work; only a failure shows the
                    // toast, closes the dialog and opens Login_page. This activity is not
                    // finished.
                    if(handle_msg.isSuccessful())
                    {
                        break;
                    }
                    Log.d("VigorAP", "Main Client list:Authentication Failed");
                    Toast Authentication_Failed_Toast = Toast.makeText(main_clients_list.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG);
                    Authentication_Failed_Toast.show();
                    if(m_progress_dialog_saving!=null)
                    {
                        m_progress_dialog_saving.dismiss();
                    }
                    Intent LogIn_Intent = new Intent();
                    LogIn_Intent.setClass(main_clients_list.this, Login_page.class);
                    startActivity(LogIn_Intent);
                    break;
                // Sent by retry() for its first two calls and reruns the load. An exception from
                // the callable is reported as a socket timeout and closes the dialog.
                case Retry:
                    try {
                        retry_request.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Main Client list:Socket Timeout");
                        Toast Socket_Timeout_Toast = Toast.makeText(main_clients_list.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_LONG);
                        Socket_Timeout_Toast.show();
                        if(m_progress_dialog_saving!=null)
                        {
                            m_progress_dialog_saving.dismiss();
                        }
                    }
                    break;
                // Sent from the third retry() call on: gives up with a timeout toast and no rerun.
                case RetryFail:
                    Log.d("VigorAP", "Main Client list:Socket Timeout");
                    Toast Socket_Timeout_Toast = Toast.makeText(main_clients_list.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_LONG);
                    Socket_Timeout_Toast.show();
                    if(m_progress_dialog_saving!=null)
                    {
                        m_progress_dialog_saving.dismiss();
                    }
                    break;
                // The closing reply of every load, after the last band or mesh entry. The list is
                // already on screen, so only the dialog is closed.
                case PostData:
                    Log.d("VigorAP", "Main Client List: PostData max_batch_times=");
                    if(m_progress_dialog_saving!=null)
                    {
                        m_progress_dialog_saving.dismiss();
                    }

                    break;
                case SaveComplete:
                    // On success the whole list is rebuilt in one pass by set_station_list. That
                    // pass depends on num_of_clients and band_type_end from an earlier
                    // BatchGetData count reply.
                    if(handle_msg.isSuccessful())
                    {
                        Log.d("VigorAP", "Main Client list:Loading Finish");
                        Toast Loading_Succeed = Toast.makeText(main_clients_list.this, getResources().getString(R.string.toast_loading_data_succeed), Toast.LENGTH_LONG);
                        Loading_Succeed.show();
                        if(m_progress_dialog_saving!=null)
                        {
                            m_progress_dialog_saving.dismiss();
                        }
                        set_station_list();
                    }
                    else
                    {
                        Log.d("VigorAP", "Main Client list:Save Failed");
                        Toast Save_Failed = Toast.makeText(main_clients_list.this, getResources().getString(R.string.toast_loading_data_failed), Toast.LENGTH_LONG);
                        Save_Failed.show();
                        if(m_progress_dialog_saving!=null)
                        {
                            m_progress_dialog_saving.dismiss();
                        }
                    }
                    break;
                case DeviceNoResponse:
                    try
                    {
                        // Each retry_request run raises loading_fail_count, so from a reset this
                        // allows three reruns, at counts 0, 1 and 2; the fourth DeviceNoResponse
                        // shows the toast.
                        if(loading_fail_count<3)
                        {
                            retry_request.call();
                        }
                        else
                        {
                            Log.d("VigorAP", "Main Client list:Device no response");
                            Toast Socket_Timeout_Toast_2 = Toast.makeText(main_clients_list.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_LONG);
                            Socket_Timeout_Toast_2.show();
                            if(m_progress_dialog_saving!=null)
                            {
                                m_progress_dialog_saving.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Main Client list:Device no response");
                        Toast Socket_Timeout_Toast_1 = Toast.makeText(main_clients_list.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_LONG);
                        Socket_Timeout_Toast_1.show();
                        if(m_progress_dialog_saving!=null)
                        {
                            m_progress_dialog_saving.dismiss();
                        }
                    }
                    break;
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "Main Client list:WiFi is not available.");
                    Toast Wifi_Not_Available = Toast.makeText(main_clients_list.this, getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG);
                    Wifi_Not_Available.show();
                    if(m_progress_dialog_saving!=null)
                    {
                        m_progress_dialog_saving.dismiss();
                    }
                    break;
                // The first reply, after GetNumberOfMeshListEntry, sets up the mesh pass; each
                // later reply, after GetDetailMeshOfStation, parses entry request_index and
                // advances it. Both paths then request the next entry, or the closing request once
                // request_index passes max_batch_times_int.
                case BatchGetMeshData:
                    if(first_batch)
                    {
                        request_index =1;
                        first_batch =false;
                        int real_rssi_num =0;
                        // The shown total comes from general_property.total_mesh_client_nums only
                        // when the mesh name map exists; otherwise 0 is shown and the empty hint
                        // appears.
                        if(general_property.Mesh_mac_device_name_list!=null) {
                            real_rssi_num = general_property.total_mesh_client_nums;
                        }

                        m_client_list_total_client_num.setText(Integer.toString(real_rssi_num));

                        max_batch_times = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListNumberOfEntries");
                        //judge if max_batch_times to correct int
                        try {
                            // A missing or non-numeric count becomes 0, so the first
                            // get_remain_mesh_station_list(1) goes straight to the closing
                            // request. Example: "2" fetches entries 1 and 2, then index 3 ends the
                            // pass.
                            max_batch_times_int = Integer.parseInt(max_batch_times);
                        } catch (NumberFormatException nfe) {

                            Log.d("VigorAP", "Main Client List: set_mesh_search_list() real_rssi_num is not int");
                            max_batch_times_int = 0;
                        }
                        Log.d("VigorAP", "Main Client list:BatchGetData max_batch_times=" + Integer.toString(max_batch_times_int));

                        //Print No Clients Usage
                        if (real_rssi_num == 0)
                        {
                            m_no_clients_usage.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                           m_no_clients_usage.setVisibility(View.INVISIBLE);
                        }
                        //Clear Adapter
                        m_clients_list_items = new ArrayList<clients_list_item_adapter.clients_list_item>();
                    }
                    else
                    {
                        // Parse the entry this reply fetched before advancing the index that
                        // selects the next one.
                        batch_set_mesh_station_list(request_index);
                        request_index++;
                        // The dialog closes as soon as the first data reply is shown rather than
                        // at PostData.
                        if(!first_data_group_back)
                        {
                            first_data_group_back =true;
                            if(m_progress_dialog_saving!=null)
                            {
                                m_progress_dialog_saving.dismiss();
                            }
                        }
                    }
                    Log.d("VigorAP", "Main Client list:BatchGetData request_index=" + request_index);
                    get_remain_mesh_station_list(request_index);

                    break;

                // Band pass. The first reply follows the count queries of get_station_list; each
                // later reply follows one band's detail request made by get_remain_station_list
                // over start_index..end_index.
                case BatchGetData:
                    if(first_batch)
                    {
                        first_batch =false;
                        num_of_clients = new ArrayList<Integer>();
                        int amount_5G_2 =0;
                        int amount_5G =0;
                        int amount_2G =0;

                        // Counts are read from DataManager after the count queries stored them.
                        // The second 5G band is queried and added only with has_5G_2, so the list
                        // holds two or three entries.
                        amount_2G = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationListNumberOfEntries");
                        num_of_clients.add(amount_2G);
                        amount_5G = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationListNumberOfEntries");
                        num_of_clients.add(amount_5G);
                        int real_rssi_num = amount_2G+amount_5G;

                        if(general_property.has_5G_2)
                        {
                            amount_5G_2 = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationListNumberOfEntries");
                            num_of_clients.add(amount_5G_2);
                            real_rssi_num = amount_2G+ amount_5G+amount_5G_2;

                        }

                        //Set Start Index & end Index
                        start_index =0;
                        // Example: with two bands band_type runs 1, 2 and stops at 3; with the
                        // second 5G band it stops at 4.
                        band_type =1;
                        if(general_property.has_5G_2)
                        {
                            band_type_end =4;
                        }
                        else
                        {
                            band_type_end =3;
                        }


                        m_client_list_total_client_num.setText(Integer.toString(real_rssi_num));

                        //Print No Clients Usage
                        if (real_rssi_num == 0)
                        {
                            m_no_clients_usage.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            m_no_clients_usage.setVisibility(View.INVISIBLE);
                        }
                        //Clear Adapter
                        m_clients_list_items = new ArrayList<clients_list_item_adapter.clients_list_item>();
                        total_client_index=0;
                    }
                    else
                    {
                        Log.d("VigorAP", "Main Client list:band_type="+band_type + " start_index="+start_index+" end_index="+end_index);
                        // band_type is one-based here while batch_set_station_list takes a
                        // zero-based band, hence the minus one.
                        batch_set_station_list(band_type-1,start_index,end_index);

                        // Guard for a band_type that points past the count list: it jumps straight
                        // to the end marker instead of moving to the next band.
                        if(num_of_clients.size()-1 < band_type-1)
                        {
                            Log.d("VigorAP", "Main Client list:BatchGetData out of index stop this process");
                            band_type =band_type_end;
                        }
                        else
                        {
                            start_index =0;
                            band_type++;
                        }

                        if(!first_data_group_back)
                        {
                            first_data_group_back =true;
                            if(m_progress_dialog_saving!=null)
                            {
                                m_progress_dialog_saving.dismiss();
                            }
                        }
                    }
                    // A successful batch reply clears both failure counters, so the retry limits
                    // apply per step rather than per whole load.
                    loading_fail_count =0;
                    lose_socket_count=0;
                    Log.d("VigorAP", "Main Client list:BatchGetData band type=" + band_type);

                    // Skips bands with zero stations. Example: counts [3,0] with end marker 3. The
                    // first reply keeps band 1 and sets end_index to 2; after that band is parsed
                    // band_type becomes 2, its count is 0, it moves to 3, equals the end, and the
                    // closing request is sent.
                    if(band_type != band_type_end) {
                        while (num_of_clients.get(band_type - 1) == 0) {
                            band_type++;
                            if (band_type == band_type_end) {
                                break;
                            }
                        }
                        if (band_type != band_type_end) {
                            // The last station of the chosen band is its count minus one, e.g. 3
                            // stations give the range 0..2.
                            end_index = num_of_clients.get(band_type - 1) - 1;
                        }
                    }
                    else
                    {
                        // Already at the end marker: zero the range before the closing request.
                        start_index =0;
                        end_index =0 ;
                    }
                    get_remain_station_list(start_index, end_index, band_type);

                    break;
            }
        }
    };

    /**
     * Parses one mesh StationList entry's .all string, records separated by ';' and fields by ','.
     * The field order used is node MAC, client count, station MAC, hostname, vendor, SSID, signal,
     * Tx rate and Rx rate. A record with a zero, missing or non-numeric count is skipped, and
     * missing trailing fields keep the defaults below.
     */
    private void batch_set_mesh_station_list(int mesh_index)
    {
        Log.d("VigorAP", "Main Client list:batch_set_mesh_station_list()");
        String main_root ="InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationList";

        String result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), main_root+"." +String.valueOf(mesh_index)+".all");
        Log.d("VigorAP", "Main Client List: set_mesh_search_list() result=" + result);
        String[] mesh_unit = result.split(";");
        //parsing mesh data
        for(int idx =0 ;idx< mesh_unit.length;idx++)
        {
            int num_of_nodes_client =0;
            Log.d("VigorAP", "Main Client List:idx="+idx+" result=" + mesh_unit[idx]);
            String[] tmp = mesh_unit[idx].split(",");


            //Handle digits
            try {
                // Fewer than two fields leaves the count at 0, so the record is dropped.
                if(tmp.length>=2)
                {
                    num_of_nodes_client = Integer.parseInt(tmp[1]);
                }
            } catch (NumberFormatException nfe) {
                Log.d("VigorAP", "Main Client List: set_mesh_search_list() num_of_nodes_client is not int");
                num_of_nodes_client = 0;
            }
            //Show those devices that nums is not 0
            if(num_of_nodes_client !=0)
            {
                String str_node_mac,str_sta_mac,str_manu,str_host,str_ssid,str_temp,str_tx_rate,str_rx_rate;
                str_sta_mac ="00:00:00:00:00:00";
                str_manu ="N/A";
                str_host ="N/A";
                int real_rssi_percentage =0;
                str_ssid="";
                str_tx_rate="0";
                str_rx_rate="0";

                str_node_mac = tmp[0];

                if(tmp.length>=3)
                {
                    str_sta_mac =tmp[2];
                }
                if(tmp.length>=4)
                {
                    str_host =tmp[3];
                }
                if(tmp.length>=5)
                {
                    str_manu =tmp[4];
                }
                // A node name known in Mesh_mac_device_name_list becomes the SSID suffix. Example:
                // SSID field "Home" with node name "Hall" gives "Home(Hall)", and with no known
                // name "Home()".
                if(general_property.Mesh_mac_device_name_list!=null) {
                    if(general_property.Mesh_mac_device_name_list.get(str_node_mac)!=null)
                    {
                        str_ssid =general_property.Mesh_mac_device_name_list.get(str_node_mac).device_name;
                    }
                }
                if(tmp.length>=6)
                {
                    str_ssid =tmp[5]+"("+str_ssid+")";
                }
                // Without a signal field the value defaults to "0%", which parses to 0.
                if(tmp.length>=7)
                {
                    str_temp =tmp[6];
                }
                else
                {
                    str_temp="0%";
                }
                //Get Real Rssi Percentage
                String[] tmp_1;
                //If rssi is like that :-50dBm.(71%) , then tmp_1[0] is -50
                if(str_temp.contains("dBm"))
                {
                    // Exactly three characters are taken from the first '-', a sign and two
                    // digits. The other branch keeps the part before the percent sign, e.g. "71%"
                    // gives 71.
                    tmp_1 = new String[2];
                    tmp_1[0] = str_temp.substring(str_temp.indexOf('-'), str_temp.indexOf('-') + 3);
                }
                else
                {
                    tmp_1 = str_temp.split("%");
                }
                // An empty signal string is treated as 0 without parsing.
                if (str_temp.equals(""))
                {
                    real_rssi_percentage = 0;
                }
                else
                {
                    //judge if real_rssi_str to correct int
                    try {
                        real_rssi_percentage = Integer.parseInt(tmp_1[0]);

                    } catch (NumberFormatException nfe) {
                        Log.d("VigorAP", "Main Client List: set_mesh_search_list() real_rssi_num is not int");
                        real_rssi_percentage = 0;
                    }
                    // A negative result is a dBm reading, converted to a percentage by
                    // general_property.judge_rssi_percentage; positive values are already
                    // percentages.
                    if(real_rssi_percentage<0)
                    {
                        real_rssi_percentage = general_property.judge_rssi_percentage(real_rssi_percentage);

                    }

                }
                if (tmp.length>=8)
                {
                    str_tx_rate =tmp[7];
                }
                if (tmp.length>=9)
                {
                    str_rx_rate =tmp[8];
                }
                //Add to Adapter
                clients_list_item_adapter.clients_list_item adapter_item = new clients_list_item_adapter.clients_list_item();
                // The running number continues across batch replies, so each new item follows the
                // ones already listed.
                total_client_index++;
                adapter_item.clients_list_item_index = Integer.toString(total_client_index);
                adapter_item.clients_list_item_internet_ability =true;
                // Display name preference: the hostname unless it is "N/A"; then the vendor,
                // unless the vendor is empty, "0" or "N/A"; otherwise the station MAC.
                if((str_host.equals("N/A"))&&((str_manu.equals(""))||(str_manu.equals("0"))||(str_manu.equals("N/A"))))
                {
                    adapter_item.clients_list_item_name=str_sta_mac;
                }
                else if(str_host.equals("N/A"))
                {
                    adapter_item.clients_list_item_name = str_manu;
                    if(str_manu.equals("Apple")) {
                        // For this vendor value the name gets the last three MAC octets appended:
                        // characters 9 to 16 of aa:bb:cc:dd:ee:ff are dd:ee:ff, giving a name such
                        // as Vendor_dd:ee:ff.
                        adapter_item.clients_list_item_name = adapter_item.clients_list_item_name + "_" + str_sta_mac.substring(9, 17);
                    }
                }
                else {
                    adapter_item.clients_list_item_name = str_host;
                }
                adapter_item.clients_list_item_ssid = str_ssid;
                adapter_item.clients_list_item_tx_rate = str_tx_rate;
                adapter_item.clients_list_item_rx_rate = str_rx_rate;
                adapter_item.clients_list_item_signal_level = real_rssi_percentage;
                m_clients_list_items.add(adapter_item);

            }


        }
        //Add all items to adapter
        m_client_list_recycler_view.setAdapter(new clients_list_item_adapter(this, m_clients_list_items));
    }

    /**
     * Reads stations start..end, inclusive and zero-based, of one band from DataManager, where the
     * parameter instance number is idx+1, and appends them to the shared list. band_type is
     * zero-based here: 0 and 1 pick the first two AP roots, and any other value picks the 5G_2
     * root.
     */
    private void batch_set_station_list(int band_type,int start,int end)
    {
        Log.d("VigorAP", "Main Client list:batch_set_station_list()");
        int idx =start;
        String dataRoot="";
        if(band_type==0)
        {
            dataRoot = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationList.";
        }
        else if(band_type==1)
        {
            dataRoot = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationList.";
        }
        else
        {
            dataRoot ="InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationList.";
        }

        String str_sta_mac,str_manu,str_host,str_ssid,str_rssi,str_tx_rate,str_rx_rate;

        while(idx<=end)
        {
            str_sta_mac = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".MACAddress");
            str_ssid = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".SSID");
            str_rssi = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".RSSI");
            str_host = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".Hostname");
            str_manu = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".Vendor");
            str_tx_rate =DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".TxRate");
            str_rx_rate =DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".RxRate");

            // An empty RSSI ends the band early, so a band holding fewer entries than its reported
            // count stops without adding an item.
            if(str_rssi.equals(""))
            {
                Log.d("VigorAP", "Main Client List: set_station_list() idx=" + idx + "Band_type:" + band_type + " Empty Data");
                break;
            }
            Log.d("VigorAP","Main Client List: set_station_list() idx="+idx+ " Band_type:" + band_type + " mac=" + str_sta_mac + "|-|ssid:" + str_ssid + "|-|rrsi:" + str_rssi + "..." +str_host +" vendor:" +str_manu );

            // The signal is a percentage string such as "71%"; the part before '%' is parsed, and
            // non-numeric text becomes 0. Unlike the mesh parser, no dBm conversion is done here.
            String[] tmp_1= str_rssi.split("%");
            //judge if real_rssi_str to correct int
            String real_rssi_str = tmp_1[0];
            int real_rssi_num=0;

            try {
                real_rssi_num = Integer.parseInt(real_rssi_str);
            } catch (NumberFormatException nfe) {
                Log.d("VigorAP", "Main Client List: set_mesh_search_list() real_rssi_num is not int");
                real_rssi_num = 0;
            }

            //Add to Adapter
            clients_list_item_adapter.clients_list_item adapter_item = new clients_list_item_adapter.clients_list_item();
            total_client_index++;
            adapter_item.clients_list_item_index = Integer.toString(total_client_index);
            adapter_item.clients_list_item_internet_ability =true;
            // Same display-name rule as the mesh parser: hostname, then vendor, then MAC.
            if((str_host.equals("N/A"))&&((str_manu.equals(""))||(str_manu.equals("0"))||(str_manu.equals("N/A"))))
            {
                adapter_item.clients_list_item_name=str_sta_mac;
            }
            else if(str_host.equals("N/A"))
            {
                adapter_item.clients_list_item_name = str_manu;
                if(str_manu.equals("Apple")) {
                    adapter_item.clients_list_item_name = adapter_item.clients_list_item_name + "_" + str_sta_mac.substring(9, 17);
                }
            }
            else {
                adapter_item.clients_list_item_name = str_host;
            }
            adapter_item.clients_list_item_ssid = str_ssid;
            adapter_item.clients_list_item_tx_rate = str_tx_rate;
            adapter_item.clients_list_item_rx_rate = str_rx_rate;
            adapter_item.clients_list_item_signal_level = real_rssi_num;
            m_clients_list_items.add(adapter_item);

            idx++;
        }
        //Add all items to adapter
        m_client_list_recycler_view.setAdapter(new clients_list_item_adapter(this, m_clients_list_items));

    }
    /**
     * Rebuilds the whole list in one pass, reading each band counted in num_of_clients from
     * instance 1 to its count. It relies on num_of_clients and band_type_end from an earlier
     * BatchGetData count reply, and its items get no display number.
     */
    private void set_station_list()
    {
        Log.d("VigorAP", "Main Client list:set_station_list()_AP");
        m_clients_list_items = new ArrayList<clients_list_item_adapter.clients_list_item>();
        // band_type_end minus one is the number of bands, e.g. 4 gives bands 0, 1 and 2. The loop
        // variable shadows the band_type field, which is left unchanged.
        for(int band_type =0 ;band_type< band_type_end-1;band_type++)
        {
            if(num_of_clients.get(band_type)==0)
            {
                continue;
            }
            String str_sta_mac,str_manu,str_host,str_ssid,str_rssi,str_tx_rate,str_rx_rate;
            int real_rssi_num =0;
            String dataRoot="";
            if(band_type==0)
            {
                dataRoot = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationList.";
            }
            else if(band_type==1)
            {
                dataRoot = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationList.";
            }
            else
            {
                dataRoot ="InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationList.";
            }
            int idx =0;
            while(idx<num_of_clients.get(band_type))
            {

                str_sta_mac = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".MACAddress");
                str_ssid = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".SSID");
                str_rssi = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".RSSI");
                str_host = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".Hostname");
                str_manu = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".Vendor");
                str_tx_rate =DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".TxRate");
                str_rx_rate =DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),dataRoot+String.valueOf(idx+1)+".RxRate");

                // As in the batch parser, an empty RSSI stops this band early.
                if(str_rssi.equals(""))
                {
                    Log.d("VigorAP", "Main Client List: set_station_list() Band_type:" + band_type + " Empty Data");
                    break;
                }
                Log.d("VigorAP", "Main Client List: set_station_list() Band_type:" + band_type + " mac=" + str_sta_mac + "|-|ssid:" + str_ssid + "|-|rrsi:" + str_rssi + "..." + str_host + "..." + str_manu);

                String[] tmp_1= str_rssi.split("%");
                //judge if real_rssi_str to correct int
                String real_rssi_str = tmp_1[0];
                try {
                    real_rssi_num = Integer.parseInt(real_rssi_str);
                } catch (NumberFormatException nfe) {
                    Log.d("VigorAP", "Main Client List: set_mesh_search_list() real_rssi_num is not int");
                    real_rssi_num = 0;
                }

                //Add to Adapter
                clients_list_item_adapter.clients_list_item adapter_item = new clients_list_item_adapter.clients_list_item();
                adapter_item.clients_list_item_internet_ability =true;
                if((str_host.equals("N/A"))&&((str_manu.equals(""))||(str_manu.equals("0"))||(str_manu.equals("N/A"))))
                {
                    adapter_item.clients_list_item_name=str_sta_mac;
                }
                else if(str_host.equals("N/A"))
                {
                    adapter_item.clients_list_item_name = str_manu;
                    if(str_manu.equals("Apple")) {
                        adapter_item.clients_list_item_name = adapter_item.clients_list_item_name + "_" + str_sta_mac.substring(9, 17);
                    }
                }
                else {
                    adapter_item.clients_list_item_name = str_host;
                }
                adapter_item.clients_list_item_ssid = str_ssid;
                adapter_item.clients_list_item_tx_rate = str_tx_rate;
                adapter_item.clients_list_item_rx_rate = str_rx_rate;
                adapter_item.clients_list_item_signal_level = real_rssi_num;
                m_clients_list_items.add(adapter_item);

                idx++;
            }

        }

        //Add all items to adapter
        m_client_list_recycler_view.setAdapter(new clients_list_item_adapter(this, m_clients_list_items));

    }
    /**
     * Requests mesh entry index and stores it as both batch start and end in general_property.
     * Once index exceeds max_batch_times_int it sends the closing GetDeviceInfo/PostData request
     * instead and marks band_type as finished.
     */
    private void get_remain_mesh_station_list(int index)
    {
        Log.d("VigorAP", "Main Client list:get_remain_station_list()");
        Request req = null;
        Client cmm_client = null;
        device_info dev_client_identify = (device_info) getApplicationContext();
        Queue<FSMStates> states = new LinkedList<FSMStates>();
        general_property.Batch_Start_Index =index;
        general_property.Batch_End_Index =index;
        // Example: with max_batch_times_int 2, indexes 1 and 2 fetch entries and index 3 closes
        // the pass.
        if(index<=max_batch_times_int)
        {
            states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDetailMeshOfStation, null));
            states.add(new FSMStates(Actions.Done, null, UpdateUIAction.BatchGetMeshData));
        }
        else
        {
            states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDeviceInfo, null));
            states.add(new FSMStates(Actions.Done, null, UpdateUIAction.PostData));
            band_type =band_type_end;
        }
        req = new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this);
        // Each request runs on a new Client built from the protocol, URL, MAC and credentials held
        // by the device_info application object.
        cmm_client = new Client(true, req,dev_client_identify.get_tr069_protocol(),
                dev_client_identify.get_tr069_url(),
                dev_client_identify.get_device_mac(),
                dev_client_identify.get_device_account(),
                dev_client_identify.get_device_pwd()
        );
        cmm_client.start();
    }

    /**
     * Sends the detail request for band type over the start..end range, which is stored in
     * general_property first, ending in a Done that brings the reply back as BatchGetData.
     */
    private void get_remain_station_list(int start,int end,int type)
    {
        Log.d("VigorAP", "Main Client list:get_remain_station_list()");
        Request req = null;
        Client cmm_client = null;
        device_info dev_client_identify = (device_info) getApplicationContext();
        Queue<FSMStates> states = new LinkedList<FSMStates>();
        general_property.Batch_Start_Index =start;
        general_property.Batch_End_Index =end;
        // Reaching band_type_end sends the final GetDeviceInfo with a closing Done. Every band
        // request ends with Done too, which lets the connection go for the next band's request.
        if(type==band_type_end)
        {
            states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDeviceInfo, null));
            states.add(new FSMStates(Actions.Done, null, UpdateUIAction.PostData));
            band_type =band_type_end;
        }
        else
        {
            // Types 1, 2 and 3 match num_of_clients indices 0, 1 and 2 and the three station-list
            // roots.
            if(type==1) {
                states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDetailOfStation, null));
                states.add(new FSMStates(Actions.Done, null, UpdateUIAction.BatchGetData));
            }
            else if(type==2)
            {
                states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDetail5GOfStation, null));
                states.add(new FSMStates(Actions.Done, null, UpdateUIAction.BatchGetData));
            }
            else if(type==3)
            {
                states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDetail5G2OfStation, null));
                states.add(new FSMStates(Actions.Done, null, UpdateUIAction.BatchGetData));
            }
        }
        req = new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this);
        cmm_client = new Client(true, req,dev_client_identify.get_tr069_protocol(),
                dev_client_identify.get_tr069_url(),
                dev_client_identify.get_device_mac(),
                dev_client_identify.get_device_account(),
                dev_client_identify.get_device_pwd()
        );
        cmm_client.start();
    }

    /**
     * Starts a load with the count queries, each queue ending in the Done that brings the reply
     * back as BatchGetMeshData or BatchGetData. A non-retry call also opens the dialog, resets
     * loading_fail_count and builds retry_request; a retry reuses all three.
     */
    private void get_station_list(boolean is_retry)
    {
        Log.d("VigorAP", "Main Client list:get_station_list()");

        Request req = null;
        Client cmm_client = null;
        device_info dev_client_identify = (device_info) getApplicationContext();
        Queue<FSMStates> states = new LinkedList<FSMStates>();
        // contains, not equals, so any operation mode text that includes "Mesh Root" takes the
        // mesh path.
        if(general_property.operation_mode.contains("Mesh Root"))
        {
            states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetNumberOfMeshListEntry, null));
            states.add(new FSMStates(Actions.Done, null, UpdateUIAction.BatchGetMeshData));

        }
        else
        {
            states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetNumberOfStation, null));
            states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetNumber5GOfStation, null));
            // The third count query is added only with has_5G_2, matching the two- or three-entry
            // count list read later.
            if(general_property.has_5G_2) {
                states.add(new FSMStates(Actions.SendMessage, RequestMessages.GetNumber5G2OfStation, null));
            }
            states.add(new FSMStates(Actions.Done, null, UpdateUIAction.BatchGetData));
        }

        req = new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this);
        cmm_client = new Client(true, req,dev_client_identify.get_tr069_protocol(),
                dev_client_identify.get_tr069_url(),
                dev_client_identify.get_device_mac(),
                dev_client_identify.get_device_account(),
                dev_client_identify.get_device_pwd()
        );
        // Anything sent through send_update_UI_message or retry is queued on update_UI_handler.
        // When called on that handler's thread, it is handled only after this method returns and
        // the dialog exists.
        cmm_client.start();
        //add progress bar while this is new connection
        if(!is_retry) {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_saving.show();
            loading_fail_count =0;
            retry_request = new Callable<Void>()
            {
                @Override
                public Void call() throws Exception {

                    // Counting here covers both the Retry and the DeviceNoResponse paths, and
                    // setting first_batch makes the rerun's first reply be read as counts again.
                    loading_fail_count++;
                    Log.d("get_station_list","loading_fail_count:"+loading_fail_count);
                    first_batch = true;
                    get_station_list(true);
                    return null;
                }
            };
        }
        // Called on every attempt with the current dialog, which on a retry is the one from the
        // original load.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);

    }

    /**
     * Posts Retry while lose_socket_count is 0 or 1 and RetryFail from 2 on, then raises the
     * count. Posting through the handler moves the handling onto the handler's thread whatever
     * thread calls this.
     */
    public void retry()
    {
        Message update_UI_message = new Message();
        if(lose_socket_count<2)
        {
            UpdateUIMessage update_id = new UpdateUIMessage(UpdateUIAction.Retry, false);
            update_UI_message.obj = update_id;
        }
        else
        {
            UpdateUIMessage update_id = new UpdateUIMessage(UpdateUIAction.RetryFail, false);
            update_UI_message.obj = update_id;
        }
        update_UI_handler.sendMessage(update_UI_message);
        lose_socket_count++;
    }

    /**
     * Entry point for reply handling: wraps the UpdateUIMessage in a Message so update_UI_handler
     * processes replies on its own thread in posting order.
     */
    public void send_update_UI_message(UpdateUIMessage handle_msg)
    {
        Message update_UI_message = new Message();
        update_UI_message.obj= handle_msg;
        update_UI_handler.sendMessage(update_UI_message);
    }

    /**
     * Returns the instance recorded by onCreate. If none exists yet, it constructs one directly,
     * and that object has not run onCreate and has no views bound.
     */
    public static main_clients_list get_instance()
    {
        if (this_instance==null) this_instance = new main_clients_list();
        return this_instance;
    }
}

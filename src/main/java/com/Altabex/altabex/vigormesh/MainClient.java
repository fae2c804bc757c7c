/*
 * Shows the wireless clients of the selected device as "my" and other station lists, plus a
 * traffic pie chart and, except on routers, a tab of device groups. Loading is a chain of rounds:
 * get_station_list, get_remain_station_list and get_remain_mesh_station_list each queue FSMStates
 * on a Client, ending in a Done step that names an UpdateUIAction. update_UI_handler switches on
 * those same actions, reads the fetched values from DataManager and queues the next round. Rounds
 * track their progress in shared fields such as first_batch, band_type and request_index, so their
 * order matters. The first round reads counts and traffic, the middle rounds add stations, and a
 * final PostData round splits, sorts and shows the lists. Failures go through retry() and the
 * Retry, RetryFail and DeviceNoResponse cases, which re-run get_station_list a bounded number of
 * times.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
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
import com.Altabex.altabex.vigormesh.Utilities.PaserUtilities;
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel;
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType;
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView;
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement;
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAStyle;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TimerTask;
import java.util.concurrent.Callable;

//log tag for filter: VigorAP

public class MainClient extends AppCompatActivity {

    private long exitTime = 0; //press back twice to return to profile
    private TabLayout mClientTab;
    private ViewPager mClientContent;
    /**
     * Add icon whose target depends on the selected tab: station setup on the first page, group
     * setup on the second. It is hidden for routers in onCreate.
     */
    private ImageView mClientSetup;
    private View mStationListView;
    private View mGroupListView;
    /**
     * Loading dialog that get_station_list creates when a load is not a retry. The handler
     * dismisses it on errors and after PostData, and onStop dismisses it too. It is null until the
     * first load, so every dismiss checks it first; setDialog lets other code replace it.
     */
    private custom_progress_dialog m_progress_dialog_saving;
    private RecyclerView mMyStationList;
    private RecyclerView mGroupList;
    private RecyclerView mStationList;
    private RelativeLayout mTotalUsageLayout;
    private TextView mStationNum;
    private TextView mGroupNum;
    private TextView mTotalUsageText;
    /**
     * Pull-to-refresh containers on the two pages. Both restart the whole load from the first
     * round.
     */
    private SwipeRefreshLayout mStationRefreshLayout;
    private SwipeRefreshLayout mGroupRefreshLayout;
    private SearchView mSearchView;
    private RelativeLayout mMyStationTitleLayout;
    private RelativeLayout mStationTitleLayout;

    /**
     * Reload action built by get_station_list(false). Each call adds one to loading_fail_count and
     * reloads without a new dialog. The Retry and DeviceNoResponse handler cases run it.
     */
    private Callable<Void> retry_request;
    /**
     * True when the next BatchGetData or BatchGetMeshData round is the first one, which reads
     * counts and traffic instead of station entries. onStart, both refresh listeners and handler
     * message 5 set it back to true.
     */
    private Boolean first_batch = true;
    /**
     * Client count per band: index 0 is 2.4 GHz, 1 is 5 GHz, and 2 is the second 5 GHz band when
     * present. It is filled only in the first BatchGetData round and stays null before that, which
     * is why the static handler checks it for null.
     */
    private List<Integer> num_of_clients;
    private Boolean first_data_group_back = false;
    /**
     * Inclusive, 0-based range of station entries to fetch for the current band. For a band with 3
     * clients the range is 0 to 2, which batch_set_station_list reads as parameter entries 1 to 3.
     */
    private int start_index = 0;
    private int end_index = 0;
    /**
     * 1-based cursor over bands for the BatchGetData chain: 1 is 2.4 GHz, 2 is 5 GHz, 3 is the
     * second 5 GHz band. Reaching band_type_end means every band is done and the final PostData
     * requests follow.
     */
    private int band_type = 0;
    /**
     * One past the last band: 4 when the second 5 GHz band exists, otherwise 3.
     */
    private int band_type_end = 0;
    /**
     * 1-based number of the mesh station entry to fetch next in the BatchGetMeshData chain. It
     * starts at 1 in the first mesh round.
     */
    private int request_index = 0;
    /**
     * Number of mesh station entries the device reported. Once request_index passes it, the chain
     * moves to the final PostData requests. It is 0 when the reported count is not a number.
     */
    private int max_batch_times_int = 0;
    private String max_batch_times;

    /**
     * Pages for the ViewPager: the station page always, and the group page only when the device is
     * not a router.
     */
    private final List<View> mViewList = new ArrayList<>();
    private final String[] mTabList = new String[]{"Clients","Groups"};
    private ClientStationListAdapter stationListAdapter,myStationListAdapter;
    /**
     * Stations that are not in any device-object batch. getDevObjList moves matched stations out
     * of this list into mMyStations.
     */
    private ArrayList<StationListItem>  mStations = new ArrayList<>();
    /**
     * Stations whose MAC appears in a device-object batch; they are shown in the separate "my
     * station" list.
     */
    private ArrayList<StationListItem>  mMyStations = new ArrayList<>();
    /**
     * Raw list text of each device-object batch, one string per batch, rebuilt by each
     * getDevObjList call.
     */
    private ArrayList<String>  devObjList = new ArrayList<>();
    /**
     * Raw group list from the device, separated by ';'. It stays null until getDevGroup runs on a
     * non-router, and the add icon counts its entries to cap the number of groups.
     */
    private String mDevGroupList;
    /**
     * Parsed groups shown on the group page, rebuilt from scratch by getDevGroup.
     */
    private ArrayList<GroupListItem> mGroups = new ArrayList<>();
    private ClientGroupListAdapter groupListAdapter;
    //fail times regarding request data loading, initial state with 0
    private int loading_fail_count = 0;
    //max fail tiems regarding retry socket connction
    private int lose_socket_count = 0;

    //chart data
    private long usage_total = 0;
    /**
     * Send and receive byte counters per band, added into usage_total for the chart. Counters that
     * a round does not re-read keep their earlier value; the second 5 GHz pair stays 0 unless
     * has_5G_2 is set.
     */
    private long tx_bytes_24g = 0;
    private long rx_bytes_24g = 0;
    private long tx_bytes_5g = 0;
    private long rx_bytes_5g = 0;
    private long tx_bytes_5g2 = 0;
    private long rx_bytes_5g2 = 0;
    /**
     * Chart view is static, so it is shared across instances and is reassigned by every onCreate.
     */
    private static AAChartView aaChartView;
    private int mDevObjBatchNum;
    /**
     * Instance recorded by onStart and returned by get_instance.
     */
    private static MainClient this_instance;
    /**
     * Handler for timer messages; it reaches the activity only through a weak reference.
     */
    public final static_handler m_status_handler = new static_handler(this);


    //Create a handler to handle the result when we finish tr069 request

    private final Handler update_UI_handler = new Handler() {
        // Handles one UpdateUIMessage. The Retry and error cases reload or report and close the
        // dialog. The Batch cases parse what the last round fetched and queue the next round. The
        // handler runs on the thread that created the activity, so view updates here are on that
        // thread.
        public void handleMessage(Message msg)
        {
            UpdateUIMessage UUImsg;
            // Every message sent to this handler must carry an UpdateUIMessage in obj; retry and
            // send_update_UI_message build them that way.
            UUImsg = (UpdateUIMessage)msg.obj;

            switch(UUImsg.getActionToDo())
            {
                // Sent by retry() for the first two socket losses. It reloads through
                // retry_request, and if that throws it reports a timeout instead.
                case Retry:
                {

                    try {
                        retry_request.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Main Client:Socket Timeout");
                        Toast.makeText(MainClient.this, getResources().getString(R.string.toast_socket_timeout),
                                Toast.LENGTH_LONG).show();
                        if(m_progress_dialog_saving!=null)
                            m_progress_dialog_saving.dismiss();
                    }

                    break;
                }
                case DeviceNoResponse:{

                    try {
                        // Each retry_request call raises loading_fail_count, so three reloads are
                        // allowed. After three failed responses the count is 3 and the
                        // device-no-response toast is shown instead.
                        if(loading_fail_count < 3){
                            retry_request.call();
                        }else{
                            Log.d("VigorAP", "Main Client:Device no response");
                            Toast.makeText(MainClient.this, getResources().getString(R.string.toast_device_no_response),
                                    Toast.LENGTH_LONG).show();
                            if(m_progress_dialog_saving!=null)
                                m_progress_dialog_saving.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Main Client:Device no response");
                        Toast.makeText(MainClient.this, getResources().getString(R.string.toast_device_no_response),
                                Toast.LENGTH_LONG).show();
                        if(m_progress_dialog_saving!=null)
                            m_progress_dialog_saving.dismiss();
                    }

                    break;
                }
                // Sent by retry() once lose_socket_count reaches 2; loading stops with a timeout
                // toast.
                case RetryFail:{
                    Log.d("VigorAP", "Main Client:Socket Timeout");
                    Toast.makeText(MainClient.this, getResources().getString(R.string.toast_socket_timeout),
                            Toast.LENGTH_LONG).show();
                    if(m_progress_dialog_saving!=null)
                        m_progress_dialog_saving.dismiss();
                    break;
                }
                case AuthenticationComplete: {
                    // Only a failed authentication acts here, returning to the profile screen; a
                    // successful one falls through to break.
                    if(!UUImsg.isSuccessful())
                    {
                        Log.d("VigorAP", "Main Client:Authentication Failed");
                        Toast.makeText(MainClient.this, getResources().getString(R.string.toast_authentication_failed),
                                Toast.LENGTH_LONG).show();
                        if(m_progress_dialog_saving!=null)
                            m_progress_dialog_saving.dismiss();

                        Intent it = new Intent();
                        it.setClass(MainClient.this, HomeProfile.class);
                        MainClient.this.startActivity(it);
                    }
                    break;
                }

                case WiFiISNotAvailable: {

                    // When the network is unavailable, the loading dialog is closed and the
                    // network error hint screen is opened.
                    Log.d("VigorAP", "Main Client:WiFi is not available.");

                    if(m_progress_dialog_saving!=null)
                        m_progress_dialog_saving.dismiss();
                    Intent intent = new Intent(MainClient.this, NetworkErrorHint.class);
                    MainClient.this.startActivity(intent);

                    break;
                }
                case SaveComplete: {
                    Log.d("VigorAP", "Main Client:SaveComplete");
                    if(m_progress_dialog_saving!=null)
                        m_progress_dialog_saving.dismiss();
                    break;
                }
                case BatchGetData: {
                    // First smart-client round: takes the per-band traffic counters and client
                    // counts fetched by get_station_list, draws the chart, and resets the band
                    // cursor before any station entry is read.
                    if(first_batch){
                        //get wireless traffic
                        tx_bytes_24g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless.TXBytes");
                        rx_bytes_24g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless.RXBytes");
                        tx_bytes_5g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G.TXBytes");
                        rx_bytes_5g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G.RXBytes");
                        first_batch = false;
                        //store number of clients for each band type
                        num_of_clients = new ArrayList<>();
                        // The key for the client count depends on the router flag; routers and
                        // access points keep the count under different station-list paths.
                        int client_num = (general_property.is_router) ? DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries") : DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationListNumberOfEntries");
                        num_of_clients.add(client_num);
                        client_num = (general_property.is_router) ? DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G.StationList.StationNumberOfEntries") : DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationListNumberOfEntries");
                        num_of_clients.add(client_num);
                        // The third band is counted only when the device has a second 5 GHz radio,
                        // so num_of_clients has 2 or 3 entries.
                        if(general_property.has_5G_2){
                            client_num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationListNumberOfEntries");
                            tx_bytes_5g2 = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.TXBytes");
                            rx_bytes_5g2 = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.RXBytes");
                            num_of_clients.add(client_num);
                        }
                        // Example: 2.4 GHz at 100 sent and 300 received, 5 GHz at 500 and 100, and
                        // no second 5 GHz band gives a total of 1000 bytes.
                        usage_total = tx_bytes_24g+rx_bytes_24g+tx_bytes_5g+rx_bytes_5g+tx_bytes_5g2+rx_bytes_5g2;
                        //draw the pie chart
                        refreshChartView();
                        start_index = 0;
                        // Station reading starts at band 1 (2.4 GHz) from entry 0. The end index
                        // is chosen below, after empty bands are skipped.
                        band_type = 1;
                        //has 5g/5g2
                        band_type_end = (general_property.has_5G_2) ? 4 : 3;
                        //inital the station list
                        mStations = new ArrayList<>();
                        // Groups are parsed here because GetDevGroup was already in the first
                        // request queue.
                        getDevGroup();

                    }else{
                        Log.d("VigorAP", "Main Client:band_type="+band_type+" start_index="+start_index+" end_index="+end_index);
                        // The previous round fetched the range for band_type, so it is parsed now.
                        // band_type is 1-based while batch_set_station_list takes a 0-based band.
                        batch_set_station_list(band_type-1,start_index, end_index);
                        // If the band index is past the counted bands, the cursor jumps to the end
                        // so the final requests are queued next.
                        if(num_of_clients.size()-1 < (band_type-1)){
                            Log.d("VigorAP", "Main Client:BatchGetData out of index stop this process");
                            band_type = band_type_end;
                        }else{
                            start_index = 0;
                            band_type ++;
                        }
                        if(!first_data_group_back){
                            first_data_group_back = true;
                        }
                    }
                    //clear the loading count
                    loading_fail_count = 0;
                    // A successful round resets both failure counters, so later socket losses get
                    // fresh retries.
                    lose_socket_count = 0;
                    Log.d("VigorAP", "Main Client:BatchGetData band type="+band_type);
                    //use while loop to find next not empty band_type, at least 1
                    if(band_type == band_type_end){
                        // At the end the range is zeroed; get_remain_station_list then queues the
                        // closing requests and PostData.
                        start_index = 0;
                        end_index = 0;
                    }else{
                        // Skips bands with no clients. With counts [3, 0] and an end of 3, after
                        // band 1 the cursor moves to 2, finds 0 clients, moves to 3 and stops at
                        // the end.
                        while(!( num_of_clients.get(band_type-1) !=0 )){
                            band_type ++;
                            if(band_type == band_type_end){
                                break;
                            }
                        }
                        if(band_type != band_type_end){
                            // Last 0-based entry for the band; a band with 4 clients gives
                            // end_index 3.
                            end_index = num_of_clients.get(band_type-1) - 1;
                        }
                    }
                    //get the next
                    get_remain_station_list(start_index, end_index, band_type);
                    break;
                }
                case PostData: {
                    // Traffic is re-read here only for routers and Mesh Root devices; smart
                    // clients keep the counters from the first round.
                    if(general_property.is_router || general_property.operation_mode.contains("Mesh Root")) {
                        // A non-empty MAC for the first detail entry means the device offers the
                        // detailed mesh station list, whose mesh-wide totals are then used.
                        String new_result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail.1.MACAddress");
                        if(new_result.isEmpty()){
                            // Without the detail list, routers report text counters for the two
                            // bands, while Mesh Root devices use the per-band numeric counters.
                            if(general_property.is_router){
                                //router traffic values end with "_Bytes"
                                String send_24g = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic24G.TotalSendByte");
                                // Router counters come back as text ending in "_Bytes", e.g.
                                // "12345_Bytes" gives 12345; the value is read as a long.
                                tx_bytes_24g = parse_traffic_bytes(send_24g);
                                String receive_24g = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic24G.TotalReceiveByte");
                                rx_bytes_24g = parse_traffic_bytes(receive_24g);
                                String send_5g = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic5G.TotalSendByte");
                                tx_bytes_5g = parse_traffic_bytes(send_5g);
                                String receive_5g = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic5G.TotalReceiveByte");
                                rx_bytes_5g = parse_traffic_bytes(receive_5g);
                            }else if(general_property.operation_mode.contains("Mesh Root")){
                                tx_bytes_24g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless.TXBytes");
                                rx_bytes_24g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless.RXBytes");
                                tx_bytes_5g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G.TXBytes");
                                rx_bytes_5g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G.RXBytes");
                                if(general_property.has_5G_2){
                                    tx_bytes_5g2 = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.TXBytes");
                                    rx_bytes_5g2 = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.RXBytes");
                                }
                            }
                        }else{
                            // With the detail list, the mesh network totals replace the per-radio
                            // counters for every band that is read.
                            tx_bytes_24g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total24GTxBytes");
                            rx_bytes_24g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total24GRxBytes");
                            tx_bytes_5g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5GTxBytes");
                            rx_bytes_5g = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5GRxBytes");
                            if(general_property.has_5G_2){
                                tx_bytes_5g2 = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5G2TxBytes");
                                rx_bytes_5g2 = DataManager.getLongParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5G2RxBytes");
                            }
                        }
                        usage_total = tx_bytes_24g+rx_bytes_24g+tx_bytes_5g+rx_bytes_5g+tx_bytes_5g2+rx_bytes_5g2;
                        //draw the pie chart
                        refreshChartView();
                    }
                    Log.d("VigorAP", "Main Client: PostData max_batch_times=");

                    // Schedule counts apply only to non-routers; routers skip this step.
                    if(!general_property.is_router) {
                        setScheduleNum();
                    }

                    // Splits mStations into "my" and other stations, sorts both and attaches the
                    // list adapters.
                    getDevObjList();

                    // The shown total counts both lists, because getDevObjList moved the matched
                    // stations out of mStations.
                    mStationNum.setText(Integer.toString(mStations.size() + mMyStations.size()));
                    if(m_progress_dialog_saving!=null)
                        m_progress_dialog_saving.dismiss();
                    break;
                }
                case BatchGetMeshData: {
                    String new_result = "";
                    // First mesh round: sets up the entry count and resets the station list before
                    // any entries are read.
                    if(first_batch){
                        // Draws the chart from the counters as they stand before this load;
                        // PostData redraws it once traffic has been read.
                        refreshChartView();

                        // Mesh entries are numbered from 1, so the first fetch asks for entry 1.
                        request_index=1;
                        first_batch = false;
                        //new interface
                        new_result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail.1.MACAddress");

                        // The entry count comes from the detailed list when it exists, otherwise
                        // from the older station list count.
                        if(!new_result.isEmpty()){
                            max_batch_times = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetailNumberOfEntries");
                        }else{
                            max_batch_times = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListNumberOfEntries");
                        }

                        try {
                            // A count that is not a number becomes 0, which makes the next
                            // get_remain_mesh_station_list call go straight to the final requests.
                            max_batch_times_int = Integer.parseInt(max_batch_times);
                        } catch (final NumberFormatException e) {
                            Log.d("VigorAP", "Main Client: set_mesh_search_list() real_rssi_num is not int");
                            max_batch_times_int = 0;
                        }
                        Log.d("VigorAP", "Main Client:BatchGetData max_batch_times="+Integer.toString(max_batch_times_int));
                        //reinit the station list
                        mStations = new ArrayList<>();
                        // Group text was fetched by the first request queue for Mesh Root devices,
                        // so groups can be parsed now.
                        getDevGroup();
                    }else{
                        new_result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail.1.MACAddress");

                        Log.d("VigorAP", "Main Client: GetNewDetailMeshOfStationIsExist() new_result="+ new_result);

                        // The existence check chooses the parser: the per-field detail entry, or
                        // the older comma-separated line format.
                        if(!new_result.isEmpty()){
                            batch_set_mesh_station_list_detail(request_index);
                        }else{
                            batch_set_mesh_station_list(request_index);
                        }
                        // Moves to the next entry; get_remain_mesh_station_list compares this
                        // number with max_batch_times_int to decide whether more entries remain.
                        request_index ++;
                        if(!first_data_group_back){
                            first_data_group_back = true;
                        }
                    }
                    Log.d("VigorAP", "Main Client:BatchGetData request_index="+request_index);
                    //get the next
                    get_remain_mesh_station_list(request_index);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds both pages from separate layouts, wires the listeners and attaches the pager.
        // Data loading starts in onStart, not here.
        setContentView(R.layout.activity_main_client);

        mClientTab = (TabLayout)findViewById(R.id.main_client_tab);
        mClientContent = (ViewPager)findViewById(R.id.main_client_content);
        mClientSetup = (ImageView)findViewById(R.id.main_client_add_icon);
        mStationListView = getLayoutInflater().inflate(R.layout.client_station_list, null);
        mGroupListView = getLayoutInflater().inflate(R.layout.client_group_list, null);
        mViewList.add(mStationListView);
        // Routers get only the station page; onCreate also hides the tab strip and add icon for
        // them further down.
        if(!general_property.is_router) {
            mViewList.add(mGroupListView);
        }
        mMyStationList = (RecyclerView)mStationListView.findViewById(R.id.main_client_my_station_list);
        mStationList = (RecyclerView) mStationListView.findViewById(R.id.main_client_station_list);
        mMyStationList.setLayoutManager(new LinearLayoutManager(this));
        mStationList.setLayoutManager(new LinearLayoutManager(this));
        mStationNum = (TextView)mStationListView.findViewById(R.id.main_client_station_num);
        mMyStationTitleLayout = (RelativeLayout)mStationListView.findViewById(R.id.main_client_my_station_title_layout);
        mStationTitleLayout = (RelativeLayout)mStationListView.findViewById(R.id.main_client_station_title_layout);
        mGroupList = (RecyclerView) mGroupListView.findViewById(R.id.main_client_group_list);
        mGroupList.setLayoutManager(new LinearLayoutManager(this));
        mGroupNum = (TextView)mGroupListView.findViewById(R.id.main_client_group_num);
        mStationRefreshLayout = (SwipeRefreshLayout) mStationListView.findViewById(R.id.main_client_station_refresh_layout);
        mGroupRefreshLayout = (SwipeRefreshLayout) mGroupListView.findViewById(R.id.main_client_group_refresh_layout);
        mSearchView = (SearchView) findViewById(R.id.main_client_search);
        mTotalUsageLayout = (RelativeLayout)mStationListView.findViewById(R.id.main_client_total_usage_layout);
        mTotalUsageText = (TextView)mStationListView.findViewById(R.id.main_client_total_usage_value);
        // The chart lives on the station page and is kept in the static field that
        // refreshChartView draws into.
        aaChartView = (AAChartView) mStationListView.findViewById(R.id.aa_chart_view);


        //add tab color change
        mClientTab.setTabTextColors(getResources().getColor(R.color.unselected_gray),getResources().getColor(R.color.default_theme));

        // The first tab opens station setup with the current unmatched stations as a parcelable
        // extra. The second tab opens group setup only while fewer than 32 groups exist.
        mClientSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // TabLayout Tab Page 0 ==> ClientStationSetup
                if(mClientTab.getSelectedTabPosition() == 0){
                    intent.setClass(MainClient.this, ClientStationSetup.class);
                    intent.putParcelableArrayListExtra("mStations", mStations);
                    startActivity(intent);
                }else{
                    //TabLayout Tab Page 1 ==> ClientGroupSetup
                    int groupNum = (mDevGroupList == null) ? 0 : mDevGroupList.split(";").length;
                    // Groups are counted by splitting on ';'. For example, "a,1:2,Home;b,3,Work"
                    // gives 2, so a new group is still allowed.
                    if(groupNum < 32){

                        intent.setClass(MainClient.this, ClientGroupSetup.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(MainClient.this, "Can not create more Device Group.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mStationRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because the loading dialog shows progress.
                // The search text is cleared and the load restarts from its first round.
                mStationRefreshLayout.setRefreshing(false);
                mSearchView.setQuery("",false);
                first_batch = true;
                get_station_list(false);
            }
        });

        mGroupRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mGroupRefreshLayout.setRefreshing(false);
                mSearchView.setQuery("",false);
                first_batch = true;
                get_station_list(false);
            }
        });

        // Typing filters the adapters that exist; submitting only hides the keyboard.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("VigorAP", "HomeProfile: onQueryTextSubmit()");
                hide_key_board();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("VigorAP", "HomeProfile: onQueryTextChange()");
                // Adapters exist only after data has loaded, so each one is null-checked before
                // filtering.
                if (stationListAdapter != null)
                    stationListAdapter.getFilter().filter(newText);
                if(myStationListAdapter != null)
                    myStationListAdapter.getFilter().filter(newText);
                if (groupListAdapter != null)
                    groupListAdapter.getFilter().filter(newText);
                return false;
            }
        });

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.main_bottom_nav);
        // The client entry is marked selected so this screen shows as current in the bottom bar.
        bottomNavigationView.setSelectedItemId(R.id.client);

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Intent i = null;
                        switch (item.getItemId()) {
                            case R.id.dashboard:
                                i = new Intent(getApplicationContext(), MainDashboard.class);
                                startActivity(i);
                                overridePendingTransition(0,0);
                                return true;
                            case R.id.client:
                                return true;
                            case R.id.devices:
                                // The devices screen depends on the mode: routers and Mesh Root
                                // devices open one screen, access points with a root open the
                                // group screen, and the rest open the single-device screen.
                                if(general_property.is_router||general_property.operation_mode.contains("Mesh Root"))
                                    i = new Intent(getApplicationContext(), MainDevices.class);
                                else if(!general_property.is_no_root_ap)
                                    i = new Intent(getApplicationContext(), MainDeviceGroupAPs.class);
                                else
                                    i = new Intent(getApplicationContext(), MainDevice.class);
                                startActivity(i);
                                overridePendingTransition(0,0);
                                return true;
                            case R.id.setup:
                                i = new Intent(getApplicationContext(), MainSetup.class);
                                startActivity(i);
                                overridePendingTransition(0,0);
                                return true;

                        }
                        return false;
                    }
                });

        //IF Router, no group
        if(general_property.is_router){
            mClientSetup.setVisibility(View.GONE);
            mClientTab.setVisibility(View.GONE);
        }
        // Keeps the search view from taking focus, and so from opening the keyboard, when the
        // screen appears.
        mSearchView.setFocusable(false);
        mClientContent.setAdapter(new clientViewPageAdapter());
        mClientTab.setupWithViewPager(mClientContent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every time the screen becomes visible, it registers as the current app state and
        // instance, clears any search, and reloads from the first round with a dialog.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.MainClient);
        this_instance = this;

        mSearchView.setQuery("",false);
        first_batch = true;

        get_station_list(false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes the dialog so it does not outlive the visible screen while a load is still
        // running.
        if(m_progress_dialog_saving!=null)
            m_progress_dialog_saving.dismiss();

        Log.d("VigorAP", "Main Client:onStop()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d("VigorAP", "Main Page: onKeyDown()");
        // A first back press shows a hint and records the time. A second press within 2000 ms
        // returns to the profile screen with CLEAR_TOP. Back is consumed in both cases.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Since exitTime starts at 0, the first press is always more than 2000 ms after it. If
            // the next press comes at +1500 ms it leaves; at +2500 ms it shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000){
                Toast.makeText(this, R.string.toast_back_to_profile, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent exit = new Intent(getApplicationContext(), HomeProfile.class);
                exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(exit);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshChartView(){

        // Each band's slice is its sent plus received bytes, converted to megabytes for the chart,
        // while the total text uses a readable unit.
        Double tx_data_24g_mbytes= PaserUtilities.bytesReadableUnit_MB(tx_bytes_24g+rx_bytes_24g);

        Double tx_data_5g_mbytes= PaserUtilities.bytesReadableUnit_MB(tx_bytes_5g+rx_bytes_5g);
        Double tx_data_5g2_mbytes= PaserUtilities.bytesReadableUnit_MB(tx_bytes_5g2+rx_bytes_5g2);
        String usage_total_readable = PaserUtilities.bytesIntoHumanReadable(usage_total);

        mTotalUsageText.setText(usage_total_readable);

        // With no traffic the whole usage area is hidden and no chart is drawn. The text above is
        // still updated.
        if(usage_total == 0){
            mTotalUsageLayout.setVisibility(View.GONE);
        }else{
            mTotalUsageLayout.setVisibility(View.VISIBLE);

            // 构建一个AASeriesElement数组
            AASeriesElement[] aaSeriesElementsArr = new AASeriesElement[]{
                    new AASeriesElement()
                            .name("Total Usage(MB)")
                            .size("80%")
                            .innerSize("50%")
                            .allowPointSelect(true)
                            .data(new Object[][]{
                                    new Object[]{"2.4GHz", tx_data_24g_mbytes},
                                    new Object[]{"5GHz", tx_data_5g_mbytes},
                            }),
            };

            // With a second 5 GHz band, the two-slice series is replaced by a three-slice one, so
            // only a single series is ever drawn.
            if(general_property.has_5G_2){
                AASeriesElement aaSeriesElement = new AASeriesElement()
                        .name("Total Usage(MB)")
                        .size("80%")
                        .innerSize("50%")
                        .allowPointSelect(true)
                        .data(new Object[][]{
                                new Object[]{"2.4GHz", tx_data_24g_mbytes},
                                new Object[]{"5GHz", tx_data_5g_mbytes},
                                new Object[]{"5G2Hz", tx_data_5g2_mbytes},
                        });
                aaSeriesElementsArr = new AASeriesElement[]{
                        aaSeriesElement
                };
            }


            // 图表视图对象调用图表模型对象,绘制最终图图形
            AAChartModel aaChartModel = new AAChartModel()
                    .chartType(AAChartType.Pie)
                    .backgroundColor("#FFFFFF")
                    .dataLabelsEnabled(true)
                    .dataLabelsStyle(new AAStyle()
                            .color("#0A0000")
                            .fontSize(8.0))
                    .series(aaSeriesElementsArr);
            // The chart is drawn from the model each time; a later call redraws it with new
            // values.
            aaChartView.aa_drawChartWithChartModel(aaChartModel);

            Log.d("VigorAP", "Main Client: aaChartView be created");
        }




    }

    /**
     * Parses mesh entry index in the older format: one text value with ';' between lines and ','
     * between fields. Field 1 holds a client count, and lines with 0 clients are skipped. Each
     * remaining line becomes a station added to mStations, without band type or byte counts.
     */
    private void batch_set_mesh_station_list(int index){

        Log.d("VigorAP", "Main Client:batch_set_mesh_station_list()");
        final String result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationList."+String.valueOf(index)+".all");
        //new interface implementation
        //fields after the client count: mac,hostname,vendor,ssid,rssi,txrate,rxrate

        Log.d("VigorAP", "Main Client: GetDetailMeshOfStation() result="+result);

        // One line per piece. For example, "x,2,m,h,v,s,80%,10,20" is a single line whose count is
        // 2, so it becomes a station.
        String[] result_line = result.split(";");

        int real_rssi_num=0;
        int num_of_nodes_client = 0;
        String _mac_addr = "00:00:00:00:00:00";
        String _hostname = "N/A";
        String _vendor = "N/A";
        String _rssi = "";
        String _ssid = "N/A";
        String _tx = "0";
        String _rx = "0";
        for(int idx =0;idx<result_line.length;idx++){
            String[] arr_search_list = null;
            Log.d("VigorAP", "Main Client:idx="+idx+" result="+result_line[idx]);
            arr_search_list = result_line[idx].split(",");

            try{
                // A line with fewer than two fields, or a non-numeric count, is treated as having
                // no clients.
                if(arr_search_list.length >= 2) {
                    num_of_nodes_client = Integer.parseInt(arr_search_list[1]);
                }else
                    num_of_nodes_client = 0;
            }catch (final NumberFormatException e){
                Log.d("VigorAP", "Main Client: GetDetailMeshOfStation() num_of_nodes_client is not int");

                num_of_nodes_client = 0;
            }

            //有client
            if(num_of_nodes_client!=0){
                // Missing trailing fields fall back to placeholder values, so short lines still
                // give a station.
                if(arr_search_list.length >= 3) {
                    _mac_addr = arr_search_list[2];
                }else
                    _mac_addr = "00:00:00:00:00:00";

                if(arr_search_list.length >= 4) {
                    _hostname = arr_search_list[3];
                }else
                    _hostname = "N/A";

                if(arr_search_list.length >= 5) {
                    _vendor = arr_search_list[4];
                }else
                    _vendor = "N/A";

                if(arr_search_list.length >= 6) {
                    _ssid = arr_search_list[5];
                }else
                    _ssid = "N/A";

                if(arr_search_list.length >= 7) {
                    _rssi = arr_search_list[6];
                }else
                    _rssi = "0%";

                //處理向量 for rssi
                String[] rssi_list;
                //for dBm
                if(_rssi.contains("dBm")){
                    //only negative int
                    int start = _rssi.indexOf('-');
                    // For dBm readings, three characters are taken from the minus sign. For
                    // example, "-65dBm" gives "-65", which parses to -65.
                    rssi_list=new String[2];
                    rssi_list[0] = _rssi.substring(start,start+3);
                }else{
                    // For percent readings, the text before '%' is used; "80%" gives "80".
                    rssi_list=_rssi.split("%");
                }
                // An empty RSSI gives a signal level of 0 without parsing.
                if(_rssi.equals("")) {

                    real_rssi_num = 0;
                } else {
                    try{
                        real_rssi_num = Integer.parseInt(rssi_list[0]);
                    }catch (final NumberFormatException e){
                        Log.d("VigorAP", "Main Client: set_mesh_search_list() real_rssi_num is not int");

                        real_rssi_num = 0;
                    }

                    // Negative values are dBm readings and are turned into a percentage by
                    // judge_rssi_percentage; positive values are already percentages.
                    if(real_rssi_num < 0){
                        real_rssi_num = general_property.judge_rssi_percentage(real_rssi_num);
                    }
                }

                if(arr_search_list.length >= 8) {
                    _tx = arr_search_list[7];
                }else
                    _tx = "0";
                if(arr_search_list.length >= 9) {
                    _rx = arr_search_list[8];
                }else
                    _rx = "0";
                StationListItem _stationListItem = new StationListItem();

                // The station index joins the entry and line numbers; the second line of entry 3
                // gives "3,1".
                String hex_index = String.valueOf(index)+","+String.valueOf(idx);
                _stationListItem.setIndex(hex_index);
                // The display name is the hostname unless it is "N/A" or "---". It then falls back
                // to the vendor unless that is empty, "0" or "N/A", and finally to the MAC.
                if (_hostname.equals("N/A") || _hostname.equals("---")){
                    if(_vendor.equals("") || _vendor.equals("0") || _vendor.equals("N/A")){
                        //mac
                        _stationListItem.setName(_mac_addr);
                    }else{
                        //vendor
                        _stationListItem.setName(_vendor);
                        // For this one vendor value, the name gets "_" plus MAC characters 9 to
                        // 16. For "aa:bb:cc:dd:ee:ff" that is "dd:ee:ff", so the devices can be
                        // told apart.
                        if(_vendor.equals("Apple"))
                            _stationListItem.setName(_stationListItem.getName()+"_"+_mac_addr.substring(9,17));
                    }

                }else{
                    //hostname
                    _stationListItem.setName(_hostname);
                }

                _stationListItem.setSSID(_ssid);
                _stationListItem.setTxRate(_tx);
                _stationListItem.setRxRate(_rx);
                _stationListItem.setSignalLevel(real_rssi_num);
                _stationListItem.setMac(_mac_addr);

                mStations.add(_stationListItem);
            }
        }
    }

    /**
     * Reads the detailed mesh entry index field by field from DataManager, then builds one station
     * with byte counts and adds it to mStations. The entry is added only when both MAC and SSID
     * are non-empty.
     */
    private void batch_set_mesh_station_list_detail(int index){

        Log.d("VigorAP", "Main Client:batch_set_mesh_station_list_detail()");
        //過濾出需要的String
        final String new_result_mac = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail."+String.valueOf(index)+".MACAddress");
        final String new_result_ssid = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail."+String.valueOf(index)+".SSID");
        final String new_result_rssi = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail."+String.valueOf(index)+".RSSI");
        final String new_result_hostname = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail."+String.valueOf(index)+".Hostname");
        final String new_result_vendor = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail."+String.valueOf(index)+".Vendor");
        final String new_result_tx_rate = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail."+String.valueOf(index)+".TxRate");
        final String new_result_rx_rate = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail."+String.valueOf(index)+".RxRate");
        final String new_result_tx_bytes = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail."+String.valueOf(index)+".TxBytes");
        final String new_result_rx_bytes = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail."+String.valueOf(index)+".RxBytes");


        String _mac_addr = new_result_mac;
        // An empty RSSI is only logged here; the parse below then fails and the signal level falls
        // back to 0.
        if(new_result_rssi.equals("")){
            Log.d("VigorAP", "Main Client: set_station_list_detail() "+"idx=" + index + "Band_type:"+band_type + " Empty Data");
        }else{
            Log.d("VigorAP", "Main Client: set_station_list_detail() "+"idx=" + index + " Band_type:"+band_type + " mac="+_mac_addr+"|-|ssid:"+new_result_ssid + "|-|rrsi:"+new_result_rssi + "..." + new_result_hostname + " vendor:"+new_result_vendor);
        }

        //處理向量
        String[] arr_search_list;

        // Text before '%' is parsed; "72%" gives 72.
        arr_search_list = new_result_rssi.split("%");

        int real_rssi_num = 0;
        try{
            real_rssi_num = Integer.parseInt(arr_search_list[0]);
        }catch (final NumberFormatException e){
            Log.d("VigorAP", "Main Client: set_mesh_search_list_detail() real_rssi_num is not int");

            real_rssi_num = 0;
        }
        StationListItem _stationListItem = new StationListItem();


        _stationListItem.setIndex(String.valueOf(index));
        // The band type recorded is the current band_type field plus 1.
        _stationListItem.setBandType(band_type+1);
        if (new_result_hostname.equals("N/A") || new_result_hostname.equals("---")){
            if(new_result_vendor.equals("") || new_result_vendor.equals("0") || new_result_vendor.equals("N/A")){
                //mac
                _stationListItem.setName(_mac_addr);
            }else{
                //vendor
                _stationListItem.setName(new_result_vendor);
                if(new_result_vendor.equals("Apple"))
                    _stationListItem.setName(_stationListItem.getName()+"_"+_mac_addr.substring(9,17));
            }
        }else{
            //hostname
            _stationListItem.setName(new_result_hostname);
        }

        _stationListItem.setSSID(new_result_ssid);
        _stationListItem.setTxRate(new_result_tx_rate);
        _stationListItem.setRxRate(new_result_rx_rate);
        _stationListItem.setTxBytes(new_result_tx_bytes);
        _stationListItem.setRxBytes(new_result_rx_bytes);
        _stationListItem.setSignalLevel(real_rssi_num);
        _stationListItem.setMac(_mac_addr);


        //only show the one with mac address

        if(!"".equals(_mac_addr) && !"".equals(new_result_ssid)){
            // Entries without a MAC or SSID are dropped, so they do not appear as blank rows.
            mStations.add(_stationListItem);
        }
    }

    /**
     * Reads the station entries start_index_set to end_index_set of one band (0-based) from
     * DataManager, building one station per entry into mStations. Parameter entries are 1-based,
     * so idx 0 reads entry 1.
     */
    private void batch_set_station_list(int band_type_set,int start_index_set, int end_index_set) {

        Log.d("VigorAP", "Main Client:batch_set_station_list()");

        String path;
        //band type start wit 0
        if(band_type_set == 0){
            // Band 0 is 2.4 GHz, band 1 is 5 GHz, and any other value is the second 5 GHz band.
            path = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationList.";
        }else if(band_type_set == 1){
            path = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationList.";
        }else{
            path = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationList.";
        }


        // The range is inclusive: 0 to 2 reads three entries, unless an empty entry ends the loop
        // early.
        int idx = start_index_set;
        while (idx <= end_index_set) {
            //get new result || ssid/mac/rssi/tx_rate/rx_rate/Hostname/Vendor
            String new_result_mac = "";
            String new_result_ssid = "";
            String new_result_rssi = "";
            String new_result_hostname = "";
            String new_result_vendor = "";
            String new_result_tx_rate = "";
            String new_result_rx_rate = "";
            String new_result_tx_bytes = "";
            String new_result_rx_bytes = "";

            new_result_mac = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), path+String.valueOf(idx+1)+".MACAddress");
            new_result_ssid = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), path+String.valueOf(idx+1)+".SSID");
            new_result_rssi = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), path+String.valueOf(idx+1)+".RSSI");
            new_result_hostname = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), path+String.valueOf(idx+1)+".Hostname");
            new_result_vendor = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), path+String.valueOf(idx+1)+".Vendor");
            new_result_tx_rate = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), path+String.valueOf(idx+1)+".TxRate");
            new_result_rx_rate = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), path+String.valueOf(idx+1)+".RxRate");
            new_result_tx_bytes = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), path+String.valueOf(idx+1)+".TxBytes");
            new_result_rx_bytes = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), path+String.valueOf(idx+1)+".RxBytes");

            String _mac_addr = new_result_mac;
            // An empty RSSI is taken as the end of the data, so the rest of the range is not read.
            if(new_result_rssi.equals("")){
                Log.d("VigorAP", "Main Client: set_station_list() "+"idx=" + idx + "Band_type:"+ band_type_set + " Empty Data");
                break;
            }else{
                Log.d("VigorAP", "Main Client: set_station_list() "+"idx=" + idx + " Band_type:"+ band_type_set + " mac="+ _mac_addr +"|-|ssid:"+new_result_ssid + "|-|rrsi:"+new_result_rssi + "..." + new_result_hostname + " vendor:"+new_result_vendor);
            }

            //處理向量
            String[] arr_search_list;

            arr_search_list = new_result_rssi.split("%");

            int real_rssi_num = 0;
            try{
                real_rssi_num = Integer.parseInt(arr_search_list[0]);
            }catch (final NumberFormatException e){
                Log.d("VigorAP", "Main Client: set_mesh_search_list() real_rssi_num is not int");

                real_rssi_num = 0;
            }
            StationListItem _stationListItem = new StationListItem();


            //index
            _stationListItem.setIndex(String.valueOf(idx+1));
            // The stored band type is 1-based, so it matches the band_type cursor.
            _stationListItem.setBandType(band_type_set+1);
            if (new_result_hostname.equals("N/A") || new_result_hostname.equals("---")){
                if(new_result_vendor.equals("") || new_result_vendor.equals("0") || new_result_vendor.equals("N/A")){
                    //mac
                    _stationListItem.setName(_mac_addr);
                }else{
                    //vendor
                    _stationListItem.setName(new_result_vendor);
                    if(new_result_vendor.equals("Apple"))
                        _stationListItem.setName(_stationListItem.getName()+"_"+_mac_addr.substring(9,17));
                }

            }else{
                //hostname
                _stationListItem.setName(new_result_hostname);
            }

            _stationListItem.setSSID(new_result_ssid);
            _stationListItem.setTxRate(new_result_tx_rate);
            _stationListItem.setRxRate(new_result_rx_rate);
            _stationListItem.setTxBytes(new_result_tx_bytes);
            _stationListItem.setRxBytes(new_result_rx_bytes);
            _stationListItem.setSignalLevel(real_rssi_num);
            _stationListItem.setMac(_mac_addr);

            // The index stored above is the 1-based parameter entry, e.g. idx 2 is entry "3".
            mStations.add(_stationListItem);
            idx++;
        }
    }

    /**
     * Queues the next mesh round. While request_index is within the entry count, it fetches one
     * more entry and returns to BatchGetMeshData. Past the count, it fetches traffic and, for
     * non-routers, device objects, schedule and block lists, and then ends with PostData.
     */
    private void get_remain_mesh_station_list(int request_index) {


        Log.d("VigorAP", "Main Client:get_remain_mesh_station_list()");
        device_info dev_info = (device_info)getApplicationContext();
        Queue<FSMStates> request = new LinkedList<FSMStates>();

        // Start and end are both set to request_index, so only a single entry is asked for per
        // round.
        general_property.Batch_Start_Index = request_index;
        general_property.Batch_End_Index = request_index;
        //過濾出需要的String
        String new_result = "";
        // This checks the same first-detail MAC as the handler, deciding between the detailed and
        // older requests and between mesh and per-radio traffic requests.
        new_result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail.1.MACAddress");
        Log.d("VigorAP", "Main Client: GetNewDetailMeshOfStationIsExist() new_result="+ new_result);
        //if router
        if(general_property.is_router){
            //順便把帶回來的資料set
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDetailMeshOfStation,          null));
            // For routers the older detail request is queued first in both branches. With
            // max_batch_times_int 2, request_index 1 and 2 fetch entries, and 3 moves to traffic
            // and PostData.
            if(request_index <= max_batch_times_int) {
                if (!new_result.isEmpty())
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetNewDetailMeshOfStation,          null));
                request.add(new FSMStates(Actions.Done,          null,                                       UpdateUIAction.BatchGetMeshData));
            }else{
                if(!new_result.isEmpty()){
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMeshTXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMeshRXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMesh5GTXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMesh5GRXBytes,          null));
                    if(general_property.has_5G_2){
                        request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMesh5G2TXBytes,          null));
                        request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMesh5G2RXBytes,          null));
                    }
                }else{

                    //get traffic
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlanTXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlanRXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlan5GTXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlan5GRXBytes,          null));

                }

                //處理完mesh的清單 後繼續處理數據 ｜ 順便把帶回來的資料set
                request.add(new FSMStates(Actions.Done,          null,                                       UpdateUIAction.PostData));
                // Moving band_type to the end marks the station list as finished for code that
                // checks the cursor.
                band_type = band_type_end;
            }
        }else{
        //if mesh extender
            if(request_index <= max_batch_times_int) {
                // The Mesh Root path asks for the new detail entry first when it exists, then the
                // older one, so either parser can run.
                if (!new_result.isEmpty()) {
                    //先確認一下
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetNewDetailMeshOfStation,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDetailMeshOfStation,          null));
                }else{
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDetailMeshOfStation,          null));
                }
                request.add(new FSMStates(Actions.Done,          null,                                       UpdateUIAction.BatchGetMeshData));
            }else{
                //順便把帶回來的資料set

                //Smart Client
                request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDevObj,          null));
                // Final round for Mesh Root: device-object, schedule and block-list data are
                // fetched before PostData, because getDevObjList and setScheduleNum read them
                // there.
                request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetSchedule,       null));
                request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetBlockListEntries,          null));
                request.add(new FSMStates(Actions.SendMessage,   RequestMessages.Get24GBlockList,          null));
                request.add(new FSMStates(Actions.SendMessage,   RequestMessages.Get5GBlockList,          null));
                if(general_property.has_5G_2){
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.Get5G2BlockList,          null));
                }

                //get traffic
                if(!new_result.isEmpty()){
                    //traffic
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMeshTXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMeshRXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMesh5GTXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMesh5GRXBytes,          null));
                    if(general_property.has_5G_2){
                        request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMesh5G2TXBytes,          null));
                        request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetMesh5G2RXBytes,          null));
                    }
                }else{
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlanTXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlanRXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlan5GTXBytes,          null));
                    request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlan5GRXBytes,          null));
                    if(general_property.has_5G_2){
                        request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlan5G2TXBytes,          null));
                        request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlan5G2RXBytes,          null));
                    }
                }
                //PostData
                request.add(new FSMStates(Actions.Done,          null,                                       UpdateUIAction.PostData));
                //for mesh extender
                band_type = band_type_end;

            }
        }


        // A new Client runs each queue with the device's protocol, URL, MAC and credentials from
        // the application object.
        Client newFSMRUN = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), request, true, this), dev_info.get_tr069_protocol(), dev_info.get_tr069_url(), dev_info.get_device_mac(), dev_info.get_device_account(), dev_info.get_device_pwd());
        newFSMRUN.start();
    }


    /**
     * Queues the next smart-client round. A band before the end fetches its station details and
     * returns to BatchGetData. At the end it fetches device objects, schedule and block lists and
     * finishes with PostData. The band_type parameter hides the field of the same name.
     */
    private void get_remain_station_list(int start_index, int end_index, int band_type) {

        Log.d("VigorAP", "Main Client:get_remain_station_list()");
        device_info dev_info = (device_info)getApplicationContext();
        Queue<FSMStates> request = new LinkedList<FSMStates>();

        // The range goes into the shared general_property fields before the Client is built from
        // this queue.
        general_property.Batch_Start_Index = start_index;
        general_property.Batch_End_Index = end_index;
        //based on the band_type at first
        if(band_type != band_type_end) {
            //smart Client
            if(band_type == 1) {
                // Each band has its own detail request, so a round covers one band at a time.
                request.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDetailOfStation, null));
                request.add(new FSMStates(Actions.Done, null, UpdateUIAction.BatchGetData));
            }else if(band_type == 2) {
                request.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDetail5GOfStation, null));
                request.add(new FSMStates(Actions.Done, null, UpdateUIAction.BatchGetData));
            }else if(band_type == 3) {
                request.add(new FSMStates(Actions.SendMessage, RequestMessages.GetDetail5G2OfStation, null));
                request.add(new FSMStates(Actions.Done, null, UpdateUIAction.BatchGetData));

            }
        }else{
            //Smart Client

            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDevObj,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetSchedule,       null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetBlockListEntries,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.Get24GBlockList,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.Get5GBlockList,          null));
            if(general_property.has_5G_2){
                request.add(new FSMStates(Actions.SendMessage,   RequestMessages.Get5G2BlockList,          null));
            }
            //順便把帶回來的資料set
            //如果沒有更多資料，處理完後繼續
            request.add(new FSMStates(Actions.Done,          null,                                       UpdateUIAction.PostData));
            // Sets the field, not the parameter, so the cursor shows the chain as finished.
            this.band_type = band_type_end;
        }
        Client newFSMRUN = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), request, true, this), dev_info.get_tr069_protocol(), dev_info.get_tr069_url(), dev_info.get_device_mac(), dev_info.get_device_account(), dev_info.get_device_pwd());
        newFSMRUN.start();
    }

    /**
     * Starts a load with one of three queues: routers get mesh counts and the detail check; Mesh
     * Root devices get the same plus device-object, schedule and group data; smart clients get
     * per-band counts, traffic and the same data. With ishide false it also shows the dialog and
     * sets up retry_request; retries pass true so the existing dialog and fail count are kept.
     */
    private void get_station_list(boolean ishide) {
        Log.d("VigorAP", "Main Client:get_station_list()");
        device_info dev_info = (device_info)getApplicationContext();
        Queue<FSMStates> request = new LinkedList<FSMStates>();
        //router
        if (general_property.is_router) {
            // Both the older and newer mesh entry counts are asked for, since the handler later
            // reads whichever count key matches the detected format.
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetNumberOfMeshListEntry,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetNewNumberOfMeshListEntry,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetNewDetailMeshOfStationIsExist,          null));
            //順便把帶回來的資料set | 如果沒有更多資料，處理完後繼續
            request.add(new FSMStates(Actions.Done,          null,                                       UpdateUIAction.BatchGetMeshData));
        //mesh extender
        }else if(general_property.operation_mode.contains("Mesh Root")) {
            //inste of presener station
            request.add(new FSMStates(Actions.SendMessage, RequestMessages.GetNumberOfMeshListEntry, null));
            //suppose New WebUI
            request.add(new FSMStates(Actions.SendMessage, RequestMessages.GetNewNumberOfMeshListEntry, null));
            //Check Data Model
            request.add(new FSMStates(Actions.SendMessage, RequestMessages.GetNewDetailMeshOfStationIsExist, null));

            //Root AP
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDevObjBatchNum,          null));
            // Group text is fetched in the first round, so the handler's first Batch round can
            // call getDevGroup.
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetScheduleNum,       null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDevGroup,       null));
            //順便把帶回來的資料set | 如果沒有更多資料，處理完後繼續
            request.add(new FSMStates(Actions.Done,          null,                                       UpdateUIAction.BatchGetMeshData));
        }else{
        //smart client
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetNumberOfStation,          null));
            // Counts and traffic for 2.4 and 5 GHz are fetched first; the second 5 GHz band is
            // added below only when present.
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetNumber5GOfStation,          null));
            //get traffic
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlanTXBytes,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlanRXBytes,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlan5GTXBytes,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlan5GRXBytes,          null));
            if(general_property.has_5G_2){
                request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetNumber5G2OfStation,          null));
                request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlan5G2TXBytes,          null));
                request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetWlan5G2RXBytes,          null));
            }

            //Root AP
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDevObjBatchNum,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetScheduleNum,       null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDevGroup,       null));
            //順便把帶回來的資料set | 如果沒有更多資料，處理完後繼續
            request.add(new FSMStates(Actions.Done,          null,                                       UpdateUIAction.BatchGetData));
        }
        // The queue runs before the dialog is created, so retries, which skip the block below,
        // reuse whatever dialog already exists.
        Client newFSMRUN = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), request, true, this), dev_info.get_tr069_protocol(), dev_info.get_tr069_url(), dev_info.get_device_mac(), dev_info.get_device_account(), dev_info.get_device_pwd());
        newFSMRUN.start();
        //如果是重試的話不須開dialog
        if (!ishide) {
            // Only a user-started load resets loading_fail_count, so retries counted by
            // retry_request add up toward the limit of three.
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_saving.show();
            //Clear Loading Fail Count
            loading_fail_count = 0;
            // Each run counts a failure and reloads with ishide true, so no second dialog appears.
            retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loading_fail_count += 1;
                    Log.d("get_station_list", "loading_fail_count:"+loading_fail_count);
                    get_station_list(true);
                    return null;
                }
            };
        }
        // The loading timer gets the current dialog, whether it was just created or kept from an
        // earlier call.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    /**
     * Builds a shorter load queue: Mesh Root devices get the older mesh count and device-object,
     * schedule and group data, and others get per-band counts and the same data. Its dialog and
     * retry setup match get_station_list, and its retry reloads through get_station_list.
     */
    private void get_router_station_list(boolean ishide) {
        Log.d("VigorAP", "Main Client:get_router_station_list()");
        device_info dev_info = (device_info)getApplicationContext();
        Queue<FSMStates> request = new LinkedList<FSMStates>();
        //mesh extender
        if(general_property.operation_mode.contains("Mesh Root")) {
            //instead of presener station
            request.add(new FSMStates(Actions.SendMessage, RequestMessages.GetNumberOfMeshListEntry, null));
            //Root AP
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDevObjBatchNum,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetScheduleNum,       null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDevGroup,       null));
            //順便把帶回來的資料set | 如果沒有更多資料，處理完後繼續
            request.add(new FSMStates(Actions.Done,          null,                                       UpdateUIAction.BatchGetMeshData));
        }else{
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetNumberOfStation,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetNumber5GOfStation,          null));
            if(general_property.has_5G_2){
                request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetNumber5G2OfStation,          null));
            }

            //Root AP
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDevObjBatchNum,          null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetScheduleNum,       null));
            request.add(new FSMStates(Actions.SendMessage,   RequestMessages.GetDevGroup,       null));
            //順便把帶回來的資料set | 如果沒有更多資料，處理完後繼續
            request.add(new FSMStates(Actions.Done,          null,                                       UpdateUIAction.BatchGetData));
        }
        Client newFSMRUN = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), request, true, this), dev_info.get_tr069_protocol(), dev_info.get_tr069_url(), dev_info.get_device_mac(), dev_info.get_device_account(), dev_info.get_device_pwd());
        newFSMRUN.start();
        //如果是重試的話不須開dialog
        if (!ishide) {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_saving.show();
            //Clear Loading Fail Count
            loading_fail_count = 0;
            retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loading_fail_count += 1;
                    Log.d("get_station_list", "loading_fail_count:"+loading_fail_count);
                    get_station_list(true);
                    return null;
                }
            };
        }
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    /**
     * Matches stations against device-object batches to mark "my" stations, taking their names and
     * hex indexes from the batch text. It then splits the two lists, sorts each by total traffic
     * and attaches new adapters. Routers skip matching, so every station stays in mStations.
     */
    private void getDevObjList() {
        Log.d("VigorAP", "Main Client(): getDevObjList()");
        int index = 0;
        if(!general_property.is_router){
            // Batches are numbered from 1 in the parameter path, so the loop below reads entry
            // index+1.
            mDevObjBatchNum = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatchNumberOfEntries");
            mMyStations   = new ArrayList<>();
            // The batch text list and mMyStations are rebuilt, so a reload does not keep earlier
            // matches.
            devObjList.clear();
            while(index < mDevObjBatchNum){
                devObjList.add(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatch."+String.valueOf(index+1)+".List"));
                // A station matches when its MAC appears anywhere in the batch text.
                for(int i=0; i<mStations.size(); i++){
                    if(devObjList.get(index).contains(mStations.get(i).getMac())){
                        int nameIndex = devObjList.get(index).indexOf(mStations.get(i).getMac());
                        // The name starts 18 characters after the MAC (17 MAC characters plus a
                        // separator) and runs to the next ','. For "3,aa:bb:cc:dd:ee:ff,Phone;"
                        // that gives "Phone".
                        String mName = devObjList.get(index).substring(nameIndex + 18, devObjList.get(index).indexOf(",", nameIndex + 18));
                        mStations.get(i).setName(mName);
                        // The hex index is the text before the MAC's separator: for the first
                        // entry of the first batch the leading character is dropped, otherwise
                        // the last ';' piece is used.
                        if(nameIndex >= 1){
                            String hexIndex = devObjList.get(index).substring(0, nameIndex - 1);
                            if(index == 0 && !hexIndex.contains(";")){
                                mStations.get(i).setHexIndex(hexIndex.substring(1) );
                            }else{
                                // In "3,aa:bb:cc:dd:ee:ff,Phone;4,11:22:33:44:55:66,TV", the text
                                // before the second MAC is "3,aa:bb:cc:dd:ee:ff,Phone;4", and its
                                // last ';' piece is "4".
                                String[] indexes = hexIndex.split(";");
                                mStations.get(i).setHexIndex(indexes[indexes.length-1]);
                            }
                        }
                        // Matched stations are flagged and collected here, and taken out of
                        // mStations after the loop, so the list is not changed while it is being
                        // indexed.
                        mStations.get(i).setMyStation(true);
                        mMyStations.add(mStations.get(i));
                    }
                }
                index++;
            }

            // Each matched station is removed from mStations, so it shows only in the "my" list.
            for(int j=0; j<mMyStations.size(); j++){
                mStations.remove(mMyStations.get(j));
                mMyStations.get(j).setMyStation(true);
            }
        }
        // A list's title row is shown only when that list has items.
        if(mStations.isEmpty()){
            mStationTitleLayout.setVisibility(View.GONE);
        }else{
            mStationTitleLayout.setVisibility(View.VISIBLE);
        }
        if(mMyStations.isEmpty()){
            mMyStationTitleLayout.setVisibility(View.GONE);
        }else{
            mMyStationTitleLayout.setVisibility(View.VISIBLE);
        }
        if(!mStations.isEmpty())
        {
            //sort by total traffic, largest first
            Collections.sort(mStations, new Comparator<StationListItem>() {
                // Compares with the second station first, so larger tx+rx totals sort earlier. If
                // parsing fails, a value that BigInteger can read is reported as out of range;
                // otherwise the original parse error is rethrown.
                public int compare(StationListItem c, StationListItem c2) {
                    try{
                        return Long.compare(Long.valueOf(c2.getTxBytes()) + Long.valueOf(c2.getRxBytes()), Long.valueOf(c.getTxBytes()) +Long.valueOf(c.getRxBytes()));
                    } catch (Exception e) {
                        try {
                            new BigInteger(c2.getTxBytes());
                        } catch (Exception e1) {
                            throw e;
                        }
                        throw new NumberFormatException ( "Input is outside of Integer range!" ) ;
                    }


                }
            });
        }

        if(!mMyStations.isEmpty())
        {
            //sort by total traffic, largest first
            Collections.sort(mMyStations, new Comparator<StationListItem>() {
                public int compare(StationListItem c, StationListItem c2) {
                    // Same descending tx+rx order for "my" stations, without the out-of-range
                    // handling.
                    return Long.compare(Long.valueOf(c2.getTxBytes()) + Long.valueOf(c2.getRxBytes()), Long.valueOf(c.getTxBytes()) +Long.valueOf(c.getRxBytes()));



                }
            });
        }


        // Both adapters get usage_total, so each row can be shown against the overall traffic.
        stationListAdapter = new ClientStationListAdapter(mStations,usage_total);
        myStationListAdapter = new ClientStationListAdapter(mMyStations,usage_total);
        mStationList.setAdapter(stationListAdapter);
        mStationList.setNestedScrollingEnabled(false); // Disables scrolling on the recycler view
        mMyStationList.setAdapter(myStationListAdapter);
        mMyStationList.setNestedScrollingEnabled(false); // Disables scrolling on the recycler view

    }




    /**
     * Rebuilds groups from DeviceObjectGroupListALL: ';' separates groups, and each is
     * "hexIndex,member1:member2,name", the members being device-object hex indexes, e.g.
     * "a,1:2,Home" gives index 10 with 2 clients.
     */
    private void getDevGroup(){
        Log.d("VigorAP", "Main Client(): getDevGroup()");
        // The group list is reset even for routers, which have no group page.
        mGroups  = new ArrayList<>();
        if(!general_property.is_router) {


            //new struct with hex index,devObjIndex1:devObjIndex2,String Group Name
            mDevGroupList = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectGroupListALL");
            // An empty list sets the count to 0 and leaves any earlier adapter on the page.
            if(!mDevGroupList.isEmpty()) {
                String[] groupLists = mDevGroupList.split(";");
                for (String grp : groupLists) {
                    GroupListItem _GroupListItem = new GroupListItem();
                    String[] grpConfig = grp.split(",");
                    // The index field is hex, so "1f" gives group index 31.
                    _GroupListItem.setIndex(Integer.parseInt(grpConfig[0], 16));
                    _GroupListItem.setName(grpConfig[2]);
                    _GroupListItem.setClientNum(grpConfig[1].split(":").length);
                    _GroupListItem.setStations(grpConfig[1]);
                    mGroups.add(_GroupListItem);
                }
                // Creating the adapter here lets the search filter reach groups once this has run.
                groupListAdapter = new ClientGroupListAdapter(mGroups);

                mGroupNum.setText(String.valueOf(groupLists.length));
                mGroupList.setAdapter(groupListAdapter);
                mGroupList.setNestedScrollingEnabled(false); // Disables scrolling on the recycler view
            }else{
                mGroupNum.setText("0");
            }
        }
    }

    /**
     * Strips a trailing "_Bytes" marker when present and parses the rest as a long. Surrounding
     * spaces are trimmed, so " 42 " gives 42, while text that is not a number gives 0 and a log
     * line.
     */
    private long parse_traffic_bytes(String value){
        int end = value.indexOf("_Bytes");
        // Without the marker the whole value is parsed, so a plain "500" also gives 500.
        String digits = (end >= 0) ? value.substring(0, end) : value;
        try{
            return Long.parseLong(digits.trim());
        }catch (final NumberFormatException e){
            Log.d("VigorAP", "Main Client: traffic value is not a number");
            return 0;
        }
    }

    /**
     * Stores the schedule profile count in general_property. If the last profile is empty or still
     * matches one of the fixed initial-state strings, it is not counted and the count is lowered
     * by one.
     */
    private void setScheduleNum(){
        Log.d("VigorAP", "Main Client(): setScheduleNum()");
        general_property.schedule_num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Applications.Schedule.ProfileNumberOfEntries");
        String model_name_formated = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.RouterName");
        // The last profile is read using the count itself as its entry number; for example, a
        // count of 3 reads profile 3.
        String strOrigin = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Applications.Schedule.Profile."+general_property.schedule_num+".All");
        //initial status
        if( strOrigin.equals(model_name_formated.contains("AP1060") ? "0;2000;1;1;0;0;0;0;2;0;0;1;0,1,0,0,0,0,0,0,0;0,1,0,0,0,0,0,0,0;0,1,0,0,0;0;0;0;" : "0;2000;1;1;0;0;0;0;2;0;0;1;0,1,0,0,0;0,1,0,0,0;0,1,0,0,0;0;0;0;") || strOrigin.isEmpty() || strOrigin.equals("0;2000;1;1;0;0;0;0;2;0;0;1;0,1,0,0,0;0,1,0,0,0;") ){
            //schedule num substract 1
            general_property.schedule_num--;
        }
    }

    /**
     * Removes the group whose hex index matches general_property.del_group_index from the stored
     * group list and saves the result to DataManager. It returns the parameter pairs to write: a
     * factory-default flag when no groups remain, otherwise the new list, plus a sync setting. A
     * del_group_index of 10 drops the group whose index field is "a".
     */
    public ArrayList<Pair<String, String>> get_set_delete_dev_group_struct() {
        Log.d("VigorAP", "MainClient: get_set_delete_dev_group_struct()");

        //new struct with hex index,devObjIndex1:devObjIndex2,String Group Name
        String groupList = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectGroupListALL");
        //remove the del_group_index
        StringBuilder structData = new StringBuilder();
        for (String grp : groupList.split(";")){
            // Each entry is compared by its index field against the lower-case hex form of
            // del_group_index; every non-matching entry is kept with a ';' after it.
            if(!grp.split(",")[0].equals(Integer.toHexString(general_property.del_group_index))){
                structData.append(grp);
                structData.append(";");
            }
        }

        // The final ';' is cut off, so "b,3,Work;" is stored as "b,3,Work", and removing the last
        // group leaves an empty string.
        groupList  = (structData.length()!=0) ? structData.substring(0, structData.lastIndexOf(";")) : "";

        //store to DataModel
        DataManager.storeParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectGroupListALL", groupList);

        ArrayList<Pair<String, String> > data = new ArrayList<Pair<String, String> >();
        //Delete Device Group
        //from FactoryDefault
        if(groupList.isEmpty()){
            // With no groups left, a factory-default flag is sent instead of an empty list.
            data.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectGroupFactoryDefault", "1"));
        //Delete Device Group
        //from ALL
        }else{
            data.add( new Pair<String, String>("InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectGroupListALL",groupList) );
        }
        //sync remote config with flag Device Group
        data.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "customZ6,Z7,Z8"));



        // The list also holds the mesh sync parameter, so callers always get either two pairs.
        return data;
    }

    /**
     * Lets other code update the group count shown on the group page.
     */
    public TextView getmGroupNum() {
        return mGroupNum;
    }

    /**
     * Replaces the dialog that the handler, onStop and the next loading timer use.
     */
    public void setDialog(custom_progress_dialog m_progress_dialog_saving) {
        this.m_progress_dialog_saving = m_progress_dialog_saving;
    }

    public custom_progress_dialog getDialog() {
        return m_progress_dialog_saving;
    }

    /**
     * Pages come from mViewList, so routers get a single page and others get two.
     */
    private class clientViewPageAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page's own view is added to the pager and also returned as its key, which
            // isViewFromObject compares by identity.
            mClientContent.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mClientContent.removeView(mViewList.get(position));
        }

        /**
         * This method may be called by the ViewPager to obtain a title string
         * to describe the specified page.
         */
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read from mTabList by position, so page 0 is "Clients" and page 1 is
            // "Groups".
            return mTabList[position];
        }
    }

    /**
     * Counts socket losses: the first two send Retry, which reloads, and from the third on
     * RetryFail stops loading. The count goes up after each send and is reset only by a successful
     * BatchGetData round.
     */
    public void retry(){
        Message msg = new Message();

        if(lose_socket_count < 2){
            msg.obj = new UpdateUIMessage(UpdateUIAction.Retry,false);
        }else{
            msg.obj = new UpdateUIMessage(UpdateUIAction.RetryFail,false);
        }
        update_UI_handler.sendMessage(msg);
        lose_socket_count ++;
    }

    /**
     * Wraps the given message and posts it to update_UI_handler, so its handling runs on that
     * handler's thread.
     */
    public void send_update_UI_message(UpdateUIMessage msg_param){
        Message msg = new Message();
        msg.obj = msg_param;
        update_UI_handler.sendMessage(msg);
    }
    /**
     * Returns the instance recorded by the latest onStart, or builds a new one through the
     * constructor when none was recorded.
     */
    public static MainClient get_instance() {
        if (this_instance == null) {
            this_instance = new MainClient();
        }

        return this_instance;
    }

    /**
     * Hides the soft keyboard for whichever view has focus, then clears the search view's focus
     * even if no view had focus.
     */
    public void hide_key_board() {
        Log.d("VigorAP", "MainClient: hide_key_board()");
        //hide key board
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        mSearchView.clearFocus();
    }

    public class update_chart_view  extends TimerTask
    {
        @Override
        public void run() {
            // Timer tick: sends message 4, which redraws the chart once client counts exist.
            Message time_out_message = new Message();

            time_out_message.what = 4;

            m_status_handler.sendMessage(time_out_message);
        }
    }

    /**
     * Timer-driven handler that holds the activity through a WeakReference, so pending messages do
     * not keep it alive. Messages that arrive after the activity is gone are dropped.
     */
    private static class static_handler extends Handler {
        private final WeakReference<MainClient> m_activity;

        public static_handler(MainClient activity) {
            m_activity = new WeakReference<MainClient>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainClient home_profile = m_activity.get();

            // If the activity has been collected, the message is ignored.
            if (home_profile == null) return;

            switch (msg.what) {
                // A redraw happens only after a smart-client first round has filled
                // num_of_clients, so there are values to draw.
                case 4: {
                    //should be refresh bar value
                    if(home_profile.num_of_clients != null){
                        home_profile.refreshChartView();
                    }
                    break;
                }
                // Resets the load state when counts exist, then always starts a fresh load with
                // the dialog, just as onStart does.
                case 5: {
                    //should reset the info in the bar char
                    if(home_profile.num_of_clients != null){
                        home_profile.num_of_clients.clear();
                        home_profile.band_type = 0;
                        home_profile.first_batch = true;
                        Log.d("Timer", "be called");
                    }
                    home_profile.get_station_list(false);
                    break;
                }
                default:{
                    break;
                }

            }
        }
    }
}

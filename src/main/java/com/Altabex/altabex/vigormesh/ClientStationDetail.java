/*
 * Shows live details for one wireless client station and lets the user block it. onCreate reads
 * the station's identity from the launching intent and fills the views from values already cached
 * in DataManager. onStart then starts a repeating poll that queues requests for a Client, and each
 * result comes back as an UpdateUIMessage through send_update_UI_message into update_UI_handler,
 * which redraws the views. When general_property.is_router is set or operation_mode contains "Mesh
 * Root", data comes from the mesh StationList and StationListDetail tables, located by MAC;
 * otherwise it comes from a per-band station list addressed by prefix plus index. Turning the
 * block switch on stops polling, builds per-band MAC filter strings and queues block-list writes,
 * and the get_set_*_block_list methods turn those strings into parameter pairs.
 */
package com.Altabex.altabex.vigormesh;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.Utilities.PaserUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class ClientStationDetail extends AppCompatActivity {

    /**
     * Drives only the periodic mStatusChecker; request results reach the views through
     * update_UI_handler instead.
     */
    private Handler mHandler;

    /**
     * Station count for the selected band, read in onCreate on the non-mesh path and passed to
     * getStationList as the batch end index.
     */
    private int clientNum = 0;
    private TextView mStationName;
    private TextView mStationMAC;
    private TextView mDeviceName;
    private TextView mVendor;
    private TextView mSSID;
    private TextView mChannel;
    private TextView mRSSI;
    private TextView mTxRate;
    private TextView mRxRate;
    private TextView mTxBytes;
    private TextView mRxBytes;
    private TextView mVisit;
    private Switch mBlock;
    private RelativeLayout mSystemSettingTitle;
    private ConstraintLayout mBlockLayout;
    /**
     * Poll period in milliseconds; mStatusChecker reposts itself with this delay after every run.
     */
    private int mInterval = 5000;
    private String prefix = "";  //Hold which wifi client prefix string
    /**
     * Has two formats: in mesh mode the intent gives "row,segment" (e.g. "2,1", split in
     * onCreate), otherwise a 1-based station number appended to prefix, which get_station_index
     * rewrites after each non-mesh poll.
     */
    private String index;
    /**
     * 1, 2 or 3 selects the band; it is -1 when the intent has no such extra, and then no prefix
     * or station count is set.
     */
    private int bandType;
    private String stationName;
    /**
     * Matching key: get_station_index and getMeshStationIndex both search by this MAC, so the
     * station is followed even if its row number changes between polls.
     */
    private String MAC;
    /**
     * Upper bound of the StationList rows scanned by getMeshStationIndex; while it is 0 no row is
     * scanned and both returned slots stay null.
     */
    private int meshStationListEntries = 0;
    /**
     * Reset at the start of each poll and otherwise only logged.
     */
    private int batchIndex = 0;
    /**
     * Number of AccessControl rows; it sets how many filter strings setNewMACFilterArr builds and
     * how many pair sets each get_set_*_block_list emits. In mesh mode the 2.4 GHz count is used
     * for every band.
     */
    private int blockEntries = 0;

    /**
     * Written as the Policy of each AccessControl row when the station is blocked.
     */
    private final String blockPolicy = "Blocked_MAC_address_filter";

    /**
     * Denominator for the Tx/Rx share; taken from the intent, or, when that is 0, set once from
     * the first nonzero Tx+Rx reading and then kept across polls.
     */
    private long usage_total = 0;

    /**
     * Set in onStart to the running activity; blockStation hands get_instance() to its Request, so
     * blocking relies on onStart having run.
     */
    private static ClientStationDetail this_instance;
    /**
     * Filled by setNewMACFilterArr with one string per AccessControl row and read by index i-1 in
     * the matching getter; they stay null until the block switch is turned on.
     */
    private ArrayList<String> new24gBlockListArray ,new5gBlockListArray ,new5g2BlockListArray;
    /**
     * Bound to the looper of the thread that creates the activity, so results sent from other
     * threads are applied to the views there. Every message's obj must be an UpdateUIMessage, and
     * actions not listed below are ignored.
     */
    private final Handler update_UI_handler = new Handler() {
        public void handleMessage(Message msg) {
            Intent i;
            UpdateUIMessage info = (UpdateUIMessage) msg.obj;
            AlertDialog.Builder builder;
            switch (info.getActionToDo()) {
                case PostData:
                    Log.d("VigorAP", "ClientStationDetail: PostData");
                    // Non-mesh path: the station is found again by MAC because row numbers can
                    // shift between polls, then the views are redrawn from prefix plus index.
                    if(!general_property.is_router && !general_property.operation_mode.contains("Mesh Root")) {
                        get_station_index();
                        setStationData();
                    }
                    else {
                        // A nonempty MAC in the first detail row means the device fills
                        // StationListDetail, so the detail row is shown; otherwise the summary
                        // segment from StationList is parsed.
                        if(!DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + 1 + ".MACAddress").isEmpty()) {
                            String[]idx = getMeshStationIndex();
                            // The detail table is 1-based while the segment position is 0-based,
                            // hence the +1. A station no longer listed keeps its last values.
                            if (idx[1] != null) {
                                set_mesh_station_list_detail(Integer.parseInt(idx[1])+1);
                                setMeshStationChannel(idx[1]);
                            }
                        }
                        else {
                            // Summary path: idx[0] is the StationList row and idx[1] the segment
                            // inside it; the fetched row is used only when the segment was found.
                            String[] idx = getMeshStationIndex();
                            String station = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                                    "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationList." + idx[0] + ".all");
                            if (idx[1] != null)
                                setMeshStationData(idx[1], station);
                        }
                    }
                    break;
                // Only a failure acts here: it shows a toast and opens HomeProfile, while success
                // needs no UI change.
                case AuthenticationComplete:
                    if (!info.isSuccessful()) {
                        Log.d("VigorAP", "ClientStationDetail:" + "Authentication Failed");
                        Toast.makeText(ClientStationDetail.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                        i = new Intent();
                        i.setClass(ClientStationDetail.this, HomeProfile.class);
                        startActivity(i);
                    }
                    break;

                case RetryFail:
                    Log.d("VigorAP", "ClientStationDetail:" + "Socket Timeout");
                    Toast.makeText(ClientStationDetail.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_LONG).show();
                    break;

                // Leaves this screen for NetworkErrorHint.
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "ClientStationDetail:" + "WiFi is not available.");
                    i = new Intent();
                    i.setClass(ClientStationDetail.this, NetworkErrorHint.class);
                    startActivity(i);
                    break;
                // Second stage of a mesh poll: getMeshStationEntries has just refreshed the entry
                // counts, so the count is read again before the MAC search.
                case BatchGetMeshData:
                    Log.d("VigorAP", "ClientStationDetail:" + "getMeshStationList batch_index=" + batchIndex);
                    if(!DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                            "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + 1 + ".MACAddress").isEmpty()) {
                        // The count of whichever table is in use bounds the rows scanned by
                        // getMeshStationIndex.
                        meshStationListEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetailNumberOfEntries");
                    }
                    else {
                        meshStationListEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListNumberOfEntries");
                    }
                    String[]idx = getMeshStationIndex();
                    // Segment position plus one selects the single detail row requested next; a
                    // null position skips the request until a later poll finds the station.
                    if (idx[1] != null)
                        getMeshStationList(Integer.parseInt(idx[1]) + 1);
                    break;

                // Reply to blockStation; in both outcomes the dialog's OK opens MainClient, and
                // polling stays stopped because the switch handler removed it.
                case SaveComplete:
                    if(info.isSuccessful()) {
                        Log.d("VigorAP", "ClientStationDetail:" + "Save Success");
                        builder = new AlertDialog.Builder(ClientStationDetail.this);
                        builder.setMessage(stationName + " is blocked.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(ClientStationDetail.this, MainClient.class));
                            }
                        });
                        builder.show();
                    }
                    else {
                        Log.d("VigorAP", "ClientStationDetail:" + "Save Failed");
                        builder = new AlertDialog.Builder(ClientStationDetail.this);
                        builder.setMessage(stationName + " block failed.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(ClientStationDetail.this, MainClient.class));
                            }
                        });
                        builder.show();
                    }
                    break;
            }
        }
    };

    /**
     * One poll that picks the mesh or per-band request chain. The finally block reposts the
     * runnable even if starting a request throws, so the loop runs until onPause removes it.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            batchIndex = 0;
            try{
                // Mesh requests run in two stages (entries first, then one station row); per-band
                // requests run as one chain.
                if(general_property.is_router || general_property.operation_mode.contains("Mesh Root")) {
                    getMeshStationEntries();
                }
                else
                    getStationList(clientNum);
            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    /**
     * Returns the activity recorded by onStart; a new instance is constructed only when none has
     * been recorded.
     */
    public static ClientStationDetail get_instance()
    {
        if(this_instance==null)
            this_instance=new ClientStationDetail();
        return this_instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_station_detail);

        mTxBytes = (TextView)findViewById(R.id.client_station_tx_bytes_value);
        mRxBytes = (TextView)findViewById(R.id.client_station_rx_bytes_value);
        mVisit = (TextView)findViewById(R.id.client_station_visit_value);
        mStationName = (TextView)findViewById(R.id.client_station_detail_station_name);
        mStationMAC = (TextView)findViewById(R.id.client_station_detail_mac);
        mDeviceName = (TextView)findViewById(R.id.client_station_device_name_value);
        mVendor = (TextView)findViewById(R.id.client_station_vendor_value);
        mSSID = (TextView)findViewById(R.id.client_station_ssid_value);
        mChannel = (TextView)findViewById(R.id.client_station_channel_value);
        mRSSI = (TextView)findViewById(R.id.client_station_rssi_value);
        mTxRate = (TextView)findViewById(R.id.client_station_tx_rate_value);
        mRxRate = (TextView)findViewById(R.id.client_station_rx_rate_value);
        mBlock = (Switch)findViewById(R.id.client_station_block_switch);
        mSystemSettingTitle = (RelativeLayout)findViewById(R.id.client_station_detail_system_setting_title_layout);
        mBlockLayout = (ConstraintLayout) findViewById(R.id.client_station_detail_block_layout);

        // Must exist before onStart runs mStatusChecker, which posts to it.
        mHandler = new Handler();

        // The station's identity comes only from these extras; a missing usageTotal leaves 0,
        // which makes the share code compute its own total.
        Intent intent = getIntent();
        index = intent.getStringExtra("index");
        bandType = intent.getIntExtra("bandType",-1);
        stationName = intent.getStringExtra("stationName");
        MAC = intent.getStringExtra("mac");
        usage_total = intent.getLongExtra("usageTotal",0);

        // Name and MAC come straight from the intent and are not changed by later polls.
        mStationName.setText(stationName);
        mStationMAC.setText(MAC);

        // Mesh path: the station is drawn once from cached data before the first poll completes.
        if(general_property.is_router || general_property.operation_mode.contains("Mesh Root")) {
            String tmp = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + 1 + ".MACAddress");
            if(!tmp.isEmpty()) {
                // The entry count must be set before getMeshStationIndex, which scans only that
                // many rows.
                meshStationListEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetailNumberOfEntries");
                String[]idx = getMeshStationIndex();
                if (idx[1] != null) {
                    set_mesh_station_list_detail(Integer.parseInt(idx[1])+1);
                    setMeshStationChannel(idx[1]);
                }
            }
            else {
                meshStationListEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListNumberOfEntries");
                // Here index must hold "row,segment"; for example "2,1" selects segment 1 of
                // StationList.2.all.
                String [] i = index.split(",");
                String station = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                        "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationList." + i[0] + ".all");
                setMeshStationData(i[1], station);
            }
            // Block controls are hidden when is_router is set, so the switch can be reached only
            // in Mesh Root or plain AP mode.
            if (general_property.is_router) {
                mSystemSettingTitle.setVisibility(View.GONE);
                mBlockLayout.setVisibility(View.GONE);
            }

            // This count from the 2.4 GHz prefix is used for all bands when the block lists are
            // built in mesh mode.
            blockEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_24G_preifx + ".AccessControlNumberOfEntries");
            Log.d("VigorAP","blockEntries is" + blockEntries);

        }
        else {
            if(general_property.is_router) {
                if (bandType == 1) {
                    prefix = "InternetGatewayDevice.X_00507F_WirelessLAN";
                    clientNum = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries");
                } else if (bandType == 2) {
                    prefix = "InternetGatewayDevice.X_00507F_WirelessLAN_5G";
                    clientNum = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G.StationList.StationNumberOfEntries");
                }
            }
            else {
                // Each band sets the station list prefix (ending in a dot so index follows
                // directly), its station count and that band's AccessControl row count.
                if (bandType == 1) {
                    prefix = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationList.";
                    clientNum = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationListNumberOfEntries");

                    /**
                     * Get blockEntries
                     */
                    blockEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_24G_preifx + ".AccessControlNumberOfEntries");
                } else if (bandType == 2) {
                    prefix = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationList.";
                    clientNum = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationListNumberOfEntries");

                    /**
                     * Get blockEntries
                     */
                    blockEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_5G_preifx + ".AccessControlNumberOfEntries");
                }else if (bandType == 3) {
                    prefix = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationList.";
                    clientNum = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationListNumberOfEntries");

                    blockEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_5G2_preifx + ".AccessControlNumberOfEntries");
                }

            }
            // Draws from prefix and the intent's index before the first poll refreshes them.
            setStationData();
        }

        mBlock.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Only turning the switch on does anything; turning it off sends no
                        // request.
                        if (isChecked) {
                            // Polling stops first so a poll reply can't redraw while the block is
                            // being written.
                            mHandler.removeCallbacks(mStatusChecker);

                            // Two bands by default, three when general_property.has_5G_2 is set;
                            // filter strings are built for each band before blockStation queues
                            // their writes.
                            int size = 2;
                            if(general_property.has_5G_2){size =3;}
                            for(int i =1;i<=size;i++)
                                setNewMACFilterArr(i);

                            blockStation(size);

                        }
                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.ClientStationDetail);
        this_instance = this;
        // Runs the first poll at once, and it then reposts itself every mInterval ms.
        mStatusChecker.run();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending poll; a request already started can still deliver its result to the
        // handler.
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Fills the views from StationListDetail row idx (1-based) using the DataManager cache filled
     * by the last poll. The channel is not set here; setMeshStationChannel supplies it.
     */
    private void set_mesh_station_list_detail(int idx) {
        Log.d("VigorAP", "Main Client:" + "batch_set_mesh_station_list_detail()");
        String access_mac;
        String access_ssid;
        String access_rssi;
        String access_hostname;
        String access_vendor;
        String access_tx_rate;
        String access_rx_rate;
        String access_tx_bytes;
        String access_rx_bytes;
        String access_assoc_time;

        access_mac = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + String.valueOf(idx) + ".MACAddress");

        access_ssid = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + String.valueOf(idx) + ".SSID");

        access_rssi = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + String.valueOf(idx) + ".RSSI");

        access_hostname = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + String.valueOf(idx) + ".Hostname");

        access_vendor = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + String.valueOf(idx) + ".Vendor");

        access_tx_rate = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + String.valueOf(idx) + ".TxRate");

        access_rx_rate = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + String.valueOf(idx) + ".RxRate");

        access_tx_bytes = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + String.valueOf(idx) + ".TxBytes");

        access_rx_bytes = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + String.valueOf(idx) + ".RxBytes");

        access_assoc_time = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + String.valueOf(idx) + ".AssocTime");

        DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationList." + 1 + ".all");

        // An empty RSSI is used as the marker for a row with no data, though the views are still
        // filled from it.
        if (access_rssi.equals(""))
            Log.d("VigorAP", "Main Client:" + "set_station_list_detail() idx=" + idx + " Empty Data");
        else
            Log.d("VigorAP", "Main Client:" + "set_station_list_detail() idx=" + idx + " Band_type:" + " mac=" + access_mac + "|-|"
                    + "ssid:" + access_ssid + "|-|" + "rrsi:" + access_rssi + "..." + access_hostname + " vendor:" + access_vendor);

        // RSSI is split on "%" so "75%" becomes "75" and is shown again with "%" added; text with
        // no "%" keeps its whole value.
        String[] array_access_rssi = access_rssi.split("%");

        // -80 is kept when the text before "%" isn't an integer.
        float real_rssi = -80;
        try {
            real_rssi = Integer.parseInt(array_access_rssi[0]);
        } catch (NumberFormatException e) {
            Log.d("VigorAP", "Main Client:" + "set_mesh_search_list_detail() real_rssi_num is not int");
        }

        // A hostname other than "N/A" or "---" wins; otherwise a usable vendor (not empty, "0" or
        // "N/A") is shown; if neither is usable the raw hostname is shown anyway.
        if ((!access_hostname.equals("N/A") && !access_hostname.equals("---")) || (!access_vendor.equals("") && !access_vendor.equals("0") && !access_vendor.equals("N/A"))) {
            if (!access_hostname.equals("N/A") && !access_hostname.equals("---"))
                mDeviceName.setText(access_hostname);
            else {
                mDeviceName.setText(access_vendor);
                // For one vendor value the name becomes hostname plus the last three MAC octets:
                // for a 17-character "AA:BB:CC:DD:EE:FF", substring(9, 17) gives "DD:EE:FF", and a
                // shorter MAC throws.
                if (access_vendor.equals("Apple"))
                    mDeviceName.setText(access_hostname + "_" + access_mac.substring(9, 17));
            }
        }
        else
            mDeviceName.setText(access_hostname);

        mVendor.setText(access_vendor);
        mSSID.setText(access_ssid);
        mRSSI.setText(array_access_rssi[0]+"%");
        mTxRate.setText(access_tx_rate);
        mRxRate.setText(access_rx_rate);

        // Tx share of total usage: with tx 300, rx 700 and no total from the intent, usage_total
        // becomes 1000 and the text is the formatted 300 bytes plus "30%". A share that rounds to
        // 0 is shown as 1%, and empty or "0" counters show "0 MB, 0%".
        if (!access_tx_bytes.isEmpty() && !access_tx_bytes.equals("0")) {

            if(usage_total == 0){
                usage_total = Long.valueOf(access_tx_bytes) + Long.valueOf(access_rx_bytes);
            }

            // When usage_total is still 0 here, both counters must parse as longs because the
            // total is their sum.
            double percent = (((double) Long.parseLong(access_tx_bytes) / usage_total) * 100);
            String p = String.valueOf((int) Math.round(percent));
            if(p.equals("0")){
                p = "1";
            }
            mTxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(access_tx_bytes))+", "+ p+"%");
            // When the intent's total is below the current counters the share exceeds 100 and is
            // recomputed from the current tx+rx: tx 600 with usage_total 500 gives 120, then with
            // rx 400 it becomes 600/1000 = 60%. usage_total itself is left unchanged.
            if(percent > 100){
                percent = (double) Long.valueOf(access_tx_bytes) / ( Long.valueOf(access_rx_bytes)+Long.valueOf(access_tx_bytes)) * 100;
                p = String.valueOf((int) Math.round(percent));
                if(p.equals("0")){
                    p = "1";
                }
                mTxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(access_tx_bytes))+", "+ p+"%");
            }
        } else {
            mTxBytes.setText("0 MB, 0%");
        }

        // Rx follows the same rules as Tx, including the recount against current tx+rx when the
        // share exceeds 100.
        if (!access_rx_bytes.isEmpty() && !access_rx_bytes.equals("0")) {

            if(usage_total == 0){
                usage_total = Long.valueOf(access_tx_bytes) + Long.valueOf(access_rx_bytes);
            }

            double percent =(((double) Long.parseLong(access_rx_bytes) / usage_total) * 100);
            String p = String.valueOf((int) Math.round(percent));
            if(p.equals("0")){
                p = "1";
            }
            mRxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(access_rx_bytes))+", "+ p+"%");
            if(percent > 100){
                percent =(double) Long.valueOf(access_rx_bytes) / ( Long.valueOf(access_rx_bytes)+Long.valueOf(access_tx_bytes)) * 100;
                p = String.valueOf((int) Math.round(percent));
                if(p.equals("0")){
                    p = "1";
                }
                mRxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(access_rx_bytes))+", "+ p+"%");
            }
        } else {
            mRxBytes.setText("0 MB, 0%");
        }

        // AssocTime is parsed as an int and formatted by convertSecondsTime; empty or "0" shows a
        // zero duration.
        if (!access_assoc_time.equals("") && !access_assoc_time.equals("0"))
            mVisit.setText(PaserUtilities.convertSecondsTime(Integer.valueOf(access_assoc_time)));
        else
            mVisit.setText("0d 00:00:00");
    }

    /**
     * Parses one station out of a StationList ".all" string: s is split on ";" into per-station
     * segments and the segment at position station is split on ",". By position the fields are 0
     * MAC, 1 count, 4 vendor, 5 SSID, 6 RSSI, 7 TxRate, 8 RxRate, 9 channel and 10 hostname;
     * missing trailing fields keep the defaults set below.
     */
    private void setMeshStationData(String station, String s){
        String[] myElementsArray = s.split(";");
        // station must be a 0-based segment position within range, or the lookup throws.
        String[] myElementsArrayTwo = myElementsArray[Integer.parseInt(station)].split(",");
        int num_of_nodes_client = 0;
        try {
            if(myElementsArrayTwo.length >= 2)
                num_of_nodes_client = Integer.parseInt(myElementsArrayTwo[1]);
        } catch (NumberFormatException e) {
            Log.d("VigorAP", "ClientStationDetail:" + "set_mesh_search_list() num_of_nodes_client is not int");
        }

        // Nothing is redrawn when field 1 is missing, not a number, or 0, so the views keep their
        // previous values.
        if (num_of_nodes_client != 0) {
            String access_mac = myElementsArrayTwo[0];
            String access_connect_node;
            if(myElementsArrayTwo.length >= 3)
                access_connect_node = myElementsArrayTwo[2];
            String access_disconnect_time;
            if(myElementsArrayTwo.length >= 4)
                access_disconnect_time = myElementsArrayTwo[3];
            String access_device = "N/A";
            if(myElementsArrayTwo.length >= 5)
                access_device = myElementsArrayTwo[4];
            String access_SSID = "N/A";
            if(myElementsArrayTwo.length >= 6)
                access_SSID = myElementsArrayTwo[5];
            String access_RSSI = "0%";
            if(myElementsArrayTwo.length >= 7)
                access_RSSI = myElementsArrayTwo[6];

            String[] array_access_rssi;
            // A dBm reading keeps three characters from the first '-', so "-65dBm" yields "-65";
            // the shown text is still the full reading.
            if (access_RSSI.contains("dBm")) {
                array_access_rssi = new String[2];
                array_access_rssi[0] = access_RSSI.substring(access_RSSI.indexOf('-'), access_RSSI.indexOf('-') + 3);
            }
            else
                array_access_rssi = access_RSSI.split("%");

            int real_rssi = 0;
            String access_show_rssi;
            // A bare number gets "%" appended ("70" shows "70%"), text already holding "dBm" or
            // "%" is shown as is, and an empty value shows "0%".
            if(!access_RSSI.equals("")) {
                if (!access_RSSI.contains("dBm") && !access_RSSI.contains("%")) {
                    access_show_rssi = access_RSSI + "%";
                    try {
                        real_rssi = Integer.parseInt(array_access_rssi[0]);
                    } catch (NumberFormatException e) {
                        Log.d("VigorAP", "RSSINum is not int");
                    }
                    // Negative bare numbers are passed to general_property.judge_rssi_percentage;
                    // the shown text stays the number plus "%".
                    if(real_rssi<0)
                        general_property.judge_rssi_percentage(real_rssi);
                } else
                    access_show_rssi = access_RSSI;
            }
            else{
                access_show_rssi = "0%";
            }

            String access_TxRate = "0";
            if(myElementsArrayTwo.length >= 8)
                access_TxRate = myElementsArrayTwo[7];

            String access_RxRate = "0";
            if(myElementsArrayTwo.length >= 9)
                access_RxRate = myElementsArrayTwo[8];

            String access_Channel = "N/A";
            if(myElementsArrayTwo.length >= 10)
                access_Channel = myElementsArrayTwo[9];

            String access_hostname = "N/A";
            if(myElementsArrayTwo.length >= 11)
                access_hostname = myElementsArrayTwo[10];

            // Rates are shown unconverted with a Kbps suffix; missing fields show "0 Kbps".
            String show_access_TxRate = access_TxRate+" Kbps";
            String show_access_RxRate = access_RxRate+" Kbps";

            mDeviceName.setText(access_hostname);
            mVendor.setText(access_device);
            mSSID.setText(access_SSID);
            mChannel.setText(access_Channel);
            mRSSI.setText(access_show_rssi);
            mTxRate.setText(show_access_TxRate);
            mRxRate.setText(show_access_RxRate);
        }
    }

    /**
     * Reads the StationList row that holds MAC, so the channel comes from the station's own
     * row.
     */
    private void setMeshStationChannel(String idx){
        // getMeshStationIndex is run again to find the row; idx from the caller is the segment
        // position in it. Only the channel at position 9 is taken from that segment.
        String station = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationList." + getMeshStationIndex()[0] + ".all");
        String[] myElementsArray = station.split(";");
        String[] myElementsArrayTwo = myElementsArray[Integer.parseInt(idx)].split(",");
        int num_of_nodes_client = 0;
        try {
            if(myElementsArrayTwo.length >= 2)
                num_of_nodes_client = Integer.parseInt(myElementsArrayTwo[1]);
        } catch (NumberFormatException e) {
            Log.d("VigorAP", "ClientStationDetail:" + "set_mesh_search_list() num_of_nodes_client is not int");
        }

        // Same rule as setMeshStationData: a zero or missing field 1 leaves the channel unchanged.
        if (num_of_nodes_client != 0) {
            String access_Channel = "N/A";
            if(myElementsArrayTwo.length >= 10)
                access_Channel = myElementsArrayTwo[9];
            mChannel.setText(access_Channel);
        }
    }

    /**
     * Redraws from the per-band station list, where every key is prefix + index + field; for
     * example the 5 GHz AP prefix with index "3" reads row 3 of that band.
     */
    private void setStationData(){
        String vendor = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), prefix + index + ".Vendor");
        String ssid = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), prefix + index + ".SSID");
        String rssi = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), prefix + index + ".RSSI");
        // Keeps the text up to and including the first "%", so "80%" stays "80%"; with no "%"
        // indexOf is -1 and the result is empty.
        String re_rssi = rssi.substring(0, rssi.indexOf("%")+1);
        String txrate = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), prefix + index + ".TxRate")+" Kbps";
        String rxrate = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), prefix + index + ".RxRate")+" Kbps";
        String assocTime = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), prefix + index + ".AssocTime");
        String txbytes = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), prefix + index + ".TxBytes");
        String rxbytes = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), prefix + index + ".RxBytes");

        // The channel isn't read per station here: it is the band's general ChannelNum, chosen by
        // matching prefix below.
        String channel_24 = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_24G_preifx + ".General.ChannelNum");
        String load_24 = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_24G_preifx + ".General.ChannelLoad");

        String channel_5 = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_5G_preifx + ".General.ChannelNum");
        String load_5 = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_5G_preifx + ".General.ChannelLoad");

        String channel_5_2 = "";
        String load_5_2;
        if(general_property.has_5G_2){
            channel_5_2 = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_5G2_preifx + ".General.ChannelNum");
            load_5_2 = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_5G2_preifx + ".General.ChannelLoad");
        }

        if (prefix.equals("InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationList.")) {
            mChannel.setText(channel_24);
        } else if (prefix.equals("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationList.")) {
            mChannel.setText(channel_5);
        } else if (prefix.equals("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationList.")) {
            mChannel.setText(channel_5_2);
        }
        mVendor.setText(vendor);
        mSSID.setText(ssid);
        mRSSI.setText(re_rssi);
        mTxRate.setText(txrate);
        mRxRate.setText(rxrate);

        // The Tx/Rx share follows the same rules as in set_mesh_station_list_detail, using this
        // band's counters.
        if (!txbytes.isEmpty() && !txbytes.equals("0")) {
            if(usage_total == 0){
                usage_total = Long.valueOf(txbytes) + Long.valueOf(rxbytes);
            }
            double percent = (((double) Long.parseLong(txbytes) / usage_total) * 100);
            String p = String.valueOf((int) Math.round(percent));
            if(p.equals("0")){
                p = "1";
            }
            mTxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(txbytes))+", "+ p+"%");
            if(percent > 100){
                percent = (double) Long.valueOf(txbytes) / ( Long.valueOf(txbytes)+Long.valueOf(rxbytes)) * 100;
                p = String.valueOf((int) Math.round(percent));
                if(p.equals("0")){
                    p = "1";
                }
                mTxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(txbytes))+", "+ p+"%");
            }
        } else {
            mTxBytes.setText("0 MB, 0%");
        }

        if (!rxbytes.isEmpty() && !rxbytes.equals("0")) {

            if(usage_total == 0){
                usage_total = Long.valueOf(txbytes) + Long.valueOf(rxbytes);
            }
            double percent =(((double) Long.parseLong(rxbytes) / usage_total) * 100);
            String p = String.valueOf((int) Math.round(percent));
            if(p.equals("0")){
                p = "1";
            }
            mRxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(rxbytes))+", "+ p+"%");
            if(percent > 100){
                percent =(double) Long.valueOf(rxbytes) / ( Long.valueOf(rxbytes)+Long.valueOf(txbytes)) * 100;
                p = String.valueOf((int) Math.round(percent));
                if(p.equals("0")){
                    p = "1";
                }
                mRxBytes.setText(PaserUtilities.bytesIntoHumanReadable(Long.valueOf(rxbytes))+", "+ p+"%");
            }
        } else {
            mRxBytes.setText("0 MB, 0%");
        }

        if (!assocTime.equals("") && !assocTime.equals("0"))
            mVisit.setText(PaserUtilities.convertSecondsTime(Integer.valueOf(assocTime)));
        else
            mVisit.setText("0d 00:00:00");
    }


    /**
     * Queues a two-step read for the current band, a station count and then the station details,
     * ending in a Done step that posts PostData back to update_UI_handler. Batch_Start_Index and
     * Batch_End_Index are shared fields on general_property, set to 0 and numOfNodes before the
     * Client starts.
     */
    private void getStationList(int numOfNodes) {
        Log.d("VigorAP", "ClientStationDetail:getStationList()");
        device_info device = (device_info) getApplicationContext();
        Queue<FSMStates> queue = new LinkedList<>();
        general_property.Batch_Start_Index = 0;
        general_property.Batch_End_Index = numOfNodes;

        // With bandType outside 1 to 3 only the Done step is queued, so the reply redraws from the
        // existing cache.
        if(bandType == 1) {
            queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumberOfStation, null));
            queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDetailOfStation, null));
        }
        else if(bandType == 2){
            queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumber5GOfStation, null));
            queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDetail5GOfStation, null));
        }
        else if(bandType == 3) {
            queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumber5G2OfStation, null));
            queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDetail5G2OfStation, null));
        }
        queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));
        // The Request names this activity as the receiver of results; the endpoint and credentials
        // come from the application object cast to device_info.
        Client client = new Client(
                true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), queue, true, this),
                device.get_tr069_protocol(),
                device.get_tr069_url(),
                device.get_device_mac(),
                device.get_device_account(),
                device.get_device_pwd()
        );
        client.start();
    }


    /**
     * First stage of a mesh poll: it refreshes both entry counts, then the Done step posts
     * BatchGetMeshData, whose handler finds the station and calls getMeshStationList.
     */
    private void getMeshStationEntries(){
        Log.d("VigorAP","ClientStationDetail:getMeshStationEntries()");
        device_info device = (device_info) getApplicationContext();
        Queue<FSMStates> queue = new LinkedList<>();
        queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNewNumberOfMeshListEntry, null));
        queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumberOfMeshListEntry, null));
        queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.BatchGetMeshData));
        Client client = new Client(
                true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), queue,true,this),
                device.get_tr069_protocol(),
                device.get_tr069_url(),
                device.get_device_mac(),
                device.get_device_account(),
                device.get_device_pwd()
        );
        client.start();
    }

    /**
     * Second stage of a mesh poll: start and end are both set to numOfNodes so a single 1-based
     * row is fetched, and the reply posts PostData.
     */
    private void getMeshStationList(int numOfNodes) {
        Log.d("VigorAP", "ClientStationDetail:getMeshStationList()");
        device_info device = (device_info) getApplicationContext();
        Queue<FSMStates> queue = new LinkedList<>();
        general_property.Batch_Start_Index = numOfNodes;
        general_property.Batch_End_Index = numOfNodes;

        // Devices that fill StationListDetail get the GetNewDetailMeshOfStation step before
        // GetDetailMeshOfStation; others get only the latter.
        if(!DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail." + 1 + ".MACAddress").isEmpty()) {
            queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNewDetailMeshOfStation, null));
            queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDetailMeshOfStation, null));
        }
        else{
            queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDetailMeshOfStation, null));
        }
        queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));
        Client client = new Client(
                true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), queue, true, this),
                device.get_tr069_protocol(),
                device.get_tr069_url(),
                device.get_device_mac(),
                device.get_device_account(),
                device.get_device_pwd()
        );
        client.start();
    }

    /**
     * Finds the 1-based row in the band's station list whose MACAddress equals MAC and stores it
     * in index; with no match or a zero count, index keeps its previous value. It relies on the
     * prefix set in onCreate.
     */
    private void get_station_index(){
        int entries = 0;

        if(general_property.is_router) {
            if (bandType == 1) {
                entries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries");
            } else if (bandType == 2) {
                entries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G.StationList.StationNumberOfEntries");
            }
        }

        else{
            if(bandType == 1) {
                entries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationListNumberOfEntries");
            }
            else if(bandType == 2) {
                entries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationListNumberOfEntries");
            }
            else if(bandType == 3) {
                entries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationListNumberOfEntries");
            }

        }
        for(int i =1 ;i<= entries;i++){
            String mac = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), prefix + i + ".MACAddress");
            // The first matching row wins, so a MAC listed twice resolves to the lower row.
            if(MAC.equals(mac)){
                index = String.valueOf(i);
                break;
            }
        }
    }

    /**
     * Returns {row, segment} as strings: rows 1 to meshStationListEntries of StationList are
     * scanned, and in a row whose text contains MAC the ";" segment holding it gives the 0-based
     * position. For example, row 2 "aa,1;bb,1" with MAC "bb" yields {"2", "1"}.
     */
    private String[] getMeshStationIndex() {
        String[] find = new String[2];
        for (int x = 1; x <= meshStationListEntries; x++) {
            String station = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationList." + x + ".all");
            // Matching is by substring, and a later matching row overwrites an earlier one; with
            // no match both slots stay null.
            if (station.contains(MAC)) {
                find[0] = String.valueOf(x);
                String[] b = station.split(";");
                for (int j = 0; j < b.length; j++) {
                    if (b[j].contains(MAC)) {
                        find[1] = String.valueOf(j);
                    }
                }
            }
        }
        return find;
    }

    /**
     * Queues block-list writes for 2.4 GHz and 5 GHz, plus the second 5 GHz band when size is 3,
     * and ends with SaveComplete. The new*BlockListArray fields must be filled first, since the
     * getters read them by index.
     */
    private void blockStation(int size){
        Log.d("VigorAP", "ClientStationDetail: blockStation()");
        device_info device = (device_info) getApplicationContext();
        Queue<FSMStates> queue = new LinkedList<>();
        queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Set24GBlockList, null));
        queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Set5GBlockList, null));
        if(size == 3)
            queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Set5G2BlockList, null));
        queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
        Client client = new Client(
                true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), queue, true, get_instance()),
                device.get_tr069_protocol(),
                device.get_tr069_url(),
                device.get_device_mac(),
                device.get_device_account(),
                device.get_device_pwd()
        );
        client.start();
    }

    /**
     * Builds, for each AccessControl row of one band, the filter string that adds MAC to that row.
     * Filters are kept in batches of 64: when the row's filter count is a multiple of 64, 0
     * included, a new batch is started and the string is the next batch number, ";" and MAC, so 64
     * entries in batch 1 gives "2;" + MAC.
     */
    private void setNewMACFilterArr(int bandtype) {

        ArrayList<String> new_array = new ArrayList<>();
        String AP_preifx = "";
        if(bandtype == 1)
            AP_preifx = Constants.wireless_24G_preifx;
        else if(bandtype == 2)
            AP_preifx = Constants.wireless_5G_preifx;
        else if(bandtype == 3)
            AP_preifx = Constants.wireless_5G2_preifx;

        for (int i = 1; i <= blockEntries; i++) {
            int entries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), AP_preifx + ".AccessControl." + i + ".MACAddressFilterNumberOfEntries");
            int batch = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), AP_preifx + ".AccessControl." + i + ".MACAddressBatchNumberOfEntries");
            String newMAC;
            if ((entries % 64) == 0) {
                batch++;
                newMAC = batch + ";" + MAC;
            } else {
                // Otherwise MAC is appended with ";" to the MACAddress text of the current batch.
                newMAC = "";
                newMAC = newMAC + DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), AP_preifx + ".AccessControl." + i + ".MACAddressBatch." + batch + ".MACAddress");
                newMAC = newMAC + ";" + MAC;
            }
            new_array.add(newMAC);
        }

        // The result replaces the band's list; bandtype outside 1 to 3 builds from an empty prefix
        // and stores nothing.
        if(bandtype == 1)
            new24gBlockListArray = new_array;
        else if(bandtype == 2)
            new5gBlockListArray = new_array;
        else if(bandtype == 3)
            new5g2BlockListArray = new_array;
    }

    /**
     * Two pairs per AccessControl row, Policy set to blockPolicy and MACAddressFilterAll set to
     * that row's new string, followed by one MeshNetwork.SyncConfig pair; with blockEntries 0 only
     * the SyncConfig pair is returned.
     */
    public ArrayList<Pair<String, String>> get_set_24g_block_list() {
        Log.d("VigorAP", "ClientStationDetail: get_set_24g_block_list()");
        ArrayList<Pair<String, String>> set_block_list = new ArrayList<Pair<String, String>>();
        for(int i =1;i<=blockEntries;i++){
            set_block_list.add(new Pair<>(Constants.wireless_24G_preifx+".AccessControl."+i+".Policy",blockPolicy));
            set_block_list.add(new Pair<>(Constants.wireless_24G_preifx+".AccessControl."+i+".MACAddressFilterAll",new24gBlockListArray.get(i-1)));
        }
        set_block_list.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "customZ6,Z7"));
        return set_block_list;
    }

    /**
     * Same layout as the 2.4 GHz list, using the 5 GHz prefix and new5gBlockListArray.
     */
    public ArrayList<Pair<String, String>> get_set_5g_block_list() {
        Log.d("VigorAP", "ClientStationDetail: get_set_5g_block_list()");
        ArrayList<Pair<String, String>> set_block_list = new ArrayList<Pair<String, String>>();

        for(int i =1;i<=blockEntries;i++){
            set_block_list.add(new Pair<>(Constants.wireless_5G_preifx+".AccessControl."+i+".Policy",blockPolicy));
            set_block_list.add(new Pair<>(Constants.wireless_5G_preifx+".AccessControl."+i+".MACAddressFilterAll",new5gBlockListArray.get(i-1)));
        }
        set_block_list.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "customZ6,Z7"));
        return set_block_list;
    }

    /**
     * Same layout again for the second 5 GHz band; it reads new5g2BlockListArray, which is built
     * only when has_5G_2 was set.
     */
    public ArrayList<Pair<String, String>> get_set_5g2_block_list() {
        Log.d("VigorAP", "ClientStationDetail: get_set_5g2_block_list()");
        ArrayList<Pair<String, String>> set_block_list = new ArrayList<Pair<String, String>>();
        for(int i =1;i<=blockEntries;i++){
            set_block_list.add(new Pair<>(Constants.wireless_5G2_preifx+".AccessControl."+i+".Policy",blockPolicy));
            set_block_list.add(new Pair<>(Constants.wireless_5G2_preifx+".AccessControl."+i+".MACAddressFilterAll",new5g2BlockListArray.get(i-1)));
        }
        set_block_list.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "customZ6,Z7"));
        return set_block_list;
    }

    /**
     * Reports a failed retry as a RetryFail message with isSuccessful false, so the handler shows
     * the timeout toast on its own thread.
     */
    public void retry() {
        Message msg = new Message();
        UpdateUIMessage obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        msg.obj = obj;
        update_UI_handler.sendMessage(msg);
    }

    /**
     * Receives request results: info is wrapped in a Message so update_UI_handler processes it on
     * its looper thread instead of the caller's.
     */
    public void send_update_UI_message(UpdateUIMessage info) {
        Message msg = new Message();
        msg.obj = info;
        update_UI_handler.sendMessage(msg);
    }
}

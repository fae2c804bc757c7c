/*
 * An activity that lists the MAC addresses blocked in the device's wireless access-control tables,
 * lets the user tick entries to unblock, and writes the remaining lists back. onStart queues a
 * batch of get messages on a Client, and results come back through send_update_UI_message into
 * update_UI_handler, whose PostData case builds blockList per band with setBlockList and binds it
 * to the RecyclerView. On confirmation, saveBlockList snapshots each band's remaining MACs into
 * blockList24G, blockList5G and blockList5G2, and unblockStation queues set messages; the public
 * get_set_*_unblock_list methods turn those snapshots into parameter pairs, so the snapshots must
 * be filled first. The load and save flows share the progress dialog, fail_count and
 * retry_request.
 */
package com.Altabex.altabex.vigormesh;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

public class main_setup_block_list_setup extends AppCompatActivity {

    /**
     * Set to the running activity in onStart and returned by get_instance, so code holding only
     * the class can reach the current screen.
     */
    private static main_setup_block_list_setup this_instance = null;
    /**
     * Rows shown in the list. PostData appends to it, and each item's checked flag is later read
     * by saveBlockList.
     */
    private ArrayList<BlockItem> blockList;
    /**
     * Per-band snapshots taken on confirmation: the outer index is the access-control object
     * number minus one, and the inner list holds batch strings such as "1;MAC;MAC".
     */
    private ArrayList<ArrayList<String>> blockList24G, blockList5G, blockList5G2;
    private TextView mBlockedNum;
    private RecyclerView mBlockListView;
    private BlockListAdapter blockListAdapter;
    private Button mUnblockBtn;
    /**
     * One dialog serves both loading and saving; it is also handed to
     * EventDispatcher.setLoadingTimer on every attempt.
     */
    private custom_progress_dialog m_progress_dialog_saving = null;
    /**
     * Counts retries after DeviceNoResponse and is reset whenever a request is started fresh; the
     * handler retries only while it is below 3.
     */
    private int fail_count = 0;
    /**
     * Raised on each retry() call. Calls made while it is 0 or 1 ask for a retry, and later calls
     * report RetryFail.
     */
    private int lose_socket_count = 0;
    /**
     * Re-issues whichever request was last started fresh, load or unblock, with retry=true so the
     * dialog and fail_count carry over.
     */
    private Callable<Void> retry_request = null;
    /**
     * Only access-control objects whose Policy equals this string contribute rows to the list.
     */
    private final String blockPolicy = "Blocked_MAC_address_filter";
    /**
     * 3 when a second 5G radio exists, otherwise 2; it bounds every loop over bands 1..bandNum and
     * sets how many set messages are sent.
     */
    private int bandNum = (general_property.has_5G_2) ? 3 : 2;

    /**
     * Initialization, set view.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setup_block_list_setup);

        mBlockedNum = findViewById(R.id.main_setup_block_list_number_value);
        mBlockListView = findViewById(R.id.main_setup_block_list_recycler_view);
        mUnblockBtn = findViewById(R.id.btn_unblock_block_list);

        mUnblockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext())
                        .setTitle("UnBlock")
                        .setMessage("Do you want to unblock your clients?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Snapshot every band before the request starts, because the
                                // get_set_*_unblock_list methods index these fields; bands 1, 2
                                // and 3 are 2.4G, 5G and 5G-2.
                                for (int band = 1; band <= bandNum; band++) {
                                    if (band == 1) {
                                        blockList24G = saveBlockList(band);
                                    } else if (band == 2) {
                                        blockList5G = saveBlockList(band);
                                    } else if (band == 3) {
                                        blockList5G2 = saveBlockList(band);
                                    }
                                }
                                // One request sets every band, so the screen closes on its result.
                                unblockStation(bandNum, false);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                alert.show();
            }
        });
    }

    /**
     * Start activity, load view data from the device.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Starts empty on every start because the PostData case appends to it rather than
        // replacing it.
        blockList = new ArrayList<>();
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_setup_block_list_setup);
        this_instance = this;
        // The count shows 0 until PostData has replaced it with the real number of rows.
        mBlockedNum.setText("0");
        // retry=false creates a new dialog and resets fail_count for this load.
        get_block_list(false);
    }

    /**
     * get current settings in device.
     * @param retry : whether retry
     */
    private void get_block_list(boolean retry) {
        Log.d("VigorAP", "main_setup_block_list_setup: get_block_list()");
        device_info mDevice = (device_info) getApplicationContext();
        // Order of fetches: batch count, device objects (used for names), per-band entry counts,
        // then each band's lists. The final Done state carries PostData, the case in
        // update_UI_handler that reads these values.
        Queue<FSMStates> NextActions = new LinkedList<>();
        NextActions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDevObjBatchNum,
                null));
        NextActions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDevObj,
                null));
        NextActions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetBlockListEntries,
                null));
        NextActions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Get24GBlockList,
                null));
        NextActions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Get5GBlockList,
                null));
        // The 5G-2 list is fetched only when has_5G_2 is set, which is also the case where bandNum
        // is 3.
        if (general_property.has_5G_2)
            NextActions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Get5G2BlockList,
                    null));
        NextActions.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));
        // The Request is given this activity along with the selected CPE index and the device's
        // protocol, URL, MAC and credentials.
        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), NextActions,
                true, this), mDevice.get_tr069_protocol(),
                mDevice.get_tr069_url(), mDevice.get_device_mac(),
                mDevice.get_device_account(), mDevice.get_device_pwd()).start();

        // Only a fresh attempt creates the dialog and the retry closure, so retries reuse them and
        // fail_count keeps rising across them.
        if (!retry) {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_saving.show();
            fail_count = 0;
            retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fail_count++;
                    Log.d("get_block_list", "fail_count:" + fail_count);
                    get_block_list(true);
                    return null;
                }
            };
        }
        // Re-armed on every attempt, retries included.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    /**
     * get current block list from DataManager.
     * @param bandType : 1 - 2.4G, 2 - 5G, 3 - 5G2
     * @return blockList (MAC, band, SSID, device name)
     */
    private ArrayList<BlockItem> setBlockList(int bandType) {
        // Builds rows only from values already cached in DataManager; nothing is requested here.
        ArrayList<BlockItem> tmpList = new ArrayList<>();
        String prefix = "";
        if (bandType == 1) {
            prefix = Constants.wireless_24G_preifx;
        } else if (bandType == 2) {
            prefix = Constants.wireless_5G_preifx;
        } else if (bandType == 3) {
            prefix = Constants.wireless_5G2_preifx;
        }
        // A bandType outside 1–3 leaves the prefix empty, so every lookup below uses bare paths.
        int numOfBlockObj = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                prefix + ".AccessControlNumberOfEntries");
        int numOfDeviceBatch = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatchNumberOfEntries");

        // Access-control objects are numbered from 1. The object number i is stored as the item's
        // ssid, and saveBlockList later matches on it.
        for (int i = 1; i <= numOfBlockObj; i++) {
            String ACpolicy = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                    prefix + ".AccessControl." + i +".Policy");
            // Objects with any other policy are skipped completely.
            if (ACpolicy.equals(blockPolicy)) {
                int numOfBlockEntry = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                        prefix + ".AccessControl." + i +".MACAddressFilterNumberOfEntries");

                for (int j = 1; j <= numOfBlockEntry; j++) {
                    String MAC = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                            prefix + ".AccessControl." + i +".MACAddressFilter." + j + ".MACAddress");
                    // Empty MAC slots in the filter table produce no row.
                    if (!MAC.isEmpty()) {
                        BlockItem item = new BlockItem(bandType, i);
                        item.setMAC(MAC);
                        tmpList.add(item);
                    }
                }
            }
        }

        // Each batch List string is searched for each row's MAC. Rows never matched keep the
        // default name "*", and a MAC that appears in several batches takes its name from the last
        // one.
        for (int i = 1; i <= numOfDeviceBatch; i++) {
            String nameField = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                    "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatch." + i + ".List");
            for (BlockItem item : tmpList) {
                if (nameField.contains(item.getMAC())) {
                    // Example: if the MAC starts at index 10, the name starts at 28 and runs up to
                    // the first comma at or after 28. The name must be followed by a comma in the
                    // string.
                    int headIdx = nameField.indexOf(item.getMAC());
                    /* skip the 17-character MAC and the separator after it: 18 */
                    int endIdx = headIdx + 18;
                    item.setDeviceName(nameField.substring(endIdx, nameField.indexOf(",", endIdx)));
                }
            }
        }

        return tmpList;
    }

    /**
     * adapter for block list
     */
    private class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> {

        /**
         * Holds the list passed in, which is blockList itself, so checkbox changes set flags on
         * the same objects that saveBlockList reads.
         */
        private final List<BlockItem> blockListItems;

        // Adapter class initializer
        public BlockListAdapter(ArrayList<BlockItem> list) {
            blockListItems = list;
        }

        @Override
        public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.block_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            final BlockItem blockItem = blockListItems.get(position);
            String ssid = "SSID";
            String band = "";

            // Any band other than 1 or 2 is labelled 5G-2.
            if (blockItem.getBand() == 1) {
                band = "2.4G";
            } else if (blockItem.getBand() == 2) {
                band = "5G";
            } else {
                band = "5G-2";
            }

            // ssid here is the access-control object number. Example: band 2, object 1 gives "5G
            // (SSID1)".
            ssid = band + " (" + ssid + blockItem.getSsid() + ")";

            holder.deviceName.setText(blockItem.getDeviceName());
            holder.MAC.setText(blockItem.getMAC());
            holder.ssid.setText(ssid);
            // Detach the old listener before setChecked. On a recycled holder it still points at
            // the previous row's item and would copy this row's state onto it.
            holder.unblock.setOnCheckedChangeListener(null);
            holder.unblock.setChecked(blockItem.isUnblocked());
            // Tapping anywhere on the row flips both the item's flag and the checkbox. The
            // checkbox listener set below then writes the same value again.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (blockItem.isUnblocked()) {
                        blockItem.setUnblock(false);
                        holder.unblock.setChecked(false);
                    } else {
                        blockItem.setUnblock(true);
                        holder.unblock.setChecked(true);
                    }
                }
            });
            holder.unblock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    blockItem.setUnblock(isChecked);
                }
            });
        }

        @Override
        public int getItemCount() {
            return blockList.size();
        }

        /* ViewHolder for Adapter class */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView deviceName, MAC, ssid;
            public CheckBox unblock;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                deviceName = itemView.findViewById(R.id.block_list_device_name);
                MAC = itemView.findViewById(R.id.block_list_device_mac);
                ssid = itemView.findViewById(R.id.block_list_ssid);
                unblock = itemView.findViewById(R.id.block_list_check);
            }
        }
    }

    /**
     * setup Block Adapter
     */
    private void setBlockListAdapter() {
        // A new adapter is built on each call, and the count label shows the total number of rows
        // across all bands.
        blockListAdapter = new BlockListAdapter(blockList);
        mBlockListView.setLayoutManager(new LinearLayoutManager(this));
        mBlockListView.setAdapter(blockListAdapter);
        // Lets the list scroll together with its enclosing layout instead of on its own.
        mBlockListView.setNestedScrollingEnabled(false);
        mBlockedNum.setText(String.valueOf(blockList.size()));
    }

    /**
     * save block list locally
     * @return List of Block list
     */
    private ArrayList<ArrayList<String>> saveBlockList(int bandType) {
        // One entry per access-control object (index i-1), each a list of batch strings ready to
        // be sent.
        ArrayList<ArrayList<String>> tmpList = new ArrayList<>();
        String prefix = "";
        if (bandType == 1) {
            prefix = Constants.wireless_24G_preifx;
        } else if (bandType == 2) {
            prefix = Constants.wireless_5G_preifx;
        } else if (bandType == 3) {
            prefix = Constants.wireless_5G2_preifx;
        }
        int numOfBlockObj = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                prefix + ".AccessControlNumberOfEntries");

        // Unlike setBlockList, objects of every policy are included here, so list positions line
        // up with object numbers in the get_set_* methods.
        for (int i = 1; i <= numOfBlockObj; i++) {
            int numOfBlockEntry = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                    prefix + ".AccessControl." + i +".MACAddressFilterNumberOfEntries");
            ArrayList<String> macList = new ArrayList<>();
            ArrayList<String> batchList = new ArrayList<>();
            // Collects the raw MAC values, empty slots included.
            for (int j = 1; j <= numOfBlockEntry; j++) {
                macList.add(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                        prefix + ".AccessControl." + i + ".MACAddressFilter." + j + ".MACAddress"));
            }

            /* delete unblock item */
            for (BlockItem item : blockList) {
                // For each ticked row of this band and object, the first equal MAC is removed, so
                // a duplicated MAC loses only one copy per row.
                if (item.isUnblocked() && item.getBand() == bandType && item.getSsid() == i) {
                    for (int j = 0; j < macList.size(); j++) {
                        if (item.getMAC().equals(macList.get(j))) {
                            macList.remove(j);
                            break;
                        }
                    }
                }
            }

            // Example: 130 MACs. At j=0 the text starts as "1;m0"; at j=64 it is pushed and
            // restarts as "2;m64"; at j=128 it restarts as "3;m128". The final add below gives
            // three strings in total.
            String contain1 = "";
            /* a new batch string is started every 64 entries */
            for (int j = 0; j < macList.size(); j++) {
                String value = macList.get(j);
                // Empty values are skipped, but they still count toward j and so toward the
                // 64-entry boundaries.
                if (!value.isEmpty()) {
                    if (j == 0) {
                        contain1 = "1;" + macList.get(j);
                    } else if (j % 64 == 0) {
                        batchList.add(contain1);
                        contain1 = (j / 64 + 1) + ";" + macList.get(j);
                    } else {
                        contain1 = contain1 + ";" + macList.get(j);
                    }
                }
            }
            // Always added, so every object has at least one string. An object with no MACs left
            // gets a single empty string, which get_set_* read as clear-all.
            batchList.add(contain1);
            tmpList.add(batchList);
        }
        return tmpList;
    }

    /**
     * modify and send unblock request to device
     * @param bandType: the number of bands to set, from 2.4G on
     * @param retry : whether retry
     */
    private void unblockStation(int bandType, boolean retry) {
        Log.d("VigorAP", "main_setup_block_list_setup: unblockStation()");
        device_info current_device = (device_info) getApplicationContext();

        Queue<FSMStates> NextActions = new LinkedList<FSMStates>();
        // bandType is a count of bands, not one band: 2 sends the 2.4G and 5G lists, and 3 adds
        // 5G-2.
        if (bandType >= 1) {
            NextActions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Set24GUnblockList,
                    null));
        }
        if (bandType >= 2) {
            NextActions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Set5GUnblockList,
                    null));
        }
        if (bandType >= 3) {
            NextActions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Set5G2UnblockList,
                    null));
        }
        // The Done state carries SaveComplete, and that case closes the screen whatever the
        // outcome.
        NextActions.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), NextActions,
                true, this), current_device.get_tr069_protocol(),
                current_device.get_tr069_url(), current_device.get_device_mac(),
                current_device.get_device_account(), current_device.get_device_pwd()).start();

        // As in get_block_list, only a fresh call creates the dialog and resets fail_count.
        if (!retry) {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_setting));
            m_progress_dialog_saving.show();
            fail_count = 0;
            retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The closure keeps the original band count, so a retry sends the same set of
                    // messages.
                    fail_count++;
                    unblockStation(bandType, true);
                    return null;
                }
            };
        }
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    /**
     * Retry the pending request, or report a timeout after repeated socket loss.
     */
    public void retry() {
        // Example: the first two calls send Retry, and the third and later calls send RetryFail.
        // Going through the handler moves the work onto the thread the handler was built on.
        Message msg = new Message();
        if (this.lose_socket_count < 2)
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        else
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        this.update_UI_handler.sendMessage(msg);
        this.lose_socket_count++;
    }

    /**
     * UI update handler
     */
    private final Handler update_UI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            UpdateUIMessage msg_obj = (UpdateUIMessage) msg.obj;
            switch (msg_obj.getActionToDo()) {
                case PostData:
                    Log.d("VigorAP", "main_setup_block_list_setup: " + "PostData");
                    // Rows are appended band by band, so the list shows all 2.4G entries first,
                    // then 5G, then 5G-2.
                    for (int i = 1; i <= bandNum; i++) {
                        for (BlockItem item: setBlockList(i)) {
                            blockList.add(item);
                        }
                    }
                    setBlockListAdapter();
                    if (m_progress_dialog_saving != null) {
                        m_progress_dialog_saving.dismiss();
                    }
                    break;
                case DeviceNoResponse:
                    try {
                        // With fail_count at 0, 1 or 2 the request is retried, which allows three
                        // retries; at 3 the user is told the device did not respond.
                        if (fail_count < 3) {
                            retry_request.call();
                        } else {
                            Log.d("VigorAP", "main_setup_block_list_setup:" + "Device no response");
                            Toast.makeText(main_setup_block_list_setup.this,
                                    getResources().getString(R.string.toast_device_no_response),
                                    Toast.LENGTH_LONG).show();

                            if (m_progress_dialog_saving != null) {
                                m_progress_dialog_saving.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "main_setup_block_list_setup:" + "Device no response");
                        Toast.makeText(main_setup_block_list_setup.this,
                                getResources().getString(R.string.toast_device_no_response),
                                Toast.LENGTH_LONG).show();

                        if (m_progress_dialog_saving != null) {
                            m_progress_dialog_saving.dismiss();
                        }
                    }
                    break;
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "main_setup_block_list_setup:" + "WiFi is not available.");
                    if (m_progress_dialog_saving != null) {
                        m_progress_dialog_saving.dismiss();
                    }
                    // The dialog is dismissed before moving to the network-error screen.
                    startActivity(new Intent(main_setup_block_list_setup.this,
                            NetworkErrorHint.class));
                    break;
                case SaveComplete:
                    // Only the toast differs between success and failure; finish() below runs in
                    // both cases.
                    if (msg_obj.isSuccessful()) {
                        Log.d("VigorAP", "main_setup_block_list_setup:" + "Save Success");
                        Toast.makeText(main_setup_block_list_setup.this,
                                getResources().getString(R.string.toast_unblock_finish),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Log.d("VigorAP", "main_setup_block_list_setup:" + "Save Failed");
                        Toast.makeText(main_setup_block_list_setup.this,
                                getResources().getString(R.string.toast_unblock_failed),
                                Toast.LENGTH_LONG).show();
                    }
                    finish();
                    break;
                case AuthenticationComplete:
                    // A successful authentication needs no UI change; on failure the user is sent
                    // to HomeProfile.
                    if(msg_obj.isSuccessful())
                        ;
                    else // Authentication Failed
                    {
                        Log.d("VigorAP", "main_setup_block_list_setup:Authentication Failed");
                        Toast.makeText(main_setup_block_list_setup.this,
                                getResources().getString(R.string.toast_authentication_failed),
                                Toast.LENGTH_LONG).show();
                        if(m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(main_setup_block_list_setup.this, HomeProfile.class);
                        startActivity(intent);
                    }
                    break;
                case Retry:
                    try{
                        // Unlike DeviceNoResponse, this case does not check or raise fail_count;
                        // the limit comes from lose_socket_count in retry().
                        retry_request.call();
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                        Log.d("VigorAP", "main_setup_block_list_setup:Socket Timeout");
                        Toast.makeText(main_setup_block_list_setup.this,
                                getResources().getString(R.string.toast_socket_timeout),
                                Toast.LENGTH_LONG).show();
                        if(m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;
                case RetryFail:
                    // Reached once retry() has been called twice already.
                    Log.d("VigorAP", "main_setup_block_list_setup:Socket Timeout");
                    Toast.makeText(main_setup_block_list_setup.this,
                            getResources().getString(R.string.toast_socket_timeout),
                            Toast.LENGTH_LONG).show();
                    if(m_progress_dialog_saving != null)
                        m_progress_dialog_saving.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Post a UI update message to the handler.
     */
    public void send_update_UI_message(UpdateUIMessage m) {
        // Wraps the message so callers on any thread can hand UI work to update_UI_handler.
        Message msg = new Message();
        msg.obj = m;
        update_UI_handler.sendMessage(msg);
    }

    public static main_setup_block_list_setup get_instance() {
        // Returns the activity recorded by onStart. When none is recorded, it builds one with the
        // constructor and stores that instead.
        if (this_instance == null) {
            this_instance = new main_setup_block_list_setup();
        }

        return this_instance;
    }

    /**
     * Turns the 2.4G snapshot into parameter pairs. For each object, an empty first batch becomes
     * one MACAddressFilterCleanAll=1 pair; otherwise each batch string becomes one
     * MACAddressFilterAll pair. Example: object 1 holding ["1;m0"] and object 2 holding [""] give
     * one filter pair and one clean-all pair. The object count is read again from DataManager and
     * must not exceed the snapshot's size.
     */
    public ArrayList<Pair<String, String>> get_set_24g_unblock_list() {
        int numOfBlockObj = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                Constants.wireless_24G_preifx + ".AccessControlNumberOfEntries");
        Log.d("VigorAP", "main_setup_block_list_setup: get_set_24g_unblock_list()");
        ArrayList<Pair<String, String>> ret = new ArrayList<>();

        for (int i = 1; i <= numOfBlockObj; i++) {
            int numOfEntry = blockList24G.get(i-1).size();
            if (blockList24G.get(i-1).get(0).isEmpty()) {
                ret.add(new Pair<>(Constants.wireless_24G_preifx + ".AccessControl." + i
                        + ".MACAddressFilterCleanAll", "1"));
            } else {
                for (int j = 0; j < numOfEntry; j++) {
                    ret.add(new Pair<>(Constants.wireless_24G_preifx + ".AccessControl."
                            + i + ".MACAddressFilterAll", blockList24G.get(i-1).get(j)));
                    Log.d("blocklist", i + "/" + j + "/" + blockList24G.get(i-1).get(j));
                }
            }
        }
        // Appended after all band entries, whatever the list contents.
        ret.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "customZ6,Z7"));
        return ret;
    }

    /**
     * Same pairing as the 2.4G builder, applied to the 5G prefix and blockList5G.
     */
    public ArrayList<Pair<String, String>> get_set_5g_unblock_list() {
        int numOfBlockObj = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                Constants.wireless_5G_preifx + ".AccessControlNumberOfEntries");
        Log.d("VigorAP", "main_setup_block_list_setup: get_set_5g_unblock_list()");
        ArrayList<Pair<String, String>> ret = new ArrayList<>();

        for (int i = 1; i <= numOfBlockObj; i++) {
            int numOfEntry = blockList5G.get(i-1).size();
            if (blockList5G.get(i-1).get(0).isEmpty()) {
                ret.add(new Pair<>(Constants.wireless_5G_preifx + ".AccessControl." + i
                        + ".MACAddressFilterCleanAll", "1"));
            } else {
                for (int j = 0; j < numOfEntry; j++) {
                    ret.add(new Pair<>(Constants.wireless_5G_preifx + ".AccessControl."
                            + i + ".MACAddressFilterAll", blockList5G.get(i-1).get(j)));
                    Log.d("blocklist", i + "/" + j + "/" + blockList5G.get(i-1).get(j));
                }
            }
        }
        ret.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "customZ6,Z7"));
        return ret;
    }

    /**
     * Same pairing again for the second 5G radio, reading blockList5G2, which is filled only when
     * bandNum is 3.
     */
    public ArrayList<Pair<String, String>> get_set_5g2_unblock_list() {
        int numOfBlockObj = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                Constants.wireless_5G2_preifx + ".AccessControlNumberOfEntries");
        Log.d("VigorAP", "main_setup_block_list_setup: get_set_5g2_unblock_list()");
        ArrayList<Pair<String, String>> ret = new ArrayList<>();

        for (int i = 1; i <= numOfBlockObj; i++) {
            int numOfEntry = blockList5G2.get(i-1).size();
            if (blockList5G2.get(i-1).get(0).isEmpty()) {
                ret.add(new Pair<>(Constants.wireless_5G2_preifx + ".AccessControl." + i
                        + ".MACAddressFilterCleanAll", "1"));
            } else {
                for (int j = 0; j < numOfEntry; j++) {
                    ret.add(new Pair<>(Constants.wireless_5G2_preifx + ".AccessControl."
                            + i + ".MACAddressFilterAll", blockList5G2.get(i-1).get(j)));
                    Log.d("blocklist", i + "/" + j + "/" + blockList5G2.get(i-1).get(j));
                }
            }
        }
        ret.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "customZ6,Z7"));
        return ret;
    }

    /**
     * Define BlockItem structure
     */
    private class BlockItem {
        /**
         * A row starts with band 0, object 0 and not unblocked. The name "*" and the all-zero MAC
         * stay until the setters replace them.
         */
        BlockItem() {
            ssid = 0;
            band = 0;
            unblocked = false;
        }
        BlockItem(int band, int ssid) {
            this.band = band;
            this.ssid = ssid;
            this.unblocked = false;
        }
        public String getDeviceName() {return deviceName;}
        public String getMAC() {return MAC;}
        public int getBand() {return band;}
        public int getSsid() {return ssid;}
        public boolean isUnblocked() {return unblocked;}
        public void setDeviceName(String mDeviceName) {this.deviceName = mDeviceName;}
        public void setMAC(String macAddr) {this.MAC = macAddr;}
        public void setBand(int band) {this.band = band;}
        public void setSsid(int ssid) {this.ssid = ssid;}
        public void setUnblock(boolean mUnblocked) {this.unblocked = mUnblocked;}
        /**
         * deviceName stays "*" when no batch string mentions the MAC; ssid is the access-control
         * object number, and band is 1–3.
         */
        private String deviceName = "*";
        private String MAC = "00:00:00:00:00:00";
        private int ssid, band;
        private boolean unblocked;
    }
}

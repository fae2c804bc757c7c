/*
 * Shows two station lists: the stations passed in through the intent and the device objects
 * already stored on the selected device. It writes the marked stations back to the device.
 * onCreate reads the device object batch strings from DataManager, places them by hex index into a
 * 256-slot array, and turns the filled slots into list items. Saving runs checkDevObjRange, then
 * transferDevObjToBatch to rebuild devObjBatch, then saveDevObj, which starts a Client whose
 * request later reads devObjBatch through get_set_dev_obj_struct. Results come back through
 * send_update_UI_message and retry, which post to update_UI_handler; there, failures are either
 * retried through retry_request or end with a toast and the progress dialog dismissed.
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
import android.util.Pair;
import android.view.View;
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
import java.util.Queue;
import java.util.concurrent.Callable;

public class ClientStationSetup extends AppCompatActivity {

    private RecyclerView mMyStationList;
    private RecyclerView mStationList;
    private TextView mSaveStation;
    private TextView mMyStationEmptyText;
    private TextView mStationEmptyText;

    /**
     * Number of batch parameters on the device; each batch string is read by its 1-based index.
     */
    private int mDevObjBatchNum;

    private ArrayList<StationListItem> mStations;
    private ArrayList<StationListItem> mMyStations;

    /**
     * Dialog shown while saving; each outcome in the handler dismisses it if it was created.
     */
    private custom_progress_dialog m_progress_dialog_saving;
    /**
     * Resends the save with is_retry true; it is set on the first save so that retries reuse the
     * same dialog.
     */
    private Callable<Void> retry_request;
    /**
     * Counts retry() calls; the first two post Retry and later ones post RetryFail.
     */
    private int lose_socket_count = 0;
    /**
     * Incremented by retry_request before each resend; DeviceNoResponse compares it against 3.
     */
    private int fail_count = 0;

    private ArrayList<String> devObjList = new ArrayList<String>();
    private String[] devObjItemList;
    /**
     * Up to 8 batch strings of 32 records each, matching the 256 slots; null entries are not sent.
     */
    private String[] devObjBatch = new String[8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_station_setup);

        // find each element
        mMyStationList = (RecyclerView) findViewById(R.id.client_station_setup_my_station_list);
        mStationList = (RecyclerView) findViewById(R.id.client_station_setup_station_list);
        mSaveStation = (TextView) findViewById(R.id.client_station_setup_save);
        mMyStationEmptyText = (TextView) findViewById(R.id.client_station_setup_my_station_empty_text);
        mStationEmptyText = (TextView) findViewById(R.id.client_station_setup_station_empty_text);

        // setting layout manager
        mMyStationList.setLayoutManager(new LinearLayoutManager(ClientStationSetup.this));
        mStationList.setLayoutManager(new LinearLayoutManager(ClientStationSetup.this));

        // get the information of DevObject
        mDevObjBatchNum = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_ObjectsSetting." +
                        "DeviceObjectBatchNumberOfEntries");

        // Batch keys are numbered from 1, so i + 1 builds the key for the i-th string.
        for (int i = 0; i < mDevObjBatchNum; i++) {
            devObjList.add(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                    "InternetGatewayDevice.X_00507F_ObjectsSetting." +
                            "DeviceObjectBatch." + String.valueOf(i+1) + ".List"));
        }

        // receive the station list from the intent
        mStations = getIntent().getParcelableArrayListExtra("mStations");

        // state setting
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.ClientStationSetup);
        // Records this activity for get_instance.
        this_instance = this;

        // Button event handler settings
        mSaveStation.setOnClickListener(saveDevObjClickListener);

        // implement data to adapter
        devObjItemList = handleDevObjList(devObjList);
        // Stored objects come out ordered by hex index because setDevObjArrayList walks the slots
        // in order.
        mMyStations = setDevObjArrayList(devObjItemList);

        if (mStations.isEmpty()) {
            mStationEmptyText.setVisibility(View.VISIBLE);
        } else { mStationEmptyText.setVisibility(View.GONE); }

        if (mMyStations.isEmpty()) {
            mMyStationEmptyText.setVisibility(View.VISIBLE);
        } else { mMyStationEmptyText.setVisibility(View.GONE); }

        // Both lists use the same adapter class; items from the stored list were created with the
        // flag true.
        mStationList.setAdapter(new ClientStationSetupListAdapter(mStations));
        mStationList.setNestedScrollingEnabled(false);

        mMyStationList.setAdapter(new ClientStationSetupListAdapter(mMyStations));
        mMyStationList.setNestedScrollingEnabled(false);
    }

    private String[] handleDevObjList (ArrayList<String> devObjList) {
        // Slot n - 1 holds the record whose hex index is n, so hex indexes 1 to 100 (256 decimal)
        // fit.
        String[] devObjItemList = new String[256];

        // check the devObj is empty ("1" is first state)
        if (!devObjList.get(0).equals("1")) {
            for (int i = 0; i < mDevObjBatchNum; i++) {
                String[] tempDevObjSet = devObjList.get(i).split(";");
                // The first batch has the form "1" followed directly by record;record..., so the
                // batch number is fused to the first record, and substring(1) removes it.
                if (i == 0) {
                    tempDevObjSet[0] = tempDevObjSet[0].substring(1);
                    for (String temp : tempDevObjSet) {
                        // Each record is "hexIndex,mac,name,0,0"; for example, "1f,..." parses to
                        // 31 and lands in slot 30.
                        devObjItemList[Integer.parseInt(temp.split(",")[0], 16) - 1] = temp;
                    }
                } else {
                    // Later batches have the form "n;record;...", so element 0 is the batch number
                    // and is skipped.
                    for (int j = 1; j < tempDevObjSet.length; j++) {
                        devObjItemList[Integer.parseInt(tempDevObjSet[j].split(",")[0], 16) - 1] = tempDevObjSet[j];
                    }
                }
            }
        }

        return devObjItemList;
    }

    private ArrayList<StationListItem> setDevObjArrayList (String[] devObjItemList) {
        ArrayList<StationListItem> StatiionListItemList = new ArrayList<>();

        for (String temp : devObjItemList) {
            if (temp != null) {
                // Field 0 is the hex index, field 1 the MAC and field 2 the name; they are passed
                // to StationListItem in reverse order, with the flag true.
                String[] devDetail = temp.split(",");
                StatiionListItemList.add(new StationListItem(devDetail[2], devDetail[1], devDetail[0], true));
            }
        }

        return StatiionListItemList;
    }

    /**
     * Created when the activity is constructed, so messages are handled on that thread, where the
     * toasts and activity starts are made.
     */
    private final Handler update_UI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UpdateUIMessage update_UI_message = (UpdateUIMessage) msg.obj;
            switch (update_UI_message.getActionToDo()) {
                case SaveComplete:
                    // On success the user is taken to MainClient; on failure the screen stays, so
                    // the save can be tried again.
                    if (update_UI_message.isSuccessful()) {
                        Log.d("VigorAP", "ClientStationSetup:Save Success");
                        Toast.makeText(ClientStationSetup.this, getResources().getString(R.string.toast_saving_data_finish), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_saving != null) {
                            m_progress_dialog_saving.dismiss();
                        }

                        startActivity(new Intent(ClientStationSetup.this, MainClient.class));
                    } else {
                        Log.d("VigorAP", "ClientStationSetup:Save Failed");
                        Toast.makeText(ClientStationSetup.this, getResources().getString(R.string.toast_saving_data_failed), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_saving != null) {
                            m_progress_dialog_saving.dismiss();
                        }
                    }
                    break;
                case AuthenticationComplete:
                    // A successful authentication needs no action here; only a failure sends the
                    // user back to HomeProfile.
                    if (!update_UI_message.isSuccessful()) {
                        Log.d("VigorAP", "ClientStationSetup:Authentication Failed");
                        Toast.makeText(ClientStationSetup.this,
                                getResources().getString(R.string.toast_authentication_failed),
                                Toast.LENGTH_LONG).show();

                        if (m_progress_dialog_saving != null) {
                            m_progress_dialog_saving.dismiss();
                        }

                        // jump to login page again
                        Intent intent = new Intent();
                        intent.setClass(ClientStationSetup.this, HomeProfile.class);
                        startActivity(intent);
                    }

                    break;
                case DeviceNoResponse:
                    try {
                        // fail_count is 0 after the first send and rises by one per resend, so
                        // resends happen at counts 0, 1 and 2, three in all.
                        if (fail_count < 3) {
                            retry_request.call();
                        } else {
                            Log.d("VigorAP", "ClientStationSetup:Device no response");
                            Toast.makeText(ClientStationSetup.this,
                                    getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();

                            if (m_progress_dialog_saving != null) {
                                m_progress_dialog_saving.dismiss();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "ClientStationSetup:Device no response");
                        Toast.makeText(ClientStationSetup.this,
                                getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_saving != null) {
                            m_progress_dialog_saving.dismiss();
                        }

                    }

                    break;
                // A Retry posted by retry() resends without checking fail_count; the cap on that
                // path is lose_socket_count.
                case Retry:
                    try {
                        retry_request.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "ClientStationSetup:Retry");
                        Toast.makeText(ClientStationSetup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_saving != null) {
                            m_progress_dialog_saving.dismiss();
                        }

                    }

                    break;
                case RetryFail:
                    Log.d("VigorAP", "ClientStationSetup:Socket Timeout");
                    Toast.makeText(ClientStationSetup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();

                    if (m_progress_dialog_saving != null) {
                        m_progress_dialog_saving.dismiss();
                    }

                    break;
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "ClientStationSetup:WiFi is not available");
                    if (m_progress_dialog_saving != null) {
                        m_progress_dialog_saving.dismiss();
                    }
                    startActivity(new Intent(ClientStationSetup.this, NetworkErrorHint.class));

                    break;
            }
        }
    };

    private final View.OnClickListener saveDevObjClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The save proceeds only when fewer than 256 stations are marked in total.
            if (checkDevObjRange()) {
                transferDevObjToBatch();
                saveDevObj(false);
            } else {
                Toast.makeText(ClientStationSetup.this, "Device Object Number must less than 256" ,Toast.LENGTH_LONG).show();
            }

        }
    };

    private boolean checkDevObjRange() {
        int devObjCount = 0;

        // Counts the marked items in both lists, which are the records transferDevObjToBatch will
        // place in its 256 slots.
        for (StationListItem myStation : mMyStations) {
            if (myStation.isMyStation()) {
                devObjCount++;
            }
        }

        for (StationListItem station : mStations) {
            if (station.isMyStation()) {
                devObjCount++;
            }
        }

        // 256 or more is rejected, so at most 255 records reach the batches.
        if (devObjCount < 256) {
            return true;
        } else {
            return false;
        }
    }

    private void transferDevObjToBatch() {
        String[] devObjRecord = new String[256];
        int devObjCount = 0;
        String devObjstr;
        int listPointer;
        int devObjListCount;

        // Rebuilt from scratch on each save so that no record from an earlier attempt remains;
        // batch 0 starts with its number "1".
        devObjBatch = new String[8];
        devObjBatch[0] = "1";

        // transfer mMyStations(devObjs)
        for (StationListItem myStation : mMyStations) {
            if (myStation.isMyStation()) {
                // The record format matches what handleDevObjList parses: hexIndex, MAC and name,
                // followed by two zero fields.
                devObjstr = myStation.getHexIndex() + "," + myStation.getMac() + "," + myStation.getName() + ",0,0";
                devObjCount++;
            } else {
                // An unmarked stored object keeps its slot with an empty string, so new stations
                // cannot take that slot, and the batching loop skips it.
                devObjstr = "";
            }

            // Stored objects go back to the slot given by their own hex index, so their numbers
            // stay unchanged.
            devObjRecord[Integer.parseInt(myStation.getHexIndex(), 16) - 1] = devObjstr;
        }

        // transfer mStations
        for (StationListItem station : mStations) {
            if (station.isMyStation()) {
                // Each marked new station takes the lowest free slot; for example, with slots 0
                // and 1 used it gets slot 2 and hex index "3".
                for (listPointer = 0; listPointer < 256; listPointer++) {
                    if (devObjRecord[listPointer] == null) {
                        devObjRecord[listPointer] = Integer.toHexString(listPointer + 1) + "," + station.getMac() + "," + station.getName() + ",0,0";
                        devObjCount++;
                        break;
                    }
                }


            }
        }

        // devObjCount now holds the number of records, which is used below to avoid a separator
        // after the last one.
        listPointer = 0;
        devObjListCount = 0;

        // split the records into batches of 32, each later batch prefixed with its number
        for (String temp : devObjRecord) {
            if (temp != null && !temp.equals("")) {
                devObjBatch[listPointer] += temp;
                devObjCount--;
                devObjListCount++;
                // Example with 33 records: batch 0 becomes "1" followed directly by records 1 to
                // 32 joined by ";" with no trailing ";", and batch 1 becomes "2;" plus the 33rd
                // record.
                if (devObjCount != 0) {
                    if (devObjListCount == 32) {
                        listPointer++;
                        devObjBatch[listPointer] = listPointer+1 + ";";
                        devObjListCount = 0;
                    } else {
                        devObjBatch[listPointer] += ";";
                    }
                }
            }
        }

    }

    /**
     * is_retry false is the user's save, which shows the dialog and resets the retry state; true
     * is a resend from retry_request.
     */
    private void saveDevObj(boolean is_retry) {
        Log.d("VigorAP", "Client Station Setup: saveDevObj()");
        custom_progress_dialog dialog = null;

        // The application object is cast to device_info to read the protocol, URL, MAC and
        // credentials for the connection.
        device_info mDeviceInfo = (device_info)getApplicationContext();
        // The client works through these states in order: send the SetDevObj request, then finish
        // and report SaveComplete to the UI.
        Queue<FSMStates> FSMStateQueue = new LinkedList<>();

        // set update devObj
        FSMStateQueue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetDevObj, null));
        FSMStateQueue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));


        (new Client(true, new Request(
                DataManager.getCurrentSelectedCPEIndex(), FSMStateQueue, true, ClientStationSetup.this),
                mDeviceInfo.get_tr069_protocol(),
                mDeviceInfo.get_tr069_url(),
                mDeviceInfo.get_device_mac(),
                mDeviceInfo.get_device_account(),
                mDeviceInfo.get_device_pwd())).start();

        // The dialog and the retry callable are created only on the first attempt, so resends
        // reuse them.
        if (!is_retry) {
            dialog = custom_progress_dialog.create_dialog(ClientStationSetup.this);
            m_progress_dialog_saving = dialog;
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_setting));
            m_progress_dialog_saving.show();

            fail_count = 0;

            Callable<Void> tmp = new Callable<Void>() {
                public Void call() throws Exception {
                    fail_count++;
                    saveDevObj(true);
                    return null;
                }
            };
            this.retry_request = tmp;
        }

        // Called on every attempt, including resends, with the dialog that all attempts share.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    /**
     * Each non-null batch is sent in batch order under the same DeviceObjectListALL key, followed
     * by a fixed SyncConfig value.
     */
    public ArrayList<Pair<String, String>> get_set_dev_obj_struct() {
        Log.d("VigorAP", "ClientStationSetup: get_set_dev_obj_struct()");
        ArrayList<Pair<String,String>> result = new ArrayList<>();


        for (String temp : devObjBatch) {
            if (temp != null) {
                result.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_" +
                        "ObjectsSetting.DeviceObjectListALL", temp));
            }
        }

        result.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "customZ6,Z7,Z8"));
        return result;
    }

    /**
     * Set in onCreate; holds the most recently created screen.
     */
    private static ClientStationSetup this_instance;
    public static ClientStationSetup get_instance() {
        // Without a recorded instance, this constructs a plain object that has not gone through
        // onCreate.
        if (this_instance == null) this_instance = new ClientStationSetup();
        return this_instance;
    }

    public void retry() {
        Log.d("VigorAP", "ClientStationSetup: retry()");
        Message tmp = new Message();

        // The check comes before the increment, so calls 1 and 2 post Retry, and call 3 onwards
        // posts RetryFail.
        if (lose_socket_count < 2)
            tmp.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        else
            tmp.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);

        update_UI_handler.sendMessage(tmp);
        lose_socket_count++;
    }

    /**
     * Lets other code hand results to update_UI_handler so they are handled on the handler's
     * thread.
     */
    public void send_update_UI_message(UpdateUIMessage msg) {
        Message tmp = new Message();
        tmp.obj = msg;
        update_UI_handler.sendMessage(tmp);
    }
}

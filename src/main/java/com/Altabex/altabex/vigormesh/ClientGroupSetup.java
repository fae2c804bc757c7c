/*
 * Backs a group editor screen whose shared station list is edited in place by
 * ClientGroupSetupListAdapter's check boxes and read back when Save is tapped. Save validates the
 * name and members, then buildDevGroupList must run before saveDevGroup, because it fills
 * mDevGroupList, mSavedStations and mSavedGroupName, which the request, the success branch and
 * every retry reuse. saveDevGroup starts a Client carrying a two-step state queue, shows one
 * progress dialog and keeps a retry callable. Results come back through send_update_UI_message or
 * retry, which post to update_UI_handler; that handler stores the list locally and finishes only
 * on success.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Creates a client group, or edits one when started with the extras groupName, stations and
 * groupIndex. The group's members are picked from the saved stations (device objects), and Save
 * writes the whole DeviceObjectGroupListALL: groups separated by ';', each
 * "hexIndex,member1:member2,name", where the members are the device objects' hex indexes.
 */
public class ClientGroupSetup extends AppCompatActivity {

    /**
     * Path of the whole group list: read by buildDevGroupList, written to the local cache on
     * success and sent by get_set_dev_group_struct.
     */
    private static final String DEV_GROUP_LIST = "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectGroupListALL";
    /**
     * Group indexes run from 1 to this value, and it also caps how many groups the list may hold.
     */
    private static final int MAX_GROUP_NUM = 32;

    private EditText mGroupName;
    private RecyclerView mStationList;
    private TextView mStationEmptyText;
    private Button mSaveGroup;

    /**
     * True only when the starting intent has a groupIndex extra; it decides whether the index is
     * reused or a free one is chosen, and whether a result is returned.
     */
    private boolean isEdit;
    /**
     * Defaults to 0 when the extra is absent, but it is only used when isEdit is true.
     */
    private int mGroupIndex;
    /**
     * The adapter holds this same list and writes each item's membership into it, so the save
     * listener reads the user's choices straight from these items.
     */
    private ArrayList<StationListItem> mStations;

    /**
     * The list and the edited group as sent by the last Save; retries resend the same values.
     */
    private String mDevGroupList;
    /**
     * On a successful edit these two values are returned to the caller as the stations and
     * groupName extras.
     */
    private String mSavedStations;
    private String mSavedGroupName;

    /**
     * Stays null until the first Save, which is why every dismiss checks for null.
     */
    private custom_progress_dialog m_progress_dialog_saving;
    /**
     * Built on the first attempt of a Save; each call counts one resend and sends the same list
     * again.
     */
    private Callable<Void> retry_request;
    /**
     * Counts retry() calls: the first two post Retry and any later one posts RetryFail.
     */
    private int lose_socket_count = 0;
    /**
     * Counts resends after DeviceNoResponse; it is reset only when a new Save starts.
     */
    private int fail_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_group_setup);

        mGroupName = (EditText) findViewById(R.id.client_group_setup_name);
        mStationList = (RecyclerView) findViewById(R.id.client_group_setup_station_list);
        mStationEmptyText = (TextView) findViewById(R.id.client_group_setup_empty_text);
        mSaveGroup = (Button) findViewById(R.id.client_group_setup_save);

        mStationList.setLayoutManager(new LinearLayoutManager(ClientGroupSetup.this));

        // Started from ClientGroupDetail to edit a group, or from MainClient to add one.
        Intent intent = getIntent();
        // Only the presence of the extra matters, so a groupIndex of 0 still means edit.
        isEdit = intent.hasExtra("groupIndex");
        mGroupIndex = intent.getIntExtra("groupIndex", 0);
        // For an add, "" splits into a one-element list holding "", so no station with a non-empty
        // hex index starts checked.
        String members = "";
        if (isEdit) {
            mGroupName.setText(intent.getStringExtra("groupName"));
            // A missing stations extra keeps the empty member string.
            if (intent.getStringExtra("stations") != null) {
                members = intent.getStringExtra("stations");
            }
        }

        // For example "3:a" becomes ["3", "a"], and a station is checked only when its hex index
        // equals one of these strings exactly.
        mStations = getDevObjStations(Arrays.asList(members.split(":")));

        // The empty text is shown when no batch yields an entry with at least three fields.
        if (mStations.isEmpty()) {
            mStationEmptyText.setVisibility(View.VISIBLE);
        } else {
            mStationEmptyText.setVisibility(View.GONE);
        }

        mStationList.setAdapter(new ClientGroupSetupListAdapter(mStations));
        mSaveGroup.setOnClickListener(saveGroupClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.ClientGroupSetup);
        this_instance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (m_progress_dialog_saving != null) {
            m_progress_dialog_saving.dismiss();
        }
    }

    /**
     * The saved stations from the DeviceObjectBatch lists, read as ClientStationSetup reads them:
     * the first batch starts with its number glued to its first entry, later batches carry
     * "N;" in front, and each entry is "hexIndex,mac,name,...". A station whose hex index is in
     * members starts checked.
     */
    private ArrayList<StationListItem> getDevObjStations(List<String> members) {
        ArrayList<StationListItem> stations = new ArrayList<>();
        // A count of 0 skips the loop and leaves the list empty.
        int devObjBatchNum = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatchNumberOfEntries");

        for (int i = 0; i < devObjBatchNum; i++) {
            // Batch paths are numbered from 1, so loop index i reads batch i + 1.
            String batch = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                    "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatch." + (i + 1) + ".List");
            // "1" alone is the first batch with no stations.
            if (batch.isEmpty() || (i == 0 && batch.equals("1"))) {
                continue;
            }
            String[] entries = batch.split(";");
            // In later batches element 0 is the "N" before the first ';', so parsing starts at
            // element 1.
            int first = 1;
            if (i == 0) {
                // Removes exactly one leading character: "13,00:11:22:33:44:55,Phone;4,..." gives
                // entries[0] "13,00:11:22:33:44:55,Phone", which becomes
                // "3,00:11:22:33:44:55,Phone".
                entries[0] = entries[0].substring(1);
                first = 0;
            }
            for (int j = first; j < entries.length; j++) {
                String[] devDetail = entries[j].split(",");
                // Entries with fewer than three comma fields are skipped rather than failing on a
                // missing name.
                if (devDetail.length < 3) {
                    continue;
                }
                // Field 2 is the name, field 1 the MAC and field 0 the hex index.
                StationListItem station = new StationListItem(devDetail[2], devDetail[1], devDetail[0], true, true);
                station.setGroupMember(members.contains(devDetail[0]));
                stations.add(station);
            }
        }
        return stations;
    }

    private final View.OnClickListener saveGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The trimmed name is what gets checked and stored.
            String name = mGroupName.getText().toString().trim();

            // Members are joined in list order with ':', for example "3:a".
            StringBuilder members = new StringBuilder();
            for (StationListItem station : mStations) {
                if (station.isGroupMember()) {
                    if (members.length() != 0) {
                        members.append(":");
                    }
                    members.append(station.getHexIndex());
                }
            }

            // ',' and ';' separate the fields and the groups in the stored list.
            if (name.isEmpty()) {
                Toast.makeText(ClientGroupSetup.this, getResources().getString(R.string.toast_group_name_empty), Toast.LENGTH_SHORT).show();
            } else if (name.contains(",") || name.contains(";")) {
                Toast.makeText(ClientGroupSetup.this, getResources().getString(R.string.toast_group_name_invalid), Toast.LENGTH_SHORT).show();
            } else if (members.length() == 0) {
                Toast.makeText(ClientGroupSetup.this, getResources().getString(R.string.toast_group_no_member), Toast.LENGTH_SHORT).show();
            } else if (buildDevGroupList(name, members.toString())) {
                saveDevGroup(false);
            } else {
                Toast.makeText(ClientGroupSetup.this, "Can not create more Device Group.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Puts the group into the current DeviceObjectGroupListALL: an edited group replaces the
     * entry with its index, a new group takes the lowest free index from 1 and goes at the end.
     * False when a new group finds no free index within the limit.
     */
    private boolean buildDevGroupList(String name, String members) {
        // Starts from the locally cached list, which changes only after a successful save.
        String groupList = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), DEV_GROUP_LIST);
        ArrayList<String> groups = new ArrayList<>();
        // Splitting "" would yield one empty entry that the hex parse below cannot read, so an
        // empty list stays empty.
        if (!groupList.isEmpty()) {
            groups.addAll(Arrays.asList(groupList.split(";")));
        }

        int index = mGroupIndex;
        if (!isEdit) {
            // Slot 0 is unused, so the array has MAX_GROUP_NUM + 1 slots.
            boolean[] used = new boolean[MAX_GROUP_NUM + 1];
            for (String grp : groups) {
                // The first field is parsed as hex: "a,3:4,Kids" gives 10.
                int grpIndex = Integer.parseInt(grp.split(",")[0], 16);
                if (grpIndex >= 1 && grpIndex <= MAX_GROUP_NUM) {
                    used[grpIndex] = true;
                }
            }
            index = 0;
            // With 32 entries already present the search is skipped and index stays 0; with
            // indexes 1, 2 and 4 in use it picks 3.
            if (groups.size() < MAX_GROUP_NUM) {
                for (int i = 1; i <= MAX_GROUP_NUM; i++) {
                    if (!used[i]) {
                        index = i;
                        break;
                    }
                }
            }
            if (index == 0) {
                return false;
            }
        }

        // Index 11 with members "3:a" and name Kids gives "b,3:a,Kids".
        String entry = Integer.toHexString(index) + "," + members + "," + name;
        boolean replaced = false;
        // A matching entry is replaced in place, so the order of groups is kept; an edited index
        // not found in the list is appended.
        for (int i = 0; i < groups.size(); i++) {
            if (Integer.parseInt(groups.get(i).split(",")[0], 16) == index) {
                groups.set(i, entry);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            groups.add(entry);
        }

        StringBuilder structData = new StringBuilder();
        for (String grp : groups) {
            if (structData.length() != 0) {
                structData.append(";");
            }
            structData.append(grp);
        }

        // The new list lives only in these fields until SaveComplete reports success.
        mDevGroupList = structData.toString();
        mSavedStations = members;
        mSavedGroupName = name;
        return true;
    }

    /**
     * A retry resends the same list and keeps the dialog, the fail_count and the retry callable.
     */
    private void saveDevGroup(boolean is_retry) {
        Log.d("VigorAP", "ClientGroupSetup: saveDevGroup()");

        // The application context is the device_info that supplies the connection details for the
        // request.
        device_info mDeviceInfo = (device_info) getApplicationContext();
        Queue<FSMStates> FSMStateQueue = new LinkedList<>();

        // The request sends SetDevGroup, then its Done step posts SaveComplete to the UI.
        FSMStateQueue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetDevGroup, null));
        FSMStateQueue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));

        (new Client(true, new Request(
                DataManager.getCurrentSelectedCPEIndex(), FSMStateQueue, true, ClientGroupSetup.this),
                mDeviceInfo.get_tr069_protocol(),
                mDeviceInfo.get_tr069_url(),
                mDeviceInfo.get_device_mac(),
                mDeviceInfo.get_device_account(),
                mDeviceInfo.get_device_pwd())).start();

        // Only the first attempt creates the dialog, resets fail_count and builds the callable;
        // retries reuse all three.
        if (!is_retry) {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(ClientGroupSetup.this);
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_setting));
            m_progress_dialog_saving.show();

            fail_count = 0;

            retry_request = new Callable<Void>() {
                public Void call() throws Exception {
                    // Counting before the resend lets the DeviceNoResponse branch stop after three
                    // resends, so at most four sends happen in total.
                    fail_count++;
                    saveDevGroup(true);
                    return null;
                }
            };
        }

        // The loading timer is set again on every attempt, always with the same dialog.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    /**
     * The whole group list, then the config sync flag for device groups, as MainClient sends them
     * when it deletes a group.
     */
    public ArrayList<Pair<String, String>> get_set_dev_group_struct() {
        Log.d("VigorAP", "ClientGroupSetup: get_set_dev_group_struct()");
        ArrayList<Pair<String, String>> result = new ArrayList<>();

        // Holds the list from the last buildDevGroupList, or null if Save never got that far.
        result.add(new Pair<String, String>(DEV_GROUP_LIST, mDevGroupList));
        result.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "customZ6,Z7,Z8"));
        return result;
    }

    private void dismissDialog() {
        // Needed because no dialog exists before the first Save.
        if (m_progress_dialog_saving != null) {
            m_progress_dialog_saving.dismiss();
        }
    }

    /**
     * Every result from the request thread arrives here on the main thread.
     */
    private final Handler update_UI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both senders below wrap an UpdateUIMessage in obj, so the cast matches what they
            // post.
            UpdateUIMessage update_UI_message = (UpdateUIMessage) msg.obj;
            switch (update_UI_message.getActionToDo()) {
                case SaveComplete:
                    if (update_UI_message.isSuccessful()) {
                        Log.d("VigorAP", "ClientGroupSetup:Save Success");
                        // the device now holds this list
                        DataManager.storeParameter(DataManager.getCurrentSelectedCPEIndex(), DEV_GROUP_LIST, mDevGroupList);
                        Toast.makeText(ClientGroupSetup.this, getResources().getString(R.string.toast_saving_data_finish), Toast.LENGTH_SHORT).show();
                        dismissDialog();

                        // Only an edit returns extras; an add finishes without setting a result.
                        if (isEdit) {
                            Intent result = new Intent();
                            result.putExtra("stations", mSavedStations);
                            result.putExtra("groupName", mSavedGroupName);
                            setResult(RESULT_OK, result);
                        }
                        finish();
                    } else {
                        // On failure the screen stays open, and a new Save rebuilds the list from
                        // the unchanged cache.
                        Log.d("VigorAP", "ClientGroupSetup:Save Failed");
                        Toast.makeText(ClientGroupSetup.this, getResources().getString(R.string.toast_saving_data_failed), Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                    break;
                case AuthenticationComplete:
                    // A successful authentication needs no action here.
                    if (!update_UI_message.isSuccessful()) {
                        Log.d("VigorAP", "ClientGroupSetup:Authentication Failed");
                        Toast.makeText(ClientGroupSetup.this,
                                getResources().getString(R.string.toast_authentication_failed),
                                Toast.LENGTH_LONG).show();
                        dismissDialog();

                        Intent intent = new Intent();
                        // HomeProfile is started on top, and this activity is not finished.
                        intent.setClass(ClientGroupSetup.this, HomeProfile.class);
                        startActivity(intent);
                    }
                    break;
                case DeviceNoResponse:
                    try {
                        // With fail_count at 0, 1 or 2 a resend is made; at 3 the user is told the
                        // device did not respond.
                        if (fail_count < 3) {
                            retry_request.call();
                        } else {
                            Log.d("VigorAP", "ClientGroupSetup:Device no response");
                            Toast.makeText(ClientGroupSetup.this,
                                    getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            dismissDialog();
                        }
                    } catch (Exception e) {
                        // An exception from the resend ends the same way as running out of
                        // retries.
                        e.printStackTrace();
                        Log.d("VigorAP", "ClientGroupSetup:Device no response");
                        Toast.makeText(ClientGroupSetup.this,
                                getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                    break;
                case Retry:
                    try {
                        // This branch has no cap of its own; retry() limits it by switching to
                        // RetryFail.
                        retry_request.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "ClientGroupSetup:Retry");
                        Toast.makeText(ClientGroupSetup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                    break;
                case RetryFail:
                    Log.d("VigorAP", "ClientGroupSetup:Socket Timeout");
                    Toast.makeText(ClientGroupSetup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "ClientGroupSetup:WiFi is not available");
                    dismissDialog();
                    // This activity stays underneath, so the hint's Back button returns here.
                    startActivity(new Intent(ClientGroupSetup.this, NetworkErrorHint.class));
                    break;
                default:
                    break;
            }
        }
    };

    private static ClientGroupSetup this_instance;
    /**
     * Returns the instance recorded by onStart when there is one.
     */
    public static ClientGroupSetup get_instance() {
        if (this_instance == null) this_instance = new ClientGroupSetup();
        return this_instance;
    }

    public void retry() {
        Log.d("VigorAP", "ClientGroupSetup: retry()");
        Message tmp = new Message();

        // Calls with the count at 0 or 1 post Retry, and later calls post RetryFail; the count
        // rises after the message is posted.
        if (lose_socket_count < 2)
            tmp.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        else
            tmp.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);

        update_UI_handler.sendMessage(tmp);
        lose_socket_count++;
    }

    public void send_update_UI_message(UpdateUIMessage msg) {
        // The handler was built with the activity on the main thread, so posting here moves the
        // work from the request thread onto that thread.
        Message tmp = new Message();
        tmp.obj = msg;
        update_UI_handler.sendMessage(tmp);
    }
}

/*
 * Lists the pause schedules cached for the selected device that belong to one client group, and
 * turns results of schedule requests into screen updates. onCreate binds the views and reads the
 * group index. onStart publishes this activity as the shared static instance, then rebuilds the
 * item list from DataManager and chooses between an empty-state hint and the RecyclerView.
 * Background requests report back through retry() and send_update_UI_message(), which post to a
 * Handler that dismisses the saving dialog, shows toasts, reruns retry_request or opens another
 * screen. The adapter reaches this activity through get_instance() to share fail_count and
 * retry_request.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ClientPauseSchedule extends AppCompatActivity {

    private RecyclerView mScheduleList;
    private ImageView mAddSchedule;
    private ImageView mScheduleImg;
    private TextView mScheduleText1;
    private TextView mScheduleText2;
    private RelativeLayout mScheduleListTitle;
    /**
     * Group whose schedules are listed; 0 when the launching intent has no "groupIndex" extra, and
     * passed on to ClientScheduleSetup when adding.
     */
    private int mGroupIndex;

    /**
     * Rebuilt in every onStart; the same list object is handed to the adapter, which removes
     * entries from it when a schedule is deleted.
     */
    private ArrayList<PauseScheduleItem> pauseScheduleItems;
    // Set by ClientPauseScheduleListAdapter when it sends a delete.
    Callable<Void> retry_request;
    /**
     * Set in onStart so the adapter's delete request and its retry callback reach the screen
     * through get_instance().
     */
    private static ClientPauseSchedule this_instance;
    /**
     * Every handler branch null-checks this before dismissing it.
     */
    private custom_progress_dialog m_progress_dialog_saving;
    /**
     * Counts retry() calls over this instance's life; only retry() changes it, and it picks Retry
     * versus RetryFail.
     */
    private int lose_socket_count = 0;
    /**
     * Reset to 0 by the adapter when a new delete starts and raised by retry_request before each
     * resend; DeviceNoResponse resends only while it is below 3.
     */
    int fail_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_pause_schedule);
        mAddSchedule = (ImageView) findViewById(R.id.client_pause_schedule_add_schedule);
        mScheduleImg = (ImageView) findViewById(R.id.client_pause_schedule_add_schedule_img);
        mScheduleText1 = (TextView) findViewById(R.id.client_pause_schedule_add_schedule_text1);
        mScheduleText2 = (TextView) findViewById(R.id.client_pause_schedule_add_schedule_text2);
        mScheduleListTitle = (RelativeLayout) findViewById(R.id.client_pause_schedule_list_title_layout);
        mScheduleList = (RecyclerView) findViewById(R.id.pause_schedule_list);

        mAddSchedule.setOnClickListener(addScheduleListener);
        mScheduleList.setLayoutManager(new LinearLayoutManager(this));
        mGroupIndex = getIntent().getIntExtra("groupIndex", 0);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Rebuilding here rather than in onCreate re-reads the list from DataManager each time the
        // screen comes back to the foreground.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.ClientPauseSchedule);
        // Must be set before the adapter can start a delete, since saveDeleteSchedule fetches the
        // screen via get_instance().
        this_instance = this;
        setScheduleList();
        setListShow();
    }

    /**
     * Reads the cached record of every profile 1..schedule_num, splits it on ";" and keeps those
     * whose first field is "1" and whose last field equals this group's index. Fields 4 to 7 are
     * formatted as two-digit start and end times, e.g. "8","5","17","30" give "08:05" and "17:30".
     * The name is the third field from the end, and field 10 holds the weekday digits. A record
     * with too few fields or non-numeric time fields throws here.
     */
    private void setScheduleList(){
        // Compared as text against the record's last field, so "3" matches only "3", not "03".
        String groupIndex = String.valueOf(mGroupIndex);
        pauseScheduleItems = new ArrayList<>();

        for(int i = 1; i <= general_property.schedule_num; i++) {
            String root_part = "InternetGatewayDevice.X_00507F_Applications.Schedule.Profile.";
            String leaf_part = root_part + i + ".All";
            String schedule_info = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), leaf_part);
            String[] schedule_info_separate = schedule_info.split(";");
            if(schedule_info_separate[0].equals("1") && schedule_info_separate[schedule_info_separate.length - 1].equals(groupIndex)) {
                PauseScheduleItem pauseScheduleItem = new PauseScheduleItem();
                String startTime = String.format(Locale.US,"%02d:%02d", Integer.parseInt(schedule_info_separate[4]), Integer.parseInt(schedule_info_separate[5]));
                String endTime = String.format(Locale.US,"%02d:%02d", Integer.parseInt(schedule_info_separate[6]), Integer.parseInt(schedule_info_separate[7]));
                pauseScheduleItem.setScheduleIndex(i);
                pauseScheduleItem.setGroupIndex(mGroupIndex);
                pauseScheduleItem.setName(schedule_info_separate[schedule_info_separate.length - 3]);
                pauseScheduleItem.setStartTime(startTime);
                pauseScheduleItem.setEndTime(endTime);
                // Each digit is searched anywhere in field 10, so "1,3,0" sets Mon, Wed and Sun;
                // digit 0 maps to Sunday, not 7.
                if(schedule_info_separate[10].contains("1")) pauseScheduleItem.setMon(true);
                if(schedule_info_separate[10].contains("2")) pauseScheduleItem.setTue(true);
                if(schedule_info_separate[10].contains("3")) pauseScheduleItem.setWed(true);
                if(schedule_info_separate[10].contains("4")) pauseScheduleItem.setThur(true);
                if(schedule_info_separate[10].contains("5")) pauseScheduleItem.setFri(true);
                if(schedule_info_separate[10].contains("6")) pauseScheduleItem.setSat(true);
                if(schedule_info_separate[10].contains("0")) pauseScheduleItem.setSun(true);

                pauseScheduleItems.add(pauseScheduleItem);
            }
        }
    }

    /**
     * With no items it shows the image and two hint texts and hides the list and its title;
     * otherwise the reverse, and a new adapter is built over the current list on each call.
     */
    private void setListShow(){
        if(pauseScheduleItems.isEmpty()){
            mScheduleImg.setVisibility(View.VISIBLE);
            mScheduleText1.setVisibility(View.VISIBLE);
            mScheduleText2.setVisibility(View.VISIBLE);
            mScheduleListTitle.setVisibility(View.GONE);
            mScheduleList.setVisibility(View.GONE);
        }else{
            mScheduleImg.setVisibility(View.GONE);
            mScheduleText1.setVisibility(View.GONE);
            mScheduleText2.setVisibility(View.GONE);
            mScheduleListTitle.setVisibility(View.VISIBLE);
            mScheduleList.setVisibility(View.VISIBLE);
            ClientPauseScheduleListAdapter clientPauseScheduleListAdapter = new ClientPauseScheduleListAdapter(pauseScheduleItems);
            mScheduleList.setAdapter(clientPauseScheduleListAdapter);
            // Nested scrolling is turned off so the list does not pass scroll deltas to a
            // scrolling parent.
            mScheduleList.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity (the
     * main thread); handleMessage therefore runs on the UI thread even when retry() or
     * send_update_UI_message() are called from request threads.
     */
    private final Handler update_UI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an UpdateUIMessage; any other object makes this cast throw.
            UpdateUIMessage updateUIMessage = (UpdateUIMessage) msg.obj;
            switch(updateUIMessage.getActionToDo()){
                // Only a failed authentication acts; success just breaks out.
                case AuthenticationComplete:
                    if (!updateUIMessage.isSuccessful()) {
                        Log.d("VigorAP", "ClientPauseSchedule:Authentication Failed");
                        Toast.makeText(ClientPauseSchedule.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                        if(m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();

                        // After a failed authentication the user is sent to HomeProfile.
                        Intent intent = new Intent();
                        intent.setClass(ClientPauseSchedule.this, HomeProfile.class);
                        startActivity(intent);
                    }
                    break;
                // Reruns the stored request; if retry_request is still null the call throws inside
                // the try and is handled like any other failure.
                case Retry:
                    try {
                        retry_request.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "ClientPauseSchedule:Retry");
                        Toast.makeText(ClientPauseSchedule.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;
                // Reached once retry() has already been called twice on this instance.
                case RetryFail:
                    Log.d("VigorAP", "ClientPauseSchedule:Socket Timeout");
                    Toast.makeText(ClientPauseSchedule.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    if(m_progress_dialog_saving != null)
                        m_progress_dialog_saving.dismiss();
                    break;
                case SaveComplete:
                    if(updateUIMessage.isSuccessful()) {
                        Log.d("VigorAP", "ClientPauseSchedule:Save Success");
                        if(m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    else {
                        Log.d("VigorAP", "ClientPauseSchedule:Save Failed");
                        Toast.makeText(ClientPauseSchedule.this, getResources().getString(R.string.toast_saving_data_failed), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;
                // retry_request raises fail_count before resending, so after a fresh delete (count
                // 0) the device gets up to three resends, at counts 0, 1 and 2; at 3 the toast is
                // shown instead.
                case DeviceNoResponse:
                    try {
                        if(fail_count < 3)
                            retry_request.call();
                        else {
                            Log.d("VigorAP", "ClientPauseSchedule:Device no response");
                            Toast.makeText(ClientPauseSchedule.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            if(m_progress_dialog_saving != null)
                                m_progress_dialog_saving.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "ClientPauseSchedule:Device no response");
                        Toast.makeText(ClientPauseSchedule.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;
                // Lost Wi-Fi opens NetworkErrorHint after closing any saving dialog.
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "ClientPauseSchedule:WiFi is not available");
                    if(m_progress_dialog_saving != null)
                    m_progress_dialog_saving.dismiss();
                    startActivity(new Intent(ClientPauseSchedule.this, NetworkErrorHint.class));
                    break;
            }
        }
    };

    View.OnClickListener addScheduleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // schedule_num counts profiles across all groups, so the cap of 15 is total, not per
            // group.
            if(general_property.schedule_num >= 15){
                Toast.makeText(ClientPauseSchedule.this, "Total Schedule Number Could Not More Than 15", Toast.LENGTH_LONG).show();
            }else {
                Intent intent = new Intent(ClientPauseSchedule.this, ClientScheduleSetup.class);
                intent.putExtra("groupIndex", mGroupIndex);
                startActivity(intent);
            }
        }
    };

    /**
     * Returns the activity last set in onStart; before any onStart it falls back to constructing
     * an instance with new.
     */
    public static ClientPauseSchedule get_instance(){
        if(this_instance == null)
            this_instance = new ClientPauseSchedule();
        return this_instance;
    }

    /**
     * Posts Retry for the first two calls (counter 0 and 1) and RetryFail from the third on; the
     * counter is raised after posting, so the check sees the count of earlier calls.
     */
    public void retry(){
        Log.d("VigorAP", "ClientGroupSetup: retry()");
        Message msg = new Message();
        if(lose_socket_count < 2)
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        else
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        update_UI_handler.sendMessage(msg);
        lose_socket_count++;
    }

    /**
     * Can be called from any thread; the message is handled on the handler's thread.
     */
    public void send_update_UI_message(UpdateUIMessage updateUIMessage){
        Log.d("VigorAP", "ClientPauseSchedule: send_update_UI_message()");
        Message msg = new Message();
        msg.obj = updateUIMessage;
        update_UI_handler.sendMessage(msg);
    }

    /**
     * Builds the parameter pairs for a delete: first the ".Delete" leaf of profile
     * del_schedule_index set to "1", then a SyncConfig value. del_schedule_index must already be
     * set, which the adapter does before saveDeleteSchedule.
     */
    public ArrayList<Pair<String,String>> get_set_delete_schedule_struct(){
        String router_name = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.RouterName");
        ArrayList<Pair<String,String>> schedule_info = new ArrayList<Pair<String, String>>();
        Log.d("VigorAP", "ClientPauseSchedule: get_set_schedule_struct()");
        String root_part = "InternetGatewayDevice.X_00507F_Applications.Schedule.Profile.";
        String leaf_part = root_part + general_property.del_schedule_index + ".Delete";
        String empty_data = "1";
        Pair<String, String> one_set_schedule_info = new Pair<String, String>(leaf_part, empty_data);
        schedule_info.add(one_set_schedule_info);
        leaf_part = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig";
        empty_data = "customZ6,Z7,Z8";
        one_set_schedule_info = new Pair<String, String>(leaf_part, empty_data);
        schedule_info.add(one_set_schedule_info);
        return schedule_info;
    }
}

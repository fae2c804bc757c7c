/*
 * Lets the user add or edit one schedule profile (name, weekdays, start and end time) for a group
 * and saves it to the currently selected device. onCreate fills the views from intent extras. The
 * weekday and time listeners keep the text views and checkItems up to date, and the save listener
 * encodes them into scheduleString before calling saveSchedule, which starts a Client with a
 * two-step request queue. get_set_schedule_struct turns scheduleString into parameter pairs and
 * stores them locally. Results arrive through send_update_UI_message or retry in
 * update_UI_handler, which closes the progress dialog, finishes the screen, or reruns the save
 * through retry_request.
 */
package com.Altabex.altabex.vigormesh;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Callable;

public class ClientScheduleSetup extends AppCompatActivity {
    private TextView mSaveSchedule;
    /**
     * Counts calls to retry(); the first two post Retry and every later call posts RetryFail.
     */
    private int lose_socket_count=0;
    private EditText mScheduleName;
    private TextView mWeekDay;
    private TextView mStartTime;
    /**
     * Reset to 0 by a first save and raised by each run of retry_request; DeviceNoResponse retries
     * only while it is below 3.
     */
    private int fail_count=0;
    private TextView mEndTime;
    private int mGroupIndex;
    /**
     * get_set_schedule_struct replaces 0 with the newly added profile number, so any later save
     * from this screen edits that profile instead of adding another.
     */
    private int mScheduleIndex;//0 adds a new profile, otherwise edits that profile
    private ConstraintLayout mWeekDayLayout;
    private ConstraintLayout mStartTimeLayout;
    private ConstraintLayout mEndTimeLayout;
    /**
     * Created once per user-started save, and replayed by the Retry and DeviceNoResponse handlers
     * to resend the same request without building a new dialog.
     */
    private Callable<Void> retry_request;
    private ArrayList<String> weekdayList = new ArrayList<>();
    /**
     * One flag per weekday index 0 to 6, shared by the weekday dialog, which writes into it, and
     * the save encoder, which reads it.
     */
    private boolean[] checkItems;
    /**
     * Built fully by the save listener before saveSchedule runs, then read by
     * get_set_schedule_struct when the request parameters are assembled.
     */
    private String scheduleString="";
    private custom_progress_dialog m_progress_dialog_saving;
    /**
     * Set in onCreate so get_instance returns the screen that was last created.
     */
    private static ClientScheduleSetup this_instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String[] weekdayAbbr = getResources().getStringArray(R.array.schedule_week_day_abbr);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_schedule_setup);
        mSaveSchedule = (TextView) findViewById(R.id.client_schedule_setup_save);
        mScheduleName = (EditText) findViewById(R.id.client_schedule_setup_name);
        mWeekDay = (TextView) findViewById(R.id.client_schedule_setup_weekday);
        mStartTime = (TextView) findViewById(R.id.client_schedule_setup_start_time);
        mEndTime = (TextView) findViewById(R.id.client_schedule_setup_end_time);
        mWeekDayLayout = (ConstraintLayout) findViewById(R.id.client_schedule_setup_weekday_layout);
        mStartTimeLayout = (ConstraintLayout) findViewById(R.id.client_schedule_setup_start_time_layout);
        mEndTimeLayout = (ConstraintLayout) findViewById(R.id.client_schedule_setup_end_time_layout);

        mSaveSchedule.setOnClickListener(saveScheduleClickListener);
        mWeekDayLayout.setOnClickListener(editWeekDayClickListener);
        mStartTimeLayout.setOnClickListener(editStartTimeClickListener);
        mEndTimeLayout.setOnClickListener(editEndTimeClickListener);
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.ClientScheduleSetup);
        this_instance=this;
        Intent intent = getIntent();
        String startTime = (intent.getStringExtra("startTime"));
        String endTime = (intent.getStringExtra("endTime"));
        mGroupIndex = intent.getIntExtra("groupIndex", 0);
        mScheduleIndex = intent.getIntExtra("scheduleIndex", 0);
        mScheduleName.setText(intent.getStringExtra("name"));
        mWeekDay.setText(intent.getStringExtra("weekDay"));
        // Missing times default to 00:00 so the later split on ":" and the integer parsing in the
        // listeners have a valid value to work on.
        if (startTime == null)
            startTime = "00:00";
        mStartTime.setText(startTime);
        if (endTime == null)
            endTime = "00:00";
        mEndTime.setText(endTime);
        // Must run after the weekday text is set above, because getWeekDay derives the flags from
        // that text.
        checkItems = getWeekDay(weekdayAbbr);
    }

    /**
     * Marks day j as selected when abbreviation j appears anywhere in the weekday text, so text of
     * the form the Save button writes (abbreviations joined by spaces) round-trips into the same
     * flags; an empty or null-extra text gives all false.
     */
    private boolean[] getWeekDay(String[] weekdayAbbr) {
        boolean[] result = new boolean[7];
        String weekday = mWeekDay.getText().toString();
        for (int j = 0; j < weekdayAbbr.length; j++) {
            if (weekday.contains(weekdayAbbr[j])) {
                result[j] = true;
            }
        }
        return result;
    }

    private void saveSchedule(boolean isRetry)
    {
        Log.d("VigorAP","ClientScheduleSetup: saveDevObj()");
        device_info dev_info_dialog=(device_info) getApplicationContext();
        // The queue drives the request in order: first send the SetSchedule message, then finish
        // with a SaveComplete update that reaches update_UI_handler.
        Queue<FSMStates> devUpdateRequest = new LinkedList<>();
        devUpdateRequest.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetSchedule, null));
        devUpdateRequest.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
        Request devUpdate = new Request(DataManager.getCurrentSelectedCPEIndex(), devUpdateRequest, true, this);
        // The connection protocol, URL, MAC and credentials come from the application object, cast
        // to device_info, so each attempt uses the device stored there.
        Client c=new Client(true, devUpdate, dev_info_dialog.get_tr069_protocol(), dev_info_dialog.get_tr069_url(), dev_info_dialog.get_device_mac(), dev_info_dialog.get_device_account(), dev_info_dialog.get_device_pwd());
        c.start();

        // Only a user-started save opens the progress dialog, resets fail_count and creates
        // retry_request; retries reuse all three, so the dialog stays open across attempts.
        if(!isRetry){
            m_progress_dialog_saving=custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_setting));
            m_progress_dialog_saving.show();
            fail_count=0;
            retry_request=new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    fail_count++;
                    saveSchedule(true);
                    return null;
                }
            };
        }

        // Called on every attempt, including retries, with the same dialog.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);

    }

    View.OnClickListener saveScheduleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String routerName =  DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.RouterName");
            // Starts over on every click, so a second save never appends to the previous string;
            // the leading fields are fixed values.
            scheduleString = "1;2000;1;1;";//byte 0-3
            String startTimeString = mStartTime.getText().toString();
            String[] timeArray = startTimeString.split(":");
            int startHour = Integer.parseInt(timeArray[0]);
            int startMinute = Integer.parseInt(timeArray[1]);
            String endTimeString = mEndTime.getText().toString();
            timeArray = endTimeString.split(":");
            int endHour = Integer.parseInt(timeArray[0]);
            int endMinute = Integer.parseInt(timeArray[1]);
            // Times are written without zero padding, so 07:05 to 18:30 becomes "7;5;18;30;".
            String time = startHour + ";" + startMinute + ";" + endHour + ";" + endMinute + ";";
            scheduleString += (time + "3;1;");//byte 4-9
            // Days 1 to 6 add 2^(7-i), so index 1 is 64 and index 6 is 2, and day 0 adds 1 below;
            // for example days 1 and 0 give the list "1,0," and a mask of 65.
            int sWeekDays = 0;
            for (int i = 1; i < checkItems.length; i++) {
                if (checkItems[i]) {
                    scheduleString = scheduleString.concat(i + ",");
                    sWeekDays += Math.pow(2, 7 - i);
                }
            }
            // Day 0 is checked after the loop so it comes last in the day list and takes the
            // lowest bit.
            if (checkItems[0]) {
                scheduleString = scheduleString.concat("0,");
                sWeekDays++;
            }
            // With no day selected, the list is written as -1 with a mask of 0 in place of the
            // comma list.
            if (sWeekDays == 0) {
                scheduleString += "-1;0;";
            } else {
                // Drops the trailing comma from the day list, so "1,0," becomes "1,0;65;".
                scheduleString = scheduleString.substring(0, scheduleString.length() - 1) + ";" + sWeekDays + ";";
            }

            // For AP1060
            // get default OFF timetable
            if (routerName.contains("AP1060")) {
                // A router name containing this model string gets nine values in each of the first
                // two groups instead of five.
                scheduleString += "0,1,0,0,0,0,0,0,0;0,1,0,0,0,0,0,0,0;0,1,0,0,0;";
            } else {
                scheduleString += "0,1,0,0,0;0,1,0,0,0;0,1,0,0,0;";
            }

            String scheduleName = mScheduleName.getText().toString();
            // The name is inserted as typed, so a ";" in it ends up inside the separator-delimited
            // string.
            scheduleString += (scheduleName + ";");
            // Ends with the group index from the intent, which defaults to 0.
            scheduleString += ("1;" + mGroupIndex + ";");
            saveSchedule(false);
        }
    };

    View.OnClickListener editWeekDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] weekday = getResources().getStringArray(R.array.schedule_week_day);
            final String[] weekdayAbbr = getResources().getStringArray(R.array.schedule_week_day_abbr);
            AlertDialog.Builder ad = new AlertDialog.Builder(ClientScheduleSetup.this);
            ad.setTitle("Week Day");
            // The dialog writes each toggle into checkItems itself, which is what the Save button
            // reads.
            ad.setMultiChoiceItems(weekday, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        weekdayList.add(weekday[which]);
                    } else {
                        weekdayList.remove(weekday[which]);
                    }
                }
            });
            ad.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rebuilds the text from checkItems in index order, so the result uses the
                    // same abbreviations getWeekDay matches on.
                    String selectWeekDay = "";
                    for (int i = 0; i < checkItems.length; i++) {
                        if (checkItems[i]) {
                            selectWeekDay = selectWeekDay.concat(weekdayAbbr[i] + " ");
                        }
                    }
                    mWeekDay.setText(selectWeekDay);
                }
            });
            ad.create().show();
        }
    };

    View.OnClickListener editStartTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String time = mStartTime.getText().toString();
            String[] timeArray = time.split(":");
            int hour = Integer.parseInt(timeArray[0]);
            int minute = Integer.parseInt(timeArray[1]);
            // Opens at the currently shown time; the false argument asks for a 12-hour picker,
            // while the stored text stays in 24-hour HH:MM.
            TimePickerDialog mTimePicker = new TimePickerDialog(ClientScheduleSetup.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    // Zero-padded HH:MM keeps the text in the form that the save listener and the
                    // next picker split on ":".
                    String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                    mStartTime.setText(time);
                }
            }, hour, minute, false);
            mTimePicker.show();
        }
    };

    View.OnClickListener editEndTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String time = mEndTime.getText().toString();
            String[] timeArray = time.split(":");
            int hour = Integer.parseInt(timeArray[0]);
            int minute = Integer.parseInt(timeArray[1]);
            // Same as the start-time picker, but it reads and writes mEndTime.
            TimePickerDialog mTimePicker = new TimePickerDialog(ClientScheduleSetup.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                    mEndTime.setText(time);
                }
            }, hour, minute, false);
            mTimePicker.show();
        }
    };

    /**
     * Builds the parameters for the SetSchedule request and stores the same value locally. When
     * mScheduleIndex is 0, it adds one to general_property.schedule_num and takes that new profile
     * number as mScheduleIndex, so a retried save writes the same profile.
     */
    public ArrayList<Pair<String,String>> get_set_schedule_struct(){
        ArrayList<Pair<String, String>>param_array = new ArrayList<>();
        // A new profile number is taken from the shared general_property.schedule_num counter, for
        // example 4 becomes 5 and Profile.5 is written.
        if(mScheduleIndex == 0){
            general_property.schedule_num++;
            // Storing the new number here turns any retry or later save into an edit of Profile.5
            // instead of adding Profile.6.
            mScheduleIndex = general_property.schedule_num;
            Log.d("VigorAP","ClientScheduleSetup: get_set_schedule_struct()_add_"+general_property.schedule_num);
            param_array.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Applications.Schedule.Profile."+general_property.schedule_num+".All",scheduleString));
            // Both branches send the same SyncConfig value after the profile string.
            param_array.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig","customZ6,Z7,Z8"));

            // The local copy is updated before the device confirms the save.
            DataManager.storeParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Applications.Schedule.Profile."+general_property.schedule_num+".All", scheduleString);
        }else{
            Log.d("VigorAP","ClientScheduleSetup: get_set_schedule_struct()_edit"+general_property.schedule_num);
            param_array.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Applications.Schedule.Profile."+mScheduleIndex+".All",scheduleString));
            param_array.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig","customZ6,Z7,Z8"));
            DataManager.storeParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Applications.Schedule.Profile."+mScheduleIndex+".All", scheduleString);
        }
        return param_array;
    }
    /**
     * Returns the last instance set in onCreate, and creates a bare object only when none has been
     * set.
     */
    public static ClientScheduleSetup get_instance(){
        if(this_instance==null){
            this_instance=new ClientScheduleSetup();
        }
        return this_instance;
    }
    public void retry(){
        Log.d("VigorAP","ClientScheduleSetup: retry()");
        // Posted to update_UI_handler rather than handled here, so the UI work runs in the
        // handler.
        Message m=new Message();
        // The count is read before it is raised, so calls seeing 0 and 1 post Retry and the third
        // call onward posts RetryFail.
        if(lose_socket_count<2) m.obj=new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        else m.obj=new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        update_UI_handler.sendMessage(m);
        lose_socket_count++;
    }

    private final Handler update_UI_handler = new Handler(){
        public void handleMessage(Message msg){
            UpdateUIMessage message=(UpdateUIMessage)msg.obj;
            // Every message carries an UpdateUIMessage in obj, put there by send_update_UI_message
            // or retry; actions not listed here are ignored.
            switch(message.getActionToDo())
            {
                case AuthenticationComplete:
                {
                    if(message.isSuccessful()){

                    }else{
                        Log.d("VigorAP","ClientScheduleSetup:Authentication Failed");
                        Toast.makeText(ClientScheduleSetup.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                        // The progress dialog is checked for null because it only exists after a
                        // user-started save.
                        if(m_progress_dialog_saving!=null) m_progress_dialog_saving.dismiss();
                        Intent term = new Intent();
                        term.setClass(ClientScheduleSetup.this, HomeProfile.class);
                        startActivity(term);
                    }
                    break;
                }

                case SaveComplete:
                {

                    // Only a successful save closes the screen; on failure the user stays on it
                    // with their inputs kept.
                    if(message.isSuccessful()){
                        Log.d("VigorAP","ClientScheduleSetup:Save Success");
                        Toast.makeText(ClientScheduleSetup.this, getResources().getString(R.string.toast_saving_data_finish), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving!=null) m_progress_dialog_saving.dismiss();
                        ClientScheduleSetup.this.finish();
                    }else{
                        Log.d("VigorAP","ClientScheduleSetup:Save Failed");
                        Toast.makeText(ClientScheduleSetup.this, getResources().getString(R.string.toast_saving_data_failed), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving!=null) m_progress_dialog_saving.dismiss();
                    }
                    break;
                }
                case Retry:{
                    try {
                        // Runs retry_request, which raises fail_count and resends the request; if
                        // it throws, the dialog is closed and a timeout toast is shown.
                        retry_request.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP","ClientScheduleSetup:Retry");
                        Toast.makeText(ClientScheduleSetup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving!=null) m_progress_dialog_saving.dismiss();
                    }
                    break;
                }
                case RetryFail:{
                    Log.d("VigorAP","ClientScheduleSetup:Socket Timeout");
                    Toast.makeText(ClientScheduleSetup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    if(m_progress_dialog_saving!=null) m_progress_dialog_saving.dismiss();
                    break;
                }
                case DeviceNoResponse:{
                    try {
                        // fail_count is raised by each retry_request run, so values 0, 1 and 2
                        // retry and the fourth no-response report (fail_count 3) gives up.
                        if(fail_count<3){
                            retry_request.call();
                        }else{
                            Log.d("VigorAP","ClientScheduleSetup:Device no response");
                            Toast.makeText(ClientScheduleSetup.this,  getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            if(m_progress_dialog_saving!=null) m_progress_dialog_saving.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP","ClientScheduleSetup:Device no response");
                        Toast.makeText(ClientScheduleSetup.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving!=null) m_progress_dialog_saving.dismiss();
                    }
                    break;
                }
                // Closes the dialog and sends the user to NetworkErrorHint instead of retrying.
                case WiFiISNotAvailable:
                {
                    Log.d("VigorAP","ClientScheduleSetup:WiFi is not available");
                    if(m_progress_dialog_saving!=null) m_progress_dialog_saving.dismiss();
                    Intent term = new Intent();
                    term.setClass(ClientScheduleSetup.this, NetworkErrorHint.class);
                    startActivity(term);
                    break;
                }
            }
        }
    };
    /**
     * Wraps the update into a Message and posts it to update_UI_handler, so results from the
     * client are handled there like those from retry().
     */
    public void send_update_UI_message(UpdateUIMessage m){
        Log.d("VigorAP","ClientScheduleSetup: send_update_UI_message()");
        Message msg=new Message();
        msg.obj=m;
        update_UI_handler.sendMessage(msg);
    }
}

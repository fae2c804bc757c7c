/*
 * Shows and edits the TR-069 management settings of the selected device: ACS URL and credentials,
 * connection-request credentials and, on routers, a CPE enable switch. On start it queues a
 * GetTR069Detail request on a new Client, and the PostData reply fills the form from DataManager.
 * Apply copies the form into string fields and queues a SetTR069InfoDetail request whose parameter
 * list is built by get_set_tr069_info_struct. Messages passed to send_update_UI_message or
 * produced by retry are handled on update_UI_handler, which dismisses dialogs, repeats the load or
 * save through stored Callables, shows toasts or leaves the screen. The flag is_loading_period
 * decides whether a repeat targets the load or the save.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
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

public class main_setup_tr069_setup extends AppCompatActivity {

    /**
     * Set in onStart to the screen being started and handed out by get_instance, so it holds the
     * most recently started instance.
     */
    private static main_setup_tr069_setup this_instance;

    // User interface
    private RelativeLayout m_tr069_enable_lyout;
    /**
     * Shown and read only on routers; on other devices its layout is hidden and the save sends the
     * enable flag as 1 instead.
     */
    private Switch m_tr069_isopen;

    private ImageView m_icon_tr069_settings_warning;

    /**
     * Form fields: init_tr069_data fills them from DataManager, and the Apply listener reads them
     * back.
     */
    private EditText m_tr069_acs_setting_url_content;
    private EditText m_tr069_acs_setting_username_content;
    private EditText m_tr069_acs_setting_password_content;
    private EditText m_tr069_cpe_setting_username;
    private EditText m_tr069_cpe_setting_password;

    private Button m_tr069_apply;

    // User data
    private String tr069_acs_setting_url_content;
    /**
     * Copy of the form taken when Apply is pressed; the save payload uses these strings rather
     * than the live text, so a repeated save sends the same values even if the form is edited
     * meanwhile.
     */
    private String tr069_acs_setting_username_content;
    private String tr069_acs_setting_password_content;
    private String tr069_cpe_setting_username;
    private String tr069_cpe_setting_password;

    // loading indicator
    private custom_progress_dialog m_progress_dialog_saving;
    /**
     * Created only by a non-reload get_tr069_deatil; repeats reuse it, so one dialog stays up
     * across attempts. Both dialogs are null until their first request.
     */
    private custom_progress_dialog m_progress_dialog_loading;
    /**
     * Save repeats since the last Apply; DeviceNoResponse stops repeating once it reaches 3.
     */
    private int fail_count = 0;
    /**
     * Counts calls to retry(); the first two produce Retry and later ones RetryFail.
     */
    private int lose_socket_count = 0;
    /**
     * Repeats the save with reload true; rebuilt on each Apply.
     */
    private Callable<Void> retry_request;

    /**
     * True from a fresh load until PostData arrives or a save starts.
     */
    private boolean is_loading_period = true;
    private Callable<Void> loading_request;
    private int loading_fail_count = 0;


    /**
     * Reads all five text fields before starting the save, so the payload matches what was on
     * screen at the tap; the switch is read later, when the payload is built.
     */
    private View.OnClickListener btn_tr069_setting_apply = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("VigorAP", "Main TR069 Setup: btn_tr069_setting_apply()");

            tr069_acs_setting_url_content = m_tr069_acs_setting_url_content.getText().toString();
            tr069_acs_setting_username_content = m_tr069_acs_setting_username_content.getText().toString();
            tr069_acs_setting_password_content = m_tr069_acs_setting_password_content.getText().toString();
            tr069_cpe_setting_username = m_tr069_cpe_setting_username.getText().toString();
            tr069_cpe_setting_password = m_tr069_cpe_setting_password.getText().toString();

            save_tr069_info(false);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setup_tr069_setup);

        Log.d("VigorAP", "Main TR069 Setup: onCreate()");

        // Get Widgets
        m_tr069_enable_lyout = (RelativeLayout) findViewById(R.id.wlan_setup_network_detail_status);
        m_tr069_isopen = (Switch) findViewById(R.id.switch_btn_tr069_enable);

        m_icon_tr069_settings_warning = (ImageView) findViewById(R.id.icon_tr069_settings_warning);

        m_tr069_acs_setting_url_content = (EditText) findViewById(R.id.tr069_acs_setting_url_content);
        m_tr069_acs_setting_username_content = (EditText) findViewById(R.id.tr069_acs_setting_username_content);
        m_tr069_acs_setting_password_content = (EditText) findViewById(R.id.tr069_acs_setting_password_content);
        m_tr069_cpe_setting_username = (EditText) findViewById(R.id.tr069_cpe_setting_username_content);
        m_tr069_cpe_setting_password = (EditText) findViewById(R.id.tr069_cpe_setting_password_content);

        m_tr069_apply = (Button) findViewById(R.id.btn_tr069_settings_apply);
        m_tr069_apply.setOnClickListener(btn_tr069_setting_apply);

    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("VigorAP", "Main TR069 Setup: onCreate()");

        // Hint setting
        m_icon_tr069_settings_warning.setImageResource(R.drawable.ic_information);

        // Registers the app state and publishes this instance before the fetch starts, so
        // get_instance returns this screen while the request runs.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_setup_tr069_setup);
        this_instance = this;

        // Runs on every start, not only the first, so coming back to the screen fetches the
        // settings again and shows a new loading dialog.
        get_tr069_deatil(false);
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
        Log.d("VigorAP", "Main TR069 Setup: onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP", "Main TR069 Setup: onDestroy()");
    }

    /**
     * Fills the form from values DataManager already holds for the selected device and sends
     * nothing itself; it runs when PostData is handled, after the fetch. The switch is checked
     * only when the router's CPEEnable value is exactly the string 1.
     */
    private void init_tr069_data()
    {
        Log.d("VigorAP", "Main TR069 Setup: init_data()");

        String tr069_acs_enable_str = "";

        if (general_property.is_router)
        {
            m_tr069_enable_lyout.setVisibility(View.VISIBLE);
            tr069_acs_enable_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.ManagementServer.CPEEnable");
            m_tr069_isopen.setChecked(tr069_acs_enable_str.equals("1") ? true:false);
        }
        else // for VigorAP
        {
            m_tr069_enable_lyout.setVisibility(View.GONE);
            tr069_acs_enable_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.TR069Setting.CPEEnable");
        }

        // These five ManagementServer paths are the same ones get_set_tr069_info_struct writes
        // back, so loading and saving match field by field.
        String tr069_acs_setting_url_content_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.ManagementServer.URL");
        String tr069_acs_setting_username_content_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.ManagementServer.Username");
        String tr069_acs_setting_password_content_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.ManagementServer.Password");
        String tr069_cpe_setting_username_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.ManagementServer.ConnectionRequestUsername");
        String tr069_cpe_setting_password_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.ManagementServer.ConnectionRequestPassword");

        m_tr069_acs_setting_url_content.setText(tr069_acs_setting_url_content_str);
        m_tr069_acs_setting_username_content.setText(tr069_acs_setting_username_content_str);
        m_tr069_acs_setting_password_content.setText(tr069_acs_setting_password_content_str);
        m_tr069_cpe_setting_username.setText(tr069_cpe_setting_username_str);
        m_tr069_cpe_setting_password.setText(tr069_cpe_setting_password_str);

    }

    /**
     * Starts one GetTR069Detail exchange on a new Client thread. With reload false it is a fresh
     * load: it opens the loading dialog, marks the load phase and resets its counter. With reload
     * true, from loading_request, it only resends and keeps the existing dialog.
     */
    private void get_tr069_deatil(boolean reload) {

        Log.d("VigorAP", "Main TR069 Setup:get_Wlan_deatil()");


        // The application object must be a device_info, or this cast throws; it supplies the
        // TR-069 protocol, URL and device credentials for the connection.
        device_info mData = (device_info) getApplicationContext();


        // Two-step script: send the GET, then finish with PostData, the action update_UI_handler
        // answers with init_tr069_data.
        Queue<FSMStates> states = new LinkedList<>();
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetTR069Detail, null));
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));

        Log.d("VigorAP","Main tr069 Setup:get_tr069_deatil() device_info" + "url:" + mData.get_tr069_url() + "mac:" + mData.get_device_mac() + "account:" + mData.get_device_account());

        Client client = new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this), mData.get_tr069_protocol() ,mData.get_tr069_url(), mData.get_device_mac(), mData.get_device_account(), mData.get_device_pwd());
        client.start();

        if (!reload)
        {
            m_progress_dialog_loading = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_loading.set_message(getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_loading.show();

            is_loading_period = true;
            loading_fail_count = 0;
            // Counts a failure before resending: the third repeat brings loading_fail_count to 3,
            // so the next no-response stops repeating.
            loading_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loading_fail_count++;
                    get_tr069_deatil(true);
                    return null;
                }
            };
        }
        // Also reached on reloads, where m_progress_dialog_loading is still the dialog from the
        // first attempt.
        EventDispatcher.setLoadingTimer(m_progress_dialog_loading);

    }

    /**
     * Same pattern as get_tr069_deatil, but for the write: SetTR069InfoDetail, then SaveComplete.
     * A fresh save sets is_loading_period to false, so later repeats target the save even if the
     * first load never finished.
     */
    private void save_tr069_info(boolean reload) {

        Log.d("VigorAP", "Main TR069 Setup: save_tr069_info()");

        device_info mData = (device_info) getApplicationContext();


        Queue<FSMStates> states = new LinkedList<>();
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetTR069InfoDetail, null));
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));

        Client client = new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this), mData.get_tr069_protocol(), mData.get_tr069_url(), mData.get_device_mac(), mData.get_device_account(), mData.get_device_pwd());
        client.start();

        if (!reload)
        {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_setting));
            m_progress_dialog_saving.show();

            is_loading_period = false;
            fail_count = 0;
            // fail_count goes up before each resend, so three repeats end further retries.
            retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fail_count++;
                    save_tr069_info(true);

                    return null;
                }
            };
        }
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);

    }

    /**
     * Builds the write list in this order: the enable flag, the five ManagementServer values from
     * the Apply copy, then a SyncConfig entry. On a router the flag follows the switch (checked 1,
     * unchecked 0); on other devices it is always 1 under the vendor TR069Setting path. Example: a
     * router with the switch off gets 7 pairs, the first CPEEnable=0.
     */
    public ArrayList<Pair<String, String>> get_set_tr069_info_struct() {

        Log.d("VigorAP", "Main TR069 Setup: get_set_tr069_info_struct()");

        ArrayList<Pair<String, String>> commands = new ArrayList<>();

        if(general_property.is_router)
        {
            if (m_tr069_isopen.isChecked()) {
                commands.add(new Pair<String, String>("InternetGatewayDevice.ManagementServer.CPEEnable", "1"));
            } else {
                commands.add(new Pair<String, String>("InternetGatewayDevice.ManagementServer.CPEEnable", "0"));
            }
        }
        else
        {
            commands.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_System.TR069Setting.CPEEnable", "1"));
        }


        commands.add(new Pair<String, String>("InternetGatewayDevice.ManagementServer.URL", tr069_acs_setting_url_content));
        commands.add(new Pair<String, String>("InternetGatewayDevice.ManagementServer.Username", tr069_acs_setting_username_content));
        commands.add(new Pair<String, String>("InternetGatewayDevice.ManagementServer.Password", tr069_acs_setting_password_content));
        commands.add(new Pair<String, String>("InternetGatewayDevice.ManagementServer.ConnectionRequestUsername", tr069_cpe_setting_username));
        commands.add(new Pair<String, String>("InternetGatewayDevice.ManagementServer.ConnectionRequestPassword", tr069_cpe_setting_password));
        commands.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "sys_maintain"));

        return commands;
    }

    /**
     * Chooses between another attempt and giving up using lose_socket_count, which changes only
     * here. With the count at 0 or 1 it posts Retry; from the third call on it posts RetryFail.
     * The count is raised after posting, so each message reflects the value before this call.
     */
    public void retry()
    {
        Log.d("VigorAP", "Main TR069 Setup: retry()");

        Message message = new Message();

        if(lose_socket_count < 2) {
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        }
        else
        {
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        }

        update_UI_handler.sendMessage(message);

        lose_socket_count++;
    }

    /**
     * Queues the message on update_UI_handler, so its effects run on the handler's thread whatever
     * thread calls this.
     */
    public void send_update_UI_message(UpdateUIMessage msg){
        Message message = new Message();
        message.obj = msg;
        update_UI_handler.sendMessage(message);
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread constructing the
     * activity, the main thread; every UI change driven by request results goes through it.
     */
    private final Handler update_UI_handler = new Handler() {

        public void handleMessage(Message msg) {

            // Every message must carry an UpdateUIMessage in obj, or this cast throws.
            UpdateUIMessage uiMsg = (UpdateUIMessage)msg.obj;

            switch(uiMsg.getActionToDo())
            {
                case PostData:

                    Log.d("VigorAP", "Main TR069 Setup:PostData");

                    // The form is filled before the load phase ends; after this, any repeat
                    // targets the save.
                    init_tr069_data();
                    is_loading_period = false;

                    if(m_progress_dialog_loading != null) {
                        m_progress_dialog_loading.dismiss();
                    }

                    break;

                case SaveComplete:

                    if(uiMsg.isSuccessful()) {
                        Log.d("VigorAP", "Main TR069 Setup:Save Success");

                        Toast.makeText(main_setup_tr069_setup.this, getResources().getString(R.string.toast_saving_data_finish), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_saving != null) {
                            m_progress_dialog_saving.dismiss();
                        }

                        // Closes the screen only on success; on failure the form stays open so the
                        // user can press Apply again.
                        finish();

                    }
                    else
                    {
                        Log.d("VigorAP", "Main TR069 Setup:Save Failed");

                        Toast.makeText(main_setup_tr069_setup.this, getResources().getString(R.string.toast_saving_data_failed), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_saving != null) {
                            m_progress_dialog_saving.dismiss();
                        }

                    }

                    break;

                // Both counters must be under 3, whichever phase is active. For example, after a
                // load has used its three repeats, loading_fail_count stays 3, so a later save
                // does not repeat either until a fresh load resets that counter.
                case DeviceNoResponse:

                    try {

                        // Each retry increments only the counter of the phase it belongs to, and
                        // retries stop once that counter reaches 3.
                        if(fail_count < 3 && loading_fail_count < 3) {

                            // is_loading_period picks which request to repeat: it stays true from
                            // the first load until PostData arrives or a save starts, so a
                            // no-response during the initial fetch repeats the GET and later ones
                            // repeat the save.
                            if (is_loading_period)
                            {
                                loading_request.call();
                            }
                            else
                            {
                                retry_request.call();
                            }
                        }
                        else
                        {
                            // Giving up dismisses whichever dialogs exist; either may still be
                            // null.
                            Log.d("VigorAP", "Main TR069 Setup:Device no response");

                            Toast.makeText(main_setup_tr069_setup.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();

                            if (m_progress_dialog_saving != null) {
                                m_progress_dialog_saving.dismiss();
                            }

                            if(m_progress_dialog_loading != null) {
                                m_progress_dialog_loading.dismiss();
                            }
                        }

                    }
                    catch (Exception e) {
                        // A repeat that throws is handled like exhausted retries: a toast, and
                        // both dialogs dismissed.
                        e.printStackTrace();

                        Log.d("VigorAP", "Main TR069 Setup:Device no response");

                        Toast.makeText(main_setup_tr069_setup.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_saving != null) {
                            m_progress_dialog_saving.dismiss();
                        }

                        if(m_progress_dialog_loading != null) {
                            m_progress_dialog_loading.dismiss();
                        }
                    }

                    break;

                // Repeats without checking any counter; the limit comes from retry(), which
                // switches to RetryFail after two Retry messages.
                case Retry:

                    try {

                        if (is_loading_period)
                        {
                            loading_request.call();
                        }
                        else
                        {
                            retry_request.call();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();

                        Log.d("VigorAP", "Main TR069 Setup:Retry");

                        Toast.makeText(main_setup_tr069_setup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_saving != null) {
                            m_progress_dialog_saving.dismiss();
                        }

                        if(m_progress_dialog_loading != null) {
                            m_progress_dialog_loading.dismiss();
                        }
                    }

                    break;

                case RetryFail:

                    Log.d("VigorAP", "Main TR069 Setup:Socket Timeout");

                    Toast.makeText(main_setup_tr069_setup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();

                    if (m_progress_dialog_saving != null) {
                        m_progress_dialog_saving.dismiss();
                    }

                    if(m_progress_dialog_loading != null) {
                        m_progress_dialog_loading.dismiss();
                    }

                    break;

                // Success does nothing here. On failure the dialogs close and the login page opens
                // on top of this activity, which is not finished.
                case AuthenticationComplete:

                    if(uiMsg.isSuccessful()){

                    }
                    else {
                        Log.d("VigorAP", "Main TR069 Setup:Authentication Failed");

                        Toast.makeText(main_setup_tr069_setup.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();

                        if (m_progress_dialog_saving != null) {
                            m_progress_dialog_saving.dismiss();
                        }

                        if(m_progress_dialog_loading != null) {
                            m_progress_dialog_loading.dismiss();
                        }

                        Intent intent = new Intent();
                        intent.setClass(main_setup_tr069_setup.this, Login_page.class);
                        startActivity(intent);
                    }

                    break;

                // Only the saving dialog is dismissed before the network error screen opens.
                case WiFiISNotAvailable:

                    Log.d("VigorAP", "Main TR069 Setup:WiFi is not available");

                    if (m_progress_dialog_saving != null) {
                        m_progress_dialog_saving.dismiss();
                    }

                    startActivity(new Intent(main_setup_tr069_setup.this, NetworkErrorHint.class));

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns the instance stored by onStart; if none has started yet, it constructs one directly.
     */
    public static main_setup_tr069_setup get_instance() {
        if (this_instance == null) {
            this_instance = new main_setup_tr069_setup();
        }
        return this_instance;
    }


}

/*
 * Changes the device's admin password. Apply validates the two fields, stores the password in
 * str_admin_password and starts a Client whose request queue sends SetAdminPasswordByManagement
 * and then reports SaveComplete. get_set_admin_password_struct, send_update_UI_message and retry
 * are public and reached through get_instance(). The last two post an UpdateUIMessage to
 * update_UI_handler, which retries on no response, updates the stored password copies on success
 * and finishes the screen.
 */
package com.Altabex.altabex.vigormesh;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Changes the AP's admin password. The new password and its confirmation are checked as the
 * wizard's account step checks them, sent with SetAdminPasswordByManagement, and on success the
 * password kept for this device (the profile row, device_info and HttpPacket) is updated as the
 * wizard does, so the next login uses it.
 */
public class main_setup_management_setup extends AppCompatActivity {

    /**
     * Set in onStart and not cleared in onStop, so get_instance returns the most recently started
     * screen.
     */
    private static main_setup_management_setup this_instance;

    // User interface
    private EditText m_password;
    private EditText m_password_check;
    private TextInputLayout m_password_layout;
    private TextInputLayout m_password_check_layout;
    private Button m_btn_apply;

    // User data, taken when Apply is pressed so retries send the same value
    private String str_admin_password;

    // loading indicator
    private custom_progress_dialog m_progress_dialog_saving;
    /**
     * fail_count counts resends after no response and is reset on every Apply. lose_socket_count
     * starts at 0 for each instance, grows with every retry() call and is not reset on Apply.
     */
    private int fail_count = 0;
    private int lose_socket_count = 0;
    /**
     * Rebuilt on every Apply; the handler's Retry and DeviceNoResponse cases call it to resend.
     */
    private Callable<Void> retry_request;

    private final View.OnClickListener btn_management_apply = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("VigorAP", "Main Management Setup: btn_management_apply()");

            String password = m_password.getText().toString();
            String password_check = m_password_check.getText().toString();

            // The empty check comes first, so two empty fields show the fill-in toast rather than
            // a mismatch.
            if (password.equals("") || password_check.equals("")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_please_admin_password_gill_in), Toast.LENGTH_SHORT).show();
            } else if (confirm_password(password, password_check) == 2) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_please_admin_password_consist), Toast.LENGTH_SHORT).show();
            } else {
                // Stored only after both checks pass, so a rejected Apply leaves the previous
                // value for any pending retry.
                str_admin_password = password;
                save_admin_password(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setup_management_setup);

        Log.d("VigorAP", "Main Management Setup: onCreate()");

        m_password = (EditText) findViewById(R.id.management_setup_password);
        m_password_check = (EditText) findViewById(R.id.management_setup_password_check);
        m_password_layout = (TextInputLayout) findViewById(R.id.til_management_setup_password);
        m_password_check_layout = (TextInputLayout) findViewById(R.id.til_management_setup_password_check);
        m_btn_apply = (Button) findViewById(R.id.btn_management_setup_apply);

        m_btn_apply.setOnClickListener(btn_management_apply);
        m_password.addTextChangedListener(password_judger);
        m_password_check.addTextChangedListener(password_confirm);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP", "Main Management Setup: onStart()");

        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_setup_management_setup);
        this_instance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("VigorAP", "Main Management Setup: onStop()");

        if (m_progress_dialog_saving != null) {
            m_progress_dialog_saving.dismiss();
        }
    }

    private void save_admin_password(boolean reload) {
        Log.d("VigorAP", "Main Management Setup: save_admin_password()");

        // The application object is the device_info, which holds the connection details passed to
        // Client below.
        device_info mData = (device_info) getApplicationContext();

        Queue<FSMStates> states = new LinkedList<>();
        // The queue runs in order: send the new password, then finish and report SaveComplete to
        // this screen.
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetAdminPasswordByManagement, null));
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));

        // A new Client is built and started for every attempt, including retries.
        Client client = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this), mData.get_tr069_protocol(), mData.get_tr069_url(), mData.get_device_mac(), mData.get_device_account(), mData.get_device_pwd());
        client.start();

        // Only the first attempt shows the dialog, resets fail_count and builds retry_request;
        // retries reuse all three.
        if (!reload) {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_setting));
            m_progress_dialog_saving.show();

            fail_count = 0;
            retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Incremented before resending. Apply sets it to 0, and three no-response
                    // replies raise it to 1, 2 and 3; the fourth reply finds 3, is not below 3,
                    // and stops.
                    fail_count++;
                    save_admin_password(true);
                    return null;
                }
            };
        }
        // The loading timer restarts on every attempt with the same dialog, including retries.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    /**
     * The pairs sent by SetAdminPasswordByManagement; read after Apply has taken the password.
     */
    public ArrayList<Pair<String, String>> get_set_admin_password_struct() {
        Log.d("VigorAP", "Main Management Setup: get_set_admin_password_struct()");

        ArrayList<Pair<String, String>> commands = new ArrayList<>();
        // A single pair: the parameter path and the password taken at Apply.
        commands.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_System.AdminmodePassword.Password", str_admin_password));
        return commands;
    }

    /**
     * Keeps the new password where the wizard keeps it: the current session's device_info and
     * HttpPacket, and the profile_info row of the selected profile.
     */
    private void update_stored_password() {
        Log.d("VigorAP", "Main Management Setup: update_stored_password()");

        device_info dev_info = (device_info) getApplicationContext();
        // Updated so later clients in this session use the new password.
        dev_info.set_device_pwd(str_admin_password);
        HttpPacket.user_password = str_admin_password;

        ProfileDataBaseHelper helper = new ProfileDataBaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("profile_password", str_admin_password);
        // The where clause is built from general_property.db_primary_key, so exactly the row with
        // that key is changed.
        db.update("profile_info", values, "_id" + " = " + general_property.db_primary_key, null);
        db.close();
    }

    public void retry() {
        Log.d("VigorAP", "Main Management Setup: retry()");

        Message message = new Message();
        // lose_socket_count 0 or 1 posts Retry; from 2 on, RetryFail. So only the first two calls
        // resend.
        if (lose_socket_count < 2) {
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        } else {
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        }
        update_UI_handler.sendMessage(message);
        // Incremented after posting, so the count checked above excludes the current call.
        lose_socket_count++;
    }

    public void send_update_UI_message(UpdateUIMessage msg) {
        Message message = new Message();
        message.obj = msg;
        // The handler belongs to the thread that built this activity, so the UI work runs there
        // whatever thread calls this method.
        update_UI_handler.sendMessage(message);
    }

    public static main_setup_management_setup get_instance() {
        // Before any screen has started, this returns a newly constructed object.
        if (this_instance == null) {
            this_instance = new main_setup_management_setup();
        }
        return this_instance;
    }

    private void dismiss_dialog() {
        if (m_progress_dialog_saving != null) {
            m_progress_dialog_saving.dismiss();
        }
    }

    private final Handler update_UI_handler = new Handler() {

        public void handleMessage(Message msg) {

            // Every message posted by this class carries an UpdateUIMessage in obj.
            UpdateUIMessage uiMsg = (UpdateUIMessage) msg.obj;

            switch (uiMsg.getActionToDo()) {
                case SaveComplete:
                    if (uiMsg.isSuccessful()) {
                        Log.d("VigorAP", "Main Management Setup:Save Success");
                        // The stored copies change only after the device confirms the save, and
                        // before the screen closes.
                        update_stored_password();
                        Toast.makeText(main_setup_management_setup.this, getResources().getString(R.string.toast_saving_data_finish), Toast.LENGTH_SHORT).show();
                        dismiss_dialog();
                        finish();
                    } else {
                        Log.d("VigorAP", "Main Management Setup:Save Failed");
                        Toast.makeText(main_setup_management_setup.this, getResources().getString(R.string.toast_saving_data_failed), Toast.LENGTH_SHORT).show();
                        dismiss_dialog();
                    }
                    break;

                case DeviceNoResponse:
                    try {
                        // Allows three resends after the first attempt, four sends in all.
                        if (fail_count < 3) {
                            retry_request.call();
                        } else {
                            Log.d("VigorAP", "Main Management Setup:Device no response");
                            Toast.makeText(main_setup_management_setup.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            dismiss_dialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Main Management Setup:Device no response");
                        Toast.makeText(main_setup_management_setup.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        dismiss_dialog();
                    }
                    break;

                case Retry:
                    try {
                        // Retry has no fail_count limit here; retry() limits it by posting
                        // RetryFail from its third call on. The resend still raises fail_count.
                        retry_request.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Main Management Setup:Retry");
                        Toast.makeText(main_setup_management_setup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                        dismiss_dialog();
                    }
                    break;

                case RetryFail:
                    Log.d("VigorAP", "Main Management Setup:Socket Timeout");
                    Toast.makeText(main_setup_management_setup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    dismiss_dialog();
                    break;

                case AuthenticationComplete:
                    // A successful authentication needs no action; only a failure is handled.
                    if (!uiMsg.isSuccessful()) {
                        Log.d("VigorAP", "Main Management Setup:Authentication Failed");
                        Toast.makeText(main_setup_management_setup.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                        dismiss_dialog();

                        // After a failed login the user is sent to HomeProfile.
                        Intent intent = new Intent();
                        intent.setClass(main_setup_management_setup.this, HomeProfile.class);
                        startActivity(intent);
                    }
                    break;

                case WiFiISNotAvailable:
                    Log.d("VigorAP", "Main Management Setup:WiFi is not available");
                    dismiss_dialog();
                    startActivity(new Intent(main_setup_management_setup.this, NetworkErrorHint.class));
                    break;

                // Any other action is ignored.
                default:
                    break;
            }
        }
    };

    // Detect the confirm password
    private final TextWatcher password_confirm = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checked only when the confirmation field changes; editing the first field updates
            // only the strength hint.
            confirm_password(m_password.getText().toString(), m_password_check.getText().toString());
        }
    };

    // Detect the password strength
    private final TextWatcher password_judger = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            check_password(m_password.getText().toString());
        }
    };

    /**
     * 1 when both are equal, 2 otherwise; the confirmation field shows the mismatch.
     */
    private int confirm_password(String password, String repeat_password) {
        if (!password.equals(repeat_password)) {
            m_password_check_layout.setError(getResources().getString(R.string.error_password_inconsistent));
            return 2;
        } else {
            // An empty error text replaces the mismatch message once both fields match.
            m_password_check_layout.setError("");
            return 1;
        }
    }

    /**
     * Shows the strength hint under the password field, as the wizard's account step does.
     */
    private void check_password(String password) {
        judge_password_strength judger = new judge_password_strength();
        // A result of 0 leaves any earlier hint in place, and values above 3 clear it.
        switch (judger.judge_password(password)) {
            case 0:
                break;
            case 1:
                m_password_layout.setError(getResources().getString(R.string.error_password_unsafe));
                break;
            case 2:
                m_password_layout.setError(getResources().getString(R.string.error_password_safe));
                break;
            case 3:
                m_password_layout.setError(getResources().getString(R.string.error_password_good));
                break;
            default:
                m_password_layout.setError("");
        }
    }
}

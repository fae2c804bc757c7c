/*
 * Builds the setup menu for the device currently selected in DataManager and sends each menu row
 * to a sub-screen or a backup request. Each onStart reads the model name and software version,
 * trims the version, and checks both against per-model minimum versions to show or hide the
 * backup, restore and firmware-upgrade rows. A backup sends a queued two-step request through a
 * Client and shows a progress dialog. UpdateUIMessage objects passed to send_update_UI_message
 * reach a Handler that reports the outcome, retries, or closes the dialog. The most recently
 * created instance is kept in a static field for get_instance.
 */
package com.Altabex.altabex.vigormesh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class MainSetup extends AppCompatActivity {
    /**
     * Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
     * first press always show it.
     */
    private long exitTime = 0;
    private String deviceModel = "";
    private String firmwareVer = "";
    /**
     * Both flags are set only in onStart and only when a model row matches; if nothing matches
     * they keep their earlier value, which is false on a new instance.
     */
    private Boolean hasBackupRestoreCfg = false, hasFWUpgrade = false;
    /**
     * Each row pairs a substring looked for in the model name with the lowest firmware version
     * that shows the backup and restore rows; when several rows match, the last one in array order
     * decides.
     */
    String [][] arrayBRCfgList = {
            {"903", "1.4.3"},
            {"802", "1.4.3"},
            {"912", "1.4.4"},
            {"960", "1.4.3"},
            {"1060", "1.4.4"},
            {"1000", "1.4.3"},
            {"918", "1.4.3"},
            {"920", "1.4.3"},
            {"2927", "4.4.2"},
            {"2865", "4.4.2"},
            {"2866", "4.4.2"}
    };
    /**
     * Same layout as arrayBRCfgList, but it decides whether the firmware-upgrade row is shown.
     */
    String [][] arrayFWUpgradeList = {
            {"903", "1.4.3"},
            {"802", "1.4.3"},
            {"912", "1.4.4"},
            {"960", "1.4.3"},
            {"1060", "1.4.4"},
            {"1000", "1.4.3"},
            {"918", "1.4.3"},
            {"920", "1.4.3"},
            {"2927", "4.4.2"},
            {"2865", "4.4.2"},
            {"2866", "4.4.2"}
    };
    private LinearLayout m_setup_ap_config_tr069_layout;
    private LinearLayout m_setup_ap_config_management_layout;
    private LinearLayout m_setup_ap_config_wlan_layout;
    private LinearLayout m_setup_ap_config_block_list_layout;
    private LinearLayout m_setup_ap_config_backup_layout;
    private LinearLayout m_setup_ap_config_restore_layout;
    private LinearLayout m_setup_ap_config_upgrade_fw_layout;
    private LinearLayout m_setup_ap_config_reboot_layout;
    /**
     * Created only by the first, non-retry call of backupDevice, so it stays null until then;
     * every use checks for null.
     */
    private custom_progress_dialog m_progress_dialog_loading;

    /**
     * Set in onCreate and never cleared, so it always refers to the most recently created
     * activity.
     */
    private static MainSetup this_instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the app as being on this screen; onResume repeats this when the user comes back
        // from a screen opened here.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.MainSetup);

        this_instance = this;
        setContentView(R.layout.activity_main_setup);
        final BottomNavigationView bottomNav = (BottomNavigationView)findViewById(R.id.main_bottom_nav);
        // The item is selected before the listener is attached, so this initial selection triggers
        // no navigation.
        bottomNav.setSelectedItemId(R.id.setup);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.setup:
                        // Already on this screen, so the item is only marked as selected.
                        return true;

                    case R.id.dashboard:
                        startActivity(new Intent(getApplicationContext(), MainDashboard.class));
                        // Zero animation resources make the switch between bottom-bar screens
                        // happen without a transition.
                        overridePendingTransition(0, 0);
                        return true;

                    case R.id.devices:
                        // Routers and devices whose operation mode contains "Mesh Root" open the
                        // device list. Otherwise the AP group screen opens when
                        // general_property.is_no_root_ap is false, and the single-device screen
                        // opens when it is true.
                        if (general_property.is_router || general_property.operation_mode.contains("Mesh Root")) {
                            startActivity(new Intent(getApplicationContext(), MainDevices.class));
                        } else if (!general_property.is_no_root_ap) {
                            startActivity(new Intent(getApplicationContext(), MainDeviceGroupAPs.class));
                        } else {
                            startActivity(new Intent(getApplicationContext(), MainDevice.class));
                        }
                        overridePendingTransition(0, 0);
                        return true;

                    case R.id.client:
                        startActivity(new Intent(getApplicationContext(), MainClient.class));
                        overridePendingTransition(0, 0);
                        return true;
                }
                // Returning false for any other id leaves the bar's selection unchanged.
                return false;
            }
        });
        // Must run before the next line, because the block-list layout field used there is
        // assigned inside this call.
        start_process_main_create();
        if (general_property.is_router)
            m_setup_ap_config_block_list_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("VigorAP", "Main Setup: onStart()");

        // Both values come from the currently selected CPE. The checks below run on every start,
        // so a changed selection or version shows up when this screen comes back.
        deviceModel = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.ModelName");
        firmwareVer = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.SoftwareVersion");

        // Keeps only the text before the first underscore, so "1.4.3_RC2" becomes "1.4.3"; a
        // version with no underscore is left unchanged.
        String [] token = firmwareVer.split("_");
        if (token.length >= 2)
            firmwareVer = token[0].toString();
        // Then cuts at the first "R" unless it is the very first character, so "1.4.4RC1" becomes
        // "1.4.4".
        int index = firmwareVer.indexOf("R");
        if (index >= 1)
            firmwareVer = firmwareVer.substring(0,index);

        Log.d("VigorAP", "Compare arrayBRCfgList => " + deviceModel + ", " + firmwareVer);
        for (String[] list : arrayBRCfgList) {
            // The model is matched by substring, not equality, so any name containing "912" uses
            // that row.
            if (deviceModel.contains(list[0])) {
                // Dot-separated parts are compared numerically, so "1.4.10" sorts above "1.4.3".
                // A higher or equal version enables the feature; a lower one disables it.
                int compare = compareVersion(firmwareVer, list[1]);
                if (compare > 0) {
                    Log.d("VigorAP", "firmwareVer is greater than listVer");
                    hasBackupRestoreCfg = true;
                } else if (compare < 0) {
                    Log.d("VigorAP", "firmwareVer is less than listVer");
                    hasBackupRestoreCfg = false;
                } else {
                    Log.d("VigorAP", "firmwareVer is equal to listVer");
                    hasBackupRestoreCfg = true;
                }
            }
        }


        Log.d("VigorAP", "Compare arrayFWUpgradeList => ");
        // Same matching rules as the loop above; only the flag it sets differs.
        for (String[] list : arrayFWUpgradeList) {
            if (deviceModel.contains(list[0])) {
                int compare = compareVersion(firmwareVer, list[1]);
                if (compare > 0) {
                    Log.d("VigorAP", "firmwareVer is greater than listVer");
                    hasFWUpgrade = true;
                } else if (compare < 0) {
                    Log.d("VigorAP", "firmwareVer is less than listVer");
                    hasFWUpgrade = false;
                } else {
                    Log.d("VigorAP", "firmwareVer is equal to listVer");
                    hasFWUpgrade = true;
                }
            }
        }


        // GONE, unlike INVISIBLE, also removes the rows from the layout, so the remaining rows
        // close up.
        if (!hasBackupRestoreCfg) {
            m_setup_ap_config_backup_layout.setVisibility(View.GONE);
            m_setup_ap_config_restore_layout.setVisibility(View.GONE);
        } else {
            m_setup_ap_config_backup_layout.setVisibility(View.VISIBLE);
            m_setup_ap_config_restore_layout.setVisibility(View.VISIBLE);
        }

        if (!hasFWUpgrade) {
            m_setup_ap_config_upgrade_fw_layout.setVisibility(View.GONE);
        } else {
            m_setup_ap_config_upgrade_fw_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a negative, zero or positive int, not only -1, 0 or 1. Missing parts count as "0",
     * so "1.4" equals "1.4.0". An empty version "" ranks below "1" because "".compareTo("1") is
     * -1, which hides the matching rows.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Strips leading zeros, but the lookahead keeps the last digit, so "04" becomes "4"
            // and "00" becomes "0".
            String sa = i < pa.length ? pa[i].replaceFirst("^0+(?=\\d)", "") : "0";
            String sb = i < pb.length ? pb[i].replaceFirst("^0+(?=\\d)", "") : "0";
            // Two all-digit parts of different length are compared by length, so "10" against "3"
            // gives 2-1=1. No integer parsing happens, so long digit runs cannot overflow. A part
            // containing a non-digit, or two parts of equal length, fall back to String.compareTo,
            // so "4a" against "10" gives '4'-'1'=3.
            int c = (sa.matches("\\d+") && sb.matches("\\d+") && sa.length() != sb.length())
                    ? sa.length() - sb.length() : sa.compareTo(sb);
            // The first part that differs decides the result, and later parts are not examined.
            if (c != 0) return c;
        }
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("VigorAP", "Main Setup: onResume()");

        ApplicationStateManager.setState(ApplicationStateManager.AppStates.MainSetup);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("VigorAP", "Main Setup: onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d("VigorAP", "Main Setup: onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("VigorAP", "Main Setup: onDestroy()");
    }

    /**
     * Does nothing until backupDevice has created the dialog.
     */
    public void dismissProgressBar() {
        if (m_progress_dialog_loading != null) m_progress_dialog_loading.dismiss();
    }

    /**
     * Looks up the eight menu rows and attaches their click listeners. The listener fields are
     * initialised when the object is constructed, before onCreate runs, so they are non-null here.
     */
    private void start_process_main_create() {

        Log.d("VigorAP", "Main Setup: start_process_main_create()");

        m_setup_ap_config_tr069_layout = (LinearLayout) findViewById(R.id.main_setup_tr069_layout);
        m_setup_ap_config_management_layout = (LinearLayout) findViewById(R.id.main_setup_management_layout);
        m_setup_ap_config_wlan_layout = (LinearLayout) findViewById(R.id.main_setup_wlan_layout);
        m_setup_ap_config_block_list_layout = (LinearLayout) findViewById(R.id.main_setup_block_list_layout);
        m_setup_ap_config_backup_layout = (LinearLayout) findViewById(R.id.main_setup_backup_layout);
        m_setup_ap_config_restore_layout = (LinearLayout) findViewById(R.id.main_setup_restore_layout);
        m_setup_ap_config_upgrade_fw_layout = (LinearLayout) findViewById(R.id.main_setup_upgrade_fw_layout);
        m_setup_ap_config_reboot_layout = (LinearLayout) findViewById(R.id.main_setup_reboot_layout);

        m_setup_ap_config_tr069_layout.setOnClickListener(btn_setup_ap_config_tr069_layout);
        m_setup_ap_config_management_layout.setOnClickListener(btn_setup_ap_config_management_layout);
        m_setup_ap_config_wlan_layout.setOnClickListener(btn_setup_ap_config_wlan_layout);
        m_setup_ap_config_block_list_layout.setOnClickListener(btn_setup_ap_config_block_list_layout);
        m_setup_ap_config_backup_layout.setOnClickListener(btn_setup_ap_config_backup_layout);
        m_setup_ap_config_restore_layout.setOnClickListener(btn_setup_ap_config_restore_layout);
        m_setup_ap_config_upgrade_fw_layout.setOnClickListener(btn_setup_ap_config_upgrade_fw_layout);
        m_setup_ap_config_reboot_layout.setOnClickListener(btn_setup_ap_config_reboot_layout);

    }

    /**
     * Rows that only open a sub-screen use an explicit Intent with this activity as the context.
     */
    private View.OnClickListener btn_setup_ap_config_tr069_layout = new View.OnClickListener() {
        public void onClick(View view) {

            Log.d("VigorAP", "Main Setup: btn_setup_ap_config_tr069_layout()");

            Intent intent = new Intent();
            intent.setClass(MainSetup.this, main_setup_tr069_setup.class);
            MainSetup.this.startActivity(intent);
        }
    };

    private View.OnClickListener btn_setup_ap_config_management_layout = new View.OnClickListener() {
        public void onClick(View view) {

            Log.d("VigorAP", "Main Setup: btn_setup_ap_config_management_layout()");

            Intent intent = new Intent();
            intent.setClass(MainSetup.this, main_setup_management_setup.class);
            MainSetup.this.startActivity(intent);
        }
    };

    private View.OnClickListener btn_setup_ap_config_wlan_layout = new View.OnClickListener() {
        public void onClick(View view) {

            Log.d("VigorAP", "Main Setup: btn_setup_ap_config_wlan_layout()");

            Intent intent = new Intent();
            intent.setClass(MainSetup.this, main_setup_wlan_setup.class);
            MainSetup.this.startActivity(intent);
        }
    };

    private View.OnClickListener btn_setup_ap_config_block_list_layout = new View.OnClickListener() {
        public void onClick(View view) {

            Log.d("VigorAP", "Main Setup: btn_setup_ap_config_wlan_layout()");

            Intent intent = new Intent();
            intent.setClass(MainSetup.this, main_setup_block_list_setup.class);
            MainSetup.this.startActivity(intent);
        }
    };

    private View.OnClickListener btn_setup_ap_config_backup_layout = new View.OnClickListener() {
        public void onClick(View view) {

            Log.d("VigorAP", "Main Setup: btn_setup_ap_config_backup_layout()");

            // Passing false marks a backup started by the user, so backupDevice creates the
            // progress dialog and the retry callable.
            backupDevice(false);
        }
    };

    private View.OnClickListener btn_setup_ap_config_restore_layout = new View.OnClickListener() {
        public void onClick(View view) {

            Log.d("VigorAP", "Main Setup: btn_setup_ap_config_restore_layout()");

            startActivity(new Intent(getApplicationContext(), RestoreActivity.class));
        }
    };

    private View.OnClickListener btn_setup_ap_config_upgrade_fw_layout = new View.OnClickListener() {
        public void onClick(View view) {

            Log.d("VigorAP", "Main Setup: btn_setup_ap_config_upgrade_fw_layout()");

            Intent intent = new Intent();
            intent.setClass(MainSetup.this, main_setup_group.class);
            // Upgrade and reboot both open main_setup_group; only the extra named "FWUpgrade" or
            // "Reboot", set to 1, tells the two apart.
            intent.putExtra("FWUpgrade", 1);
            MainSetup.this.startActivity(intent);
        }
    };

    private View.OnClickListener btn_setup_ap_config_reboot_layout = new View.OnClickListener() {
        public void onClick(View view) {

            Log.d("VigorAP", "Main Setup: btn_setup_ap_config_reboot_layout()");

            Intent intent = new Intent();
            intent.setClass(MainSetup.this, main_setup_group.class);
            intent.putExtra("Reboot", 1);
            MainSetup.this.startActivity(intent);
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("VigorAP", "Main Page: onKeyDown()");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press more than 2000 ms after the last toasted one only shows the toast, and
            // a second press within that window goes home. For presses at 10000 and 11500 ms, the
            // first toasts and stores 10000, and the second sees a gap of 1500 and navigates. A
            // gap of exactly 2000 also navigates.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, R.string.toast_back_to_profile, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(getApplicationContext(), HomeProfile.class);
                // CLEAR_TOP finishes the activities above an existing HomeProfile in the task
                // instead of stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // Consuming the key stops the default back behaviour, so the back key alone never
            // finishes this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replays backupDevice(true). It is set on the first call so the Retry case in UpdateUIHandler
     * can resend the same request.
     */
    private Callable<Void> loading_request;
    public void backupDevice(final boolean retry) {
        device_info dev_info = (device_info)this.getApplicationContext();
        // The Client works through the states in queue order: first it sends the config-file
        // request, then it finishes with BackupComplete, the action UpdateUIHandler handles below
        // with the result toast.
        Queue<FSMStates> states = new LinkedList<FSMStates>();
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetConfigFile, null));
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.BackupComplete, "Transfering data..."));

        // The request carries this activity and the selected CPE index. Connection details come
        // from the application object, which the cast requires to be a device_info.
        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this), dev_info.get_tr069_protocol(), dev_info.get_tr069_url(), dev_info.get_device_mac(), dev_info.get_device_account(), dev_info.get_device_pwd(), true).start();

        // Only the first call creates the dialog and the callable; a retry reuses both, so one
        // dialog covers the whole attempt.
        if (!retry) {
            loading_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    backupDevice(true);
                    return null;
                }
            };
            m_progress_dialog_loading = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_loading.set_message(getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_loading.show();
        }
        // Runs on every attempt, so each retry hands the same dialog to the loading timer again.
        EventDispatcher.setLoadingTimer(m_progress_dialog_loading);
    }

    @SuppressLint("HandlerLeak")
    private final Handler UpdateUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Each message must carry an UpdateUIMessage in obj, as send_update_UI_message sets
            // it.
            UpdateUIMessage message = (UpdateUIMessage) msg.obj;

            switch (message.getActionToDo()) {
                // Only a failed login acts here: it closes the dialog and returns to HomeProfile.
                // A successful one is ignored.
                case AuthenticationComplete: {
                    if (!message.isSuccessful()) {
                        Log.d("VigorAP", "Main show device list: Authentication Failed");
                        Toast.makeText(MainSetup.this, MainSetup.this.getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                        if (m_progress_dialog_loading != null) m_progress_dialog_loading.dismiss();

                        Intent intent = new Intent();
                        intent.setClass(MainSetup.this, HomeProfile.class);
                        MainSetup.this.startActivity(intent);
                    }

                    break;
                }
                case Retry: {
                    try {
                        // Depends on backupDevice having set loading_request; if it is still null,
                        // the call throws and the catch below closes this screen.
                        loading_request.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "MainSetup: Retry Socket Timeout");
                        if (m_progress_dialog_loading != null) m_progress_dialog_loading.dismiss();
                        MainSetup.this.finish();
                    }
                    break;
                }
                // Gives up without a toast and only closes the dialog.
                case RetryFail: {
                    Log.d("VigorAP", "MainDashboard: Retry Socket Timeout");
                    if (m_progress_dialog_loading != null) m_progress_dialog_loading.dismiss();
                    break;
                }
                case BackupComplete: {
                    // isSuccessful chooses which toast appears, and the dialog closes in either
                    // case.
                    if (message.isSuccessful()) {
                        Toast.makeText(MainSetup.this, "Backup Succeeded", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainSetup.this, "Backup failed!", Toast.LENGTH_LONG).show();
                    }
                    dismissProgressBar();
                    break;
                }
                case DismissProgressbar: {
                    Toast.makeText(MainSetup.this, message.getMessage(), Toast.LENGTH_LONG).show();
                    dismissProgressBar();
                    break;
                }
                case DeviceNoResponse: {
                    Toast.makeText(MainSetup.this, "Device no response", Toast.LENGTH_SHORT).show();
                    dismissProgressBar();
                    break;
                }

            }

        }
    };

    /**
     * The handler was built on the thread that constructed the activity, normally the main thread.
     * Messages sent from any thread are therefore handled there, where the toasts and dialog calls
     * can touch the UI.
     */
    public void send_update_UI_message(UpdateUIMessage message) {
        android.os.Message msg = new Message();
        msg.obj = message;
        UpdateUIHandler.sendMessage(msg);
    }

    /**
     * Returns the stored activity. If none exists yet, it builds one with new; that object has not
     * run onCreate, so its view fields are null.
     */
    public  static MainSetup get_instance() {
        if (this_instance == null) {
            this_instance = new MainSetup();
        }
        return this_instance;
    }
}

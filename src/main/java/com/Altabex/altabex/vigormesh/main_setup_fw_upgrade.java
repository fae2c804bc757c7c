/*
 * Checks a network device's installed firmware against the latest version listed on a firmware
 * server, then downloads, unpacks and uploads the new image and offers a reboot. onStart picks the
 * connection details (application-wide device_info when the intent extra fromLocalDevice is 1,
 * otherwise the selected_* extras), shows the current version and fetches the latest one on a
 * background thread. When the two versions differ, checkFwUpgradeStatus queues requests for
 * Client, and results come back as UpdateUIMessage objects handled by update_UI_handler. The
 * upgrade button starts a one-second countdown thread plus a download thread that unzips and
 * uploads the newest .all file. Worker threads report back through static_handler with numeric
 * what codes, sharing num_perce, ask_counter and fileFWsize as state.
 */
package com.Altabex.altabex.vigormesh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Every network call here runs off the main thread, and each UI change is routed back through
 * runOnUiThread or one of the two handlers. The exception is setProgress on the progress bar,
 * which the countdown thread calls directly.
 */
public class main_setup_fw_upgrade extends AppCompatActivity {

    /**
     * Static and set in onCreate, so getContext returns the most recently created instance. Every
     * resource lookup in this class goes through it, so it must be set before onStart runs.
     */
    private static Context m_page_context;
    private RelativeLayout progress_bar_group;
    private RecyclerView upgrade_list_view;
    private Button btn_upgrade;
    private Button btn_reboot;
    private Button btn_cancel;
    private TextView m_choice_device_title;
    private TextView m_upgrade_model_title;
    private TextView m_upgrade_ver_current_title;
    private TextView m_upgrade_ver_lastest_title;
    private ProgressBar m_upgrading_progressbar;
    private ConstraintLayout m_progressbar_percentage;
    private TextView m_upgrading_percentage;
    private TextView m_progress_usage;
    private TextView m_reboot_alert;
    int i = 0;
    /**
     * Filled only in onStart on the remote path (fromLocalDevice != 1). It is then passed to
     * Client together with selected_mac and the selected credentials.
     */
    private String tr069_url = "";
    /**
     * Progress percentage from 0 to 100. The countdown thread writes it, and static_handler case 4
     * reads it on the UI thread to set the percentage text.
     */
    private int num_perce = 0;
    private custom_progress_dialog m_progress_dialog_sending;
    /**
     * Written by the download thread just before message 7 is sent, so case 7 always reads the
     * size of the file about to be uploaded.
     */
    private String fileFWsize = "";
    /**
     * Set true once the latest version has been shown. The DeviceNoResponse and RetryFail cases
     * clear it and only then overwrite m_progress_usage with warning text.
     */
    private boolean is_sending_peroid = false;
    /**
     * Incremented only on failed AuthenticationComplete messages. The DeviceNoResponse case stays
     * silent until this reaches 3.
     */
    private int fail_count = 0;
    /**
     * Counts calls to retry(). The first three calls send Retry and every later call sends
     * RetryFail.
     */
    private int lose_socket_count = 0;
    /**
     * Loop variable of the countdown thread, kept as a field so stop_upgrade_status_task_thread
     * can end that loop from another thread by setting it to total_time.
     */
    private int ask_counter = 0;
    /**
     * Countdown length in seconds, overwritten by downloadFwFile: 80 for non-routers, 150 for a
     * model containing 2862, and 340 for other routers.
     */
    private int total_time = 80;
    private int upgrade_time = 20;
    /**
     * The second from which the countdown thread reads the upgrade status each tick. It also sets
     * the polling cadence: for non-routers it is the polling period, for routers it is the start
     * of the 6-second polling.
     */
    private int check_upgrade_status_from = 60;
    /**
     * Read from the intent extra of the same name, defaulting to 0. A value of 1 makes every
     * Client call use the device_info application object's details instead of the selected_*
     * fields.
     */
    private int fromLocalDevice;

    private String deviceName = "";
    private String deviceModel = "";
    private String firmwareVer = "";
    /**
     * Latest version text from the server, compared by plain string equality with firmwareVer to
     * decide whether an upgrade is offered.
     */
    private String ver_last = "";

    //Get information from dashboard
    private static String selected_device_name = "";
    /**
     * These static defaults are replaced in onStart on the remote path by whatever the intent
     * carries, so they persist across instances of this activity.
     */
    private static String selected_model_name = "";
    private static String selected_ap_ip = "";
    private static String selected_op_mode = "";
    private static String selected_mac = "";
    private static String selected_https_port = "";
    private static String selected_is_router = "0";
    private static String selected_sw_ver = "N/A";
    private static String selected_password = "admin";
    private static String selected_username = "admin";
    /**
     * Set in onCreate and returned by get_instance.
     */
    private static main_setup_fw_upgrade this_instance = null;

    /**
     * Receives the numeric what codes sent by the download and countdown threads. It holds the
     * activity only weakly.
     */
    public final static_handler m_wds_connect_status_handler = new static_handler(this);
    /**
     * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * builds the activity. It expects every message to carry an UpdateUIMessage in obj.
     */
    private final Handler update_UI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages reach here from send_update_UI_message and retry. A message with any other
            // obj type would fail this cast.
            UpdateUIMessage message = (UpdateUIMessage) msg.obj;

            switch (message.getActionToDo()){
                case PostData:
                    Log.d("VigorAP","Upgrade FW Process: PostData");
                    if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();

                    // The version may still be unknown on the first pass. In that case
                    // checkFwUpgradeStatus queued GetDeviceInfo, so the version is now read from
                    // the DataManager cache and displayed.
                    if (firmwareVer.equals("N/A") || firmwareVer.isEmpty()){
                        firmwareVer = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.DeviceInfo.SoftwareVersion");
                        m_upgrade_ver_current_title.setText(getContext().getResources().getString(R.string.upgrade_ver_current)+ " " + firmwareVer);
                    }

                    String upgradeStatus = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Status.FWUpgrade");
                    Log.d("VigorAP","FWUpgradeStatus = "+ upgradeStatus);
                    // "done" means the image is already on the device and waits for a reboot. The
                    // reboot controls are shown, and break skips the version comparison below so
                    // the upgrade button stays hidden.
                    if (upgradeStatus.equals("done"))
                    {
                        m_reboot_alert.setVisibility(View.VISIBLE);
                        btn_reboot.setVisibility(View.VISIBLE);
                        btn_upgrade.setVisibility(View.GONE);
                        break;
                    }
                    else
                    {
                        m_reboot_alert.setVisibility(View.INVISIBLE);
                        btn_reboot.setVisibility(View.GONE);
                    }

                    // Equal version strings mean nothing to install, so the upgrade button stays
                    // hidden.
                    if (ver_last.equals(firmwareVer))
                    {
                        btn_upgrade.setVisibility(View.GONE);
                        break;
                    }

                    // Reached only when the status is not "done" and the versions differ. The
                    // button is re-enabled here because launch_upgrade disabled it.
                    btn_upgrade.setVisibility(View.VISIBLE);
                    btn_upgrade.setEnabled(true);
                    break;
                case DeviceNoResponse:
                    if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();

                    try {
                        // The progress dialog is dismissed on every no-response message, but the
                        // toast and warning text appear only once fail_count is 3 or more.
                        if (fail_count<3)  break;
                        Log.d("VigorAP", "Upgrade FW Process: Device no response");
                        Toast.makeText(main_setup_fw_upgrade.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();

                        if (is_sending_peroid)
                        {
                            is_sending_peroid = false;
                            m_progress_usage.setText(getContext().getResources().getString(R.string.apply_device_no_response));
                            m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(main_setup_fw_upgrade.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();
                    }
                    break;
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "Upgrade FW Process: WiFi is not available");
                    if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();
                    Toast.makeText(main_setup_fw_upgrade.this, getContext().getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();

                    // Clearing the flag after a Wi-Fi failure stops later error cases from
                    // overwriting m_progress_usage.
                    if (is_sending_peroid) is_sending_peroid = false;
                    break;
                case SendRequestDone:
                    Log.d("VigorAP", "Main Device: SendRequestDone");
                    if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();

                    // Sent after the reboot request queued by launch_reboot completes. Pressing OK
                    // opens HomeProfile and finishes this activity, so the user logs in again.
                    getAlertDialogOnlyOK("Rebooting", "Please re-login after 1 min.", new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Intent i = new Intent(getApplicationContext(), HomeProfile.class);
                            startActivity(i);
                            finish();
                            return null;
                        }
                    }).show();
                    break;
                // A recoverable socket failure only closes the waiting dialog, and no message is
                // shown.
                case Retry:
                    if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();
                    break;
                // Sent once lose_socket_count has passed 2. The user sees a toast, and the warning
                // text appears only while is_sending_peroid is set.
                case RetryFail:
                    Log.d("VigorAP", "Upgrade FW Process: Socket Timeout");
                    if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();
                    Toast.makeText(main_setup_fw_upgrade.this, getContext().getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();

                    if (is_sending_peroid)
                    {
                        is_sending_peroid = false;
                        m_progress_usage.setText(getContext().getResources().getString(R.string.apply_socket_timeout));
                        m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
                    }
                    break;
                case AuthenticationComplete:
                    // A successful authentication needs no UI change here.
                    if (!message.isSuccessful())
                    {
                        fail_count++;
                        // On the second failure the user is sent to HomeConnect. The return skips
                        // the break, and this activity is left running underneath.
                        if (fail_count >=2) {
                            Log.d("VigorAP", "Upgrade FW Process: Authentication Failed");
                            Toast.makeText(main_setup_fw_upgrade.this, getContext().getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();

                            if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();
                            Intent i = new Intent();
                            i.setClass(main_setup_fw_upgrade.this, HomeConnect.class);
                            startActivity(i);

                            return;
                        }
                        else {
                            // On the first failure the handler only logs.
                            try{
                                Log.d("VigorAP", "MainDashboard: Use hash PW retry");
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                Log.d("VigorAP", "MainDashboard: Device no response");
                                Toast.makeText(main_setup_fw_upgrade.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                                if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();
                            }
                        }
                    }
                    break;
                case UpgradeFWComplete:
                    Log.d("VigorAP", "Upgrade FW Process: already Upgraded");
                    if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();

                    // On success the dialog is simply dismissed. The countdown thread and
                    // static_handler drive the rest of the progress display.
                    if (!message.isSuccessful())
                    {
                        Log.d("VigorAP", "Upgrade FW Process: UpgradeFWComplete Failed");
                        Toast.makeText(main_setup_fw_upgrade.this, "Upgrade FW Failed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GetUpgradeFWStatus:
                    Log.d("VigorAP", "Upgrade FW Process: GetUpgradeFWStatus");
                    if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();
                    // The status is only logged here. The countdown thread reads the same
                    // DataManager parameter itself to decide between success and failure.
                    upgradeStatus = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Status.FWUpgrade");
                    Log.d("VigorAP","FWUpgradeStatus = "+ upgradeStatus);

                    break;
            }
        }
    };

    /**
     * To retry send socket if fail.
     */
    public void retry(){
        // Posts to update_UI_handler and increments the counter after sending. Calls with the
        // counter at 0, 1 and 2 therefore send Retry, and the fourth call sends RetryFail.
        Log.d("VigorAP","Upgrade FW Process: retry()");
        Message msg = new Message();

        if (lose_socket_count <= 2)
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        else
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);

        update_UI_handler.sendMessage(msg);
        lose_socket_count++;
    }

    /**
     * Opens MainDashboard without finishing this activity. onCreate hides the cancel button, so
     * this listener only fires if the button is shown again.
     */
    private View.OnClickListener launch_cancel = new View.OnClickListener()
    {

        @Override
        public void onClick(View view) {
            Log.d("VigorAP","Upgrade FW Process: launch_cancel()");
            Intent i = new Intent();
            i.setClass(main_setup_fw_upgrade.this, MainDashboard.class);
            startActivity(i);
        }

    };

    private View.OnClickListener launch_reboot = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            Log.d("VigorAP","Upgrade FW Process: launch_reboot()");
            // The upgrade button is hidden as soon as the reboot button is tapped, even if the
            // confirmation is then cancelled.
            btn_upgrade.setVisibility(View.GONE);
            getAlertDialog("REBOOT", "Do you want to reboot your device?", new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    btn_reboot.setVisibility(View.INVISIBLE);

                    // The application object must be a device_info, or this cast throws.
                    device_info wifi_device = (device_info) getApplicationContext();
                    // The request queue runs in order: the reboot message, then a Done step that
                    // reports SendRequestDone back to update_UI_handler.
                    Queue<FSMStates> actions = new LinkedList<>();
                    actions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetReboot,null));
                    actions.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SendRequestDone));

                    // The same two-way choice of connection details appears in every Client call
                    // in this class: the local device's stored details, or the remote https URL
                    // with the selected_* credentials.
                    if (fromLocalDevice == 1)
                        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), actions,true,main_setup_fw_upgrade.this), wifi_device.get_tr069_protocol(), wifi_device.get_tr069_url(), wifi_device.get_device_mac(), wifi_device.get_device_account(), wifi_device.get_device_pwd(),true).start();
                    else
                        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), actions,true,main_setup_fw_upgrade.this), "https", tr069_url, selected_mac, selected_username, selected_password,true).start();

                    // A new dialog replaces the field's old reference. The SendRequestDone case or
                    // an error case dismisses it later.
                    m_progress_dialog_sending = custom_progress_dialog.create_dialog(main_setup_fw_upgrade.this);
                    m_progress_dialog_sending.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
                    m_progress_dialog_sending.show();
                    return null;
                }
            }).show();
        }

    };

    private View.OnClickListener launch_upgrade = new View.OnClickListener()
    {

        @Override
        public void onClick(View view) {
            Log.d("VigorAP","Upgrade FW Process: launch_upgrade()");

            getAlertDialog("Firmware Upgrade", "Do you want to upgrade your device to the latest version of firmware?", new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The button is disabled so a second tap cannot start a parallel download.
                    // Message codes 9, 10 and 11 and the PostData case enable it again.
                    btn_upgrade.setEnabled(false);
                    String modelName;
                    String upgradeModelName;
                    // The raw model name is read again from DataManager rather than taken from
                    // deviceModel. onStart has already converted deviceModel, and converting it
                    // twice would add the prefix again.
                    modelName = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.DeviceInfo.ModelName");
                    upgradeModelName = getUpgradeModel(modelName);
                    downloadFwFile(upgradeModelName, ver_last);
                    return null;
                }
            }).show();
        }

    };

    /**
     * Turns a model name into a URL path segment. Each "AP" becomes a longer prefix followed by
     * %20, a doubled prefix word collapses to one, spaces become %20, a doubled %20 collapses,
     * then the "Lac", "ac" and "Vac" fragments are removed in that order. None of these patterns
     * contain regex metacharacters, so replaceAll matches them literally.
     */
    private String getUpgradeModel(String modelName)
    {
        return modelName.replaceAll("AP", "VigorAP%20").replaceAll("VigorVigor", "Vigor").replaceAll(" ", "%20").replaceAll("%20%20", "%20")
                .replaceAll("Lac", "").replaceAll("ac", "").replaceAll("Vac", "");
    }

    /**
     * Called from the fetch thread, so the UI work is posted with runOnUiThread. It shows N/A and
     * keeps the upgrade button hidden.
     */
    private void showLastestVer_NA() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (m_progress_dialog_sending != null) m_progress_dialog_sending.dismiss();

                m_upgrade_ver_lastest_title.setText(getContext().getResources().getString(R.string.upgrade_ver_lastest));
                m_upgrade_ver_lastest_title.append("  N/A");
                btn_upgrade.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The loading dialog is posted to the UI thread, while the HTTP request runs on its own thread
     * because Android forbids network calls on the main thread.
     */
    private void get_lastest_ver(final String upgradeModelName)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                m_progress_dialog_sending = custom_progress_dialog.create_dialog(main_setup_fw_upgrade.this);
                m_progress_dialog_sending.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
                m_progress_dialog_sending.show();
            }
        });
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {

                    // The model name arrives already percent-encoded from getUpgradeModel, so it
                    // is placed into the path unchanged.
                    URL url = new URL("https://firmware.example/"+upgradeModelName+"/Firmware/latest.txt");
                    Log.d("VigorAP", "url: "+ url.toString());

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Connect and read are each limited to 3 seconds. A timeout throws, lands in
                    // the catch block and shows N/A.
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(true);
                    // allow redirect
                    conn.setInstanceFollowRedirects(true);

                    int responseCode = conn.getResponseCode();
                    // Any status other than 200 shows N/A instead of a version.
                    if(HttpURLConnection.HTTP_OK == responseCode){

                        InputStream is = conn.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        final StringBuilder response = new StringBuilder();
                        String line;
                        // Lines are appended with no separator, so the line breaks disappear. A
                        // body of "3.9.1\n" gives "3.9.1".
                        while ((line = br.readLine()) != null) {
                            response.append(line);
                        }
                        Log.d("VigorAP","ver_last:  "+response.toString());

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // ver_last is assigned on the UI thread, the same thread on which
                                // launch_upgrade later reads it.
                                ver_last = response.toString();

                                m_upgrade_ver_lastest_title.setText(getContext().getResources().getString(R.string.upgrade_ver_lastest));
                                m_upgrade_ver_lastest_title.append(" " +ver_last);

                                is_sending_peroid = true;
                                // When the versions differ, the loading dialog stays open until
                                // the PostData or an error case dismisses it. When they match, the
                                // dialog closes now and the upgrade button stays hidden as onStart
                                // left it.
                                if (!ver_last.equals(firmwareVer))
                                {
                                    checkFwUpgradeStatus();
                                }
                                else{
                                    if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();
                                }
                            }
                        });
                    }
                    else {
                        // A response other than 200 takes the same path as an exception.
                        showLastestVer_NA();
                    }

                } catch (Exception e) {
                    Log.d("VigorAP","HttpURLConnection - e.printStackTrace();");
                    e.printStackTrace();
                    showLastestVer_NA();
                } finally {
                    // Runs on every exit path, so the connection is always released once it was
                    // opened.
                    Log.d("VigorAP", "HttpURLConnection - finally");
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();

    }

    /**
     * Downloads into a folder named after the device MAC under the app's files directory. The
     * trailing slash matters because downLoadFromUrl and unpackZip build file paths by plain
     * string concatenation.
     */
    private void downloadFwFile(final String upgradeModelName, final String upgradeVer)
    {
        device_info wifi_device = (device_info) getApplicationContext();
        // The local device's MAC is used for the folder even on the remote path.
        final String path = getFilesDir() + "/" + wifi_device.get_device_mac() + "/";
        System.out.println("path:" + path);
        Log.d("VigorAP","path:" + path);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String URL_fwfile = "";
                    String model = upgradeModelName;
                    String ver = upgradeVer;
                    String dirname = "v" + ver;

                    // Router timings by example: a model containing 2862 counts 150 seconds and
                    // checks from second 140, any other router counts 340 and checks from 320, and
                    // a non-router counts 80 and checks from 60.
                    if (general_property.is_router)
                    {
                        if (model.contains("2862"))
                        {
                            total_time = 150;
                            check_upgrade_status_from = 140;
                        }
                        else{
                            total_time = 340;
                            check_upgrade_status_from = 320;
                        }

                        // Every archive path has the form model/Firmware/vVER/model_vVER plus a
                        // suffix. The suffix is _STD for 2865 and 2866, _en for 2927, _STD_en for
                        // other routers, and nothing for non-routers.
                        if (model.contains("2866") || model.contains("2865"))
                            URL_fwfile = "https://firmware.example/"+model+"/Firmware/"+dirname+"/"+model+"_"+dirname+"_STD.zip";
                        else if (model.contains("2927"))
                            URL_fwfile = "https://firmware.example/"+model+"/Firmware/"+dirname+"/"+model+"_"+dirname+"_en.zip";
                        else
                            URL_fwfile = "https://firmware.example/"+model+"/Firmware/"+dirname+"/"+model+"_"+dirname+"_STD_en.zip";
                    }
                    else {
                        total_time = 80;
                        check_upgrade_status_from = 60;

                        URL_fwfile = "https://firmware.example/"+model+"/Firmware/"+dirname+"/"+model+"_"+dirname+".zip";
                    }

                    // The countdown starts before the download, so its total_time seconds cover
                    // download, unzip and upload together.
                    ask_upgrade_status_task_thread();
                    downLoadFromUrl(URL_fwfile,"FWLatest.zip",path);

                } catch (Exception e) {
                    e.printStackTrace();
                    stop_upgrade_status_task_thread();
                    Message msg = new Message();
                    msg.what = 10;
                    m_wds_connect_status_handler.sendMessage(msg);
                }

            }
        }).start();
    }

    /**
     * Downloads the whole body to savePath/fileName, unpacks it, picks the newest .all file and
     * starts its upload. It reports unzip failure with code 9 and an HTTP status other than 200
     * with code 11, and stops the countdown in both cases.
     */
    public void downLoadFromUrl(String urlStr,String fileName,String savePath) throws IOException{
        // Create URL Object
        URL url = new URL(urlStr);
        // Create HttpURLConnection
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect timeout is set here.
        conn.setConnectTimeout(40000);
        // User-Agent
        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
        int responseCode = conn.getResponseCode();
        // On connecting success
        if (responseCode == HttpURLConnection.HTTP_OK) {

            // Get input stream of URL
            InputStream is = conn.getInputStream();
            // The whole archive is read into memory before anything is written to disk.
            byte[] getData = readInputStream(is);
            // File Object
            File saveDir = new File(savePath);
            // If Folder does not exist, mkdir() method will creat it
            if (!saveDir.exists()) {
                // mkdir creates a single level. This is enough because the parent, the app's files
                // directory, already exists.
                saveDir.mkdir();
            }
            // Write to local file
            FileOutputStream fos = new FileOutputStream(new File(savePath, fileName));
            fos.write(getData);
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }

            System.out.println("Download Success - URL: " + url);
            Log.d("VigorAP","Download Success - URL: " + url);
            // Only logs the folder listing with file sizes.
            getFileInfo(saveDir);
            // The name must match the fileName argument. downloadFwFile passes the same
            // "FWLatest.zip".
            if (unpackZip(savePath,"FWLatest.zip") == true)
            {
                System.out.println("Unzip FW file Success");
                Log.d("VigorAP","Unzip FW file Success");

                // Create FileFilter anonymous object
                FileFilter fileFilter = new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // Only files whose path ends in ".all" count as firmware images.
                        return file.getPath().endsWith(".all");
                    }
                };

                // Filtered list saved into the array by listFiles() method
                File[] unZipfileArray = saveDir.listFiles(fileFilter);
                System.out.println("unZipfileArray Count: " + unZipfileArray.length);
                for (int i = 0; i < unZipfileArray.length; i++) {
                    System.out.println("unZipFileName: " + unZipfileArray[i].getName());
                    Log.d("VigorAP","unZipFileName: " + unZipfileArray[i].getName());
                    String size = getStringSizeLengthFile(unZipfileArray[i].length());
                    System.out.println("unZipfileSize: " + size);
                    Log.d("VigorAP","unZipfileSize: " + size);
                }

                // The folder is reused for each download to the same MAC, so it can hold images
                // from earlier runs. The most recently modified one wins: with times 100, 300 and
                // 200, index 1 is chosen.
                int latest = 0;
                for (int j = 1; j < unZipfileArray.length; j++) {
                    if (unZipfileArray[j].lastModified() > unZipfileArray[latest].lastModified())
                        latest = j;
                }

                // When no .all file exists, nothing is uploaded and no message is sent. The
                // countdown then runs to its end and reports code 9 unless the device status reads
                // "done".
                if (unZipfileArray.length > 0)
                {
                    // The size string is stored before code 7 is sent, so static_handler reads the
                    // current value.
                    fileFWsize = getStringSizeLengthFile(unZipfileArray[latest].length());
                    Message msg = new Message();
                    msg.what = 7;
                    m_wds_connect_status_handler.sendMessage(msg);

                    device_info wifi_device = (device_info) getApplicationContext();
                    // The path is relative, MAC folder plus file name, and is handed to
                    // SetUpgradeFWFile as the upload source.
                    String filepath = wifi_device.get_device_mac()+ "/" + unZipfileArray[latest].getName();
                    System.out.println("filepath: " + filepath);
                    Log.d("VigorAP","filepath: " + filepath);

                    set_upgradeFW_device(filepath);
                }

            }
            else
            {
                System.out.println("unpackZip failed");
                Log.d("VigorAP","unpackZip failed");

                // The countdown is stopped first, so its thread does not report a second result
                // later.
                stop_upgrade_status_task_thread();
                Message msg = new Message();
                msg.what = 9;
                m_wds_connect_status_handler.sendMessage(msg);
            }
        }
        else{
            System.out.println("No file to download. Server replied HTTP code: " + responseCode);
            Log.d("VigorAP","No file to download. Server replied HTTP code: " + responseCode);

            // Same order as above: stop the countdown, then send code 11 for a server reply other
            // than 200.
            stop_upgrade_status_task_thread();
            Message msg = new Message();
            msg.what = 11;
            m_wds_connect_status_handler.sendMessage(msg);
        }
        conn.disconnect();
    }

    /**
     * Get the byte data from inputStream
     */
    public static  byte[] readInputStream(InputStream inputStream) throws IOException {
        // Copies the stream into memory in 1 KB chunks until read returns -1. An empty stream
        // gives an empty array.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

    /**
     * Calculate file size
     * @return  String size
     */
    public static String getStringSizeLengthFile(long size) {

        // Formats a byte count with two decimals, using 1024-based units. For example, 1536 bytes
        // gives "1.50 Kb" and 5,242,880 bytes gives "5.00 Mb".
        DecimalFormat df = new DecimalFormat("0.00");// format size to two decimal places

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        // Everything below 1 MiB is shown in Kb, so 0 bytes gives "0.00 Kb".
        if(size < sizeMb) {
            return df.format(size / sizeKb)+ " Kb";
        } else if(size < sizeGb) {
            return df.format(size / sizeMb) + " Mb";
        } else if(size < sizeTerra) {
            return df.format(size / sizeGb) + " Gb";
        }

        // Sizes of 1 TiB or more fall through to an empty string.
        return "";
    }

    /**
     *  File information :  name and file size.
     */
    private void getFileInfo(File saveDir)
    {
        // Only logs each entry's name and size. listFiles returns null for a folder that does not
        // exist, and the length call would then throw.
        File[] fileArray = saveDir.listFiles();
        System.out.println("Files Count: " + fileArray.length);

        for (int i = 0; i < fileArray.length; i++) {
            System.out.println("FileName: " + fileArray[i].getName());
            Log.d("VigorAP","FileName: " + fileArray[i].getName());
            String size = getStringSizeLengthFile(fileArray[i].length());
            System.out.println("fileSize: " + size);
            Log.d("VigorAP","fileSize: " + size);
        }
    }

    /**
     * Extracts every entry of dirpath+zipName into dirpath and returns false on any IOException.
     * This includes an entry that resolveZipEntry rejects.
     */
    private boolean unpackZip(String dirpath, String zipName)
    {
        InputStream is;
        ZipInputStream zis;
        try {
            String filename;
            is = new FileInputStream(dirpath + zipName);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                File target = resolveZipEntry(dirpath, filename);
                if (ze.isDirectory()) {
                    File fmd = target;
                    // Directory entries are created with all missing parents.
                    fmd.mkdirs();
                    continue;
                }

                // A file entry whose folder does not exist yet makes FileOutputStream throw
                // FileNotFoundException, which is an IOException, so unpackZip returns false.
                FileOutputStream fout = new FileOutputStream(target);

                // Each read stops at the end of the current entry, so each output file receives
                // only its own bytes.
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }

            zis.close();
            is.close();
        }
        catch(IOException e) {
            // Any failure part-way leaves the entries written so far on disk.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Canonicalises both paths and accepts the target only if it equals the base folder or lies
     * under it. With base /f/AA, the entry "sub/x.all" resolves to /f/AA/sub/x.all and is
     * accepted, while "../x.all" resolves to /f/x.all and throws.
     */
    private File resolveZipEntry(String dirpath, String entryName) throws IOException
    {
        String basePath = new File(dirpath).getCanonicalPath();
        File target = new File(dirpath + entryName);
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling such as /f/AA2 does not pass as a prefix
        // match of /f/AA.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return target;
    }

    /**
     * Queues GetDeviceInfo when needed, then GetFwUpgradeStatus, then a Done step that reports
     * PostData. The PostData case then decides which buttons to show.
     */
    private void checkFwUpgradeStatus() {
        Log.d("VigorAP", "Upgrade FW Process: checkFwUpgradeStatus()");

        device_info wifi_device = (device_info) getApplicationContext();
        Queue<FSMStates> actions = new LinkedList<>();
        // Fetch the device info first when the current version is unknown
        if (firmwareVer.equals("N/A") || firmwareVer.isEmpty())
            actions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDeviceInfo, null));
        actions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetFwUpgradeStatus, null));
        actions.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));

        if (fromLocalDevice == 1)
            new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), actions,true, this), wifi_device.get_tr069_protocol(), wifi_device.get_tr069_url(), wifi_device.get_device_mac(), wifi_device.get_device_account(), wifi_device.get_device_pwd(),true).start();
        else
            new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), actions,true, this), "https", tr069_url, selected_mac, selected_username, selected_password,true).start();
    }

    /**
     * Fires a status request without waiting and always returns true. Callers read the refreshed
     * value from DataManager on later ticks.
     */
    private boolean request_fw_upgrade_status() {
        Log.d("VigorAP", "Upgrade FW Process: request_fw_upgrade_status()");

        device_info wifi_device = (device_info) getApplicationContext();
        Queue<FSMStates> actions = new LinkedList<>();
        actions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetFwUpgradeStatus, null));
        actions.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.GetUpgradeFWStatus));

        if (fromLocalDevice == 1)
            new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), actions,true, this), wifi_device.get_tr069_protocol(), wifi_device.get_tr069_url(), wifi_device.get_device_mac(), wifi_device.get_device_account(), wifi_device.get_device_pwd(),true).start();
        else
            new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), actions,true, this), "https", tr069_url, selected_mac, selected_username, selected_password,true).start();

        return true;
    }

    /**
     * Queues the upload of the file at the given relative path, followed by a Done step that
     * reports UpgradeFWComplete and carries the text "Transfering data...".
     */
    public void set_upgradeFW_device(String path) {

        device_info wifi_device = (device_info) getApplicationContext();
        Queue<FSMStates> actions = new LinkedList<>();
        actions.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetUpgradeFWFile, null, path));
        actions.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.UpgradeFWComplete, "Transfering data..."));

        if (fromLocalDevice == 1)
            new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), actions,true, this), wifi_device.get_tr069_protocol(), wifi_device.get_tr069_url(), wifi_device.get_device_mac(), wifi_device.get_device_account(), wifi_device.get_device_pwd(),true).start();
        else
            new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), actions,true, this),"https", tr069_url, selected_mac, selected_username, selected_password,true).start();
    }

    /**
     * Setting ask_counter to total_time makes the loop's increment push it one past the limit, so
     * the countdown thread exits after its current iteration. num_perce keeps its last value.
     */
    private void stop_upgrade_status_task_thread()
    {
        ask_counter = total_time;
    }

    /**
     * The UI part resets the progress display to 1% and hides the upgrade button. The thread part
     * then ticks once per second for total_time seconds, polling the device and updating progress.
     */
    private void ask_upgrade_status_task_thread() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (m_progress_dialog_sending!=null) m_progress_dialog_sending.dismiss();

                num_perce = 1;
                m_upgrading_progressbar.setProgress(num_perce);
                m_upgrading_percentage.setText(Integer.toString(num_perce));

                m_progress_usage.setText(getContext().getResources().getString(R.string.upgrade_upgrading_alert));
                m_progress_usage.setVisibility(View.VISIBLE);
                m_upgrading_progressbar.setVisibility(View.VISIBLE);
                m_progressbar_percentage.setVisibility(View.VISIBLE);
                btn_upgrade.setVisibility(View.GONE);
            }
        });

        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d("VigorAP", "Upgrade FW Process: ask_upgrade_status_task_thread() task start");
                String fwupgradestatus = "";
                // Asks for the status immediately. The value read on the next line may still be
                // the cached one, since the request runs asynchronously.
                request_fw_upgrade_status();
                fwupgradestatus = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Status.FWUpgrade");

                try {
                    // Each iteration sleeps one second, so the loop lasts about total_time seconds
                    // unless stopped or broken out of.
                    for (ask_counter = 1; ask_counter <=total_time; ask_counter++)
                    {
                        Thread.sleep(1000);

                        // Progress is truncated to an int. With total_time 80, second 40 gives 50,
                        // second 79 gives 98 and second 80 gives 100; once it reaches 100 it stays
                        // there.
                        if (num_perce >= 100)
                            num_perce = 100;
                        else
                            num_perce = (int) (((float)ask_counter/(float)total_time)*100);
                        Log.d("VigorAP", "num_perce="+num_perce);

                        // The bar is set from this worker thread, while the number is set through
                        // code 4 on the UI thread.
                        m_upgrading_progressbar.setProgress(num_perce);

                        Message message = new Message();
                        message.what = 4;
                        m_wds_connect_status_handler.sendMessage(message);

                        // Routers are polled every 6 seconds from check_upgrade_status_from. For
                        // 340/320 that means seconds 324, 330 and 336; for 150/140 it means 144
                        // and 150.
                        if (general_property.is_router)
                        {
                            if (ask_counter >= check_upgrade_status_from)
                            {
                                if (ask_counter % 6 == 0){
                                    request_fw_upgrade_status();
                                }
                            }
                        }
                        else
                        {
                            // Non-routers are polled at multiples of check_upgrade_status_from.
                            // With 80/60 that is only second 60.
                            if (ask_counter % check_upgrade_status_from == 0)
                                request_fw_upgrade_status();
                        }

                        // From the threshold on, the cached status is read every second, including
                        // ticks with no new poll.
                        if (ask_counter >= check_upgrade_status_from)
                        {
                            fwupgradestatus = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Status.FWUpgrade");
                            Log.d("VigorAP","=> "+ fwupgradestatus);

                            // These three status values mean the upgrade is still in progress, so
                            // counting continues.
                            if (fwupgradestatus.equals("none") || fwupgradestatus.equals("start") || fwupgradestatus.equals("upgrading"))
                                continue;
                            else if (fwupgradestatus.equals("done"))
                            {
                                // On "done" the counter is set to the end, the loop is left, and
                                // "done" is kept for the final check.
                                ask_counter = total_time;
                                break;
                            }
                            else if (fwupgradestatus.equals("upgrade failed"))
                            {
                                // "upgrade failed" ends the loop after this iteration, and the
                                // final check below then sends code 9.
                                stop_upgrade_status_task_thread();
                            }
                        }

                    }

                    // The final progress value is pushed once more. This is the only update after
                    // a break or an early stop.
                    Log.d("VigorAP", "num_perce="+num_perce);
                    m_upgrading_progressbar.setProgress(num_perce);
                    Message message = new Message();
                    message.what = 4;
                    m_wds_connect_status_handler.sendMessage(message);

                    Message msg = new Message();
                    Log.d("VigorAP","FWUpgradeStatus start => "+ fwupgradestatus);

                    // Only a last-read status of "done" counts as success, and anything else sends
                    // code 9. If the loop ended before the threshold, the value is still the one
                    // read at thread start.
                    if (fwupgradestatus.equals("done"))
                        msg.what = 8;
                    else
                        msg.what = 9;
                    m_wds_connect_status_handler.sendMessage(msg);

                } catch (InterruptedException e) {
                    // An interrupted sleep is reported as a failed upgrade.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 9;
                    m_wds_connect_status_handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Builds an OK/Cancel dialog whose OK button runs func. Exceptions from func are swallowed,
     * and Cancel only closes the dialog.
     */
    private AlertDialog getAlertDialog(String title, String message, final Callable<Void> func) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // An empty message leaves the dialog with a title only.
        if(message.length()>0)
            builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                try {
                    func.call();
                } catch(Exception e) {
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    /**
     * Same as getAlertDialog but with no Cancel button, so the dialog can only be confirmed.
     */
    private AlertDialog getAlertDialogOnlyOK(String title, String message, final Callable<Void> func) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        if(message.length()>0)
            builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                try {
                    func.call();
                } catch(Exception e) {
                }
            }
        });

        return builder.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_setup_fw_upgrade);
        this_instance = this;
        setContentView(R.layout.activity_main_setup_fw_upgrade);
        Log.d("VigorAP","Upgrade FW Process: onCreate()");
        // Must run before onStart, because every getContext call depends on it.
        m_page_context = this;

        btn_upgrade = (Button) findViewById(R.id.btn_upgrade);
        btn_reboot = (Button) findViewById(R.id.btn_reboot);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        m_reboot_alert = (TextView) findViewById(R.id.reboot_alert_title);
        progress_bar_group = (RelativeLayout) findViewById(R.id.progressbar_group);
        upgrade_list_view = (RecyclerView) findViewById(R.id.list_view_upgrade_list);
        m_upgrading_progressbar = (ProgressBar) findViewById(R.id.upgrading_progressbar);
        m_progress_usage = (TextView) findViewById(R.id.progressbar_usage);
        m_choice_device_title = (TextView) findViewById(R.id.choice_device_title);
        m_upgrade_model_title = (TextView) findViewById(R.id.upgrade_model_title);
        m_upgrade_ver_current_title = (TextView) findViewById(R.id.upgrade_ver_current_title);
        m_upgrade_ver_lastest_title = (TextView) findViewById(R.id.upgrade_ver_lastest_title);
        m_upgrading_percentage = (TextView) findViewById(R.id.progressbar_percentage_number);
        m_progressbar_percentage = (ConstraintLayout) findViewById(R.id.progressbar_percentage);
        //Set Button Listener
        btn_upgrade.setOnClickListener(launch_upgrade);
        btn_reboot.setOnClickListener(launch_reboot);
        btn_cancel.setOnClickListener(launch_cancel);

        //Set Button View
        btn_cancel.setVisibility(View.GONE);
        upgrade_list_view.setVisibility(View.VISIBLE);
        m_upgrading_progressbar.setVisibility(View.INVISIBLE);
        m_progress_usage.setVisibility(View.INVISIBLE);
        m_progressbar_percentage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP","Upgrade FW Process: onStart()");

        btn_upgrade.setVisibility(View.GONE);
        btn_reboot.setVisibility(View.GONE);
        m_reboot_alert.setVisibility(View.GONE);

        Intent intent = getIntent();
        // A missing extra gives 0, which selects the remote path.
        fromLocalDevice = intent.getIntExtra("fromLocalDevice", 0);

        if (fromLocalDevice == 1)
        {
            // The local path takes the name, model and version from the DataManager cache for the
            // selected device.
            deviceName = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_System.Management.RouterName");
            deviceModel = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.DeviceInfo.ModelName");
            firmwareVer = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.DeviceInfo.SoftwareVersion");
        }
        else
        {
            selected_device_name = intent.getStringExtra("selected_device_name");
            selected_model_name = intent.getStringExtra("selected_model_name");
            selected_ap_ip = intent.getStringExtra("selected_ap_ip");
            selected_op_mode = intent.getStringExtra("selected_op_mode");
            selected_mac = intent.getStringExtra("selected_mac");
            selected_https_port = intent.getStringExtra("selected_https_port");
            selected_is_router = intent.getStringExtra("selected_is_router");
            selected_sw_ver = intent.getStringExtra("selected_sw_ver");
            selected_username = intent.getStringExtra("selected_username");
            selected_password = intent.getStringExtra("selected_password");

            deviceName = selected_device_name;
            deviceModel = selected_model_name;
            firmwareVer = selected_sw_ver;

            // An AP operation mode or a non-router flag selects one of two page paths on
            // selected_ap_ip:selected_https_port, and everything else selects the other.
            if ((selected_op_mode.contains("AP") || selected_is_router.equals("0")))
                tr069_url = "https://" + selected_ap_ip + ":" + selected_https_port + "/cwm/VigorApp.html";
            else tr069_url = "https://" + selected_ap_ip + ":" + selected_https_port + "/cwm/CRN.html";
        }

        m_choice_device_title.setText(deviceName);
        m_upgrade_model_title.setText(getContext().getResources().getString(R.string.upgrade_model) + " " + deviceModel);
        m_upgrade_ver_current_title.setText(getContext().getResources().getString(R.string.upgrade_ver_current)+ " " + firmwareVer);

        // The raw model name is displayed first, then deviceModel is overwritten with its URL form
        // for the version lookup. Reversing these steps would show the encoded name.
        deviceModel = getUpgradeModel(deviceModel);
        get_lastest_ver(deviceModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this screen with ApplicationStateManager when the activity comes back to
        // the foreground.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_setup_fw_upgrade);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("VigorAP","Upgrade FW Process: onStop()");
        // Closes any open progress dialog when the activity stops, so none is left showing behind
        // the next screen.
        if (m_progress_dialog_sending != null) m_progress_dialog_sending.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP","Upgrade FW Process: onDestroy()");
    }

    /**
     * Returns the instance stored in onCreate, which may be null before the first onCreate.
     */
    public static Context getContext() {
        Log.d("VigorAP","Upgrade FW Process: getContext");
        return m_page_context;
    }

    /**
     * Send update message to complete AP apply action.
     */
    public void send_update_UI_message(UpdateUIMessage message){
        Message msg = new Message();
        msg.obj = message;
        update_UI_handler.sendMessage(msg);
    }

    /**
     * Returns the instance stored in onCreate. If none exists yet, it creates a plain object with
     * new and stores that instead.
     */
    public static main_setup_fw_upgrade get_instance(){
        if (this_instance == null)
            this_instance = new main_setup_fw_upgrade();
        return this_instance;
    }

    /**
     *  Use static handler to process message sent from other thread.
     */
    private static class static_handler extends Handler {
        private final WeakReference<main_setup_fw_upgrade> m_activity;

        public static_handler(main_setup_fw_upgrade activity) {
            this.m_activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            //Use weak reference to get target instance
            final main_setup_fw_upgrade connect_activity = m_activity.get();

            if (connect_activity == null) {
                return;
            }
            int msgaction = msg.what;
            switch (msgaction)
            {
                // Code 4 copies the current num_perce into the percentage text.
                case 4:
                    connect_activity.m_upgrading_percentage.setText(Integer.toString(connect_activity.num_perce));
                    break;
                // Code 7 shows the upgrade text with the stored file size and reveals the progress
                // widgets.
                case 7:
                    if (connect_activity.m_progress_dialog_sending!=null) connect_activity.m_progress_dialog_sending.dismiss();
                    connect_activity.m_progress_usage.setText(connect_activity.getResources().getString(R.string.upgrade_upgrading_alert));
                    connect_activity.m_progress_usage.append("File size: " + connect_activity.fileFWsize);
                    connect_activity.m_progress_usage.setVisibility(View.VISIBLE);
                    connect_activity.m_upgrading_progressbar.setVisibility(View.VISIBLE);
                    connect_activity.m_progressbar_percentage.setVisibility(View.VISIBLE);
                    break;
                // Code 8 means success. The bar is set to 100 and a dialog opens, and only its OK
                // hides the progress widgets and reveals the reboot controls.
                case 8:
                    connect_activity.m_upgrading_progressbar.setProgress(100);
                    connect_activity.btn_reboot.setVisibility(View.GONE);
                    connect_activity.btn_upgrade.setVisibility(View.GONE);

                    connect_activity.getAlertDialogOnlyOK("Firmware upgrade successful", "", new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            connect_activity.m_progress_usage.setVisibility(View.INVISIBLE);
                            connect_activity.m_upgrading_progressbar.setVisibility(View.INVISIBLE);
                            connect_activity.m_progressbar_percentage.setVisibility(View.INVISIBLE);
                            connect_activity.btn_upgrade.setVisibility(View.GONE);
                            connect_activity.btn_reboot.setVisibility(View.VISIBLE);
                            connect_activity.m_reboot_alert.setVisibility(View.VISIBLE);
                            return null;
                        }
                    }).show();
                    break;
                // Code 9 means a failed unzip or upgrade. It shows warning text and offers the
                // upgrade button again, re-enabled with the retry label.
                case 9:
                    if (connect_activity.m_progress_dialog_sending!=null) connect_activity.m_progress_dialog_sending.dismiss();
                    connect_activity.m_progress_usage.setText("Firmware upgrade failed.\nPlease try again");
                    connect_activity.m_progress_usage.setTextColor(connect_activity.getResources().getColorStateList(R.color.progress_bar_waring));
                    connect_activity.btn_upgrade.setText(connect_activity.getResources().getString(R.string.btn_upgrade_again));
                    connect_activity.btn_upgrade.setVisibility(View.VISIBLE);
                    connect_activity.btn_upgrade.setEnabled(true);
                    connect_activity.btn_reboot.setVisibility(View.GONE);
                    break;
                // Code 10 means an exception during download or upload start, and it offers the
                // same retry as code 9.
                case 10:
                    if (connect_activity.m_progress_dialog_sending!=null) connect_activity.m_progress_dialog_sending.dismiss();
                    connect_activity.m_progress_usage.setText("Fail to download firmware from server.Please try again");
                    connect_activity.m_progress_usage.setTextColor(connect_activity.getResources().getColorStateList(R.color.progress_bar_waring));
                    connect_activity.btn_upgrade.setText(connect_activity.getResources().getString(R.string.btn_upgrade_again));
                    connect_activity.btn_upgrade.setVisibility(View.VISIBLE);
                    connect_activity.btn_upgrade.setEnabled(true);
                    connect_activity.btn_reboot.setVisibility(View.GONE);
                    break;
                // Code 11 means the server answered with a status other than 200, and it offers
                // the same retry.
                case 11:
                    if (connect_activity.m_progress_dialog_sending!=null) connect_activity.m_progress_dialog_sending.dismiss();
                    connect_activity.m_progress_usage.setText("Fail to connect to firmware server.Please try again");
                    connect_activity.m_progress_usage.setTextColor(connect_activity.getResources().getColorStateList(R.color.progress_bar_waring));
                    connect_activity.btn_upgrade.setText(connect_activity.getResources().getString(R.string.btn_upgrade_again));
                    connect_activity.btn_upgrade.setVisibility(View.VISIBLE);
                    connect_activity.btn_upgrade.setEnabled(true);
                    connect_activity.btn_reboot.setVisibility(View.GONE);
                    break;
            }
        }
    }
}

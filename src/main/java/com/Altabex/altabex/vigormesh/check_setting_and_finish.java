/*
 * Runs the last step of a setup wizard: it shows the chosen Wi-Fi, guest Wi-Fi, admin password and
 * operation mode, then pushes them to the device in up to three batches of queued requests when
 * the user confirms. Each batch builds a queue of FSMStates, starts a Client with a Request that
 * refers back to this activity, and arms a retry Callable in lastRequest. Results come back as
 * UpdateUIMessage objects through send_update_UI_message and retry(), and the main-thread handler
 * decides whether to retry, give up, start the next batch or finish. The public get_set_*_structs
 * methods turn the activity's fields into parameter-path/value pairs. On success the settings go
 * to the profile table and to SharedPreferences before the next screen opens.
 */
package com.Altabex.altabex.vigormesh;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.Utilities.mdns_discovery_utilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Activity whose fields hold both the wizard input read from the Intent and the retry state shared
 * by the save methods and the handler; all of that state is touched on the main thread through the
 * handler, apart from whatever calls retry() or send_update_UI_message.
 */
public class check_setting_and_finish extends AppCompatActivity {
    private Button m_btn_finish, m_btn_cancel;
    /**
     * Shared failure counter for authentication and no-response retries; it is reset at the start
     * of each fresh batch and also bumped inside every lastRequest call, so one retry already
     * counts as a failure.
     */
    private int failCount = 0;
    /**
     * Row id of the profile being edited, taken from the "_id" extra; it is -1 when the extra is
     * absent and is only used by updateProfileData.
     */
    private int id;
    /**
     * Static handle to the running page, returned by getContext() and used by many methods to read
     * string resources for mode comparisons.
     */
    private static Context m_page_context;
    private static check_setting_and_finish this_instance;

    private TextView m_network_name;
    private TextView m_network_password;
    private TextView m_account_password;
    private TextView m_ap_type;
    private TextView m_guest_wifi_name;
    private TextView m_guest_wifi_password;
    private TextView m_guest_wifi_name_label;
    private TextView m_guest_wifi_password_label;

    /**
     * Re-runs the batch that was sent last with its retry flag set to true; each save method
     * replaces it only on its first, non-retry call, so retries never overwrite it.
     */
    private Callable<Void> lastRequest;

    /**
     * Plain key/value store that save_and_new_next_page fills with the final Wi-Fi, guest Wi-Fi,
     * mesh group and mode values.
     */
    SharedPreferences m_loacl_database;
    /**
     * Numeric mode from judge_opmode_type, used only by set_value to pick which listener the
     * finish button gets.
     */
    private int m_opmode_type;
    private String str_Wifi_name;
    private String str_Wifi_password;
    private String str_account_password;
    private String str_opmode_type;
    /**
     * True when the wizard was opened from an existing profile; it decides between updating or
     * inserting a profile row and which home page cancel and failure paths return to.
     */
    private Boolean fromProfile;
    private String str_guest_Wifi_name;
    private String str_guest_Wifi_password;
    private ImageView m_progress_bar;
    private ImageView m_wizard_icon;
    private LinearLayout m_normal_group;
    private LinearLayout m_range_group;
    private LinearLayout m_mesh_node_group;
    private RelativeLayout m_mesh_node_usage_group;
    private LinearLayout m_other_usage_group;
    private String str_range_ssid;
    private String str_range_channel;
    private String str_range_auth;
    private String str_range_encry;
    private String str_range_password;
    private String str_range_band;
    /**
     * One ContentValues instance reused by insertProfileData and updateProfileData, so keys put by
     * one call stay in it for later calls.
     */
    private final ContentValues mContentValues = new ContentValues();
    /**
     * Writable profile database opened in onCreate and closed in onDestroy, so it is only valid
     * while the activity exists.
     */
    private SQLiteDatabase db = null;
    private Boolean bool_wizard_with_pw;
    /**
     * Set by set_value when a non-empty guest name arrived; the put_SSID methods add SSID index 2
     * only when it is true.
     */
    public boolean has_guest_wifi;
    /**
     * Counts socket-loss retries sent by retry(); it is reset only when the second batch starts
     * fresh.
     */
    private int lose_socket_count = 0;
    private mdns_discovery_utilities mdnsd = null;
    /**
     * Only logged; counts how many times the save-complete path ran.
     */
    private int save_finish_count = 0;
    /**
     * Becomes true once saving has completed, after which retry() ignores further socket-loss
     * reports.
     */
    private boolean save_finish_flag = false;
    /**
     * Chooses the screen opened after saving: the mesh-node listener sets it to true, the normal
     * finish listener sets it to false.
     */
    private boolean is_mesh_root = false;
    private String str_group_name;
    /**
     * Progress dialog created by the first batch and reused by later batches and every error path;
     * each dismissal checks it for null because the error paths can run before it exists.
     */
    private custom_progress_dialog m_progress_dialog_saving;



    /**
     * Reads the views and the wizard values from the Intent; the "OP_MODE" extra must be present,
     * because it is compared with equals straight away and a null would throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_setting_and_finish);
        Log.d("VigorAP","Check setting and finish: onCreate()");
        m_page_context=this;
        m_loacl_database = getSharedPreferences("loacl_database", Context.MODE_PRIVATE);
        m_network_name=(TextView) findViewById(R.id.check_network_name);
        m_network_password=(TextView) findViewById(R.id.check_network_password);
        m_account_password=(TextView) findViewById(R.id.check_account_password);
        m_ap_type=(TextView) findViewById(R.id.check_ap_type);
        m_guest_wifi_name=(TextView) findViewById(R.id.check_guest_wifi_name);
        m_guest_wifi_password=(TextView) findViewById(R.id.check_guest_wifi_password);
        m_guest_wifi_name_label=(TextView) findViewById(R.id.connected_guest_wifi_name_label);
        m_guest_wifi_password_label=(TextView) findViewById(R.id.connected_guest_wifi_password_label);

        m_btn_finish=(Button)findViewById(R.id.btn_setting_finish);
        m_btn_cancel=(Button)findViewById(R.id.btn_setting_cancel);
        m_progress_bar=(ImageView)findViewById(R.id.wizard_setup_progressbar);
        m_wizard_icon=(ImageView)findViewById(R.id.wizard_setup_icon);
        m_normal_group=(LinearLayout) findViewById(R.id.normal_group);
        m_range_group=(LinearLayout) findViewById(R.id.range_extender_group);
        m_mesh_node_group=(LinearLayout) findViewById(R.id.mesh_node_group);
        m_mesh_node_usage_group=(RelativeLayout) findViewById(R.id.mesh_node_usage_group);
        m_other_usage_group=(LinearLayout) findViewById(R.id.other_usage_group);

        Intent intent=getIntent();
        str_Wifi_name=intent.getStringExtra("WIFI_NAME");
        str_Wifi_password=intent.getStringExtra("WIFI_PW");
        str_account_password=intent.getStringExtra("ACCOUNT_PW");
        str_opmode_type=intent.getStringExtra("OP_MODE");
        str_guest_Wifi_name=intent.getStringExtra("GUEST_WIFI_NAME");
        str_guest_Wifi_password=intent.getStringExtra("GUEST_WIFI_PW");
        str_group_name=intent.getStringExtra("GROUP_NAME");
        bool_wizard_with_pw=intent.getBooleanExtra("WIZARD_WITH_PW",false);
        fromProfile=intent.getBooleanExtra("fromProfile",false);
        // The -1 default marks "no profile row"; it only matters when fromProfile is true and
        // updateProfileData runs.
        id=intent.getIntExtra("_id",-1);

        // The range-extender fields are only read when the mode is range extender; other modes get
        // the literal text "NULL" so the fields are never null.
        if(str_opmode_type.equals(getContext().getResources().getString(R.string.operation_range_extender))) {
            str_range_ssid = intent.getStringExtra("RE_SSID");
            str_range_channel = intent.getStringExtra("RE_CHANNEL");
            str_range_auth = intent.getStringExtra("RE_AUTH");
            str_range_encry = intent.getStringExtra("RE_ENCRY");
            str_range_password = intent.getStringExtra("RE_PASSWORD");
            str_range_band = intent.getStringExtra("RE_BAND");
        }
        else{
            //not range extender
            str_range_ssid = "NULL";
            str_range_channel = "NULL";
            str_range_auth = "NULL";
            str_range_encry = "NULL";
            str_range_password = "NULL";
            str_range_band = "NULL";
        }
        // Opened here and closed in onDestroy, so insertProfileData and updateProfileData can only
        // run between the two.
        openDatabase();

        m_btn_cancel.setOnClickListener(btn_launch_cancel);
        // A fresh page starts with saving not yet finished, which allows retry() to act again.
        save_finish_flag=false;
    }

    /**
     * Sets the progress image and the visible groups for the current mode, sets the global
     * wireless parameter prefixes, then binds values and buttons through set_value; it runs on
     * every start, so these steps repeat after the page returns from the background.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Log.d("VigorAP","Check setting and finish: onStart()");
        // AP and mesh root share the same four-step progress image and normal layout; mesh node
        // shows the two-step image with its own groups; range extender shows the five-step image.
        // An unmatched mode leaves the layout as inflated.
        if(str_opmode_type.equals(getContext().getResources().getString(R.string.operation_ap))) {
            // API levels above 23 use the vector drawable, and older levels fall back to the PNG
            // version of the same image.
            if (Build.VERSION.SDK_INT > 23)
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4);
            else
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4_png);

            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
            m_mesh_node_usage_group.setVisibility(View.GONE);
            m_other_usage_group.setVisibility(View.VISIBLE);
        }
        else if(str_opmode_type.equals(getContext().getResources().getString(R.string.operation_mesh_root))) {
            if (Build.VERSION.SDK_INT > 23)
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4);
            else
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_4_png);

            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
            m_mesh_node_usage_group.setVisibility(View.GONE);
            m_other_usage_group.setVisibility(View.VISIBLE);
        }
        else if(str_opmode_type.equals(getContext().getResources().getString(R.string.operation_mesh_node))) {
            if (Build.VERSION.SDK_INT > 23)
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_2);
            else
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_2_png);

            m_normal_group.setVisibility(View.INVISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.VISIBLE);
            m_mesh_node_usage_group.setVisibility(View.VISIBLE);
            m_other_usage_group.setVisibility(View.GONE);
        }
        else if(str_opmode_type.equals(getContext().getResources().getString(R.string.operation_range_extender))) {
            if (Build.VERSION.SDK_INT > 23)
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_5);
            else
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_5_png);

            m_normal_group.setVisibility(View.INVISIBLE);
            m_range_group.setVisibility(View.VISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
            m_mesh_node_usage_group.setVisibility(View.GONE);
            m_other_usage_group.setVisibility(View.VISIBLE);
        }
        // The check-and-apply icon follows the same API-level split between vector and PNG
        // drawables as the progress image.
        if(Build.VERSION.SDK_INT>23)
            m_wizard_icon.setImageResource(R.drawable.ic_altabex_check_apply);
        else
            m_wizard_icon.setImageResource(R.drawable.ic_altabex_check_apply_png);

        //wireless parameter prefixes differ between routers and APs
        if (general_property.is_router) {
            // These static prefixes are read later by put_SSID_structs_24 and put_SSID_structs_5,
            // so they must be set before any save batch starts; for example the 2.4G name
            // parameter becomes the prefix plus ".General.SSID.1.ESSID".
            Constants.wireless_24G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN";
            Constants.wireless_5G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN_5G";
            Constants.wireless_advance_setting = ".AdvSetting";
        } else {
            Constants.wireless_24G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN_AP";
            Constants.wireless_5G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP";
            Constants.wireless_advance_setting = ".AdvancedSetting";
        }

        // Must run after the Intent fields are read, because it copies them into the views and
        // picks the finish listener from the mode string.
        set_value();
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.check_setting_and_finish);
        // Published for the static get_instance() lookup only after the page is fully set up.
        this_instance=this;
        Log.d("VigorAP","Check setting and finish: onStart() Finish");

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
        Log.d("VigorAP","Check setting and finish: onStop()");
    }

    /**
     * Closes the profile database opened in onCreate; nothing may write through db after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP","Check setting and finish: onDestroy()");
        closeDatabase();
    }

    /**
     * Returns the static page reference set in onCreate, so it is null before any instance has
     * been created.
     */
    public static Context getContext() {
        Log.d("VigorAP","Check setting and finish: getContext");
        return m_page_context;
    }


    /**
     * Fills the summary views, decides whether a guest network exists, and binds the finish button
     * according to the numeric mode.
     */
    private void set_value(){
        Log.d("VigorAP","Check setting and finish: set_value()");

        final judge_opmode_type judge_op= new judge_opmode_type();
        // The mode string from the Intent is mapped to a number that only the switch below uses.
        m_opmode_type=judge_op.get_opmode_by_string(this,str_opmode_type);

        m_network_name.setText(str_Wifi_name);
        m_network_password.setText(str_Wifi_password);
        m_account_password.setText(str_account_password);
        m_ap_type.setText(str_opmode_type);
        // A guest network counts only when its name is non-null and non-empty; otherwise the guest
        // views and labels are removed from the layout and has_guest_wifi is false, so no SSID-2
        // parameters are sent.
        if(str_guest_Wifi_name!=null&&!str_guest_Wifi_name.equals("")){
            m_guest_wifi_name.setText(str_guest_Wifi_name);
            m_guest_wifi_password.setText(str_guest_Wifi_password);
            has_guest_wifi = true;
        }
        else{
            //no guest wifi
            m_guest_wifi_name.setVisibility(View.GONE);
            m_guest_wifi_password.setVisibility(View.GONE);
            m_guest_wifi_name_label.setVisibility(View.GONE);
            m_guest_wifi_password_label.setVisibility(View.GONE);
            has_guest_wifi = false;
        }


        // Mode 2 gets the mesh-node listener, which sets is_mesh_root; modes 1, 3 and 4 get the
        // normal finish listener. Any other value leaves the finish button without a listener.
        switch (m_opmode_type){
            case 1:
                m_btn_finish.setOnClickListener(btn_launch_finish);
                break;
            case 2:
                m_btn_finish.setOnClickListener(btn_launch_apply_mesh_node);
                break;
            case 3:
                m_btn_finish.setOnClickListener(btn_launch_finish);
                break;
            case 4:
                m_btn_finish.setOnClickListener(btn_launch_finish);
                break;
        }

    }

    /**
     * Handles every result report on the thread whose looper built the activity, so UI calls such
     * as Toast and the dialog are safe here; each case either retries with lastRequest, gives up
     * with a toast, starts the next batch or finishes saving.
     */
    private final Handler update_UI_handler = new Handler() {
        public void handleMessage(Message msg) {
            UpdateUIMessage message = (UpdateUIMessage) msg.obj;
            switch (message.getActionToDo()) {

                // Socket-loss retry from retry(): it re-runs the last batch; if the Callable
                // throws, the user sees a timeout toast and the dialog is closed.
                case Retry:
                    try {
                        Log.d("VigorAP","Check setting and finish:Lose Socket retry request");
                        lastRequest.call();
                    } catch (Exception e) {
                        Log.d("VigorAP","Check setting and finish:Lose Socket catch exception");
                        e.printStackTrace();
                        Toast.makeText(check_setting_and_finish.this,getResources().getString(R.string.toast_socket_timeout),Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving!=null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;

                // Sent by retry() once lose_socket_count has reached 2, so the third socket loss
                // ends the attempt.
                case RetryFail:
                    Log.d("VigorAP","Check setting and finish: Socket Timeout");
                    Toast.makeText(check_setting_and_finish.this,getResources().getString(R.string.toast_socket_timeout),Toast.LENGTH_SHORT).show();
                    if(m_progress_dialog_saving!=null)
                        m_progress_dialog_saving.dismiss();
                    break;

                // A successful authentication is only logged; a failure retries once and then
                // gives up.
                case AuthenticationComplete:
                    if (message.isSuccessful()) {
                        Log.d("VigorAP","Check setting and finish:Authentication SUCCEED");
                    } else {
                        // Example from a fresh batch where failCount is 0: the first failure makes
                        // it 1, so lastRequest runs and raises it to 2; a second failure makes it
                        // 3, which is at least 2, so the page gives up.
                        failCount++;
                        if (failCount >= 2) {
                            Log.d("VigorAP","Check setting and finish:Authentication Failed");
                            Toast.makeText(check_setting_and_finish.this, getContext().getResources().getString(R.string.toast_username_password_failed), Toast.LENGTH_LONG).show();
                            if(m_progress_dialog_saving!=null)
                                m_progress_dialog_saving.dismiss();
                            // On giving up, it returns to the profile list or the connect page
                            // depending on fromProfile, finishing this page first, as the cancel
                            // button does.
                            Intent intent = new Intent();
                            if(fromProfile)
                                intent.setClass(check_setting_and_finish.this,HomeProfile.class);
                            else{
                                intent.setClass(check_setting_and_finish.this,HomeConnect.class);
                            }
                            check_setting_and_finish.this.finish();
                            check_setting_and_finish.this.startActivity(intent);
                            break;
                        } else {
                            try {
                                Log.d("VigorAP","Check setting and finish: Use hash retry");
                                lastRequest.call();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("VigorAP","Check setting and finish: Authentication Failed catch error");
                                Toast.makeText(check_setting_and_finish.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                                if(m_progress_dialog_saving!=null)
                                    m_progress_dialog_saving.dismiss();
                                Intent intent = new Intent();
                                if(fromProfile)
                                    intent.setClass(check_setting_and_finish.this,HomeProfile.class);
                                else{
                                    intent.setClass(check_setting_and_finish.this,HomeConnect.class);
                                }
                                check_setting_and_finish.this.finish();
                                check_setting_and_finish.this.startActivity(intent);
                            }
                        }
                    }
                    break;

                // A successful save closes the dialog and moves on; a failure only shows a toast
                // and leaves the user on this page to press finish again.
                case SaveComplete:
                    if (message.isSuccessful()) {
                        Log.d("VigorAP","Check setting and finish:SaveComplete");
                        if(m_progress_dialog_saving!=null)
                            m_progress_dialog_saving.dismiss();
                        save_and_new_next_page();
                    } else {
                        Toast.makeText(check_setting_and_finish.this, getResources().getString(R.string.toast_saving_data_failed), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving!=null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;
                // Shares failCount with the authentication path. From a fresh 0: the first
                // no-response makes it 1 and retries, and the retry raises it to 2; the next
                // no-response makes it 3 and stops with a toast.
                case DeviceNoResponse:
                    failCount++;
                    if (failCount >= 3) {
                        Log.d("VigorAP","Check setting and finish:DeviceNoResponse failed>=3");
                        Toast.makeText(check_setting_and_finish.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_saving!=null)
                            m_progress_dialog_saving.dismiss();
                    } else {
                        try {
                            Log.d("VigorAP","Check setting and finish:DeviceNoResponse:recall");
                            lastRequest.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(check_setting_and_finish.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            if(m_progress_dialog_saving!=null)
                                m_progress_dialog_saving.dismiss();
                        }
                    }
                    break;
                // Starts the second batch, run as a fresh call so it resets counters and switches
                // to the new account password.
                case BatchSetData:
                    save_remain_wizad_setup_info(false);
                    break;

                // Starts the third batch, which only exists for routers or for devices with a
                // second 5G radio.
                case BatchSetDataSecond:
                    save_remain_third_wizad_setup_info(false);
                    break;

                // Wi-Fi loss ends the save: the dialog is closed and the network error hint page
                // is opened on top of this one.
                case WiFiISNotAvailable:
                    Log.d("VigorAP","Check setting and finish: WiFi is not available.");
                    Toast.makeText(check_setting_and_finish.this, getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();
                    if(m_progress_dialog_saving!=null)
                        m_progress_dialog_saving.dismiss();
                    startActivity(new Intent(check_setting_and_finish.this, NetworkErrorHint.class));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Normal finish: clears is_mesh_root and starts the first batch as a fresh, non-retry call.
     */
    private View.OnClickListener btn_launch_finish= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("VigorAP","Check setting and finish: btn_launch_finish()");
            is_mesh_root = false;
            save_wizad_setup_info(false);
        }

    };

    /**
     * Bound only for mode 2; it runs the same first batch but marks is_mesh_root so that the mesh
     * search step opens after saving.
     */
    private View.OnClickListener btn_launch_apply_mesh_node= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("VigorAP","Check setting and finish: btn_launch_apply_mesh_node()");
            is_mesh_root=true;
            save_wizad_setup_info(false);

        }

    };

    /**
     * Abandons the wizard without sending anything, returning to the profile list when it came
     * from a profile and to the connect page otherwise.
     */
    private View.OnClickListener btn_launch_cancel= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("VigorAP","Check setting and finish: btn_launch_cancel()");
            Intent intent = new Intent();
            if(fromProfile)
                intent.setClass(check_setting_and_finish.this,HomeProfile.class);
            else{
                intent.setClass(check_setting_and_finish.this,HomeConnect.class);
            }
            check_setting_and_finish.this.finish();
            check_setting_and_finish.this.startActivity(intent);
        }

    };

    /**
     * Wraps an UpdateUIMessage in an android Message and queues it on update_UI_handler, so
     * callers on any thread have it handled on the handler's looper.
     */
    public void send_update_UI_message(UpdateUIMessage msg) {
        Message message;
        message = new Message();
        message.obj = msg;
        update_UI_handler.sendMessage(message);
    }

    /**
     * Builds a key from a prefix that depends on general_property.is_router, plus the device MAC
     * split into two-character pairs taken from last to first with fixed two-digit strings between
     * them, and stores it on dev_info. The MAC must have at least 12 characters, or substring
     * throws.
     */
    private void create_fuu_key(device_info dev_info){
        Log.d("VigorAP","Check setting and finish: create_fuu_key()");

        //use MAC address
        String mac_string = dev_info.get_device_mac();
        String s03 ="03";
        String s16 ="16";
        String s24 ="24";
        String s23 ="23";
        String s20 ="20";
        String fuu_key;
        if(general_property.is_router)
            fuu_key = "Vigor Rout";
        else
            fuu_key = "AltaBex AP";


        // Trace with a MAC of "AABBCCDDEEFF": the pairs in order are ff, ee, dd, cc, bb, aa, so
        // the text added to the prefix is "ff03ee16dd24cc23bb20aa"; only the pairs are
        // lower-cased.
        fuu_key = fuu_key+mac_string.substring(10,12).toLowerCase()+s03
                +mac_string.substring(8,10).toLowerCase()+s16
                +mac_string.substring(6,8).toLowerCase()+s24
                +mac_string.substring(4,6).toLowerCase()+s23
                +mac_string.substring(2,4).toLowerCase()+s20
                +mac_string.substring(0,2).toLowerCase();

        dev_info.set_fuu_key(fuu_key);

    }

    /**
     * First batch. A fresh call (is_retry_used false) resets failCount, sets up credentials, shows
     * the dialog and arms lastRequest; a retry only rebuilds the queue and starts a new Client
     * with the credentials already set.
     */
    private void save_wizad_setup_info(final boolean is_retry_used) {
        Log.d("VigorAP","Check setting and finish: save_wizad_setup_info()");

        final device_info dev_info = (device_info) getApplicationContext();
        final String ip_domain_name = dev_info.get_device_ip();
        final String mac =  dev_info.get_device_mac();
        // Credential setup happens once per fresh save so that a retry does not rebuild the key or
        // reset the password.
        if (!is_retry_used) {
            failCount = 0;
            create_fuu_key(dev_info);
            dev_info.set_device_account("admin");

            // Without a wizard password the device still has its default login, so this batch logs
            // in as admin/admin; later batches use the new account password instead.
            if(!bool_wizard_with_pw){
                //password is default. use admin/admin
                HttpPacket.user_password = "admin";
                dev_info.set_device_pwd("admin");
            }
            HttpPacket.caller_dvi = dev_info;
        }

        // The queue is processed in insertion order and must end with a Done state, whose
        // UpdateUIAction is what the handler later receives.
        Queue<FSMStates> new_request_queue = new LinkedList<>();

        // Router order: admin password, operation mode, both Wi-Fi bands, then the TR-069 check
        // flag, ending with SaveComplete.
        if(general_property.is_router) {
            Log.d("VigorAP","Check setting and finish: save_wizad_setup_info() general_property.is_router");
            //set pw
            new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetAdminPassword, null));

            //set router ready
            new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetNewOperationMode, null));

            //set wlan password and name
            new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlanSSIDInfo, null));
            new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlanSSIDInfoSecond, null));

            //set TR069
            new_request_queue.add(new FSMStates(Constants.Actions.SendMessage,Constants.RequestMessages.SetRouterTR069ACTbyWizard, null));

            //finish batch request
            new_request_queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
        }
        else {
            //set ready
            new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetNewOperationMode, null));

            //set ssid, ap pwd, group_name
            if (!str_opmode_type.equals(getContext().getResources().getString(R.string.operation_mesh_node))) {
                // Mesh nodes skip admin password and SSID settings and send only the operation
                // mode; the other modes also send admin password, 2.4G and 5G SSIDs, and the third
                // radio when has_5G_2 is set.
                new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetAdminPassword, null));

                //24G
                new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlanSSIDInfo, null));

                //set group name
                if (str_opmode_type.equals(getContext().getResources().getString(R.string.operation_mesh_root))) {
                    // Only the mesh root gets the group name, and it is sent between the 2.4G and
                    // 5G SSID requests.
                    new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetMeshGroupNameByWizard, null));
                }

                //5G
                new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlanSSIDInfoSecond, null));
                if (general_property.has_5G_2) {
                    new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlanSSIDInfoThird, null));
                }
            }

            // For APs this batch also ends with SaveComplete, so a single batch covers the whole
            // save.
            new_request_queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
        }

        // The default address is used only when the device IP is empty; any non-empty IP switches
        // to the device's stored TR-069 URL. A null IP would throw on equals.
        String url = "https://" + Constants.DEFAULT_IP + ":9069/cwm/VigorApp.html";
        if (!ip_domain_name.equals(""))
            url = dev_info.get_tr069_url();

        // The Request carries the queue and this activity; the account and password passed here
        // come from dev_info as set just above.
        final Client client = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), new_request_queue, true, this), dev_info.get_tr069_protocol(),
                url, mac, dev_info.get_device_account(), dev_info.get_device_pwd(),true);
        client.start();

        // On a fresh call, failCount is reset again, after the Client has started, and lastRequest
        // is set to re-run this same batch in retry mode, increasing failCount each time.
        if (!is_retry_used) {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getContext().getResources().getString(R.string.dialog_message_apply_setting));
            m_progress_dialog_saving.show();

            failCount = 0;
            lastRequest = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    failCount++;
                    save_wizad_setup_info(true);

                    return null;
                }
            };
        }
        // Re-armed on every call, retries included, with 15000 ms for the shared saving dialog.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving, 15000);

    }

    /**
     * Second batch, started by the BatchSetData message. A fresh call resets both failure counters
     * and switches the login to str_account_password, the value that
     * get_set_admin_password_structs sends in the first batch.
     */
    private void save_remain_wizad_setup_info(final boolean is_retry_used) {
        Log.d("VigorAP","Check setting and finish: save_remain_wizad_setup_info()");

        final device_info dev_info = (device_info) getApplicationContext();
        final String ip_domain_name = dev_info.get_device_ip();
        final String mac =  dev_info.get_device_mac();

        if (!is_retry_used){
            failCount = 0;
            lose_socket_count=0;
            create_fuu_key(dev_info);
            dev_info.set_device_pwd(str_account_password);
            HttpPacket.user_password = str_account_password;
            HttpPacket.caller_dvi = dev_info;
        }

        Queue<FSMStates> new_request_queue = new LinkedList<>();
        // For routers this batch sends the 2.4G SSIDs and the mesh group name and ends without
        // closing the session, reporting BatchSetDataSecond so that the third batch follows.
        if(general_property.is_router) {
            //24G
            new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlanSSIDInfo, null));
            //set mesh group name
           new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetMeshGroupNameByWizard, null));
            new_request_queue.add(new FSMStates(Constants.Actions.DoneWithoutCloseSession, null, Constants.UpdateUIAction.BatchSetDataSecond));
        }
        else {
            //5G
            new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlanSSIDInfoSecond, null));

            // Without a second 5G radio, the 5G SSIDs finish the AP save with SaveComplete; with
            // one, the batch ends with BatchSetDataSecond to start the third batch.
            if (!general_property.has_5G_2) {
                Log.d("VigorAP","Check setting and finish: save_remain_wizad_setup_info():general_property.has_5G_2!=true");
                new_request_queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
            }
            else {
                Log.d("VigorAP","Check setting and finish: save_remain_wizad_setup_info():general_property.has_5G_2==true");
                new_request_queue.add(new FSMStates(Constants.Actions.DoneWithoutCloseSession, null, Constants.UpdateUIAction.BatchSetDataSecond));
            }
        }
        String url = "https://" + Constants.DEFAULT_IP + ":9069/cwm/VigorApp.html";
        if (!ip_domain_name.equals(""))
            url = dev_info.get_tr069_url();

        final Client client;
        client = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), new_request_queue, true, this) , dev_info.get_tr069_protocol(),
                url, mac, dev_info.get_device_account(), dev_info.get_device_pwd(),true);
        client.start();

        // Here lastRequest is set only after the Client has started, so a failure report that
        // arrives first would retry the previous batch.
        if (!is_retry_used) {
            failCount = 0;
            lastRequest = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    failCount++;
                    save_remain_wizad_setup_info(true);
                    return null;
                }
            };
        }
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving,15000);

    }

    /**
     * Third batch, started by BatchSetDataSecond. It changes no credentials or counters on a fresh
     * call, relying on the second batch's login and the shared failCount.
     */
    private void save_remain_third_wizad_setup_info(final boolean is_retry_used) {
        Log.d("VigorAP","Check setting and finish: save_remain_third_wizad_setup_info()");

        final device_info dev_info = (device_info) getApplicationContext();
        final String ip_domain_name = dev_info.get_device_ip();
        final String mac =  dev_info.get_device_mac();

        Queue<FSMStates> new_request_queue = new LinkedList<>();
        // Routers send the 5G SSIDs and finish without closing the session; APs send the second 5G
        // radio's SSIDs and close normally; both report SaveComplete.
        if(general_property.is_router) {
            //5G
            new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlanSSIDInfoSecond, null));

            new_request_queue.add(new FSMStates(Constants.Actions.DoneWithoutCloseSession, null, Constants.UpdateUIAction.SaveComplete));

        }
        else {
            //5G 2
            new_request_queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlanSSIDInfoThird, null));

            new_request_queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
        }
        String url = "https://" + Constants.DEFAULT_IP + ":9069/cwm/VigorApp.html";
        if (!ip_domain_name.equals(""))
            url = dev_info.get_tr069_url();

        final Client client;
        // Unlike the first two batches, this Client is built with the six-argument constructor.
        client = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), new_request_queue, true, this) , dev_info.get_tr069_protocol(),
                url, mac, dev_info.get_device_account(), dev_info.get_device_pwd());
        client.start();
        Log.d("VigorAP","Check setting and finish: save_remain_third_wizad_setup_info() client started");
        if (!is_retry_used) {
            failCount = 0;
            lastRequest = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    failCount++;
                    save_remain_third_wizad_setup_info(true);
                    return null;
                }
            };
        }
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving,15000);

    }

    /**
     * Returns the last page published in onStart, or, if none, a newly constructed instance
     * created without the activity lifecycle.
     */
    public static check_setting_and_finish get_instance(){
        if(this_instance==null)
            this_instance=new check_setting_and_finish();
        return this_instance;
    }

    /**
     * Picks the Wi-Fi security mode string from general_property.is_router and the device model:
     * routers get the WPA2+WPA3 SAE mix unless their model contains either of the two listed
     * names, and APs get the WPA2/WPA3 personal mix only when the model contains the one listed
     * name, WPA2/PSK otherwise.
     */
    private String getSecurityModeByModel(){
        device_info dev_info = (device_info) getApplicationContext();
        if(general_property.is_router) {
            if (!dev_info.get_device_model().contains("Vigor2862")&&!dev_info.get_device_model().contains("Vigor2926"))
                return "Mixed(WPA2+WPA3)/SAE";
            else
                return "Mixed(WPA+WPA2)/PSK";
        }else{
            if (dev_info.get_device_model().contains("AP802")) {
                return "Mixed(WPA2/WPA3-Personal)";
            } else
                return "WPA2/PSK";
        }
    }

    /**
     * Appends the 2.4G parameters for SSID 1 (main network) and, when has_guest_wifi, SSID 2
     * (guest network), with isolation turned off for both. It relies on the prefix set in onStart.
     */
    public void put_SSID_structs_24(ArrayList<Pair<String, String>> parameter_structs, boolean is_add_button_used) {
        Log.d("VigorAP","Check setting and finish: put_SSID 24G_structs()");

        //wlan
        parameter_structs.add(new Pair<>(Constants.wireless_24G_preifx + ".General.SSID.1.ESSID", str_Wifi_name));
        parameter_structs.add(new Pair<>(Constants.wireless_24G_preifx + ".Security.1.Mode", getSecurityModeByModel()));
        // The AES encryption parameter is only sent to non-router devices, here and for the guest
        // SSID below.
        if(!general_property.is_router)
            parameter_structs.add(new Pair<>(Constants.wireless_24G_preifx + ".Security.1.WPAEncMode", "AES"));
        parameter_structs.add(new Pair<>(Constants.wireless_24G_preifx + ".Security.1.WPAPSK", str_Wifi_password));
        parameter_structs.add(new Pair<>(Constants.wireless_24G_preifx + ".General.SSID.1.IsolateMember", "0"));

        // The guest SSID is explicitly enabled as well as named, so a guest network is switched on
        // whenever a guest name was entered.
        if(has_guest_wifi){
            parameter_structs.add(new Pair<>(Constants.wireless_24G_preifx + ".General.SSID.2.Enable", "1"));
            parameter_structs.add(new Pair<>(Constants.wireless_24G_preifx + ".General.SSID.2.ESSID", str_guest_Wifi_name));
            parameter_structs.add(new Pair<>(Constants.wireless_24G_preifx + ".Security.2.Mode", getSecurityModeByModel()));

            if(!general_property.is_router)
                parameter_structs.add(new Pair<>(Constants.wireless_24G_preifx + ".Security.2.WPAEncMode", "AES"));
            parameter_structs.add(new Pair<>(Constants.wireless_24G_preifx + ".Security.2.WPAPSK", str_guest_Wifi_password));
            parameter_structs.add(new Pair<>(Constants.wireless_24G_preifx + ".General.SSID.2.IsolateMember", "0"));
        }
    }

    /**
     * 5G counterpart of put_SSID_structs_24: the same parameters for SSID 1 and, if there is a
     * guest network, SSID 2, in a different order, using the 5G prefix set in onStart.
     */
    public void put_SSID_structs_5(ArrayList<Pair<String, String>> parameter_structs, boolean is_add_button_used) {
        Log.d("VigorAP","Check setting and finish: put_SSID_ 5Gstructs()");

        //wlan
        parameter_structs.add(new Pair<>(Constants.wireless_5G_preifx + ".General.SSID.1.ESSID", str_Wifi_name));
        parameter_structs.add(new Pair<>(Constants.wireless_5G_preifx + ".General.SSID.1.IsolateMember", "0"));
        parameter_structs.add(new Pair<>(Constants.wireless_5G_preifx + ".Security.1.Mode", getSecurityModeByModel()));
        parameter_structs.add(new Pair<>(Constants.wireless_5G_preifx + ".Security.1.WPAPSK", str_Wifi_password));
        if(!general_property.is_router)
            parameter_structs.add(new Pair<>(Constants.wireless_5G_preifx + ".Security.1.WPAEncMode", "AES"));
        if(has_guest_wifi){
            parameter_structs.add(new Pair<>(Constants.wireless_5G_preifx + ".General.SSID.2.ESSID", str_guest_Wifi_name));
            parameter_structs.add(new Pair<>(Constants.wireless_5G_preifx + ".General.SSID.2.Enable", "1"));
            parameter_structs.add(new Pair<>(Constants.wireless_5G_preifx + ".General.SSID.2.IsolateMember", "0"));
            parameter_structs.add(new Pair<>(Constants.wireless_5G_preifx + ".Security.2.Mode", getSecurityModeByModel()));
            parameter_structs.add(new Pair<>(Constants.wireless_5G_preifx + ".Security.2.WPAPSK", str_guest_Wifi_password));
            if(!general_property.is_router)
                parameter_structs.add(new Pair<>(Constants.wireless_5G_preifx + ".Security.2.WPAEncMode", "AES"));
        }
    }

    /**
     * Adds nothing unless general_property.has_5G_2 is set. The second 5G radio always uses the
     * fixed AP-style path and always sends AES, because these lines ignore the router/AP prefixes.
     */
    public void put_SSID_structs_5_2(ArrayList<Pair<String, String>> parameter_structs, boolean is_add_button_used){
        Log.d("VigorAP","Check setting and finish: put_SSID 5G2_structs()");

        //wlan

        if(general_property.has_5G_2) {
            Log.d("VigorAP","Check setting and finish: put_SSID_structs() has_5G_2");
            parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP" + ".General.SSID.1.ESSID", str_Wifi_name));
            parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP" + ".Security.1.Mode", getSecurityModeByModel()));
            parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP" + ".Security.1.WPAEncMode", "AES"));
            parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP" + ".Security.1.WPAPSK", str_Wifi_password));

            parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP" + ".General.SSID.1.IsolateMember", "0"));
            if (has_guest_wifi) {
                parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP" + ".General.SSID.2.Enable", "1"));
                parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP" + ".General.SSID.2.ESSID", str_guest_Wifi_name));
                parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP" + ".Security.2.Mode", getSecurityModeByModel()));
                parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP" + ".Security.2.WPAEncMode", "AES"));
                parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP" + ".Security.2.WPAPSK", str_guest_Wifi_password));
                parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP" + ".General.SSID.2.IsolateMember", "0"));
            }
        }
    }

    /**
     * Builds the operation-mode parameters and, as a side effect, sets
     * general_property.operation_mode to a readable form of the chosen mode; an unmatched mode
     * string counts as AP.
     */
    public ArrayList<Pair<String, String>> get_set_new_opmode_structs() {
        String str_pair_device_type="";
        String uplink_string = "";
        //use string to judge device type

        if(str_opmode_type.equals(getContext().getResources().getString(R.string.operation_mesh_root))) {
            str_pair_device_type = "Mesh_Root";
            general_property.operation_mode="Mesh Root";
        }
        else if(str_opmode_type.equals(getContext().getResources().getString(R.string.operation_mesh_node))) {
            str_pair_device_type = "Mesh_Node";
            general_property.operation_mode="Mesh Node";
        }
        else if(str_opmode_type.equals(getContext().getResources().getString(R.string.operation_range_extender))) {
            str_pair_device_type = "Range_Extender";
            general_property.operation_mode = "Range Extender";
            // The channel text must contain a space, because the second word is taken as the
            // channel number; e.g. "Channel 36" gives "36", while a text with no space makes index
            // 1 throw.
            String[] Channele_number = str_range_channel.split(" ");
            // The auth label is rewritten in place in the field, so a later call sees "WPA2PSK" or
            // "WPAPSK", matches neither test, and keeps the value.
            if(str_range_auth.contains("WPA2/PSK")){
                str_range_auth = "WPA2PSK";
            }
            else if(str_range_auth.contains("WPA/PSK")){
                str_range_auth = "WPAPSK";
            }
            // Uplink format is channel;ssid;auth;encryption;password; with a trailing semicolon,
            // e.g. "36;HomeNet;WPA2PSK;AES;secret;".
            uplink_string =Channele_number[1]+";"+str_range_ssid+";"+str_range_auth+";"+str_range_encry+";"+str_range_password+";";

        }
        else {
            str_pair_device_type = "AP";
            general_property.operation_mode="AP";
            }
        ArrayList<Pair<String, String>> parameter_structs = new ArrayList<>();

        // Routers only get mesh enabled and the group name; the mode type and uplink are sent only
        // to APs.
        if(general_property.is_router) {
            Log.d("VigorAP","Main Range Extender Set: get_set_new_opmode_structs  RouterMeshEnable=1");
            parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshEnable","1"));
            parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshGroupName", str_group_name));
        }
        else {
            // This also marks the device's quick start wizard as skipped, in the same request as
            // the mode.
            parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_Operation_Mode_AP", str_pair_device_type));
            parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_System.Management.SkipQuickStartWizard", "Enable"));

            //Range Extender
            if(str_pair_device_type.equals("Range_Extender")) {

                // The uplink goes to the radio named by the band text; any value other than
                // "2.4G", "5G" or "5G-2" is only logged and no uplink is sent.
                if (str_range_band.equals("2.4G")) {
                    parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_AP.RangeExtender.SetUplink", uplink_string));
                } else if (str_range_band.equals("5G")) {
                    parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.RangeExtender.SetUplink", uplink_string));
                } else if (str_range_band.equals("5G-2")) {
                    parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.RangeExtender.SetUplink", uplink_string));
                } else {
                    Log.d("VigorAP","Main Range Extender Set: get_set_range_extender_uplink_configuration() noband ");
                }
            }
        }

        return parameter_structs;

    }

    /**
     * Single pair that sets the mesh network's SyncConfig to "Wizard".
     */
    public ArrayList<Pair<String, String>> get_set_mesh_group_sync_configuration() {

        ArrayList<Pair<String, String>> parameter_structs = new ArrayList<>();
        parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig", "Wizard"));
        Log.d("VigorAP","Check setting and finish: get_set_mesh_group_sync_configuration()");

        return parameter_structs;

    }

    /**
     * Single pair carrying the mesh group name from the "GROUP_NAME" extra.
     */
    public ArrayList<Pair<String, String>> get_set_mesh_group_name_struct() {
        ArrayList<Pair<String, String>> parameter_structs = new ArrayList<>();
        parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshGroupName", str_group_name));
        Log.d("VigorAP","Check setting and finish: get_set_mesh_group_name_struct() group name="+str_group_name);
        return parameter_structs;

    }

    /**
     * Single pair carrying the new admin password; later batches log in with this same value.
     */
    public ArrayList<Pair<String, String>> get_set_admin_password_structs() {
        Log.d("VigorAP","Check setting and finish: get_set_admin_password_structs()");
        ArrayList<Pair<String, String>> parameter_structs = new ArrayList<>();
        parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_System.AdminmodePassword.Password", str_account_password));
        return parameter_structs;
    }


    /**
     * Fresh list with the 2.4G SSID parameters; the flag is only passed on to put_SSID_structs_24.
     */
    public ArrayList<Pair<String, String>> get_set_Wlan_parameter_structs(boolean is_add_button_used) {
        Log.d("VigorAP","Check setting and finish: get_set_Wlan_parameter_structs()");
        ArrayList<Pair<String, String>> parameter_structs = new ArrayList<>();

        put_SSID_structs_24(parameter_structs, is_add_button_used);

        return parameter_structs;
    }

    /**
     * Fresh list with the 5G SSID parameters.
     */
    public ArrayList<Pair<String, String>> get_set_Wlan_second_parameter_structs(boolean is_add_button_used) {
        Log.d("VigorAP","Check setting and finish: get_set_Wlan 5g _parameter_structs()");
        ArrayList<Pair<String, String>> parameter_structs = new ArrayList<>();

        put_SSID_structs_5(parameter_structs, is_add_button_used);

        return parameter_structs;
    }

    /**
     * Fresh list with the second 5G radio's parameters, empty when general_property.has_5G_2 is
     * false.
     */
    public ArrayList<Pair<String, String>> get_set_Wlan_third_parameter_structs(boolean is_add_button_used) {
        Log.d("VigorAP","Check setting and finish: get_set_Wlan 5g2_parameter_structs()");
        ArrayList<Pair<String, String>> parameter_structs = new ArrayList<>();

        put_SSID_structs_5_2(parameter_structs, is_add_button_used);

        return parameter_structs;
    }

    /**
     * Single pair that sets the mesh TR-069 check flag to "1"; it is queued only in the router's
     * first batch.
     */
    public ArrayList<Pair<String, String>> get_set_tr069_act_configuration() {

        ArrayList<Pair<String, String>> parameter_structs = new ArrayList<>();
        parameter_structs.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshAPPTR069ACTCHECK", "1"));
        Log.d("VigorAP","Check setting and finish: get_set_mesh_group_sync_configuration()");

        return parameter_structs;

    }

    /**
     * Socket-loss report. Before saving finishes, the first two reports (lose_socket_count 0 and
     * 1) ask the handler to retry, and from the third report on it sends RetryFail; after saving
     * completes, reports are ignored.
     */
    public void retry() {
        Log.d("VigorAP","Check setting and finish: retry()");
        if(!save_finish_flag) {
            Log.d("VigorAP","Check setting and finish: retry()  save_finish_flag != true");
            Message m = new Message();
            UpdateUIMessage message;
            if(lose_socket_count<2){
                message = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
            }else {
                message = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
            }
            m.obj = message;
            update_UI_handler.sendMessage(m);
            // The count goes up after the message is chosen, so the value tested above is the
            // number of earlier reports.
            lose_socket_count++;
        }
    }

    /**
     * Runs after SaveComplete: it marks the save finished, stores the profile and preferences,
     * then opens the next page, delayed on API 29 and above.
     */
    public void save_and_new_next_page(){

        Log.d("VigorAP","Check setting and finish: save_and_new_next_page() save_finish_count="+save_finish_count);
        save_finish_flag=true;
        save_finish_count++;
        // Drops any queued handler messages, such as a pending Retry, so that a late report cannot
        // restart a batch after the save succeeded.
        update_UI_handler.removeCallbacksAndMessages(null);
        final device_info dev_info = (device_info) getApplicationContext();
        // A new wizard inserts a profile row; a wizard started from a profile updates that row's
        // password, except for mesh nodes, which never had their password set.
        if(!fromProfile) {
            insertProfileData(dev_info);
        }
        else{
            if(!str_opmode_type.equals(getContext().getResources().getString(R.string.operation_mesh_node))) {
                updateProfileData();
            }
        }
        // Devices without the hash feature keep the new account password in dev_info for later
        // logins.
        if(!dev_info.get_hash_feature())
            dev_info.set_device_pwd(str_account_password);

        // The guest settings are always written, with "NULL" strings and the flag set to false
        // when there is no guest network, so old guest values do not survive.
        if(has_guest_wifi){
            m_loacl_database.edit().putBoolean("ENABLE_GUEST_WIFI",true).putString("GUEST_WIFI_NAME",str_guest_Wifi_name).putString("GUEST_WIFI_PW",str_guest_Wifi_password).commit();
        }
        else{
            m_loacl_database.edit().putBoolean("ENABLE_GUEST_WIFI",false).putString("GUEST_WIFI_NAME","NULL").putString("GUEST_WIFI_PW","NULL").commit();
        }
        if(str_opmode_type.equals(getContext().getResources().getString(R.string.operation_mesh_root))) {
            m_loacl_database.edit().putString("MESH_GROUP_NAME",str_group_name).commit();
        }
        // commit writes synchronously, so the values are stored before the next page starts.
        m_loacl_database.edit().putString("WIFI_NAME",str_Wifi_name).putString("WIFI_PW",str_Wifi_password).putString("ACCOUNT_PW",str_account_password).putString("OP_MODE",str_opmode_type).commit();
        // On API 29 and above the page waits 25000 ms, then shows the finish toast and opens the
        // mesh search step or the profile list; this page is not finished on that path.
        if(Build.VERSION.SDK_INT>=29) {
            Handler finish = new Handler();
            finish.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(check_setting_and_finish.this, getResources().getString(R.string.toast_saving_data_finish), Toast.LENGTH_SHORT).show();
                    if(m_progress_dialog_saving!=null)
                        m_progress_dialog_saving.dismiss();
                    if(is_mesh_root)
                        startActivity(new Intent(check_setting_and_finish.this,wizard_next_step_to_search.class));
                    else
                        startActivity(new Intent(check_setting_and_finish.this, HomeProfile.class));
                }
            },25000);
        }
        else {
            //go to temp wait page
            if(!str_opmode_type.equals(getContext().getResources().getString(R.string.operation_mesh_node))) {
                // Below API 29, non-node modes go to the reconnect page with the new Wi-Fi name,
                // password, mode and mesh flag, while mesh nodes go straight to the profile list
                // and this page is finished.
                Intent intent = new Intent();
                intent.setClass(this, reconnect_to_ap_after_wizard.class);
                intent.putExtra("WIFI_NAME",str_Wifi_name).putExtra("WIFI_PW",str_Wifi_password).putExtra("OP_MODE",str_opmode_type);
                intent.putExtra("IS_MESH_ROOT",is_mesh_root);
                startActivity(intent);
            }
            else {
                //node

                Intent intent = new Intent();
                intent.setClass(this, HomeProfile.class);
                finish();
                startActivity(intent);
            }
        }

    }

    /**
     * Inserts a profile row for the device; the device type, and from it the port, is derived from
     * whether the model name contains "AP".
     */
    private void insertProfileData(device_info dev_info){

        String profile_op_mode,profile_device_model;
        profile_op_mode=dev_info.get_device_operation_mode();
        if(dev_info.get_device_model().contains("AP"))
            profile_device_model = "AP";
        else
            profile_device_model = "Router";

        int profile_port;
        // AP profiles are stored with port 9069, the same port as the default URL; everything else
        // gets port 443.
        if(profile_device_model.equals("AP"))
            profile_port =9069;
        else
            profile_port =443;
        mContentValues.put("profile_name", dev_info.get_device_model());
        mContentValues.put("profile_device_type", profile_device_model);
        mContentValues.put("profile_ip_domain_name", dev_info.get_device_ip());
        mContentValues.put("profile_mac", dev_info.get_device_mac());
        mContentValues.put("profile_port",profile_port);
        mContentValues.put("profile_username", dev_info.get_device_account());
        // Prefers the password entered in the wizard, falling back to the stored device password
        // when the extra was absent.
        mContentValues.put("profile_password", str_account_password != null ? str_account_password : dev_info.get_device_pwd());
        mContentValues.put("profile_op_mode", profile_op_mode);
        mContentValues.put("profile_device_model", "unknown");
        mContentValues.put("profile_device_name", "None");
        mContentValues.put("profile_status", "0");
        // The return value of insert is ignored, so a failed insert is not reported to the user.
        db.insert("profile_info", null, mContentValues);

    }

    /**
     * Updates only the password of the profile row chosen by id; because mContentValues is shared,
     * any keys still held in it from earlier are written again.
     */
    private void updateProfileData(){
        Log.d("update","updateProfileData"+id);

        mContentValues.put("profile_password", str_account_password);
        // The id is added to the where clause as an integer literal, so with the -1 default the
        // update only touches a row whose _id is -1.
        db.update("profile_info",mContentValues, "_id" + " = "+ id,null);
    }


    /**
     * getWritableDatabase can create or upgrade the database through the helper, so this runs once
     * in onCreate rather than before each write.
     */
    private void openDatabase(){
        Log.d("VigorAP","check_setting_and_finish: openDatabase()");
        ProfileDataBaseHelper helper = new ProfileDataBaseHelper(this);
        db=helper.getWritableDatabase();
    }

    /**
     * The null check covers the case where openDatabase never assigned db.
     */
    private void closeDatabase(){
        Log.d("VigorAP","check_setting_and_finish: closeDatabase()");
        if(db!=null)
            db.close();
    }
}

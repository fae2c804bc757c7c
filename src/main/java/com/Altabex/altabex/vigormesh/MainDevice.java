/*
 * Shows details of the currently selected device (address, MAC, gateway, model, firmware, DHCP
 * states, build date, management server URL) and lets the user reboot it. onCreate records the app
 * state, keeps a static reference to this activity, wires the bottom navigation, binds the views
 * and fills them from the device_info application object and from parameters that DataManager
 * holds for the current device index. Device requests are built as a queue of FSMStates and run by
 * a Client thread, which is handed this activity through a Request. Results come back through
 * send_update_UI_message, which posts them to updateUIHandler so the screen is changed on the
 * thread that created the handler.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.util.LinkedList;
import java.util.Queue;

public class MainDevice extends AppCompatActivity {
    // variables for dialogs
    private custom_progress_dialog m_progress_dialog_loading;

    // variables for home work flow // START
    private static MainDevice this_instance = null;
    // variables for home work flow // END
    private long exitTime = 0;

    // device repeater real information
    private device_info dvi;
    private TextView m_main_devices_device_text;

    private ImageView m_main_devices_img;
    private TextView m_main_devices_ip;
    private TextView m_main_devices_gateway;
    private TextView m_main_devices_mac;
    private TextView m_main_devices_model;
    private TextView m_main_devices_firmware;
    private TextView m_main_devices_dhcp_client;
    private TextView m_main_devices_dhcp_server;
    private TextView m_main_devices_build_date;
    private TextView m_main_devices_acs_server;

    private LinearLayout m_main_devices_reboot_device_layout;
    private LinearLayout m_main_devices_restore_to_factory_layout;

// ========== Override Method ========== START

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_device);

        // set state
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.MainDevice);

        this_instance = this;   // remember own instance

        // Unlike HomeSupport, tab choices start the next screen on top of this one without
        // finishing it.
        BottomNavigationView BottomNav = findViewById(R.id.main_bottom_nav);
        BottomNav.setSelectedItemId(R.id.devices);
        BottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.dashboard:
                                startActivity(new Intent(getApplicationContext(), MainDashboard.class));
                                overridePendingTransition(0, 0);
                                return true;
                            case R.id.devices:
                                return true;
                            case R.id.client:
                                startActivity(new Intent(getApplicationContext(), MainClient.class));
                                overridePendingTransition(0, 0);
                                return true;
                            case R.id.setup:
                                startActivity(new Intent(getApplicationContext(), MainSetup.class));
                                overridePendingTransition(0, 0);
                                return true;
                        }
                        return false;
                    }
                });

        // The application object must be a device_info, or this cast throws; it supplies the
        // address, MAC, credentials and TR-069 endpoint used below.
        dvi = (device_info) getApplicationContext();

        // start all object to show // START
        startProcessMainCreate();
        setDeviceInfo();
        // start all object to show // END
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP", "Main Device: onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("VigorAP", "Main Device: onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("VigorAP", "Main Device: onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("VigorAP", "Main Device: onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP", "Main Device: onDestroy()");
    }

// ========== Override Method ========== END

// ========== Define Method ========== START

    // --- Handler Message Definition --- //
    private final Handler updateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            // Every message posted here must carry an UpdateUIMessage in obj, or the cast fails.
            UpdateUIMessage msgObject = (UpdateUIMessage)inputMessage.obj;

            switch (msgObject.getActionToDo()) {
                case SendRequestDone:
                    // A SendRequestDone that is not successful leaves the screen and any loading
                    // dialog as they are.
                    if(msgObject.isSuccessful()){
                        Log.d("VigorAP", "Main Device: Request Done");
                        updateUI();
                        // The end of getDeviceInfo or of the reboot transaction replaces this
                        // screen with HomeProfile.
                        MainDevice.this.startActivity(new Intent(MainDevice.this, HomeProfile.class));
                        MainDevice.this.finish();
                    }
                    break;
                case DeviceNoResponse:
                    Log.d("VigorAP", "Main Device: Device no response");
                    // getContext returns the saved static instance, so its resources are used for
                    // the toast text.
                    Toast.makeText(MainDevice.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                    if(m_progress_dialog_loading != null)
                        m_progress_dialog_loading.dismiss();
                    break;
                case WiFiISNotAvailable:    // Phone put Wi-Fi to null
                    Log.d("VigorAP", "Main Device: WiFi is not available.");
                    if(m_progress_dialog_loading != null)
                        m_progress_dialog_loading.dismiss();
                    // The hint screen opens on top of this one; this activity is not finished.
                    MainDevice.this.startActivity(new Intent(MainDevice.this, NetworkErrorHint.class));
                    break;
                default:
                    Log.d("VigorAP", "Main Device: handle other situations");
                    if(m_progress_dialog_loading != null)
                        m_progress_dialog_loading.dismiss();
                    break;
            }
        }
    };

    // get accessible "Context"
    public static Context getContext() {
        Log.d("VigorAP", "Main Device: getContext");
        return this_instance;
    }

    /**
     * Looks up all value views, attaches the reboot click handler, swaps in the router picture
     * when general_property.is_router is set, and shows the device model as the title.
     */
    private void startProcessMainCreate(){
        Log.d("VigorAP", "Main Device: startProcessMainCreate()");

        m_main_devices_img = findViewById(R.id.main_devices_img);
        m_main_devices_device_text = findViewById(R.id.main_devices_device_text);

        m_main_devices_reboot_device_layout = findViewById(R.id.main_devices_reboot_device_layout);
        m_main_devices_restore_to_factory_layout = findViewById(R.id.main_devices_restore_to_factory_layout);

        m_main_devices_ip = findViewById(R.id.main_devices_ip_value);
        m_main_devices_gateway = findViewById(R.id.main_devices_gateway_value);
        m_main_devices_mac = findViewById(R.id.main_devices_mac_value);
        m_main_devices_model = findViewById(R.id.main_devices_model_value);
        m_main_devices_firmware = findViewById(R.id.main_devices_firmware_value);
        m_main_devices_dhcp_client = findViewById(R.id.main_devices_dhcp_client_value);
        m_main_devices_dhcp_server = findViewById(R.id.main_devices_dhcp_server_value);
        m_main_devices_build_date = findViewById(R.id.main_devices_build_date_value);
        m_main_devices_acs_server = findViewById(R.id.main_devices_acs_server_value);

        m_main_devices_reboot_device_layout.setOnClickListener(btn_reboot_device);
        if(general_property.is_router){
            m_main_devices_img.setImageResource(R.drawable.search_router);
        }

        m_main_devices_device_text.setText(dvi.get_device_model());
    }

    // request the main device information
    private void getDeviceInfo(){
        Log.d("VigorAP", "Main Device: getDeviceInfo()");

        Queue<FSMStates> Transaction = new LinkedList<FSMStates>();
        Transaction.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetMainDevice, null));
        // The Done step reports SendRequestDone. On success the handler runs updateUI and then
        // leaves for HomeProfile.
        Transaction.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SendRequestDone));

        // Sets the shared static caller_dvi to this device before the client thread starts.
        HttpPacket.caller_dvi = dvi;

        // start download
        new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),Transaction,true, this_instance), dvi.get_tr069_protocol(), dvi.get_tr069_url(),
                dvi.get_device_mac(), dvi.get_device_account(), dvi.get_device_pwd()).start();

        // The loading dialog is shown after the request starts; updateUI or the error branches of
        // the handler dismiss it.
        m_progress_dialog_loading =  custom_progress_dialog.create_dialog(this);
        m_progress_dialog_loading.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
        m_progress_dialog_loading.show();
    }

    /**
     * Only reads values already held by DataManager for the current device index; it sends no
     * request.
     */
    private void setDeviceInfo(){
        Log.d("VigorAP", "Main Device: setDeviceInfo()");

        String ipdhcpenableid = "InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.Enable";
        String DNSLeaseEnableid = "InternetGatewayDevice.LANDevice.1.LANHostConfigManagement.DHCPServerEnable";

        String LANDhcpClientEnable = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), ipdhcpenableid);
        String LANDhcpServerEnable = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), DNSLeaseEnableid);

        m_main_devices_device_text.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.RouterName"));

        // Get System Information
        device_info dvi = (device_info) getApplicationContext();
        m_main_devices_ip.setText(dvi.get_device_ip());
        m_main_devices_mac.setText(dvi.get_device_mac());
        m_main_devices_gateway.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_LAN.LANGatewayIP"));
        m_main_devices_model.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.ModelName"));
        m_main_devices_firmware.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.SoftwareVersion"));
        // Any value containing "0" reads as Disabled, for example "0" or "10"; "1" reads as
        // Enabled. A null value from DataManager would throw here.
        m_main_devices_dhcp_client.setText(LANDhcpClientEnable.contains("0") ? "Disabled" : "Enabled");
        m_main_devices_dhcp_server.setText(LANDhcpServerEnable.contains("0") ? "Disabled" : "Enabled");
        m_main_devices_build_date.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.BuildDateTime"));
        m_main_devices_acs_server.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.ManagementServer.URL"));
    }

    // update UI
    private void updateUI(){
        Log.d("VigorAP", "Main Device: updateUI()");
        m_main_devices_device_text.setText(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.RouterName"));
        if(m_progress_dialog_loading != null)
            m_progress_dialog_loading.dismiss();
    }

    // ---- Handler Method Definition ---- //
    // send message to handler to update UI
    public void send_update_UI_message(UpdateUIMessage msgObject){
        Log.d("VigorAP", "Main Device: send_update_UI_message()");
        // send message
        Message msg = new Message();
        msg.obj = msgObject;
        updateUIHandler.sendMessage(msg);
    }

    /**
     * Returns the instance saved in onCreate; when none is saved yet, it constructs one directly
     * and stores it.
     */
    public static MainDevice get_instance(){
        if(this_instance == null){
            this_instance = new MainDevice();
        }
        return this_instance;
    }

    // Handle Back Key
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        Log.d("VigorAP", "Main Device: onKeyDown()");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if((System.currentTimeMillis()-exitTime) > 2000){//如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(this, R.string.toast_back_to_profile, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();//更新exitTime
            } else {
                // force to go to Home Profile
                Intent intent = new Intent(getApplicationContext(), HomeProfile.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // show reboot confirmation dialog
    private View.OnClickListener btn_reboot_device = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "Main Device: btn_reboot_device()");

            AlertDialog.Builder customizeDialog = new AlertDialog.Builder(v.getContext());
            customizeDialog.setTitle("REBOOT");
            customizeDialog.setMessage("Do you want to reboot your device?");
            customizeDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // reboot device
                        Queue<FSMStates> RebootProcess = new LinkedList<FSMStates>();

                        // add tasks
                        RebootProcess.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetReboot, null));
                        // A successful reboot also goes to HomeProfile, once the request has ended.
                        RebootProcess.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SendRequestDone));

                        // set target
                        HttpPacket.caller_dvi = dvi;

                        // start reboot process
                        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), RebootProcess, true, MainDevice.this_instance),
                                MainDevice.this.dvi.get_tr069_protocol(), MainDevice.this.dvi.get_tr069_url(),
                                MainDevice.this.dvi.get_device_mac(), MainDevice.this.dvi.get_device_account(),
                                MainDevice.this.dvi.get_device_pwd()).start();
                    }
                });
            // Cancel only closes the dialog.
            customizeDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                    }
                });
            customizeDialog.show();
        }
    };

// ========== Define Method ========== END

}

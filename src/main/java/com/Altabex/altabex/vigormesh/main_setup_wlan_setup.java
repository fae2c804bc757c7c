/*
 * Shows and edits the wireless settings of the currently selected device, with one tab page per
 * band: 2.4G, 5G and, when general_property.has_5G_2 is set, 5G-2. onStart picks the parameter
 * prefixes for router or AP, then get_Wlan_deatil queues a sequence of get requests on a Client
 * and shows a progress dialog. update_UI_handler receives UpdateUIMessage objects posted through
 * send_update_UI_message; on PostData the pages are built, and each reads cached values from
 * DataManager and keeps its band's enable state as a baseline. The apply button compares the
 * switches with those baselines before save_wlan_info queues a save, whose outcome arrives as
 * SaveComplete. Load and save share one dialog, the is_loading_period flag and stored retry
 * Callables, so the handler can re-run whichever phase failed.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Activity holding the band pages as inner classes; the pages write straight into this activity's
 * fields, so the fields below are only filled once PostData has built the pages.
 */
public class main_setup_wlan_setup extends AppCompatActivity
{
    /**
     * List adapters for the per-band SSID lists; each is created by its page constructor only when
     * that band reports at least one SSID.
     */
    wlan_setup_wireless_network_list_adapter wlan_24g_adapter_item;
    wlan_setup_wireless_network_list_adapter wlan_5g_adapter_item;
    private wlan_setup_wireless_network_list_adapter wlan_5g_2_adapter_item;
    /**
     * True from the start of loading until PostData arrives; DeviceNoResponse and Retry use it to
     * choose between loading_request and saving_request.
     */
    private boolean     is_loading_period   = true;
    /**
     * Set by the apply button before each save; when true, get_set_wlan_info_struct leaves out the
     * enable switches and the router check entry and sends only the SyncConfig entries.
     */
    private boolean     sync_config_only    = false;
    /**
     * Incremented by loading_request each time it re-runs the load; DeviceNoResponse stops
     * retrying once this or saving_fail_count reaches 3.
     */
    private int         loading_fail_count  = 0;
    /**
     * Incremented by saving_request on each re-run of the save and reset to 0 when a new save
     * starts from the apply button.
     */
    private int         saving_fail_count   = 0;
    /**
     * Read by retry(): while it is below 2 a Retry message is posted, otherwise RetryFail; it only
     * grows, so the first two calls retry and the third (count 2) fails.
     */
    private int         lose_socket_count   = 0;
    /**
     * Tab to select after the pages are rebuilt; a list click stores the current tab here before
     * opening the detail screen, and the reload in onStart then returns to it.
     */
    private int         tabIndex  = 0;

    /**
     * Re-run the load or the save with is_retry true; they are created only on the first,
     * non-retry call, so retries keep the same dialog and keep counting failures.
     */
    private Callable<Void>          loading_request;
    private Callable<Void>          saving_request;
    /**
     * Single progress dialog shared by loading and saving; it is replaced on each first attempt,
     * passed to the loading timer on every attempt and dismissed by the handler.
     */
    private custom_progress_dialog  m_progress_dialog_saving;

    /**
     * Band pages in tab order (2.4G, 5G, optional 5G-2); pager_adapter serves these same objects
     * as its pages.
     */
    private List<create_page_view>  m_page_list;
    private TabLayout               m_tablayout;
    private ViewPager               m_view_pager;

    private Button                  m_btn_apply;
    private Switch                  m_switch_btn_wlan_24g_status;
    private RelativeLayout          wlan_5g_channels;
    private RelativeLayout          m_wlan_24g_channels;
    private RelativeLayout          m_wlan_5g_modes;
    private RelativeLayout          m_wlan_5g_2_modes;
    private RelativeLayout          wlan_5g_2_channels;

    private RelativeLayout          m_wlan_24g_modes;
    private TextView                m_wlan_24g_channels_content;
    private TextView                m_wlan_5g_channels_content;
    private TextView                m_wlan_5g_2_channels_content;
    private TextView                m_wlan_24g_modes_content;
    private TextView                m_wlan_5g_modes_content;
    private TextView                m_wlan_5g_2_modes_content;
    private ListView                m_wireless_24g_network_list;
    private ListView                m_wireless_5g_network_list;
    private ListView                m_wireless_5g_2_network_list;
    private Switch                  m_switch_btn_wlan_5g_status;
    private Switch                  m_switch_btn_wlan_5g_2_status;

    /**
     * Raw mode and channel strings as read from DataManager; they are shown only after conversion
     * through set_selected_mode_text and set_selected_channel_text.
     */
    private String      str_wlan_24g_channel;
    private String      str_wlan_5g_channel;
    private String      str_wlan_5g_2_channel;
    private String      str_wlan_24g_modes_content;
    private String      str_wlan_5g_modes_content;
    private String      str_wlan_5g_2_modes_content;
    /**
     * Read only from the AP-style 2.4G path and passed only by the 2.4G page to the detail screen.
     */
    private String      str_wlan_secure_mode;

    /**
     * Enable state of each band as last read or successfully saved; compared with the switches to
     * decide what the save sends and whether sync_config_only is set.
     */
    private Boolean     bol_wlan_24g_is_enable;
    private Boolean     bol_wlan_5g_is_enable;
    private Boolean     bol_wlan_5g_2_is_enable;

    /**
     * Per-SSID details rebuilt by the list-data methods; entry i always belongs to row i of the
     * matching list view, which the click handlers rely on.
     */
    public  ArrayList<wlan_deatil_struct>  wlan_24G_deatil_list;
    public  ArrayList<wlan_deatil_struct>  wlan_5G_deatil_list;
    public  ArrayList<wlan_deatil_struct>  wlan_5G_2_deatil_list;

    /**
     * Set in onStart and returned by get_instance, giving static code a reference to the running
     * screen.
     */
    private static main_setup_wlan_setup this_instance;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Tabs added here carry fixed labels until init_page_adapter rebuilds them from the pager.
        setContentView(R.layout.activity_main_setup_wlan_setup);
        Log.d("VigorAP","Main WLAN Setup:onCreate()");
        m_btn_apply = (Button)findViewById(R.id.btn_apply_wlan_setting);
        m_tablayout = (TabLayout)findViewById(R.id.wlan_setup_tabs);
        m_tablayout.setTabTextColors(getResources().getColor(R.color.unselected_gray), getResources().getColor(R.color.default_theme));
        m_tablayout.addTab(m_tablayout.newTab().setText("2.4G"));
        m_tablayout.addTab(m_tablayout.newTab().setText("5G"));
        // The 5G-2 tab exists only on devices flagged with has_5G_2, matching the extra page and
        // requests added elsewhere under the same flag.
        if(general_property.has_5G_2)
        {
            m_tablayout.addTab(m_tablayout.newTab().setText("5G-2"));
        }
        m_view_pager = (ViewPager)findViewById(R.id.wlan_setup_pagers);
        // The apply button works with the switch fields, which stay null until PostData builds the
        // pages.
        m_btn_apply.setOnClickListener(apply_wlan_setting);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP","Main WLAN Setup:onStart()");
        // Registers this screen as the current application state before any request is sent.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_setup_wlan_setup);
        // Recorded on every start so get_instance returns the screen that is currently visible.
        this_instance=this;
        // Every parameter name used later is built from these prefixes, so they must be set before
        // the load starts; router builds use the non-AP paths and a different advanced-setting
        // suffix.
        if(general_property.is_router)
        {
            Constants.wireless_24G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN";
            Constants.wireless_5G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN_5G";
            Constants.wireless_advance_setting=".AdvSetting";
        }
        else
        {
            Constants.wireless_24G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN_AP";
            Constants.wireless_5G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP";
            Constants.wireless_advance_setting=".AdvancedSetting";
        }
        // Runs on each start, so coming back from the detail screen reloads the values and
        // rebuilds the pages.
        get_Wlan_deatil(false);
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
        Log.d("VigorAP","Main WLAN Setup:onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP","Main WLAN Setup:onDestroy()");
    }

    /**
     * Builds one list item and one wlan_deatil_struct per 2.4G SSID, with SSID indexes counted
     * from 1, and returns null when the reported count is zero or less.
     */
    private ArrayList   get_24g_list_data ()
    {
        Log.d("VigorAP","Main WLAN Setup:get_24g_list_data()");
        int     wlan_24g_num;
        ArrayList   m_24g_network_list  = null;
        // Uses the count cached by the Get24GNumOfEntries step of the load sequence.
        wlan_24g_num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_24G_preifx+".General.SSIDNumberOfEntries");
        Log.d("VigorAP","Main WLAN Setup:wlan_24g_num="+wlan_24g_num);
        // For model_track_id 14 the count is forced to 2, whatever value the device reported.
        if(general_property.model_track_id==14)
            wlan_24g_num=2;
        // Replaced on every call so the detail indexes line up with the freshly built rows.
        wlan_24G_deatil_list    = new ArrayList<>();
        for(int loop=1;loop<=wlan_24g_num;loop++)
        {
            // The list is created only on the first iteration, which is why a count of 0 leaves
            // the result null.
            if(loop==1)
            {
                m_24g_network_list=new ArrayList();
            }

            new_wireless_network_item  item=new new_wireless_network_item();
            wlan_deatil_struct  detail = new wlan_deatil_struct();
            Log.d("VigorAP","Main WLAN Setup:PN="+Constants.wireless_24G_preifx+".General.SSID."+loop+".Enable");
            // Only the exact string "1" counts as enabled; any other value shows the SSID as off.
            Boolean  open = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_24G_preifx+".General.SSID."+loop+".Enable").equals("1");
            item.set_wlan_status(open);
            detail.is_wlan_open=open;
            Log.d("VigorAP","Main WLAN Setup:idx="+loop+" open="+Boolean.toString(open)+" n="+item.get_wlan_status());
            detail.wlan_ssid    =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_24G_preifx+".General.SSID."+loop+".ESSID");
            // The security mode is read under the same index as the SSID, so entry loop of
            // Security matches entry loop of General.SSID.
            detail.security_type  =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_24G_preifx+".Security."+loop+".Mode");
            item.set_wifi_name(detail.wlan_ssid);

            wlan_24G_deatil_list.add(detail);
            m_24g_network_list.add(item);
        }

        return  m_24g_network_list;

    }

    /**
     * Same as the 2.4G builder but over the 5G prefix; returns null when the 5G count is zero or
     * less.
     */
    private ArrayList   get_5g_list_data()
    {
        Log.d("VigorAP","Main WLAN Setup:get_5g_list_data()");
        int     wlan_5g_num;
        ArrayList   m_5g_network_list  =   null;
        wlan_5g_num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_5G_preifx+".General.SSIDNumberOfEntries");
        // Same forced count of 2 as for 2.4G when model_track_id is 14.
        if(general_property.model_track_id==14)
            wlan_5g_num=2;
        wlan_5G_deatil_list    = new ArrayList<>();

        for(int loop=1;loop<=wlan_5g_num;loop++)
        {
            if(loop==1)
            {
                m_5g_network_list=new ArrayList();
            }
            new_wireless_network_item  item=new new_wireless_network_item();
            wlan_deatil_struct  detail = new wlan_deatil_struct();
            Boolean  open = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_5G_preifx+".General.SSID."+loop+".Enable").equals("1");
            item.set_wlan_status(open);
            detail.is_wlan_open=open;
            detail.wlan_ssid    =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_5G_preifx+".General.SSID."+loop+".ESSID");
            detail.security_type  =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_5G_preifx+".Security."+loop+".Mode");
            item.set_wifi_name(detail.wlan_ssid);

            wlan_5G_deatil_list.add(detail);
            m_5g_network_list.add(item);
        }

        return  m_5g_network_list;
    }

    /**
     * Builds the 5G-2 rows from a fixed AP-style path that does not depend on the router or AP
     * prefixes; there is no model override here.
     */
    private ArrayList   get_5g_2_list_data()
    {
        Log.d("VigorAP","Main WLAN Setup:get_5g_2_list_data()");
        int     wlan_5g_2_num;
        ArrayList   m_5g_2_network_list  =   null;
        wlan_5g_2_num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.SSIDNumberOfEntries");
        wlan_5G_2_deatil_list    = new ArrayList<>();

        for(int loop=1;loop<=wlan_5g_2_num;loop++)
        {
            if(loop==1)
            {
                m_5g_2_network_list=new ArrayList();
            }
            new_wireless_network_item  item=new new_wireless_network_item();
            wlan_deatil_struct  detail = new wlan_deatil_struct();

            Boolean  open = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.SSID."+loop+".Enable").equals("1");
            // The first 5G-2 SSID is always shown as enabled
            if(loop==1)
                open=true;
            item.set_wlan_status(open);
            detail.is_wlan_open=open;
            detail.wlan_ssid    =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.SSID."+loop+".ESSID");
            detail.security_type  =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.Security."+loop+".Mode");
            item.set_wifi_name(detail.wlan_ssid);

            wlan_5G_2_deatil_list.add(detail);
            m_5g_2_network_list.add(item);
        }

        return  m_5g_2_network_list;
    }

    /**
     * Queues the get steps for every band and starts the Client; the first call (is_retry false)
     * also creates the dialog and the retry Callable, while retries only resend.
     */
    private void get_Wlan_deatil(boolean is_retry)
    {
        Log.d("VigorAP","Main WLAN Setup:get_Wlan_deatil()");
        // The application object doubles as the store for the device address, protocol and
        // credentials.
        device_info deviceInfo = (device_info) getApplicationContext();
        Queue<FSMStates> fsmList = new LinkedList<FSMStates>();
        // Get the SSID number of entries
        fsmList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Get24GNumOfEntries, null));
        // Get the 2.4G SSID Information
        fsmList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetWlanSSIDInfo, null));
        // Each band is read in the same order: entry count first, then two SSID info steps; the
        // secure mode follows the 5G steps.
        fsmList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetWlanSSIDInfoSecond, null));
        // Get the SSID number of entries
        fsmList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Get5GNumOfEntries, null));
        // Get the 5G SSID Information
        fsmList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetWlan5GSSIDInfo, null));
        fsmList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetWlan5GSSIDInfoSecond, null));
        // Provides the SecureMode value that the 2.4G page reads from DataManager.
        fsmList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetWlanSecureMode, null));
        if(general_property.has_5G_2)
        {
            fsmList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Get5G2NumOfEntries, null));
            // Get the 5G-2 SSID Information
            fsmList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetWlan5G2SSIDInfo, null));
            fsmList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetWlan5G2SSIDInfoSecond, null));
        }
        // Final step; its PostData action is what makes the handler build the pages once all
        // values are cached.
        fsmList.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));

        Log.d("VigorAP","Main WLAN Setup:get_Wlan_deatil() device_infourl:"+deviceInfo.get_tr069_url()+"mac:"+deviceInfo.get_device_mac()+"account:"+deviceInfo.get_device_account());
        // The request carries this activity and the selected device index; the client runs on its
        // own thread via start().
        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),fsmList, true, main_setup_wlan_setup.this),
                deviceInfo.get_tr069_protocol(),
                deviceInfo.get_tr069_url(),
                deviceInfo.get_device_mac(),
                deviceInfo.get_device_account(),
                deviceInfo.get_device_pwd()
        ).start();
        // A retry keeps the existing dialog and failure count, so three DeviceNoResponse retries
        // are counted across one loading session.
        if (!is_retry) {

            // Create Dialog
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_loading));

            m_progress_dialog_saving.show();

            // Setting the flag here directs any failure during loading to loading_request.
            is_loading_period = true;
            loading_fail_count = 0;
            // Each call first counts the failure and then reissues the load as a retry, so the
            // third retry leaves loading_fail_count at 3.
            loading_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loading_fail_count++;
                    get_Wlan_deatil(true);
                    return null;
                }
            };
        }

        // Set Loading Timer
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    // Method to send an update UI message to the handler
    public void send_update_UI_message(UpdateUIMessage message) {
        // Posting through the handler moves the UI work onto the thread the handler was created
        // on, so the client thread can call this safely for the UI.
        Message m = new Message();
        m.obj       =   message;
        update_UI_handler.sendMessage(m);
    }

    /**
     * Dispatches every UpdateUIMessage on the UI thread; dialog, toasts and navigation all change
     * only from here.
     */
    private final Handler update_UI_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            UpdateUIMessage message = (UpdateUIMessage) msg.obj;
            switch (message.getActionToDo()) {
                // Only a failed authentication acts: the dialog is closed and the home profile
                // screen opened, while this activity stays on the back stack.
                case AuthenticationComplete:
                    if (!message.isSuccessful()) {
                        Log.d("VigorAP","Main WLAN Setup:Authentication Failed");
                        Toast.makeText(main_setup_wlan_setup.this, getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                        if(m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(main_setup_wlan_setup.this, HomeProfile.class);
                        startActivity(intent);
                    }
                    break;
                // Order matters: init_data builds the pages, whose constructors read DataManager
                // and bind the switches, before init_page_adapter attaches them; clearing the flag
                // sends later failures to the save retry.
                case PostData:
                    init_data();
                    init_page_adapter();
                    is_loading_period   =   false;
                    m_progress_dialog_saving.dismiss();
                    break;
                // On success the baselines take the switch values, so they match what the device
                // now holds; on failure they are kept so a second apply still sends the change.
                case SaveComplete:
                    if(message.isSuccessful())
                    {
                        Log.d("VigorAP","Main WLAN Setup:Save Success");
                        bol_wlan_24g_is_enable = m_switch_btn_wlan_24g_status.isChecked();
                        bol_wlan_5g_is_enable = m_switch_btn_wlan_5g_status.isChecked();
                        if(general_property.has_5G_2)
                            bol_wlan_5g_2_is_enable = m_switch_btn_wlan_5g_2_status.isChecked();
                        Toast.makeText(main_setup_wlan_setup.this,getResources().getString(R.string.toast_saving_data_finish),Toast.LENGTH_LONG).show();
                        m_progress_dialog_saving.dismiss();
                        finish();
                    }
                    else
                    {
                        Log.d("VigorAP","Main WLAN Setup:Save Failed");
                        Toast.makeText(main_setup_wlan_setup.this,getResources().getString(R.string.toast_saving_data_failed),Toast.LENGTH_LONG).show();
                        m_progress_dialog_saving.dismiss();
                    }
                    break;
                // Retries only while both counters are below 3; for example, after three load
                // retries loading_fail_count is 3, so the next no-response shows the toast and
                // closes the screen.
                case DeviceNoResponse:
                    try
                    {
                        if(loading_fail_count<3 && saving_fail_count<3)
                        {
                            if(is_loading_period){
                                Log.d("VigorAP","Main WLAN SetupRetry to loading");
                                loading_request.call();
                            }
                            else{
                                Log.d("VigorAP","Main WLAN Setup:Retry to saving");
                                saving_request.call();
                            }
                        }
                        else
                        {
                            Log.d("VigorAP","Main WLAN Setup:Device no response");
                            Toast.makeText(main_setup_wlan_setup.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_LONG).show();
                            m_progress_dialog_saving.dismiss();
                            finish();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.d("VigorAP","Main WLAN Setup:Device no response");
                        Toast.makeText(main_setup_wlan_setup.this, getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_LONG).show();
                        m_progress_dialog_saving.dismiss();
                        finish();
                    }
                    break;
                // Socket retries do not check the failure counters; their limit comes from
                // retry(), which posts RetryFail instead on its third call.
                case Retry:
                    try
                    {
                        if(is_loading_period){
                            loading_request.call();
                        }
                        else{
                            saving_request.call();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.d("VigorAP","Main WLAN Setup:Retry");
                        Toast.makeText(main_setup_wlan_setup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_LONG).show();
                        m_progress_dialog_saving.dismiss();
                        finish();
                    }
                    break;
                case RetryFail:
                    Log.d("VigorAP","Main WLAN Setup:Socket Timeout");
                    Toast.makeText(main_setup_wlan_setup.this, getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_LONG).show();
                    m_progress_dialog_saving.dismiss();
                    finish();
                    break;
                // The dialog is closed and a hint screen opened; this activity is not finished.
                case WiFiISNotAvailable:
                    Log.d("VigorAP","Main WLAN Setup:WiFi is not available");
                    if(m_progress_dialog_saving!=null)
                        m_progress_dialog_saving.dismiss();
                    startActivity(new Intent(main_setup_wlan_setup.this, NetworkErrorHint.class));
                    break;
                }
            }
        };

    /**
     * Creating the pages is what reads all band values, because the page constructors do the
     * DataManager reads and view binding.
     */
    private void init_data()
    {
        Log.d("VigorAP","Main WLAN Setup:init_data()");
        m_page_list = new ArrayList<>();
        m_page_list.add(new page_24g(this));
        m_page_list.add(new page_5g(this));
        if(general_property.has_5G_2)
            m_page_list.add(new page_5g_2(this));
    }

    private void init_page_adapter()
    {
        Log.d("VigorAP","Main WLAN Setup:init_page_adapter()");
        // setupWithViewPager rebuilds the tabs from the adapter, which supplies no page titles, so
        // the labels are set again just after.
        m_view_pager.setAdapter(new pager_adapter());
        m_tablayout.setupWithViewPager(m_view_pager);
        m_tablayout.getTabAt(0).setText(R.string.label_wlan_base_band_24g);
        m_tablayout.getTabAt(1).setText(R.string.label_wlan_base_band_5g);
        if(general_property.has_5G_2)
            m_tablayout.getTabAt(2).setText(R.string.label_wlan_base_band_5g_2);
        // Restores the tab that was active before the detail screen opened; on the first load
        // tabIndex is 0.
        m_tablayout.getTabAt(tabIndex).select();
        // Listeners are attached only after the tabs have been rebuilt by setupWithViewPager.
        init_listener();
    }

    private void init_listener()
    {
        // Tab taps move the pager, and the page change listener below moves the tab highlight on
        // swipes, keeping the two in step.
        m_tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                m_view_pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        m_view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(m_tablayout));
    }

    /**
     * Maps an operation mode parameter to display text, e.g. "Range_Extender_Mode" to "Range
     * Extender"; any value not matched falls through to "Mesh Node".
     */
    private String    covet_tr069_op_mode(String op_mode)
    {
        String  operation_mode;
        if(op_mode.equals("AP_Mode"))
            operation_mode="AP";
        else if(op_mode.equals("Range_Extender_Mode"))
            operation_mode="Range Extender";
        else if(op_mode.equals("Mesh_Root_Mode"))
            operation_mode="Mesh Root";
        else
            operation_mode="Mesh Node";

        return  operation_mode;
    }

    /**
     * Reverse of covet_tr069_op_mode; Mesh Root is matched with contains, so any text holding it
     * maps to "Mesh_Root_Mode", and unmatched text becomes "Mesh_Node_Mode".
     */
    private String covet_op_mode_to_tr069_text(String i_op_mode)
    {
        String  op_mode;
        if(i_op_mode.equals("AP"))
            op_mode="AP_Mode";
        else if(i_op_mode.equals("Range Extender"))
            op_mode="Range_Extender_Mode";
        else if(i_op_mode.contains("Mesh Root"))
            op_mode="Mesh_Root_Mode";
        else
            op_mode="Mesh_Node_Mode";

        return  op_mode;
    }

    /**
     * Queues the single set step followed by a Done step whose SaveComplete action reaches the
     * handler; first attempts also set up the dialog and saving_request.
     */
    private void save_wlan_info(boolean is_retry)
    {
        Log.d("VigorAP","Main WLAN Setup:save_wlan_info()");
        device_info deviceInfo = (device_info) getApplicationContext();
        Queue<FSMStates> fsmList = new LinkedList<FSMStates>();

        fsmList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetWlanInfoDetail, null));
        // The Done step chooses which handler branch runs once the set step has finished.
        fsmList.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));

        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),fsmList, true, this),
                deviceInfo.get_tr069_protocol(),
                deviceInfo.get_tr069_url(),
                deviceInfo.get_device_mac(),
                deviceInfo.get_device_account(),
                deviceInfo.get_device_pwd()
        ).start();
        // is_loading_period is already false by now, because the apply button is only usable after
        // PostData has built the pages.
        if (!is_retry) {
            // Create Dialog
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getResources().getString(R.string.dialog_message_apply_setting));
            m_progress_dialog_saving.show();
            // The failure count restarts for every save started from the button, while retries
            // keep adding to it.
            saving_fail_count = 0;
            saving_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    saving_fail_count++;
                    save_wlan_info(true);
                    return null;
                }
            };
        }

        // Set Loading Timer
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    /**
     * Builds the parameter and value pairs that the save request writes. An enable switch is sent
     * only when it differs from the value last read or saved. The cached value is updated only
     * after a successful save, so a resend or a second apply still carries the change.
     */
    public ArrayList<Pair<String, String>> get_set_wlan_info_struct()
    {
        Log.d("VigorAP","Main WLAN Setup:get_set_wlan_info_struct()");
        ArrayList<Pair<String, String>> set_wlan_info_struct = new ArrayList<>();
        // When sync_config_only is set, none of the enable entries or the router check entry are
        // added.
        if(!sync_config_only)
        {
            // A Boolean baseline is unboxed for the comparison; the entry is added only if the
            // switch differs, e.g. a 2.4G baseline of true with the switch off sends EnableWLAN
            // with the switch's value.
            if(bol_wlan_24g_is_enable!=m_switch_btn_wlan_24g_status.isChecked()) {
                set_wlan_info_struct.add(new Pair(Constants.wireless_24G_preifx + ".General.EnableWLAN", CommonUtilities.booleanToString(m_switch_btn_wlan_24g_status.isChecked())));
            }
            if(bol_wlan_5g_is_enable!=m_switch_btn_wlan_5g_status.isChecked()) {
                set_wlan_info_struct.add(new Pair(Constants.wireless_5G_preifx + ".General.EnableWLAN", CommonUtilities.booleanToString(m_switch_btn_wlan_5g_status.isChecked())));
            }
            if(general_property.has_5G_2 && bol_wlan_5g_2_is_enable!=m_switch_btn_wlan_5g_2_status.isChecked()) {
                set_wlan_info_struct.add(new Pair("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.EnableWLAN", CommonUtilities.booleanToString(m_switch_btn_wlan_5g_2_status.isChecked())));
            }

            // Router builds also send this check entry whenever a full save is done.
            if(general_property.is_router)
                set_wlan_info_struct.add(new Pair("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshAPPTR069ACTCHECK","1"));
        }
        // Added on every save, with the same parameter name repeated for each band; for example,
        // an AP with 5G-2 where only the 5G switch changed sends 5G EnableWLAN followed by three
        // SyncConfig entries.
        set_wlan_info_struct.add(new Pair("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig","wlan_24g_1"));
        set_wlan_info_struct.add(new Pair("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig","wlan_5g_1"));
        if(general_property.has_5G_2)
            set_wlan_info_struct.add(new Pair("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig","wlan_5g2_1"));

        return set_wlan_info_struct;
    }

    /**
     * Turns a mode string with exactly one underscore into two words, e.g. "A_B" becomes "A B";
     * "A_B_C" and "AB_" (split drops the trailing empty part, leaving one piece) come back
     * unchanged.
     */
    public String   set_selected_mode_text(String get_mode_text, String band)
    {
        Log.d("VigorAP","Main WLAN Setup:set_selected_mode_text()");
        String  final_mode;
        if(get_mode_text.contains("_"))
        {
            String []   splitted_text   =   get_mode_text.split("_");
            if(splitted_text.length==2)
                final_mode  =   splitted_text[0]+" "+splitted_text[1];
            else
                final_mode  =   get_mode_text;
        }
        else
            final_mode  =   get_mode_text;
        Log.d("VigorAP","Main WLAN Setup: target_mode="+get_mode_text+" converted_type="+final_mode);
        return  final_mode;
    }

    /**
     * Finds the raw channel value in the band's value array and returns the label at the same
     * index; the two arrays must be parallel, and a value not found is returned unchanged.
     */
    public String   set_selected_channel_text(String get_channel_text, String band)
    {
        Log.d("VigorAP","Main WLAN Setup:set_selected_channel_text()");
        Resources res = getResources();
        String []   wlan_channel_for_select_value;
        String []   wlan_channel_value;
        // Only "2.4G" selects the 2.4G arrays; "5G" and "5G-2" both use the 5G arrays.
        if(band.equals("2.4G"))
        {
            wlan_channel_for_select_value  = res.getStringArray(R.array.wlan_24G_channel_value_for_select);
            wlan_channel_value             = res.getStringArray(R.array.wlan_24G_channel_value);
        }
        else
        {
            wlan_channel_for_select_value  = res.getStringArray(R.array.wlan_5G_channel_value_for_select_country_);
            wlan_channel_value             = res.getStringArray(R.array.wlan_5G_channel_value);
        }


        for(int i=0;i<wlan_channel_for_select_value.length;i++)
        {
            if(wlan_channel_value[i].equals(get_channel_text))
            {
                get_channel_text = wlan_channel_for_select_value[i];
                break;
            }
        }

        return  get_channel_text;
    }

    /**
     * Called when the socket is lost; the first two calls post Retry and later ones RetryFail, and
     * the count grows after posting, so the decision uses the value before this call.
     */
    public void retry()
    {
        Log.d("VigorAP","Main WLAN Setup:retry()");
        Message message = new Message();
        if (lose_socket_count < 2)
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        else
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        update_UI_handler.sendMessage(message);
        lose_socket_count++;
    }

    /**
     * Returns the instance recorded in onStart; if none was recorded, a new object is created and
     * stored.
     */
    public static main_setup_wlan_setup get_instance()
    {
        if(this_instance==null)
            this_instance   =   new main_setup_wlan_setup();
        return this_instance;
    }

    /**
     * Uses each page view as its own key, so isViewFromObject is an identity check and the page
     * count is 2 or 3.
     */
    private class pager_adapter extends PagerAdapter
    {

        @Override
        public int getCount() {
            return m_page_list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Adds the already built page to the pager container and returns it as the key for
            // that position.
            container.addView(m_page_list.get(position));
            return m_page_list.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (object == view);
        }
    }

    /**
     * Sets sync_config_only to true only when every band switch shown still matches its baseline;
     * for example, with 2.4G and 5G unchanged but the 5G-2 switch flipped, it is false and the
     * enable change is sent.
     */
    private Button.OnClickListener  apply_wlan_setting  =   new Button.OnClickListener()
    {
        public void onClick(View v)
        {
            if(bol_wlan_24g_is_enable==m_switch_btn_wlan_24g_status.isChecked() && bol_wlan_5g_is_enable==m_switch_btn_wlan_5g_status.isChecked())
            {
                if(general_property.has_5G_2)
                {
                    if (bol_wlan_5g_2_is_enable != m_switch_btn_wlan_5g_2_status.isChecked())
                        sync_config_only = false;
                    else
                        sync_config_only = true;
                }
                else
                    sync_config_only = true;
            }
            else
                sync_config_only=false;
            save_wlan_info(false);
        }
    };

    /**
     * Builds the 2.4G page: reads the SSID rows, binds the views into the activity's fields, reads
     * enable, mode and channel from DataManager and fills the views.
     */
    public class page_24g extends create_page_view
    {
        public page_24g(Context context)
        {
            super(context);
            Log.d("VigorAP","Main WLAN Setup:page_24g create");
            View    view_24g = LayoutInflater.from(context).inflate(R.layout.wlan_24g_setup, this, false);
            // Called before the adapter is set up, so wlan_24G_deatil_list is fresh when a row is
            // clicked.
            ArrayList   m_24g_network_list = get_24g_list_data();

            m_switch_btn_wlan_24g_status    =   (Switch)view_24g.findViewById(R.id.switch_btn_wlan_24g_status);
            m_wlan_24g_channels             =   (RelativeLayout)view_24g.findViewById(R.id.wlan_24g_channel);
            m_wlan_24g_modes                =   (RelativeLayout)view_24g.findViewById(R.id.wlan_24g_general_mode);
            m_wlan_24g_channels_content     =   (TextView)view_24g.findViewById(R.id.wlan_24g_channel_content);
            m_wlan_24g_modes_content        =   (TextView)view_24g.findViewById(R.id.wlan_24g_general_mode_content);
            m_wireless_24g_network_list     =   (ListView)view_24g.findViewById(R.id.wlan_24g_setup_wireless_network_list);


            // This read becomes the baseline that the apply button and get_set_wlan_info_struct
            // compare with the switch.
            bol_wlan_24g_is_enable          =   DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_24G_preifx+".General.EnableWLAN");
            str_wlan_24g_modes_content      =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_24G_preifx+".General.Mode");
            str_wlan_24g_channel            =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_24G_preifx+".General.Channel");
            str_wlan_24g_channel            =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_24G_preifx+".General.Channel");
            Log.d("VigorAP","Main WLAN Setup:page_24g create channel = "+str_wlan_24g_channel+"enable="+Boolean.toString(bol_wlan_24g_is_enable));
            // The secure mode comes from a fixed AP-style path and is forwarded only in this
            // page's detail intent.
            str_wlan_secure_mode            =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_AP.SecureMode");
            m_switch_btn_wlan_24g_status.setChecked(bol_wlan_24g_is_enable);
            m_wlan_24g_modes_content.setText(set_selected_mode_text(str_wlan_24g_modes_content, "2.4G"));
            m_wlan_24g_channels_content.setText(set_selected_channel_text(str_wlan_24g_channel, "2.4G"));
            // Set Network Listview

            if(m_24g_network_list!=null)
            {
                wlan_24g_adapter_item = new wlan_setup_wireless_network_list_adapter(main_setup_wlan_setup.this, m_24g_network_list);
                m_wireless_24g_network_list.setAdapter(wlan_24g_adapter_item);
                m_wireless_24g_network_list.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Blocks opening an SSID while any earlier one has an empty name; e.g.
                        // tapping row 2 while row 1 is blank shows the SSID label followed by 2.
                        boolean is_all_locate=true;
                        for (int i=0;i<position;i++) {
                            if (wlan_24G_deatil_list.get(i).wlan_ssid.isEmpty()) {
                                Toast.makeText(main_setup_wlan_setup.this, getResources().getString(R.string.wlan_setup_SSID) + position, Toast.LENGTH_SHORT).show();
                                is_all_locate = false;
                                break;
                            }
                        }
                        if (is_all_locate) {
                            // Saved so that the reload in onStart reselects this tab after the
                            // detail screen closes.
                            tabIndex = m_tablayout.getSelectedTabPosition();
                            Intent show_network_detail_setup_intent = new Intent();
                            show_network_detail_setup_intent.setClass(main_setup_wlan_setup.this, main_setup_wlan_network_detail_setup.class);
                            // SSID_LEVEL is the zero-based row position, while the device's SSID
                            // indexes start at 1.
                            show_network_detail_setup_intent.putExtra("SSID_NAME", wlan_24G_deatil_list.get(position).wlan_ssid)
                                    .putExtra("SSID_BAND", "2.4G")
                                    .putExtra("SSID_STATUS", wlan_24G_deatil_list.get(position).is_wlan_open)
                                    .putExtra("SSID_LEVEL", position)
                                    .putExtra("SSID_SECURE_MODE", str_wlan_secure_mode)
                                    .putExtra("SSID_SECURITY_TYPE", wlan_24G_deatil_list.get(position).security_type);
                            startActivity(show_network_detail_setup_intent);
                        }
                    }
                });
            }
            else
            {
                Log.d("VigorAP","Main WLAN Setup: 2.4G empty");
            }
            // The layout was inflated with attachToRoot false, so it must be added to this page
            // explicitly.
            addView(view_24g);

        }
    }

    /**
     * Builds the 5G page the same way as the 2.4G page, using the 5G prefix.
     */
    public class page_5g extends create_page_view
    {
        public page_5g(Context context)
        {
            super(context);
            Log.d("VigorAP","Main WLAN Setup:page 5G create");
            View    view_5g = LayoutInflater.from(context).inflate(R.layout.wlan_5g_setup, this, false);
            ArrayList m_5g_network_list = get_5g_list_data();

            m_switch_btn_wlan_5g_status =   (Switch)view_5g.findViewById(R.id.switch_btn_wlan_5g_status);
            m_wlan_5g_modes             =   (RelativeLayout)view_5g.findViewById(R.id.wlan_5g_general_mode);
            wlan_5g_channels            =   (RelativeLayout)view_5g.findViewById(R.id.wlan_5g_channel);
            m_wlan_5g_channels_content  =   (TextView)view_5g.findViewById(R.id.wlan_5g_channel_content);
            m_wlan_5g_modes_content     =   (TextView)view_5g.findViewById(R.id.wlan_5g_general_mode_content);
            m_wireless_5g_network_list  =   (ListView)view_5g.findViewById(R.id.wlan_5g_setup_wireless_network_list);

            // Baseline for the 5G switch, compared later by the apply button and the save builder.
            bol_wlan_5g_is_enable      =   DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_5G_preifx+".General.EnableWLAN");
            str_wlan_5g_modes_content  =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_5G_preifx+".General.Mode");
            str_wlan_5g_channel        =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_5G_preifx+".General.Channel");
            m_switch_btn_wlan_5g_status.setChecked(bol_wlan_5g_is_enable);

            m_wlan_5g_modes_content.setText(set_selected_mode_text(str_wlan_5g_modes_content, "5G"));

            m_wlan_5g_channels_content.setText(set_selected_channel_text(str_wlan_5g_channel, "5G"));
            // Set Network Listview
            if(m_5g_network_list!=null)
            {
                wlan_5g_adapter_item = new wlan_setup_wireless_network_list_adapter(main_setup_wlan_setup.this,m_5g_network_list);
                m_wireless_5g_network_list.setAdapter(wlan_5g_adapter_item);
                m_wireless_5g_network_list.setOnItemClickListener(new ListView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view , int position, long id)
                    {
                        boolean is_all_locate=true;
                        // Same check that every earlier SSID has a name before the detail screen
                        // opens.
                        for (int i=0;i<position;i++) {
                            if (wlan_5G_deatil_list.get(i).wlan_ssid.isEmpty()) {
                                Toast.makeText(main_setup_wlan_setup.this, getResources().getString(R.string.wlan_setup_SSID) + position, Toast.LENGTH_SHORT).show();
                                is_all_locate = false;
                                break;
                            }
                        }
                        if (is_all_locate) {
                            tabIndex = m_tablayout.getSelectedTabPosition();
                            Intent show_network_detail_setup_intent = new Intent();
                            show_network_detail_setup_intent.setClass(main_setup_wlan_setup.this, main_setup_wlan_network_detail_setup.class);
                            // Unlike the 2.4G page, no SSID_SECURE_MODE extra is sent for 5G.
                            show_network_detail_setup_intent.putExtra("SSID_NAME", wlan_5G_deatil_list.get(position).wlan_ssid)
                                    .putExtra("SSID_BAND", "5G")
                                    .putExtra("SSID_STATUS", wlan_5G_deatil_list.get(position).is_wlan_open)
                                    .putExtra("SSID_LEVEL", position)
                                    .putExtra("SSID_SECURITY_TYPE", wlan_5G_deatil_list.get(position).security_type);
                            startActivity(show_network_detail_setup_intent);
                        }

                    }
                });
            }
            else
            {
                Log.d("VigorAP","Main WLAN Setup:page 5G Empty");
            }



            addView(view_5g);
        }

    }

    /**
     * Builds the 5G-2 page from fixed AP-style parameter paths; it exists only when has_5G_2 is
     * set, matching the third tab.
     */
    public  class   page_5g_2   extends create_page_view
    {
        public  page_5g_2   (Context context)
        {
            super(context);
            Log.d("VigorAP","Main WLAN Setup:page 5g 2 create");
            View    view_5g_2 = LayoutInflater.from(context).inflate(R.layout.wlan_5g_2_setup, this, false);
            ArrayList   m_5g_2_network_list = get_5g_2_list_data();

            m_switch_btn_wlan_5g_2_status =   (Switch)view_5g_2.findViewById(R.id.switch_btn_wlan_5g_2_status);
            m_wlan_5g_2_modes             =   (RelativeLayout)view_5g_2.findViewById(R.id.wlan_5g_2_general_mode);
            wlan_5g_2_channels            =   (RelativeLayout)view_5g_2.findViewById(R.id.wlan_5g_2_channel);
            m_wlan_5g_2_channels_content  =   (TextView)view_5g_2.findViewById(R.id.wlan_5g_2_channel_content);
            m_wlan_5g_2_modes_content     =   (TextView)view_5g_2.findViewById(R.id.wlan_5g_2_general_mode_content);
            m_wireless_5g_2_network_list  =   (ListView)view_5g_2.findViewById(R.id.wlan_5g_2_setup_wireless_network_list);


            // Baseline for the 5G-2 switch, which is compared only when has_5G_2 is set.
            bol_wlan_5g_2_is_enable     =   DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.EnableWLAN");
            str_wlan_5g_2_modes_content =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.Mode");
            str_wlan_5g_2_channel       =   DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.Channel");
            m_switch_btn_wlan_5g_2_status.setChecked(bol_wlan_5g_2_is_enable);

            m_wlan_5g_2_modes_content.setText(set_selected_mode_text(str_wlan_5g_2_modes_content, "5G-2"));

            m_wlan_5g_2_channels_content.setText(set_selected_channel_text(str_wlan_5g_2_channel, "5G-2"));
            // Set Network Listview
            if(m_5g_2_network_list!=null)
            {
                wlan_5g_2_adapter_item = new wlan_setup_wireless_network_list_adapter(main_setup_wlan_setup.this,m_5g_2_network_list);
                m_wireless_5g_2_network_list.setAdapter(wlan_5g_2_adapter_item);
                m_wireless_5g_2_network_list.setOnItemClickListener(new ListView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view , int position, long id)
                    {
                        boolean is_all_locate=true;
                        // Same empty-name check over the earlier 5G-2 rows.
                        for (int i=0;i<position;i++) {
                            if (wlan_5G_2_deatil_list.get(i).wlan_ssid.isEmpty()) {
                                Toast.makeText(main_setup_wlan_setup.this, getResources().getString(R.string.wlan_setup_SSID) + position, Toast.LENGTH_SHORT).show();
                                is_all_locate = false;
                                break;
                            }
                        }
                        if (is_all_locate) {
                            tabIndex = m_tablayout.getSelectedTabPosition();
                            Intent show_network_detail_setup_intent = new Intent();
                            show_network_detail_setup_intent.setClass(main_setup_wlan_setup.this, main_setup_wlan_network_detail_setup.class);
                            show_network_detail_setup_intent.putExtra("SSID_NAME", wlan_5G_2_deatil_list.get(position).wlan_ssid)
                                    .putExtra("SSID_BAND", "5G-2")
                                    .putExtra("SSID_STATUS", wlan_5G_2_deatil_list.get(position).is_wlan_open)
                                    .putExtra("SSID_LEVEL", position)
                                    .putExtra("SSID_SECURITY_TYPE", wlan_5G_2_deatil_list.get(position).security_type);
                            startActivity(show_network_detail_setup_intent);
                        }

                    }
                });
            }
            else
            {
                Log.d("VigorAP","Main WLAN Setup:page 5g 2 Empty");
            }

            addView(view_5g_2);
        }
    }

    /**
     * One SSID row's values, kept in the per-band detail lists at the same index as the list view
     * row.
     */
    static class wlan_deatil_struct
    {
        public  String  wlan_ssid;
        public  String  channel;
        public  String  security_type;
        public  Boolean is_wlan_open;
    }

    /**
     * Common RelativeLayout base for the band pages, so each page is both a View the pager can add
     * and the key object pager_adapter returns.
     */
    public class create_page_view extends RelativeLayout
    {
        public create_page_view(Context context)
        {
            super(context);
        }
    }



}

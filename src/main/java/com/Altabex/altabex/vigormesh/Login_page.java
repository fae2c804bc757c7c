/*
 * Login screen that discovers access points on the local network, lets the user pick one, and
 * starts a login or setup flow against it. A bound discovery service broadcasts search packets;
 * each reply comes back through add_ap into a static map keyed by "Model(IP)". A timer posts a
 * tick every three seconds to a handler, which repeats the broadcast up to a retry limit. The
 * chosen entry is shown in a static label that get_target_ap_info reads back. A Client thread is
 * started for the request, and results come back through send_update_UI_message, which retries,
 * shows errors or opens the next screen.
 */
package com.Altabex.altabex.vigormesh;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.Altabex.altabex.vigormesh.Utilities.Security_Shared_Preference;
import com.Altabex.altabex.vigormesh.Utilities.adapter_discover_ap_list;
import com.Altabex.altabex.vigormesh.Utilities.apm_discover_ap_utilities;
import com.Altabex.altabex.vigormesh.Utilities.data_transfer_interface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class Login_page  extends AppCompatActivity implements data_transfer_interface
{

    /**
     * Created during construction, on the main thread, so the timer task can post ticks here and
     * have them run where views may be touched.
     */
    public final static_handler m_status_handler = new static_handler( this);
    /**
     * Static, and holds the activity only through a weak reference, so queued ticks do not keep a
     * destroyed activity alive. A null referent makes each message a no-op.
     */
    private static class static_handler extends Handler
    {
        private final WeakReference<Login_page> m_activity;
        public static_handler(Login_page activity)
        {
            m_activity = new WeakReference<Login_page>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Login_page activity = m_activity.get();

            if (activity == null)
            {
                return;
            }

            // what 5 is a search tick sent while the network is up; what 6 means no usable
            // network. Ticks with what left at 0 fall into default and do nothing.
            switch (msg.what)
            {
                case 5:
                    // The counter goes up in the timer task before the message is sent. Example
                    // with an empty list: ticks one and two bring it to 1 and 2, and each
                    // broadcasts again; tick three brings it to 3, and this else branch shows the
                    // give-up toast. Later ticks carry what 0.
                    if (activity.search_ap_list_failed_counter < 3)
                    {

                        // A broadcast is sent only while the service is bound and nothing has been
                        // found, so a filled list stops the repeats.
                        if (activity.search_ap_service != null && m_ap_list_map.size() == 0)
                        {
                            Log.d("VigorAP", "Login Page:Search_ap_service m_ap_list_map.size() == 0 search again");
                            m_ap_search_num.setText(activity.getResources().getString(R.string.login_searching1));
                            activity.search_ap_service.search_ap_by_brocast(true);
                        }
                    }
                    else
                    {
                        m_ap_search_num.setText(activity.getResources().getString(R.string.login_select_vigorap));

                        // reach max try, give up search
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.toast_search_ap_failed)
                                , Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 6:
                    // Without a network the label goes back to the plain select prompt, and any
                    // search text is dropped.
                    m_ap_search_num.setText(activity.getResources().getString(R.string.login_select_vigorap));
                    break;

                default:
                    break;
            }
        }

    }

    private ImageView m_login_app_icon;
    private EditText m_account;
    private EditText m_password;
    private TextInputLayout m_password_layout;
    private Button m_btn_login;
    private Button m_btn_new_setting;
    private ImageButton m_btn_refresh_ap_discovery_image;
    private ImageButton m_btn_check_support_image;
    private ImageButton m_btn_show_ap_discovery_image;
    private RelativeLayout m_btn_refresh_ap_discovery;
    private RelativeLayout m_btn_show_ap_discovery;
    /**
     * Repeats the last get_device_info call with is_retried set. Set on the first attempt and
     * called by the UI handler after a failure.
     */
    private Callable<Void> lastRequest;
    /**
     * Runs the one-shot task that closes the two-press back-key window.
     */
    Timer time_exit;

    //Store Login-In Device Information
    private static HashMap<String, general_property.ap_info> m_ap_list_map;
    private static Login_page this_instance;
    private Timer update_search_list_timer = null;  //Update AP-List Timer
    private TimerTask update_search_list_task = null; //Update AP-List Task
    /**
     * Counts timer ticks that found an empty list. It stops rising at 3, which is the point where
     * the handler gives up.
     */
    private int search_ap_list_failed_counter = 0;

    private static Context m_login_context;
    private custom_progress_dialog m_progress_dialog_saving;
    private AlertDialog.Builder ap_discovered_list_builder;
    private AlertDialog ap_discovered_list_dialog;
    /**
     * Static label with two roles: it shows search status, and after a choice it holds the
     * selected "Model(IP) mode" text that get_target_ap_info parses.
     */
    private static TextView m_ap_search_num;
    /**
     * True once the user picks an entry in the list dialog. Cleared on refresh, on clear-choice
     * and whenever the list is rebuilt.
     */
    private static boolean is_ap_selected = false;

    private static Wifi_admin m_Wifi_admin;

    private int screen_width;
    private int screen_height;

    // Using Security Authorization Save In Database
    SharedPreferences m_loacl_database;
    Security_Shared_Preference m_security_preference_tool;

    private apm_discover_ap_utilities search_ap_service = null; //For Background Search AP
    Intent serch_ap  = null; //For Starting Search AP Service
    private ConnectivityManager.NetworkCallback m_network_callback = null;

    private static final int PERMISSION_REQUEST = 1;

    static
    {
        // Lets AppCompat load vector drawables from resources inside other drawables, such as the
        // svg selectors set in onStart.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("VigorAP", "Login Page:Start create");
        setContentView(R.layout.activity_login_page);
        time_exit = new Timer();
        m_login_app_icon = (ImageView) findViewById(R.id.login_app_icon);
        m_login_context = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics); //GetScreenSize

        screen_width = metrics.widthPixels;
        screen_height = metrics.heightPixels;

        m_loacl_database = getSharedPreferences("loacl_database", Context.MODE_PRIVATE);
        // Stores the screen size in the private preferences file so other screens can read it.
        m_loacl_database.edit().putInt("SCREEN_WIDTH", screen_width).putInt("SCREEN_HEIGHT", screen_height).apply();

        m_security_preference_tool = new Security_Shared_Preference( m_loacl_database);

        m_btn_new_setting = (Button)findViewById(R.id.btn_new_setting);
        m_btn_login= (Button)findViewById(R.id.btn_login);
        m_account = (EditText)findViewById(R.id.login_admin);
        m_password = (EditText)findViewById(R.id.login_pw);
        m_password_layout = (TextInputLayout)findViewById(R.id.til_login_pw);

        m_btn_refresh_ap_discovery_image = (ImageButton)findViewById(R.id.wizard_setup_guest_wifi_reflash_label);
        m_btn_show_ap_discovery_image= (ImageButton)findViewById(R.id.wizard_setup_guest_wifi_select_label);
        m_btn_check_support_image = (ImageButton) findViewById(R.id.support_list_img);

        m_ap_search_num = (TextView) findViewById(R.id.select_result);

        m_btn_new_setting.setOnClickListener(btn_launch_new_setting);
        m_btn_login.setOnClickListener(btn_launch_login);
        m_btn_refresh_ap_discovery_image.setOnClickListener(btn_launch_brocast_discover_packet_click);
        m_btn_show_ap_discovery_image.setOnClickListener(btn_launch_show_search_list_click);
        m_btn_check_support_image.setOnClickListener(btn_launch_show_support_model_list);

        // Asks for camera and fine location only if either is missing. The result arrives later in
        // onRequestPermissionsResult.
        if(!check_permissions())
            request_permissions();
        else
            Log.d("VigorAP", "Login Page:Start request_permissions checked");

        m_Wifi_admin = new Wifi_admin(this);

        // A fresh map on each create, so entries from a former instance of the activity are
        // dropped.
        m_ap_list_map = new HashMap <String , general_property.ap_info>();
        // A choice made on an earlier visit names an AP this new list does not hold yet.
        is_ap_selected = false;

        // Above API 23, asks for a Wi-Fi network and binds the whole process to it when it
        // appears, so sockets go over Wi-Fi even if mobile data is also up. The callback is
        // unregistered in onDestroy.
        if (Build.VERSION.SDK_INT > 23) {
            //Request Network Service
            NetworkRequest.Builder networkrequest = new NetworkRequest.Builder();
            networkrequest.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            final ConnectivityManager connection_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            m_network_callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Log.d("VigorAP", "Login Page: Network available got call back prefer wifi");
                    connection_manager.bindProcessToNetwork(network);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                }
            };
            connection_manager.requestNetwork(networkrequest.build(), m_network_callback);
        }

        search_ap_service = null;
        // Binding starts the discovery service if needed. The first broadcast is sent from
        // onServiceConnected, not here, because the service reference is null until then.
        serch_ap = new Intent(this , apm_discover_ap_utilities.class);
        bindService(serch_ap,service_connection,BIND_AUTO_CREATE);

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("VigorAP", "Login Page: On Start");
        // Each return to this screen starts in login mode, until the setup button sets wizard mode
        // again.
        go_to_wizard = 0;
        // Vector icons above API 23, and PNG ones on older systems.
        if(Build.VERSION.SDK_INT > 23)
        {
            m_login_app_icon.setImageResource(R.drawable.ic_altabex_launcher_app_svg);
            m_btn_refresh_ap_discovery_image.setImageResource(R.drawable.selector_refresh_search_ap_svg);
            m_btn_show_ap_discovery_image.setImageResource(R.drawable.selector_show_ap_list_svg);
            m_btn_check_support_image.setImageResource(R.drawable.ic_information);
        }
        else
        {
            m_login_app_icon.setImageResource(R.drawable.ic_altabex_launcher_app);
            m_btn_refresh_ap_discovery_image.setImageResource(R.drawable.selector_refresh_search_ap);
            m_btn_show_ap_discovery_image.setImageResource(R.drawable.selector_show_ap_list);
            m_btn_check_support_image.setImageResource(R.drawable.ic_information_2_png);
        }

        String saved_password  = m_security_preference_tool.get_String_value("my_password");

        // A saved password is filled in. An empty stored value leaves the field as the layout had
        // it.
        if(!(saved_password.equals("")))
        {
            m_password.setText(saved_password);
        }
        Log.d("VigorAP", "Login Page:  m_new_ap_list on start size:" + m_ap_list_map.size());
        // When the screen comes back with old results, the list is cleared and the selection and
        // retry counter are reset, so the timer ticks start a new search.
        if(m_ap_list_map.size() != 0)
        {
            m_ap_list_map.clear();
            m_ap_search_num.setText(getContext().getResources().getString(R.string.login_search_again));

            is_ap_selected = false;
            search_ap_list_failed_counter = 0;
        }

        // A cancelled Timer or TimerTask cannot be used again, which is why onStop sets both to
        // null and new ones are built here.
        if (update_search_list_timer == null)
        {
            Log.d("Update Timer", "Update device list timer new");
            update_search_list_timer = new Timer(true);
        }

        if (update_search_list_task == null)
        {
            Log.d("Update Timer", "update_device_task new");
            update_search_list_task = new Login_page.update_search_list();
        }

        if (update_search_list_timer != null && update_search_list_task != null)
        {
            // First tick after 4 s, then one every 3 s. The 4 s delay gives the broadcast sent on
            // service connect time to get replies before the retry counting starts.
            update_search_list_timer.schedule(update_search_list_task, 4000, 3000); //3 second
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();;
    }

    @Override
    protected void onStop()
    {
        Log.d("VigorAP", "Login Page: On Stop");
        super.onStop();
        Log.d("VigorAP", "Main show device list: onStop()");
        // Stops the ticks while the screen is hidden and sets both timer fields to null so that
        // onStart builds new ones.
        if (update_search_list_timer != null)
        {
            Log.d("VigorAP", "Main show device list: onStop() Update device list timer kill");
            update_search_list_timer.cancel();
            update_search_list_timer = null;
        }

        if(update_search_list_task != null)
        {
            Log.d("VigorAP", "Main show device list: onStop() Update device list task kill");
            update_search_list_task.cancel();
            update_search_list_task = null;
        }

        // Closes only the receive socket. The service stays bound until onDestroy.
        if(search_ap_service != null)
        {
            search_ap_service.close_rece_socket();
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.d("VigorAP", "Login Page:On Destroy");
        // The reference is cleared before unbinding. Unbinding happens only if the service had
        // connected.
        if(search_ap_service != null)
        {
            search_ap_service = null;
            unbindService(service_connection);
        }
        // Releases the Wi-Fi network request made in onCreate. Without it the callback would keep
        // a reference to this activity.
        if(m_network_callback != null)
        {
            ConnectivityManager connection_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            connection_manager.unregisterNetworkCallback(m_network_callback);
            m_network_callback = null;
        }
        super.onDestroy();
    }
    //Update Update Show Ap-List Thread
    public class update_search_list extends TimerTask
    {
        @Override
        public void run()
        {
            Message msg = new Message();

            if(is_connect_network(Login_page.this))
            {
                // After three ticks the counter stays at 3 and msg.what stays 0, so the handler
                // ignores the tick.
                if(m_ap_list_map != null && search_ap_list_failed_counter<3)
                {
                   // Only empty results count. A found AP leaves the counter as it is, and the
                   // handler then skips the broadcast.
                   if(m_ap_list_map.size() == 0)
                   {
                       search_ap_list_failed_counter++;
                   }
                    msg.what = 5;  //Search AP Background Event
                }
                else if(m_ap_list_map == null)
                {
                    Log.d("VigorAP", "Login Page:update_search_list m_ap_list_map is null");
                }

            }
            else
                msg.what = 6;

            m_status_handler.sendMessage(msg);
        }//end run
    }

    /* Get This App Context */
    public static Context getContext()
    {
        Log.d("VigorAP", "Login Page: getContext");
        return m_login_context;
    }

    /*We Add All AP-Result to HashMap*/
    public static void add_ap( general_property.ap_info accessoryPoint) {
        String mapkey=accessoryPoint.Model+"("+accessoryPoint.IP+")";
        Log.d("VigorAP", "add_ap() : key="+mapkey);
        //AP Operation Mode Maybe Changed
        if(m_ap_list_map.get(mapkey) != null)
        {
            if(!(m_ap_list_map.get(mapkey).operaion_mode.equals(accessoryPoint.operaion_mode)))
            {
                m_ap_list_map.get(mapkey).operaion_mode = accessoryPoint.operaion_mode;
            }
        }

        // Replies whose mode is "UNKnown" are never added, and models containing "910" are left
        // out of the list.
        if(!(accessoryPoint.operaion_mode.equals("UNKnown")))
        {
            if(m_ap_list_map.get(mapkey) == null)
            {
                if(!(accessoryPoint.Model.contains("910")))
                {
                    Log.d("VigorAP", "add_ap() new Ap: mac:" + accessoryPoint.MAC+" ip:"+accessoryPoint.IP
                            +" model:"+accessoryPoint.Model
                            +" port:"+ accessoryPoint.Port);
                    m_ap_list_map.put(mapkey, accessoryPoint);
                }
            }
        }

        //Prompt User To Select Device To Login
        if(m_ap_list_map.size() >0 && !is_ap_selected)
            m_ap_search_num.setText(getContext().getResources().getString(R.string.login_select_vigorap));

    } //end add_ap

    //Get Login-In Device Information
    public  void get_target_ap_info(device_info caller_info)
    {
        Log.d("VigorAP", "Login Page: get_target_ap_info");
        Iterator it = m_ap_list_map.entrySet().iterator();
        Map.Entry m_entry= null;

        // With exactly one AP in login mode, that AP is used with no choice needed. Wizard mode
        // always reads the label, because that path needs a choice made.
        if(m_ap_list_map.size() == 1 && (go_to_wizard != 1))  //Only One Device, Select It.
        {
            // The loop leaves m_entry on the last entry, which is the only entry when the map has
            // size one.
            while(it.hasNext())
            {
                m_entry = (Map.Entry) it.next();
                m_entry.getKey();
                m_entry.getValue();
            }

            if(m_entry != null)
            {
                if(m_entry.getValue() != null)
                {
                    caller_info.set_device_ip(((general_property.ap_info) m_entry.getValue()).IP);
                    caller_info.set_device_mac(((general_property.ap_info) m_entry.getValue()).MAC);
                    caller_info.set_device_port(((general_property.ap_info) m_entry.getValue()).Port);
                    caller_info.set_device_device_operation_mode(((general_property.ap_info) m_entry.getValue()).operaion_mode);
                    caller_info.set_device_model(((general_property.ap_info) m_entry.getValue()).Model);
                    caller_info.set_device_http_port(((general_property.ap_info) m_entry.getValue()).HTTP_Port);
                    caller_info.set_device_https_port(((general_property.ap_info) m_entry.getValue()).HTTPS_Port);
                    caller_info.set_device_tr069_suffix_url(((general_property.ap_info) m_entry.getValue()).TR069_suffix_URL);


                }
            }
        }
        else //More Than One Device
        {
            String selected_ap_model_map_key = m_ap_search_num.getText().toString();
            selected_ap_model_map_key = selected_ap_model_map_key.split("\\)")[0];
            selected_ap_model_map_key = selected_ap_model_map_key+")";

            if(m_ap_list_map.get(selected_ap_model_map_key) != null)
            {
                general_property.ap_info accessory_point = m_ap_list_map.get(selected_ap_model_map_key);
                if(accessory_point != null)
                {
                    caller_info.set_device_ip(accessory_point.IP);
                    caller_info.set_device_mac(accessory_point.MAC);
                    caller_info.set_device_port(accessory_point.Port);
                    caller_info.set_device_device_operation_mode(accessory_point.operaion_mode);
                    caller_info.set_device_model(accessory_point.Model);
                    caller_info.set_device_http_port(accessory_point.HTTP_Port);
                    caller_info.set_device_https_port(accessory_point.HTTPS_Port);
                    caller_info.set_device_tr069_suffix_url(accessory_point.TR069_suffix_URL);
                }
            }
            else  //Fatal-Error
            {
                // If the label holds no valid key, caller_info keeps whatever values it had
                // before.
                Log.e("VigorAP", "Login Page: get_target_ap_info select Mac: Fatal Error there has no this mac!!!");
            }
        }//end more than on device

        // The flags below are static and read by later screens, so they are recomputed on every
        // login to match the AP now chosen.
        general_property.model_track_id = general_property.convet_strid2int(caller_info.get_device_model());

        //Positon-1 5G is band counts in AP-1000 AC
        if(caller_info.get_device_model().contains("1000"))
            general_property.has_5G_2 = true;
        else
            general_property.has_5G_2 = false;

        //For AP 903 Management
        if(caller_info.get_device_model().contains("903"))
            general_property.is_ap903 = true;
        else
            general_property.is_ap903 = false;

        if(general_property.judge_only_node(general_property.model_track_id))
            general_property.is_no_root_ap = true;
        else
            general_property.is_no_root_ap = false;

        if(general_property.judge_is_router(general_property.model_track_id))
            general_property.is_router = true;
        else
            general_property.is_router = false;

        // Operation mode of the chosen AP, copied into the global settings.
        general_property.operation_mode = caller_info.get_device_operation_mode();

    }

    @Override
    //Display Selected AP-Model Is What
    public void setValues(String contents)
    {
        m_ap_search_num.setText(contents);
        is_ap_selected = true;
          if(ap_discovered_list_dialog.isShowing())
            ap_discovered_list_dialog.cancel();
    }

    /**
     * True only if both camera and fine location are granted.
     */
    public boolean check_permissions()
    {
        Log.d("VigorAP", "check_permissions()");

        int camera = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);
        int locate = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);

        if((camera == PackageManager.PERMISSION_GRANTED) && (locate == PackageManager.PERMISSION_GRANTED))
            return true;
        else
            return false;
    }

    private void request_permissions()
    {
        Log.d("VigorAP", "Login Page: request_permissions()");
        String[] permission = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(this, permission, PERMISSION_REQUEST);
    }

    /**
     * Below API 21, only the Wi-Fi network's state is checked. Example: on API 21 or higher, with
     * Wi-Fi connecting and mobile connected, the result is true; with mobile alone it is false.
     */
    private boolean is_connect_network(Context public_context)
    {
        ConnectivityManager connectivity_manager = (ConnectivityManager) public_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 21 every network is checked. is_connected is true if any network in the
        // array qualifies, and any non-mobile type counts.
        if(Build.VERSION.SDK_INT >= 21)
        {
            boolean is_connected = false;
            Network[] all_networks = connectivity_manager.getAllNetworks();

            for(int i =0 ;i < all_networks.length; i++)
            {
                NetworkInfo info = connectivity_manager.getNetworkInfo(all_networks[i]);
                is_connected = is_connected || (info.isConnectedOrConnecting() && info.getType() != ConnectivityManager.TYPE_MOBILE);
            }

            // No networks at all means not connected.
            if(all_networks.length != 0 )
                return is_connected;
            else
                return false;
        }
        else  //(Build.VERSION.SDK_INT < 21)
        {
            NetworkInfo info = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info.isConnectedOrConnecting();
        }
    }


    /**
     * Takes the service instance from the local binder and starts the first search once the
     * service is connected.
     */
    private ServiceConnection service_connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder)
        {
            apm_discover_ap_utilities.local_binder binder = (apm_discover_ap_utilities.local_binder) iBinder;
            search_ap_service = binder.get_service();

            if(search_ap_service != null)
            {
                Log.d("VigorAP", "Login Page:Search_ap_service is bonded successfully!");
                // Without a network the user is told to check Wi-Fi and no broadcast is sent. The
                // timer ticks send what 6 until the network returns.
                if(!(is_connect_network(Login_page.this)))
                {
                    Toast.makeText(Login_page.this,getContext().getResources().getString(R.string.toast_check_wifi_states)
                            ,Toast.LENGTH_SHORT).show();

                    m_ap_search_num.setText(getContext().getResources().getString(R.string.login_select_vigorap));
                }
                else
                {
                    m_ap_search_num.setText(getContext().getResources().getString(R.string.login_searching2));
                    search_ap_service.search_ap_by_brocast(true);
                }
            }
            else
                Log.d("VigorAP", "Login Page:Search_ap_service is bonded Faild!");

        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Log.d("onServiceDisconnected", "onServiceDisconnected()" + name.getClassName());
        }

    };


    private View.OnClickListener btn_launch_brocast_discover_packet_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Login Page: btn_launch_brocast_discover_packet()");

            // Manual refresh: drops the choice and broadcasts again, leaving any entries already
            // found in the map.
            if(!(is_connect_network(Login_page.this)))
            {
                Toast.makeText(Login_page.this,getContext().getResources().getString(R.string.toast_check_wifi_states)
                        ,Toast.LENGTH_SHORT).show();
            }
            else
            {
               if(search_ap_list_failed_counter > 3)
                    search_ap_list_failed_counter = 0;

                is_ap_selected = false;
                m_ap_search_num.setText(getContext().getResources().getString(R.string.login_searching2));
                search_ap_service.search_ap_by_brocast(true);
            }
        }
    };

    /**
     * Handler for the clear button inside the list dialog. It resets the label to the prompt so
     * that a single AP can again be picked on its own.
     */
    private View.OnClickListener btn_clear_choose_ap = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Login Page: btn_clear_choose_ap():");
            m_ap_search_num.setText(getContext().getResources().getString(R.string.login_select_vigorap));
            is_ap_selected = false;

            if(ap_discovered_list_dialog.isShowing())
                ap_discovered_list_dialog.cancel();
        }
    };

    private View.OnClickListener btn_launch_show_search_list_click = new View.OnClickListener()
    {
        @Override
         public void onClick(View v)
        {
            Log.d("VigorAP", "Login Page: btn_launch_show_search_list():");

            // An empty list shows a toast asking for a new search instead of an empty dialog.
            if(m_ap_list_map.size() == 0)
            {
                Toast.makeText(Login_page.this, getContext().getResources().getString(R.string.toast_search_device_again), Toast.LENGTH_SHORT).show();
            }
            else
            {
                List<String> discover_ap_model_data_set = new ArrayList<String>();
                Iterator it = m_ap_list_map.entrySet().iterator();
                while(it.hasNext())
                {
                    Map.Entry m_entry = (Map.Entry) it.next();
                    Object temp_key = m_entry.getKey();
                    Object temp_value = m_entry.getValue();
                    // Each row is "Model(IP) mode". The part up to ")" matches the map key, which
                    // get_target_ap_info depends on when the row comes back through setValues.
                    discover_ap_model_data_set.add(((general_property.ap_info) m_entry.getValue()).Model +"("+((general_property.ap_info) m_entry.getValue()).IP+")"+" "+((general_property.ap_info) m_entry.getValue()).operaion_mode);
                }

                LayoutInflater dialog_inflater = LayoutInflater.from(getContext());
                final View show_dialog_view = dialog_inflater.inflate(R.layout.custom_discover_ap_dialog,null);
                RecyclerView show_ap_list_recycler = (RecyclerView) show_dialog_view.findViewById(R.id.discover_ap_list_contents);
                LinearLayoutManager layout_manager = new LinearLayoutManager(getContext());
                show_ap_list_recycler.setLayoutManager(layout_manager);
                adapter_discover_ap_list adapter = new adapter_discover_ap_list(getContext(),discover_ap_model_data_set, Login_page.this);
                show_ap_list_recycler.setAdapter(adapter);

                Button btn_clear_old_chose = (Button) show_dialog_view.findViewById(R.id.btn_clear_old_chose);
                btn_clear_old_chose.setOnClickListener(btn_clear_choose_ap);

                //Alertdialog Create
                if(ap_discovered_list_builder == null)
                {
                    ap_discovered_list_builder = new AlertDialog.Builder(v.getContext(), R.style.for_builder_ap_discover_color);
                }
                ap_discovered_list_builder.setView(show_dialog_view);
                ap_discovered_list_dialog = ap_discovered_list_builder.show();
            }//end else
        }
    };

    private View.OnClickListener btn_launch_show_support_model_list = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Login Page: btn_launch_show_support_model_list():");
            // Lists supported models from general_property. Tapping an item does nothing except
            // close the dialog.
            CharSequence[] show_contents = general_property.supplierNames.toArray(new CharSequence[general_property.supplierNames.size()]);

            AlertDialog.Builder show_dev_dialog = new AlertDialog.Builder(v.getContext(), R.style.for_builder_alert_color);
            show_dev_dialog.setTitle(getContext().getResources().getString(R.string.login_support_list));
            show_dev_dialog.setItems(show_contents, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            show_dev_dialog.show();
        }
    };

    /**
     * Checks in this order: account, password, network, list not empty, then a choice needed only
     * when two or more APs were found. A single AP is picked automatically.
     */
    private View.OnClickListener btn_launch_login = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Login Page: btn_launch_login()");

            if(m_account.getText().toString().equals(""))
            {
                Toast.makeText(Login_page.this,getContext().getResources().getString(R.string.toast_please_enter_account),Toast.LENGTH_SHORT).show();
            }
            else if(m_password.getText().toString().equals(""))
            {
                Toast.makeText(Login_page.this,getContext().getResources().getString(R.string.toast_please_enter_password),Toast.LENGTH_SHORT).show();
            }
            else
            {
                if(!(is_connect_network(Login_page.this)))
                {
                    Toast.makeText(Login_page.this,getContext().getResources().getString(R.string.toast_check_wifi_states),Toast.LENGTH_SHORT).show();
                }
                else if(m_ap_list_map.size() == 0)
                {
                    Toast.makeText(Login_page.this,getContext().getResources().getString(R.string.toast_search_device_again),Toast.LENGTH_SHORT).show();
                }
                else if(!is_ap_selected && m_ap_list_map.size() >= 2)
                {
                    Toast.makeText(Login_page.this, getContext().getResources().getString(R.string.toast_select_device_to_login),Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Static password read by HttpPacket for the request that follows.
                    HttpPacket.user_password = m_password.getText().toString();
                    go_to_wizard = 0;
                    get_device_info(false);
                }

            }//end else
        }
    };

    /**
     * 0 sends a verified login to the main screen; 1 sends it to the setup wizard. Read in the UI
     * handler on VerificationSuccess.
     */
    private int go_to_wizard = 0;
    private View.OnClickListener btn_launch_new_setting = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //If User Pick The Device Just Get Device Information
            if(is_ap_selected && (!(m_account.getText().toString().equals("")))  && !(m_password.getText().toString().equals("")) &&  is_connect_network(Login_page.this))
            {
                HttpPacket.user_password = m_password.getText().toString();
                go_to_wizard = 1;
                get_device_info(false);
            }
            else
            {
                device_info caller_info = (device_info)getApplicationContext();
                caller_info.set_device_account("admin");
                caller_info.set_device_pwd("admin");
                HttpPacket.caller_dvi=caller_info;
                Log.d("VigorAP", "Login Page: btn_launch_new_setting()");
                Intent m_intent=new Intent();
                m_intent.setClass(Login_page.this, try_connect_to_root.class);
                startActivity(m_intent);
            }
        }
    };

    /**
     * Derives a key from the device MAC and stores it in caller_info. The MAC must be a string of
     * at least 12 characters with no separators, or substring throws.
     */
    private void  create_fuu_key(device_info caller_info)
    {
        Log.d("VigorAP", "Login Page: create_fuu_key()");
        // The prefix depends on the router flag set just before in get_target_ap_info.
        String vendor_name = general_property.is_router ?  "Vigor Rout" :"AltaBex AP";
        String mac = caller_info.get_device_mac();

        //MAC AA+BB+CC+DD+EE+FF -> FF+03+EE+16+DD+24+CC+23+BB+20+AA, after the vendor prefix
        String final_fuu_key =  vendor_name
                             + mac.substring(10,12).toLowerCase()+"03"
                             + mac.substring(8,10).toLowerCase()+"16"
                             + mac.substring(6,8).toLowerCase()+"24"
                             + mac.substring(4,6).toLowerCase()+"23"
                             + mac.substring(2,4).toLowerCase()+"20"
                             + mac.substring(0,2).toLowerCase();

        caller_info.set_fuu_key(final_fuu_key);
    }

    public static Login_page get_instance()
    {
        if(this_instance == null)
            this_instance = new Login_page();

        return this_instance;
    }

    private int failCount = 0;
    /**
     * Starts one device-info request. A first call (is_retried false) also sets the credentials,
     * shows the progress dialog and saves a retry callable; retries only send the request again
     * with the stored settings.
     */
    private void get_device_info(boolean is_retried)
    {
        Log.d("VigorAP", "Login Page: get_device_info()");
        // Records the live activity for get_instance, and the app state marks this screen as the
        // owner of later UI updates.
        this_instance = this;
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.Login_page);

        device_info caller_info = (device_info)getApplicationContext();
        get_target_ap_info(caller_info);

        if(!is_retried) {
            create_fuu_key(caller_info);
            caller_info.set_device_account(m_account.getText().toString());
            caller_info.set_device_pwd(m_password.getText().toString());
            HttpPacket.caller_dvi=caller_info;
        }

        // Two-step state queue: send GetDeviceInfo, then finish by telling this screen
        // VerificationSuccess.
        Queue<FSMStates> states = new LinkedList<>();
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDeviceInfo, null));
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.VerificationSuccess));
        String address = "";
        // When no AP IP is known, a default address on the fixed IP is used instead of the
        // device's own URL.
        if (!caller_info.get_device_ip().equals(""))
            address = caller_info.get_tr069_url();
        else
            address = "https://" + Constants.DEFAULT_IP + ":9069/cwm/VigorApp.html";

        Request request = new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this);

        // The request runs on the Client's own thread. Its results come back through
        // send_update_UI_message.
        new Client(true, request, caller_info.get_tr069_protocol(), address, caller_info.get_device_mac(), caller_info.get_device_account(), caller_info.get_device_pwd(), true).start();
        if(!is_retried) {
            m_progress_dialog_saving = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_saving.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_saving.show();
            // The retry counter is reset only on a first attempt, so retries share one budget.
            failCount = 0;
            lastRequest = new Callable<Void>() {
                @Override
                public Void call() throws Exception{
                    get_device_info(true);
                    return null;
                }
            };
        }

        // Runs on retries too, starting the loading timer again with the same dialog.
        EventDispatcher.setLoadingTimer(m_progress_dialog_saving);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        switch (requestCode) {
            case PERMISSION_REQUEST:
                if (grantResults.length > 0) {
                    boolean m_cam = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Index 0 and 1 follow the order of the array passed in request_permissions:
                    // camera, then fine location.
                    boolean m_locate = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if(m_cam && m_locate)
                    {
                        Toast.makeText(Login_page.this,getContext().getResources().getString(R.string.toast_GPS_permission_granted),Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(Login_page.this,getContext().getResources().getString(R.string.toast_GPS_permission_denied),Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Fires 2 s after the first back press to end the window for a second press.
     */
    TimerTask task = new TimerTask()
    {
        @Override
        public void run()
        {
            try_exit = false;
            // has_task stays true after this first run, so the same TimerTask is never scheduled
            // twice, which Timer rejects.
            has_task = true;
        }
    };

    private static Boolean try_exit = false;
    private static Boolean has_task = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d("VigorAP", "Login Page: onKeyDown()");
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // First press shows a toast and opens the 2 s window. A second press inside it opens
            // welcome_page with CLEAR_TOP and the CloseApp extra.
            if(!try_exit)
            {
                try_exit = true;
                Toast.makeText(this , getContext().getResources().getString(R.string.toast_leave_app), Toast.LENGTH_SHORT).show();

                if (has_task == false)
                    time_exit.schedule(task, 2000);
            }
            else
            {
                Intent intent=new Intent(getApplicationContext(),welcome_page.class);
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CloseApp", true);
                startActivity(intent);

            }
        }

        return false;
    }

    /**
     * May be called from the Client thread. Posting to update_UI_handler moves the work onto the
     * main thread.
     */
    public void send_update_UI_message(UpdateUIMessage msg) {
        Log.d("VigorAP", "Login Page: send_update_UI_message()");
        Message message = new Message();
        message.obj = msg;

        update_UI_handler.sendMessage(message);
    }

    /**
     * Built on the main thread during construction, so its messages are handled where views and
     * dialogs may be used.
     */
    private final Handler update_UI_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            UpdateUIMessage uiMessage = (UpdateUIMessage) msg.obj;


            switch (uiMessage.getActionToDo()) {
                case VerificationSuccess:

                    if (m_progress_dialog_saving != null)
                        m_progress_dialog_saving.dismiss();

                    boolean mesh_enabled;
                    // Routers must report the MeshEnable parameter as "1" to go on; other models
                    // count as mesh-enabled.
                    if(general_property.is_router) {
                        String meshEnableKey = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshEnable";
                        mesh_enabled = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), meshEnableKey).equals("1");
                    }
                    else
                        mesh_enabled = true;

                    // In login mode a success also saves the password for onStart to fill in
                    // later. Wizard mode skips both the mesh check and the saving.
                    if (go_to_wizard == 0)
                    {
                        if(mesh_enabled) {
                            Toast.makeText(Login_page.this, getContext().getResources().getString(R.string.toast_login_connect_succeed), Toast.LENGTH_SHORT).show();
                            Log.d("VigorAP", "Login Page: Device no m_password saved");
                            m_security_preference_tool.save_String_value("my_password", m_password.getText().toString());
                            Intent m_intent = new Intent();
                            m_intent.setClass(Login_page.this, main_info.class);
                            m_intent.putExtra("FROM_WIZARD", false);
                            Login_page.this.startActivity(m_intent);
                        }
                        else
                            Toast.makeText(Login_page.this, getContext().getResources().getString(R.string.toast_login_mesh_function_disabled), Toast.LENGTH_LONG).show();
                    }
                    else if (go_to_wizard == 1)
                    {
                        Intent m_intent = new Intent();
                        m_intent.setClass(Login_page.this, wizard_set_opmode.class);
                        m_intent.putExtra("WIZARD_WITH_PW", true);
                        Login_page.this.startActivity(m_intent);
                    }//end else if

                    break;

                case DeviceNoResponse:
                    // failCount is shared with failed authentication. Example: the first failure
                    // brings it to 1 and calls lastRequest again; the second brings it to 2 and
                    // gives up. So there is at most one retry in total.
                    failCount++;
                    if (failCount >= 2) {
                        Log.d("VigorAP", "Login Page: Device no response");
                        Toast.makeText(Login_page.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                        break;
                    }
                    try {
                        // lastRequest calls get_device_info(true), which sends the request again
                        // without resetting failCount or making a new dialog.
                        lastRequest.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "Login Page: Device no response");
                        Toast.makeText(Login_page.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        if (m_progress_dialog_saving != null)
                            m_progress_dialog_saving.dismiss();
                    }
                    break;

                case WiFiISNotAvailable:
                    Log.d("VigorAP", "Login Page: WiFi is not available.");
                    Toast.makeText(Login_page.this, getContext().getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();
                    if (m_progress_dialog_saving != null)
                        m_progress_dialog_saving.dismiss();

                    break;
                case AuthenticationComplete:
                    // A successful authentication only logs. The dialog stays up until
                    // VerificationSuccess or a failure.
                    if (uiMessage.isSuccessful()) {
                        Log.d("VigorAP", "Login Page:Authentication Succeed");
                    } else {

                        failCount++;
                        // Uses the same counter as DeviceNoResponse, so a failed authentication
                        // after a timeout gives up at once.
                        if (failCount >= 2) {
                            Toast.makeText(Login_page.this, getContext().getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_SHORT).show();
                            Log.d("VigorAP", "Login Page:Authentication failed");
                            if (m_progress_dialog_saving != null)
                                m_progress_dialog_saving.dismiss();
                            break;
                        }

                        try {
                            Log.d("VigorAP", "Login Page: Use hash PW retry");
                            lastRequest.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("VigorAP", "Login Page: Device no response");
                            Toast.makeText(Login_page.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            if (m_progress_dialog_saving != null)
                                m_progress_dialog_saving.dismiss();
                        }
                    }
                    break;
                default:
                    break;
            }//end switch

        }//end handle message
    };//end update_UI_handler


}

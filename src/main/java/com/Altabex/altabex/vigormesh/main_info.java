/*
 * Drives the dashboard screen for a connected device. On each start it reads the operation mode
 * held in general_property, sets the labels, icons and counters for a Mesh Root or for an AP,
 * Range Extender or Mesh Node, and calls get_status to hand a queue of device requests to a
 * Client. Results and failures come back as UpdateUIMessage objects, posted through
 * send_update_UI_message or retry, to one Handler. That Handler routes PostData to
 * handle_group_data and drives the retry counters and the loading dialog. Buttons, the drawer and
 * the toolbar open other screens, a browser page or a speed test, and stored speed results are
 * shown from SharedPreferences.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.Utilities.Security_Shared_Preference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Implements OnRefreshListener so that a pull on the swipe layout, which is wired to this activity
 * in start_process_main_create, lands in onRefresh and reloads the status.
 */
public class main_info extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * One log tag shared by every log call in the activity, so all its output can be filtered
     * together.
     */
    private static final String TAG = "VigorAP";

    private Security_Shared_Preference m_security_preference_tool;

    private ImageButton m_btn_open_devices, m_btn_open_Wifi_setup, m_btn_open_clients, m_btn_search_device, m_toolbar_go_speed_test, m_toolbar_reload_page;

    private ImageView m_upload_img, m_download_img;

    private TextView m_connected_operation_mode, m_main_download_speed, m_main_upload_speed, m_main_total_device_num, m_main_online_device_num, m_main_total_client_num, m_btn_label_open_devices, m_btn_label_open_search_device, m_main_speed_info_date, m_main_total_device_label, m_main_online_device_label;

    private RelativeLayout m_main_download_speed_frame, m_main_upload_speed_frame;

    /**
     * Private preferences file that holds the keys UPLOAD_SPEED, DOWNLOAD_SPEED and
     * SPEED_TEST_DATE. onStart reads all three, and the speed test button writes the date.
     */
    private SharedPreferences m_loacl_database;

    private DrawerLayout m_drawer_layout;

    private NavigationView m_navigation_view;

    private ActionBarDrawerToggle m_drawer_toggle;

    private Toolbar m_custom_tool_bar;

    /**
     * The application object cast to device_info. It supplies the device IP, HTTP port and
     * operation mode to the button handlers.
     */
    private device_info dvi;

    //local static variable
    private static main_info this_instance;
    /**
     * Set in onCreate after start_process_main_create and returned by getContext. onStart and the
     * handler read resources through it, so they depend on onCreate having already run.
     */
    private static Context m_page_context;

    // Retry
    private boolean is_loading_period = true;
    /**
     * Counts re-sends made through loading_request. get_status(false) resets it to 0, and the
     * DeviceNoResponse case stops re-sending once it reaches 3.
     */
    private int loading_fail_count =0;
    /**
     * Counts calls to retry and is never reset in this class. Calls made while it is 0, 1 or 2
     * post Retry, and any later call posts RetryFail.
     */
    private int lose_socket_count =0;

    private SwipeRefreshLayout m_swipe_refresh_layout;

    /**
     * Built by get_status(false). Each call bumps loading_fail_count and re-runs get_status(true),
     * which re-sends the same requests without opening a new dialog.
     */
    private Callable<Void> loading_request;

    /**
     * Replaced on every get_status(false). It is dismissed when data arrives, on each failure path
     * and in onStop, and each dismissal is guarded against null.
     */
    private custom_progress_dialog m_progress_dialog_loading ;

    private Button m_btn_logout;


    //Handler
    private final Handler update_UI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message sent to this handler must carry an UpdateUIMessage in obj, because the
            // cast fails otherwise.
            UpdateUIMessage obj = ((UpdateUIMessage) msg.obj);
            switch (obj.getActionToDo()) {
                case SaveComplete:
                    Log.d(TAG, "Main: Should not have this case:SaveComplete");
                    break;
                case AuthenticationComplete:
                    // A successful authentication needs no action here. Only a failure closes the
                    // dialog and goes to the login page.
                    if (!obj.isSuccessful()) {
                        Log.d(TAG, "Main: Authentication Failed");
                        Toast.makeText(main_info.this, main_info.getContext().getResources().getString(R.string.toast_authentication_failed) , Toast.LENGTH_LONG).show();
                        //dismiss loading dialog if it is on
                        if(m_progress_dialog_loading!=null){
                            m_progress_dialog_loading.dismiss();
                        }
                        //To login page
                        Intent intent = new Intent();
                        intent.setClass(main_info.this, Login_page.class);
                        startActivity(intent);
                    }
                    break;
                case PostData:
                    handle_group_data();
                    break;
                case WiFiISNotAvailable:
                    Toast.makeText(main_info.this, main_info.getContext().getResources().getString(R.string.toast_wifi_not_available) , Toast.LENGTH_LONG).show();
                    if(m_progress_dialog_loading!=null){
                        m_progress_dialog_loading.dismiss();
                    }
                    break;
                case DeviceNoResponse:
                    // Example of the limit: starting from 0, the first three DeviceNoResponse
                    // messages each re-send and raise the count to 1, 2 and 3. The fourth message
                    // finds 3, which is not below 3, so it shows the toast instead.
                    is_loading_period = false;
                    try {
                        if (loading_fail_count < 3) {
                            loading_request.call();
                        } else {
                            Toast.makeText(main_info.this, main_info.getContext().getResources().getString(R.string.toast_device_no_response) , Toast.LENGTH_SHORT).show();
                            if(m_progress_dialog_loading!=null){
                                m_progress_dialog_loading.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(main_info.this, main_info.getContext().getResources().getString(R.string.toast_device_no_response) , Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_loading!=null){
                            m_progress_dialog_loading.dismiss();
                        }
                    }
                    break;
                case Retry:
                    try {
                        // Re-sends through the stored callable. If that throws, the activity shows
                        // the timeout toast and finishes itself.
                        loading_request.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG,"Main: Retry Socket Timeout");
                        Toast.makeText(main_info.this, main_info.getContext().getResources().getString(R.string.toast_socket_timeout)  , Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_loading!=null){
                            m_progress_dialog_loading.dismiss();
                        }
                        finish();
                    }
                    break;
                case RetryFail:
                    // Sent by retry once lose_socket_count has passed 2. The activity stays open
                    // and only drops the dialog.
                    Log.d(TAG,"Main: Retry Socket Timeout");
                    Toast.makeText(main_info.this, main_info.getContext().getResources().getString(R.string.toast_socket_timeout)  , Toast.LENGTH_SHORT).show();
                    is_loading_period = false;
                    if(m_progress_dialog_loading!=null){
                        m_progress_dialog_loading.dismiss();
                    }
                    break;
            }
        }
    };



    //Button Function
    private View.OnClickListener btn_launch_logout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //To login page
            if (general_property.Mesh_mac_device_name_list != null) {
                if (general_property.Mesh_mac_device_name_list.size() != 0) {
                    general_property.Mesh_mac_device_name_list.clear();
                }
                general_property.Mesh_mac_device_name_list = null;
            }

            Log.d(TAG, "Main Info: btn_launch_logout()");
            Intent intent = new Intent();
            intent.setClass(main_info.this, Login_page.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener btn_launch_open_devices = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d(TAG, "Main Info:btn_launch_open_devices()");
            dvi.get_device_operation_mode();
            Log.d(TAG,"Main Info: opmode:"+dvi.get_device_operation_mode());
            // Mesh Root is matched with contains, so any mode text that includes it qualifies. The
            // other three modes must match exactly.
            if (general_property.operation_mode.contains("Mesh Root")) {
                Intent intent = new Intent();
                intent.setClass(main_info.this, main_show_devices_list.class);
                startActivity(intent);
            } else if (general_property.operation_mode.equals("AP")  || general_property.operation_mode.equals("Range Extender") ||  general_property.operation_mode.equals("Mesh Node")) {
                String url;
                if (dvi.get_device_http_port().equals("80")) {
                    url = "";
                } else {
                    url = ":" + dvi.get_device_http_port();
                }
                Uri uri = Uri.parse("http://" + dvi.get_device_ip() + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }else{
                Log.d(TAG,"Main Info: operation_mode not Exist");
            }
        }
    };

    private View.OnClickListener btn_launch_open_Wifi_setup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d(TAG, "Main Info:btn_launch_open_Wifi_setup()");

            Intent intent = new Intent();
            intent.setClass(main_info.this, main_show_setup.class);
            startActivity(intent);

        }
    };

    private View.OnClickListener btn_launch_open_clients = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d(TAG, "Main Info:btn_launch_open_clients()");
            Intent intent = new Intent();
            intent.setClass(main_info.this, main_clients_list.class);
            startActivity(intent);

        }
    };

    private View.OnClickListener btn_launch_open_speed_test = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d(TAG, "Main Info:btn_launch_open_speed_test()");
            String current_date;
            // The pattern gives an English month abbreviation, the day, a 12-hour time and an
            // AM/PM marker, whatever the device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm aa" , Locale.ENGLISH);
            Date now = new Date();
            current_date = sdf.format(now);
            m_main_speed_info_date.setText("Last speed test on " + current_date);
            // The date is stored before the test runs, so it is saved even if the test later
            // fails. onStart shows it on the next start.
            m_loacl_database.edit().putString("SPEED_TEST_DATE", current_date).apply();
            new speed_tester(main_info.this).start();
        }
    };

    private View.OnClickListener btn_launch_reload_page_by_button = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d(TAG, "Main Info:btn_launch_open_speed_test()");
            // Reload only for the four known modes. For an unknown mode no requests or dialog are
            // started.
            if(general_property.operation_mode.contains("Mesh Root") || general_property.operation_mode.equals("AP")  || general_property.operation_mode.equals("Range Extender") ||  general_property.operation_mode.equals("Mesh Node")){
                get_status(false);
            }
        }
    };


    private View.OnClickListener btn_launch_open_search_device = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d(TAG, "Main Info:btn_launch_open_search_device()");
            // Mode to screen: Mesh Root opens the new-node search, AP and Mesh Node share the pure
            // AP/RE search, and Range Extender opens the AP discovery screen. Any other mode does
            // nothing.
            if (general_property.operation_mode.contains("Mesh Root")) {
                Intent intent = new Intent();
                intent.setClass(main_info.this, main_show_search_new_device.class);
                startActivity(intent);
            } else if (general_property.operation_mode.equals("AP")) {
                Intent intent = new Intent();
                intent.setClass(main_info.this, search_for_pure_ap_re.class);
                startActivity(intent);
            } else if (general_property.operation_mode.equals("Range Extender")) {
                Intent intent = new Intent();
                intent.setClass(main_info.this, main_ap_discover.class);
                startActivity(intent);
            } else if (general_property.operation_mode.equals("Mesh Node")) {
                Intent intent = new Intent();
                intent.setClass(main_info.this, search_for_pure_ap_re.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Override
     **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before start_process_main_create, because every findViewById call
        // there looks up views in it.
        setContentView(R.layout.activity_main_info);
        start_process_main_create();
        Log.d(TAG,"Main Info: On Create Finish");
        //Local variable
        m_page_context = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG,"Main Info: onNewIntent had been called");
        // setIntent makes later getIntent calls return this intent. The views and listeners are
        // then looked up again, although onStart does the data loading.
        setIntent(intent);
        start_process_main_create();

    }

    private void start_process_main_create() {
        //init UI
        m_loacl_database = getSharedPreferences("loacl_database", MODE_PRIVATE);
        m_security_preference_tool = new Security_Shared_Preference(m_loacl_database);
        m_btn_open_devices = (ImageButton) findViewById(R.id.btn_open_devices);
        m_btn_open_Wifi_setup = (ImageButton) findViewById(R.id.btn_open_Wifi_setup);
        m_btn_open_clients = (ImageButton) findViewById(R.id.btn_open_clients);
        m_btn_search_device = (ImageButton) findViewById(R.id.btn_open_search_device);
        m_upload_img = (ImageView) findViewById(R.id.main_img_upload_speed);
        m_download_img = (ImageView) findViewById(R.id.main_img_download_speed);
        m_btn_logout = (Button) findViewById(R.id.btn_logout);
        m_connected_operation_mode = (TextView) findViewById(R.id.connected_operation_mode);

        m_main_total_device_num = (TextView) findViewById(R.id.main_total_device_num);
        m_main_online_device_num = (TextView) findViewById(R.id.main_online_device_num);
        m_main_total_client_num = (TextView) findViewById(R.id.main_total_client_num);
        m_main_total_device_label = (TextView) findViewById(R.id.total_device_label);
        m_main_online_device_label = (TextView) findViewById(R.id.online_device_label);
        m_main_upload_speed = (TextView) findViewById(R.id.main_upload_speed);
        m_main_download_speed = (TextView) findViewById(R.id.main_download_speed);

        m_main_upload_speed_frame = (RelativeLayout) findViewById(R.id.main_img_upload_speed_layout);
        m_main_download_speed_frame = (RelativeLayout) findViewById(R.id.main_img_download_speed_layout);

        m_btn_label_open_devices = (TextView) findViewById(R.id.btn_label_open_devices);
        m_btn_label_open_search_device = (TextView) findViewById(R.id.btn_label_open_search_device);
        m_main_speed_info_date = (TextView) findViewById(R.id.main_speed_info_date);

        m_drawer_layout = (DrawerLayout) findViewById(R.id.drawerLayout);
        m_navigation_view = (NavigationView) findViewById(R.id.navigation_view);
        m_custom_tool_bar = (Toolbar) findViewById(R.id.my_custom_tool_bar);
        m_toolbar_go_speed_test = (ImageButton) findViewById(R.id.my_toolbar_speed_test);
        m_toolbar_reload_page  = (ImageButton) findViewById(R.id.my_toolbar_reload);
        m_swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.main_info_swipe_refresh_layout);
        m_swipe_refresh_layout.setOnRefreshListener(this);

        // This cast assumes the application class is device_info, and a ClassCastException would
        // follow otherwise.
        dvi = (device_info) getApplicationContext();

        m_btn_open_devices.setOnClickListener(btn_launch_open_devices);
        m_btn_open_Wifi_setup.setOnClickListener(btn_launch_open_Wifi_setup);
        m_btn_open_clients.setOnClickListener(btn_launch_open_clients);
        m_btn_search_device.setOnClickListener(btn_launch_open_search_device);
        m_btn_logout.setOnClickListener(btn_launch_logout);

        Log.d(TAG,"Main Info: start_process_main_create Finish");
    }

    @Override
    protected void onStart() {

        super.onStart();
        // On API levels above 23 the plain drawables are used, and on API 23 and below the
        // matching _png variants are used.
        if (Build.VERSION.SDK_INT > 23) {
            m_btn_open_Wifi_setup.setImageResource(R.drawable.ic_altabex_app_setup);
            m_btn_open_clients.setImageResource(R.drawable.ic_altabex_clients);
            m_upload_img.setImageResource(R.drawable.ic_altabex_arrow_up);
            m_download_img.setImageResource(R.drawable.ic_altabex_arrow_down);
        } else {
            m_btn_open_Wifi_setup.setImageResource(R.drawable.ic_altabex_app_setup_2_png);
            m_btn_open_clients.setImageResource(R.drawable.ic_altabex_clients_2_png);
            m_upload_img.setImageResource(R.drawable.ic_altabex_arrow_up_2_png);
            m_download_img.setImageResource(R.drawable.ic_altabex_arrow_down_2_png);
        }

        // The literal "NULL" is the default for a missing key, and it is what the checks below
        // test for to hide a frame.
        String upload_speed = m_loacl_database.getString("UPLOAD_SPEED", "NULL");
        String download_speed = m_loacl_database.getString("DOWNLOAD_SPEED", "NULL");
        String speed_test_date = m_loacl_database.getString("SPEED_TEST_DATE", "NULL");

        if (upload_speed.equals("NULL")) {
            m_main_upload_speed_frame.setVisibility(View.INVISIBLE);

        } else {
            m_main_upload_speed_frame.setVisibility(View.VISIBLE);
            // Only the number is shown. For "85.3 Mbps", indexOf("M") is 5 and substring(0,5)
            // gives "85.3 " with its trailing space. Text without "Mbps" is shown as stored.
            if(upload_speed.contains("Mbps")){
                int index;
                index=upload_speed.indexOf("M");
                m_main_upload_speed.setText(upload_speed.substring(0,index));
            }else{
                m_main_upload_speed.setText(upload_speed);
            }
        }

        if (download_speed.equals("NULL")) {
            m_main_download_speed_frame.setVisibility(View.INVISIBLE);
        } else {
            m_main_download_speed_frame.setVisibility(View.VISIBLE);
            if(download_speed.contains("Mbps")){
                int index;
                index=download_speed.indexOf("M");
                m_main_download_speed.setText(download_speed.substring(0,index));
            }else{
                m_main_download_speed.setText(download_speed);
            }
        }

        // Without a stored date a placeholder time is shown.
        if (speed_test_date.equals("NULL")) {
           m_main_speed_info_date.setText("Last speed test on --:--:--");
        } else {
           m_main_speed_info_date.setText("Last speed test on "+speed_test_date);
        }


        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_info);
        // Keeps this activity as the static instance, so get_instance returns the running screen
        // from here on.
        this_instance = this;
        Log.d(TAG,"Main Info: operation_mode:"+general_property.operation_mode);
        // In Mesh Root mode the map is created or emptied before get_status, so handle_group_data
        // fills it only from the new group status.
        if (general_property.operation_mode.contains("Mesh Root")) {

            m_btn_label_open_devices.setText(getContext().getResources().getString(R.string.btn_main_device));
            m_btn_label_open_search_device.setText(getContext().getResources().getString(R.string.btn_main_search_mesh_nodes));
            m_connected_operation_mode.setText(getContext().getResources().getString(R.string.common_mesh_root));
            if (general_property.Mesh_mac_device_name_list == null) {
                general_property.Mesh_mac_device_name_list = new HashMap<>();
            } else {
                if (general_property.Mesh_mac_device_name_list.size() != 0) {
                    general_property.Mesh_mac_device_name_list.clear();
                }
            }
            if (Build.VERSION.SDK_INT > 23) {
                m_btn_open_devices.setImageResource(R.drawable.ic_altabex_device);
                m_btn_search_device.setImageResource(R.drawable.ic_altabex_search);
            } else {
                m_btn_open_devices.setImageResource(R.drawable.ic_altabex_device_2_png);
                m_btn_search_device.setImageResource(R.drawable.ic_altabex_search_2_png);
            }
            // get_status(false) also opens the loading dialog and resets the retry state.
            get_status(false);

        } else if (general_property.operation_mode.equals("AP") || general_property.operation_mode.equals("Range Extender")  || general_property.operation_mode.equals("Mesh Node")) {
            if (general_property.operation_mode.equals("AP")) {
                m_connected_operation_mode.setText(getContext().getResources().getString(R.string.common_pure_ap));
            } else if (general_property.operation_mode.equals("Range Extender")) {
                m_connected_operation_mode.setText(getContext().getResources().getString(R.string.common_range_extender));
            } else {
                m_connected_operation_mode.setText(getContext().getResources().getString(R.string.common_mesh_node));
            }

            m_btn_label_open_devices.setText(getContext().getResources().getString(R.string.btn_main_dashboard));
            m_btn_label_open_search_device.setText(getContext().getResources().getString(R.string.btn_main_ap_discover));

            // Outside mesh mode there is no device count, so the device counters and labels are
            // removed from the layout and only the client total stays.
            m_main_total_device_num.setVisibility(View.GONE);
            m_main_online_device_num.setVisibility(View.GONE);
            m_main_total_device_label.setVisibility(View.GONE);
            m_main_online_device_label.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT > 23) {
                m_btn_open_devices.setImageResource(R.drawable.ic_altabex_ap_dashboard_icon);
                m_btn_search_device.setImageResource(R.drawable.ic_altabex_ap_discover_icon);
            } else {
                m_btn_open_devices.setImageResource(R.drawable.ic_altabex_ap_dashboard_icon_png);
                m_btn_search_device.setImageResource(R.drawable.ic_altabex_ap_discover_icon_png);
            }
            get_status(false);
        }else{
                Log.d(TAG,"Main Info: operation_mode not Exist");
        }


        // The toolbar and drawer are set up again on every start, which builds a new
        // ActionBarDrawerToggle and adds it as a drawer listener each time.
        set_drawer_and_toolbar();

        Log.d(TAG,"Main Info: On Start Finish");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"Main Info: onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG,"Main Info: onStop()");
        // Dismissing here keeps a dialog from staying open while the activity is not visible.
        if(m_progress_dialog_loading!=null){
            m_progress_dialog_loading.dismiss();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Log.d(TAG,"Main Info: onDestroy()");


    }

    @Override
    public void onRefresh() {
        // The spinner stays up for 2000 ms. Then it is hidden and a full get_status(false) starts,
        // with its own loading dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_swipe_refresh_layout.setRefreshing(false);
                get_status(false);
            }
        }, 2000);
    }


    /**LOCAL FUNCTION**/

    private void set_drawer_and_toolbar() {

        Log.d(TAG,"Main Info: On Start Finish");
        m_custom_tool_bar.setTitle(R.string.page_title_dashboard);
        m_custom_tool_bar.setTitleTextColor(getContext().getResources().getColor(R.color.white_word_color));
        setSupportActionBar(m_custom_tool_bar);
        // The toggle draws the drawer icon in the toolbar, and syncState below matches the icon to
        // the drawer's current open or closed state.
        m_drawer_toggle = new ActionBarDrawerToggle(
                this,/* host Activity */
                m_drawer_layout,    /* DrawerLayout object */
                m_custom_tool_bar,  /* toolbar holding the drawer icon */
                R.string.open,  /* "open drawer" description */
                R.string.closed  /* "close drawer" description */
        ) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        m_drawer_toggle.syncState();
        m_drawer_layout.addDrawerListener(m_drawer_toggle);
        m_navigation_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                //Closing drawer on item click
                m_drawer_layout.closeDrawer(GravityCompat.START);
                int id = item.getItemId();

                if(id==R.id.action_about_app){
                    // To about app page:main_setup_app_information
                    Log.d(TAG, "Main show search mesh nodes:show_licence()");

                    Intent intent = new Intent();
                    intent.setClass(main_info.this, main_setup_app_information.class);
                    startActivity(intent);
                    return true;
                }
                // Returning false for other items tells NavigationView they were not handled.
                return false;
            }
        });

        m_toolbar_go_speed_test.setOnClickListener(btn_launch_open_speed_test);
        m_toolbar_reload_page.setOnClickListener(btn_launch_reload_page_by_button);

    }
    /**getter**/

    public static Context getContext() {
        // May return null if no main_info has passed onCreate yet.
        Log.d(TAG,"Main Info: getContext");
        return m_page_context;
    }


    private void handle_group_data() {
        Log.d(TAG,"Main Info:handle_group_data()");
        int total_client_nums =0;
        // Mesh Root reads one group status string. Other modes add up per-radio station counts.
        if (general_property.operation_mode.contains("Mesh Root")) {
            String result;
            /**Parse the group_info**/
            result =  DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupStatus");
            int total_devices =0;
            int online_devices=0;
            // An empty string leaves both device counts at 0, and the client total shown stays 0.
            if ( !result.equals("") ) {
                //alive count online # of devices
                //client # count the total client connecting to Mesh network
                /**Check if there any mesh node detect**/
                String[] element;
                // The expected form is a count followed by that many node entries separated by
                // ";". For example "2;A;B" gives total 2, and entries A and B are parsed.
                element = result.split(";");
                Log.d(TAG,"Main Info:split size ="+element.length+"element[0]:"+element[0]);
                // A non-numeric count is treated as 0, so no node entries are read.
                try {
                    total_devices = Integer.parseInt(element[0]);
                }catch(NumberFormatException e){
                    total_devices = 0;
                    Log.d(TAG,"Main Info: mesh_node_element() up_time is not int");
                }

                // Indices start at 1 because element[0] is the count.
                for (int i =1;i<=total_devices;i++){
                    general_property.mesh_node_element single_dvi = new general_property.mesh_node_element(element[i]);
                    if(single_dvi.is_alive) {
                        online_devices ++;
                    }
                    if (general_property.Mesh_mac_device_name_list != null) {
                        // New MACs are added. For a known MAC only a changed device_name is copied
                        // into the stored element, which keeps the existing object.
                        if(general_property.Mesh_mac_device_name_list.get(single_dvi.mac)==null){
                            general_property.Mesh_mac_device_name_list.put(single_dvi.mac, single_dvi);
                        }else if(!general_property.Mesh_mac_device_name_list.get(single_dvi.mac).device_name.equals(single_dvi.device_name)){
                            general_property.Mesh_mac_device_name_list.get(single_dvi.mac).device_name = single_dvi.device_name;
                        }
                    }
                    total_client_nums = total_client_nums + single_dvi.client_num;
                    // The running sum is written out after every node, so once the loop ends
                    // general_property holds the full mesh client total.
                    general_property.total_mesh_client_nums = total_client_nums;
                }

            }else{
                Log.d(TAG,"Main Info:result == \" \"");
            }
            // Both counts are shown even when parsing gave 0.
            m_main_total_device_num.setText(Integer.toString(total_devices));
            m_main_online_device_num.setText(Integer.toString(online_devices));

        }else {
            String result_24g, result_5g;
            result_24g = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationListNumberOfEntries");
            result_5g =  DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationListNumberOfEntries");
            int online_device =0;

            Log.d(TAG,"Main Info:num_24g = "+result_24g+"num_5g=" +result_5g);

            // Example: 2.4 GHz "3", 5 GHz "2" and a second 5 GHz band "1" sum to 6 clients. An
            // empty or non-numeric value adds 0.
            if(!result_24g.equals("")){
                try {
                    online_device =Integer.parseInt(result_24g);
                    total_client_nums=online_device+total_client_nums;
                }catch(NumberFormatException e){
                    Log.d(TAG,"Main Info: mesh_node_element() num_24g is not int");
                }

            }
            // Like the 2.4 GHz count, these two parses are guarded. A non-numeric value here
            // adds 0 to the client total.
            if(!result_5g.equals("")){
                try {
                    total_client_nums = total_client_nums+Integer.parseInt(result_5g);
                }catch(NumberFormatException e){
                    Log.d(TAG,"Main Info: mesh_node_element() num_5g is not int");
                }
            }
            // The second 5 GHz band is read only when has_5G_2 is set. This matches get_status,
            // which requests it under the same flag.
            if(general_property.has_5G_2 ){
                String result_5g_2_text = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationListNumberOfEntries");
                int  result_5g_2 =0;
                if(!result_5g_2_text.equals("")){
                    try {
                        result_5g_2 = Integer.parseInt(result_5g_2_text);
                        total_client_nums = total_client_nums+result_5g_2;
                    }catch(NumberFormatException e){
                        Log.d(TAG,"Main Info: mesh_node_element() num_5g_2 is not int");
                    }
                }
            }
        }
        m_main_total_client_num.setText(Integer.toString(total_client_nums));
        // Data has arrived, so the loading dialog from get_status is closed.
        if(m_progress_dialog_loading!=null){
            m_progress_dialog_loading.dismiss();
        }
        Log.d(TAG,"Main Info:handle_group_data() Finish");
    }

    private void get_status(boolean isPostActualData) {
        Log.d(TAG,"Main info: get_status()");
        // This local shadows the dvi field. It reads the same application object.
        device_info dvi = (device_info) getApplicationContext();
        Queue<FSMStates> states;
        states = new LinkedList<>();

        // The queue order matters: the send states come first, and the final Done state carries
        // PostData, which the handler answers with handle_group_data.
        if (general_property.operation_mode.contains("Mesh Root")) {
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetGroupStatus, null));
        } else if (general_property.operation_mode.equals("AP")  || general_property.operation_mode.equals("Range Extender") ||  general_property.operation_mode.equals("Mesh Node")) {
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumberOfStation, null));
            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumber5GOfStation, null));
            if(general_property.has_5G_2){
                states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumber5G2OfStation, null));
            }
        }

        // This Done state is added even for an unknown mode, so the queue then holds only this
        // state.
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));
        // The Request carries the selected CPE index, the state queue and this activity. The
        // Client gets the protocol, URL, MAC and account data from device_info.
        Client c = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this), dvi.get_tr069_protocol(), dvi.get_tr069_url(), dvi.get_device_mac(), dvi.get_device_account(), dvi.get_device_pwd());
        c.start();

        // Only a fresh load (false) opens a new dialog and resets the counters. Re-sends through
        // loading_request pass true, so they keep the count, the callable and the dialog that is
        // already open.
        if (!isPostActualData) {
            //init progress dialog and set dialog message and show it
            m_progress_dialog_loading = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_loading.set_message(getContext().getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_loading.show();
            //2.Reset loading state
            is_loading_period = true;
            loading_fail_count = 0;
            //3.SetCallBack
            loading_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loading_fail_count++;
                    get_status(true);
                    return null;
                }
            };
        }
        // Called on both fresh and repeated loads with whatever dialog is current. Before any
        // fresh load that dialog is null.
        EventDispatcher.setLoadingTimer(m_progress_dialog_loading);
    }

    public void retry(){
        Log.d(TAG,"Main info: retry()");
        Message message = new Message();
        // The message is sent before the count is raised. The first three calls (counts 0, 1 and
        // 2) send Retry, and every call after them sends RetryFail.
        if(lose_socket_count <=2) {
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        }else{
            message.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        }
        update_UI_handler.sendMessage(message);
        lose_socket_count++;
    }

    /**Getter**/

    public static main_info get_instance() {
        Log.d(TAG,"Main info: get_instance()");
        // Returns the instance stored by onStart. A new object is created only when none has been
        // stored.
        if (this_instance == null) {
            this_instance = new main_info();
        }
        return this_instance;
    }

    public void send_update_UI_message(UpdateUIMessage uui){
        Log.d(TAG,"Main info: send_update_UI_message()");
        // A fresh Message with the UpdateUIMessage as obj, as the handler's cast requires.
        Message local_messge = new Message();
        local_messge.obj = uui;
        update_UI_handler.sendMessage(local_messge);
    }

}

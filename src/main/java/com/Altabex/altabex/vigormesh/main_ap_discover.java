/*
 * Drives a setup screen that asks a device, through TR-069 requests run by Client, to scan one
 * radio band for nearby access points, then lists the results and hands the chosen one to the next
 * setup page. A search click stores the band in search_type and calls get_search_start, whose
 * request ends with SendRequestDone; update_UI_handler then starts wait_for_search_done, a timed
 * thread that posts SEARCH_SUCCEED to static_handler, which calls get_search_list. That request
 * ends with PostData, and set_discovered_ap_list reads the fetched rows from DataManager into the
 * RecyclerView. Both handlers run on the main thread and share the progress bar, percentage_num
 * and the two period flags. Stored callables re-send the current request when the device does not
 * answer.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Activity whose lifecycle methods only wire views and record state; the work happens in the click
 * listeners, the two handlers and the request builders below.
 */
public class main_ap_discover extends AppCompatActivity {

    // Singleton reference
    private static main_ap_discover this_instance;

    /* Global Variables */
    private static Context m_page_context;

    // Interface object
    private Button m_btn_search;
    private Button m_btn_next;
    private Button m_btn_cancel;
    private ImageView m_progress_bar;
    private RadioGroup radio_group_of_channel;
    private RadioButton m_mesh_ability_24g;
    private RadioButton m_mesh_ability_5g;
    private RadioButton m_mesh_ability_5g_2;
    private RecyclerView m_list_view_ap_discovered_list;
    private RelativeLayout m_progress_group;
    private ProgressBar m_progressbar;
    private TextView m_progressbar_percentage_number;
    private TextView m_progressbar_usage;

    // Global data definitions
    private ap_discover_element_adapter adapter_item;
    /**
     * Number shown as text beside m_progressbar; each step updates both, but it is set or added to
     * separately, e.g. get_search_start sets it to 10 while only adding 10 to the bar.
     */
    private int percentage_num = 0;
    /**
     * True from a search click until SendRequestDone arrives; Retry and DeviceNoResponse use it to
     * choose searching_request over loading_request.
     */
    private boolean is_searching_period = false;
    /**
     * True from a search click until the list is built or a failure path clears it; while set,
     * another search click only shows a waiting toast.
     */
    private boolean is_loading_period = false;
    private int search_type = 0; // 0:null / 1:2.4G / 2:5G / 3:5G-2
    /**
     * Counts re-sends after DeviceNoResponse; reset only when a non-retry request is built, and
     * once it reaches 3 the handler stops re-sending.
     */
    private int loading_fail_count = 0;
    /**
     * Counts retry() calls; calls made while it is 0, 1 or 2 post Retry, later calls post
     * RetryFail. No shown code resets it.
     */
    private int lose_socket_count = 0;

    // Callbacks
    private Callable<Void> searching_request;
    /**
     * Set by get_search_start(false) and get_search_list(false) respectively; each re-sends its
     * own request with retry = true, so calling it keeps the same callable and the same counter.
     */
    private Callable<Void> loading_request;

    // Refresh Progress bar handler
    public final static_handler m_wait_status_handler = new static_handler(this);

    /**
     * Handler for the search-timer thread: it holds the activity only through a WeakReference and
     * drops messages once the activity has been collected, so a pending message does not keep the
     * page alive.
     */
    private static class static_handler extends Handler {
        private final WeakReference<main_ap_discover> m_activity;

        static final int SEARCH_FAIL = 1;
        static final int SEARCH_SUCCEED = 2;
        static final int PROGRESS_BAR_SENT_MESSAGE = 4;

        public static_handler(main_ap_discover mActivity) {
            m_activity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            main_ap_discover ap_discover_page = m_activity.get();
            if (ap_discover_page == null) {
                return;
            }
            switch (msg.what) {
                case SEARCH_SUCCEED:
                    Log.d("VigorAP", "Main AP Discover: SEARCH_SUCCEED ");
                    // Search phase finished; fetching starts with retry = false, which resets
                    // loading_fail_count and installs a fresh loading_request.
                    ap_discover_page.get_search_list(false);
                    break;
                case SEARCH_FAIL:
                    Log.d("VigorAP", "Main AP Discover: SEARCH_FAIL ");
                    // Resets the bar and both flags so that a new search click is accepted after
                    // the failure.
                    ap_discover_page.m_progressbar.setProgress(0);
                    ap_discover_page.m_progressbar_usage.setText(ap_discover_page.getResources().getString(R.string.toast_search_failed));
                    ap_discover_page.m_progressbar_usage.setTextColor(ap_discover_page.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(ap_discover_page,ap_discover_page.getResources().getString(R.string.toast_search_failed), Toast.LENGTH_SHORT).show();
                    ap_discover_page.is_searching_period = false;
                    ap_discover_page.is_loading_period = false;
                    break;
                case PROGRESS_BAR_SENT_MESSAGE:
                    // Only the text is refreshed here; the sending thread has already moved the
                    // bar and percentage_num.
                    ap_discover_page.m_progressbar_percentage_number.setText(Integer.toString(ap_discover_page.percentage_num));
                    break;
            }
        }
    }

    /**
     * Receives the UpdateUIMessage objects posted by send_update_UI_message and retry; it is
     * created while the activity is constructed, so it runs on the main thread and may touch views
     * and flags directly.
     */
    private final Handler update_UI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message must carry an UpdateUIMessage in obj; any other obj fails this cast.
            UpdateUIMessage call_back_message = (UpdateUIMessage) msg.obj;

            switch (call_back_message.getActionToDo()) {
                case PostData:
                    // Posted by the Done state that get_search_list queues after its two fetch
                    // requests.
                    set_discovered_ap_list();
                    break;
                case SendRequestDone:
                    // Start request acknowledged: from here on failures re-send the list fetch
                    // rather than the start request, and the timed wait begins.
                    is_searching_period = false;
                    wait_for_search_done();
                    break;
                case Retry:
                    try {
                        // Picks the request of the current phase; the callable raises the progress
                        // by 2 and re-sends it with retry = true.
                        if(is_searching_period) {
                            searching_request.call();
                        } else {
                            loading_request.call();
                        }
                    } catch (Exception e) {
                        Log.d("VigorAP", "Main AP Discover: Retry Socket Timeout");
                        e.printStackTrace();
                        Toast.makeText(main_ap_discover.this, getContext().getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RetryFail:
                    Log.d("VigorAP", "Main AP Discover: RetryFail Socket Timeout");
                    Toast.makeText(main_ap_discover.this, getContext().getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();
                    // Clearing the loading flag lets the user start a new search once the socket
                    // retries are used up.
                    is_loading_period = false;
                    break;
                case DeviceNoResponse:
                    try {
                        // Example: with the count at 0, 1 and 2 each message re-sends (the
                        // callable raises the count to 1, 2, 3); when the next no-response arrives
                        // with the count at 3 the page gives up and clears the loading flag.
                        if(loading_fail_count < 3) {
                            if (is_searching_period) {
                                searching_request.call();
                            } else {
                                loading_request.call();
                            }
                        } else {
                            Log.d("VigorAP", "Main AP Discover: Device no response");
                            Toast.makeText(main_ap_discover.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                            is_loading_period = false;
                        }
                    } catch (Exception no_response_exce_1) {
                        no_response_exce_1.printStackTrace();
                        Toast.makeText(main_ap_discover.this, getContext().getResources().getString(R.string.toast_device_no_response), Toast.LENGTH_SHORT).show();
                        is_loading_period = false;
                    }
                    break;
                // A successful authentication needs no action here; a failed one sends the user to
                // the login page.
                case AuthenticationComplete:
                    if (!call_back_message.isSuccessful()) {
                        Log.d("VigorAP", "Main AP Discover: Authentication Failed ");
                        Toast.makeText(main_ap_discover.this, getContext().getResources().getString(R.string.toast_authentication_failed), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.setClass(main_ap_discover.this, Login_page.class);
                        startActivity(intent);
                    }
                    break;
                case WiFiISNotAvailable:
                    Log.d("VigorAP", "Main AP Discover: WiFi is not available.");
                    Toast.makeText(main_ap_discover.this, getContext().getResources().getString(R.string.toast_wifi_not_available), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ap_discover);
        Log.d("VigorAP", "Main AP Discover: onCreate()");

        // Must run before any getContext call, since the handlers and listeners load resources
        // through it.
        m_page_context = this;

        // Create page views
        m_btn_search = (Button)findViewById(R.id.btn_search);
        m_btn_next = (Button)findViewById(R.id.btn_next);
        m_btn_cancel = (Button)findViewById(R.id.btn_cancel);
        m_progress_bar = (ImageView)findViewById(R.id.wizard_setup_progressbar);
        radio_group_of_channel = (RadioGroup)findViewById(R.id.radio_group_of_channel);
        m_mesh_ability_24g = (RadioButton)findViewById(R.id.radio_group_of_channel_24g);
        m_mesh_ability_5g = (RadioButton)findViewById(R.id.radio_group_of_channel_5g);
        m_mesh_ability_5g_2 = (RadioButton)findViewById(R.id.radio_group_of_channel_5g_2);
        m_list_view_ap_discovered_list = (RecyclerView)findViewById(R.id.list_view_ap_discovered_list);
        m_progress_group = (RelativeLayout)findViewById(R.id.progressbar_group);
        m_progressbar = (ProgressBar)findViewById(R.id.searching_progressbar);
        m_progressbar_percentage_number = (TextView)findViewById(R.id.progressbar_percentage_number);
        m_progressbar_usage = (TextView)findViewById(R.id.progressbar_usage);

        // Setting listeners
        m_btn_search.setOnClickListener(btn_launch_search);
        m_btn_next.setOnClickListener(btn_launch_next_page);
        m_btn_cancel.setOnClickListener(btn_launch_cancel);

        // The list stays hidden until set_discovered_ap_list finds rows; the progress group is
        // shown in its place.
        m_list_view_ap_discovered_list.setVisibility(View.INVISIBLE);

        device_info application_data = ((device_info)getApplicationContext());

        // When general_property.has_5G_2 is false the 5G-2 choice is hidden, so search_type 3 can
        // only be picked when it is true.
        if(general_property.has_5G_2 == false) {
            m_mesh_ability_5g_2.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP", "Main AP Discover: onStart()");
        // Records this page as the current application state each time it becomes visible.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_ap_discover);

        // set this instance to be global
        this_instance = this;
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
        Log.d("VigorAP", "Main AP Discover: onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP", "Main AP Discover: onDestroy()");
    }

    // Getter and Setter
    public static Context getContext() {
        Log.d("VigorAP", "Main AP Discover: getContext");
        return m_page_context;
    }

    // Other Functions
    // Create AP Discovered List and show it
    private void set_discovered_ap_list() {
        Log.d("VigorAP", "Main AP Discover: set_discovered_ap_list()");
        // A full bar drops to 0 before a new value, the same wrap used before every step; here it
        // is then set to 90 while the fetched data is parsed.
        if(m_progressbar.getProgress() == 100) {
            m_progressbar.setProgress(0);
        }
        m_progressbar.setProgress(90);
        percentage_num = 90;
        m_progressbar_percentage_number.setText(Integer.toString(percentage_num));

        ArrayList<ap_discover_element_adapter.ap_discover_item> input_objects = new ArrayList<>();
        String ssid_list;
        String ssid_line;
        String[] ssid_in_one_line = null;

        m_list_view_ap_discovered_list.setLayoutManager(new LinearLayoutManager(this));

        // Get target parameters
        switch (search_type) {
            // Each band reads its own parameter tree; the count entry gives how many 1-based rows
            // exist. Integer.parseInt throws NumberFormatException if that value is not a decimal
            // integer, and a count of 0 skips the loop.
            case 1: // 2.4G
                ssid_list = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.APDiscoveryListNumberOfEntries");
                for (int i = 1; i <= Integer.parseInt(ssid_list); i++) {
                    ssid_line = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.APDiscoveryList." + i + ".All");
                    if (!ssid_line.equals("")) {
                        // Each row is one ';'-separated line; it is kept only with at least six
                        // fields, a non-empty first field and a sixth field without "WEP".
                        // Example: "Net;aa:bb;6;WPA2;AES;WPA2/PSK" splits into six fields and is
                        // added, while the same row with sixth field "WEP" is skipped. Fields 0 to
                        // 5 go to the item in order, unselected.
                        ssid_in_one_line = ssid_line.split(";");
                        Log.d("VigorAP", "Main AP Discover: set_discovered_ap_list() 2.4G idx = " + i + "data = " + ssid_line);
                        if ((ssid_in_one_line.length >= 6) && (!ssid_in_one_line[0].equals("")) && !ssid_in_one_line[5].contains("WEP")) {
                            input_objects.add(new ap_discover_element_adapter.ap_discover_item(false, ssid_in_one_line[0], ssid_in_one_line[1], ssid_in_one_line[2], ssid_in_one_line[3], ssid_in_one_line[4], ssid_in_one_line[5]));
                        }
                    }
                }
                break;
            case 2: // 5G
                ssid_list = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.APDiscoveryListNumberOfEntries");
                for (int i = 1; i <= Integer.parseInt(ssid_list); i++) {
                    ssid_line = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.APDiscoveryList." + i + ".All");
                    if (!ssid_line.equals("")) {
                        ssid_in_one_line = ssid_line.split(";");
                        Log.d("VigorAP", "Main AP Discover: set_discovered_ap_list() 5G idx = " + i + "data = " + ssid_line);
                        if ((ssid_in_one_line.length >= 6) && (!ssid_in_one_line[0].equals("")) && !ssid_in_one_line[5].contains("WEP")) {
                            input_objects.add(new ap_discover_element_adapter.ap_discover_item(false, ssid_in_one_line[0], ssid_in_one_line[1], ssid_in_one_line[2], ssid_in_one_line[3], ssid_in_one_line[4], ssid_in_one_line[5]));
                        }
                    }
                }
                break;
            // Search type 3 and any other value take the 5G-2 tree.
            default: // 5G_2
                ssid_list = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.APDiscoveryListNumberOfEntries");
                for (int i = 1; i <= Integer.parseInt(ssid_list); i++) {
                    ssid_line = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.APDiscoveryList." + i + ".All");
                    if (!ssid_line.equals("")) {
                        ssid_in_one_line = ssid_line.split(";");
                        if ((ssid_in_one_line.length >= 6) && (!ssid_in_one_line[0].equals("")) && !ssid_in_one_line[5].contains("WEP")) {
                            Log.d("VigorAP", "Main AP Discover: set_discovered_ap_list() 5G-2 idx = " + i + "data = " + ssid_line);
                            input_objects.add(new ap_discover_element_adapter.ap_discover_item(false, ssid_in_one_line[0], ssid_in_one_line[1], ssid_in_one_line[2], ssid_in_one_line[3], ssid_in_one_line[4], ssid_in_one_line[5]));
                        }
                    }
                }
                break;
        }

        // A new adapter replaces the old one on every fetch, so a selection from an earlier list
        // is lost.
        adapter_item = new ap_discover_element_adapter(this, input_objects);
        m_list_view_ap_discovered_list.setAdapter(adapter_item);

        m_progressbar.setProgress(100);
        percentage_num = 100;
        m_progressbar_percentage_number.setText(Integer.toString(percentage_num));
        // The outcome is judged from the last non-empty row's split, not from how many rows passed
        // the filter: null means no non-empty row was read, and zero length means the last row
        // held only separators, e.g. ";;".
        if(ssid_in_one_line == null) {
            m_progressbar_usage.setText(getContext().getResources().getString(R.string.range_extender_no_ap_around));
            m_progressbar_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
        } else if(ssid_in_one_line.length != 0) {
            m_progress_group.setVisibility(View.INVISIBLE);
            m_list_view_ap_discovered_list.setVisibility(View.VISIBLE);
        } else {
            m_progressbar_usage.setText(getContext().getResources().getString(R.string.range_extender_no_ap_around));
            m_progressbar_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
        }

        // Clearing the flag ends the search cycle and lets the search button start another one.
        is_loading_period = false;
    }

    // A progress bar for checking the searching period is over or not
    private void wait_for_search_done() {
        // Runs off the main thread so its sleeps do not block the UI; the percentage text is
        // refreshed through m_wait_status_handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("VigorAP", "Main AP Discover: wait_for_search_done() Task start");
                ConnectivityManager connect_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                String check_wifi_search_status = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchStatus");
                Message msg = new Message();
                boolean interrupted = false;

                // Seven passes of 2200 ms give the device about 15.4 seconds to scan, adding 5
                // each time; from the 10 set by get_search_start this reaches 45.
                for(int i = 0; i <= 6; i++) {
                    try {
                        Thread.sleep(2200);

                        if(m_progressbar.getProgress() == 100) {
                            m_progressbar.setProgress(0);
                        }
                        m_progressbar.incrementProgressBy(5);
                        percentage_num += 5;
                        msg = new Message();
                        // The handler only refreshes the percentage text for this code.
                        msg.what = static_handler.PROGRESS_BAR_SENT_MESSAGE;
                        m_wait_status_handler.sendMessage(msg);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        interrupted = true;
                        break;
                    }
                }

                // An interrupted wait skips the final step and resends the last message
                if(!interrupted) {
                    if(m_progressbar.getProgress() == 100) {
                        m_progressbar.setProgress(0);
                    }
                    // After the wait the bar jumps to 75 whatever it reached, then SEARCH_SUCCEED
                    // makes static_handler start the list fetch, which adds 5 for 80.
                    m_progressbar.setProgress(75);
                    percentage_num = 75;
                    msg = new Message();
                    msg.what = static_handler.PROGRESS_BAR_SENT_MESSAGE;
                    m_wait_status_handler.sendMessage(msg);

                    msg = new Message();
                    msg.what = static_handler.SEARCH_SUCCEED;
                }
                m_wait_status_handler.sendMessage(msg);
            }
        }).start();
    }

    /* Listener area */
    // Button Launch a Search
    private View.OnClickListener btn_launch_search = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("VigorAP", "Main AP Discover: btn_launch_search()");

            // getCheckedRadioButtonId returns -1 when no band is checked, so nothing is sent until
            // one is chosen.
            if(radio_group_of_channel.getCheckedRadioButtonId() == -1) {
                Toast.makeText(main_ap_discover.this,getContext().getResources().getString(R.string.toast_select_band), Toast.LENGTH_LONG).show();
            } else {
                // is_loading_period blocks overlapping searches; otherwise the bar, text and list
                // are reset before the band is recorded.
                if(!is_loading_period) {
                    m_progressbar.setProgress(0);
                    m_progressbar_usage.setText(getContext().getResources().getString(R.string.range_extender_search_ap));
                    m_progressbar_usage.setTextColor(getContext().getResources().getColor(R.color.default_word_color));
                    percentage_num = 0;
                    m_progressbar_percentage_number.setText(Integer.toString(percentage_num));

                    m_progress_group.setVisibility(View.VISIBLE);
                    m_list_view_ap_discovered_list.setVisibility(View.INVISIBLE);

                    // Maps the checked button to search_type 1, 2 or 3; get_search_start,
                    // get_search_list, set_discovered_ap_list and get_set_ap_discover all branch
                    // on it.
                    if(radio_group_of_channel.getCheckedRadioButtonId() == R.id.radio_group_of_channel_24g) {
                        search_type = 1;
                    } else if(radio_group_of_channel.getCheckedRadioButtonId() == R.id.radio_group_of_channel_5g) {
                        search_type = 2;
                    } else if(radio_group_of_channel.getCheckedRadioButtonId() == R.id.radio_group_of_channel_5g_2) {
                        search_type = 3;
                    }
                    // Both flags are raised before the request is sent, so failure messages that
                    // arrive later find the page in the search phase.
                    is_searching_period = true;
                    is_loading_period = true;
                    get_search_start(false);
                } else {
                    Toast.makeText(main_ap_discover.this,getContext().getResources().getString(R.string.toast_search_waiting), Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    // Button to Next Page
    private View.OnClickListener btn_launch_next_page = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("VigorAP", "Main AP Discover: btn_launch_next_page()");

            ap_discover_element_adapter.ap_discover_item selected_item = null;

            if(adapter_item != null) {
                selected_item = adapter_item.get_chose_item();
            }

            // The band comes from search_type, set by the last search click, not from the button
            // checked now; "NULL" is sent when no button is checked or no search has set a type
            // yet.
            String band_string = "NULL";
            if(radio_group_of_channel.getCheckedRadioButtonId() != -1) {
                if (search_type == 1) {
                    band_string = "2.4G";
                } else if (search_type == 2) {
                    band_string = "5G";
                } else if (search_type == 3) {
                    band_string = "5G_2";
                }
            }

            Intent intent = new Intent();
            intent.setClass(main_ap_discover.this, main_range_entender_set.class);
            // With no adapter or no chosen row every network extra is the string "NULL", so the
            // next page receives the same keys either way.
            if(selected_item == null) {
                intent.putExtra("RE_SSID", "NULL")
                        .putExtra("RE_BSSID", "NULL")
                        .putExtra("RE_CHANNEL", "NULL")
                        .putExtra("RE_AUTH", "NULL")
                        .putExtra("RE_ENCRY", "NULL")
                        .putExtra("RE_BAND", band_string);
            } else {
                // An authentication text containing "Mixed(WPA+WPA2)" is passed on as "WPA2/PSK";
                // any other text is passed unchanged.
                String authentication = "WPA2/PSK";
                if (!selected_item.authentication.contains("Mixed(WPA+WPA2)")) {
                    authentication = selected_item.authentication;
                }

                intent.putExtra("RE_SSID", selected_item.ssid)
                        .putExtra("RE_BSSID", selected_item.bssid)
                        .putExtra("RE_CHANNEL", selected_item.channel)
                        .putExtra("RE_AUTH", authentication)
                        .putExtra("RE_ENCRY", selected_item.encryption)
                        .putExtra("RE_BAND", band_string);
            }
            startActivity(intent);
        }
    };
    // Button to cancel the setup
    private View.OnClickListener btn_launch_cancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("VigorAP", "Main AP Discover: btn_launch_cancel()");
            Intent intent = new Intent();
            intent.setClass(main_ap_discover.this, main_info.class);
            startActivity(intent);
        }
    };

    /* TR-069 API area */
    // Getting an AP Discovered List
    private void get_search_list(boolean retry) {
        Log.d("VigorAP", "Main AP Discover: get_search_list() ");
        // Adds 5 for the fetch step; after the timed wait this moves 75 to 80, and on a re-send
        // loading_request has already added 2.
        if(m_progressbar.getProgress() == 100) {
            m_progressbar.setProgress(0);
        }
        m_progressbar.incrementProgressBy(5);
        percentage_num += 5;
        m_progressbar_percentage_number.setText(Integer.toString(percentage_num));

        device_info application_data = ((device_info)getApplicationContext());
        // The queued states run in order: read the entry count, read the row data, then a Done
        // state carrying PostData, the action update_UI_handler handles by building the list.
        Queue<FSMStates> queue = new LinkedList<>();
        switch (search_type) {
            case 1: // 2.4G
                queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover24GNumOfEntry, null));
                queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover24GInfo, null));
                break;
            case 2: // 5G
                queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover5GNumOfEntry, null));
                queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover5GInfo, null));
                break;
            default: // 5G_2
                queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover5G2NumOfEntry, null));
                queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetAPDiscover5G2Info, null));
                break;
        }
        queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.PostData));
        // The Request carries the current CPE index, the queue and this activity; the TR-069
        // protocol, URL, MAC and credentials come from the application object.
        Client c = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), queue, true, main_ap_discover.this), application_data.get_tr069_protocol(),application_data.get_tr069_url(),application_data.get_device_mac(), application_data.get_device_account(), application_data.get_device_pwd());
        c.start();

        // Only the first call resets loading_fail_count and builds the callable; re-sends pass
        // retry = true, so the count keeps growing toward the limit of 3 checked in
        // update_UI_handler.
        if(!retry) {
            m_progressbar_usage.setText(getContext().getResources().getString(R.string.range_extender_please_wait));
            loading_fail_count = 0;
            loading_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception  {
                    loading_fail_count ++;

                    if(m_progressbar.getProgress() == 100) {
                        m_progressbar.setProgress(0);
                    }
                    m_progressbar.incrementProgressBy(2);
                    percentage_num += 2;
                    m_progressbar_percentage_number.setText(Integer.toString(percentage_num));
                    get_search_list(true);
                    return null;
                }
            };
        }
    }
    // Launch a Search
    private void get_search_start(boolean retry) {
        Log.d("VigorAP", "Main AP Discover: get_search_start() ");
        if(m_progressbar.getProgress() == 100) {
            m_progressbar.setProgress(0);
        }
        m_progressbar.incrementProgressBy(10);
        // The text is set to 10 outright while the bar is only raised by 10, so after a re-send
        // they differ: bar 10, plus 2 from the callable, plus 10 here gives 22 while the text
        // shows 10.
        percentage_num = 10;
        m_progressbar_percentage_number.setText(Integer.toString(percentage_num));
        device_info application_data = ((device_info)getApplicationContext());
        Queue<FSMStates> queue = new LinkedList<>();
        switch (search_type) {
            case 1: // 2.4G
                Log.d("get_search_start", "2.4G");
                queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Start24GAPDiscoverByMain, null));
                break;
            case 2: // 5G
                Log.d("get_search_start", "5G");
                queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Start5GAPDiscoverByMain, null));
                break;
            default: // 5G-2
                Log.d("get_search_start", "5G-2");
                queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.Start5G2APDiscoverByMain, null));
                break;
        }
        // Done with SendRequestDone makes update_UI_handler leave the search phase and start
        // wait_for_search_done.
        queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SendRequestDone));
        Client c = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), queue, true, main_ap_discover.this), application_data.get_tr069_protocol(),application_data.get_tr069_url(),application_data.get_device_mac(), application_data.get_device_account(), application_data.get_device_pwd());
        c.start();

        // As in get_search_list, the callable is built only on the first call, so re-sends do not
        // reset the counter.
        if(!retry) {
            loading_fail_count = 0;
            searching_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception  {
                    loading_fail_count ++;

                    if(m_progressbar.getProgress() == 100) {
                        m_progressbar.setProgress(0);
                    }
                    m_progressbar.incrementProgressBy(2);
                    percentage_num += 2;
                    m_progressbar_percentage_number.setText(Integer.toString(percentage_num));
                    get_search_start(true);
                    return null;
                }
            };
        }
    }

    /**
     * Posts Retry or RetryFail to update_UI_handler depending on lose_socket_count, then raises
     * the count; example: the fourth call sees 3 and posts RetryFail.
     */
    public void retry() {
        Log.d("VigorAP", "Main AP Discover: retry() ");
        Message msg = new Message();
        if(lose_socket_count <= 2) {
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        } else {
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);
        }
        update_UI_handler.sendMessage(msg);
        lose_socket_count += 1;
    }

    /**
     * Lets other threads hand an UpdateUIMessage to update_UI_handler, which acts on it on the
     * main thread.
     */
    public void send_update_UI_message(UpdateUIMessage message) {
        Message msg = new Message();
        msg.obj = message;

        update_UI_handler.sendMessage(msg);
    }

    /**
     * Returns the single parameter to set to "1" to start a scan on the chosen band; with
     * search_type 0 the list is empty.
     */
    public ArrayList<Pair<String,String>> get_set_ap_discover() {
        Log.d("VigorAP", "Main AP Discover: get_set_ap_discover() ");
        ArrayList<Pair<String,String>> arrays = new ArrayList<>();
        switch (search_type) {
            case 1: // 2.4G
                arrays.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.Scan", "1"));
                break;
            case 2: // 5G
                arrays.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.Scan", "1"));
                break;
            case 3: // 5G-2
                arrays.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.Scan", "1"));
                break;
        }
        return arrays;
    }

    // Singleton
    public static main_ap_discover get_instance() {
        if(this_instance == null) {
            this_instance = new main_ap_discover();
        }
        return this_instance;
    }
}

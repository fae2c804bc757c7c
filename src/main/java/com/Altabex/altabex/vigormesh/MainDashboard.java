/*
 * Drives a status dashboard for one network device: it shows the last stored speed test, asks the
 * device for parameters through queued request states, and renders what DataManager then holds.
 * onStart calls getOpMode or getStatus, and each queue ends in a Done state whose action reaches
 * update_UI_handler. That handler renders the first load in handleStatusData and starts
 * mStatusChecker, a loop that calls getStatusPeriodic every mInterval ms and renders each reply in
 * handleStatusDataPeriodic. The cancelled flag and mHandler's pending posts stop that loop,
 * swipe-to-refresh restarts it, and loading_request holds the request that the failure cases
 * re-send.
 */
package com.Altabex.altabex.vigormesh;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Callable;

public class MainDashboard extends AppCompatActivity {
    /**
     * Static, so all instances share it. onStart overwrites it with the screen being started, and
     * get_instance returns it.
     */
    private static MainDashboard this_instance;
    /**
     * Set to this in onCreate and returned by getContext. The handler's toasts and the wireless
     * rows read strings and colours through it, so it must be set before any reply is handled.
     */
    private static Context m_page_context;

    /**
     * Time in ms of the back press that last showed the exit hint. onKeyDown measures the next
     * back press against it with a 2000 ms window.
     */
    private long exitTime = 0;

    /**
     * Cards and titles whose visibility depends on the device type and operation mode. onCreate,
     * updateUI and handleStatusData hide or show them.
     */
    private CardView mChannelLoad, mPortStatus, mThroughput, mMeshNodeMember, mRootAPEnableCardView;
    private TextView mChannelLoadTitle, mPortStatusTitle, mThroughputTitle, mMeshNodeMemberTitle, mRootAPEnableTitle;
    private TextView mMeshDeviceNumber, mMeshDeviceText;
    /**
     * Speed-test views, filled in onStart from the local dashboard table rather than from the
     * device.
     */
    private TextView mUploadSpeed, mDownloadSpeed, mSpeedTestTime, mSpeedLatency, mSpeedServer;
    private CardView mSpeedTestView;
    private ImageView mMeshDeviceImg, mSpeedTest;
    private TextView mTxRate, mRxRate ;
    private LineChart mLineChart;
    private TabLayout mThroughputTab;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ConstraintLayout m5g2InfoLayout;
    private ImageView mWirelessInfo;
    /**
     * Stop flag for the periodic loop: mStatusChecker fetches and reschedules only while it is
     * false. onPause, the speed test button and the speed-test record card set it. onStart and
     * swipe-to-refresh clear it.
     */
    boolean cancelled = false;
    /**
     * Delay in ms between mStatusChecker runs, so 10000 gives one periodic fetch every ten
     * seconds.
     */
    private int mInterval = 10000;
    /**
     * Created in onCreate. It carries only mStatusChecker posts, and
     * removeCallbacksAndMessages(null) on it drops any pending tick.
     */
    private Handler mHandler;
    /**
     * Number of port status entries, read by handleStatusData on non-router devices. It stays 0
     * until that first reply, and handleStatusDataPeriodic uses it to place the port icons.
     */
    private int mPortNumber = 0;

    private TextView mGatewayOnline;
    private TextView mGatewayIP;

    private Switch mMeshEnable, mRootAPEnable;
    /**
     * Counts unsuccessful AuthenticationComplete messages. The first one triggers a single retry,
     * and the second sends the user back to HomeProfile. getStatus and getStatusPeriodic reset it
     * when they are not retrying.
     */
    private int failCount = 0;
    private TextView mMeshEnableText, mWLClient;
    private TextView mNodeOnline, mNodeOffline, mDeviceName, mFirmwareVer;
    private View mMeshDivider, mInfoModeDivider;

    /**
     * The loading dialog currently on screen, or null before the first getStatus. Non-retry calls
     * of getStatus and getStatusPeriodic replace it. The periodic handler, onStop and the failure
     * cases dismiss it.
     */
    private custom_progress_dialog m_progress_dialog_loading;
    /**
     * The request that the handler re-sends on Retry, on DeviceNoResponse and after a first failed
     * authentication. Each version increments loading_fail_count before re-issuing its own
     * request, so the DeviceNoResponse limit counts these calls.
     */
    private Callable<Void> loading_request;


    private TextView mInfoIP, mInfoMac, mSysUptime, mInfoMode;
    private TextView mCPUUsage, mMemoryUsage ;
    private TextView m24gChannelLoad, m24gChannelNum;
    private TextView m5gChannelLoad, m5gChannelNum;
    private TextView m5g2ChannelLoad, m5g2ChannelNum;

    private TextView mInfoModeText;

    private ProgressBar mCPUProgress, mMemoryProgress;
    private ProgressBar m24gChannelProgress, m5gChannelProgress,m5g2ChannelProgress;

    /**
     * Ten-sample history per band and direction for the throughput chart. handleStatusDataPeriodic
     * shifts each array one slot left and writes the newest reading to index 9. The chart uses the
     * index as x.
     */
    private int[] mThroughput24GTx = new int[10];
    private int[] mThroughput24GRx = new int[10];
    private int[] mThroughput5GTx = new int[10];
    private int[] mThroughput5GRx = new int[10];
    private int[] mThroughput5G2Tx = new int[10];
    private int[] mThroughput5G2Rx = new int[10];

    /**
     * onStart opens this for the speed-test lookup and closes it there. updateProfileStatus finds
     * it closed and reopens it through the writable profile helper.
     */
    private SQLiteDatabase db = null;
    private Cursor cursor = null;

    // port view
    private ImageView mLanBImg, mLanA1Img, mLanA2Img, mLanA3Img, mLanA4Img;
    /**
     * One port B icon plus four LAN A icons. Which layout views these fields bind to depends on
     * general_property.is_ap906.
     */
    private TextView mLanBText, mLanA1Text, mLanA2Text, mLanA3Text, mLanA4Text;
    /**
     * Counts re-sent requests; DeviceNoResponse gives up once it reaches 3. It is reset to 0 by
     * non-retry getStatus and getStatusPeriodic calls and by each mStatusChecker tick.
     */
    private int loading_fail_count = 0;
    /**
     * Counts calls to retry, and only retry changes it. Values 0 to 2 produce Retry messages, and
     * 3 or more produce RetryFail.
     */
    private int lose_socket_count = 0;

    /**
     * Table queried by onStart for the newest speed-test row of the shown MAC.
     */
    private final String mDashboardTable = "dashboard_info";

    private TextView m24gEnable, m5gEnable, m5g2Enable;
    /**
     * Per-band rows indexed 0 to 7 for SSID entries 1 to 8. The view lists are built once in
     * onCreate. On each periodic reply the string lists are refilled with the Enable and ESSID
     * values in the same order, so index i of both lists describes the same SSID.
     */
    private ArrayList<TextView> m24gSSIDArr, m5gSSIDArr, m5g2SSIDArr;
    private ArrayList<ImageView> m24gEnableArr, m5gEnableArr, m5g2EnableArr;
    private ArrayList<String> m24gSSIDArrStr, m5gSSIDArrStr, m5g2SSIDArrStr;
    private ArrayList<String> m24gEnableArrStr, m5gEnableArrStr, m5g2EnableArrStr;
    private ArrayList<View> m24gDivArr, m5gDivArr, m5g2DivArr;
    private TextView m24gSSID1, m24gSSID2, m24gSSID3, m24gSSID4;
    private TextView m24gSSID5, m24gSSID6, m24gSSID7, m24gSSID8;
    private TextView m5gSSID1, m5gSSID2, m5gSSID3, m5gSSID4;
    private TextView m5gSSID5, m5gSSID6, m5gSSID7, m5gSSID8;
    private TextView m5g2SSID1, m5g2SSID2, m5g2SSID3, m5g2SSID4;
    private TextView m5g2SSID5, m5g2SSID6, m5g2SSID7, m5g2SSID8;

    private ImageView m24gEnable1, m24gEnable2, m24gEnable3, m24gEnable4;
    private ImageView m24gEnable5, m24gEnable6, m24gEnable7, m24gEnable8;
    private ImageView m5gEnable1, m5gEnable2, m5gEnable3, m5gEnable4;
    private ImageView m5gEnable5, m5gEnable6, m5gEnable7, m5gEnable8;
    private ImageView m5g2Enable1, m5g2Enable2, m5g2Enable3, m5g2Enable4;
    private ImageView m5g2Enable5, m5g2Enable6, m5g2Enable7, m5g2Enable8;

    private View m24gDiv1, m24gDiv2, m24gDiv3, m24gDiv4;
    private View m24gDiv5, m24gDiv6, m24gDiv7, m24gDiv8;
    private View m5gDiv1, m5gDiv2, m5gDiv3, m5gDiv4;
    private View m5gDiv5, m5gDiv6, m5gDiv7, m5gDiv8;
    private View m5g2Div1, m5g2Div2, m5g2Div3, m5g2Div4;
    private View m5g2Div5, m5g2Div6, m5g2Div7, m5g2Div8;

    /**
     * Whether the wireless card lists every SSID (true) or only the first per band (false).
     * btn_show_wireless_info flips it, and handleStatusDataPeriodic re-applies it after each
     * refresh.
     */
    private boolean mWirelessDetail = false;

    /**
     * Binds every view, builds the eight-row SSID lists, hides cards that do not apply to the
     * device type or mode, prepares the chart and tabs, and installs the listeners. No request is
     * sent here; the first fetch starts in onStart. setKnownValue runs last so the MAC is on
     * screen before onStart uses it in the database query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dashboard);
        m_page_context = this;

        mChannelLoad = (CardView) findViewById(R.id.dashboard_channel_load);
        mPortStatus = (CardView) findViewById(R.id.dashboard_port_status);
        mThroughput = (CardView) findViewById(R.id.dashboard_throughput);
        mMeshNodeMember = (CardView) findViewById(R.id.dashboard_node_ap_info);
        mRootAPEnableCardView = (CardView) findViewById(R.id.dashboard_rootap_info);

        mChannelLoadTitle = (TextView) findViewById(R.id.main_dashboard_channel_load_text);
        mPortStatusTitle = (TextView) findViewById(R.id.main_dashboard_port_status_text);
        mThroughputTitle = (TextView) findViewById(R.id.main_dashboard_throughput_text);
        mMeshNodeMemberTitle = (TextView) findViewById(R.id.main_dashboard_node_ap_info_text);
        mRootAPEnableTitle = (TextView) findViewById(R.id.main_dashboard_rootap_info_text);

        mMeshDeviceImg = (ImageView) findViewById(R.id.dashboard_mesh_devices_img);  // Mesh Group
        mMeshDeviceNumber = (TextView) findViewById(R.id.dashboard_mesh_devices_value);  // Total Mesh Devices
        mMeshDeviceText = (TextView) findViewById(R.id.dashboard_mesh_devices_text); // Devices

        mSpeedTestView = (CardView) findViewById(R.id.dashboard_speed_test);
        mSpeedTest = (ImageView) findViewById(R.id.main_dashboard_speed_test_img); // speed image button
        mSpeedTestTime = (TextView) findViewById(R.id.main_dashboard_speed_test_time); // Last speed test on ...
        mUploadSpeed = (TextView) findViewById(R.id.main_upload_speed);  // In Mbps, show just Numbers
        mDownloadSpeed = (TextView) findViewById(R.id.main_download_speed);  // In Mbps, show just Numbers
        mSpeedLatency = (TextView)findViewById(R.id.main_dashboard_speed_test_latency);  // text : Latency: 04 ms
        mSpeedServer = (TextView)findViewById(R.id.main_dashboard_speed_test_server);  // speed test server

        mDeviceName = (TextView) findViewById(R.id.main_dashboard_device_name_value);  // Device name
        mFirmwareVer = (TextView) findViewById(R.id.main_dashboard_fw_value);
        mWLClient = (TextView) findViewById(R.id.main_dashboard_wl_client_value);
        mNodeOnline = (TextView) findViewById(R.id.main_dashboard_node_ap_online_value);  // Nodes Online
        mNodeOffline = (TextView) findViewById(R.id.main_dashboard_node_ap_offline_value);  // Nodes Offline
        mInfoIP = (TextView) findViewById(R.id.main_dashboard_ip_value);
        mInfoMac = (TextView) findViewById(R.id.main_dashboard_mac_value);
        mInfoMode = (TextView) findViewById(R.id.main_dashboard_mode_value);
        mSysUptime = (TextView) findViewById(R.id.main_dashboard_sys_uptime_value);
        mGatewayOnline = (TextView) findViewById(R.id.main_dashboard_gw_status_text);
        mGatewayIP = (TextView) findViewById(R.id.main_dashboard_gateway_ip);

        mCPUUsage = (TextView) findViewById(R.id.main_dashboard_system_CPU_value);  // 2%
        mMemoryUsage = (TextView) findViewById(R.id.main_dashboard_system_memory_value); // 29%

        m24gChannelNum = (TextView) findViewById(R.id.main_dashboard_24g_channel_num);  // Ch 6
        m24gChannelLoad = (TextView) findViewById(R.id.main_dashboard_24g_channel_load);  // Heavy

        m5gChannelNum = (TextView) findViewById(R.id.main_dashboard_5g_channel_num);
        m5gChannelLoad = (TextView) findViewById(R.id.main_dashboard_5g_channel_load);

        m5g2ChannelNum = (TextView) findViewById(R.id.main_dashboard_5g2_channel_num);
        m5g2ChannelLoad = (TextView) findViewById(R.id.main_dashboard_5g2_channel_load);

        mCPUProgress = (ProgressBar) findViewById(R.id.main_dashboard_system_CPU_progress_bar);
        mMemoryProgress = (ProgressBar) findViewById(R.id.main_dashboard_system_memory_progress_bar);

        m24gChannelProgress = (ProgressBar) findViewById(R.id.main_dashboard_24g_progress_bar);
        m5gChannelProgress = (ProgressBar) findViewById(R.id.main_dashboard_5g_progress_bar);
        m5g2ChannelProgress = (ProgressBar) findViewById(R.id.main_dashboard_5g2_progress_bar);


        mMeshEnable = (Switch) findViewById(R.id.main_dashboard_enable_mesh_switch);
        mMeshEnableText = (TextView) findViewById(R.id.main_dashboard_enable_mesh_text);
        mMeshDivider = findViewById(R.id.main_dashboard_mesh_divider_0);

        mRootAPEnable = (Switch) findViewById(R.id.main_dashboard_enable_rootap_switch);

        mInfoModeText = (TextView) findViewById(R.id.main_dashboard_mode);
        mInfoModeDivider = findViewById(R.id.main_dashboard_info_divider_2);

        mTxRate = (TextView)findViewById(R.id.main_dashboard_upload_text);
        mRxRate = (TextView)findViewById(R.id.main_dashboard_download_text);

        // With general_property.is_ap906, port B binds to the separate intel views and the A
        // fields bind in reverse: mLanA1 takes the a4 views and mLanA4 the a1 views.
        // handleStatusDataPeriodic fills mLanA1Img first, so on these devices port 1 lands on the
        // a4 view.
        if (general_property.is_ap906) {
            mLanBImg = (ImageView) findViewById(R.id.main_dashboard_port_lan_b_intel_img);
            mLanBText = (TextView) findViewById(R.id.main_dashboard_port_lan_b_intel_text);
            mLanA4Img = (ImageView) findViewById(R.id.main_dashboard_port_lan_a1_img);
            mLanA3Img = (ImageView) findViewById(R.id.main_dashboard_port_lan_a2_img);
            mLanA2Img = (ImageView) findViewById(R.id.main_dashboard_port_lan_a3_img);
            mLanA1Img = (ImageView) findViewById(R.id.main_dashboard_port_lan_a4_img);

            mLanA4Text = (TextView) findViewById(R.id.main_dashboard_port_lan_a1_text);
            mLanA3Text = (TextView) findViewById(R.id.main_dashboard_port_lan_a2_text);
            mLanA2Text = (TextView) findViewById(R.id.main_dashboard_port_lan_a3_text);
            mLanA1Text = (TextView) findViewById(R.id.main_dashboard_port_lan_a4_text);
        }
        else {
            mLanBImg = (ImageView) findViewById(R.id.main_dashboard_port_lan_b_img);
            mLanBText = (TextView) findViewById(R.id.main_dashboard_port_lan_b_text);
            mLanA4Img = (ImageView) findViewById(R.id.main_dashboard_port_lan_a4_img);
            mLanA3Img = (ImageView) findViewById(R.id.main_dashboard_port_lan_a3_img);
            mLanA2Img = (ImageView) findViewById(R.id.main_dashboard_port_lan_a2_img);
            mLanA1Img = (ImageView) findViewById(R.id.main_dashboard_port_lan_a1_img);

            mLanA4Text = (TextView) findViewById(R.id.main_dashboard_port_lan_a4_text);
            mLanA3Text = (TextView) findViewById(R.id.main_dashboard_port_lan_a3_text);
            mLanA2Text = (TextView) findViewById(R.id.main_dashboard_port_lan_a2_text);
            mLanA1Text = (TextView) findViewById(R.id.main_dashboard_port_lan_a1_text);
        }


        // Swipe layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.dashboard_refresh_layout);


        mLineChart = (LineChart) findViewById(R.id.main_dashboard_throughput_line_chart);
        mThroughputTab = (TabLayout) findViewById(R.id.main_dashboard_throughput_tab);
        m5g2InfoLayout = (ConstraintLayout) findViewById(R.id.main_dashboard_5g2_layout);


        mWirelessInfo = (ImageView) findViewById(R.id.main_dashboard_wireless_info_img);


        m24gEnable = (TextView) findViewById(R.id.main_dashboard_24g_radio_value);
        m5gEnable = (TextView) findViewById(R.id.main_dashboard_5g_radio_value);
        m5g2Enable = (TextView) findViewById(R.id.main_dashboard_5g2_radio_value);

        m24gSSID1 = (TextView) findViewById(R.id.main_dashboard_24g_SSID_value_1);
        m24gSSID2 = (TextView) findViewById(R.id.main_dashboard_24g_SSID_value_2);
        m24gSSID3 = (TextView) findViewById(R.id.main_dashboard_24g_SSID_value_3);
        m24gSSID4 = (TextView) findViewById(R.id.main_dashboard_24g_SSID_value_4);
        m24gSSID5 = (TextView) findViewById(R.id.main_dashboard_24g_SSID_value_5);
        m24gSSID6 = (TextView) findViewById(R.id.main_dashboard_24g_SSID_value_6);
        m24gSSID7 = (TextView) findViewById(R.id.main_dashboard_24g_SSID_value_7);
        m24gSSID8 = (TextView) findViewById(R.id.main_dashboard_24g_SSID_value_8);

        m5gSSID1 = (TextView) findViewById(R.id.main_dashboard_5g_SSID_value_1);
        m5gSSID2 = (TextView) findViewById(R.id.main_dashboard_5g_SSID_value_2);
        m5gSSID3 = (TextView) findViewById(R.id.main_dashboard_5g_SSID_value_3);
        m5gSSID4 = (TextView) findViewById(R.id.main_dashboard_5g_SSID_value_4);
        m5gSSID5 = (TextView) findViewById(R.id.main_dashboard_5g_SSID_value_5);
        m5gSSID6 = (TextView) findViewById(R.id.main_dashboard_5g_SSID_value_6);
        m5gSSID7 = (TextView) findViewById(R.id.main_dashboard_5g_SSID_value_7);
        m5gSSID8 = (TextView) findViewById(R.id.main_dashboard_5g_SSID_value_8);

        m5g2SSID1 = (TextView) findViewById(R.id.main_dashboard_5g2_SSID_value_1);
        m5g2SSID2 = (TextView) findViewById(R.id.main_dashboard_5g2_SSID_value_2);
        m5g2SSID3 = (TextView) findViewById(R.id.main_dashboard_5g2_SSID_value_3);
        m5g2SSID4 = (TextView) findViewById(R.id.main_dashboard_5g2_SSID_value_4);
        m5g2SSID5 = (TextView) findViewById(R.id.main_dashboard_5g2_SSID_value_5);
        m5g2SSID6 = (TextView) findViewById(R.id.main_dashboard_5g2_SSID_value_6);
        m5g2SSID7 = (TextView) findViewById(R.id.main_dashboard_5g2_SSID_value_7);
        m5g2SSID8 = (TextView) findViewById(R.id.main_dashboard_5g2_SSID_value_8);

        m24gEnable1 = (ImageView) findViewById(R.id.main_dashboard_24g_SSID_enable_1);
        m24gEnable2 = (ImageView) findViewById(R.id.main_dashboard_24g_SSID_enable_2);
        m24gEnable3 = (ImageView) findViewById(R.id.main_dashboard_24g_SSID_enable_3);
        m24gEnable4 = (ImageView) findViewById(R.id.main_dashboard_24g_SSID_enable_4);
        m24gEnable5 = (ImageView) findViewById(R.id.main_dashboard_24g_SSID_enable_5);
        m24gEnable6 = (ImageView) findViewById(R.id.main_dashboard_24g_SSID_enable_6);
        m24gEnable7 = (ImageView) findViewById(R.id.main_dashboard_24g_SSID_enable_7);
        m24gEnable8 = (ImageView) findViewById(R.id.main_dashboard_24g_SSID_enable_8);


        m5gEnable1 = (ImageView) findViewById(R.id.main_dashboard_5g_SSID_enable_1);
        m5gEnable2 = (ImageView) findViewById(R.id.main_dashboard_5g_SSID_enable_2);
        m5gEnable3 = (ImageView) findViewById(R.id.main_dashboard_5g_SSID_enable_3);
        m5gEnable4 = (ImageView) findViewById(R.id.main_dashboard_5g_SSID_enable_4);
        m5gEnable5 = (ImageView) findViewById(R.id.main_dashboard_5g_SSID_enable_5);
        m5gEnable6 = (ImageView) findViewById(R.id.main_dashboard_5g_SSID_enable_6);
        m5gEnable7 = (ImageView) findViewById(R.id.main_dashboard_5g_SSID_enable_7);
        m5gEnable8 = (ImageView) findViewById(R.id.main_dashboard_5g_SSID_enable_8);

        m5g2Enable1 = (ImageView) findViewById(R.id.main_dashboard_5g2_SSID_enable_1);
        m5g2Enable2 = (ImageView) findViewById(R.id.main_dashboard_5g2_SSID_enable_2);
        m5g2Enable3 = (ImageView) findViewById(R.id.main_dashboard_5g2_SSID_enable_3);
        m5g2Enable4 = (ImageView) findViewById(R.id.main_dashboard_5g2_SSID_enable_4);
        m5g2Enable5 = (ImageView) findViewById(R.id.main_dashboard_5g2_SSID_enable_5);
        m5g2Enable6 = (ImageView) findViewById(R.id.main_dashboard_5g2_SSID_enable_6);
        m5g2Enable7 = (ImageView) findViewById(R.id.main_dashboard_5g2_SSID_enable_7);
        m5g2Enable8 = (ImageView) findViewById(R.id.main_dashboard_5g2_SSID_enable_8);

        m24gDiv1 = findViewById(R.id.main_dashboard_wireless_divider_2);
        m24gDiv2 = findViewById(R.id.main_dashboard_wireless_divider_3);
        m24gDiv3 = findViewById(R.id.main_dashboard_wireless_divider_4);
        m24gDiv4 = findViewById(R.id.main_dashboard_wireless_divider_5);
        m24gDiv5 = findViewById(R.id.main_dashboard_wireless_divider_6);
        m24gDiv6 = findViewById(R.id.main_dashboard_wireless_divider_7);
        m24gDiv7 = findViewById(R.id.main_dashboard_wireless_divider_8);
        m24gDiv8 = findViewById(R.id.main_dashboard_wireless_divider_9);

        m5gDiv1 = findViewById(R.id.main_dashboard_wireless_divider_12);
        m5gDiv2 = findViewById(R.id.main_dashboard_wireless_divider_13);
        m5gDiv3 = findViewById(R.id.main_dashboard_wireless_divider_14);
        m5gDiv4 = findViewById(R.id.main_dashboard_wireless_divider_15);
        m5gDiv5 = findViewById(R.id.main_dashboard_wireless_divider_16);
        m5gDiv6 = findViewById(R.id.main_dashboard_wireless_divider_17);
        m5gDiv7 = findViewById(R.id.main_dashboard_wireless_divider_18);
        m5gDiv8 = findViewById(R.id.main_dashboard_wireless_divider_19);

        m5g2Div1 = findViewById(R.id.main_dashboard_wireless_divider_22);
        m5g2Div2 = findViewById(R.id.main_dashboard_wireless_divider_23);
        m5g2Div3 = findViewById(R.id.main_dashboard_wireless_divider_24);
        m5g2Div4 = findViewById(R.id.main_dashboard_wireless_divider_25);
        m5g2Div5 = findViewById(R.id.main_dashboard_wireless_divider_26);
        m5g2Div6 = findViewById(R.id.main_dashboard_wireless_divider_27);
        m5g2Div7 = findViewById(R.id.main_dashboard_wireless_divider_28);
        m5g2Div8 = findViewById(R.id.main_dashboard_wireless_divider_29);

        // The lists keep the order of the numbered views, which showWirelessDetail and
        // hideWirelessDetail rely on. Each view list must hold exactly eight entries, because
        // those loops read indexes 0 to 7.
        m24gSSIDArr = new ArrayList<>();
        m5gSSIDArr = new ArrayList<>();
        m5g2SSIDArr = new ArrayList<>();
        m24gEnableArr = new ArrayList<>();
        m5gEnableArr = new ArrayList<>();
        m5g2EnableArr = new ArrayList<>();
        m24gSSIDArrStr = new ArrayList<>();
        m5gSSIDArrStr = new ArrayList<>();
        m5g2SSIDArrStr = new ArrayList<>();
        m24gEnableArrStr = new ArrayList<>();
        m5gEnableArrStr = new ArrayList<>();
        m5g2EnableArrStr = new ArrayList<>();
        m24gDivArr = new ArrayList<>();
        m5gDivArr = new ArrayList<>();
        m5g2DivArr = new ArrayList<>();

        m24gSSIDArr.add(m24gSSID1);
        m24gSSIDArr.add(m24gSSID2);
        m24gSSIDArr.add(m24gSSID3);
        m24gSSIDArr.add(m24gSSID4);
        m24gSSIDArr.add(m24gSSID5);
        m24gSSIDArr.add(m24gSSID6);
        m24gSSIDArr.add(m24gSSID7);
        m24gSSIDArr.add(m24gSSID8);

        m5gSSIDArr.add(m5gSSID1);
        m5gSSIDArr.add(m5gSSID2);
        m5gSSIDArr.add(m5gSSID3);
        m5gSSIDArr.add(m5gSSID4);
        m5gSSIDArr.add(m5gSSID5);
        m5gSSIDArr.add(m5gSSID6);
        m5gSSIDArr.add(m5gSSID7);
        m5gSSIDArr.add(m5gSSID8);

        m5g2SSIDArr.add(m5g2SSID1);
        m5g2SSIDArr.add(m5g2SSID2);
        m5g2SSIDArr.add(m5g2SSID3);
        m5g2SSIDArr.add(m5g2SSID4);
        m5g2SSIDArr.add(m5g2SSID5);
        m5g2SSIDArr.add(m5g2SSID6);
        m5g2SSIDArr.add(m5g2SSID7);
        m5g2SSIDArr.add(m5g2SSID8);

        m24gEnableArr.add(m24gEnable1);
        m24gEnableArr.add(m24gEnable2);
        m24gEnableArr.add(m24gEnable3);
        m24gEnableArr.add(m24gEnable4);
        m24gEnableArr.add(m24gEnable5);
        m24gEnableArr.add(m24gEnable6);
        m24gEnableArr.add(m24gEnable7);
        m24gEnableArr.add(m24gEnable8);

        m5gEnableArr.add(m5gEnable1);
        m5gEnableArr.add(m5gEnable2);
        m5gEnableArr.add(m5gEnable3);
        m5gEnableArr.add(m5gEnable4);
        m5gEnableArr.add(m5gEnable5);
        m5gEnableArr.add(m5gEnable6);
        m5gEnableArr.add(m5gEnable7);
        m5gEnableArr.add(m5gEnable8);

        m5g2EnableArr.add(m5g2Enable1);
        m5g2EnableArr.add(m5g2Enable2);
        m5g2EnableArr.add(m5g2Enable3);
        m5g2EnableArr.add(m5g2Enable4);
        m5g2EnableArr.add(m5g2Enable5);
        m5g2EnableArr.add(m5g2Enable6);
        m5g2EnableArr.add(m5g2Enable7);
        m5g2EnableArr.add(m5g2Enable8);

        m24gDivArr.add(m24gDiv1);
        m24gDivArr.add(m24gDiv2);
        m24gDivArr.add(m24gDiv3);
        m24gDivArr.add(m24gDiv4);
        m24gDivArr.add(m24gDiv5);
        m24gDivArr.add(m24gDiv6);
        m24gDivArr.add(m24gDiv7);
        m24gDivArr.add(m24gDiv8);

        m5gDivArr.add(m5gDiv1);
        m5gDivArr.add(m5gDiv2);
        m5gDivArr.add(m5gDiv3);
        m5gDivArr.add(m5gDiv4);
        m5gDivArr.add(m5gDiv5);
        m5gDivArr.add(m5gDiv6);
        m5gDivArr.add(m5gDiv7);
        m5gDivArr.add(m5gDiv8);

        m5g2DivArr.add(m5g2Div1);
        m5g2DivArr.add(m5g2Div2);
        m5g2DivArr.add(m5g2Div3);
        m5g2DivArr.add(m5g2Div4);
        m5g2DivArr.add(m5g2Div5);
        m5g2DivArr.add(m5g2Div6);
        m5g2DivArr.add(m5g2Div7);
        m5g2DivArr.add(m5g2Div8);

        // set Via Style parameter for certain setting
        mThroughputTab.setTabTextColors(getResources().getColor(R.color.unselected_gray), getResources().getColor(R.color.default_theme));


        // Routers hide channel load, the mode row, and the port and throughput cards. On other
        // devices, "Mesh Root" hides the mesh switch. Any other mode hides the mesh member card
        // and device count, and modes without "Node" or "node" also show the root AP card.
        // updateUI repeats the hiding once the mode is known.
        if (general_property.is_router) {
            mChannelLoadTitle.setVisibility(View.GONE);
            mChannelLoad.setVisibility(View.GONE);
            mInfoModeText.setVisibility(View.GONE);
            mInfoMode.setVisibility(View.GONE);
            mInfoModeDivider.setVisibility(View.GONE);
            mPortStatusTitle.setVisibility(View.GONE);
            mPortStatus.setVisibility(View.GONE);
            mThroughputTitle.setVisibility(View.GONE);
            mThroughput.setVisibility(View.GONE);
        } else {
            String opmode = general_property.operation_mode;

            if (opmode.contains("Mesh Root")) {
                mMeshEnableText.setVisibility(View.GONE);
                mMeshEnable.setVisibility(View.GONE);
                mMeshDivider.setVisibility(View.GONE);

            } else {
                mMeshNodeMemberTitle.setVisibility(View.GONE);
                mMeshNodeMember.setVisibility(View.GONE);
                mMeshDeviceImg.setVisibility(View.GONE);
                mMeshDeviceNumber.setVisibility(View.GONE);
                mMeshDeviceText.setVisibility(View.GONE);

                // Example: "Range Extender" contains neither word, so the root AP card becomes
                // visible. "Mesh Node" leaves its visibility unchanged here. handleStatusData
                // later decides the card's visibility from the model name.
                if ((!opmode.contains("Node")) && (!opmode.contains("node"))) {
                    mRootAPEnableTitle.setVisibility(View.VISIBLE);
                    mRootAPEnableCardView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Starts collapsed, so the first periodic render shows one SSID row per band.
        mWirelessDetail = false;

        // Every band's chart history starts at zero, so the first periodic reply draws nine zero
        // points followed by the new reading.
        Arrays.fill(mThroughput24GTx, 0);
        Arrays.fill(mThroughput24GRx, 0);
        Arrays.fill(mThroughput5GTx, 0);
        Arrays.fill(mThroughput5GRx, 0);
        Arrays.fill(mThroughput5G2Tx, 0);
        Arrays.fill(mThroughput5G2Rx, 0);

        initLineChart();

        // The 5G-2 tab is appended as position 2. The tab listener and handleStatusDataPeriodic
        // treat any position other than 0 and 1 as 5G-2. Without a second 5 GHz radio, its channel
        // row and SSID layout are hidden.
        if (general_property.has_5G_2) {
            mThroughputTab.addTab(mThroughputTab.newTab().setText("5G-2"));
            m5g2InfoLayout.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_dashboard_5g2_channel_label).setVisibility(View.GONE);
            m5g2ChannelNum.setVisibility(View.GONE);
            m5g2ChannelLoad.setVisibility(View.GONE);
            m5g2ChannelProgress.setVisibility(View.GONE);
            m5g2InfoLayout.setVisibility(View.GONE);
        }

        // Must exist before the switch listeners and onPause run, since they clear its queue.
        mHandler = new Handler();

        // Bottom Nav. Item
        BottomNavigationView mBottomNav = findViewById(R.id.main_bottom_nav);

        mBottomNav.setSelectedItemId(R.id.dashboard);
        // On a router with the mesh switch off, Clients, Devices and Setup show a toast and refuse
        // the selection. For Devices, a router with mesh on opens MainDevices. Otherwise "Mesh
        // Root" opens MainDevices, an enabled root AP opens MainDeviceGroupAPs, and the remaining
        // cases open MainDevice. updateUI installs an identical listener.
        mBottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.dashboard:
                        break;
                    case R.id.client:

                        // Non-router devices skip this check, so they reach Clients whatever the
                        // switch shows.
                        if (!mMeshEnable.isChecked() && general_property.is_router) {
                            // Make sure that mesh has been Enabled
                            Toast.makeText(MainDashboard.this, "Please Enable Mesh.", Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        Intent intent_client = new Intent(getApplicationContext(), MainClient.class);
                        startActivity(intent_client);
                        overridePendingTransition(0, 0);
                        return true;

                    case R.id.devices:

                        if (mMeshEnable.isChecked() && general_property.is_router) {
                            Intent intent = new Intent(getApplicationContext(), MainDevices.class);
                            startActivity(intent);
                            return true;
                        } else if (!mMeshEnable.isChecked() && general_property.is_router) {
                            // Make sure that mesh has been Enabled
                            Toast.makeText(MainDashboard.this, "Please Enable Mesh.", Toast.LENGTH_SHORT).show();
                            return false;
                        } else {
                            // For non-routers the target depends on the stored mode and on
                            // is_no_root_ap, which RefreshComplete and handleStatusData set from
                            // the device's EnableRootAP flag.
                            String opmode = general_property.operation_mode;

                            if (opmode.contains("Mesh Root")) {
                                Intent intent = new Intent(getApplicationContext(), MainDevices.class);
                                startActivity(intent);
                            } else if (!general_property.is_no_root_ap) {
                                Intent intent = new Intent(getApplicationContext(), MainDeviceGroupAPs.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getApplicationContext(), MainDevice.class);
                                startActivity(intent);
                            }

                            overridePendingTransition(0, 0);
                        }

                        break;
                    case R.id.setup:

                        if (!mMeshEnable.isChecked() && general_property.is_router) {
                            // Make sure that mesh has been Enabled
                            Toast.makeText(MainDashboard.this, "Please Enable Mesh.", Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        Intent intent_setup = new Intent(getApplicationContext(), MainSetup.class);
                        startActivity(intent_setup);
                        overridePendingTransition(0, 0);
                        return true;
                    default:
                        return false;
                }
                // Reached for Dashboard and for the non-router Devices branch; returning true
                // keeps the tapped item selected.
                return true;
            }
        });

        mSpeedTest.setOnClickListener(btn_speed_test);
        mSpeedTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the periodic loop at its next tick before the record screen opens. onStart
                // clears the flag again when the dashboard returns. The MAC shown on the info card
                // is passed as device_mac.
                cancelled = true;
                Log.d("VigorAP", "mSpeedTestView.setOnClickListener()");
                Intent intent = new Intent(MainDashboard.this, SpeedTestRecord.class);
                intent.putExtra("device_mac", mInfoMac.getText().toString());
                startActivity(intent);
            }
        });
        mWirelessInfo.setOnClickListener(btn_show_wireless_info);

        // Refresh Layout
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Background Auto Refresh, instead of refreshing layout
                mSwipeRefreshLayout.setRefreshing(false);

                // If the loop had stopped, running mStatusChecker restarts it with an immediate
                // dialog-free fetch. Otherwise one getStatusPeriodic(false) call fetches with a
                // loading dialog while the loop keeps its schedule.
                if (cancelled == true) { // Start auto Refresh
                    cancelled = false;
                    mStatusChecker.run();
                } else {
                    getStatusPeriodic(false);
                }
            }
        });

        // Mesh Switch
        mMeshEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isChecked already holds the new state when onClick runs. Turning mesh on sends
                // SetMeshEnable at once; turning it off first asks for confirmation. Both paths
                // drop pending loop ticks and call getStatus(false), whose reply restarts the loop
                // with fresh values.
                if (mMeshEnable.isChecked()) {
                    // Mesh become On
                    setMeshEnable();
                    mHandler.removeCallbacksAndMessages(null);
                    getStatus(false);
                } else {
                    // Mesh become Off
                    AlertDialog.Builder ad = new AlertDialog.Builder(MainDashboard.this);
                    ad.setTitle("Mesh mode is disabled");  // pop up instead of Toast
                    ad.setMessage("Not supported to tap Devices/Clients/Setup");
                    ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            // The mesh counters are zeroed before the request, so the card does
                            // not keep the old numbers while the reload runs.
                            mMeshDeviceNumber.setText("0");
                            mNodeOnline.setText("0");
                            mNodeOffline.setText("0");
                            setMeshEnable();
                            mHandler.removeCallbacksAndMessages(null);
                            getStatus(false);
                        }
                    });
                    ad.setCancelable(false);
                    ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            // Cancelling restores the switch, so no request is sent and the loop
                            // keeps running.
                            mMeshEnable.setChecked(true);
                        }
                    });
                    ad.show();
                }
            }
        });

        mRootAPEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the switch's new state, drops pending loop ticks, and reloads through
                // getStatus(false), the same path the mesh switch uses.
                setRootAPEnable();
                mHandler.removeCallbacksAndMessages(null);
                getStatus(false);
            }
        });

        // Call set UI with last time's information
        setKnownValue();
    }

    /**
     * Loads the newest stored speed test, picks the parameter prefixes for the device type, resets
     * the mesh node map, attaches the tab listener, records the app state and starts fetching. The
     * prefixes must be set before any periodic reply is rendered, because handleStatusDataPeriodic
     * builds its channel and SSID paths from them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the flag lets the GetDashboardData reply start the loop after a pause or a
        // speed test.
        cancelled = false;
        String up_speed, dl_speed, test_time, latency, server;

        // Database initialize
        DashboardDataBaseHelper dbHelper = new DashboardDataBaseHelper(this);
        db = dbHelper.getReadableDatabase();
        // Matches rows whose device_mac starts with the MAC on the info card, through LIKE with a
        // trailing %. moveToLast takes the last returned row. With no match, every field falls
        // back to a placeholder.
        cursor = db.query(mDashboardTable, new String[]{"*"}, "device_mac LIKE ?", new String[]{mInfoMac.getText().toString() + "%"}, null, null, null, null);

        if (cursor.moveToLast()) {
            up_speed = cursor.getString(cursor.getColumnIndex("upload_speed"));
            dl_speed = cursor.getString(cursor.getColumnIndex("download_speed"));
            test_time = cursor.getString(cursor.getColumnIndex("test_time"));

            // Rows with five or fewer columns carry no latency or server. Those fields fall back
            // to "0" and "N/A", the same placeholders used when no row exists.
            if (cursor.getColumnCount() > 5) {
                latency = cursor.getString(cursor.getColumnIndex("speed_latency"));
                server = cursor.getString(cursor.getColumnIndex("speed_server"));
            } else {
                latency = "0";
                server = "N/A";
            }
        } else {
            up_speed = "N/A";
            dl_speed = "N/A";
            test_time = "NULL";
            latency = "0";
            server = "N/A";
        }

        // Both are closed right away. db keeps the closed object, which updateProfileStatus later
        // detects with isOpen.
        cursor.close();
        db.close();

        // To Set UI
        if (up_speed.contains("Mbps")) {
            // Keeps only the number: "85.3 Mbps" is cut before its first "M" and shows as "85.3 ".
            // Values without "Mbps", such as the "N/A" placeholder, are shown unchanged.
            mUploadSpeed.setText(up_speed.substring(0, up_speed.indexOf("M")));  // in mbps
        } else {
            mUploadSpeed.setText(up_speed);
        }

        if (dl_speed.contains("Mbps")) {
            mDownloadSpeed.setText(dl_speed.substring(0, dl_speed.indexOf("M")));  // in mbps
        } else {
            mDownloadSpeed.setText(dl_speed);
        }

        // The placeholders "0", "N/A" and "NULL" become an empty latency line, an empty server
        // line and a "--:--:--" time.
        if (latency.equals("0")) {
            mSpeedLatency.setText("");
        } else {
            mSpeedLatency.setText("Latency: " + latency + " ms");
        }

        if (server.equals("N/A")) {
            mSpeedServer.setText("");
        } else {
            mSpeedServer.setText(server);
        }

        if (test_time.equals("NULL")) {
            mSpeedTestTime.setText("Last speed test on --:--:--");
        } else {
            mSpeedTestTime.setText("Last speed test on " + test_time);
        }


        // On general_property.is_ap906 devices every LAN A icon gets the port_lan_a background
        // colour.
        if (general_property.is_ap906) {
            // Router base on AP906
            mLanA1Img.setBackgroundColor(getResources().getColor(R.color.port_lan_a_background));
            mLanA2Img.setBackgroundColor(getResources().getColor(R.color.port_lan_a_background));
            mLanA3Img.setBackgroundColor(getResources().getColor(R.color.port_lan_a_background));
            mLanA4Img.setBackgroundColor(getResources().getColor(R.color.port_lan_a_background));
        }

        // These static prefixes choose the parameter tree that the periodic handler and
        // showWirelessDetail read. Routers use the WirelessLAN and WirelessLAN_5G trees with
        // ".AdvSetting". Other devices use the _AP trees with ".AdvancedSetting". The 5G-2 prefix
        // is not set here.
        if (general_property.is_router) {
            Constants.wireless_24G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN";
            Constants.wireless_5G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN_5G";

            Constants.wireless_advance_setting = ".AdvSetting";
        } else {
            Constants.wireless_24G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN_AP";
            Constants.wireless_5G_preifx = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP";

            Constants.wireless_advance_setting = ".AdvancedSetting";
        }

        // For a mesh root the node map is emptied, or created when null, so
        // handleStatusDataPeriodic rebuilds it from the next group status.
        if (general_property.operation_mode.contains("Mesh Root")) {    // Store Mesh Client information
            if (general_property.Mesh_mac_device_name_list == null) {
                general_property.Mesh_mac_device_name_list = new HashMap<>();
            }
            else if (general_property.Mesh_mac_device_name_list.size() != 0) {
                general_property.Mesh_mac_device_name_list.clear();
            }
        }

        // On a tab switch the chart redraws at once from that band's stored ten-sample history.
        // The rate labels show the band's last TX and RX values from DataManager with "Kbps"
        // appended. Position 0 is 2.4G, 1 is 5G, and any other position is 5G-2.
        mThroughputTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                String tx = "", rx = "";
                ArrayList<Entry> tx_entries = new ArrayList<>();
                ArrayList<Entry> rx_entries = new ArrayList<>();

                if (tab.getPosition() == 0) {
                    for (int i = 0; i < mThroughput24GTx.length; i++) {
                        tx_entries.add(new Entry(i, mThroughput24GTx[i]));
                        rx_entries.add(new Entry(i, mThroughput24GRx[i]));
                    }

                    tx = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless.TXRate") + "Kbps";
                    rx = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless.RXRate") + "Kbps";

                } else if (tab.getPosition() == 1) {

                    for (int i = 0; i < mThroughput5GTx.length; i++) {
                        tx_entries.add(new Entry(i, mThroughput5GTx[i]));
                        rx_entries.add(new Entry(i, mThroughput5GRx[i]));
                    }
                    tx = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G.TXRate") + "Kbps";
                    rx = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G.RXRate") + "Kbps";
                } else {
                    for (int i = 0; i < mThroughput5G2Tx.length; i++) {
                        tx_entries.add(new Entry(i, mThroughput5G2Tx[i]));
                        rx_entries.add(new Entry(i, mThroughput5G2Rx[i]));
                    }
                    tx = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.TXRate") + "Kbps";
                    rx = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.RXRate") + "Kbps";

                }

                mTxRate.setText(tx);
                mRxRate.setText(rx);
                initDataSet(tx_entries, rx_entries);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Records the dashboard as the current app state and stores this object for get_instance
        // before any request starts.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.MainDashboard);
        this_instance = this;

        // At first launch the mode can still be "unknown". getOpMode then fetches it, and its
        // RefreshComplete reply calls getStatus, so both branches end with the dashboard data
        // requested.
        if (general_property.operation_mode.contains("unknown"))
            getOpMode();
        else
            getStatus(false);

        Log.d("VigorAP", "MainDashboard: On Start Finish");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("VigorAP", "MainDashboard: onResume()");
    }


    /**
     * Dropping pending posts empties the loop's queue. Setting cancelled makes any later
     * mStatusChecker.run return without fetching or posting, including one triggered by a
     * GetDashboardData reply that arrives after the pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
        cancelled = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("VigorAP", "Main Dashboard: onStop()");

        // Dismisses a loading dialog left open while the screen is stopped. Requests already
        // started are not stopped here.
        if (m_progress_dialog_loading != null) {
            m_progress_dialog_loading.dismiss(); // Cancel any dialog if it is running
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP", "MainDashboard: onDestroy()");
    }

    /**
     * Returns the object stored by onStart. When none is stored yet, it constructs one with new
     * and stores that instead; onCreate has not run on such an object.
     */
    public static MainDashboard get_instance() {
        if (this_instance == null) {
            this_instance = new MainDashboard();
        }
        return this_instance;
    }

    public void retry() {
        Log.d("VigorAP", "MainDashboard: retry()");

        Message msg = new Message();

        // The first three calls, with lose_socket_count at 0, 1 or 2, send Retry, which re-sends
        // loading_request. From the fourth call on, RetryFail shows the timeout toast and opens
        // HomeProfile. Posting through update_UI_handler runs that handling on the handler's
        // thread, whatever thread calls retry.
        if (lose_socket_count <= 2)
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
        else
            msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.RetryFail, false);

        update_UI_handler.sendMessage(msg);
        lose_socket_count++;
    }

    /**
     * Dispatcher for replies and failures, keyed by the UpdateUIMessage action. RefreshComplete
     * follows getOpMode, GetDashboardData follows getStatus, and GetDashboardDataPeriodic follows
     * each loop tick. The failure cases re-call loading_request or leave for HomeProfile or
     * NetworkErrorHint.
     */
    @SuppressLint("HandlerLeak")
    private final Handler update_UI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an UpdateUIMessage; retry and send_update_UI_message, the two
            // senders shown, both put one there.
            UpdateUIMessage message = (UpdateUIMessage) msg.obj;
            switch (message.getActionToDo()) {
                case AuthenticationComplete:

                        // Successful messages do nothing. On the first failure failCount becomes 1
                        // and loading_request is re-sent. On the second, failCount reaches 2, so
                        // the credentials toast shows and HomeProfile opens. If the retry call
                        // itself throws, the user is also sent to HomeProfile.
                        if (!message.isSuccessful()) {  // unsuccessful Authentication Complete
                            failCount++;

                            if (failCount >= 2) {
                                Log.d("VigorAP", "MainDashboard: Authentication Failed");
                                Toast.makeText(MainDashboard.this, MainDashboard.getContext().getResources().getString(R.string.toast_username_password_failed), Toast.LENGTH_LONG).show();

                                if (m_progress_dialog_loading != null)
                                    m_progress_dialog_loading.dismiss();

                                Intent intent = new Intent();
                                intent.setClass(MainDashboard.this, HomeProfile.class);
                                startActivity(intent);
                            } else
                                try {
                                    Log.d("VigorAP", "MainDashboard: Use hash PW retry");
                                    loading_request.call();/* retry*/

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("VigorAP", "MainDashboard: Device no response");
                                    if (m_progress_dialog_loading != null) {
                                        m_progress_dialog_loading.dismiss();
                                    }

                                    Toast.makeText(MainDashboard.this, MainDashboard.getContext().getResources().getString(R.string.toast_network_failure), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    intent.setClass(MainDashboard.this, HomeProfile.class);
                                    startActivity(intent);
                                }
                        }
                        break;
                case Retry:

                    try {
                        // If re-sending throws, the timeout toast shows, HomeProfile opens and
                        // this screen finishes.
                        loading_request.call(); /* retry */
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("VigorAP", "MainDashboard: Retry Socket Timeout");
                        Toast.makeText(MainDashboard.this, MainDashboard.getContext().getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_loading != null)
                            m_progress_dialog_loading.dismiss();

                        Intent intent = new Intent();
                        intent.setClass(MainDashboard.this, HomeProfile.class);
                        startActivity(intent);

                        finish();
                    }
                    break;
                // Reached once retry has been called more than three times. It opens HomeProfile
                // without finishing this screen.
                case RetryFail:
                    Log.d("VigorAP", "MainDashboard: Retry Socket Timeout");
                    Toast.makeText(MainDashboard.this, MainDashboard.getContext().getResources().getString(R.string.toast_socket_timeout), Toast.LENGTH_SHORT).show();

                    if (m_progress_dialog_loading != null)
                        m_progress_dialog_loading.dismiss();

                    Intent intent = new Intent();
                    intent.setClass(MainDashboard.this, HomeProfile.class);
                    startActivity(intent);
                    break;
                case RefreshComplete:
                    Log.d("VigorAP", "MainDashboard: RefreshComplete");
                    // The device reports modes with underscores. The three known values are mapped
                    // to spaced names, which the rest of the code matches with contains; for
                    // example, "Mesh_Root" becomes "Mesh Root". Other values are stored as sent,
                    // and a null value restores "unknown".
                    String op_mode_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Operation_Mode_AP");  // update operation mode

                    if (op_mode_str != null) {
                        switch(op_mode_str) {
                            case "Mesh_Root":
                                general_property.operation_mode = "Mesh Root";
                                break;
                            case "Mesh_Node":
                                general_property.operation_mode = "Mesh Node";
                                break;
                            case "Range_Extender":
                                general_property.operation_mode = "Range Extender";
                                break;
                            default:
                                general_property.operation_mode = op_mode_str;
                                break;
                        }
                    } else
                        general_property.operation_mode = "unknown";

                    // is_no_root_ap holds the inverse of the device's EnableRootAP flag, which the
                    // Devices tab reads to choose its target. Unboxing the Boolean here requires a
                    // value to be present.
                    Boolean is_RootAP = DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.EnableRootAP");  // update is no root ap or not
                    general_property.is_no_root_ap = (!is_RootAP);
                    mRootAPEnable.setChecked(is_RootAP);

                    // updateUI re-applies visibility for the now-known mode. getStatus(false) then
                    // fetches the full dashboard with a loading dialog.
                    updateUI();
                    getStatus(false);
                    break;
                case GetDashboardData:
                    // The first full reply is rendered, and then mStatusChecker starts the loop
                    // with an immediate getStatusPeriodic. If cancelled is already set, for
                    // example after onPause, run returns and no loop starts.
                    handleStatusData();  // Handle Response parameter and set into text_view
                    mStatusChecker.run();
                    break;
                case GetDashboardDataPeriodic:
                    handleStatusDataPeriodic(); // Handle Response parameter and set into text_view
                    break;
                case SaveComplete:
                    Log.d("VigorAP", "MainDashboard: Should not have this case:SaveComplete");
                    break;
                case DeviceNoResponse:

                    try {

                        // Each loading_request call increments loading_fail_count. Starting from
                        // 0, three retries are sent, and the fourth DeviceNoResponse shows the
                        // network failure toast and opens HomeProfile.
                        if (loading_fail_count < 3)
                            loading_request.call(); /* retry */
                        else {
                            Toast.makeText(MainDashboard.this, MainDashboard.getContext().getResources().getString(R.string.toast_network_failure), Toast.LENGTH_SHORT).show();

                            if (m_progress_dialog_loading != null)
                                m_progress_dialog_loading.dismiss();
                            startActivity(new Intent(MainDashboard.this,HomeProfile.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainDashboard.this, MainDashboard.getContext().getResources().getString(R.string.toast_network_failure), Toast.LENGTH_SHORT).show();

                        if (m_progress_dialog_loading != null)
                            m_progress_dialog_loading.dismiss();
                    }
                    break;
                case WiFiISNotAvailable:
                    // Without Wi-Fi the dialog closes, the loop's pending tick is dropped and
                    // NetworkErrorHint opens. cancelled is left as it is.
                    if (m_progress_dialog_loading != null) {
                        m_progress_dialog_loading.dismiss();
                    }
                    mHandler.removeCallbacksAndMessages(null);
                    MainDashboard.this.startActivity(new Intent(MainDashboard.this, NetworkErrorHint.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wraps the message and posts it to update_UI_handler, so its case runs on the handler's
     * thread even when called from elsewhere.
     */
    public void send_update_UI_message(UpdateUIMessage message) {
        Log.d("VigorAP", "MainDashboard: send_update_UI_message()");
        Message msg = new Message();
        msg.obj = message;
        update_UI_handler.sendMessage(msg);
    }

    /**
     * Static access to the context stored in onCreate; it stays null until the first onCreate.
     */
    public static Context getContext() {
        Log.d("VigorAP", "MainDashboard: getContext");
        return m_page_context;
    }

    // Known device IP and MAC
    private void setKnownValue() {
        // The application object is cast to device_info, which provides the selected device's
        // address, MAC, protocol, URL and credentials. Every request builder in this class reads
        // it the same way.
        device_info df = (device_info) getApplicationContext();

        mInfoIP.setText(df.get_device_ip());  // Known Device IP, MAC
        mInfoMac.setText(df.get_device_mac()); // Known Device MAC
    }

    /**
     * Re-applies the type- and mode-dependent hiding after RefreshComplete has replaced an
     * "unknown" mode. It reinstalls the same bottom navigation listener as onCreate and resets the
     * mesh node map for a mesh root. It only sets views to GONE, so anything hidden for an earlier
     * mode stays hidden.
     */
    private void updateUI() {
        Log.d("VigorAP", "MainDashboard: updateUI()");

        if ((general_property.is_router)) { // Routers
            mChannelLoadTitle.setVisibility(View.GONE);
            mChannelLoad.setVisibility(View.GONE);
            mInfoModeText.setVisibility(View.GONE);
            mInfoMode.setVisibility(View.GONE);
            mInfoModeDivider.setVisibility(View.GONE);
            mPortStatusTitle.setVisibility(View.GONE);
            mPortStatus.setVisibility(View.GONE);
            mThroughputTitle.setVisibility(View.GONE);
            mThroughput.setVisibility(View.GONE);

        } else { // Mesh device on/off below
            String opmode = general_property.operation_mode;

            if (opmode.contains("Mesh Root")) {
                mMeshEnableText.setVisibility(View.GONE);
                mMeshEnable.setVisibility(View.GONE);
                mMeshDivider.setVisibility(View.GONE);
            } else {
                mMeshNodeMemberTitle.setVisibility(View.GONE);
                mMeshNodeMember.setVisibility(View.GONE);
                mMeshDeviceImg.setVisibility(View.GONE);
                mMeshDeviceNumber.setVisibility(View.GONE);
                mMeshDeviceText.setVisibility(View.GONE);
            }
        }

        // Bottom Nav. Item
        BottomNavigationView mBottomNav = findViewById(R.id.main_bottom_nav);

        mBottomNav.setSelectedItemId(R.id.dashboard);
        mBottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.dashboard:
                        break;
                    case R.id.client:

                        if (!mMeshEnable.isChecked() && general_property.is_router) {
                            // Make sure that mesh has been Enabled
                            Toast.makeText(MainDashboard.this, "Please Enable Mesh.", Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        Intent intent_client = new Intent(getApplicationContext(), MainClient.class);
                        startActivity(intent_client);
                        overridePendingTransition(0, 0);
                        return true;

                    case R.id.devices:

                        if (mMeshEnable.isChecked() && general_property.is_router) {
                            Intent intent = new Intent(getApplicationContext(), MainDevices.class);
                            startActivity(intent);
                            return true;
                        } else if (!mMeshEnable.isChecked() && general_property.is_router) {
                            Toast.makeText(MainDashboard.this, "Please Enable Mesh.", Toast.LENGTH_SHORT).show();
                            return false;
                        } else {
                            String opmode = general_property.operation_mode;
                            if (opmode.contains("Mesh Root")) {
                                Intent intent = new Intent(getApplicationContext(), MainDevices.class);
                                startActivity(intent);
                            } else if (!general_property.is_no_root_ap) {
                                Intent intent = new Intent(getApplicationContext(), MainDeviceGroupAPs.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getApplicationContext(), MainDevice.class);
                                startActivity(intent);
                            }

                            overridePendingTransition(0, 0);
                        }

                        break;
                    case R.id.setup:

                        if (!mMeshEnable.isChecked() && general_property.is_router) {
                            // Make sure that mesh has been Enabled
                            Toast.makeText(MainDashboard.this, "Please Enable Mesh.", Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        Intent intent_setup = new Intent(getApplicationContext(), MainSetup.class);
                        startActivity(intent_setup);
                        overridePendingTransition(0, 0);
                        return true;
                    default:
                        return false;
                }
                return true;
            }
        });

        if (general_property.operation_mode.contains("Mesh Root")) {    // Store Mesh Client information
            if (general_property.Mesh_mac_device_name_list == null) {
                general_property.Mesh_mac_device_name_list = new HashMap<>();
            }
            else if (general_property.Mesh_mac_device_name_list.size() != 0) {
                general_property.Mesh_mac_device_name_list.clear();
            }
        }
    }

    /**
     * Requests the operation mode, device model, main device and group AP flag, ending in
     * RefreshComplete. It shows no dialog and resets no counters. Its loading_request re-runs
     * getOpMode and increments loading_fail_count, so DeviceNoResponse retries it up to the same
     * limit of three.
     */
    private void getOpMode() {

        Client client;
        device_info df = (device_info) getApplicationContext();
        final Queue<FSMStates> FSMQueue = new LinkedList<>();

        // The states are queued in this order. The last entry is a Done state carrying the
        // UpdateUIAction whose handler case continues start-up.
        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetOPModeOfWlan, null));
        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetDeviceModel, null));
        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetMainDevice, null));
        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetGroupAPEnable, null));

        // RefreshComplete stores the reported mode and root AP flag and then calls
        // getStatus(false).
        FSMQueue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.RefreshComplete));

        client = new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), FSMQueue, true, this),
                df.get_tr069_protocol(),
                df.get_tr069_url(),
                df.get_device_mac(),
                df.get_device_account(),
                df.get_device_pwd(), true);
        client.start();

        loading_request = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                loading_fail_count++;
                getOpMode();
                return null;
            }
        };
    }

    // Status of Dashboard: getStatus(boolean FromRetry)
    private void getStatus(boolean FromRetry) {
        // Builds the first-load queue. With FromRetry false, it also opens a fresh loading dialog
        // and zeroes both failure counters. It then points loading_request at getStatus(true), so
        // retries re-send the same queue without opening a second dialog or resetting the counts.
        Client client;
        device_info df = (device_info) getApplicationContext();
        final Queue<FSMStates> FSMQueue = new LinkedList<>();

        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetOPModeOfWlan, null));
        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetDeviceModel, null));
        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetMainDevice, null));
        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetDashboardInfo, null));
        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.Get24GNumOfEntries, null));
        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.Get5GNumOfEntries, null));

        // SSID entry counts are requested per band, with 5G-2 included only on devices that report
        // a second 5 GHz radio.
        if (general_property.has_5G_2)
            FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.Get5G2NumOfEntries, null));

        // Only non-router devices ask for AP device info before the final group AP flag.
        if (!general_property.is_router)
            FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetAPDeviceInfo, null));

        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetGroupAPEnable, null));

        FSMQueue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.GetDashboardData));

        client = new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), FSMQueue, true, this),
                df.get_tr069_protocol(),
                df.get_tr069_url(),
                df.get_device_mac(),
                df.get_device_account(),
                df.get_device_pwd(), true);
        client.start();

        if (!FromRetry) {
            // A retry reuses the dialog already on screen; only a fresh call replaces it.
            m_progress_dialog_loading = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_loading.set_message(MainDashboard.getContext().getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_loading.show();
            loading_fail_count = 0;
            failCount = 0;
            loading_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loading_fail_count++;
                    getStatus(true);
                    return null;
                }
            };

        }

        EventDispatcher.setLoadingTimer(m_progress_dialog_loading);
    }

    /**
     * Builds the repeating queue. Routers ask only for group status plus the shared dashboard and
     * wireless items. Other devices ask for group status in mesh-root mode and per-band station
     * counts otherwise. They also request the 5G-2 items when present, then mode, channels, ports
     * and TX/RX rates. The Done state carries GetDashboardDataPeriodic, which
     * handleStatusDataPeriodic renders.
     */
    private void getStatusPeriodic(boolean FromRetry) {
        Client client;
        device_info df = (device_info) getApplicationContext();

        final Queue<FSMStates> FSMQueue = new LinkedList<>();

        if (general_property.is_router) {
            FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetGroupStatus, null));
        } else {

            String opmode = general_property.operation_mode;

            if (opmode.contains("Mesh Root"))
                FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetGroupStatus, null));
            else {
                FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetNumberOfStation, null));
                FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetNumber5GOfStation, null));
            }

            if (general_property.has_5G_2) {
                FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetNumber5G2OfStation, null));
                FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetWlan5G2ChannelInfo, null));
                FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetWlan5G2TxRxRate, null));
            }

            FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetOPModeOfWlan, null));
            FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetWlan24GChannelInfo, null));
            FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetWlan5GChannelInfo, null));
            FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetPortStatus, null));
            FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetWlan24GTxRxRate, null));
            FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetWlan5GTxRxRate, null));
        }

        // These two items are queued for every device type and close the queue before Done.
        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetDashboardInfoPeriodic, null));
        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.GetWirelessInfo, null));

        FSMQueue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.GetDashboardDataPeriodic));

        client = new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), FSMQueue, true, this),
                df.get_tr069_protocol(),
                df.get_tr069_url(),
                df.get_device_mac(),
                df.get_device_account(),
                df.get_device_pwd());
        client.start();

        // Only the swipe path passes false. It replaces any open dialog, zeroes the counters and
        // points loading_request at getStatusPeriodic(true). Loop ticks pass true and set
        // loading_request themselves in mStatusChecker.
        if (!FromRetry) {

            if (m_progress_dialog_loading != null)
                m_progress_dialog_loading.dismiss();


            m_progress_dialog_loading = custom_progress_dialog.create_dialog(this);
            m_progress_dialog_loading.set_message(MainDashboard.getContext().getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_loading.show();
            loading_fail_count = 0;
            failCount = 0;
            loading_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loading_fail_count++;
                    getStatusPeriodic(true);
                    return null;
                }
            };
        }

        EventDispatcher.setLoadingTimer(m_progress_dialog_loading);
    }

    // Database (Local)
    private void openDatabase() {
        // Opens the profile database for writing and stores it in the shared db field, replacing
        // whatever object db held.
        Log.d("VigorAP", "HomeProfile: openDatabase()");
        ProfileDataBaseHelper dbHelper = new ProfileDataBaseHelper(this);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the shared cursor and database when they are set.
     */
    private void closeDatabase() {
        Log.d("VigorAP", "HomeProfile: closeDatabase()");

        if (cursor != null) cursor.close();
        if (db != null) db.close();
    }

    /**
     * Writes the mode, model, name and status into the profile_info row whose _id equals index,
     * then closes the database. db must be non-null. onStart assigns it and closes it, so by the
     * time this runs the isOpen check reopens it through openDatabase.
     */
    private void updateProfileStatus(int index, String op_mode, String device_name, String router_name, String status) {
        ContentValues cv = new ContentValues();

        if (!db.isOpen()) {
            openDatabase();
        }

        cv.put("profile_op_mode", op_mode);
        cv.put("profile_device_model", device_name);
        cv.put("profile_device_name", router_name);
        cv.put("profile_status", status);

        // Only the row with that _id changes; if none matches, nothing is written and no row is
        // added.
        db.update("profile_info", cv, "_id = " + index, null);
        db.close();
    }

    /**
     * Renders the first full reply. It stores the device's mode, model, name and status "1" in the
     * profile row, and reads the mesh switch state on routers or the port count otherwise. It then
     * syncs the root AP switch and flag and shows the name and firmware. The mPortNumber read here
     * drives the port icon layout on every periodic render.
     */
    private void handleStatusData() {
        Log.d("VigorAP", "Main Dashboard:handleStatusData()");

        String device_name = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.RouterName");
        String device_fw = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.SoftwareVersion");
        String op_mode_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Operation_Mode_AP");
        String op_model_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.ModelName");

        // op_model_str is passed as device_name and lands in profile_device_model, while the
        // router name lands in profile_device_name.
        updateProfileStatus(general_property.db_primary_key, op_mode_str, op_model_str, device_name, "1");  // Update database

        if (general_property.is_router) {
            // Mesh Status
            String mesh_status = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshEnable");
            // The switch shows on only for the exact value "1"; any other value, including an
            // empty string, turns it off.
            mMeshEnable.setChecked(mesh_status.equals("1"));
        } else {  // Port Status
            // Port Information
            mPortNumber = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.PortStatusNumberOfEntries");
        }

        // Same root AP sync as RefreshComplete: the flag stores the inverse, and the switch shows
        // the device value.
        Boolean is_RootAP = DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.EnableRootAP");  // update is no root ap or not
        general_property.is_no_root_ap = (!is_RootAP);
        mRootAPEnable.setChecked(is_RootAP);

        // Model names containing "802" hide the root AP card, and every other model shows it,
        // overriding the choice made in onCreate.
        if (op_model_str.contains("802")) {
            mRootAPEnableTitle.setVisibility(View.GONE);
            mRootAPEnableCardView.setVisibility(View.GONE);
        } else {
            mRootAPEnableTitle.setVisibility(View.VISIBLE);
            mRootAPEnableCardView.setVisibility(View.VISIBLE);
        }

        // Set UI
        mDeviceName.setText(device_name);  // string parameter: Device name
        mFirmwareVer.setText(device_fw);  // string parameter: Device FW Version

        Log.d("VigorAP", "Main Dashboard:handleStatusData() Finish");
    }

    /**
     * Renders one periodic reply in a fixed order: throughput history and chart, then station or
     * mesh counts, mode and uptime, and CPU and memory. Non-routers next get ports, gateway and
     * channel loads, while routers get their wired client count. The SSID lists follow, and the
     * dialog closes last. Values passed to Integer.parseInt must be decimal integers unless the
     * code tests them for empty first.
     */
    private void handleStatusDataPeriodic() {
        Log.d("VigorAP", "Main Dashboard:handleStatusDataPeriodic()");

        String op_mode, gw_ip, system_cpu_usage, system_memory_usage;
        String gw_status, uptime, ch24_num, ch24_load, ch5_num, ch5_load;
        String ch5g2_num = "", ch5g2_load = "";

        String tx24G, rx24G, tx5G, rx5G, tx5G2 = "", rx5G2 = "";
        String tx_rate, rx_rate;
        int num_stations, num_24g_sta, num_5g_sta, num_5g2_sta = 0;
        String gw;
        // mPort starts at the reported port count, drops by one for a port B, and is then
        // normalised by the switch below. The icon loop runs mPort times.
        int mPort = mPortNumber;
        ArrayList<ImageView> mPortImg = new ArrayList<>();
        ArrayList<Entry> tx_entries = new ArrayList<>();
        ArrayList<Entry> rx_entries = new ArrayList<>();
        int port_speed;

        mPortImg.add(mLanA1Img);
        mPortImg.add(mLanA2Img);
        mPortImg.add(mLanA3Img);
        mPortImg.add(mLanA4Img);

        op_mode = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Operation_Mode_AP");
        uptime = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.UpTime");
        // Uptime arrives in seconds and is shown as days plus clock time through timeConvert.
        uptime = timeConvert(uptime);

        gw_status = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_LAN.LANGatewayOnline");
        gw_ip = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_LAN.LANGatewayIP");

        system_cpu_usage = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.CPUUsage");
        system_memory_usage = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MemoryUsage");

        // On routers, this wired client count replaces the gateway IP text further down.
        gw = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),"InternetGatewayDevice.X_00507F_Status.MonitoringDevicesStatistics.ClientWired.ClientNumberOfEntries");

        // Channel number and load paths are built from the prefixes chosen in onStart for the
        // device type.
        ch24_num = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_24G_preifx + ".General.ChannelNum");
        ch24_load = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),Constants.wireless_24G_preifx + ".General.ChannelLoad");

        ch5_num = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_5G_preifx + ".General.ChannelNum");
        ch5_load = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_5G_preifx + ".General.ChannelLoad");

        tx24G = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless.TXRate");
        rx24G = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless.RXRate");
        tx5G = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G.TXRate");
        rx5G = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G.RXRate");
        
        // This is a sliding window: each value moves one slot left, index 0 drops out, and the new
        // reading goes to index 9. Example: with 5 and 7 at indexes 8 and 9, a reading of 9 leaves
        // 7 and 9 there.
        for (int i = 0; i < mThroughput24GTx.length - 1; i++) {
            mThroughput24GTx[i] = mThroughput24GTx[i + 1];
            mThroughput24GRx[i] = mThroughput24GRx[i + 1];
        }

        // An empty rate counts as 0 on the chart, while the label still shows the raw empty
        // string.
        mThroughput24GTx[mThroughput24GTx.length - 1] = (tx24G.isEmpty()) ? 0 : Integer.parseInt(tx24G);
        mThroughput24GRx[mThroughput24GRx.length - 1] = (rx24G.isEmpty()) ? 0 : Integer.parseInt(rx24G);

        for (int i = 0; i < mThroughput5GTx.length - 1; i++) {
            mThroughput5GTx[i] = mThroughput5GTx[i + 1];
            mThroughput5GRx[i] = mThroughput5GRx[i + 1];
        }

        mThroughput5GTx[mThroughput5GTx.length - 1] = (tx5G.isEmpty()) ? 0 : Integer.parseInt(tx5G);
        mThroughput5GRx[mThroughput5GRx.length - 1] = (rx5G.isEmpty()) ? 0 : Integer.parseInt(rx5G);

        // The 5G-2 history moves only when the radio exists, so otherwise its arrays stay at zero.
        if (general_property.has_5G_2) {
            ch5g2_num = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_5G2_preifx + ".General.ChannelNum");
            ch5g2_load = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), Constants.wireless_5G2_preifx + ".General.ChannelLoad");

            tx5G2 = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.TXRate");
            rx5G2 = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.RXRate");

            for (int i = 0; i < mThroughput5G2Tx.length - 1; i++) {
                mThroughput5G2Tx[i] = mThroughput5G2Tx[i + 1];
                mThroughput5G2Rx[i] = mThroughput5G2Rx[i + 1];
            }

            mThroughput5G2Tx[mThroughput5G2Tx.length - 1] = (tx5G2.isEmpty()) ? 0 : Integer.parseInt(tx5G2);
            mThroughput5G2Rx[mThroughput5G2Rx.length - 1] = (rx5G2.isEmpty()) ? 0 : Integer.parseInt(rx5G2);
        }

        // The chart and labels follow the selected tab, mapped as in the tab listener. Labels show
        // the raw reading plus "Kbps", so an empty reading shows just "Kbps".
        if (mThroughputTab.getSelectedTabPosition() == 0) {
            for (int i = 0; i < mThroughput24GTx.length; i++) {
                tx_entries.add(new Entry(i, mThroughput24GTx[i]));
                rx_entries.add(new Entry(i, mThroughput24GRx[i]));
            }

            tx_rate = tx24G + "Kbps";
            rx_rate = rx24G + "Kbps";

        } else if (mThroughputTab.getSelectedTabPosition() == 1) {
            for (int i = 0; i < mThroughput5GTx.length; i++) {
                tx_entries.add(new Entry(i, mThroughput5GTx[i]));
                rx_entries.add(new Entry(i, mThroughput5GRx[i]));
            }
            tx_rate = tx5G + "Kbps";
            rx_rate = rx5G + "Kbps";
        } else {
            for (int i = 0; i < mThroughput5G2Tx.length; i++) {
                tx_entries.add(new Entry(i, mThroughput5G2Tx[i]));
                rx_entries.add(new Entry(i, mThroughput5G2Rx[i]));
            }

            tx_rate = tx5G2 + "Kbps";
            rx_rate = rx5G2 + "Kbps";
        }

        mTxRate.setText(tx_rate);
        mRxRate.setText(rx_rate);
        initDataSet(tx_entries, rx_entries);

        // Mesh counts apply to a router with mesh switched on, or to any device in "Mesh Root"
        // mode. Otherwise the wireless client total is summed from per-band station counts.
        if ((mMeshEnable.isChecked() && general_property.is_router) || general_property.operation_mode.contains("Mesh Root")) {

            int up_devices = 0;
            int total_mesh_client_nums = 0;
            String result = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupStatus");

            if (!(result.equals(""))) {
                // first element is the number of mesh nodes, followed by one element per node
                String[] element = result.split(";");
                Log.d("VigorAP", "MainDashboard:split size =" + element.length + "element[0]:" + element[0]);
                int Up_time = 0;

                try {
                    // A non-numeric first element gives a count of 0, so the loop is skipped and
                    // the three mesh labels show 0.
                    Up_time = Integer.parseInt(element[0]);
                } catch (NumberFormatException e) {
                    Up_time = 0;
                    Log.d("VigorAP", "MainDashboard: mesh_node_element() up_time is not int");
                }

                // Each element from 1 up to the count becomes a mesh_node_element. Alive nodes are
                // counted, new MACs are added to the shared map, known MACs get their device name
                // refreshed, and client counts are summed. Example: "3;A;B;C" with A and C alive
                // shows 3 devices, 2 online and 1 offline.
                for (int i = 1; i <= Up_time; i++) {
                    general_property.mesh_node_element mesh_node_element = new general_property.mesh_node_element(element[i]);

                    if (mesh_node_element.is_alive) {
                        up_devices++;
                    }

                    if (general_property.Mesh_mac_device_name_list != null) {

                        if (general_property.Mesh_mac_device_name_list.get(mesh_node_element.mac) == null) {
                            general_property.Mesh_mac_device_name_list.put(mesh_node_element.mac, mesh_node_element);
                        } else {
                            if (!(general_property.Mesh_mac_device_name_list.get(mesh_node_element.mac).device_name.equals(mesh_node_element.device_name))) {
                                general_property.Mesh_mac_device_name_list.get(mesh_node_element.mac).device_name = mesh_node_element.device_name;
                            }
                        }
                    }

                    total_mesh_client_nums += mesh_node_element.client_num;
                    // The shared total is rewritten on every pass, so it holds the running sum and
                    // equals the full sum once the loop ends.
                    general_property.total_mesh_client_nums = total_mesh_client_nums;
                }

                // Offline is derived as count minus alive nodes rather than read from the device.
                mMeshDeviceNumber.setText(String.valueOf(Up_time));  // Total Mesh Devices
                mNodeOnline.setText(String.valueOf(up_devices)); // Total Nodes Online
                mNodeOffline.setText(String.valueOf(Up_time - up_devices)); // Total Node Offline
            } else {
                Log.d("VigorAP", "MainDashboard:result == \" \"");
            }

            // In mesh mode the wireless client figure is the sum of per-node client counts. An
            // empty group status leaves it at 0 and the three mesh labels unchanged.
            num_stations = total_mesh_client_nums;

        } else {

            String num_24g_sta_str = "", num_5g_sta_str = "", num_5g2_sta_str = "";

            // Routers and APs keep station counts under different paths:
            // StationList.StationNumberOfEntries versus StationListNumberOfEntries.
            if (general_property.is_router)
                num_24g_sta_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries");
            else
                num_24g_sta_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationListNumberOfEntries");

            if (general_property.is_router)
                num_5g_sta_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G.StationList.StationNumberOfEntries");
            else
                num_5g_sta_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationListNumberOfEntries");

            Log.d("VigorAP", "MainDashboard:num_24g = " + num_24g_sta_str + "num_5g=" + num_5g_sta_str);

            // An empty count is taken as 0. For 2.4G, a non-numeric value also becomes 0 through
            // the catch.
            if (num_24g_sta_str.equals("")) {
                num_24g_sta = 0;
            } else {
                try {
                    num_24g_sta = Integer.parseInt(num_24g_sta_str);
                } catch (NumberFormatException e) {
                    num_24g_sta = 0;
                    Log.d("VigorAP", "MainDashboard: mesh_node_element() num_24g is not int");
                }
            }

            if (num_5g_sta_str.equals("")) {
                num_5g_sta = 0;
            } else {
                num_5g_sta = Integer.parseInt(num_5g_sta_str);
            }

            num_stations = num_24g_sta + num_5g_sta;

            // The 5G-2 station path is the _AP one, whatever the device type.
            if (general_property.has_5G_2) {

                num_5g2_sta_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationListNumberOfEntries");

                if (num_5g2_sta_str.equals("")) {
                    num_5g2_sta = 0;
                } else {
                    num_5g2_sta = Integer.parseInt(num_5g2_sta_str);
                }

                num_stations += num_5g2_sta;
            }
        }

        // Shows either the mesh client sum or the per-band station total, depending on the branch
        // taken above.
        mWLClient.setText(String.valueOf(num_stations));
        mInfoMode.setText(op_mode);
        mSysUptime.setText(uptime);

        // CPU and memory arrive as percentage strings. An empty value becomes "0%", and one
        // leading space is dropped, so " 18.5%" shows as "18.5%".
        if (system_cpu_usage.isEmpty()) {
            system_cpu_usage = "0%";
        } else if (system_cpu_usage.charAt(0) == ' ') {
            system_cpu_usage = system_cpu_usage.substring(1);  // Fixed the space
        }

        if (system_memory_usage.isEmpty()) {
            system_memory_usage = "0%";
        } else if (system_memory_usage.charAt(0) == ' ') {
            system_memory_usage = system_memory_usage.substring(1);  // Fixed the space char. "_18%"
        }

        // The progress value keeps only the integer part: "18.5%" is cut before "." to give 18,
        // and "7%" is cut before "%" to give 7. The text must contain "." or "%" for the cut to
        // work.
        int cpu_use = 0;
        int memory_use = 0;

        // Find the index of '.'
        if (system_cpu_usage.contains("."))
            cpu_use = Integer.parseInt(system_cpu_usage.substring(0, system_cpu_usage.indexOf(".")));
        else
            cpu_use = Integer.parseInt(system_cpu_usage.substring(0, system_cpu_usage.indexOf("%")));

        // Memory usage goes through the same cut, so "29.0%" gives 29 on the progress bar while
        // the label keeps "29.0%".
        if (system_memory_usage.contains("."))
            memory_use = Integer.parseInt(system_memory_usage.substring(0, system_memory_usage.indexOf(".")));
        else
            memory_use = Integer.parseInt(system_memory_usage.substring(0, system_memory_usage.indexOf("%")));
        // UI
        mCPUUsage.setText(system_cpu_usage);
        mCPUProgress.setProgress(cpu_use);
        mMemoryUsage.setText(system_memory_usage);
        mMemoryProgress.setProgress(memory_use);

        // Non-routers get port icons, gateway state and channel loads. Routers instead show the
        // wired client count in the gateway IP view, labelled "Wired\nClients".
        if (!general_property.is_router) {
            // Port Information
            int port_b = 0;

            // Scans ports 1 to mPortNumber for the first interface name containing "B". That port
            // gets the separate B icon, its number is kept in port_b, and mPort drops by one so
            // the A icons cover the rest. The loop breaks there, so a second "B" port is ignored.
            for (int i = 1; i <= mPortNumber; i++) {
                if (DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.PortStatus." + i + ".Interface").contains("B")) {
                    mPort--; // if port b was counted, deduct 1.
                    port_b = i;

                    // port b
                    mLanBImg.setVisibility(View.VISIBLE);
                    mLanBText.setVisibility(View.VISIBLE);

                    String port_B_speed = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.PortStatus." + i + ".Speed");
                    port_speed = (port_B_speed.isEmpty()) ? 0 : Integer.parseInt(port_B_speed);

                    // Icon by speed: 2500 or more gets the 2.5G icon, 1000 or more the 1G icon,
                    // anything above 0 the 100M icon, and 0 or empty the idle icon.
                    if (port_speed >= 2500) {
                        mLanBImg.setImageResource(R.drawable.ic_port_25g);
                    } else if (port_speed >= 1000) {
                        mLanBImg.setImageResource(R.drawable.ic_port_1g);
                    } else if (port_speed > 0) {
                        mLanBImg.setImageResource(R.drawable.ic_port_100m);
                    } else {
                        mLanBImg.setImageResource(R.drawable.ic_port_normal);
                    }
                    break;
                }
            }

            // Maps the A port count onto the four icon slots. 5 becomes 4. For 3, 2 and 1 the
            // unused icons are hidden from A4 downward and mPort is set to 4. Count 1 also
            // relabels A1 as "LAN" in bold. Counts 0 and 4 fall to default and stay as they are.
            switch (mPort) {
                case 5:
                    mPort = 4;
                    break;
                case 3:
                    mLanA4Img.setVisibility(View.GONE);
                    mLanA4Text.setVisibility(View.GONE);
                    mPort = 4;
                    break;
                case 2:
                    mLanA4Img.setVisibility(View.GONE);
                    mLanA4Text.setVisibility(View.GONE);
                    mLanA3Img.setVisibility(View.GONE);
                    mLanA3Text.setVisibility(View.GONE);
                    mPort = 4;
                    break;
                case 1:
                    mLanA4Img.setVisibility(View.GONE);
                    mLanA4Text.setVisibility(View.GONE);
                    mLanA3Img.setVisibility(View.GONE);
                    mLanA3Text.setVisibility(View.GONE);
                    mLanA2Img.setVisibility(View.GONE);
                    mLanA2Text.setVisibility(View.GONE);
                    // With a single A port the one remaining icon is titled "LAN" instead of its
                    // slot name.
                    mLanA1Text.setText("LAN");
                    mLanA1Text.setTypeface(Typeface.DEFAULT_BOLD);
                    mPort = 4;
                    break;
                case 0:
                default:
            }

            // Fills the LAN A icons from left to right: icon slot = mPortNumber - i, and the slot
            // shows the device's port slot + 1 (ports are numbered from 1), skipping port B. For
            // example, with mPortNumber = 4 and no B port, the slots 0, 1, 2, 3 (A1 to A4) show
            // ports 1, 2, 3, 4. The number of passes equals mPort, so the switch above must leave
            // mPort at no more than 4, the size of mPortImg.
            for (int i = mPortNumber; i > mPortNumber - mPort; i--) { // Switch Port Speed Icon
                // When port B sits at or before this position, the number moves up by one to skip
                // it. Example: 5 entries with B at port 2 leave mPort at 4, and slots 0 to 3 show
                // ports 1, 3, 4 and 5.
                int port = mPortNumber - i + 1;
                if (port_b > 0 && port >= port_b)
                    port++;

                String port_speed_str = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Status.PortStatus." + port + ".Speed");
                port_speed = (port_speed_str.isEmpty()) ? 0 : Integer.parseInt(port_speed_str);

                // Same speed thresholds as the port B icon, applied to the slot mPortNumber - i.
                if (port_speed >= 2500) {
                    mPortImg.get(mPortNumber - i).setImageResource(R.drawable.ic_port_25g);
                } else if (port_speed >= 1000) {
                    mPortImg.get(mPortNumber - i).setImageResource(R.drawable.ic_port_1g);
                } else if (port_speed > 0) {
                    mPortImg.get(mPortNumber - i).setImageResource(R.drawable.ic_port_100m);
                } else {
                    mPortImg.get(mPortNumber - i).setImageResource(R.drawable.ic_port_normal);
                }
            }

            // Set GW Status
            if (gw_status.equals("1"))
                mGatewayOnline.setText("Gateway\nUp");
            else
                mGatewayOnline.setText("Gateway\nDown");

            // The gateway label above reads "Up" only for the exact value "1". The reported
            // gateway IP goes in this view.
            mGatewayIP.setText(gw_ip);

            // Channel loads are integer percentages. Above 70 is Heavy, 41 to 70 Moderate, and 40
            // or below Light. Example: 55 shows "Moderate, 55%", sets the bar to 55 and uses the
            // moderate tint.
            int ch24 = Integer.parseInt(ch24_load);
            int ch5 = Integer.parseInt(ch5_load);
            String ch24_status = "", ch5_status = "";

            if (ch5 > 40) {
                if (ch5 > 70)
                    ch5_status = "Heavy, ";
                else
                    ch5_status = "Moderate, ";
            } else {
                ch5_status = "Light, ";
            }
            if (ch24 > 40) {
                if (ch24 > 70)
                    ch24_status = "Heavy, ";
                else
                    ch24_status = "Moderate, ";
            } else {
                ch24_status = "Light, ";
            }

            // The label ends up as the word, a comma and the percentage, for example "Heavy, 82%".
            ch24_status += ch24 + "%";
            ch5_status += ch5 + "%";

            m24gChannelNum.setText("Ch " + ch24_num);
            m5gChannelNum.setText("Ch " + ch5_num);
            m24gChannelLoad.setText(ch24_status);
            m5gChannelLoad.setText(ch5_status);

            m24gChannelProgress.setProgress(ch24);
            m5gChannelProgress.setProgress(ch5);

            // The tint uses the same two thresholds as the label, so colour and word agree.
            if (ch24 > 70) {
                m24gChannelProgress.setProgressTintList(ContextCompat.getColorStateList(this, R.color.load_heavy));
            } else if (ch24 > 40) {
                m24gChannelProgress.setProgressTintList(ContextCompat.getColorStateList(this, R.color.load_moderate));
            } else {
                m24gChannelProgress.setProgressTintList(ContextCompat.getColorStateList(this, R.color.load_light));
            }

            if (ch5 > 70) {
                m5gChannelProgress.setProgressTintList(ContextCompat.getColorStateList(this, R.color.load_heavy));
            } else if (ch5 > 40) {
                m5gChannelProgress.setProgressTintList(ContextCompat.getColorStateList(this, R.color.load_moderate));
            } else {
                m5gChannelProgress.setProgressTintList(ContextCompat.getColorStateList(this, R.color.load_light));
            }

            // The 5G-2 channel uses the same thresholds. Its values were read above under the same
            // has_5G_2 guard.
            if (general_property.has_5G_2) {
                int ch5g2 = Integer.parseInt(ch5g2_load);
                String ch5g2_status = "";
                if (ch5g2 > 40) {
                    if (ch5g2 > 70)
                        ch5g2_status = "Heavy, ";
                    else
                        ch5g2_status = "Moderate, ";
                } else {
                    ch5g2_status = "Light, ";
                }
                ch5g2_status += ch5g2 + "%";

                m5g2ChannelNum.setText("Ch " + ch5g2_num);
                m5g2ChannelLoad.setText(ch5g2_status);
                m5g2ChannelProgress.setProgress(ch5g2);

                if (ch5g2 > 70) {
                    m5g2ChannelProgress.setProgressTintList(ContextCompat.getColorStateList(this, R.color.load_heavy));
                } else if (ch5g2 > 40) {
                    m5g2ChannelProgress.setProgressTintList(ContextCompat.getColorStateList(this, R.color.load_moderate));
                } else {
                    m5g2ChannelProgress.setProgressTintList(ContextCompat.getColorStateList(this, R.color.load_light));
                }
            }

        } else {       // Routers show the number of wired clients
            mGatewayIP.setText(gw);
            mGatewayOnline.setText("Wired\nClients");
        }

        // WLAN Status
        String session, enable, ssid;
        int count;

        // SSID data is copied into the string lists so that showWirelessDetail and
        // hideWirelessDetail can redraw without new requests. Routers use fixed paths; other
        // devices use the prefixes set in onStart.
        if (general_property.is_router) {
            session = "InternetGatewayDevice.X_00507F_WirelessLAN";
        } else {
            session = Constants.wireless_24G_preifx;
        }

        count = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.SSIDNumberOfEntries");
        enable = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.EnableWLAN");
        // The band label reads "Enable" only for "1" and "Disable" for anything else.
        m24gEnable.setText((enable.equals("1")) ? "Enable" : "Disable");

        m24gEnableArrStr.clear();
        m24gSSIDArrStr.clear();

        // SSID entries are numbered from 1 on the device, so list index i holds entry i + 1. count
        // is taken from the device as reported, and the show and hide code reads only the first
        // eight.
        for (int i = 0; i < count; i++) {
            enable = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.SSID." + (i + 1) + ".Enable");
            ssid = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.SSID." + (i + 1) + ".ESSID");
            m24gEnableArrStr.add(enable);
            m24gSSIDArrStr.add(ssid);
        }

        if (general_property.is_router) {
            session = "InternetGatewayDevice.X_00507F_WirelessLAN_5G";
        } else {
            session = Constants.wireless_5G_preifx;
        }

        count = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.SSIDNumberOfEntries");
        enable = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.EnableWLAN");
        m5gEnable.setText((enable.equals("1")) ? "Enable" : "Disable");

        m5gEnableArrStr.clear();
        m5gSSIDArrStr.clear();

        for (int i = 0; i < count; i++) {
            enable = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.SSID." + (i + 1) + ".Enable");
            ssid = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.SSID." + (i + 1) + ".ESSID");
            m5gEnableArrStr.add(enable);
            m5gSSIDArrStr.add(ssid);
        }

        // The 5G-2 lists are refreshed only when the radio exists, so they stay empty on devices
        // with one 5 GHz radio.
        if (general_property.has_5G_2) {
            if (general_property.is_router) {
                session = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2";
            } else {
                session = Constants.wireless_5G2_preifx;
            }

            count = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.SSIDNumberOfEntries");
            enable = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.EnableWLAN");
            m5g2Enable.setText((enable.equals("1")) ? "Enable" : "Disable");

            m5g2EnableArrStr.clear();
            m5g2SSIDArrStr.clear();

            for (int i = 0; i < count; i++) {
                enable = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.SSID." + (i + 1) + ".Enable");
                ssid = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), session + ".General.SSID." + (i + 1) + ".ESSID");
                m5g2EnableArrStr.add(enable);
                m5g2SSIDArrStr.add(ssid);
            }
        }

        // Re-applies the current expanded or collapsed state with the fresh lists.
        if (mWirelessDetail) {
            showWirelessDetail();
        } else {
            hideWirelessDetail();
        }

        // The dialog is closed only after every step above has run.
        if (m_progress_dialog_loading != null)
            m_progress_dialog_loading.dismiss();

        Log.d("VigorAP", "Main Dashboard:handleStatusDataPeriodic() Finish");
    }

    /**
     * Replaces the chart data with two cubic lines built from the given entries, then redraws. TX
     * uses the throughput_tx colour with its values printed; RX uses throughput_rx without values.
     * Both lists use the sample index 0 to 9 as x.
     */
    private void initDataSet(ArrayList<Entry> tx_datas, ArrayList<Entry> rx_datas) {

        LineDataSet lineDataSet1 = new LineDataSet(tx_datas, "");
        lineDataSet1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet1.setColor(getResources().getColor(R.color.throughput_tx));
        lineDataSet1.setDrawCircles(false);
        lineDataSet1.setDrawValues(true);

        LineDataSet lineDataSet2 = new LineDataSet(rx_datas, "");
        lineDataSet2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet2.setColor(getResources().getColor(R.color.throughput_rx));
        lineDataSet2.setDrawCircles(false);
        lineDataSet2.setDrawValues(false);

        LineData data = new LineData(lineDataSet1, lineDataSet2);
        mLineChart.setData(data);
        mLineChart.invalidate();
    }

    /**
     * One-time chart setup from onCreate: x axis at the bottom, only the left y axis starting at
     * 0, and no description or legend. Scaling and touch are off, so the chart changes only
     * through initDataSet.
     */
    private void initLineChart() {

        XAxis xAxis = mLineChart.getXAxis();
        YAxis yAxisLeft = mLineChart.getAxisLeft();
        YAxis yAxisRight = mLineChart.getAxisRight();
        Description description = mLineChart.getDescription();
        Legend legend = mLineChart.getLegend();

        //x
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //y
        yAxisRight.setEnabled(false);
        yAxisLeft.setAxisMinimum(0);

        description.setEnabled(false);
        legend.setEnabled(false);
        mLineChart.setScaleEnabled(false);
        mLineChart.setTouchEnabled(false);
    }

    /**
     * Sends a single SetMeshEnable request ending in SaveComplete, which the handler only logs.
     * The refreshed state comes from the getStatus call that the switch listener makes right
     * after.
     */
    private void setMeshEnable() {
        Log.d("VigorAP", "MainDashboard: setMeshEnable()");

        Client client;
        device_info df = (device_info) getApplicationContext();

        final Queue<FSMStates> FSMQueue = new LinkedList<>();

        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.SetMeshEnable, null));
        FSMQueue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));

        client = new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), FSMQueue, true, this),
                df.get_tr069_protocol(),
                df.get_tr069_url(),
                df.get_device_mac(),
                df.get_device_account(),
                df.get_device_pwd());
        client.start();
    }

    /**
     * Builds the parameter pairs for the mesh setting from the switch as it stands when called:
     * "1" when checked, "0" otherwise, plus the fixed group name.
     */
    public ArrayList<Pair<String, String>> get_set_mesh_enable() {
        Log.d("VigorAP", "MainDashboard: get_set_mesh_enable()");
        String mesh_enable, group_name;
        if (mMeshEnable.isChecked()) {
            mesh_enable = "1";
        } else {
            mesh_enable = "0";
        }

        group_name = "VigorMesh";

        ArrayList<Pair<String, String>> result = new ArrayList<>();
        result.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshEnable", mesh_enable));
        result.add(new Pair<>("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshGroupName", group_name));
        return result;
    }

    /**
     * Same pattern as setMeshEnable but with SetRootAPEnable. The switch listener reloads the
     * dashboard afterwards.
     */
    private void setRootAPEnable() {
        Log.d("VigorAP", "MainDashboard: setMeshEnable()");

        Client client;
        device_info df = (device_info) getApplicationContext();

        final Queue<FSMStates> FSMQueue = new LinkedList<>();

        FSMQueue.add(new FSMStates(Constants.Actions.SendMessage , Constants.RequestMessages.SetRootAPEnable, null));
        FSMQueue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));

        client = new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), FSMQueue, true, this),
                df.get_tr069_protocol(),
                df.get_tr069_url(),
                df.get_device_mac(),
                df.get_device_account(),
                df.get_device_pwd());
        client.start();
    }

    /**
     * One pair for the root AP flag: "1" when the switch is checked, "0" otherwise.
     */
    public ArrayList<Pair<String, String>> get_set_rootap_enable() {
        Log.d("VigorAP", "MainDashboard: get_set_rootap_enable()");
        String rootap_enable;

        if (mRootAPEnable.isChecked()) {
            rootap_enable = "1";
        } else {
            rootap_enable = "0";
        }

        ArrayList<Pair<String, String>> result = new ArrayList<>();
        result.add(new Pair<>("InternetGatewayDevice.X_00507F_Central_AP_Management.EnableRootAP", rootap_enable));
        return result;
    }

    Runnable mStatusChecker = new Runnable() { // auto fetch information backgroud after loading complete
        @Override
        public void run() {

            // Each tick resets loading_fail_count, points loading_request at
            // getStatusPeriodic(true) and fetches without a dialog. The finally block posts the
            // next tick mInterval ms later even if the fetch throws. With cancelled set, a tick
            // does nothing and posts nothing, which ends the loop.
            if (cancelled == false) {
                try {
                    loading_fail_count = 0;
                    loading_request = new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            loading_fail_count++;
                            getStatusPeriodic(true);
                            return null;
                        }
                    };
                    getStatusPeriodic(true);
                } finally {
                    mHandler.postDelayed(mStatusChecker, mInterval);// Repeat every mInterval ms
                }
            }
        }
    };

    /**
     * Setting cancelled stops the periodic loop at its next tick while the speed test runs. The
     * loop resumes through onStart or swipe-to-refresh. The tester is given this activity.
     */
    private final View.OnClickListener btn_speed_test = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP", "MainDashboard: btn_speed_test()");
            String time_stamp = new SimpleDateFormat("MMM d, h:mm aa", Locale.ENGLISH).format(new Date());
            speed_tester tester = new speed_tester(MainDashboard.this);
            cancelled = true;
            tester.start();
        }
    };

    /**
     * Turns seconds into "Dd HH:MM:SS" by repeated remainder and division. Example: 90061 gives 1
     * second and 1501 minutes, which gives 1 minute and 25 hours, which gives 1 hour and 1 day, so
     * the result is "1d 01:01:01". Empty input returns an empty string; any other input must be a
     * decimal int.
     */
    private String timeConvert(String time) {

        if (time.isEmpty())
            return "";

        int div_60_s = 60;
        int div_60_m = 60;
        int div_24_h = 24;
        int sec = Integer.parseInt(time);
        int uptime, seconds, minutes, hours, day;

        uptime = sec;
        seconds = uptime % div_60_s;
        uptime /= div_60_s;
        minutes = uptime % div_60_m;
        uptime /= div_60_m;
        hours = uptime % div_24_h;
        uptime /= div_24_h;
        day = uptime;

        return String.format(Locale.US, "%dd %02d:%02d:%02d", day, hours, minutes, seconds);
    }

    /**
     * Expands the wireless card. For each band, row i of eight is visible only when i is below the
     * reported SSID count and its stored name is not empty. A visible row shows the name and an
     * icon tinted with the theme colour when enabled ("1"), gray otherwise.
     */
    private void showWirelessDetail() {
        String session, cpei;
        int count;

        if (general_property.is_router) {
            session = "InternetGatewayDevice.X_00507F_WirelessLAN";
        } else {
            session = Constants.wireless_24G_preifx;
        }

        cpei = session + ".General.SSIDNumberOfEntries";

        count = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), cpei);

        // Set 2.4G wireless
        for (int i = 0; i < 8; i++) {
            // The string lists must hold at least count entries. handleStatusDataPeriodic fills
            // them from the same count parameter, so the two agree when nothing changed in
            // between.
            if (i >= count || m24gSSIDArrStr.get(i).isEmpty()) {
                // Hide Layout
                m24gSSIDArr.get(i).setVisibility(View.GONE);
                m24gEnableArr.get(i).setVisibility(View.GONE);
                m24gDivArr.get(i).setVisibility(View.GONE);
            } else {
                // Example: an entry with Enable "0" still shows its name, with a gray icon.
                int color = (m24gEnableArrStr.get(i).equals("1"))? R.color.default_theme : R.color.unselected_gray;
                m24gSSIDArr.get(i).setVisibility(View.VISIBLE);
                m24gEnableArr.get(i).setVisibility(View.VISIBLE);
                m24gDivArr.get(i).setVisibility(View.VISIBLE);

                m24gSSIDArr.get(i).setText(m24gSSIDArrStr.get(i));
                m24gEnableArr.get(i).setColorFilter(ContextCompat.getColor(MainDashboard.getContext(), color));
            }
        }

        //Set 5G Wireless
        if (general_property.is_router) {
            session = "InternetGatewayDevice.X_00507F_WirelessLAN_5G";
        } else {
            session = Constants.wireless_5G_preifx;
        }
        cpei = session + ".General.SSIDNumberOfEntries";
        count = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), cpei);

        for (int i = 0; i < 8; i++) {
            if (i >= count || m5gSSIDArrStr.get(i).isEmpty()) {
                // Hide Layout
                m5gSSIDArr.get(i).setVisibility(View.GONE);
                m5gEnableArr.get(i).setVisibility(View.GONE);
                m5gDivArr.get(i).setVisibility(View.GONE);
            } else {
                int color = (m5gEnableArrStr.get(i).equals("1"))?R.color.default_theme:R.color.unselected_gray;
                m5gSSIDArr.get(i).setVisibility(View.VISIBLE);
                m5gEnableArr.get(i).setVisibility(View.VISIBLE);
                m5gDivArr.get(i).setVisibility(View.VISIBLE);

                m5gSSIDArr.get(i).setText(m5gSSIDArrStr.get(i));
                m5gEnableArr.get(i).setColorFilter(ContextCompat.getColor(MainDashboard.getContext(), color));
            }
        }

        //Set 5G-2 Wireless
        if (general_property.has_5G_2) {
            // The 5G-2 count uses the 5G-2 prefix whether or not the device is a router.
            cpei = Constants.wireless_5G2_preifx + ".General.SSIDNumberOfEntries";
            count = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), cpei);

            for (int i = 0; i < 8; i++) {
                if (i >= count || m5g2SSIDArrStr.get(i).isEmpty()) {
                    // Hide Layout
                    m5g2SSIDArr.get(i).setVisibility(View.GONE);
                    m5g2EnableArr.get(i).setVisibility(View.GONE);
                    m5g2DivArr.get(i).setVisibility(View.GONE);
                } else {
                    int color = (m5g2EnableArrStr.get(i).equals("1"))?R.color.default_theme:R.color.unselected_gray;
                    m5g2SSIDArr.get(i).setVisibility(View.VISIBLE);
                    m5g2EnableArr.get(i).setVisibility(View.VISIBLE);
                    m5g2DivArr.get(i).setVisibility(View.VISIBLE);

                    m5g2SSIDArr.get(i).setText(m5g2SSIDArrStr.get(i));
                    m5g2EnableArr.get(i).setColorFilter(ContextCompat.getColor(MainDashboard.getContext(), color));
                }
            }
        }
    }

    /**
     * Collapses the wireless card to one row per band: the first stored SSID with its enable tint,
     * with rows 1 to 7 hidden. Unlike the expanded view, it shows the first entry even when its
     * name is empty.
     */
    private void hideWirelessDetail() {

        // Hide 2.4G; a band without SSID shows no row at all.
        int color;
        // Example: with three stored 2.4G SSIDs, row 0 shows the first name and rows 1 to 7 are
        // hidden.
        if (!m24gSSIDArrStr.isEmpty()) {
            color = (m24gEnableArrStr.get(0).equals("1"))?R.color.default_theme:R.color.unselected_gray;

            m24gSSIDArr.get(0).setVisibility(View.VISIBLE);
            m24gEnableArr.get(0).setVisibility(View.VISIBLE);
            m24gDivArr.get(0).setVisibility(View.VISIBLE);

            m24gSSIDArr.get(0).setText(m24gSSIDArrStr.get(0));
            m24gEnableArr.get(0).setColorFilter(ContextCompat.getColor(MainDashboard.getContext(), color));
        }

        for (int i = m24gSSIDArrStr.isEmpty() ? 0 : 1; i < 8; i++) {
            m24gSSIDArr.get(i).setVisibility(View.GONE);
            m24gEnableArr.get(i).setVisibility(View.GONE);
            m24gDivArr.get(i).setVisibility(View.GONE);
        }

        // Hide 5G
        if (!m5gSSIDArrStr.isEmpty()) {
            color = (m5gEnableArrStr.get(0).equals("1"))?R.color.default_theme:R.color.unselected_gray;

            m5gSSIDArr.get(0).setVisibility(View.VISIBLE);
            m5gEnableArr.get(0).setVisibility(View.VISIBLE);
            m5gDivArr.get(0).setVisibility(View.VISIBLE);

            m5gSSIDArr.get(0).setText(m5gSSIDArrStr.get(0));
            m5gEnableArr.get(0).setColorFilter(ContextCompat.getColor(MainDashboard.getContext(), color));
        }

        for (int i = m5gSSIDArrStr.isEmpty() ? 0 : 1; i < 8; i++) {
            m5gSSIDArr.get(i).setVisibility(View.GONE);
            m5gEnableArr.get(i).setVisibility(View.GONE);
            m5gDivArr.get(i).setVisibility(View.GONE);
        }

        // Hide 5G-2
        if (general_property.has_5G_2) {
            if (!m5g2SSIDArrStr.isEmpty()) {
                color = (m5g2EnableArrStr.get(0).equals("1"))?R.color.default_theme:R.color.unselected_gray;

                m5g2SSIDArr.get(0).setVisibility(View.VISIBLE);
                m5g2EnableArr.get(0).setVisibility(View.VISIBLE);
                m5g2DivArr.get(0).setVisibility(View.VISIBLE);

                m5g2SSIDArr.get(0).setText(m5g2SSIDArrStr.get(0));
                m5g2EnableArr.get(0).setColorFilter(ContextCompat.getColor(MainDashboard.getContext(), color));
            }

            for (int i = m5g2SSIDArrStr.isEmpty() ? 0 : 1; i < 8; i++) {
                m5g2SSIDArr.get(i).setVisibility(View.GONE);
                m5g2EnableArr.get(i).setVisibility(View.GONE);
                m5g2DivArr.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles between the expanded and collapsed views from the stored lists without a new
     * request. It swaps the more/less icon, then flips mWirelessDetail so the next periodic
     * refresh keeps the chosen view.
     */
    private final View.OnClickListener btn_show_wireless_info = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mWirelessDetail) {
                mWirelessInfo.setImageResource(R.drawable.ic_dashboard_wireless_more);
                hideWirelessDetail();
            } else {
                mWirelessInfo.setImageResource(R.drawable.ic_dashboard_wireless_less);
                showWirelessDetail();
            }

            mWirelessDetail = !mWirelessDetail;
        }
    };

    /**
     * Back needs two presses within 2000 ms. The first shows a hint and records the time; the
     * second opens HomeProfile with FLAG_ACTIVITY_CLEAR_TOP. Example: presses at 10000 and 11500
     * ms are 1500 ms apart, so the second one leaves. Back is consumed in both cases, and other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("VigorAP", "Main Page: onKeyDown()");
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The first press after start always passes this test, since exitTime begins at 0.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, R.string.toast_back_to_profile, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(getApplicationContext(), HomeProfile.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

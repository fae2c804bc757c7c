/*
 * Shows the saved device profiles from the local SQLite table as a searchable two-column grid and
 * checks which devices are online. A check pass first probes every profile in parallel, with an
 * HTTP GET and a reachability test per address. It then walks the list one profile at a time
 * through cursorCount, starting a Client request whose final queued state carries StatusOnline.
 * Outcomes come back as UpdateUIMessage objects through send_update_UI_message to updateUIHandler,
 * which writes the status row, updates the Profile and the banner counters, and moves on to the
 * next index. The static refreshStatus flag keeps one pass running at a time, and needRestartReq
 * defers a restart asked for by onStart until the current profile finishes.
 */
package com.Altabex.altabex.vigormesh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.Utilities.apm_discover_ap_utilities;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HomeProfile extends AppCompatActivity {

    private ImageView mSetupProfile;
    private RecyclerView mProfileListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView mEmptyProfileImg;
    private TextView mEmptyProfileText;
    private TextView mTotalProfileNum;
    private TextView mOnlineProfileNum;
    private TextView mOfflineProfileNum;
    private TabLayout mTabLayout;

    private ProfileAdapter mProfileAdapter = null;
    private SearchView mSearchView;
    private long exitTime = 0;

    private ProfileDataBaseHelper mProfileDataBaseHelper;                                           // database
    private final String mProfileTable = "profile_info";
    /**
     * Opened in onCreate and onRestart and closed in onStop and onDestroy; updateProfileNum and
     * updateProfileStatus reopen it if they find it closed.
     */
    private SQLiteDatabase db = null;
    /**
     * Shared by the query methods, each of which closes it when done; closeDatabase closes it
     * again if it was ever assigned.
     */
    private Cursor cursor = null;
    /**
     * Reused by every updateProfileStatus call; each call puts the same four keys, so no value
     * from an earlier call is left behind.
     */
    private final ContentValues mContentValues = new ContentValues();

    /**
     * True while a check pass is running. Being static, it is shared by every instance of this
     * screen, so a new instance sees a pass started by an earlier one.
     */
    public static boolean refreshStatus;

    private ArrayList<Profile> mProfileList = new ArrayList<>();
    /**
     * Index into mProfileList of the profile the sequential query is working on; every handler
     * case applies its result to this index.
     */
    private int cursorCount = 0;
    /**
     * Database _id of the profile at cursorCount, set by getProfileModel so the handler can update
     * the right row.
     */
    private int id;

    /**
     * Running totals shown in the banner. pingtoCheckOnline only adds to them, so every caller
     * zeroes them first.
     */
    private int online = 0;
    private int offline = 0;

    /**
     * Set by onStart when a pass is already running; the next handler result clears it, reloads
     * the list and starts over from index 0.
     */
    private boolean needRestartReq;

    private boolean isConnected = false;

    /**
     * Retry for the current index, built by getProfileModel on a first attempt and run by the
     * handler after one failed login.
     */
    private Callable<Void> loading_request;

    private static HomeProfile this_instance;

    private apm_discover_ap_utilities search_ap_service = null;
    private Intent search_ap = null;
    /**
     * Failed logins for the current profile; only a first attempt in getProfileModel resets it to
     * 0.
     */
    private int failCount = 0;
    public static boolean execute_discover_thread = true;
    public static ArrayList<general_property.ap_info> broadcastAP = new ArrayList<>();

    // ============================================================================================= Permission
    private static final int PERMISSION_REQUEST = 1;

    @SuppressLint("HandlerLeak")
    private final Handler updateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // message.obj must be an UpdateUIMessage; any other object makes this cast throw.
            UpdateUIMessage update_ui_message = (UpdateUIMessage) message.obj;
            switch (update_ui_message.getActionToDo()) {
                case AuthenticationComplete:
                    if (update_ui_message.isSuccessful()) {
                        Log.d("VigorAP", "HomeProfile: Authentication Succeed");
                    } else {
                        // With failCount at 0, a first failure makes it 1 and takes the retry
                        // branch below. A second failure makes it 2 and marks the profile offline.
                        failCount++;
                        if (failCount >= 2) {
                            Log.d("VigorAP", "HomeProfile: Authentication Failed");
                            // Saves the failure in the row for id with status "0", then gives the
                            // in-memory Profile the same offline values.
                            updateProfileStatus(id, "unknown", "unknown", "None", "0");
                            mProfileList.get(cursorCount).setConnecting(false);
                            mProfileList.get(cursorCount).setOnline(false);
                            mProfileList.get(cursorCount).setDeviceName("None");

                            // needRestartReq is set when onStart runs while a check is in
                            // progress. Instead of advancing to the next profile, the list is
                            // reloaded, the counters go back to zero and the current pass is abandoned.
                            if (needRestartReq) {
                                needRestartReq = false;
                                getProfileDataBase();
                                cursorCount = 0;
                                online = 0;
                                offline = 0;
                                mOnlineProfileNum.setText("Online 0");
                                mOfflineProfileNum.setText("Offline 0");
                            } else {
                                updateUI();
                                cursorCount = cursorCount + 1;
                                offline = offline + 1;
                                mOfflineProfileNum.setText("Offline " + offline);
                            }
                            // This re-probes every profile and counts online/offline again from
                            // each profile's online flag, so both counters start from zero.
                            online = 0;
                            offline = 0;
                            pingtoCheckOnline();
                        }
                        else {
                            try {
                                Log.d("VigorAP", "HomeProfile: Use hash PW retry");
                                // Runs getProfileModel for the same index with get_info_while_fail
                                // true. The new request is built without applying username,
                                // password and key to its device_info, and failCount and
                                // loading_request stay as they are. Any exception from the call is
                                // only logged.
                                loading_request.call();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("VigorAP", "HomeProfile: Device no response");
                            }
                        }
                    }

                    break;
                case DeviceNoResponse:
                    Log.d("VigorAP", "HomeProfile: Device no response");
                    // A missing reply gets no retry: the profile is marked offline at once, the
                    // same as after a second failed login.
                    updateProfileStatus(id, "unknown", "unknown", "None", "0");
                    mProfileList.get(cursorCount).setConnecting(false);
                    mProfileList.get(cursorCount).setOnline(false);
                    mProfileList.get(cursorCount).setDeviceName("None");

                    // Same deferred restart as in the login-failure branch: the list is reloaded
                    // and the pass restarts from index 0.
                    if (needRestartReq) {
                        needRestartReq = false;
                        getProfileDataBase();
                        cursorCount = 0;
                        online = 0;
                        offline = 0;
                        mOnlineProfileNum.setText("Online 0");
                        mOfflineProfileNum.setText("Offline 0");
                    } else {
                        updateUI();
                        cursorCount = cursorCount + 1;
                        offline = offline + 1;
                        mOfflineProfileNum.setText("Offline " + offline);
                    }
                    online = 0;
                    offline = 0;
                    pingtoCheckOnline();
                    break;

                case WiFiISNotAvailable:
                    Log.d("VigorAP", "HomeProfile: WiFi is not available.");
                    // Clearing refreshStatus ends the pass here without moving cursorCount. The
                    // next swipe refresh or onStart resets it to 0 and starts over.
                    refreshStatus = false;
                    for (int i = 0; i < mProfileList.size(); i++)
                    {
                        mProfileList.get(i).setConnecting(false);
                        mProfileList.get(i).setOnline(false);
                    }
                    // The offline label is set to the whole list size; the online label is left as
                    // it was.
                    mOfflineProfileNum.setText("Offline " + mProfileList.size());
                    updateUI();
                    break;

                case StatusOnline:
                    Log.d("VigorAP", "HomeProfile: Status Online.");
                    //-------------------------------------------------------------------
                    String OpMode = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Operation_Mode_AP");
                    String Model = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.ModelName");
                    String DeviceName = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.RouterName");
                    //-------------------------------------------------------------------
                    Boolean IsNoRoot = DataManager.getBooleanParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Central_AP_Management.EnableRootAP");
                    // The stored flag is the inverse of EnableRootAP: true there gives
                    // is_no_root_ap false.
                    general_property.is_no_root_ap = !IsNoRoot;
                    //-------------------------------------------------------------------
                    updateProfileStatus(id,OpMode,Model,DeviceName,"1");
                    //-------------------------------------------------------------------
                    mProfileList.get(cursorCount).setConnecting(false);
                    mProfileList.get(cursorCount).setOpMode(OpMode);
                    mProfileList.get(cursorCount).setModel(Model);
                    mProfileList.get(cursorCount).setDeviceName(DeviceName);
                    // Sets the flag whether or not the parallel probe had already marked this
                    // profile online.
                    mProfileList.get(cursorCount).setOnline(true);
                    //-------------------------------------------------------------------
                    if (needRestartReq) {
                        // After the reload, cursorCount is 0, so the getProfileModel call below
                        // starts the query over on the fresh list.
                        needRestartReq = false;
                        getProfileDataBase();
                        cursorCount = 0;
                        online = 0;
                        offline = 0;
                        mOnlineProfileNum.setText("Online 0");
                        mOfflineProfileNum.setText("Offline 0");
                    } else {
                        updateUI();
                        // cursorCount moves first so the call below gets the next index. online
                        // grows on top of the totals pingtoCheckOnline counted; updateProfileNum
                        // recounts from the flags when the pass ends.
                        cursorCount = cursorCount + 1;
                        online = online + 1;
                        mOnlineProfileNum.setText("Online " + online);
                    }
                    // Unlike the failure paths, a success goes straight to the next profile
                    // without probing again. Past the last index, getProfileModel ends the pass.
                    getProfileModel(cursorCount,false);                                             //Next Device Check get MAC and get Model
                    //-------------------------------------------------------------------
                    break;
                default:
                    Log.d("VigorAP", "HomeProfile: handle other situations");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_profile);

        BottomNavigationView mHomeBottomNav = (BottomNavigationView) findViewById(R.id.home_bottom_nav);
        mSetupProfile = (ImageView) findViewById(R.id.home_profile_setup_profile);
        mProfileListView = (RecyclerView) findViewById(R.id.home_profile_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.home_profile_refresh_layout);
        mSearchView = (SearchView) findViewById(R.id.home_profile_search);
        mEmptyProfileImg = (ImageView) findViewById(R.id.home_empty_profile_img);
        mEmptyProfileText = (TextView) findViewById(R.id.home_empty_profile_text);
        mTotalProfileNum = (TextView) findViewById(R.id.home_profile_banner_total_num);
        mOnlineProfileNum = (TextView) findViewById(R.id.home_profile_banner_online_num);
        mOfflineProfileNum = (TextView) findViewById(R.id.home_profile_banner_offline_num);
        mTabLayout = (TabLayout) findViewById(R.id.home_profile_tablayout);

        mTabLayout.setTabTextColors(
                getResources().getColor(R.color.unselected_gray),
                getResources().getColor(R.color.default_theme)
        );

        // Selecting the item before the listener is attached keeps this call from reaching the
        // listener below.
        mHomeBottomNav.setSelectedItemId(R.id.profile);                                             // selected profile
        mHomeBottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.profile:
                        break;

                    case R.id.search:
                        // Each other tab finishes this screen before opening its own, with no
                        // transition animation, so tabs replace one another instead of stacking.
                        finish();
                        startActivity(new Intent(getApplicationContext(), HomeSearch.class));
                        overridePendingTransition(0, 0);
                        break;

                    case R.id.about:
                        finish();
                        startActivity(new Intent(getApplicationContext(), HomeAbout.class));
                        overridePendingTransition(0, 0);
                        return true;

                    case R.id.connect:
                        finish();
                        startActivity(new Intent(getApplicationContext(), HomeConnect.class));
                        overridePendingTransition(0, 0);
                        return true;

                    case R.id.support:
                        finish();
                        startActivity(new Intent(getApplicationContext(), HomeSupport.class));
                        overridePendingTransition(0, 0);
                        return true;

                    default:
                        return false;
                }
                // Returning true shows the tapped item as selected; only the default case returns
                // false.
                return true;
            }
        });
        mSetupProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // profile_num is the row count from the last getProfileDataBase. With 10 stored
                // profiles the button shows the limit toast instead of opening setup.
                if (general_property.profile_num < 10) {
                    Intent intent = new Intent(HomeProfile.this, ProfileSetup.class);
                    HomeProfile.this.startActivity(intent);
                } else {
                    Toast.makeText(HomeProfile.this, R.string.profile_limit, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mEmptyProfileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-list picture is only shown when the table has no rows, so it opens
                // setup without the limit check.
                Intent intent = new Intent(HomeProfile.this, ProfileSetup.class);
                HomeProfile.this.startActivity(intent);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                // After one second the spinner is stopped. A new pass starts only when
                // refreshStatus shows none is running; otherwise the pull does nothing more.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (!refreshStatus) {

                            Log.d("VigorAP", "HomeProfile: onRefresh()");
                            // Reload, zero the counters, then probe: the same steps onStart takes
                            // when no pass is running.
                            getProfileDataBase();
                            refreshStatus = true;
                            cursorCount = 0;
                            online = 0;
                            offline = 0;
                            mOnlineProfileNum.setText("Online 0");
                            mOfflineProfileNum.setText("Offline 0");
                            pingtoCheckOnline();
                        }
                    }
                }, 1000);
            }
        });

        // Opened here so that getProfileDataBase in onStart, which runs after onCreate, has a
        // database to query.
        openDatabase();
        // The search field does not take focus when the screen opens.
        mSearchView.setFocusable(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d("VigorAP", "HomeProfile: onQueryTextSubmit()");
                hide_key_board();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d("VigorAP", "HomeProfile: onQueryTextChange()");
                if (mProfileAdapter != null) {
                    // Filters the current adapter by the typed text. Before the first adapter
                    // exists typing has no effect, and updateUI applies the query again to each
                    // new adapter.
                    mProfileAdapter.getFilter().filter(s);
                }
                return true;
            }
        });
        mProfileListView.setNestedScrollingEnabled(false);

        // ========================================================================================= Permission Checked
        if (HomeProfile.this.check_permissions()) {
            Log.d("VigorAP","HomeProfile: Start request_permissions checked");
        } else {
            // Permission is not granted yet
            HomeProfile.this.request_permissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabase();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closed each time the screen stops; onRestart reopens it and runs before onStart queries
        // the table again.
        closeDatabase();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        openDatabase();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.HomeProfile);

        // Records the instance that most recently started, for get_instance.
        this_instance = this;
        // A pass already running is not restarted here. needRestartReq makes the handler reload the
        // list and reset the counters when the current profile finishes.
        if (refreshStatus) {
            needRestartReq = true;
            // A new screen has no list of its own yet, so it loads one for the results to land in.
            if (mProfileList.isEmpty())
                getProfileDataBase();
        } else {
            //------------------------------------------------------------------------------------- Get database.
            getProfileDataBase();
            // Marking the pass as running before the probe stops a swipe refresh from starting a
            // second one meanwhile.
            refreshStatus = true;
            cursorCount = 0;
            online = 0;
            offline = 0;
            mOnlineProfileNum.setText("Online 0");
            mOfflineProfileNum.setText("Offline 0");

            mProfileListView.setClickable(false);

            //============================================================================================= Start to check device online.
            pingtoCheckOnline();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("VigorAP", "HomeProfile: onKeyDown()");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within two seconds leave the app. With exitTime 0, a press at 10000
            // ms shows the toast and stores 10000; a press at 11500 ms, 1500 ms later, opens
            // welcome_page.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(this, R.string.toast_leave_app, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(getApplicationContext(), welcome_page.class);
                // CLEAR_TOP removes screens stacked above an existing welcome_page; the CloseApp
                // extra is passed for that page to read.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CloseApp", true);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void pingtoCheckOnline() {

        // ============================================================================================ Create Executor Service
        ExecutorService executor = Executors.newFixedThreadPool(10);

        // ============================================================================================ For loop to register HTTP message
        for (Profile profile : mProfileList) {
            // Only the address goes into this URL, not the profile port, so the HTTP probe uses
            // the http default port 80.
            final String url = "http://" + profile.getIpDomainName();
            // Creating Runnable
            executor.execute(new PingHTTPRunnable(url,mProfileList));
        }

        // ============================================================================================= Creates List of PingTask
        List<Future<PingResult>> resultList = new ArrayList<>();
        // The reachability task is a second, independent check of the same address. A profile ends
        // up online if either check succeeds, and neither check sets one offline.
        for (Profile profile : mProfileList) {
            // Creating PingTask
            Callable<PingResult> callable = new PingTask(profile.getIpDomainName());
            // Submit Callable tasks to be executed by thread pool
            Future<PingResult> future = executor.submit(callable);
            // Add to the list to get result later
            resultList.add(future);
        }

        // ============================================================================================= What we do after executing Runnable and PingTask
        for (Future<PingResult> fut : resultList) {
            // get blocks until that task ends. Each PingTask returns a PingResult even on its own
            // errors, so exceptions here come from the wait, not from the probe.
            try {

                // Print result
                Log.d("VigorAP", "::" + fut.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ============================================================================================= Shut down the executor service
        executor.shutdown();
        // ============================================================================================= Wait until all threads are complete
        while (!executor.isTerminated()) {

        }
        // The PingHTTPRunnable tasks have no Future, so the wait for termination just before this
        // line is what waits for them. Once the pool has terminated, every probe has written its
        // result.
        Log.d("VigorAP", "\nFinished all threads");

        // Redraws with the flags the probes set before the counters are added up.
        updateUI();

        // Adds onto online and offline as they stand, which is why each caller zeroes them first.
        for (Profile p : mProfileList) {
            if (p.isOnline()) {
                online = online + 1;
            }
            else {
                offline = offline + 1;
            }
        }
        mOnlineProfileNum.setText("Online " + online);
        mOfflineProfileNum.setText("Offline " + offline);
        // The TR-069 pass then queries the profiles one by one from cursorCount. It clears
        // refreshStatus when it passes the end of the list, which allows the next swipe refresh or
        // onStart to start a new pass.
        getProfileModel(cursorCount, false);
    }

    private boolean is_connect_network() {
        Log.d("VigorAP","HomeProfile: is_connect_network()");
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(HomeProfile.this.CONNECTIVITY_SERVICE);
        Network network[] =  connectivityManager.getAllNetworks();
        boolean is_connect = false ;
        // The first connected non-mobile network decides the result and ends the scan. An empty
        // array gives false. Mobile networks count as not connected.
        for(Network temper_network : network)
        {
            NetworkInfo network_info = connectivityManager.getNetworkInfo(temper_network);
            if(network_info.isConnectedOrConnecting() && network_info.getType() != ConnectivityManager.TYPE_MOBILE)
            {
                is_connect = true ;
                break;
            }
            else
            {
                is_connect = false ;
            }
        }

        Log.d("VigorAP","HomeProfile: is_connect_network():" + Boolean.toString(is_connect));
        return is_connect;
    }
    //----------------------------------------------------------------------------------------------
    // discover device info by broadcasting
    //----------------------------------------------------------------------------------------------
    private void discoverDeviceByBroadcast() {
        Log.d("VigorAP","HomeProfile: discoverDeviceByBroadcast()");

        execute_discover_thread = true ;

        search_ap_service.home_profile_search_device_by_broadcast();
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    // update matching profiles with a discovered device
    //----------------------------------------------------------------------------------------------
    public void add_ap(general_property.ap_info ap )
    {
        // Both counters restart from zero because every profile is counted again below.
        online = 0;
        offline = 0;
        for(Profile p : mProfileList)
        {
            // A discovered device matches only a profile with the same address and a matching
            // role: Is_Router "0" pairs with type "AP", "1" with "Router". A match fills in
            // online, model, MAC and mode; profiles that do not match keep their flags.
            if(ap.IP.equals(p.getIpDomainName())
               && (ap.Is_Router.equals("0") && p.getDeviceType().equals("AP")
                  || ap.Is_Router.equals("1") && p.getDeviceType().equals("Router")))
            {
                p.setOnline(true);
                p.setModel(ap.Model);
                p.setMac(ap.MAC);
                p.setOpMode(ap.operaion_mode);
            }

            if (p.isOnline()) {
                online = online + 1;
            }
            else {
                offline = offline + 1;
            }
            // The labels are rewritten on each turn, so they end with the totals after the last
            // profile.
            mOnlineProfileNum.setText("Online " + online);
            mOfflineProfileNum.setText("Offline " + offline);
        }

        updateUI();
    }
    //----------------------------------------------------------------------------------------------

    public void updateProfileNum() {

        Log.d("VigorAP","HomeProfile: updateProfileNum()");
        online = 0;
        offline = 0;

        // Reopens the database if onStop has closed it.
        if (!db.isOpen()) {
            openDatabase();
        }
        // Only the row count of this query is used. The online and offline totals come from the
        // in-memory list instead.
        cursor = db.query(mProfileTable, new String[]{"*"}, null, null, null, null, null, null);
        int profileCount = cursor.getCount();

        switch (profileCount) {
            case 0:
                mEmptyProfileImg.setVisibility(View.VISIBLE);
                mEmptyProfileText.setVisibility(View.VISIBLE);
                mSetupProfile.setVisibility(View.GONE);
                mTotalProfileNum.setText("0 Network");
                mOnlineProfileNum.setText("Online 0");
                mOfflineProfileNum.setText("Offline 0");
                mTotalProfileNum.setText("1 Network");
                break;
            case 1:
                mTotalProfileNum.setText("1 Network");
                break;
            default:
                break;
        }

        mTotalProfileNum.setText(cursor.getCount()  +" " + "Networks");
        // Recounts from each profile's online flag, replacing the totals the pass built up step by
        // step.
        for (Profile p : mProfileList) {
            if (p.isOnline()) {

                online = online + 1;
            }
            else {
                offline = offline + 1;
            }

            mOnlineProfileNum.setText("Online " + online);
            mOfflineProfileNum.setText("Offline " + offline);
        }
        cursor.close();
    }

    private void updateUI() {

        Log.d("VigorAP","HomeProfile: updateUI()");
        // A new adapter is built from the current mProfileList on every redraw, so a list replaced
        // by getProfileDataBase shows up here.
        mProfileAdapter = new ProfileAdapter(mProfileList);
        mProfileListView.setLayoutManager(new GridLayoutManager(this, 2));
        mProfileListView.setAdapter(mProfileAdapter);

        // The new adapter starts unfiltered; applying a non-empty query again keeps the search
        // result after each redraw.
        if (!mSearchView.getQuery().toString().isEmpty()) {
            mProfileAdapter.getFilter().filter(mSearchView.getQuery());
        }
    }

    private void getProfileDataBase() {

        Log.d("VigorAP","HomeProfile: getProfileDataBase()");
        // Reads every row and column of the profile table.
        cursor = db.query(mProfileTable, new String[]{"*"}, null, null, null, null, null, null);
        // profile_num feeds the 10-profile limit on the add button.
        general_property.profile_num = cursor.getCount();
        // Profiles are rebuilt from the table each time. Anything still holding the previous list,
        // such as an older adapter, no longer changes this one.
        mProfileList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            mEmptyProfileImg.setVisibility(View.GONE);
            mEmptyProfileText.setVisibility(View.GONE);
            mSetupProfile.setVisibility(View.VISIBLE);

            // Singular label for exactly one row; otherwise the count followed by Networks.
            if (cursor.getCount() == 1) {
                mTotalProfileNum.setText("1 Network");
            } else {
                mTotalProfileNum.setText(cursor.getCount() + " Networks");
            }

            while (cursor.moveToNext()) {

                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                String profileName = cursor.getString(cursor.getColumnIndex("profile_name"));
                String deviceType = cursor.getString(cursor.getColumnIndex("profile_device_type"));
                String ipDomainName = cursor.getString(cursor.getColumnIndex("profile_ip_domain_name"));
                String MAC = cursor.getString(cursor.getColumnIndex("profile_mac"));
                int port = cursor.getInt(cursor.getColumnIndex("profile_port"));
                String username = cursor.getString(cursor.getColumnIndex("profile_username"));
                String password = cursor.getString(cursor.getColumnIndex("profile_password"));
                String OpMode = cursor.getString(cursor.getColumnIndex("profile_op_mode"));
                String Model = cursor.getString(cursor.getColumnIndex("profile_device_model"));
                String DeviceName = cursor.getString(cursor.getColumnIndex("profile_device_name"));
                String Status = cursor.getString(cursor.getColumnIndex("profile_status"));
                //----------------------------------------------------------------------------------
                Profile p = new Profile(profileName, deviceType, ipDomainName, port, username, password);
                p.setDeviceName(DeviceName);
                p.setMac(MAC);
                p.setId(_id);
                p.setOpMode(OpMode);
                p.setModel(Model);

                mProfileList.add(p);
            }

        } else {
            mEmptyProfileImg.setVisibility(View.VISIBLE);
            mEmptyProfileText.setVisibility(View.VISIBLE);
            mSetupProfile.setVisibility(View.GONE);
            mTotalProfileNum.setText("0 Network");
            mOnlineProfileNum.setText("Online 0");
            mOfflineProfileNum.setText("Offline 0");
        }
        // The grid is rebuilt here as well, so it matches the freshly loaded list even when no
        // pass follows.
        mProfileAdapter = new ProfileAdapter(mProfileList);
        mProfileListView.setLayoutManager(new GridLayoutManager(this, 2));
        mProfileListView.setAdapter(mProfileAdapter);
        cursor.close();
        hide_key_board();
    }

    private void getProfileModel(final int index,boolean get_info_while_fail) {

        Log.d("VigorAP","HomeProfile: getProfileModel()");
        // An index inside the list queries that profile. An index at or past the end, including 0
        // on an empty list, ends the pass.
        if (index < mProfileList.size()) {

            // -------------------------------------------------------------------------------------Build Connect device info
            mProfileList.get(index).setConnecting(true);
            device_info temper_device = new device_info();
            // Remembers which row the coming result belongs to, since the handler only knows
            // cursorCount.
            id = mProfileList.get(index).getId();
            // The model field is filled with the profile type, which create_fuu_key then checks
            // for "AP".
            temper_device.set_device_model(mProfileList.get(index).getDeviceType());                // Set device model
            temper_device.set_device_ip(mProfileList.get(index).getIpDomainName());                 // Set IP
            temper_device.set_device_mac(mProfileList.get(index).getMac());                         // Set MAC
            temper_device.set_device_port(mProfileList.get(index).getPort());                       // Set Port
            temper_device.set_device_device_operation_mode(mProfileList.get(index).getOpMode());    // Set OP mode

            // Credentials, the key and the HttpPacket statics are set only on a first attempt. A
            // retry builds a new device_info without them, while HttpPacket keeps what the first
            // attempt stored.
            if(!get_info_while_fail) {
                create_fuu_key(temper_device);                                                      // Create and set FUU key base on MAC
                temper_device.set_device_account(mProfileList.get(index).getUsername());            // Set username
                temper_device.set_device_pwd(mProfileList.get(index).getPassword());                // Set password
                HttpPacket.user_password = mProfileList.get(index).getPassword();
                HttpPacket.caller_dvi = temper_device;
            }

            // Any type containing "AP" gets the first path; all other types get the second.
            if (mProfileList.get(index).getDeviceType().contains("AP"))                             // Set device tr069 surfix url
                temper_device.set_device_tr069_suffix_url("/cwm/VigorApp.html");
            else
                temper_device.set_device_tr069_suffix_url("/cwm/CRN.html");

            //----------------------------------------------------------------------------------------Start command 2 device get Model info.
            mProfileList.get(index).setModel("unknown");
            // Placeholders shown while the query runs; the handler replaces them with real values
            // or the offline ones.
            mProfileList.get(index).setDeviceName("None");
            mProfileList.get(index).setOnline(false);
            updateUI();
            //--
            Queue<FSMStates> stateQueue = new LinkedList<>();
            // Only the exact type "AP" adds the first WLAN mode step. The other steps are queued
            // for every type and end with a Done state carrying StatusOnline, which the handler's
            // StatusOnline case handles.
            if (mProfileList.get(index).getDeviceType().equals("AP")) {
                stateQueue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetOPModeOfWlan, null));
            }
            //Middle device to get Model info.
            stateQueue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDeviceModel, null));
            //Middle device to get Main Status Online check.
            stateQueue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetMainDevice, null));
            //Middle device to check Group AP setting
            stateQueue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetGroupAPEnable, null));
            //Final action to do Status Online.
            stateQueue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.StatusOnline));
            String url;
            if (!temper_device.get_device_ip().equals(""))
                url = temper_device.get_tr069_url();
            else
                url = "https://" + temper_device.get_device_ip() + ":9069/" + "cwm/" + "VigorApp.html";
            // The outcome reaches updateUIHandler later, which calls this method again for the
            // next index.
            new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), stateQueue, true, HomeProfile.this), temper_device.get_tr069_protocol(), url, temper_device.get_device_mac(), temper_device.get_device_account(), temper_device.get_device_pwd(), true).start();

        } else {
            // The pass is over. cursorCount returns to 0, and clearing refreshStatus and
            // needRestartReq lets the next refresh or onStart begin a new pass.
            cursorCount = 0;
            updateUI();
            // The counts that the probe and the pass added up are taken again from the profiles.
            updateProfileNum();
            refreshStatus = false;
            needRestartReq = false;
        }
        // Only a first attempt resets failCount and stores a retry for this index; the retry
        // itself passes true and leaves both alone.
        if (!get_info_while_fail)
        {
            failCount = 0;
            loading_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    getProfileModel(index, true);
                    return null;
                }
            };
        }
    }

    /**
     * Writes one profile's latest query result into its row. The handler calls it with status "1"
     * on success and with "0" and placeholder values on failure.
     */
    private void updateProfileStatus(int temper_id , String type ,  String model ,  String name , String status) {

        if (!db.isOpen()) {
            openDatabase();
        }

        mContentValues.put("profile_op_mode", type);
        mContentValues.put("profile_device_model", model);
        mContentValues.put("profile_device_name", name);
        mContentValues.put("profile_status", status);

        // The row is chosen by _id; an id with no row updates nothing.
        db.update(mProfileTable, mContentValues, "_id = " + temper_id, null);
    }

    private void create_fuu_key(device_info temper_device)
    {
        Log.d("VigorAP","HomeProfile: create_fuu_key()");
        String fuu_key = "";
        String device_name = "";

        // The prefix depends on whether the profile type, copied into the model field, contains
        // "AP".
        if(temper_device.get_device_model().contains("AP"))
        {
            device_name = "AltaBex AP";
        }
        else
        {
            device_name = "Vigor Rout";
        }
        String temper_mac = "";
        // A MAC shorter than 12 characters is replaced by a fixed 12-character string, so the
        // substring calls below stay in range.
        if(temper_device.get_device_mac().length() >= 12)
        {
            temper_mac = temper_device.get_device_mac();
        }
        else
        {
            temper_mac = "000000000000";
        }

        // device prefix followed by the MAC bytes in reverse order, interleaved with fixed separators
        fuu_key = device_name + temper_mac.substring(10,12).toLowerCase() + "03"
                + temper_mac.substring(8,10).toLowerCase() + "16"
                + temper_mac.substring(6,8).toLowerCase() + "24"
                + temper_mac.substring(4,6).toLowerCase() + "23"
                + temper_mac.substring(2,4).toLowerCase() + "20"
                + temper_mac.substring(0,2).toLowerCase();


        // Example: MAC "A1B2C3D4E5F6" gives the prefix followed by f603e516d424c323b220a1. Only
        // the first 12 characters of a longer MAC are used.
        temper_device.set_fuu_key(fuu_key);
    }

    public void send_update_UI_message(UpdateUIMessage message)
    {
        Log.d("VigorAP","HomeProfile: send_update_UI_message()");
        // Wraps the result in a Message. Sending it through updateUIHandler runs handleMessage on
        // the handler's thread, whichever thread called this.
        Message temper_message = new Message();
        temper_message.obj = message;
        updateUIHandler.sendMessage(temper_message);
    }

    public static HomeProfile get_instance()
    {
        if(HomeProfile.this_instance == null)
        {
            HomeProfile.this_instance = new HomeProfile();
        }
        return HomeProfile.this_instance;
    }

    private void openDatabase() {

        Log.d("VigorAP","HomeProfile: openDatabase()");
        // A new helper is created on every open, including the reopen after onStop.
        mProfileDataBaseHelper = new ProfileDataBaseHelper(this);
        db = mProfileDataBaseHelper.getWritableDatabase();
    }

    private void closeDatabase() {

        Log.d("VigorAP","HomeProfile: closeDatabase()");
        // Closes the shared cursor if one was ever assigned, then the database.
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }

    // ============================================================================================== Hide key board, deFocusView
    public void hide_key_board() {

        Log.d("VigorAP","HomeProfile: hide_key_board()");

        // The keyboard is tied to whichever view has focus; with no focused view there is nothing
        // to hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            methodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Clearing focus keeps the search field from bringing the keyboard back.
        mSearchView.clearFocus();
    }
	// ---------------------------------------------------------------------------------------hide key board, deFocusView


    // ============================================================================================= Permission
    public boolean check_permissions()
    {
        Log.d("VigorAP","check_permissions()");
        int CAMERA = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // True only when both permissions are granted.
        return CAMERA == PackageManager.PERMISSION_GRANTED && ACCESS_FINE_LOCATION == PackageManager.PERMISSION_GRANTED;
    }

    private void request_permissions() {
        Log.d("VigorAP","Login Page: request_permissions()");
        // Asks for both at once under PERMISSION_REQUEST, the code onRequestPermissionsResult
        // checks for.
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                },
                PERMISSION_REQUEST
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST ) {
            if (grantResults.length > 0) {
                boolean camera_granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean fine_location_granted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                // One toast when both are granted, another when either is denied.
                if (camera_granted && fine_location_granted ) {
                    Toast.makeText(this, getResources().getString(R.string.toast_GPS_permission_granted), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.toast_GPS_permission_denied), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Result of one reachability task: the address and a code, 200 when reachable, -401 when not
     * and -1 on an exception. It is only written to the log.
     */
    public class PingResult {
        private String ipAddress;
        private int resultCode;

        public PingResult(String _ipAddress, int _resultCode) {
            ipAddress = _ipAddress;
            resultCode = _resultCode;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public int getResultCode() {
            return resultCode;
        }

        @Override
        public String toString() {
            return "Ping IpAddress :: " + ipAddress + " Result Code : " + resultCode;
        }
    }

    /**
     * Static, so it works on the list passed in rather than the activity field; pingtoCheckOnline
     * passes mProfileList as it stood when the probe began.
     */
    public static class PingHTTPRunnable implements Runnable {
        private final String url;
        private ArrayList<Profile> profileList = new ArrayList<>();
        PingHTTPRunnable(String _url , ArrayList<Profile> _profileList) {
            url = _url;
            profileList = _profileList;
        }
        @Override
        public void run() {
            HttpURLConnection urlConnect;
            String status;
            try {
                // The one-second limit covers connecting only.
                urlConnect = (HttpURLConnection) new URL(url).openConnection();
                urlConnect.setRequestMethod("GET");
                urlConnect.setConnectTimeout(1000);
                urlConnect.connect();
                int responseCode = urlConnect.getResponseCode();
                // Only HTTP 200 marks matching profiles online; other codes and exceptions are
                // logged and change nothing.
                if (responseCode == 200) {
                    status = "-> Ping Success  <-Code: " + responseCode;

                    for(int i = 0 ; i<profileList.size() ; i++)
                    {

                        // Removing the scheme gives back the stored address, so every profile with
                        // that address is marked.
                        if(profileList.get(i).getIpDomainName().equals(url.replaceAll("http://","")))
                            profileList.get(i).setOnline(true);
                    }



                } else {
                    status = "-> Ping Warning <-Code: " + responseCode;
                }

            } catch (Exception e) {
                status = "-> Ping Danger <-Wrong domain - Exception: " + e.getMessage();
            }
            Log.d("VigorAP",  url + "\tStatus:" + status);
        }
    }

    /**
     * Inner class, so it writes to the activity's current mProfileList from a pool thread.
     */
    public class PingTask implements Callable<PingResult> {
        private String ipAddress;
        public PingTask(String _ipAddress) {
            ipAddress = _ipAddress;
        }

        @Override
        public  PingResult call() {
            try {
                int resultCode;
                // Waits up to 1000 ms for the address to answer; a name that does not resolve
                // throws and yields code -1.
                if (InetAddress.getByName(ipAddress).isReachable(1000))
                    resultCode = 200;
                else
                    resultCode = -401;

                // Set Profile status online checking
                if (resultCode == 200) {

                    // Every profile with this address is marked online; a failed check leaves
                    // profiles as they are.
                    for (int i = 0; i < mProfileList.size(); i++) {
                        if (mProfileList.get(i).getIpDomainName().equals(ipAddress))
                            mProfileList.get(i).setOnline(true);
                    }
                }
                return new PingResult(ipAddress , resultCode);
            } catch (Exception e) {
                e.printStackTrace();
                return new PingResult(ipAddress , -1);
            }
        }
    }
}

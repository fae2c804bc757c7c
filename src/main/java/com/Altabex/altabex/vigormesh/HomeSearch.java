/*
 * Shows the devices found on the local network, sorted into three lists: access points, routers
 * and switches, with a search box that filters all three at once. onCreate binds the
 * apm_discover_ap_utilities service, and once it connects a broadcast discovery starts if a
 * non-mobile network is up. Each reported device is passed to add_ap, which stores it in a map
 * keyed by model and IP. updateUI then rebuilds the string lists from that map, marks devices that
 * match a saved profile by MAC, and set_data_to_adapter puts new adapters on the RecyclerViews.
 * Most state is static, so the static helpers work through the views and Context of the last
 * activity created.
 */
package com.Altabex.altabex.vigormesh;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Utilities.adapter_discover_ap_list;
import com.Altabex.altabex.vigormesh.Utilities.apm_discover_ap_utilities;
import com.Altabex.altabex.vigormesh.Utilities.data_transfer_interface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeSearch extends AppCompatActivity implements data_transfer_interface{
    /**
     * Holds every discovered device as a display row, whatever its type; updateUI replaces this
     * list and the three typed lists with new objects each time rather than clearing them.
     */
    public static List<String> all_device_list = new ArrayList<String>();
    public static List<String> ap_list = new ArrayList<String>();
    public static List<String> router_list = new ArrayList<String>();
    public static List<String> switch_list = new ArrayList<String>();
    /**
     * Set to true just before each broadcast search, and to false when the activity stops or the
     * search box gains or loses focus.
     */
    public static boolean execute_discover_thread = true;

    private static Wifi_admin m_Wifi_admin;
    /**
     * Discovered devices keyed by "Model(IP)", so a device that reports again under the same model
     * and IP replaces its earlier entry instead of being added twice.
     */
    private static HashMap<String,general_property.ap_info> m_ap_list_map;

    /**
     * These adapters are rebuilt by set_data_to_adapter whenever the lists change, so any filter
     * state held by an old adapter is lost unless it is applied again.
     */
    private static adapter_discover_ap_list ap_list_adapter;
    private static adapter_discover_ap_list router_list_adapter;
    private static adapter_discover_ap_list switch_list_adapter;

    public static RelativeLayout m_home_search_ap_layout;
    public static RecyclerView m_search_ap_list;
    public static RelativeLayout m_home_search_router_layout;
    private static RecyclerView m_search_router_list;
    public static RelativeLayout m_home_search_switch_layout;
    private static RecyclerView m_search_switch_list;

    public static TextView m_home_search_ap_counting;
    public static TextView m_home_search_router_counting;
    public static TextView m_home_search_switch_counting;
    public static RelativeLayout m_home_search_ap_title_layout;
    public static RelativeLayout m_home_search_router_title_layout;
    public static RelativeLayout m_home_search_switch_title_layout;
    private LinearLayout m_home_search_device_number_layout;

    private static SearchView m_home_search_search;

    private SwipeRefreshLayout m_home_search_swipe_refresh_layout;
    private apm_discover_ap_utilities search_ap_service = null;
    private Intent search_ap = null;
    private static boolean is_ap_selected = false;

    /**
     * The most recent instance of this activity; getContext returns it so that the static methods
     * can reach resources, toasts and the database.
     */
    private static Context m_home_search;

    /**
     * Time of the last back press that showed the leave-app toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long exitTime = 0;
    /**
     * The result of bindService, used to decide whether onStop must unbind and whether onStart
     * must bind again.
     */
    private boolean isConnected = false;

    //-- Override Function Region -- //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VigorAP","HomeSearch: onCreate()");
        setContentView(R.layout.activity_home_search);
        // The flag is cleared on every create and start of this screen, so another screen can tell
        // it was not reached from the setup group.
        general_property.getFromMainSetupGroup = false;
        m_home_search = this;
        //Bottom Nav process
        final BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.home_bottom_nav);
        bottomNavigationView.setSelectedItemId(R.id.search);
        // Every tab other than the current one finishes this activity and then opens its own
        // screen with no transition animation; the search tab returns true without doing anything,
        // and any unknown id returns false.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId())
                {
                    case R.id.connect:
                        finish();
                        startActivity(new Intent(getApplicationContext() ,HomeConnect.class));
                        overridePendingTransition(0,0);
                        return true;

                    case R.id.search:

                        return true;

                    case R.id.profile:
                        finish();
                        startActivity(new Intent(getApplicationContext() ,HomeProfile.class));
                        overridePendingTransition(0,0);
                        return true;

                    case R.id.support:
                        finish();
                        startActivity(new Intent(getApplicationContext() ,HomeSupport.class));
                        overridePendingTransition(0,0);
                        return true;

                    case R.id.about:
                        finish();
                        startActivity(new Intent(getApplicationContext() ,HomeAbout.class));
                        overridePendingTransition(0,0);
                        return true;
                }
                return false;
            }
        });
        // Widget setting
        m_home_search_swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.home_search_swipe_refresh_layout);

        m_home_search_search = (SearchView) findViewById(R.id.home_search_search);
        m_home_search_device_number_layout = (LinearLayout) findViewById(R.id.home_search_device_number);

        m_home_search_ap_layout = (RelativeLayout) findViewById(R.id.home_search_ap_layout);
        m_home_search_router_layout = (RelativeLayout) findViewById(R.id.home_search_router_layout);
        m_home_search_switch_layout = (RelativeLayout) findViewById(R.id.home_search_switch_layout);
        m_search_ap_list = (RecyclerView) findViewById(R.id.home_search_ap_list);
        m_search_router_list = (RecyclerView) findViewById(R.id.home_search_router_list);
        m_search_switch_list = (RecyclerView) findViewById(R.id.home_search_switch_list);
        m_home_search_ap_counting = (TextView) findViewById(R.id.home_search_ap_counting);
        m_home_search_router_counting = (TextView) findViewById(R.id.home_search_router_counting);
        m_home_search_switch_counting = (TextView) findViewById(R.id.home_search_switch_counting);
        m_home_search_ap_title_layout = (RelativeLayout) findViewById(R.id.home_search_ap_title_layout);
        m_home_search_router_title_layout = (RelativeLayout) findViewById(R.id.home_search_router_title_layout);
        m_home_search_switch_title_layout = (RelativeLayout) findViewById(R.id.home_search_switch_title_layout);

        // A new map is created here, so no earlier results are carried into a newly created
        // activity.
        m_Wifi_admin = new Wifi_admin(this);
        m_ap_list_map = new HashMap<String, general_property.ap_info>();

        search_ap_service = null;
        search_ap = new Intent(this, apm_discover_ap_utilities.class);

        // Discovery does not start here: it starts in onServiceConnected, once the binder is
        // available.
        isConnected = bindService(search_ap, service_connection, Context.BIND_AUTO_CREATE);
        set_data_to_adapter();
        // Nested scrolling is turned off on the three lists so they scroll with the outer layout
        // rather than on their own.
        m_search_ap_list.setNestedScrollingEnabled(false);
        m_search_router_list.setNestedScrollingEnabled(false);
        m_search_switch_list.setNestedScrollingEnabled(false);

        m_home_search_device_number_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The profile count comes from the last getProfileDataBase run, so the limit of 10
                // is checked against the table as it was at the last UI refresh; below it,
                // ProfileSetup opens with an empty model name, otherwise a toast shows the limit.
                if(general_property.profile_num < 10)
                {
                    Intent intent = new Intent(HomeSearch.this, ProfileSetup.class);
                    intent.putExtra( "discover_device_adapter_selected_model_name","");
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(HomeSearch.this,R.string.profile_limit,Toast.LENGTH_SHORT).show();
                }
            }
        });

        m_home_search_swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the UI thread, so after 500 ms the spinner is stopped
                // and a new discovery starts on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("VigorAP","HomeSearch: onRefresh()");
                        m_home_search_swipe_refresh_layout.setRefreshing(false);
                        discoverDeviceAgain();
                    }
                }, 500);
            }
        });

        m_home_search_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d("VigorAP","HomeSearch: onQueryTextSubmit()");
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d("VigorAP","HomeSearch: onQueryTextChange()");
                // For a non-empty query the counters are reset to "0" and each list gets its own
                // filter from the adapter: getFilter for APs, getSecondFilter for routers,
                // getThirdFilter for switches.
                if(!s.equals(""))
                {
                    m_home_search_ap_counting.setText("0");
                    m_home_search_router_counting.setText("0");
                    m_home_search_switch_counting.setText("0");
                    ap_list_adapter.getFilter().filter(s);
                    router_list_adapter.getSecondFilter().filter(s);
                    switch_list_adapter.getThirdFilter().filter(s);
                }
                else
                {
                    // An empty query rebuilds all three adapters from the full lists, which
                    // removes the filtering.
                    set_data_to_adapter();
                }
                return true;
            }
        });
        m_home_search_search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("VigorAP","HomeSearch: onFocusChange()");
                // This runs on both gaining and losing focus, since hasFocus is not checked.
                execute_discover_thread = false;
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP","HomeSearch: onStart()");
        general_property.getFromMainSetupGroup = false;
        // The service is unbound in onStop, so it is bound again when the screen returns.
        if(!isConnected)
        {
            // The map is cleared just above this point, so the inner block runs whenever the
            // service is already bound; a returning screen only warns about Wi-Fi here and does
            // not start a new search.
            isConnected = bindService(search_ap, service_connection, Context.BIND_AUTO_CREATE);
        }
        if(m_ap_list_map.size() != 0)
        {
            m_ap_list_map.clear();
        }
        if(m_ap_list_map.size() == 0)
        {
            if(search_ap_service != null)
            {
                if(!is_connect_network())
                {
                    Log.d("VigorAP","HomeSearch: onStart() WiFi is disconnected");
                    Toast.makeText(HomeSearch.this, getResources().getString(R.string.toast_check_wifi_states), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("VigorAP","HomeSearch: onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("VigorAP","HomeSearch: onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is set before the unbind; the next discovery sets it to true again in
        // discoverDeviceByBroadcast.
        execute_discover_thread = false;
        if(isConnected)
        {
            // isConnected is set to false after unbinding so that onStart binds again and a second
            // onStop does not unbind twice.
            unbindService(service_connection);
            isConnected = false;
        }
        Log.d("VigorAP","HomeSearch: onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP","HomeSearch: On Destroy");
    }

    public static Context getContext()
    {
        return m_home_search;
    }

    /**
     * Returns true as soon as any network is connected or connecting and is not of the mobile
     * type, which covers Wi-Fi and Ethernet alike; with no networks at all the loop does not run
     * and the result is false.
     */
    private boolean is_connect_network()
    {
        Log.d("VigorAP","HomeSearch: is_connect_network()");
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        NetworkInfo networkInfo;
        for(int i = 0 ; i < networks.length ; i++)
        {
            networkInfo = connectivityManager.getNetworkInfo(networks[i]);
            // The else branch only resets result to false, since the loop breaks on the first
            // match and cannot undo a true.
            if(networkInfo.isConnectedOrConnecting() && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)
            {
                result = true; //WiFi Connect
                break;
            }
            else
            {
                result = false;
            }
        }
        Log.d("VigorAP","HomeSearch: is_connect_network():"+ Boolean.toString(result));
        return result;
    }

    public static void add_ap(general_property.ap_info selected_ap)
    {
        String key = selected_ap.Model+"("+selected_ap.IP+")";
        Log.d("VigorAP","HomeSearch: add_ap() : key="+key);
        // If the key already exists, its operating mode is brought in line with the new report;
        // the put below then replaces the entry with selected_ap anyway.
        if(m_ap_list_map.get(key) != null)
        {
            if(!m_ap_list_map.get(key).operaion_mode.equals(selected_ap.operaion_mode))
            {
                m_ap_list_map.get(key).operaion_mode = selected_ap.operaion_mode;
            }
        }
        Log.d("VigorAP","HomeSearch: m_ap_list_map Add Mac:"+selected_ap.MAC+" Size:"+m_ap_list_map.size()+" Model Name:"+selected_ap.Model);
        m_ap_list_map.put(key,selected_ap);

        // The whole UI is rebuilt for each device that is added, and this includes a database read
        // of all profiles.
        updateUI();
    }

    static void updateUI() {
        Log.d("VigorAP","HomeSearch: updateUI()");
        // Profiles are read again on every refresh, so a profile saved since the last refresh
        // marks its device straight away, and profile_num is updated as a side effect.
        ArrayList<Profile> profiles = getProfileDataBase();
        // An empty map gives only a toast and leaves the lists and adapters as they were.
        if (m_ap_list_map.size() == 0){
            // need to give user feedback
            Toast.makeText(getContext(),getContext().getResources().getString(R.string.toast_search_device_again), Toast.LENGTH_SHORT).show();
        }else {
            // New list objects are created, not cleared, so the adapters built before this point
            // still point at the old lists until set_data_to_adapter swaps them.
            ap_list = new ArrayList<String>();
            router_list = new ArrayList<String>();
            switch_list = new ArrayList<String>();
            all_device_list = new ArrayList<String>();

            // HashMap iteration order is not defined, so the rows do not come out in the order in
            // which devices were found.
            Iterator iter = m_ap_list_map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object val = entry.getValue();
                int is_profile = 0;
                // we need to check if the value is a profile or not
                for (Profile p: profiles
                        ) {
                    // The match is an exact, case-sensitive string compare on MAC; is_profile
                    // becomes 1 on the first match and stays 0 when there are no profiles.
                    if(p.getMac().equals(((general_property.ap_info) val).MAC))
                    {
                        is_profile = 1;
                        break;
                    }
                    else
                    {
                        is_profile = 0;
                    }
                }

                // Is_Router "0" goes to the AP list, "1" to the router list, and any other value,
                // null excepted, to the switch list.
                if (((general_property.ap_info) val).Is_Router.equals("0")) {
                    ap_list.add(((general_property.ap_info) val).Model + "(" + ((general_property.ap_info) val).IP + ") "
                            + ((general_property.ap_info) val).operaion_mode + "(" + ((general_property.ap_info) val).Is_Router + ")"+ ((general_property.ap_info) val).MAC+"("+ is_profile +")"+((general_property.ap_info) val).HTTPS_Port);
                } else if (((general_property.ap_info) val).Is_Router.equals("1")) {
                    router_list.add(((general_property.ap_info) val).Model + "(" + ((general_property.ap_info) val).IP + ") "
                            + ((general_property.ap_info) val).operaion_mode + "(" + ((general_property.ap_info) val).Is_Router + ")"+ ((general_property.ap_info) val).MAC+"("+ is_profile +")"+((general_property.ap_info) val).HTTPS_Port);
                } else {
                    switch_list.add(((general_property.ap_info) val).Model + "(" + ((general_property.ap_info) val).IP + ") "
                            + ((general_property.ap_info) val).operaion_mode + "(" + ((general_property.ap_info) val).Is_Router + ")"+ ((general_property.ap_info) val).MAC+"("+ is_profile +")"+((general_property.ap_info) val).HTTPS_Port);
                }
                all_device_list.add(((general_property.ap_info) val).Model + "(" + ((general_property.ap_info) val).IP + ") "
                        + ((general_property.ap_info) val).operaion_mode + "(" + ((general_property.ap_info) val).Is_Router + ")"+ ((general_property.ap_info) val).MAC+"("+ is_profile +")"+((general_property.ap_info) val).HTTPS_Port);

            }

            // The adapters are rebuilt only after all four lists are complete, so the views never
            // show a list that is half built.
            set_data_to_adapter();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d("VigorAP","HomeSearch: onKeyDown()");
        // A second back press within 2000 ms of the toast closes the app; for example, a press at
        // t shows the toast, and a press at t+1500 opens welcome_page, while one at t+2500 only
        // shows the toast again.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            if ((System.currentTimeMillis() - exitTime) > 2000)
            {
                Toast.makeText(this, R.string.toast_leave_app, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }
            else
            {
                Intent intent = new Intent(getApplicationContext(), welcome_page.class);   //关键是在这里设置参数
                // CLEAR_TOP removes the activities above welcome_page, and the CloseApp extra is
                // handed to that page.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CloseApp", true);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter callback: it ignores the passed value and only sets is_ap_selected.
     */
    @Override
    public void setValues(String mValues) {
        is_ap_selected = true;
    }
    //-- End of Override Function Region  -- //

    //-- User Define Function Region -- //
    private void discoverDeviceAgain() {
        // Counters are reset and a fresh map is made, so devices that no longer answer drop out;
        // the lists on screen stay as they are until the first new add_ap triggers updateUI.
        Log.d("VigorAP","HomeSearch: discoverDeviceAgain()");
        m_home_search_ap_counting.setText("0");
        m_home_search_router_counting.setText("0");
        m_home_search_switch_counting.setText("0");
        m_Wifi_admin = new Wifi_admin(this);
        m_ap_list_map = new HashMap<String, general_property.ap_info>();
        discoverDeviceByBroadcast();
    }

    /**
     * The binder is cast to apm_discover_ap_utilities.local_binder, so the service has to run in
     * the same process as this activity.
     */
    private ServiceConnection service_connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            apm_discover_ap_utilities.local_binder binder  = (apm_discover_ap_utilities.local_binder)iBinder;
            search_ap_service = binder.get_service();
            if(search_ap_service != null)
            {
                Log.d("VigorAP","HomeSearch: search_ap_service is bonded successfully");
                // Discovery starts only when a non-mobile network is up; otherwise the user gets a
                // toast and the lists stay empty until a pull to refresh.
                if(!is_connect_network())
                {
                    Toast.makeText(HomeSearch.this, getResources().getString(R.string.toast_check_wifi_states), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    discoverDeviceByBroadcast();
                }
            }
            else
            {
                Log.d("VigorAP","HomeSearch: search_ap_service is bonded Failed");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            Log.d("VigorAP","HomeSearch: search_ap_service onServiceDisconnected()"+componentName.getClassName());
        }
    };

    private void discoverDeviceByBroadcast() {
        Log.d("VigorAP","HomeSearch: discoverDeviceByBroadcast()");
        // Requires search_ap_service to be set, so it can only be used after onServiceConnected
        // has run; the flag is raised before the search call.
        execute_discover_thread = true;
        search_ap_service.search_device_by_brocast();
    }


    /**
     * Each call builds three new adapters around the current static lists, and casts the saved
     * Context to data_transfer_interface, which this activity implements.
     */
    private static void set_data_to_adapter() {
        Log.d("VigorAP","HomeSearch: set_data_to_adapter()");
        ap_list_adapter = new adapter_discover_ap_list(getContext(),ap_list, (data_transfer_interface) getContext());
        m_search_ap_list.setLayoutManager(new LinearLayoutManager(getContext()));
        m_search_ap_list.setAdapter(ap_list_adapter);

        router_list_adapter = new adapter_discover_ap_list(getContext(),router_list, (data_transfer_interface) getContext());
        m_search_router_list.setLayoutManager(new LinearLayoutManager(getContext()));
        m_search_router_list.setAdapter(router_list_adapter);

        switch_list_adapter = new adapter_discover_ap_list(getContext(),switch_list, (data_transfer_interface) getContext());
        m_search_switch_list.setLayoutManager(new LinearLayoutManager(getContext()));
        m_search_switch_list.setAdapter(switch_list_adapter);

        // A query already typed in is applied again to the new adapters, so results that arrive
        // during a search stay filtered.
        if(m_home_search_search.getQuery().toString().isEmpty() == false)
        {
            ap_list_adapter.getFilter().filter(m_home_search_search.getQuery());
            router_list_adapter.getSecondFilter().filter(m_home_search_search.getQuery());
            switch_list_adapter.getThirdFilter().filter(m_home_search_search.getQuery());
        }

        // Each title is hidden or shown based on the full list, not the filtered one, so a section
        // title can stay visible while its filtered list is empty.
        if(ap_list.isEmpty())
        {
            m_home_search_ap_title_layout.setVisibility(View.GONE);
        }
        else
        {
            m_home_search_ap_title_layout.setVisibility(View.VISIBLE);
        }

        if(router_list.isEmpty())
        {
            m_home_search_router_title_layout.setVisibility(View.GONE);
        }
        else
        {
            m_home_search_router_title_layout.setVisibility(View.VISIBLE);
        }

        if(switch_list.isEmpty())
        {
            m_home_search_switch_title_layout.setVisibility(View.GONE);
        }
        else
        {
            m_home_search_switch_title_layout.setVisibility(View.VISIBLE);
        }
    }

    private static ArrayList<Profile> getProfileDataBase()
    {
        Log.d("VigorAP","HomeSearch: getProfileDataBase()");
        int id;
        String profile_name,profile_device_type, profile_ip_domain_name,profile_mac,profile_username,profile_password,profile_device_name,profile_op_mode;
        int profile_port;
        String profile_device_model;
        // Every column of every row in profile_info is read; no selection, ordering or limit is
        // applied.
        ProfileDataBaseHelper helper = new ProfileDataBaseHelper(HomeSearch.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query 		//qurey the profile info table in database
                (
                        "profile_info",			//The table name to compile the query against.
                        new String[]{"*"},			//A list of which columns to return. Passing null will return all columns, which is discouraged to prevent reading data from storage that isn't going to be used.
                        null,                       //A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE itself).
                        null,                       //You may include ?s in selection, which will be replaced by the values from selectionArgs, in order that they appear in the selection.
                        null,                       //A filter declare how to group rows, formatted as an SQL GROUP BY clause (excluding the GROUP BY itself)
                        null,                       //A filter declare which row groups to include in the cursor, if row grouping is being used, formatted as an SQL HAVING clause (excluding the HAVING itself).
                        null,                       //How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself).
                        null                        //Limits the number of rows returned by the query, formatted as LIMIT clause.
                );
        // The row count is stored globally as profile_num, and the profile limit check in onCreate
        // uses it.
        general_property.profile_num = c.getCount();
        ArrayList<Profile> profileArrayList = new ArrayList<Profile>();
        // Columns are looked up by name for each row; with no rows, an empty list is returned.
        if(c.getCount() > 0)
        {
            while (c.moveToNext())// list all data
            {
                id = c.getInt(c.getColumnIndex("_id"));
                profile_name = c.getString(c.getColumnIndex("profile_name"));
                profile_device_type = c.getString(c.getColumnIndex("profile_device_type"));
                profile_ip_domain_name = c.getString(c.getColumnIndex("profile_ip_domain_name"));
                profile_mac = c.getString(c.getColumnIndex("profile_mac"));
                profile_port = c.getInt(c.getColumnIndex("profile_port"));
                profile_username = c.getString(c.getColumnIndex("profile_username"));
                profile_password = c.getString(c.getColumnIndex("profile_password"));
                profile_op_mode = c.getString(c.getColumnIndex("profile_op_mode"));
                profile_device_model = c.getString(c.getColumnIndex("profile_device_model"));
                profile_device_name = c.getString(c.getColumnIndex("profile_device_name"));

                // Each Profile is built from the six constructor fields, and device name, MAC, id,
                // operating mode and model are then set on it.
                Profile profile = new Profile(profile_name,profile_device_type, profile_ip_domain_name ,profile_port, profile_username ,profile_password);
                profile.setDeviceName(profile_device_name);
                profile.setMac(profile_mac);
                profile.setId(id);
                profile.setOpMode(profile_op_mode);
                profile.setModel(profile_device_model);
                profileArrayList.add(profile);
            }
        }
        // The cursor is closed before the database, and both are closed before returning, so each
        // call opens and releases its own connection.
        c.close();
        db.close();
        return profileArrayList;
    }
    //-- End of User Define Function Region -- //
}

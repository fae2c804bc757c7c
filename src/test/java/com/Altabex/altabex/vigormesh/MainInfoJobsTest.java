/*
 * Robolectric tests that log in through Login_page and then drive main_info and the screens it
 * starts, against an AccessPoint the tests read and write by parameter name. logIn gets main_info,
 * next takes the intent that an activity started last and builds that screen from it, and show
 * records every controller so tearDown can pause and stop it before stopping the AP. Writing
 * OPMODE before logIn decides which search screen main_info opens: main_show_search_new_device by
 * default, search_for_pure_ap_re for "AP", and main_ap_discover for "Range_Extender". Several
 * steps wait until Constants.ConnectionLock has its one permit free again, so that no session
 * started by the previous step still holds the connection when the next step begins.
 */
package com.Altabex.altabex.vigormesh;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * main_info, reached through Login_page: its drawer, refresh, speed test, setup hub, web page and
 * lists, and its search by the AP's mode: mesh nodes to add (Mesh Root), an uplink (Range
 * Extender), the phone's scan (AP).
 */
@RunWith(RobolectricTestRunner.class)
public class MainInfoJobsTest {
    /**
     * Prefix of the AP's mesh status parameters; tests append names such as MeshDeleteNodes,
     * AddList or GroupStatus to it.
     */
    private static final String MESH = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.";
    /**
     * Operation-mode parameter; its value picks which screens main_info offers and what summary it
     * shows.
     */
    private static final String OPMODE = "InternetGatewayDevice.X_00507F_Operation_Mode_AP";
    private AccessPoint ap;
    /**
     * Every screen built through show, of any Activity type, stopped in order by tearDown.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ap = startAccessPoint("admin");
        setWifiConnected(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        bindDiscoveryService();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop();
        }
        stopAccessPoint(ap);
    }

    @Test
    public void drawerAboutOpensAppInformation() {
        // The About entry is fired through the drawer menu's performIdentifierAction rather than
        // through a click on the drawer view.
        main_info info = logIn();
        ((NavigationView) info.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_about_app, 0);
        next(info, main_setup_app_information.class);
    }

    @Test
    public void reloadAndSwipeShowTheMeshAsItIsNow() throws Exception {
        main_info info = logIn();
        TextView total = info.findViewById(R.id.main_total_device_num);
        // Baseline before the mesh is changed: two devices.
        assertEquals("2", total.getText().toString());

        // Once the AP's MeshDeleteNodes parameter is written, the toolbar reload must bring the
        // total down from 2 to 1.
        ap.set(MESH + "MeshDeleteNodes", "1,00:50:7F:AA:10:02");
        info.findViewById(R.id.my_toolbar_reload).performClick();
        waitUntil("the reload", () -> total.getText().toString().equals("1"));

        // After AddList is written, the total is only expected to return to 2 after the swipe
        // refresh.
        ap.set(MESH + "AddList", "1;00:50:7F:AA:10:03,10,AP920C-Office");
        // The swipe is sent only after the reload's session has given the lock back.
        waitUntil("the connection lock", () -> Constants.ConnectionLock.availablePermits() == 1);
        // A swipe down on the page, as SwipeRefreshLayout reports it to its listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(info.findViewById(R.id.main_info_swipe_refresh_layout))).onRefresh();
        // Advances the main looper's clock by two seconds so that work posted with a delay on it
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        waitUntil("the swipe's refresh", () -> total.getText().toString().equals("2"));
    }

    @Test
    public void speedTestAsksToStartFromMainInfo() {
        main_info info = logIn();
        info.findViewById(R.id.my_toolbar_speed_test).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.speed_test_start_speedtest_take_30s),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The date line must match "Last speed test on", then a word, a number and a comma, for
        // example "Last speed test on May 3, ...".
        assertTrue(((TextView) info.findViewById(R.id.main_speed_info_date)).getText().toString().matches("Last speed test on \\w+ \\d+, .*"));
    }

    @Test
    public void setupHubOpensItsThreeSetupScreens() {
        main_info info = logIn();
        info.findViewById(R.id.btn_open_Wifi_setup).performClick();
        main_show_setup hub = next(info, main_show_setup.class);
        assertEquals(hub.getString(R.string.title_configure_mesh_group), ((TextView) hub.findViewById(R.id.title_device_setup)).getText().toString());
        // buttons and setups are parallel: index i pairs a hub button with the screen class that
        // its click must start.
        int[] buttons = {R.id.btn_open_WLAN_setup, R.id.btn_open_management_setup, R.id.btn_open_TR069_setup};
        List<Class<? extends Activity>> setups = List.of(main_setup_wlan_setup.class, main_setup_management_setup.class, main_setup_tr069_setup.class);
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            next(hub, setups.get(i));
            // Each setup screen's session must release the lock before the next button is clicked.
            waitUntil("the setup screen's session", () -> Constants.ConnectionLock.availablePermits() == 1);
        }
    }

    @Test
    public void deviceListShowsTheNodesAndDeletesOne() {
        main_info info = logIn();
        info.findViewById(R.id.btn_open_devices).performClick();
        main_show_devices_list devices = next(info, main_show_devices_list.class);
        // The list view is looked up again until it exists, which means it only appears after the
        // node data has arrived.
        waitUntil("the node list", () -> devices.findViewById(R.id.devices_list_list_view_content) != null);
        RecyclerView rows = devices.findViewById(R.id.devices_list_list_view_content);
        assertEquals(2, rows.getChildCount());
        // Row 1, the second node, is the one this test removes.
        assertEquals("AP903-Living", ((TextView) rows.getChildAt(1).findViewById(R.id.device_list_list_view_basic_name)).getText().toString());

        // The click opens a list dialog; item 0 is chosen, and then the positive button of the
        // dialog that is latest after that choice is pressed.
        rows.getChildAt(1).findViewById(R.id.device_list_list_view_basic_info_group).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success is read from the AP side: GroupStatus must start with "1;" once the node has
        // left.
        waitUntil("the node to leave the group", () -> ap.get(MESH + "GroupStatus").startsWith("1;"));
    }

    @Test
    public void clientListShowsTheMeshClients() {
        main_info info = logIn();
        info.findViewById(R.id.btn_open_clients).performClick();
        main_clients_list clients = next(info, main_clients_list.class);
        RecyclerView rows = clients.findViewById(R.id.main_clients_list_contents);
        // The test waits until the adapter exists and holds 8 items, because rows are not counted
        // until then.
        waitUntil("the client list", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 8);
        assertEquals("8", ((TextView) clients.findViewById(R.id.device_list_list_view_total_clients_num)).getText().toString());
        assertEquals("Laptop-Ann", ((TextView) rows.getChildAt(0).findViewById(R.id.clients_list_basic_info_name)).getText().toString());
    }

    @Test
    public void apModeOpensTheApsWebPage() {
        // This is the same parameter name as OPMODE, written out in full.
        ap.set("InternetGatewayDevice.X_00507F_Operation_Mode_AP", "AP");
        main_info info = logIn();
        assertEquals(info.getString(R.string.common_pure_ap), ((TextView) info.findViewById(R.id.connected_operation_mode)).getText().toString());
        // In AP mode the summary reports 6 clients.
        assertEquals("6", ((TextView) info.findViewById(R.id.main_total_client_num)).getText().toString());
        info.findViewById(R.id.btn_open_devices).performClick();
        Intent browser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://" + AP_ADDRESS, browser.getDataString());
    }

    @Test
    public void apModeClientListShowsEachBandsClientsOnce() {
        ap.set("InternetGatewayDevice.X_00507F_Operation_Mode_AP", "AP");
        main_info info = logIn();
        info.findViewById(R.id.btn_open_clients).performClick();
        main_clients_list clients = next(info, main_clients_list.class);
        RecyclerView rows = clients.findViewById(R.id.main_clients_list_contents);
        // Done when no session has held the connection for 3 s: the app has stopped asking the AP.
        long[] freeSince = {0};
        waitUntil("the app to stop asking the AP", () -> {
            if (Constants.ConnectionLock.availablePermits() == 0) {
                freeSince[0] = 0;
            } else if (freeSince[0] == 0) {
                freeSince[0] = System.currentTimeMillis();
            }
            return freeSince[0] != 0 && System.currentTimeMillis() - freeSince[0] > 3000;
        });
        // Six rows, matching the AP-mode client total of 6 shown on main_info.
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals("6", ((TextView) clients.findViewById(R.id.device_list_list_view_total_clients_num)).getText().toString());
        assertEquals("Laptop-Ann", ((TextView) rows.getChildAt(0).findViewById(R.id.clients_list_basic_info_name)).getText().toString());
    }

    @Test
    public void meshNodeFoundBySearchIsAddedToTheGroup() {
        main_info info = logIn();
        info.findViewById(R.id.btn_open_search_device).performClick();
        main_show_search_new_device search = next(info, main_show_search_new_device.class);
        RecyclerView found = search.findViewById(R.id.list_view_mesh_node_list);
        waitUntil("the nodes in range", () -> found.getAdapter() != null);
        // The AP offers two nodes in range to add.
        assertEquals(2, found.getAdapter().getItemCount());
        TextView mac = found.getChildAt(0).findViewById(R.id.search_list_info_mac);
        assertEquals("00:50:7F:AA:10:03", mac.getText().toString());
        // Only the first row, MAC 00:50:7F:AA:10:03, is chosen, so the result screen counts 1.
        found.getChildAt(0).performClick();
        search.findViewById(R.id.btn_next_page).performClick();

        show_search_mesh_node_resut_by_main_search result = next(search, show_search_mesh_node_resut_by_main_search.class);
        assertEquals("1", ((TextView) result.findViewById(R.id.label_number_of_chosen_nodes)).getText().toString());
        result.findViewById(R.id.apply_mesh_nodes).performClick();
        TextView total = result.findViewById(R.id.total_num);
        // The group total rises from 2 to 3 after apply, and the new node appears in the third
        // slot.
        waitUntil("the group after adding", () -> total.getText().toString().equals("3"));
        assertEquals("00:50:7F:AA:10:03", ((TextView) result.findViewById(R.id.ap_3_mac)).getText().toString());
        // The added MAC must also appear in the AP's own GroupStatus, not only on screen.
        assertTrue(ap.get("InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupStatus").contains("00:50:7F:AA:10:03"));
    }

    @Test
    public void apSearchListsThePhonesWifiScan() {
        ap.set(OPMODE, "AP");
        // ScanResult fields are set directly, and the result is put on the shadow WifiManager
        // before logIn so it is already there when the scan screen reads it.
        ScanResult neighbour = new ScanResult();
        neighbour.SSID = "Cafe-Guest";
        neighbour.BSSID = "11:22:33:44:55:01";
        neighbour.capabilities = "[WPA2-PSK-CCMP][ESS]";
        neighbour.level = -62;
        neighbour.frequency = 2437;
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(neighbour));
        main_info info = logIn();
        info.findViewById(R.id.btn_open_search_device).performClick();
        search_for_pure_ap_re scan = next(info, search_for_pure_ap_re.class);
        RecyclerView rows = scan.findViewById(R.id.main_search_list_contents);
        // Exactly one row, one for each scan result supplied.
        assertEquals(1, rows.getChildCount());
        assertEquals("Cafe-Guest", ((TextView) rows.getChildAt(0).findViewById(R.id.ap_search_ap_ssid)).getText().toString());
    }

    @Test
    public void rangeExtenderUplinkIsChosenFromTheApsScanAndSet() {
        ap.set(OPMODE, "Range_Extender");
        main_info info = logIn();
        info.findViewById(R.id.btn_open_search_device).performClick();
        main_ap_discover discover = next(info, main_ap_discover.class);
        ((RadioButton) discover.findViewById(R.id.radio_group_of_channel_24g)).setChecked(true);
        discover.findViewById(R.id.btn_search).performClick();
        RecyclerView rows = discover.findViewById(R.id.list_view_ap_discovered_list);
        waitUntil("the AP's scan", () -> rows.getAdapter() != null);
        // The AP's scan gives two networks; the first is chosen as the uplink, and its SSID
        // carries over to the next screen.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(0).findViewById(R.id.ap_discover_ap_item_group).performClick();
        discover.findViewById(R.id.btn_next).performClick();

        main_range_entender_set uplink = next(discover, main_range_entender_set.class);
        TextView ssid = uplink.findViewById(R.id.range_extender_ssid);
        assertEquals("Cafe-Guest", ssid.getText().toString());
        // The uplink screen's channel session must release the lock before the password is typed
        // and Next is clicked.
        waitUntil("the channel list", () -> Constants.ConnectionLock.availablePermits() == 1);
        ((TextView) uplink.findViewById(R.id.range_extender_password)).setText("cafe1234");
        uplink.findViewById(R.id.btn_next).performClick();
        waitUntil("the uplink to be set", () -> shadowOf(uplink).peekNextStartedActivity() != null);
        next(uplink, main_info.class);
        // The SSID and password chosen here both appear in the value the AP stores for SetUplink.
        assertEquals("6;Cafe-Guest;WPA2PSK;AES;cafe1234;", ap.get("InternetGatewayDevice.X_00507F_WirelessLAN_AP.RangeExtender.SetUplink"));
    }

    /** Login_page finds the AP and logs in; main_info then shows the AP's summary. */
    private main_info logIn() {
        Login_page login = show(Robolectric.buildActivity(Login_page.class));
        TextView label = login.findViewById(R.id.select_result);
        // Login is attempted only after the label shows that the AP answered.
        waitUntil("the AP to answer", () -> label.getText().toString().equals(login.getString(R.string.login_select_vigorap)));
        ((TextView) login.findViewById(R.id.login_admin)).setText("admin");
        ((TextView) login.findViewById(R.id.login_pw)).setText("admin");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("main_info", () -> shadowOf(login).peekNextStartedActivity() != null);
        main_info info = next(login, main_info.class);
        TextView clients = info.findViewById(R.id.main_total_client_num);
        // main_total_client_num having any text is the sign that the summary has loaded; callers
        // then read the other summary fields without waiting.
        waitUntil("the summary", () -> clients.getText().length() > 0);
        return info;
    }

    /** The screen that `from` started last, shown as Android would show it; tearDown stops it. */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        // The intent is taken off the queue; if nothing was started, it is null and getComponent
        // throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return show(Robolectric.buildActivity(expected, intent));
    }

    /**
     * Recorded before setup(), so tearDown stops the screen even if setup fails.
     */
    private <T extends Activity> T show(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }
}

/*
 * Drives the Clients tab under Robolectric against a running AccessPoint. Each test opens the
 * dashboard through a saved profile, taps the Clients item, and checks what MainClient,
 * ClientStationDetail and ClientStationSetup show or write back to the AP. setUp starts a new
 * AccessPoint with password admin and sets Wi-Fi connected before any screen opens; tearDown stops
 * it once the connection lock is free. Tests change AP parameters with ap.set before a reload and
 * read them with ap.get to see what the app saved. The app talks to the AP on its own threads, so
 * each check after a tap waits with waitUntil, most also until the lock's single permit is back.
 */
package com.Altabex.altabex.vigormesh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Clients tab: the client lists (an AP's and a router's), a client's details and block, naming clients. */
@RunWith(RobolectricTestRunner.class)
public class ClientsJobsTest {
    /**
     * Prefix of every vendor parameter path these tests read or set; MESH adds the mesh status
     * subtree that holds the station entries (StationListDetail.n).
     */
    private static final String X = "InternetGatewayDevice.X_00507F_";
    private static final String MESH = X + "Status.MeshNetwork.";

    /**
     * Replaced in each setUp, so values a test sets on the AP do not carry into the next test.
     */
    private AccessPoint ap;

    @Before
    public void setUp() throws Exception {
        ap = startAccessPoint("admin");
        // The screens ask ConnectivityManager for Wi-Fi, so it must read as connected before
        // openDashboard runs the profile check and login.
        setWifiConnected(true);
    }

    @After
    public void tearDown() {
        // Stops the AP only after the app's session has released the connection lock.
        stopAccessPoint(ap);
    }

    @Test
    public void clientListShowsEveryBandAndMeshNodeWithUsageSearchAndRefresh() throws Exception {
        // Saved profile, online check, login, filled dashboard, then the Clients tab with its
        // lists loaded.
        MainClient client = openClients();
        // mine holds clients saved as device objects on the AP, as the naming test shows; others
        // holds every other client.
        RecyclerView mine = client.findViewById(R.id.main_client_my_station_list);
        RecyclerView others = client.findViewById(R.id.main_client_station_list);

        // 8 clients in all: the 2 rows in mine plus the 6 in others.
        assertEquals("8", text(client, R.id.main_client_station_num));
        assertEquals("709.51 MB", text(client, R.id.main_client_total_usage_value));
        assertEquals(View.VISIBLE, client.findViewById(R.id.main_client_total_usage_layout).getVisibility());
        assertEquals(Arrays.asList("Phone-Bob", "Laptop-Ann"), names(mine));
        assertEquals(Arrays.asList("Console-Eli", "Desktop-Dee", "TV-Living", "Tablet-Cy", "Phone-Fay", "Printer"), names(others));
        // The uplink column of the six other rows names SSIDs of all three bands, so the list
        // merges every band's stations in the order checked here.
        assertEquals(Arrays.asList("MeshHome-5G2", "MeshHome-5G2", "MeshHome-5G", "MeshHome-5G", "MeshHome-5G", "MeshHome"),
                column(others, R.id.client_station_advance_info_uplink_ap));

        SearchView search = client.findViewById(R.id.main_client_search);
        // The query matches case-insensitively: "phone" keeps Phone-Bob in mine and Phone-Fay in
        // others, and filters both lists at once.
        search.setQuery("phone", false);
        waitUntil("the search", () -> names(others).size() == 1 && names(mine).size() == 1);
        assertEquals(Arrays.asList("Phone-Bob"), names(mine));
        assertEquals(Arrays.asList("Phone-Fay"), names(others));

        // Entry 8 is the row shown as Printer; renaming it on the AP lets the test tell the
        // reloaded list from the old one.
        ap.set(MESH + "StationListDetail.8.Hostname", "Printer-Hall");
        pullToRefresh(client.findViewById(R.id.main_client_station_refresh_layout));
        // Waits for the new name and a free lock, so the reload's session is over before the
        // asserts.
        waitUntil("the list to reload", () -> names(others).contains("Printer-Hall") && idle());
        // The refresh clears the search query, which is why all six other clients show again, not
        // just Phone-Fay.
        assertEquals("", search.getQuery().toString());
        assertEquals(6, names(others).size());
    }

    @Test
    public void clientDetailShowsItsValuesRefreshesAndBlockPutsItsMacOnEveryBand() {
        MainClient client = openClients();
        RecyclerView others = client.findViewById(R.id.main_client_station_list);
        // Entry 3 is Tablet-Cy; changing its TxRate before the tap shows the detail screen reads
        // the AP itself rather than reusing the list's values.
        ap.set(MESH + "StationListDetail.3.TxRate", "150000");
        row(others, "Tablet-Cy").performClick();
        ClientStationDetail detail = startedFrom(client, ClientStationDetail.class);
        waitUntil("the details", () -> text(detail, R.id.client_station_tx_rate_value).equals("150000") && idle());
        assertEquals("Tablet-Cy", text(detail, R.id.client_station_detail_station_name));
        assertEquals("3C:22:FB:11:22:03", text(detail, R.id.client_station_detail_mac));
        assertEquals("Tablet-Cy", text(detail, R.id.client_station_device_name_value));
        assertEquals("Apple", text(detail, R.id.client_station_vendor_value));
        assertEquals("MeshHome-5G", text(detail, R.id.client_station_ssid_value));
        assertEquals("67%", text(detail, R.id.client_station_rssi_value));
        assertEquals("36", text(detail, R.id.client_station_channel_value));

        ap.set(MESH + "StationListDetail.3.RSSI", "41%");
        // Advancing the main looper's clock by 5 s lets the detail screen's timed refresh run; the
        // new RSSI of 41% proves it read the AP again.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        waitUntil("the 5 s refresh", () -> text(detail, R.id.client_station_rssi_value).equals("41%") && idle());

        ((Switch) detail.findViewById(R.id.client_station_block_switch)).performClick();
        // The dialog only appears once the block has been written; the free lock confirms the
        // session ended.
        waitUntil("the block to be saved", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && idle());
        assertEquals("Tablet-Cy is blocked.", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // Three bands with two access-control lists each: all six must get the blocked-MAC policy
        // and the client's MAC.
        String[] bands = {"WirelessLAN_AP.", "WirelessLAN_5G_AP.", "WirelessLAN_5G_2_AP."};
        for (String band : bands) {
            for (int acl = 1; acl <= 2; acl++) {
                String p = X + band + "AccessControl." + acl + ".";
                assertEquals(p, "Blocked_MAC_address_filter", ap.get(p + "Policy"));
                // Only the first list of the base band already held a MAC (A4:83:E7:00:00:99), and
                // it stays ahead of the new one, so the block appends rather than replaces.
                List<String> expected = band.equals(bands[0]) && acl == 1
                        ? Arrays.asList("A4:83:E7:00:00:99", "3C:22:FB:11:22:03") : Arrays.asList("3C:22:FB:11:22:03");
                assertEquals(p, expected, filter(p));
            }
        }
    }

    @Test
    public void namingClientsSavesDeviceObjectsAndTheListsShowTheNames() {
        MainClient client = openClients();
        // The add icon opens ClientStationSetup, which lists the same split as MainClient: 2 saved
        // and 6 others.
        client.findViewById(R.id.main_client_add_icon).performClick();
        ClientStationSetup setup = startedFrom(client, ClientStationSetup.class);
        RecyclerView saved = setup.findViewById(R.id.client_station_setup_my_station_list);
        RecyclerView others = setup.findViewById(R.id.client_station_setup_station_list);
        assertEquals(2, saved.getChildCount());
        assertEquals(6, others.getChildCount());

        // Rows are found by the MAC they show, since their name fields are being edited: the
        // tablet is named and checked, and the saved laptop is renamed.
        View tablet = row(others, "3C:22:FB:11:22:03");
        ((TextView) tablet.findViewById(R.id.client_setup_edit_name)).setText("Kids-Tablet");
        ((CheckBox) tablet.findViewById(R.id.client_station_setup_check)).performClick();
        ((TextView) row(saved, "3C:22:FB:11:22:01").findViewById(R.id.client_setup_edit_name)).setText("Ann-Laptop");
        setup.findViewById(R.id.client_station_setup_save).performClick();

        // The setup screen starts MainClient again once the save is done; peeking leaves that
        // intent for startedFrom below.
        waitUntil("the save", () -> starting(setup, MainClient.class));
        // One batch list holds every saved device, entries split by ';' and fields by ','; the
        // renamed laptop, the unchanged Phone-Bob and the newly checked tablet appear in that
        // order.
        assertEquals("11,3C:22:FB:11:22:01,Ann-Laptop,0,0;2,3C:22:FB:11:22:02,Phone-Bob,0,0;3,3C:22:FB:11:22:03,Kids-Tablet,0,0",
                ap.get(X + "ObjectsSetting.DeviceObjectBatch.1.List"));
        MainClient again = startedFrom(setup, MainClient.class);
        TextView num = again.findViewById(R.id.main_client_station_num);
        waitUntil("the client list", () -> num.getText().length() > 0 && idle());
        List<String> mine = names(again.findViewById(R.id.main_client_my_station_list));
        assertTrue(mine.toString(), mine.containsAll(Arrays.asList("Ann-Laptop", "Phone-Bob", "Kids-Tablet")));
        // Exactly three names: the tablet moved from others into mine, and nothing else did.
        assertEquals(3, mine.size());
    }

    @Test
    public void aRouterWithTheNewerMeshModelListsTheMeshClients() {
        // the stand-in holds the two WLAN sections that a router's dashboard reads
        for (String band : new String[]{"WirelessLAN.", "WirelessLAN_5G."}) {
            // Each of the two router bands gets one enabled SSID, enough for the router dashboard
            // to fill.
            ap.set(X + band + "General.SSIDNumberOfEntries", "1");
            ap.set(X + band + "General.EnableWLAN", "1");
            ap.set(X + band + "General.SSID.1.Enable", "1");
            ap.set(X + band + "General.SSID.1.ESSID", "Router-" + band);
        }
        // A Router profile at the same address and port, so the router path talks to this same
        // AccessPoint.
        addProfile("Home", "Router", AP_ADDRESS, 9069, "admin", "admin", "Mesh_Root", "Vigor2865", "1");
        HomeProfile home = Robolectric.buildActivity(HomeProfile.class).setup().get();
        RecyclerView profiles = home.findViewById(R.id.home_profile_list);
        waitUntil("the profile check", () -> !HomeProfile.refreshStatus && profiles.getChildCount() == 1);
        profiles.getChildAt(0).performClick();
        MainDashboard dashboard = startedFrom(home, MainDashboard.class);
        waitUntil("the dashboard to fill", () -> text(dashboard, R.id.main_dashboard_fw_value).length() > 0 && idle());
        MainClient client = clientsFrom(dashboard);
        assertEquals("8", text(client, R.id.main_client_station_num));
        // With this router profile all eight clients sit in one list, including Phone-Bob and
        // Laptop-Ann, which the AP profile's screen put in mine.
        assertEquals(Arrays.asList("Console-Eli", "Desktop-Dee", "TV-Living", "Tablet-Cy", "Phone-Bob", "Laptop-Ann", "Phone-Fay", "Printer"),
                names(client.findViewById(R.id.main_client_station_list)));
    }

    // ---- helpers ----

    private MainClient openClients() {
        return clientsFrom(openDashboard("admin"));
    }

    /** The Clients item of the dashboard's bottom navigation; MainClient loads its lists. */
    private MainClient clientsFrom(MainDashboard dashboard) {
        // Waits until the dashboard's own session has let the lock go before leaving it.
        waitUntil("the dashboard's session", ClientsJobsTest::idle);
        dashboard.findViewById(R.id.client).performClick();
        MainClient client = startedFrom(dashboard, MainClient.class);
        TextView num = client.findViewById(R.id.main_client_station_num);
        // A filled station count marks MainClient's load as done; the free lock marks its session
        // as over.
        waitUntil("the client list", () -> num.getText().length() > 0 && idle());
        return client;
    }

    /** Whether the activity last started is of that class. */
    private static boolean starting(Activity from, Class<?> expected) {
        // peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent queued, so
        // startedFrom can still take it afterwards.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName());
    }

    private static boolean idle() {
        // The connection lock has a single permit; when it is back, no session with the AP is
        // running.
        return Constants.ConnectionLock.availablePermits() == 1;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        // Reads the AlertDialog's message, which the dialog shows under android.R.id.message.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView list) {
        return column(list, R.id.client_station_basic_info_name);
    }

    /** What a pull on the list does: the layout calls its refresh listener. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is a private field of SwipeRefreshLayout, read by reflection to call the app's
        // listener exactly as a pull would, with no touch events; renaming the field in the
        // library would break this.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private List<String> filter(String acl) {
        List<String> out = new ArrayList<>();
        // Reads the list's entry count, then entries 1 to n; a count of 0 gives an empty list.
        int n = Integer.parseInt(ap.get(acl + "MACAddressFilterNumberOfEntries"));
        for (int j = 1; j <= n; j++) out.add(ap.get(acl + "MACAddressFilter." + j + ".MACAddress"));
        return out;
    }
}

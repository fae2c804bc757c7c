/*
 * Runs the Home screens' jobs under Robolectric against the AP started in setUp. launchHome builds
 * the welcome screen and lets its delayed start fire, and startedFrom follows each started intent
 * to the next screen. HomeProfile checks every saved profile against the network and marks that
 * check with the static refreshStatus flag. setUp clears the flag, waitForProfileCheck waits until
 * it is false, and tearDown waits again so no check is still running when the AP stops. Tests that
 * fake an older Android version restore Build.VERSION.SDK_INT in a finally block, because the
 * field is static and would carry into later tests.
 */
package com.Altabex.altabex.vigormesh;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.Altabex.altabex.vigormesh.Utilities.apm_discover_ap_utilities;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home screens' jobs, each from the launcher through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Read back to compare with the MAC that ProfileSetup fills in from a discovered AP; the form
     * shows it without colons and in upper case.
     */
    private static final String MAC = "InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress";
    /** Nothing has this address on the test network. */
    private static final String UNREACHABLE = "10.77.0.9";
    /** Reachable, but no AP listens there: quick to check. */
    private static final String NO_AP = "127.0.0.1";
    private AccessPoint ap;

    @Before
    public void setUp() throws Exception {
        ap = startAccessPoint("admin");
        // A reachable profile shows this router name as its device name.
        ap.set("InternetGatewayDevice.X_00507F_System.Management.RouterName", "Living room");
        setWifiConnected(true);
        // The flag is static, so it is cleared here in case an earlier test left it set.
        HomeProfile.refreshStatus = false;
        // Both permissions are granted up front, so no permission request stops the screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // A profile check left running could still be talking to the AP when it stops.
        waitUntil("HomeProfile's check to end", () -> !HomeProfile.refreshStatus);
        stopAccessPoint(ap);
    }

    @Test
    public void savedApsAreAddedListedSearchedEditedAndDeleted() {
        HomeProfile home = launchHome();
        home.findViewById(R.id.home_empty_profile_img).performClick();
        ProfileSetup setup = startedFrom(home, ProfileSetup.class);
        // fillProfile also presses create. The positive button of the dialog that follows saves
        // the profile and returns to HomeProfile.
        fillProfile(setup, "Home AP", AP_ADDRESS);
        confirmDialog();
        home = startedFrom(setup, HomeProfile.class);
        RecyclerView list = waitForProfileCheck(home);
        assertEquals("Living room", text(row(list, "Home AP"), R.id.pi_device_name));

        // A second profile without a MAC, on an address where nothing answers.
        home.findViewById(R.id.home_profile_setup_profile).performClick();
        setup = startedFrom(home, ProfileSetup.class);
        // Nothing answers at this address, so the check marks the profile offline and shows "None"
        // as its device name.
        fillProfile(setup, "Office", UNREACHABLE);
        confirmDialog();
        home = startedFrom(setup, HomeProfile.class);
        RecyclerView both = waitForProfileCheck(home);
        // Two profiles: the reachable one online and the unreachable one offline.
        assertEquals("2 Networks", text(home, R.id.home_profile_banner_total_num));
        assertEquals("Online 1", text(home, R.id.home_profile_banner_online_num));
        assertEquals("Offline 1", text(home, R.id.home_profile_banner_offline_num));
        assertEquals(R.drawable.ic_online, icon(row(both, "Home AP")));
        assertEquals(R.drawable.ic_offline_gray, icon(row(both, "Office")));
        assertEquals("None", text(row(both, "Office"), R.id.pi_device_name));

        SearchView search = home.findViewById(R.id.home_profile_search);
        // "off" matches "Office" whatever the case and does not match the other name.
        search.setQuery("off", false);
        waitUntil("the search", () -> names(both).equals(Arrays.asList("Office")));
        search.setQuery("", false);
        waitUntil("the whole list", () -> names(both).size() == 2);

        // Long press, Edit (an offline profile's actions are Edit and Delete).
        row(both, "Office").performLongClick();
        chooseAction(0);
        setup = startedFrom(home, ProfileSetup.class);
        // Edit opens ProfileSetup filled with the stored address.
        assertEquals(UNREACHABLE, text(setup, R.id.setup_edit_ip));
        ((TextView) setup.findViewById(R.id.setup_edit_profile)).setText("Office AP");
        setup.findViewById(R.id.setup_create_profile).performClick();
        confirmDialog();
        home = startedFrom(setup, HomeProfile.class);
        RecyclerView edited = waitForProfileCheck(home);
        assertEquals(Arrays.asList("Home AP", "Office AP"), names(edited));

        // An online profile's actions are Wizard, Edit and Delete.
        row(edited, "Home AP").performLongClick();
        // Entry 2 is Delete for an online profile. It removes the row at once and the database row
        // too, leaving one record in profile_info.
        chooseAction(2);
        assertEquals(Arrays.asList("Office AP"), names(edited));
        assertEquals(1, DatabaseUtils.queryNumEntries(new ProfileDataBaseHelper(home).getReadableDatabase(), "profile_info"));
    }

    @Test
    public void profileSetupRefusesAnEmptyNameOrAddress() {
        HomeProfile home = launchHome();
        home.findViewById(R.id.home_empty_profile_img).performClick();
        ProfileSetup setup = startedFrom(home, ProfileSetup.class);
        fillProfile(setup, "", AP_ADDRESS);
        // Each refused attempt only shows a toast and stays on ProfileSetup.
        assertEquals("Profile Name Should Not Be Empty!", ShadowToast.getTextOfLatestToast());
        fillProfile(setup, "Home AP", "");
        assertEquals("IP/Domain Should Not Be Empty!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    @Test
    public void theProfileListIsFullAtTenProfiles() {
        // Ten profiles at an address where no AP listens, so each one's check ends quickly.
        for (int i = 1; i <= 10; i++) {
            addProfile("AP " + i, "AP", NO_AP, 9069, "admin", "admin", null, "unknown", "0");
        }
        HomeProfile home = launchHome();
        home.findViewById(R.id.home_profile_setup_profile).performClick();
        // At ten profiles, adding another shows the limit toast and opens no setup screen.
        assertEquals(home.getString(R.string.profile_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tappingAnOnlineProfileOpensTheDashboardForTheModelTheCheckFound() {
        // As ProfileSetup saves a profile typed by hand: no MAC, no mode, model unknown.
        addProfile("Home", "AP", AP_ADDRESS, 9069, "admin", "admin", null, "unknown", "0");
        HomeProfile home = launchHome();
        RecyclerView list = waitForProfileCheck(home);
        assertEquals("Living room", text(row(list, "Home"), R.id.pi_device_name));
        row(list, "Home").performClick();
        // The check filled in the mode and model that the profile lacked, so the dashboard opens
        // with them set.
        assertEquals(MainDashboard.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Mesh Root", general_property.operation_mode);
        assertTrue("a VigorAP1000C has the second 5 GHz band", general_property.has_5G_2);
    }

    @Test
    public void discoveredApsAreListedFilteredAndSavedAsProfiles() {
        // Bound before HomeSearch is built; the finally block unbinds it so its receiver closes.
        apm_discover_ap_utilities discovery = bindDiscoveryService();
        HomeProfile home = launchHome();
        ((BottomNavigationView) home.findViewById(R.id.home_bottom_nav)).setSelectedItemId(R.id.search);
        ActivityController<HomeSearch> screen = Robolectric.buildActivity(HomeSearch.class, shadowOf(home).getNextStartedActivity()).setup();
        HomeSearch search = screen.get();
        try {
            RecyclerView aps = search.findViewById(R.id.home_search_ap_list);
            // rows() lays the list out first, because a RecyclerView only adds children during
            // layout.
            waitUntil("the AP's answer", () -> rows(aps) == 1);
            View found = aps.getChildAt(0);
            assertEquals("VigorAP1000C", text(found, R.id.search_device_model_name));
            assertEquals(AP_ADDRESS, text(found, R.id.search_device_ip));
            assertEquals("Mesh Root", text(found, R.id.search_device_op_mode).trim());
            assertEquals("1", text(search, R.id.home_search_ap_counting));

            SearchView filter = search.findViewById(R.id.home_search_search);
            filter.setQuery("AP903", false);
            // A model that matches no AP empties the list, and a lower-case part of the model
            // brings the row back.
            waitUntil("the filter", () -> rows(aps) == 0);
            filter.setQuery("ap1000", false);
            waitUntil("the filter", () -> rows(aps) == 1);

            // Tapping a found AP opens ProfileSetup with its name, address and MAC filled in.
            aps.getChildAt(0).performClick();
            ProfileSetup setup = startedFrom(search, ProfileSetup.class);
            assertEquals("VigorAP1000C", text(setup, R.id.setup_edit_profile));
            assertEquals(AP_ADDRESS, text(setup, R.id.setup_edit_ip));
            assertEquals(ap.get(MAC).replace(":", "").toUpperCase(), text(setup, R.id.setup_edit_mac));
            setup.findViewById(R.id.setup_create_profile).performClick();
            RecyclerView list = waitForProfileCheck(startedFrom(setup, HomeProfile.class));
            assertEquals("Living room", text(row(list, "VigorAP1000C"), R.id.pi_device_name));
        } finally {
            screen.pause().stop();
            // Runs even when an assertion fails, so the service never stays open into the next
            // test.
            discovery.onUnbind(null); // the system's part once nothing is bound: the receiver closes
        }
    }

    @Test
    public void connectOpensTheSystemWifiPanel() {
        HomeConnect connect = openTab(launchHome(), R.id.connect, HomeConnect.class);
        assertEquals(View.VISIBLE, connect.findViewById(R.id.connect_q_above).getVisibility());
        connect.findViewById(R.id.connect_q_warning_img).performClick();
        // The panel intent sits both in the started list and in the started-for-result list; each
        // getter takes it from its own queue.
        ShadowActivity.IntentForResult panel = shadowOf(connect).getNextStartedActivityForResult();
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(connect).getNextStartedActivity().getAction());
        shadowOf(connect).receiveResult(panel.intent, Activity.RESULT_OK, null);
        assertFalse(connect.isFinishing());
        // A RESULT_OK from the panel leaves HomeConnect open and starts nothing further.
        assertNull(shadowOf(connect).getNextStartedActivity());
    }

    @Test
    public void theApsOwnQrCodeJoinsItsWifiOnAnAndroidBeforeQ() {
        WifiManager wifi = olderAndroidWithWifi();
        try {
            // A WIFI: payload with no password and the SSID "Mesh AP"; the app saves it with the
            // SSID in quotes.
            HomeConnect connect = scanQrCode("WIFI:T:nopass;P:;H:;S:Mesh AP;");
            assertEquals("\"Mesh AP\"", wifi.getConfiguredNetworks().get(0).SSID);
            // The phone joins the network that the app enabled.
            WifiInfo joined = ShadowWifiInfo.newInstance();
            shadowOf(joined).setSSID("Mesh AP");
            shadowOf(wifi).setConnectionInfo(joined);
            // peek leaves the intent queued, so it can be fetched next.
            waitUntil("the connection check", () -> shadowOf(connect).peekNextStartedActivity() != null);
            Intent next = shadowOf(connect).getNextStartedActivity();
            assertEquals(connect_succeed_info.class.getName(), next.getComponent().getClassName());
            assertEquals("Mesh AP", next.getStringExtra("CONNECTED_WIFI_NAME"));
        } finally {
            // Restores the real API level for the tests that follow.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
    }

    @Test
    public void anUnreadableQrCodeJoinsNothing() {
        WifiManager wifi = olderAndroidWithWifi();
        try {
            // A payload that is not a WIFI: string adds no network and starts nothing.
            HomeConnect connect = scanQrCode("https://www.vendor.example/");
            assertTrue(wifi.getConfiguredNetworks().isEmpty());
            assertNull(shadowOf(connect).getNextStartedActivity());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
    }

    @Test
    public void aboutAndSupportShowTheVersionLicenceLinksAndSupportedModels() {
        HomeAbout about = openTab(launchHome(), R.id.about, HomeAbout.class);
        assertEquals("1.2.0", text(about, R.id.home_about_version_value));
        about.findViewById(R.id.home_about_license).performClick();
        assertTrue(text(startedFrom(about, show_about_app_licence.class), R.id.app_licence_context).startsWith("Licence"));
        about.findViewById(R.id.home_about_guide).performClick();
        // Guide and feedback each start an ACTION_VIEW intent with a fixed address.
        assertView("https://www.vendor.example/support/knowledge-base/5683", shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.home_about_feedback).performClick();
        assertView("https://www.vendor.example/support/contact/", shadowOf(about).getNextStartedActivity());

        HomeSupport support = openTab(about, R.id.support, HomeSupport.class);
        RecyclerView models = support.findViewById(R.id.home_support_list);
        // One row per supported model; the 1920-pixel layout is tall enough for all of them.
        assertEquals(general_property.supportModelList.size(), rows(models));
        assertEquals("AP903", text(models.getChildAt(0), R.id.support_list_item_model));
        assertEquals("1.4.0", text(models.getChildAt(0), R.id.support_list_item_fwVersion));
    }

    @Test
    public void aDoubleBackOnAHomeTabLeavesTheApp() {
        HomeProfile home = launchHome();
        // The first back press only shows a toast and starts nothing.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.toast_leave_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // welcome_page itself is not started with it: CloseApp ends the JVM (System.exit).
        Intent leave = shadowOf(home).getNextStartedActivity();
        assertEquals(welcome_page.class.getName(), leave.getComponent().getClassName());
        assertTrue(leave.getBooleanExtra("CloseApp", false));
        assertTrue((leave.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // ---------------------------------------------------------------------------------------------

    /** The launcher's splash hands over to HomeProfile after 1.5 s. */
    private static HomeProfile launchHome() {
        Activity welcome = Robolectric.buildActivity(welcome_page.class).setup().get();
        // Runs the main-looper tasks due within 1.5 s; less time would leave HomeProfile
        // unstarted.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return startedFrom(welcome, HomeProfile.class);
    }

    private static <T extends Activity> T openTab(Activity from, int tab, Class<T> screen) {
        ((BottomNavigationView) from.findViewById(R.id.home_bottom_nav)).setSelectedItemId(tab);
        return startedFrom(from, screen);
    }

    /** HomeConnect's scan path runs below Android Q; Wi-Fi is on. */
    private static WifiManager olderAndroidWithWifi() {
        // Set by reflection on the static field; every caller restores it in a finally block.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        return wifi;
    }

    /** Taps the scan button; the scanner returns the payload as its activity result. */
    private static HomeConnect scanQrCode(String payload) {
        HomeConnect connect = openTab(launchHome(), R.id.connect, HomeConnect.class);
        connect.findViewById(R.id.scan_qr_img).performClick();
        // The scanner itself never runs: its result is handed back below with the payload and the
        // QR_CODE format.
        ShadowActivity.IntentForResult scan = shadowOf(connect).getNextStartedActivityForResult();
        assertEquals(Intents.Scan.ACTION, shadowOf(connect).getNextStartedActivity().getAction());
        shadowOf(connect).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, payload).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        return connect;
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void fillProfile(ProfileSetup setup, String name, String ip) {
        // Picks the AP type before filling the fields, then presses create. The caller handles the
        // confirmation dialog or the toast that follows.
        setup.findViewById(R.id.setup_AP).performClick();
        ((TextView) setup.findViewById(R.id.setup_edit_profile)).setText(name);
        ((TextView) setup.findViewById(R.id.setup_edit_ip)).setText(ip);
        setup.findViewById(R.id.setup_create_profile).performClick();
    }

    /** HomeProfile's check (ping, then the TR-069 pass) ends when it clears refreshStatus. */
    private static RecyclerView waitForProfileCheck(HomeProfile home) {
        waitUntil("the profile check", () -> !HomeProfile.refreshStatus);
        return home.findViewById(R.id.home_profile_list);
    }

    private static int rows(RecyclerView list) {
        // A RecyclerView has no children until it is laid out, so it is laid out before counting.
        layOut(list);
        return list.getChildCount();
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseAction(int which) {
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position and the id are both the action's index.
        actions.performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(RecyclerView list) {
        layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.pi_profile_name));
        }
        return names;
    }

    private static void layOut(View view) {
        // An exact 1080 by 1920 pixel pass binds the rows that fit in that height; rows beyond it
        // would not be counted.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static int icon(View row) {
        // Compares the drawable's source resource id, for example R.drawable.ic_online against
        // R.drawable.ic_offline_gray.
        return shadowOf(((ImageView) row.findViewById(R.id.pi_online)).getDrawable()).getCreatedFromResId();
    }

    private static View row(RecyclerView list, String name) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.pi_profile_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Null when no row has that name; a caller then fails as soon as it uses the row.
        return null;
    }
}

/*
 * Drives each Setup-tab screen under Robolectric the way a user would, against a local
 * AccessPoint, and checks both the screen's text and the parameter values the AccessPoint holds
 * afterwards. setUp starts a new AccessPoint for every test and tearDown stops it, so no test sees
 * another's writes. Each test reaches its screen through setupTab or setupTabWithMac, then open or
 * openGroup. It waits with waitUntil for the screen's background load, acts on the views, and
 * waits for the screen to finish before reading ap. confirm presses the positive button of the
 * newest dialog and drains the main looper; the unblock, restore, upgrade and reboot paths all
 * pass through it.
 */
package com.Altabex.altabex.vigormesh;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.ap.AccessPoint;
import standin.web.FirmwareServer;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Setup tab's jobs, run as a user runs them against the AP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {
    /**
     * Common prefix of the vendor parameter names; the band prefixes below append a radio's
     * subtree to it.
     */
    private static final String X = "InternetGatewayDevice.X_00507F_";
    /**
     * MAC is the MAC that setupTabWithMac saves the profile under, and backup file names begin
     * with it plus an underscore. VERSION is the firmware-version parameter that the backup and
     * upgrade tests set and read.
     */
    private static final String MAC = "00507FAA1001", VERSION = "InternetGatewayDevice.DeviceInfo.SoftwareVersion";
    private static final String BAND_24G = X + "WirelessLAN_AP.", BAND_5G2 = X + "WirelessLAN_5G_2_AP.";
    /**
     * A new AccessPoint per test; tests read and write its parameter tree directly with get and
     * set.
     */
    private AccessPoint ap;

    @Before
    public void setUp() throws Exception {
        // "admin" is the password the AccessPoint accepts; the setupTab helpers log in with it.
        ap = startAccessPoint("admin");
        // Marks Wi-Fi as connected, so the screens take their network path rather than a Wi-Fi-off
        // path.
        setWifiConnected(true);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp can start a new one.
        stopAccessPoint(ap);
    }

    @Test
    public void wlanSetupShowsEachBandAndTurnsARadioOff() {
        main_setup_wlan_setup wlan = open(setupTab(), R.id.main_setup_wlan_layout, main_setup_wlan_setup.class);
        // The band views are filled only after the load from the AP, so the test waits for the
        // 2.4G channel view to exist before reading any band.
        waitUntil("the bands", () -> wlan.findViewById(R.id.wlan_24g_channel_content) != null);
        // These expected values are the AccessPoint's initial settings; the 5G check below shows
        // the first two bands load together.
        assertEquals("Channel 6", text(wlan, R.id.wlan_24g_channel_content));
        assertEquals("Mixed(11b+11g+11n+11ax)", text(wlan, R.id.wlan_24g_general_mode_content));
        assertTrue(((Switch) wlan.findViewById(R.id.switch_btn_wlan_24g_status)).isChecked());
        ListView ssids = wlan.findViewById(R.id.wlan_24g_setup_wireless_network_list);
        assertEquals("MeshHome", ((TextView) ssids.getAdapter().getView(0, null, ssids).findViewById(R.id.wireless_network_wifi_name)).getText().toString());
        assertEquals("Channel 36", text(wlan, R.id.wlan_5g_channel_content));

        ((TabLayout) wlan.findViewById(R.id.wlan_setup_tabs)).getTabAt(2).select();
        // Selecting tab 2 (the second 5G band) posts work to the main looper; idling runs it
        // before that band's channel text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Channel 149", text(wlan, R.id.wlan_5g_2_channel_content));
        ((Switch) wlan.findViewById(R.id.switch_btn_wlan_5g_2_status)).performClick();
        wlan.findViewById(R.id.btn_apply_wlan_setting).performClick();
        // The screen finishes itself only after a successful save, so finishing is the signal that
        // the write has reached the AP.
        waitUntil("the save", wlan::isFinishing);
        assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", ap.get(BAND_5G2 + "General.EnableWLAN"));
        // The 2.4G radio is still on, which shows the save changed only the toggled band.
        assertEquals("1", ap.get(BAND_24G + "General.EnableWLAN"));
    }

    @Test
    public void ssidDetailRenamesSecuresAndDisablesTheSsid() {
        main_setup_wlan_setup wlan = open(setupTab(), R.id.main_setup_wlan_layout, main_setup_wlan_setup.class);
        waitUntil("the bands", () -> wlan.findViewById(R.id.wlan_24g_setup_wireless_network_list) != null);
        // Row 1 is the second SSID in the list, and its edits land under SSID.2 and Security.2 in
        // the assertions below.
        shadowOf((ListView) wlan.findViewById(R.id.wlan_24g_setup_wireless_network_list)).performItemClick(1);
        main_setup_wlan_network_detail_setup detail = startedFrom(wlan, main_setup_wlan_network_detail_setup.class);
        assertEquals("MeshHome-Guest(2.4G)", text(detail, R.id.wlan_detail_ssid_text));

        ((EditText) detail.findViewById(R.id.wlan_setup_network_detail_setting_ssid_content)).setText("Garden");
        ((EditText) detail.findViewById(R.id.wlan_setup_network_detail_setting_password_content)).setText("garden-pass-1");
        // Opens the security-mode chooser; item 4 of its list is the mode that the assertion
        // further down reads back as WPA3-Personal.
        detail.findViewById(R.id.wlan_setup_network_detail_security).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        ((Switch) detail.findViewById(R.id.switch_btn_wlan_setup_network_detail_status)).performClick();
        detail.findViewById(R.id.btn_wlan_network_detail_settings_apply).performClick();
        waitUntil("the save", detail::isFinishing);

        assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());
        // Each edit lands on SSID index 2 of the 2.4G band.
        assertEquals("Garden", ap.get(BAND_24G + "General.SSID.2.ESSID"));
        assertEquals("0", ap.get(BAND_24G + "General.SSID.2.Enable"));
        assertEquals("WPA3-Personal", ap.get(BAND_24G + "Security.2.Mode"));
        assertEquals("garden-pass-1", ap.get(BAND_24G + "Security.2.WPAPSK"));
        // SSID 1 keeps its name, so only the edited SSID was written.
        assertEquals("MeshHome", ap.get(BAND_24G + "General.SSID.1.ESSID"));
    }

    @Test
    public void blockListShowsBlockedClientsAndUnblocksThemOnEveryBand() {
        // Adds a blocked MAC on the second 5G band, so the list shows two clients: one from the
        // AP's own 2.4G data and this one.
        ap.set(BAND_5G2 + "AccessControl.1.Policy", "Blocked_MAC_address_filter");
        ap.set(BAND_5G2 + "AccessControl.1.MACAddressFilter.1.MACAddress", "3C:22:FB:11:22:02");
        main_setup_block_list_setup blocks = open(setupTab(), R.id.main_setup_block_list_layout, main_setup_block_list_setup.class);
        // The count label reaching "2" is the sign that both bands have been read.
        waitUntil("the list", () -> text(blocks, R.id.main_setup_block_list_number_value).equals("2"));
        RecyclerView list = blocks.findViewById(R.id.main_setup_block_list_recycler_view);
        // Rows come in band order, so the 2.4G entry is first and the 5G-2 entry second.
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("A4:83:E7:00:00:99", ((TextView) first.findViewById(R.id.block_list_device_mac)).getText().toString());
        assertEquals("2.4G (SSID1)", ((TextView) first.findViewById(R.id.block_list_ssid)).getText().toString());
        assertEquals("Phone-Bob", ((TextView) second.findViewById(R.id.block_list_device_name)).getText().toString());
        assertEquals("5G-2 (SSID1)", ((TextView) second.findViewById(R.id.block_list_ssid)).getText().toString());

        // Clicking a row selects it, so both clients are selected for the unblock.
        first.performClick();
        second.performClick();
        blocks.findViewById(R.id.btn_unblock_block_list).performClick();
        confirm();
        waitUntil("the unblock", blocks::isFinishing);
        assertEquals("Clients unblocked.", ShadowToast.getTextOfLatestToast());
        // Both bands' filter lists are emptied, so each client is removed from its own band.
        assertEquals("0", ap.get(BAND_24G + "AccessControl.1.MACAddressFilterNumberOfEntries"));
        assertEquals("0", ap.get(BAND_5G2 + "AccessControl.1.MACAddressFilterNumberOfEntries"));
    }

    @Test
    public void tr069SetupShowsAndSetsTheAcsAndConnectionRequestAccounts() {
        // CPE is disabled first, so the check at the end shows that the save turns it back on.
        ap.set(X + "System.TR069Setting.CPEEnable", "0");
        main_setup_tr069_setup tr069 = open(setupTab(), R.id.main_setup_tr069_layout, main_setup_tr069_setup.class);
        // The URL field fills only after the load, so a non-empty URL means the values have
        // arrived.
        waitUntil("the settings", () -> text(tr069, R.id.tr069_acs_setting_url_content).length() > 0);
        assertEquals("http://acs.example:8080/ACSServer/services/ACSServlet", text(tr069, R.id.tr069_acs_setting_url_content));
        assertEquals("acsuser", text(tr069, R.id.tr069_acs_setting_username_content));
        assertEquals("crsuser", text(tr069, R.id.tr069_cpe_setting_username_content));

        // values, fields and names are read by the same index, so the three arrays must stay in
        // the same order.
        String[] values = {"https://acs.test:7547/acs", "ops", "ops-secret", "cr-user", "cr-secret"};
        int[] fields = {R.id.tr069_acs_setting_url_content, R.id.tr069_acs_setting_username_content, R.id.tr069_acs_setting_password_content,
                R.id.tr069_cpe_setting_username_content, R.id.tr069_cpe_setting_password_content};
        for (int i = 0; i < fields.length; i++) ((EditText) tr069.findViewById(fields[i])).setText(values[i]);
        tr069.findViewById(R.id.btn_tr069_settings_apply).performClick();
        waitUntil("the save", tr069::isFinishing);

        String[] names = {"URL", "Username", "Password", "ConnectionRequestUsername", "ConnectionRequestPassword"};
        // Each typed value is checked against its ManagementServer parameter, e.g. values[3]
        // against ConnectionRequestUsername.
        for (int i = 0; i < names.length; i++) assertEquals(values[i], ap.get("InternetGatewayDevice.ManagementServer." + names[i]));
        assertEquals("1", ap.get(X + "System.TR069Setting.CPEEnable"));
    }

    @Test
    public void adminPasswordIsChangedAndTheNextLoginUsesIt() {
        // This screen needs no wait for a load before the fields are typed into.
        main_setup_management_setup management = open(setupTab(), R.id.main_setup_management_layout, main_setup_management_setup.class);
        ((EditText) management.findViewById(R.id.management_setup_password)).setText("N3w-Secret!");
        ((EditText) management.findViewById(R.id.management_setup_password_check)).setText("N3w-Secret!");
        management.findViewById(R.id.btn_management_setup_apply).performClick();
        waitUntil("the save", management::isFinishing);
        // The new password is stored in the AP's admin-mode password parameter.
        assertEquals("N3w-Secret!", ap.get(X + "System.AdminmodePassword.Password"));

        // A new HomeProfile checks its saved profile against the AP, which now has the changed
        // password.
        HomeProfile home = Robolectric.buildActivity(HomeProfile.class).setup().get();
        RecyclerView profiles = home.findViewById(R.id.home_profile_list);
        // Waits until the status refresh has ended and exactly one profile row is shown before
        // tapping it.
        waitUntil("the profile check", () -> !HomeProfile.refreshStatus && profiles.getChildCount() == 1);
        profiles.getChildAt(0).performClick();
        MainDashboard dashboard = startedFrom(home, MainDashboard.class);
        waitUntil("the dashboard to fill", () -> text(dashboard, R.id.main_dashboard_fw_value).length() > 0);
        // The dashboard fills with the AP's firmware value only after the login with the new
        // password succeeds.
        assertEquals("1.4.0", text(dashboard, R.id.main_dashboard_fw_value));
    }

    @Test
    public void backupIsKeptListedRestoredAndDeleted() {
        // The firmware version is set before the backup is taken.
        ap.set(VERSION, "1.4.3");
        // A 26000-character notes value makes the saved configuration large.
        ap.set(X + "System.Management.Notes", "n".repeat(26000));
        MainSetup setup = setupTabWithMac();
        setup.findViewById(R.id.main_setup_backup_layout).performClick();
        waitUntil("the backup", () -> "Backup Succeeded".equals(ShadowToast.getTextOfLatestToast()));
        // Only .cfg files in the app's files directory count as backups, and exactly one is
        // expected.
        String[] files = context().getFilesDir().list((dir, name) -> name.endsWith(".cfg"));
        assertEquals(1, files.length);
        assertTrue(files[0].startsWith(MAC + "_"));

        // Changed after the backup, so a successful restore must set it back.
        ap.set(X + "System.Management.RouterName", "Renamed");
        RestoreActivity restore = open(setup, R.id.main_setup_restore_layout, RestoreActivity.class);
        ListView list = restore.findViewById(R.id.configList);
        shadowOf(Looper.getMainLooper()).idle();
        // substring(13) drops the 12-character MAC and its underscore, which is how the list shows
        // the name.
        assertEquals(files[0].substring(13), ((TextView) list.getChildAt(0).findViewById(R.id.ItemName)).getText().toString());
        // The row's swipe button starts a restore of that file, after confirmation.
        list.getChildAt(0).findViewById(R.id.SwipeButton).performClick();
        confirm();
        // The newest dialog's title turning to "Restoring" marks that the restore is under way.
        waitUntil("the restore", () -> "Restoring".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // RouterName is back to the value the AP had when the backup was taken.
        assertEquals("VigorAP1000C", ap.get(X + "System.Management.RouterName"));

        View row = list.getChildAt(0);
        // y is the row's vertical middle and end is 10 px inside its right edge; for a 400 px row,
        // end is 390 and the drag below goes to 190.
        float y = row.getTop() + row.getHeight() / 2f, end = row.getWidth() - 10;
        // A leftward drag of half the row's width, then a tap at the same point; after confirm,
        // the backup is deleted.
        touch(list, end, y, end - row.getWidth() / 2f, y);
        touch(list, end, y, end, y);
        confirm();
        // Both the list and the files directory are empty after the delete.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, context().getFilesDir().list((dir, name) -> name.endsWith(".cfg")).length);
    }

    @Test
    public void firmwareUpgradeSendsTheNewestImageAndTheApInstallsIt() throws Exception {
        // A local FirmwareServer serves the image that the upgrade downloads and the AP installs.
        FirmwareServer server = new FirmwareServer();
        server.start();
        try {
            // Set to 1.4.3 so a newer image, 1.4.5, is offered.
            ap.set(VERSION, "1.4.3");
            main_setup_group group = openGroup(setupTabWithMac(), R.id.main_setup_upgrade_fw_layout);
            RecyclerView nodes = group.findViewById(R.id.setup_search_group_ap_list);
            waitUntil("the listed nodes", () -> nodes.getChildCount() == 1);
            main_setup_fw_upgrade upgrade = open(group, R.id.setup_local_device_layout, main_setup_fw_upgrade.class);
            // The upgrade button becomes visible only once the newest version has been found.
            waitUntil("the newest version", () -> upgrade.findViewById(R.id.btn_upgrade).getVisibility() == View.VISIBLE);
            assertTrue(text(upgrade, R.id.upgrade_ver_lastest_title).endsWith(" 1.4.5"));
            upgrade.findViewById(R.id.btn_upgrade).performClick();
            confirm();
            // The AP reports the new version only after it has installed the image and rebooted.
            waitUntil("the AP to reboot into the image", () -> "1.4.5".equals(ap.get(VERSION)));
            assertEquals("done", ap.get(X + "Status.FWUpgrade"));
            assertTrue(text(upgrade, R.id.progressbar_usage).endsWith("File size: 64.03 Kb"));
        } finally {
            server.stop();
            endUpgradePolling();
        }
    }

    @Test
    public void rebootRestartsAListedNodeOrThisDevice() throws Exception {
        // A second AccessPoint on another loopback address plays the listed node.
        AccessPoint node = AccessPoint.builder().address("127.0.0.2").httpPort(8080).udpPort(14944).build();
        node.start();
        try {
            // A NodeList entry of comma-separated fields lists the second AccessPoint as a node of
            // the root AP.
            ap.set(X + "Central_AP_Management.RootAP.NodeList.1.Node", "AP903-Lobby,127.0.0.2,00:50:7F:AA:20:01,VigorAP903");
            MainSetup setup = setupTab();
            main_setup_group group = openGroup(setup, R.id.main_setup_reboot_layout);
            RecyclerView nodes = group.findViewById(R.id.setup_search_group_ap_list);
            waitUntil("the listed nodes", () -> nodes.getChildCount() == 1);
            assertEquals("127.0.0.2", ((TextView) nodes.getChildAt(0).findViewById(R.id.setup_group_device_ip)).getText().toString());
            // A reboot resets uptime, so a later value below these means that device rebooted.
            long rootUp = upTime(ap), nodeUp = upTime(node);
            nodes.getChildAt(0).performClick();
            confirm();
            waitUntil("the node to reboot", () -> upTime(node) < nodeUp);
            // The root AP's uptime has not dropped, so only the node was rebooted.
            assertTrue(upTime(ap) >= rootUp);
            assertEquals("Rebooting", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // Dismissing the Rebooting dialog finishes the device list.
            confirm();
            assertTrue(group.isFinishing());

            main_setup_group again = openGroup(setup, R.id.main_setup_reboot_layout);
            RecyclerView listed = again.findViewById(R.id.setup_search_group_ap_list);
            waitUntil("the listed nodes", () -> listed.getChildCount() == 1);
            // The local-device row reboots the root AP itself.
            again.findViewById(R.id.setup_local_device_layout).performClick();
            confirm();
            waitUntil("this device to reboot", () -> upTime(ap) < rootUp);
        } finally {
            stopAccessPoint(node);
        }
    }

    // ---- helpers ----

    /** openDashboard, then the bottom navigation's Setup item. */
    private MainSetup setupTab() {
        MainDashboard dashboard = openDashboard("admin");
        ((BottomNavigationView) dashboard.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.setup);
        return startedFrom(dashboard, MainSetup.class);
    }

    /** As openDashboard, for a profile saved with the AP's MAC, as discovery saves it. */
    private MainSetup setupTabWithMac() {
        // Passes a profile name and MAC to openDashboard, unlike setupTab.
        MainDashboard dashboard = openDashboard("admin", "Mesh_Root", MAC);
        ((BottomNavigationView) dashboard.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.setup);
        return startedFrom(dashboard, MainSetup.class);
    }

    private static long upTime(AccessPoint device) {
        // Parses the AP's UpTime parameter; a non-numeric value throws NumberFormatException.
        return Long.parseLong(device.get("InternetGatewayDevice.DeviceInfo.UpTime"));
    }

    /** The upgrade screen polls the AP for 80 s on a thread of its own: end it with the test. */
    private static void endUpgradePolling() {
        // Scans the stack of every live thread in the JVM.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                // Any frame whose class name starts with main_setup_fw_upgrade's name also matches
                // its nested and anonymous classes, whose names extend that name.
                if (e.getClassName().startsWith(main_setup_fw_upgrade.class.getName())) {
                    t.getKey().interrupt();
                    // One match is enough; the rest of that thread's stack is skipped.
                    break;
                }
            }
        }
    }

    /** The device list of firmware upgrade or reboot; it binds the app's discovery service. */
    private static main_setup_group openGroup(MainSetup setup, int row) {
        // The discovery service must be bound before the list opens, or it cannot find devices to
        // show.
        bindDiscoveryService();
        return open(setup, row, main_setup_group.class);
    }

    /** A finger put down at (x0, y0) and lifted at (x1, y1), then the animations that follow. */
    private static void touch(View view, float x0, float y0, float x1, float y1) {
        // Every event shares down time t, so they read as one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Four MOVE events, 10 ms apart, each cover a quarter of the distance; for example, i = 2
        // is halfway at t + 20.
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        // Advances the main looper's clock by 500 ms so posted animations and their end callbacks
        // run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** OK on the dialog in front. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both the framework and the support AlertDialog; any other dialog type makes the
        // cast throw ClassCastException.
        Button ok = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        // Runs what the click posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        // startedFrom takes the activity that this click started, so the row must start exactly
        // the expected screen.
        from.findViewById(row).performClick();
        return startedFrom(from, screen);
    }
}

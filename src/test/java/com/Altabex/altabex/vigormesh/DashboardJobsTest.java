/*
 * Drives the dashboard under Robolectric against a running AccessPoint: logging in from a saved
 * profile, what MainDashboard shows and how it follows the AP, its mesh and root-AP switches and
 * bottom tabs, a speed test with its stored record, and the ways back to HomeProfile. setUp gives
 * each test a new AccessPoint with password admin and connected Wi-Fi; tearDown stops it once the
 * connection lock is free. Tests change AP parameters before a poll, then check both the screen
 * and what the app wrote, through ap.get or the app's SQLite tables. Timed polls are triggered by
 * advancing the main looper's clock, and every check after an action waits with waitUntil for the
 * app's threads.
 */
package com.Altabex.altabex.vigormesh;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.ap.AccessPoint;
import standin.web.SpeedTestServer;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, the dashboard, its switches and tabs, the speed test and the ways back. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    /**
     * Prefix of the vendor parameter paths read and set on the AP.
     */
    private static final String X = "InternetGatewayDevice.X_00507F_";
    private AccessPoint ap;

    @Before
    public void setUp() throws Exception {
        ap = startAccessPoint("admin");
        // Wi-Fi must read as connected; the Wi-Fi-off case turns it off later, after the profile
        // check.
        setWifiConnected(true);
    }

    @After
    public void tearDown() {
        stopAccessPoint(ap);
    }

    // ---- log in ----

    @Test
    public void aWrongPasswordSaysAuthenticationFailedAndGoesBackToTheProfiles() {
        // The profile is saved with a wrong password; the tap still opens MainDashboard, and the
        // failed login then starts HomeProfile.
        MainDashboard dashboard = tapProfile("Mesh_Root", "not-the-password");
        // Peeks so the intent stays queued for the class check on the next line.
        waitUntil("the way back to the profiles", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertEquals(HomeProfile.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertEquals(dashboard.getString(R.string.toast_username_password_failed), ShadowToast.getTextOfLatestToast());
        // The firmware value stays empty, since no data was read after the failed login.
        assertEquals("", text(dashboard, R.id.main_dashboard_fw_value));
    }

    @Test
    public void loggingInWithWifiOffShowsTheNetworkErrorHint() {
        addProfile("Home", "AP", AP_ADDRESS, 9069, "admin", "admin", "Mesh_Root", "VigorAP1000C", "1");
        HomeProfile home = Robolectric.buildActivity(HomeProfile.class).setup().get();
        RecyclerView list = home.findViewById(R.id.home_profile_list);
        waitUntil("the profile check", () -> !HomeProfile.refreshStatus && list.getChildCount() == 1);
        // Wi-Fi goes off only after the profile check, so HomeProfile has already listed the
        // profile and the tap still starts MainDashboard.
        setWifiConnected(false);
        list.getChildAt(0).performClick();
        MainDashboard dashboard = startedFrom(home, MainDashboard.class);
        waitUntil("the network error hint", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        // The dashboard finds no Wi-Fi and starts NetworkErrorHint; startedFrom fails if any other
        // screen was started.
        startedFrom(dashboard, NetworkErrorHint.class);
    }

    // ---- the dashboard ----

    @Test
    public void theDashboardShowsTheApAndFollowsItEveryTenSeconds() {
        MainDashboard d = openDashboard("admin");
        // Waits until the loading dialog is closed and the CPU value is filled, not just until the
        // firmware value is.
        waitForPoll(d);
        assertEquals("VigorAP1000C", text(d, R.id.main_dashboard_device_name_value));
        assertEquals("1.4.0", text(d, R.id.main_dashboard_fw_value));
        assertEquals("Mesh_Root", text(d, R.id.main_dashboard_mode_value));
        assertEquals("12%", text(d, R.id.main_dashboard_system_CPU_value));
        assertEquals("43%", text(d, R.id.main_dashboard_system_memory_value));
        // Same count of 8 as the Clients tab shows for this AP.
        assertEquals("8", text(d, R.id.main_dashboard_wl_client_value));
        assertEquals("2", text(d, R.id.dashboard_mesh_devices_value));
        assertEquals("2", text(d, R.id.main_dashboard_node_ap_online_value));
        assertEquals("0", text(d, R.id.main_dashboard_node_ap_offline_value));
        // The load is shown as a word and the percentage: 23 gives "Light, 23%", and 85 gives
        // "Heavy, 85%" after the next poll.
        assertEquals("Light, 23%", text(d, R.id.main_dashboard_24g_channel_load));
        assertEquals("Ch 36", text(d, R.id.main_dashboard_5g_channel_num));
        // Throughput values get "Kbps" appended.
        assertEquals("5120Kbps", text(d, R.id.main_dashboard_upload_text));
        assertEquals("2048Kbps", text(d, R.id.main_dashboard_download_text));
        assertPortsMatchTheAp(d);
        // one SSID a band until the list is expanded, then all of them
        assertEquals("MeshHome-5G", text(d, R.id.main_dashboard_5g_SSID_value_1));
        assertEquals(View.GONE, d.findViewById(R.id.main_dashboard_5g_SSID_value_2).getVisibility());
        // Expanding the wireless info shows every SSID of each band, so the guest SSIDs appear.
        d.findViewById(R.id.main_dashboard_wireless_info_img).performClick();
        assertEquals("MeshHome-5G-Guest", text(d, R.id.main_dashboard_5g_SSID_value_2));
        assertEquals("MeshHome-5G2-Guest", text(d, R.id.main_dashboard_5g2_SSID_value_2));

        ap.set(X + "Status.CPUUsage", "57%");
        ap.set(X + "WirelessLAN_AP.General.ChannelLoad", "85");
        ap.set(X + "Status.Wireless.TXRate", "7000");
        ap.set(X + "WirelessLAN_5G_AP.General.SSID.2.ESSID", "Office-5G");
        // Advancing the looper's clock by 10 s lets the dashboard's timed poll run and pick up the
        // four values just set.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Waits for the new CPU value and for the poll's session to end before the other asserts.
        waitUntil("the next poll", () -> text(d, R.id.main_dashboard_system_CPU_value).equals("57%") && lockFree());
        assertEquals("Heavy, 85%", text(d, R.id.main_dashboard_24g_channel_load));
        assertEquals("7000Kbps", text(d, R.id.main_dashboard_upload_text));
        assertEquals("Office-5G", text(d, R.id.main_dashboard_5g_SSID_value_2));
        // Checks the uptime the same poll read.
        uptimeIsTheAps(d);

        ((TabLayout) d.findViewById(R.id.main_dashboard_throughput_tab)).getTabAt(1).select();
        assertEquals("2560Kbps", text(d, R.id.main_dashboard_upload_text));
        // A second tap collapses the list back to one SSID per band.
        d.findViewById(R.id.main_dashboard_wireless_info_img).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.main_dashboard_5g_SSID_value_2).getVisibility());
    }

    @Test
    public void aPortBAndABandWithoutSsidShowAsTheApHasThem() {
        // A fifth port named LAN-B at speed 2500, and the whole SSID subtree of the second 5G band
        // removed.
        ap.set(X + "Status.PortStatus.5.Interface", "LAN-B");
        ap.set(X + "Status.PortStatus.5.Speed", "2500");
        ap.remove(X + "WirelessLAN_5G_2_AP.General.SSID.");
        MainDashboard d = openDashboard("admin");
        waitForPoll(d);
        assertEquals(View.VISIBLE, d.findViewById(R.id.main_dashboard_port_lan_b_img).getVisibility());
        // Speed 2500 gives the 2.5G icon.
        assertEquals(R.drawable.ic_port_25g, imageOf(d, R.id.main_dashboard_port_lan_b_img));
        assertPortsMatchTheAp(d);
        // The band without SSIDs stays hidden, both collapsed and expanded, while the other bands
        // still list their second SSID.
        assertEquals(View.GONE, d.findViewById(R.id.main_dashboard_5g2_SSID_value_1).getVisibility());
        d.findViewById(R.id.main_dashboard_wireless_info_img).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.main_dashboard_5g2_SSID_value_1).getVisibility());
        assertEquals("MeshHome-Guest", text(d, R.id.main_dashboard_24g_SSID_value_2));
    }

    // ---- switches and tabs ----

    @Test
    public void theMeshAndRootApSwitchesChangeTheAp() {
        // The AP runs in AP mode with mesh off, and the profile is saved in the same mode.
        ap.set(X + "Operation_Mode_AP", "AP");
        ap.set(X + "Status.MeshNetwork.MeshEnable", "0");
        MainDashboard d = tapProfile("AP", "admin");
        waitForPoll(d);
        Switch mesh = d.findViewById(R.id.main_dashboard_enable_mesh_switch);
        Switch rootAp = d.findViewById(R.id.main_dashboard_enable_rootap_switch);
        // Drops intents queued while loading, so tab() below only sees the one the Devices tap
        // starts.
        clearStarted(d);
        assertEquals(View.VISIBLE, mesh.getVisibility());
        // The root-AP switch starts checked as read from the AP.
        assertTrue(rootAp.isChecked());

        // Turning mesh on writes MeshEnable 1 at once, with no confirmation.
        mesh.performClick();
        waitForPoll(d);
        assertEquals("1", ap.get(X + "Status.MeshNetwork.MeshEnable"));
        assertTrue(mesh.isChecked());

        // Turning mesh off first asks in an AlertDialog; only the positive button writes 0.
        mesh.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPoll(d);
        assertEquals("0", ap.get(X + "Status.MeshNetwork.MeshEnable"));
        assertFalse(mesh.isChecked());

        // Turning the root AP off writes EnableRootAP 0 and makes the Devices tab open MainDevice.
        rootAp.performClick();
        waitForPoll(d);
        assertEquals("0", ap.get(X + "Central_AP_Management.EnableRootAP"));
        assertFalse(rootAp.isChecked());
        assertEquals(MainDevice.class.getName(), tab(d, R.id.devices));

        // Turning it back on writes 1, and the Devices tab then opens MainDeviceGroupAPs.
        rootAp.performClick();
        waitForPoll(d);
        assertEquals("1", ap.get(X + "Central_AP_Management.EnableRootAP"));
        assertTrue(rootAp.isChecked());
        assertEquals(MainDeviceGroupAPs.class.getName(), tab(d, R.id.devices));
    }

    @Test
    public void theBottomTabsOpenTheirScreens() {
        MainDashboard d = openDashboard("admin");
        waitForPoll(d);
        clearStarted(d);
        // The Dashboard tab starts nothing, since it is the current screen.
        assertNull(tab(d, R.id.dashboard));
        assertEquals(MainDevices.class.getName(), tab(d, R.id.devices));
        assertEquals(MainClient.class.getName(), tab(d, R.id.client));
        assertEquals(MainSetup.class.getName(), tab(d, R.id.setup));
    }

    // ---- speed test ----

    @Test
    public void aSpeedTestIsShownStoredListedAndDeletedWithASwipe() throws Exception {
        // The speed test needs its server up during the test; finally stops it even when the test
        // fails.
        SpeedTestServer speedtest = new SpeedTestServer();
        speedtest.start();
        // Declared outside the try so the asserts after it can use the dashboard.
        MainDashboard d;
        try {
            d = openDashboard("admin");
            waitForPoll(d);
            d.findViewById(R.id.main_dashboard_speed_test_img).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Upload shows "N/A" until the test has finished.
            waitUntil("the speed test", () -> !text(d, R.id.main_upload_speed).equals("N/A"));
        } finally {
            speedtest.stop();
        }
        String download = text(d, R.id.main_download_speed), upload = text(d, R.id.main_upload_speed);
        // Different values show that download and upload were measured separately.
        assertNotEquals(download, upload);
        assertEquals("www.speedtest.net", text(d, R.id.main_dashboard_speed_test_server));
        // The result is also stored: the first row of dashboard_info holds the same strings shown
        // on the dashboard.
        try (SQLiteDatabase db = speedDatabase(); Cursor row = db.query("dashboard_info", null, null, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(download, row.getString(row.getColumnIndexOrThrow("download_speed")));
            assertEquals(upload, row.getString(row.getColumnIndexOrThrow("upload_speed")));
        }

        // Forgets earlier intents so startedFrom gets the SpeedTestRecord screen.
        clearStarted(d);
        d.findViewById(R.id.dashboard_speed_test).performClick();
        SpeedTestRecord records = startedFrom(d, SpeedTestRecord.class);
        RecyclerView list = records.findViewById(R.id.speedtest_record_list);
        waitUntil("the record", () -> list.getChildCount() == 1);
        // Record rows append " Mbps" to the stored values.
        assertEquals(download + " Mbps", ((TextView) list.getChildAt(0).findViewById(R.id.sp_record_download_speed)).getText().toString());
        assertEquals(upload + " Mbps", ((TextView) list.getChildAt(0).findViewById(R.id.sp_record_upload_speed)).getText().toString());

        // The swipe removes the record from the adapter and from dashboard_info.
        swipeLeftAndTapTheButton(records, list);
        waitUntil("the record to go", () -> list.getAdapter().getItemCount() == 0);
        try (SQLiteDatabase db = speedDatabase(); Cursor rows = db.query("dashboard_info", null, null, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    // ---- back to the profiles ----

    @Test
    public void backTwiceOrALostApLeadsBackToTheProfiles() {
        MainDashboard d = openDashboard("admin");
        waitForPoll(d);
        clearStarted(d);
        // The first Back only shows a toast and starts nothing.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(d.getString(R.string.toast_back_to_profile), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(d).getNextStartedActivity();
        assertEquals(HomeProfile.class.getName(), back.getComponent().getClassName());
        // The second Back returns to HomeProfile with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // With the AP stopped, the next timed poll, triggered by advancing the clock 10 s, fails
        // and sends the app back to the profiles with a network failure toast.
        ap.stop();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitUntil("the way back to the profiles", () -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals(HomeProfile.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertEquals(d.getString(R.string.toast_network_failure), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** A saved profile of the stand-in in the given mode, tapped on HomeProfile; the dashboard it opens. */
    private MainDashboard tapProfile(String opMode, String password) {
        // An AP profile on port 9069 with the given mode and password, so each test can pick how
        // the login and dashboard go.
        addProfile("Home", "AP", AP_ADDRESS, 9069, "admin", password, opMode, "VigorAP1000C", "1");
        HomeProfile home = Robolectric.buildActivity(HomeProfile.class).setup().get();
        RecyclerView list = home.findViewById(R.id.home_profile_list);
        waitUntil("the profile check", () -> !HomeProfile.refreshStatus && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        MainDashboard dashboard = startedFrom(home, MainDashboard.class);
        // Clears the intents the dashboard has queued so far, so the caller's checks only see
        // later ones.
        clearStarted(dashboard);
        return dashboard;
    }

    /** Forgets the activities started so far (HomeProfile asks for permissions when it starts). */
    private static void clearStarted(android.app.Activity a) {
        // Empties the activity's queue of started intents.
        shadowOf(a).clearNextStartedActivities();
    }

    private static SQLiteDatabase speedDatabase() {
        // The app's own database helper, so the test reads the table the dashboard wrote.
        return new DashboardDataBaseHelper(context()).getReadableDatabase();
    }

    /** A left swipe on the first row, as a finger does it, then a tap on the button it uncovers. */
    private static void swipeLeftAndTapTheButton(android.app.Activity a, RecyclerView list) {
        View window = a.getWindow().getDecorView(), row = list.getChildAt(0);
        int[] at = new int[2];
        // Row position in window coordinates, as dispatchTouchEvent on the decor view expects.
        row.getLocationInWindow(at);
        // The finger starts 10 px inside the row's right edge, halfway down the row.
        float right = at[0] + row.getWidth() - 10, y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
        // Ten moves 20 ms apart, each 8% of the row width further left: with a width of 1000 px, x
        // goes from right-80 to right-800.
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, right - step * row.getWidth() * 0.08f, y, 0));
        }
        // Draws the list into an off-screen bitmap, as a frame would, before the finger lifts.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // The finger lifts at 220 ms, 80% of the width to the left.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, right - row.getWidth() * 0.8f, y, 0));
        // Lets the swipe settle before the tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long tap = SystemClock.uptimeMillis();
        // Taps the starting point at the right edge, where the swipe uncovered the button.
        window.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, right, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, right, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Waits for the dashboard's loading (its dialog) to end with a poll that filled the screen. */
    private static void waitForPoll(MainDashboard d) {
        // Three conditions together: a free lock, a closed loading dialog and a filled CPU value.
        waitUntil("the dashboard's poll", () -> lockFree() && !ShadowDialog.getLatestDialog().isShowing()
                && text(d, R.id.main_dashboard_system_CPU_value).length() > 0);
    }

    private static boolean lockFree() {
        // One permit available means no session holds the connection lock.
        return Constants.ConnectionLock.availablePermits() == 1;
    }

    /** The LAN A icons show, left to right, the speeds of the AP's ports LAN-A1 to LAN-A4. */
    private void assertPortsMatchTheAp(MainDashboard d) {
        int[] views = {R.id.main_dashboard_port_lan_a1_img, R.id.main_dashboard_port_lan_a2_img,
                R.id.main_dashboard_port_lan_a3_img, R.id.main_dashboard_port_lan_a4_img};
        int[] icons = new int[4];
        // Walks the AP's port entries from 1 and stops at the first index without an Interface.
        for (int i = 1; ap.get(X + "Status.PortStatus." + i + ".Interface") != null; i++) {
            String name = ap.get(X + "Status.PortStatus." + i + ".Interface");
            if (name.startsWith("LAN-A")) {
                int speed = Integer.parseInt(ap.get(X + "Status.PortStatus." + i + ".Speed"));
                // The fifth character of the name picks the slot: "LAN-A3" gives '3' and index 2;
                // a speed of 1000 or more gives the 1G icon, above 0 the 100M icon, and 0 the
                // normal icon.
                icons[name.charAt(5) - '1'] = speed >= 1000 ? R.drawable.ic_port_1g : speed > 0 ? R.drawable.ic_port_100m : R.drawable.ic_port_normal;
            }
        }
        for (int k = 0; k < 4; k++) {
            assertEquals("LAN A" + (k + 1), icons[k], imageOf(d, views[k]));
        }
    }

    /** The uptime shown ("1d 02:03:04") is the AP's, read by the poll just done. */
    private void uptimeIsTheAps(MainDashboard d) {
        long seconds = Long.parseLong(ap.get("InternetGatewayDevice.DeviceInfo.UpTime"));
        // Splits on runs of 'd', space or ':': "1d 02:03:04" gives 1, 02, 03, 04, which is 86400 +
        // 7200 + 180 + 4 = 93784 s.
        String[] shown = text(d, R.id.main_dashboard_sys_uptime_value).split("[d :]+");
        long value = Long.parseLong(shown[0]) * 86400 + Long.parseLong(shown[1]) * 3600 + Long.parseLong(shown[2]) * 60 + Long.parseLong(shown[3]);
        // The shown value must not exceed the AP's uptime read now and may trail it by up to 2 s.
        assertTrue("uptime " + value + " s, the AP's " + seconds + " s", value <= seconds && value >= seconds - 2);
    }

    /** Taps a bottom tab; the screen it starts, or null. */
    private static String tab(MainDashboard d, int item) {
        d.findViewById(item).performClick();
        // Takes the intent, so the next tap's check starts from an empty queue.
        Intent next = shadowOf(d).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static int imageOf(android.app.Activity a, int id) {
        // Compares the resource id the ImageView's drawable was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

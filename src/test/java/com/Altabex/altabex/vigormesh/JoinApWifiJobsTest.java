/*
 * Drives the steps a phone takes to join a new AP's Wi-Fi, by typed name and password, a QR code
 * result or the scan list, and then the screen that finds the AP and opens the wizard on it. Each
 * test starts a simulated AP, grants camera and location permissions and binds the discovery
 * service before any screen is built. Robolectric does not join networks, so phoneJoins writes the
 * joined network into WifiManager's connection info and the connecting screen, once it sees that,
 * starts connect_succeed_info. That screen searches for APs, shows what answered and hands the
 * network name and password to wizard_set_opmode. Screens built through show are kept in screens
 * and paused and stopped in tearDown before the AP stops.
 */
package com.Altabex.altabex.vigormesh;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joining a new AP's Wi-Fi (typed, QR code, scan list), then finding the AP and opening the wizard on it. */
@RunWith(RobolectricTestRunner.class)
public class JoinApWifiJobsTest {
    private AccessPoint ap;
    /**
     * Filled by show and joinedFrom; a screen stopped by a test itself is removed so tearDown does
     * not pause and stop it a second time.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ap = startAccessPoint("admin");
        setWifiConnected(true);
        // Granted up front so no screen stops to ask for these permissions.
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
    public void newSettingJoinsTheTypedNetworkAndOpensTheWizardOnItsAp() throws Exception {
        ActivityController<Login_page> loginScreen = Robolectric.buildActivity(Login_page.class);
        Login_page login = show(loginScreen);
        login.findViewById(R.id.btn_new_setting).performClick();
        // btn_new_setting starts try_connect_to_root, read from login's started queue.
        try_connect_to_root connect = startedFrom(login, try_connect_to_root.class);
        // Login_page goes to the background, as it does on a phone: its discovery stops.
        loginScreen.pause().stop();
        // Already paused and stopped, so it is dropped from the list tearDown walks.
        screens.remove(loginScreen);
        ((TextView) connect.findViewById(R.id.type_ssid)).setText("MeshHome");
        ((TextView) connect.findViewById(R.id.type_pw)).setText("meshhome123");
        connect.findViewById(R.id.select_security_mode).performClick();
        // Picks item 2 of the security mode list dialog, the same choice typeAndConnect makes.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        connect.findViewById(R.id.btn_type_connect).performClick();
        // The screen only moves on once the phone's connection info shows the typed network.
        phoneJoins("MeshHome", "00:50:7F:AA:10:01");

        connect_succeed_info joined = joinedFrom(connect);
        assertEquals("MeshHome", ((TextView) joined.findViewById(R.id.connected_ssid_info)).getText().toString());
        // The IP shown is the phone's own address that phoneJoins sets.
        assertEquals("10.77.0.1", ((TextView) joined.findViewById(R.id.connected_IP_info)).getText().toString());
        TextView found = joined.findViewById(R.id.select_result);
        // Discovery answers after a while, so the test waits for the text built as model,
        // AP_ADDRESS in parentheses, then role.
        waitUntil("the AP to answer", () -> found.getText().toString().equals("VigorAP1000C(" + AP_ADDRESS + ")Mesh Root"));
        joined.findViewById(R.id.btn_next_page).performClick();
        Intent wizard = shadowOf(joined).getNextStartedActivity();
        assertEquals(wizard_set_opmode.class.getName(), wizard.getComponent().getClassName());
        // The wizard gets the typed name and password as extras, and the application context, cast
        // to device_info, now holds the found AP's address.
        assertEquals("MeshHome", wizard.getStringExtra("CONNECTED_WIFI_NAME"));
        assertEquals("meshhome123", wizard.getStringExtra("CONNECTED_WIFI_PASSWORD"));
        assertEquals(AP_ADDRESS, ((com.Altabex.altabex.vigormesh.Params.device_info) context()).get_device_ip());
    }

    @Test
    public void typedNetworkIsJoinedWhileMobileDataIsConnectedToo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Adds a connected mobile network with id 2 beside Wi-Fi, so joining must still be noticed
        // while both are up.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(2), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        connect_by_typing connect = show(Robolectric.buildActivity(connect_by_typing.class));
        ((TextView) connect.findViewById(R.id.type_ssid)).setText("MeshHome");
        ((TextView) connect.findViewById(R.id.type_pw)).setText("meshhome123");
        ((Spinner) connect.findViewById(R.id.spn_security_mode)).setSelection(2);
        // Runs the spinner's posted selection callback so the security mode is set before the
        // connect click.
        shadowOf(Looper.getMainLooper()).idle();
        connect.findViewById(R.id.btn_type_connect).performClick();
        phoneJoins("MeshHome", "00:50:7F:AA:10:01");
        assertEquals("MeshHome", ((TextView) joinedFrom(connect).findViewById(R.id.connected_ssid_info)).getText().toString());
    }

    @Test
    public void aNewNetworkTypedAfterASavedOneIsNotTakenForASavedOne() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        // Android stores a saved SSID inside double quotes, so it is set that way here.
        saved.SSID = "\"Old AP\"";
        ((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).addNetwork(saved);
        try_connect_to_root connect = show(Robolectric.buildActivity(try_connect_to_root.class));
        // Typing the saved network's name brings up a reminder dialog instead of a new join.
        typeAndConnect(connect, "Old AP");
        waitUntil("the reminder of the saved network", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Cleared so only the log lines of the second attempt are searched.
        ShadowLog.reset();
        typeAndConnect(connect, "MeshHome");
        // Waits for the screen's first connection check for MeshHome, so the phone joins only
        // after checking has begun.
        waitUntil("the first check", () -> ShadowLog.getLogsForTag("VigorAP").stream().anyMatch(l -> l.msg.startsWith("Try to connect AP: what_ssid=")));
        // Undoes the disconnected state typeAndConnect left, now that the phone joins.
        setWifiConnected(true);
        phoneJoins("MeshHome", "00:50:7F:AA:10:01");
        joinedFrom(connect);
    }

    @Test
    public void qrCodeOfTheNetworkIsJoined() throws Exception {
        // Built without show, so it is not in screens and tearDown does not stop it.
        try_connect_to_root connect = Robolectric.buildActivity(try_connect_to_root.class).setup().get();
        connect.findViewById(R.id.btn_scan_QR_code).performClick();
        Intent scan = shadowOf(connect).getNextStartedActivity();
        // receiveResult delivers what the scanner screen would return for a Wi-Fi QR code.
        shadowOf(connect).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "WIFI:T:WPA;S:MeshHome;P:meshhome123;;").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        phoneJoins("MeshHome", "00:50:7F:AA:10:01");
        waitUntil("the phone to join", () -> shadowOf(connect).peekNextStartedActivity() != null);
        Intent joined = shadowOf(connect).getNextStartedActivity();
        assertEquals(connect_succeed_info.class.getName(), joined.getComponent().getClassName());
        assertEquals("MeshHome", joined.getStringExtra("CONNECTED_WIFI_NAME"));
        assertEquals("meshhome123", joined.getStringExtra("CONNECTED_WIFI_PASSWORD"));

        // decoder is checked on its own with the fields in another order and colons inside the
        // values; encypt returns 0 and both values keep their colons.
        decoder code = new decoder();
        assertEquals(0, code.encypt("WIFI:P:mesh:home;S:Mesh:Home;T:WPA;;", "QR_CODE"));
        assertEquals("mesh:home", code.getQR_passward());
        assertEquals("Mesh:Home", code.getQR_ssid());
    }

    @Test
    public void networkChosenFromTheScanListIsJoined() throws Exception {
        ScanResult network = new ScanResult();
        network.SSID = "MeshHome";
        network.BSSID = "00:50:7f:aa:10:01";
        network.capabilities = "[WPA2-PSK-CCMP][ESS]";
        network.level = -48;
        network.frequency = 2437;
        // The scan list shows these scan results, one MeshHome network here.
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(network));
        try_connect_to_root connect = Robolectric.buildActivity(try_connect_to_root.class).setup().get();
        // In this app btn_type_QR_code opens the scan list screen, type_to_connect_ap.
        connect.findViewById(R.id.btn_type_QR_code).performClick();
        type_to_connect_ap list = startedFrom(connect, type_to_connect_ap.class);
        RecyclerView rows = list.findViewById(R.id.main_search_list_contents);
        assertEquals("MeshHome", ((TextView) rows.getChildAt(0).findViewById(R.id.ap_search_ap_ssid)).getText().toString());
        rows.getChildAt(0).performClick();
        // Tapping a row opens a framework AlertDialog with a password field.
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.connect_password)).setText("meshhome123");
        ((android.app.AlertDialog) password).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        phoneJoins("MeshHome", "00:50:7F:AA:10:01");
        waitUntil("the phone to join", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent joined = shadowOf(list).getNextStartedActivity();
        assertEquals(connect_succeed_info.class.getName(), joined.getComponent().getClassName());
        assertEquals("MeshHome", joined.getStringExtra("CONNECTED_WIFI_NAME"));
    }

    @Test
    public void apChosenAmongSeveralIsTheOneTheWizardOpensOn() throws Exception {
        // A second AP on the same address but other ports, told apart by its model name VigorAP903
        // and its MAC address.
        AccessPoint second = AccessPoint.builder().address(AP_ADDRESS).tlsPort(9070).httpPort(8080).build();
        second.set("InternetGatewayDevice.DeviceInfo.ModelName", "VigorAP903");
        second.set("InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress", "00:1D:AA:20:30:40");
        second.start();
        try {
            phoneJoins("MeshHome", "00:50:7F:AA:10:01");
            connect_succeed_info joined = show(Robolectric.buildActivity(connect_succeed_info.class, new Intent()
                    .putExtra("CONNECTED_WIFI_NAME", "MeshHome").putExtra("CONNECTED_WIFI_PASSWORD", "meshhome123")
                    .putExtra("CONNECTED_WIFI_ENCYPT", "WPA2/PSK")));
            TextView found = joined.findViewById(R.id.select_result);
            // The refresh label starts a new search that must find both APs.
            joined.findViewById(R.id.wizard_setup_guest_wifi_reflash_label).performClick();
            // With more than one AP answering, the result text changes to the login_select_vigorap
            // string.
            waitUntil("both APs", () -> found.getText().toString().equals(joined.getString(R.string.login_select_vigorap)));
            joined.findViewById(R.id.wizard_setup_guest_wifi_select_label).performClick();
            AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
            int row = 0;
            // Finds the row whose label starts with VigorAP903; the list order is not fixed, so
            // the row is not assumed.
            while (!choice.getListView().getAdapter().getItem(row).toString().startsWith("VigorAP903")) {
                row++;
            }
            shadowOf(choice.getListView()).performItemClick(row);
            joined.findViewById(R.id.btn_next_page).performClick();
            assertEquals(wizard_set_opmode.class.getName(), shadowOf(joined).getNextStartedActivity().getComponent().getClassName());
            // The toast names the chosen AP, which shows the wizard opens on VigorAP903.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("VigorAP903"));
        } finally {
            second.stop();
        }
    }

    private static void typeAndConnect(try_connect_to_root connect, String ssid) {
        ((TextView) connect.findViewById(R.id.type_ssid)).setText(ssid);
        ((TextView) connect.findViewById(R.id.type_pw)).setText("meshhome123");
        connect.findViewById(R.id.select_security_mode).performClick();
        // Item 2 of the security mode dialog, as in the first test.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        connect.findViewById(R.id.btn_type_connect).performClick();
        setWifiConnected(false); // the phone has not joined it
    }

    /** The phone's Wi-Fi as Android reports it once the phone has joined the network. */
    private static void phoneJoins(String ssid, String bssid) throws Exception {
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(ssid);
        shadowOf(joined).setBSSID(bssid);
        // The address the connected screen shows as the phone's IP.
        shadowOf(joined).setInetAddress(InetAddress.getByName("10.77.0.1"));
        shadowOf(joined).setRssi(-48);
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
    }

    private connect_succeed_info joinedFrom(Activity connecting) {
        // The join is noticed asynchronously, so the test waits for the started Intent before
        // taking it.
        waitUntil("the phone to join", () -> shadowOf(connecting).peekNextStartedActivity() != null);
        Intent next = shadowOf(connecting).getNextStartedActivity();
        assertEquals(connect_succeed_info.class.getName(), next.getComponent().getClassName());
        // Built with the Intent the connecting screen sent, so its extras reach
        // connect_succeed_info, and registered for tearDown through show.
        return show(Robolectric.buildActivity(connect_succeed_info.class, next));
    }

    private <T extends Activity> T show(ActivityController<T> screen) {
        // Added before setup so tearDown stops the screen even if setup throws.
        screens.add(screen);
        return screen.setup().get();
    }
}

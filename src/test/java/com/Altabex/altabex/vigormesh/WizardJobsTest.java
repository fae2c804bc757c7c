/*
 * Runs the setup wizard end to end against a local AccessPoint and checks what each operation mode
 * writes. A run starts either from connect_succeed_info after a simulated join of the AP's Wi-Fi,
 * or from a saved profile's Wizard action. It then goes through wizard_set_opmode, set_wifi_info
 * and set_account_info, plus the scan and uplink screens for Range Extender, to
 * check_setting_and_finish. afterSaving waits for the wizard's stored settings and its delayed
 * start of HomeProfile, and assertProfileLogsIn then shows the saved profile logs in with the new
 * credentials. click drains the main looper after each click so the next startedFrom finds the
 * started screen, while type only sets text.
 */
package com.Altabex.altabex.vigormesh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Altabex.altabex.vigormesh.Params.device_info;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The setup wizard against the AP stand-in: from the screen that follows joining a new AP's Wi-Fi
 * (connect_succeed_info) and from a profile's Wizard action, through every operation mode.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardJobsTest {
    static final String X = "InternetGatewayDevice.X_00507F_";
    static final String OPMODE = X + "Operation_Mode_AP";
    static final String PASSWORD = X + "System.AdminmodePassword.Password";
    /**
     * Band prefixes in the order 2.4G, 5G, 5G-2; the tests below address them as indexes 0, 1 and
     * 2.
     */
    static final String[] BANDS = {X + "WirelessLAN_AP.", X + "WirelessLAN_5G_AP.", X + "WirelessLAN_5G_2_AP."};

    private AccessPoint ap;

    @Before
    public void setUp() throws Exception {
        // newAccessPoint also resets app flags, so every test starts from the same state.
        ap = newAccessPoint();
    }

    /** A new AP in AP mode with admin/admin, the phone on Wi-Fi, no router or profile check in progress. */
    static AccessPoint newAccessPoint() throws Exception {
        AccessPoint ap = startAccessPoint("admin");
        // The AP starts in AP mode, which the Mesh Node and Range Extender tests change.
        ap.set(OPMODE, "AP");
        setWifiConnected(true);
        // Static flags that other screens set are cleared, so no router path or profile check is
        // pending when the wizard runs.
        general_property.is_router = false;
        general_property.is_no_root_ap = false;
        HomeProfile.refreshStatus = false;
        return ap;
    }

    @After
    public void tearDown() {
        stopAccessPoint(ap);
    }

    @Test
    public void apModeSetsWifiAndAdminPasswordAndTheSavedProfileLogsInWithIt() {
        wizard_set_opmode mode = wizardAfterJoiningTheApWifi();
        // chooseMode matches the spinner's shown label, e.g. "AP".
        chooseMode(mode, "AP");
        click(mode, R.id.btn_next_page);
        set_wifi_info wifi = startedFrom(mode, set_wifi_info.class);
        type(wifi, R.id.mesh_ssid, "Office");
        type(wifi, R.id.mesh_password, "office-pass1");
        // A guest network typed in and then switched off again is not set up.
        click(wifi, R.id.wizard_setup_guest_wifi_enable);
        type(wifi, R.id.guest_ssid, "Visitors");
        type(wifi, R.id.guest_password, "visitor-pass1");
        click(wifi, R.id.wizard_setup_guest_wifi_enable);
        click(wifi, R.id.btn_next_page);
        set_account_info account = startedFrom(wifi, set_account_info.class);
        type(account, R.id.account_pw, "admin-new1");
        type(account, R.id.account_pw_check, "admin-new1");
        click(account, R.id.btn_next_page);

        check_setting_and_finish check = startedFrom(account, check_setting_and_finish.class);
        assertEquals("Office", text(check, R.id.check_network_name));
        assertEquals("AP", text(check, R.id.check_ap_type));
        // With the guest switch off again, the summary hides the guest name.
        assertEquals(View.GONE, check.findViewById(R.id.check_guest_wifi_name).getVisibility());
        click(check, R.id.btn_setting_finish);
        HomeProfile home = afterSaving(check, HomeProfile.class);

        assertEquals("AP", ap.get(OPMODE));
        assertEquals("admin-new1", ap.get(PASSWORD));
        // Every band gets the same main SSID and passphrase.
        for (String band : BANDS) {
            assertEquals("Office", ap.get(band + "General.SSID.1.ESSID"));
            assertEquals("office-pass1", ap.get(band + "Security.1.WPAPSK"));
        }
        // SSID 2 keeps the AP's original guest name, so the guest network typed in was never
        // written.
        assertEquals("MeshHome-Guest", ap.get(BANDS[0] + "General.SSID.2.ESSID"));
        assertProfileLogsIn(home);
    }

    @Test
    public void rangeExtenderScansABandAndSetsTheChosenUplink() {
        // HomeProfile's status check leaves the last profile's password in the app's device_info.
        ((device_info) context()).set_device_pwd("home-pass1");
        wizard_set_opmode mode = wizardAfterJoiningTheApWifi();
        chooseMode(mode, "Range Extender");
        click(mode, R.id.btn_next_page);
        set_wifi_info wifi = startedFrom(mode, set_wifi_info.class);
        type(wifi, R.id.mesh_ssid, "Extended");
        type(wifi, R.id.mesh_password, "extend-pass1");
        click(wifi, R.id.btn_next_page);
        set_account_info account = startedFrom(wifi, set_account_info.class);
        type(account, R.id.account_pw, "re-pass1");
        type(account, R.id.account_pw_check, "re-pass1");
        click(account, R.id.btn_next_page);

        wizard_set_range_extender scan = startedFrom(account, wizard_set_range_extender.class);
        // Picks the second 5G band to scan on.
        click(scan, R.id.radio_group_of_channel_5g_2);
        click(scan, R.id.btn_search);
        RecyclerView networks = scan.findViewById(R.id.list_view_ap_discovered_list);
        // Waits until the list is visible and shows exactly the one network found on that band.
        waitUntil("the networks on 5G-2", () -> networks.getVisibility() == View.VISIBLE && networks.getChildCount() == 1);
        networks.getChildAt(0).findViewById(R.id.ap_discover_ap_item_group).performClick();
        click(scan, R.id.btn_next);

        wizard_range_extender_set uplink = startedFrom(scan, wizard_range_extender_set.class);
        // The lock's single permit being back means the channel-list requests have ended.
        waitUntil("the channel lists", () -> Constants.ConnectionLock.availablePermits() == 1);
        assertEquals("Upstairs-5G2", text(uplink, R.id.range_extender_ssid));
        assertEquals("Channel 157", text(uplink, R.id.range_extender_channel));
        type(uplink, R.id.range_extender_password, "uplink-pass1");
        click(uplink, R.id.btn_next);
        check_setting_and_finish check = startedFrom(uplink, check_setting_and_finish.class);
        click(check, R.id.btn_setting_finish);
        afterSaving(check, HomeProfile.class);

        assertEquals("Range_Extender", ap.get(OPMODE));
        // The uplink is written on the scanned band as channel, SSID, auth, cipher and password,
        // each followed by a semicolon.
        assertEquals("157;Upstairs-5G2;WPA2PSK;AES;uplink-pass1;", ap.get(BANDS[2] + "RangeExtender.SetUplink"));
        assertEquals("Extended", ap.get(BANDS[0] + "General.SSID.1.ESSID"));
        // The admin password from the account step is also applied in this mode.
        assertEquals("re-pass1", ap.get(PASSWORD));
    }

    @Test
    public void meshNodeSetsOnlyTheModeAndTheProfileListLogsIn() {
        wizard_set_opmode mode = wizardAfterJoiningTheApWifi();
        chooseMode(mode, "Mesh Node");
        click(mode, R.id.btn_next_page);
        // Mesh Node skips the Wi-Fi and account steps and goes straight to the summary.
        check_setting_and_finish check = startedFrom(mode, check_setting_and_finish.class);
        assertEquals("Mesh Node", text(check, R.id.check_ap_type));
        click(check, R.id.btn_setting_finish);
        HomeProfile home = afterSaving(check, HomeProfile.class);

        // Only the mode changes: the password and main SSID keep their earlier values.
        assertEquals("Mesh_Node", ap.get(OPMODE));
        assertEquals("admin", ap.get(PASSWORD));
        assertEquals("MeshHome", ap.get(BANDS[0] + "General.SSID.1.ESSID"));
        assertProfileLogsIn(home);
    }

    @Test
    public void wizardFromAProfileUsesItsPasswordAndUpdatesThatProfile() {
        ap.set(PASSWORD, "old-pass1");
        // The profile's password matches the AP's changed password, so its status check succeeds.
        long id = addProfile("Home", "AP", AP_ADDRESS, 9069, "admin", "old-pass1", "AP", "VigorAP1000C", "1");
        SQLiteDatabase db = new ProfileDataBaseHelper(context()).getWritableDatabase();
        // Gives the profile the AP's MAC, the same value SetupJobsTest uses as the AP's MAC.
        db.execSQL("UPDATE profile_info SET profile_mac = ? WHERE _id = ?", new Object[]{"00507FAA1001", id});
        db.close();
        HomeProfile home = Robolectric.buildActivity(HomeProfile.class).setup().get();
        RecyclerView list = home.findViewById(R.id.home_profile_list);
        // Waits for the status refresh to end with this one profile shown online.
        waitUntil("the profile check", () -> !HomeProfile.refreshStatus && text(home, R.id.home_profile_banner_online_num).equals("Online 1"));
        // A long click opens the profile's action list, whose first item is Wizard.
        list.getChildAt(0).performLongClick();
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Wizard", actions.getAdapter().getItem(0));
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);

        wizard_set_opmode mode = startedFrom(home, wizard_set_opmode.class);
        chooseMode(mode, "AP");
        click(mode, R.id.btn_next_page);
        set_wifi_info wifi = startedFrom(mode, set_wifi_info.class);
        type(wifi, R.id.mesh_ssid, "Home-AP");
        type(wifi, R.id.mesh_password, "home-pass1");
        click(wifi, R.id.btn_next_page);
        set_account_info account = startedFrom(wifi, set_account_info.class);
        type(account, R.id.account_pw, "new-pass1");
        type(account, R.id.account_pw_check, "new-pass1");
        click(account, R.id.btn_next_page);
        check_setting_and_finish check = startedFrom(account, check_setting_and_finish.class);
        click(check, R.id.btn_setting_finish);
        HomeProfile after = afterSaving(check, HomeProfile.class);

        assertEquals("new-pass1", ap.get(PASSWORD));
        // The 5G band got the new SSID as well, shown here through index 1.
        assertEquals("Home-AP", ap.get(BANDS[1] + "General.SSID.1.ESSID"));
        // Still one profile: the wizard updated the existing profile rather than adding one.
        assertEquals(1, profileCount());
        assertProfileLogsIn(after);
    }

    @Test
    public void wizardScreensRefuseAnEmptySsidShortPasswordsAndDifferentAdminPasswords() {
        // Opened directly, without a join or a profile, since only the input checks are tested.
        wizard_set_opmode mode = Robolectric.buildActivity(wizard_set_opmode.class).setup().get();
        chooseMode(mode, "AP");
        click(mode, R.id.btn_next_page);
        set_wifi_info wifi = startedFrom(mode, set_wifi_info.class);
        type(wifi, R.id.mesh_password, "office-pass1");
        click(wifi, R.id.btn_next_page);
        assertRefused(wifi, "Please enter the SSID and password.");
        type(wifi, R.id.mesh_ssid, "Office");
        // "short12" has 7 characters, one below the 8-character minimum.
        type(wifi, R.id.mesh_password, "short12");
        click(wifi, R.id.btn_next_page);
        assertRefused(wifi, "The password must have at least 8 characters.");
        type(wifi, R.id.mesh_password, "office-pass1");
        click(wifi, R.id.wizard_setup_guest_wifi_enable);
        type(wifi, R.id.guest_ssid, "Visitors");
        // The guest password is checked the same way once the guest network is switched on.
        type(wifi, R.id.guest_password, "guest12");
        click(wifi, R.id.btn_next_page);
        assertRefused(wifi, "The guest password must have at least 8 characters.");
        type(wifi, R.id.guest_password, "guest-pass1");
        click(wifi, R.id.btn_next_page);

        set_account_info account = startedFrom(wifi, set_account_info.class);
        type(account, R.id.account_pw, "admin-new1");
        click(account, R.id.btn_next_page);
        assertRefused(account, "Please enter the administrator password twice.");
        type(account, R.id.account_pw_check, "admin-new2");
        click(account, R.id.btn_next_page);
        assertRefused(account, "The administrator passwords do not match.");
        type(account, R.id.account_pw_check, "admin-new1");
        click(account, R.id.btn_next_page);
        // The accepted guest name reaches the summary screen as the GUEST_WIFI_NAME extra.
        assertEquals("Visitors", startedFrom(account, check_setting_and_finish.class).getIntent().getStringExtra("GUEST_WIFI_NAME"));
    }

    /**
     * The phone has joined the new AP's Wi-Fi: connect_succeed_info finds the AP by discovery and
     * its Next opens the wizard's first step; the joined page then goes to the background.
     */
    static wizard_set_opmode wizardAfterJoiningTheApWifi() {
        // A fake WifiInfo describes the new AP's network that the phone has joined.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("NewAP");
        shadowOf(info).setBSSID("00:50:7f:aa:10:01");
        shadowOf(info).setRssi(-50);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName("10.77.0.1"));
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
        // Installed as the WifiManager's connection info, which connect_succeed_info reads.
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Discovery must be bound so the page can find the AP.
        bindDiscoveryService();

        Intent joined = new Intent(context(), connect_succeed_info.class).putExtra("CONNECTED_WIFI_NAME", "NewAP")
                .putExtra("CONNECTED_WIFI_PASSWORD", "newap-pass1").putExtra("CONNECTED_WIFI_ENCYPT", "WPA2");
        ActivityController<connect_succeed_info> controller = Robolectric.buildActivity(connect_succeed_info.class, joined).setup();
        connect_succeed_info page = controller.get();
        // The result text starting with the AP's model and address means discovery found it.
        waitUntil("the new AP to be found", () -> text(page, R.id.select_result).startsWith("VigorAP1000C(10.77.0.2)"));
        click(page, R.id.btn_next_page);
        wizard_set_opmode mode = startedFrom(page, wizard_set_opmode.class);
        // The joined page is paused and stopped, as when the wizard covers it.
        controller.pause().stop();
        return mode;
    }

    static void chooseMode(wizard_set_opmode page, String mode) {
        Spinner modes = page.findViewById(R.id.wizard_select_opmode);
        // Selects the last item whose label equals mode; no match leaves the selection unchanged.
        for (int i = 0; i < modes.getCount(); i++) {
            if (modes.getItemAtPosition(i).toString().equals(mode)) {
                modes.setSelection(i);
            }
        }
        // Runs the selection callback that the spinner posts to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the wizard to store what it set (SaveComplete), then for its 25 s pause before the next screen. */
    static <T extends Activity> T afterSaving(check_setting_and_finish check, Class<T> next) {
        // The OP_MODE key in this preferences file appears once the wizard has stored its
        // settings.
        waitUntil("the wizard's settings to be saved",
                () -> context().getSharedPreferences("loacl_database", Context.MODE_PRIVATE).contains("OP_MODE"));
        // Advances the fake clock past the wizard's 25 s pause so it starts the next screen.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        return startedFrom(check, next);
    }

    /** The saved profile is online in HomeProfile, and a tap logs in with its stored password and fills the dashboard. */
    private static void assertProfileLogsIn(HomeProfile home) {
        // Only after the status refresh ends is the online count final.
        waitUntil("the profile check", () -> !HomeProfile.refreshStatus);
        assertEquals("Online 1", text(home, R.id.home_profile_banner_online_num));
        RecyclerView list = home.findViewById(R.id.home_profile_list);
        list.getChildAt(0).performClick();
        MainDashboard dashboard = startedFrom(home, MainDashboard.class);
        // The firmware value "1.4.0" comes from the AP, so it appears only after a successful
        // login.
        waitUntil("the dashboard to fill", () -> text(dashboard, R.id.main_dashboard_fw_value).equals("1.4.0"));
    }

    private static void assertRefused(Activity page, String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also consumes the entry, so null means the refused step started
        // no screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private static int profileCount() {
        SQLiteDatabase db = new ProfileDataBaseHelper(context()).getReadableDatabase();
        // Counts every saved profile row; the cursor and the database are closed before returning.
        Cursor rows = db.rawQuery("SELECT _id FROM profile_info", null);
        int count = rows.getCount();
        rows.close();
        db.close();
        return count;
    }

    static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        // Drains the main looper so work the click posted, such as starting a screen, has run.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Casting to TextView also covers EditText fields; no looper idling is needed after setting
     * text.
     */
    static void type(Activity page, int id, String value) {
        ((TextView) page.findViewById(id)).setText(value);
    }
}

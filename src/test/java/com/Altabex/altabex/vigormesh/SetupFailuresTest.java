/*
 * Runs the Setup tab's screens against a local AP started before each test. One test stops the AP
 * partway through a screen and expects each screen to end with the "device did not respond" toast,
 * not the Wi-Fi hint. Another fills the AP's block list beyond 64 entries and checks that
 * unblocking the first entry keeps the rest. The helpers reach the Setup tab from the dashboard,
 * open a row's screen, and clear the toast after each failure.
 */
package com.Altabex.altabex.vigormesh;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Setup screens when the AP stops answering, and block lists longer than one batch. */
@RunWith(RobolectricTestRunner.class)
public class SetupFailuresTest {
    private AccessPoint ap;

    @Before
    public void setUp() throws Exception {
        // The AP is started before Wi-Fi is marked connected, so it is already answering when a
        // screen first checks.
        ap = startAccessPoint("admin");
        setWifiConnected(true);
    }

    @After
    public void tearDown() {
        stopAccessPoint(ap);
    }

    @Test
    public void setupScreensStopRetryingAndSayTheDeviceDidNotRespond() throws Exception {
        MainSetup setup = setupTab();
        main_setup_wlan_setup wlan = open(setup, R.id.main_setup_wlan_layout, main_setup_wlan_setup.class);
        waitUntil("the bands", () -> wlan.findViewById(R.id.switch_btn_wlan_24g_status) != null);
        // The AP is stopped only after the bands have loaded, so the failure hits the apply and
        // not the first read.
        stopAccessPoint(ap);
        ((Switch) wlan.findViewById(R.id.switch_btn_wlan_24g_status)).performClick();
        wlan.findViewById(R.id.btn_apply_wlan_setting).performClick();
        waitForNoResponse();
        assertEquals(true, wlan.isFinishing());

        // The field is set again so tearDown stops this second AP.
        ap = startAccessPoint("admin");
        main_setup_wlan_setup again = open(setup, R.id.main_setup_wlan_layout, main_setup_wlan_setup.class);
        waitUntil("the bands", () -> again.findViewById(R.id.wlan_24g_setup_wireless_network_list) != null);
        shadowOf((ListView) again.findViewById(R.id.wlan_24g_setup_wireless_network_list)).performItemClick(0);
        main_setup_wlan_network_detail_setup detail = startedFrom(again, main_setup_wlan_network_detail_setup.class);
        stopAccessPoint(ap);
        ((EditText) detail.findViewById(R.id.wlan_setup_network_detail_setting_password_content)).setText("meshhome456");
        detail.findViewById(R.id.btn_wlan_network_detail_settings_apply).performClick();
        waitForNoResponse();
        // Wi-Fi is still connected, so a lost AP must not be reported as Wi-Fi being off.
        assertNoWifiHint(detail);

        // Opened with the AP down, so the screen's first read must fail the same way.
        open(setup, R.id.main_setup_tr069_layout, main_setup_tr069_setup.class);
        waitForNoResponse();

        main_setup_block_list_setup blocks = open(setup, R.id.main_setup_block_list_layout, main_setup_block_list_setup.class);
        waitForNoResponse();
        assertNoWifiHint(blocks);
    }

    @Test
    public void unblockingOneOfMoreThan64BlockedClientsKeepsTheOthersBlocked() {
        String acl = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.AccessControl.1.";
        // Adds entries 2 to 70 beside the AP's own entry 1, 70 in all; %02X writes each index in
        // hex, so entry 70 ends in 46.
        for (int j = 2; j <= 70; j++) ap.set(acl + "MACAddressFilter." + j + ".MACAddress", String.format("02:00:00:00:00:%02X", j));
        main_setup_block_list_setup blocks = open(setupTab(), R.id.main_setup_block_list_layout, main_setup_block_list_setup.class);
        waitUntil("the list", () -> ((TextView) blocks.findViewById(R.id.main_setup_block_list_number_value)).getText().toString().equals("70"));
        ((RecyclerView) blocks.findViewById(R.id.main_setup_block_list_recycler_view)).getChildAt(0).performClick();
        blocks.findViewById(R.id.btn_unblock_block_list).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the unblock", blocks::isFinishing);

        // One fewer entry, and the rest have moved down one place, so the entry that was 70 is now
        // 69, beyond the first 64.
        assertEquals("69", ap.get(acl + "MACAddressFilterNumberOfEntries"));
        assertEquals("02:00:00:00:00:02", ap.get(acl + "MACAddressFilter.1.MACAddress"));
        assertEquals("02:00:00:00:00:46", ap.get(acl + "MACAddressFilter.69.MACAddress"));
    }

    /** The screen did not send the user to the hint that Wi-Fi is off. */
    private static void assertNoWifiHint(Activity screen) {
        // Drains every queued started activity and fails on any that opens the Wi-Fi hint.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(next.getComponent()).contains(NetworkErrorHint.class.getName()));
    }

    private static MainSetup setupTab() {
        MainDashboard dashboard = openDashboard("admin");
        ((BottomNavigationView) dashboard.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.setup);
        return startedFrom(dashboard, MainSetup.class);
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        return startedFrom(from, screen);
    }

    /** The toast that ends the retries; the queue is left empty for the next screen. */
    private static void waitForNoResponse() {
        // The text is compared as a literal, not through a string resource.
        waitUntil("the device did not respond", () -> "The device did not respond.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        // Without the reset the latest toast would still be this one, and the next wait would pass
        // at once.
        ShadowToast.reset();
    }
}

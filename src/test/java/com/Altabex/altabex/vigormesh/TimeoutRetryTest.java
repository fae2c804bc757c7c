/*
 * Checks how setup screens act when the local AccessPoint stops answering or stops, by advancing
 * the main looper's fake clock in 8000 ms steps and counting live Client threads. setUp sets the
 * general_property flags for a non-router with a second 5G band before starting the AccessPoint.
 * tearDown stops it, then waits until ConnectionLock has its single permit back and no Client or
 * Session thread remains, so no leftover request reaches the next test. openSetup fills the app's
 * device_info and the static HttpPacket fields directly, and MainSetup is built from those rather
 * than through the dashboard login.
 */
package com.Altabex.altabex.vigormesh;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Client.Session;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;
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

import java.util.concurrent.TimeUnit;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Timeouts and retries: the loading timer (fake clock) that reaches the screen in front when the
 * AP stops answering, and the retry limits of the screens' no-response paths.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeoutRetryTest {
    /**
     * The ACS URL parameter, compared with the screen's field after the load and after a save.
     */
    private static final String ACS_URL = "InternetGatewayDevice.ManagementServer.URL";
    private AccessPoint ap;

    @Before
    public void setUp() throws Exception {
        setWifiConnected(true);
        general_property.is_router = false;
        general_property.has_5G_2 = true;
        ap = startAccessPoint("admin");
    }

    @After
    public void tearDown() {
        ap.stop();
        waitUntil("the app's requests to end", () -> Constants.ConnectionLock.availablePermits() == 1
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof Client || t instanceof Session));
        // Wi-Fi is set back on because one test turns it off.
        setWifiConnected(true);
    }

    @Test
    public void tr069SaveRetriesWhileTheApIsSilentThenSaysItTimedOut() {
        main_setup_tr069_setup tr069 = openTr069();
        // From here the AP stops answering, so the save's request stays open until the timer
        // fires.
        ap.setSilent(true);
        tr069.findViewById(R.id.btn_tr069_settings_apply).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        // No free permit means the save's request holds the connection lock and is in flight.
        waitUntil("the save to reach the AP", () -> Constants.ConnectionLock.availablePermits() == 0);

        // Each 8000 ms step fires one timeout; after timeout 1 there are 2 live clients and after
        // timeout 2 there are 3, while the dialog stays up and no toast appears.
        for (int timeout = 1; timeout <= 2; timeout++) {
            ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
            assertTrue("still saving after timeout " + timeout, saving.isShowing());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals("the save sent again", timeout + 1, liveClients());
        }
        // The third timeout ends the retries: the dialog closes, the timeout toast shows and the
        // screen stays open.
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
        assertFalse(saving.isShowing());
        assertEquals(tr069.getString(R.string.toast_socket_timeout), ShadowToast.getTextOfLatestToast());
        assertFalse(tr069.isFinishing());
    }

    @Test
    public void tr069SaveCompletesWhenTheApAnswersAgainAfterOneTimeout() {
        main_setup_tr069_setup tr069 = openTr069();
        // nanoTime makes the URL unique, so the AP can only hold it if this save got through.
        String url = "https://acs.example.net/cwmp/" + System.nanoTime();
        ((EditText) tr069.findViewById(R.id.tr069_acs_setting_url_content)).setText(url);
        ap.setSilent(true);
        tr069.findViewById(R.id.btn_tr069_settings_apply).performClick();
        waitUntil("the save to reach the AP", () -> Constants.ConnectionLock.availablePermits() == 0);

        // One timeout leaves two live clients: the first request and its retry.
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
        assertEquals("the save sent again", 2, liveClients());
        // The AP answers again, so the retry still in flight completes the save.
        ap.setSilent(false);

        waitUntil("the save", tr069::isFinishing);
        assertEquals(tr069.getString(R.string.toast_saving_data_finish), ShadowToast.getTextOfLatestToast());
        assertEquals(url, ap.get(ACS_URL));
    }

    @Test
    public void tr069LoadStopsRetryingWhenTheApIsGone() {
        MainSetup setup = openSetup();
        // The AP is stopped before the screen opens, so its first load gets no answer.
        ap.stop();
        setup.findViewById(R.id.main_setup_tr069_layout).performClick();
        main_setup_tr069_setup tr069 = startedFrom(setup, main_setup_tr069_setup.class);

        String noResponse = tr069.getString(R.string.toast_device_no_response);
        waitUntil("the load to give up", () -> noResponse.equals(ShadowToast.getTextOfLatestToast()));
        // The load gives up with the no-response toast, and its loading dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wlanSaveStopsRetryingWhenTheApIsGone() {
        MainSetup setup = openSetup();
        setup.findViewById(R.id.main_setup_wlan_layout).performClick();
        main_setup_wlan_setup wlan = startedFrom(setup, main_setup_wlan_setup.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The band load must have ended before the AP is stopped, so the failure comes from the
        // save.
        waitUntil("the bands to load", () -> !loading.isShowing());

        ap.stop();
        wlan.findViewById(R.id.btn_apply_wlan_setting).performClick();

        // Unlike the TR-069 timeout, a no-response save finishes the screen.
        waitUntil("the save to give up", wlan::isFinishing);
        assertEquals(wlan.getString(R.string.toast_device_no_response), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchScreenGetsItsResultAgainAfterBackFromTheNextPage() {
        // With Wi-Fi off, every search on this screen fails.
        setWifiConnected(false);
        ActivityController<main_show_search_new_device> searchController =
                Robolectric.buildActivity(main_show_search_new_device.class).setup();
        main_show_search_new_device search = searchController.get();
        waitUntil("the first search to stop", () -> !ShadowDialog.getLatestDialog().isShowing());

        search.findViewById(R.id.btn_next_page).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The search screen is paused and stopped, as when the next page covers it.
        searchController.pause().stop();
        ActivityController<show_search_mesh_node_resut_by_main_search> resultController = Robolectric.buildActivity(
                show_search_mesh_node_resut_by_main_search.class, shadowOf(search).getNextStartedActivity()).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The result screen is built from the started intent, idled, then destroyed, as when the
        // user presses Back.
        resultController.pause().stop().destroy();
        // Brings the search screen back to the front, the state the next search starts from.
        searchController.restart().resume();

        search.findViewById(R.id.fab_add_check_mesh_members).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(sending.isShowing());
        // The dialog closing with the Wi-Fi-not-available toast shows the screen still gets its
        // result after returning.
        waitUntil("the search screen to learn that Wi-Fi is off", () -> !sending.isShowing());
        assertEquals(search.getString(R.string.toast_wifi_not_available), ShadowToast.getTextOfLatestToast());
    }

    /** MainSetup as the Setup tab opens it for the AP that a profile tap stored. */
    private static MainSetup openSetup() {
        // The application object is cast to device_info; the screens' requests read the AP's
        // address, port, path and login from it.
        device_info dvi = (device_info) context();
        dvi.set_device_ip(AP_ADDRESS);
        dvi.set_device_port(AccessPoint.TLS_PORT);
        dvi.set_device_tr069_suffix_url("/cwm/VigorApp.html");
        dvi.set_device_account("admin");
        dvi.set_device_pwd("admin");
        // The static HttpPacket fields are set as well, so requests go to this device with this
        // password.
        HttpPacket.caller_dvi = dvi;
        HttpPacket.user_password = "admin";
        return Robolectric.buildActivity(MainSetup.class).setup().get();
    }

    /** The TR-069 page opened from MainSetup, once it has loaded the AP's values. */
    private main_setup_tr069_setup openTr069() {
        MainSetup setup = openSetup();
        setup.findViewById(R.id.main_setup_tr069_layout).performClick();
        main_setup_tr069_setup tr069 = startedFrom(setup, main_setup_tr069_setup.class);
        EditText url = tr069.findViewById(R.id.tr069_acs_setting_url_content);
        // Waits both for the field to match the AP's value and for the loading dialog to close,
        // since the field can fill before the dialog is dismissed.
        waitUntil("the TR-069 values", () -> url.getText().toString().equals(ap.get(ACS_URL)) && !ShadowDialog.getLatestDialog().isShowing());
        return tr069;
    }

    private static long liveClients() {
        // Counts live Client threads across the JVM; each send, including a retry, starts one, as
        // the retry test asserts.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof Client && t.isAlive()).count();
    }
}

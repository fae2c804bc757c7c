/*
 * Robolectric tests that drive Login_page against an AccessPoint. Before each test the AccessPoint
 * is started with the password "admin", wifi is marked connected, camera and fine-location
 * permissions are granted, and the discovery service is bound. Each test reads the select_result
 * label, which shows login_searching2 while a search runs and login_select_vigorap once the AP has
 * answered. That change is what the tests wait on before they touch further views. Every page is
 * built through open, which records its controller so tearDown can stop it before the AP is
 * stopped.
 */
package com.Altabex.altabex.vigormesh;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Login_page: it finds the APs, the user picks one and logs in to main_info; a wrong password; a late AP. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageJobsTest {
    private AccessPoint ap;
    /**
     * Every controller built through open, in opening order; tearDown walks it to stop each page,
     * including the second Login_page built after logout.
     */
    private final List<ActivityController<Login_page>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The late-AP test replaces this reference with a fresh instance, so tearDown stops
        // whichever AccessPoint is current.
        ap = startAccessPoint("admin");
        setWifiConnected(true);
        // Granted on the shadow application before any page is created, so the pages start with
        // both permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        bindDiscoveryService();
    }

    @After
    public void tearDown() {
        // Pause comes before stop, following the Android lifecycle order for an activity that has
        // been set up.
        for (ActivityController<Login_page> page : pages) {
            page.pause().stop();
        }
        // The AP is stopped only after all pages are stopped.
        stopAccessPoint(ap);
    }

    @Test
    public void apPickedFromTheFoundListIsLoggedInAndThePasswordIsKept() {
        Login_page login = open(Robolectric.buildActivity(Login_page.class));
        TextView label = login.findViewById(R.id.select_result);
        // The first search must finish before the refresh click, otherwise the label would already
        // read login_searching2 and the assertion after the click would prove nothing.
        waitUntil("the AP to answer", () -> label.getText().toString().equals(login.getString(R.string.login_select_vigorap)));
        login.findViewById(R.id.wizard_setup_guest_wifi_reflash_label).performClick();
        // The refresh click sets the label back to login_searching2 at once, because this
        // assertion runs with no wait after the click.
        assertEquals(login.getString(R.string.login_searching2), label.getText().toString());
        waitUntil("the AP to answer again", () -> label.getText().toString().equals(login.getString(R.string.login_select_vigorap)));

        login.findViewById(R.id.wizard_setup_guest_wifi_select_label).performClick();
        // The picker opens as the latest AlertDialog, and its RecyclerView of found APs is looked
        // up inside that dialog.
        RecyclerView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.discover_ap_list_contents);
        // Exactly one row is expected because setUp starts a single AccessPoint.
        waitUntil("the list of found APs", () -> rows.getChildCount() == 1);
        assertEquals("VigorAP1000C", ((TextView) rows.getChildAt(0).findViewById(R.id.search_device_model_name)).getText().toString());
        rows.getChildAt(0).performClick();
        // Picking the row writes the model, the address in brackets and the role into the label,
        // for example "VigorAP1000C(" + AP_ADDRESS + ") Mesh Root".
        assertEquals("VigorAP1000C(" + AP_ADDRESS + ") Mesh Root", label.getText().toString());

        ((TextView) login.findViewById(R.id.login_admin)).setText("admin");
        ((TextView) login.findViewById(R.id.login_pw)).setText("admin");
        login.findViewById(R.id.btn_login).performClick();
        // peekNextStartedActivity leaves the intent queued, so startedFrom can still take it on
        // the next line.
        waitUntil("main_info", () -> shadowOf(login).peekNextStartedActivity() != null);
        main_info info = startedFrom(login, main_info.class);
        TextView total = info.findViewById(R.id.main_total_device_num);
        waitUntil("the AP's summary", () -> total.getText().length() > 0);
        // The AP's summary reports two devices in total.
        assertEquals("2", total.getText().toString());

        info.findViewById(R.id.btn_logout).performClick();
        // getNextStartedActivity takes the intent off the queue; building the new Login_page from
        // this same intent gives that page whatever extras logout put in it.
        Intent loggedOut = shadowOf(info).getNextStartedActivity();
        assertEquals(Login_page.class.getName(), loggedOut.getComponent().getClassName());
        Login_page again = open(Robolectric.buildActivity(Login_page.class, loggedOut));
        // The password typed before login is still present on the Login_page opened after logout.
        assertEquals("admin", ((TextView) again.findViewById(R.id.login_pw)).getText().toString());
        TextView againLabel = again.findViewById(R.id.select_result);
        waitUntil("the AP to answer the new visit", () -> againLabel.getText().toString().equals(again.getString(R.string.login_select_vigorap)));
    }

    @Test
    public void wrongPasswordSaysAuthenticationFailed() {
        Login_page login = open(Robolectric.buildActivity(Login_page.class));
        TextView label = login.findViewById(R.id.select_result);
        waitUntil("the AP to answer", () -> label.getText().toString().equals(login.getString(R.string.login_select_vigorap)));
        ((TextView) login.findViewById(R.id.login_admin)).setText("admin");
        ((TextView) login.findViewById(R.id.login_pw)).setText("not-the-password");
        login.findViewById(R.id.btn_login).performClick();
        String failed = login.getString(R.string.toast_authentication_failed);
        // The failure is detected by the text of the latest toast matching
        // toast_authentication_failed.
        waitUntil("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // A null peek means no activity, main_info included, was started after the failed login.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void apThatAnswersLateIsFoundByTheTimersSearch() throws Exception {
        // Stopping the AP before the page opens makes the first search find nothing, so the label
        // still reads login_searching2 right after setup.
        ap.stop();
        Login_page login = open(Robolectric.buildActivity(Login_page.class));
        TextView label = login.findViewById(R.id.select_result);
        assertEquals(login.getString(R.string.login_searching2), label.getText().toString());
        // The AP is started again only after the page exists, so only a later search can find it.
        ap = startAccessPoint("admin");
        waitUntil("the timer's search to find the AP", () -> label.getText().toString().equals(login.getString(R.string.login_select_vigorap)));
    }

    /**
     * The controller is recorded before setup(), so tearDown still reaches it even if setup
     * throws.
     */
    private Login_page open(ActivityController<Login_page> page) {
        pages.add(page);
        return page.setup().get();
    }
}

package com.Altabex.altabex.vigormesh;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.Altabex.altabex.vigormesh.Utilities.apm_discover_ap_utilities;

import standin.ap.AccessPoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the AP stand-in on the test network (build/test.sh), Wi-Fi as the app
 * checks it, saved profiles, and waiting for the app's threads while the main looper runs.
 */
public final class AppTestSupport {

    /** The stand-in's address on the test network; the pom points Constants.DEFAULT_IP here. */
    public static final String AP_ADDRESS = "10.77.0.2";

    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the AP stand-in with its admin password. */
    public static AccessPoint startAccessPoint(String adminPassword) throws Exception {
        AccessPoint ap = AccessPoint.builder().address(AP_ADDRESS).adminPassword(adminPassword).build();
        ap.start();
        return ap;
    }

    /** Stops the stand-in once the app's session, if any, has let the connection lock go. */
    public static void stopAccessPoint(AccessPoint ap) {
        // One free permit means no app session holds Constants.ConnectionLock; the AP is stopped
        // only then, so no exchange is cut off mid-way during teardown.
        waitUntil("the connection lock to be free", () -> Constants.ConnectionLock.availablePermits() == 1);
        ap.stop();
    }

    /** The host's part: bindService reaches the app's discovery service, which is returned. */
    public static apm_discover_ap_utilities bindDiscoveryService() {
        apm_discover_ap_utilities discovery = Robolectric.buildService(apm_discover_ap_utilities.class).create().get();
        // Robolectric hands this binder to any bindService for that component, so the app talks to
        // the very instance returned here rather than a fresh one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), apm_discover_ap_utilities.class), discovery.onBind(null));
        return discovery;
    }

    /** The phone's Wi-Fi, as Client and the screens ask ConnectivityManager for it. */
    public static void setWifiConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Both the active network and the TYPE_WIFI entry are set, so the app sees the same state
        // whichever way it asks.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Cleared before adding, so repeated calls never stack networks and a disconnected phone
        // lists none at all.
        shadowOf(cm).clearAllNetworks();
        if (connected) {
            shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        }
    }

    /** Saves a profile in HomeProfile's table and returns its id. */
    public static long addProfile(String name, String type, String ip, int port, String user, String password,
                                  String opMode, String model, String status) {
        SQLiteDatabase db = new ProfileDataBaseHelper(context()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("profile_name", name);
        row.put("profile_device_type", type);
        row.put("profile_ip_domain_name", ip);
        // Always empty here; openDashboard writes the MAC afterwards with its own UPDATE.
        row.put("profile_mac", "");
        row.put("profile_port", port);
        row.put("profile_username", user);
        row.put("profile_password", password);
        row.put("profile_op_mode", opMode);
        row.put("profile_device_model", model);
        row.put("profile_device_name", name);
        row.put("profile_status", status);
        // SQLiteDatabase.insert returns -1 if the row could not be written, so a failed save shows
        // up as id -1.
        long id = db.insert("profile_info", null, row);
        db.close();
        return id;
    }

    /** Builds, starts and resumes the activity that the given one started last, checking its class. */
    public static <T extends Activity> T startedFrom(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The Intent carries the class name, not the Class, so names are compared.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * The way a user reaches the Main screens: a saved profile of the AP stand-in, HomeProfile
     * shows it online, a tap logs in and opens MainDashboard, which then fills from the AP.
     */
    public static MainDashboard openDashboard(String password) {
        return openDashboard(password, "Mesh_Root", "");
    }

    /** The same for a profile saved with the given mode and MAC (discovery saves the AP's MAC). */
    public static MainDashboard openDashboard(String password, String opMode, String mac) {
        long id = addProfile("Home", "AP", AP_ADDRESS, 9069, "admin", password, opMode, "VigorAP1000C", "1");
        SQLiteDatabase db = new ProfileDataBaseHelper(context()).getWritableDatabase();
        // addProfile always stores an empty MAC, so the given one is written into the row just
        // inserted, matched by its id.
        db.execSQL("UPDATE profile_info SET profile_mac = ? WHERE _id = ?", new Object[]{mac, id});
        db.close();
        HomeProfile home = Robolectric.buildActivity(HomeProfile.class).setup().get();
        RecyclerView list = home.findViewById(R.id.home_profile_list);
        // HomeProfile.refreshStatus must be false and the list must hold exactly one row, so the
        // tap lands on the profile saved above.
        waitUntil("the profile check", () -> !HomeProfile.refreshStatus && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        MainDashboard dashboard = startedFrom(home, MainDashboard.class);
        // main_dashboard_fw_value stays empty until the dashboard has read from the AP, so a
        // non-empty value marks the first load.
        waitUntil("the dashboard to fill", () -> text(dashboard, R.id.main_dashboard_fw_value).length() > 0);
        return dashboard;
    }

    /** The text of a TextView on a screen or in a row. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of one view in each row of the list. */
    public static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /** The row that shows the text in one of its views. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        // A missing row fails the test and names the text, rather than returning null to a later
        // click.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Searches nested groups depth first and needs the whole text to match, not a part of it.
     */
    private static boolean holds(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Runs the main looper's due tasks until the condition holds; fails after 60 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // The app's threads post their results to the main looper, so it has to be run on
            // every round or the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met at the last moment
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of passing silently.
                throw new AssertionError(e);
            }
        }
    }
}

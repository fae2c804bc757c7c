/*
 * Drives three screens that other activities start, each through Robolectric. The About page must
 * show version 1.0 and its licence page must show the bundled licence asset word for word. The
 * Clients tab must open the network hint when Wi-Fi is off, and that hint must offer Wi-Fi
 * settings and a way back. On the restore screen, a left swipe on a backup row must uncover its
 * delete button, and confirming the delete must remove the row, the stored file and the database
 * entry. Two private helpers build the swipe from touch events and gather the text of visible
 * views.
 */
package com.Altabex.altabex.vigormesh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.SwipeListView.SwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens that the code starts and that were missing: the About page's licence, the Wi-Fi
 * hint, and the swipe that deletes a backup. (The admin password screen and the client group
 * setup are tested with the Setup and Clients tabs.)
 */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {

    @Test
    public void aboutPageShowsTheVersionAndOpensTheLicence() throws Exception {
        main_setup_app_information about = Robolectric.buildActivity(main_setup_app_information.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_information_version_value)).getText().toString());

        about.findViewById(R.id.app_information_licence).performClick();
        show_about_app_licence licence = startedFrom(about, show_about_app_licence.class);

        String text;
        // The asset is decoded with the platform default charset and must match the licence view's
        // text exactly.
        try (InputStream in = context().getAssets().open("AltaBex_LICENSE_VigorAP.txt")) {
            text = new String(in.readAllBytes());
        }
        // Guards the equality below, which would also hold if the asset and the view were both
        // empty.
        assertFalse(text.isEmpty());
        assertEquals(text, ((TextView) licence.findViewById(R.id.app_licence_context)).getText().toString());
    }

    @Test
    public void clientsTabWithWifiOffShowsTheWifiHintWithItsTwoWays() {
        // Wi-Fi must be off before MainSetup is built so that the Clients screen sees it from the
        // start.
        setWifiConnected(false);
        MainSetup setup = Robolectric.buildActivity(MainSetup.class).setup().get();
        setup.findViewById(R.id.client).performClick();
        MainClient clients = startedFrom(setup, MainClient.class);

        // The hint is not started during the click, so the test polls until the Clients screen has
        // queued a started activity before taking it.
        waitUntil("the Wi-Fi hint", () -> shadowOf(clients).peekNextStartedActivity() != null);
        NetworkErrorHint hint = startedFrom(clients, NetworkErrorHint.class);
        assertTrue(visibleText(hint.getWindow().getDecorView()).contains(hint.getString(R.string.network_error_hint_title)));

        hint.findViewById(R.id.network_error_hint_wifi_settings).performClick();
        // The settings button must fire the system Wi-Fi settings action; getNextStartedActivity
        // also takes that intent off the queue.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(hint).getNextStartedActivity().getAction());
        hint.findViewById(R.id.network_error_hint_back).performClick();
        assertTrue(hint.isFinishing());
        // Puts back the connected state changed at the start; it is reached only if every
        // assertion above passed.
        setWifiConnected(true);
    }

    @Test
    public void swipingABackupAsideShowsItsDeleteButtonWhichRemovesRowAndFile() throws Exception {
        // A 12-character MAC set on the application's device_info, so the restore screen lists the
        // backups filed under it.
        String mac = "00507F0A0B0C";
        ((device_info) context()).set_device_mac(mac);
        // Each name is the MAC, an underscore and a suffix, so substring(13) below leaves only the
        // suffix shown in the list (12 + 1 = 13).
        String[] files = {mac + "_20260105_0930.cfg", mac + "_20260212_1815.cfg"};
        for (String name : files) {
            // Each backup is both registered in the database and written as a private file (mode
            // 0), so the delete can be checked in both places.
            DataManager.addConfigFileToDB(mac, name, context());
            try (FileOutputStream out = context().openFileOutput(name, 0)) {
                out.write("config".getBytes());
            }
        }
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        SwipeListView list = restore.findViewById(R.id.configList);
        // Runs the queued main-thread work so the list lays out its two rows before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());

        View row = list.getChildAt(0);
        View front = row.findViewById(R.id.front);
        View delete = row.findViewById(R.id.DeleteItemBtn);
        swipeLeft(list, row);
        // Gives the slide animation 500 ms of looper time before its end position is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The front view should stop half its width to the left; for a 400 px row that is a
        // translation of -200, with 1 px of slack.
        assertEquals(-front.getWidth() / 2f, front.getTranslationX(), 1f);
        // The delete button counts as uncovered when its left edge is at or past the front view's
        // right edge after the shift.
        assertTrue("the delete button is uncovered", delete.getLeft() >= front.getRight() + front.getTranslationX());

        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount());
        // The row left over is the second backup, shown without its MAC prefix.
        assertEquals(files[1].substring(13), ((TextView) list.getChildAt(0).findViewById(R.id.ItemName)).getText().toString());
        assertFalse(context().getFileStreamPath(files[0]).exists());
        assertTrue(context().getFileStreamPath(files[1]).exists());
        assertFalse(DataManager.getConfigFiles(mac, context()).contains(files[0]));
    }

    /**
     * Presses at 90% of the row's width on its vertical middle, then moves 10 steps of 6% each to
     * the left (60% in all, ending at 30%) 10 ms apart, and lifts at 120 ms. Events go to the
     * list, not the row, so the list's own swipe handling sees them.
     */
    private static void swipeLeft(View list, View row) {
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            x -= row.getWidth() * 0.06f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Collects the text of every visible TextView below the view, one per line. A view that is
     * INVISIBLE or GONE contributes nothing, nor do any of its children.
     */
    private static String visibleText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(visibleText(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}

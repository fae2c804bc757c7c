/*
 * Drives the Clients screens with Robolectric against a simulated access point, and checks both
 * what the screens show and the raw parameter values the AP holds afterwards. Each step takes the
 * Intent a screen started last and builds that activity, stopping the screen it came from so that
 * back() can later restart it and make it reload. Waiting is done with waitUntil plus idle(),
 * which counts a session as over once Constants.ConnectionLock has a permit free and the latest
 * dialog is not showing. The tests create, edit and delete groups and pause schedules, and send
 * saves and deletes to an AP that is busy or stopped.
 */
package com.Altabex.altabex.vigormesh;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Altabex.altabex.vigormesh.Client.Client;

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

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Clients tab's groups and their pause schedules. */
@RunWith(RobolectricTestRunner.class)
public class ClientGroupsJobsTest {
    /**
     * OBJECTS and PROFILE are parameter path prefixes read back with ap.get; FREE is the value the
     * tests expect in a schedule profile slot that no schedule uses, and OFF is a run of fields
     * that every expected saved profile value shares.
     */
    private static final String OBJECTS = "InternetGatewayDevice.X_00507F_ObjectsSetting.";
    private static final String PROFILE = "InternetGatewayDevice.X_00507F_Applications.Schedule.Profile.";
    private static final String FREE = "0;2000;1;1;0;0;0;0;2;0;0;1;0,1,0,0,0;0,1,0,0,0;0,1,0,0,0;0;0;0;";
    private static final String OFF = "0,1,0,0,0;0,1,0,0,0;0,1,0,0,0;";

    /**
     * Started in setUp and stopped in tearDown; the third test also stops and restarts it to play
     * a device that stops answering.
     */
    private AccessPoint ap;

    @Before
    public void setUp() throws Exception {
        ap = startAccessPoint("admin");
        // The app must see Wi-Fi as connected before it will open sessions to the AP.
        setWifiConnected(true);
    }

    @After
    public void tearDown() {
        stopAccessPoint(ap);
    }

    @Test
    public void groupsAreCreatedShownWithMembersAndScheduleEditedAndDeleted() {
        // The AP starts with one group, Kids, holding two clients; these first assertions pin that
        // starting data.
        ActivityController<MainClient> clients = openGroups();
        RecyclerView groups = clients.get().findViewById(R.id.main_client_group_list);
        assertEquals(Arrays.asList("Kids"), column(groups, R.id.client_group_name));
        assertEquals(Arrays.asList("Clients : 2"), column(groups, R.id.client_group_station_num));

        // The setup screen lists every known client, and tapping Phone-Bob selects it for the new
        // group.
        clients.get().findViewById(R.id.main_client_add_icon).performClick();
        ClientGroupSetup create = open(clients, ClientGroupSetup.class).get();
        RecyclerView objects = create.findViewById(R.id.client_group_setup_station_list);
        assertEquals(Arrays.asList("Laptop-Ann", "Phone-Bob"), column(objects, R.id.client_group_setup_item_name));
        ((TextView) create.findViewById(R.id.client_group_setup_name)).setText("Guests");
        row(objects, "Phone-Bob").performClick();
        create.findViewById(R.id.client_group_setup_save).performClick();
        // The setup screen finishes only after the AP has taken the save, so waiting for
        // isFinishing also waits for the write.
        waitUntil("the new group", create::isFinishing);
        // The raw group list gains the Guests entry and keeps the Kids entry.
        assertEquals("1,1:2,Kids;2,2,Guests", ap.get(OBJECTS + "DeviceObjectGroupListALL"));
        // back() restarts MainClient, which reloads the group list from the AP; without it the
        // list would still show only Kids.
        back(clients);
        assertEquals(Arrays.asList("Kids", "Guests"), column(groups, R.id.client_group_name));

        row(groups, "Kids").performClick();
        ClientGroupDetail detail = open(clients, ClientGroupDetail.class).get();
        assertEquals("Kids", text(detail, R.id.client_group_detail_group_name));
        assertEquals("2 Clients", text(detail, R.id.client_group_detail_station_num));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.client_group_detail_schedule_status).getVisibility());
        RecyclerView members = detail.findViewById(R.id.client_group_detail_station_list);
        assertEquals(Arrays.asList("Laptop-Ann", "Phone-Bob"), column(members, R.id.client_group_setup_item_name));

        detail.findViewById(R.id.client_group_detail_edit).performClick();
        // The edit screen is started by the detail screen, not the list, so the Intent is read
        // from detail.
        ClientGroupSetup edit = startedFrom(detail, ClientGroupSetup.class);
        assertEquals("Kids", text(edit, R.id.client_group_setup_name));
        ((TextView) edit.findViewById(R.id.client_group_setup_name)).setText("Kids-Room");
        // Tapping Phone-Bob again deselects it, leaving Laptop-Ann as the only member, as the
        // checks below confirm.
        row(edit.findViewById(R.id.client_group_setup_station_list), "Phone-Bob").performClick();
        edit.findViewById(R.id.client_group_setup_save).performClick();
        waitUntil("the edited group", edit::isFinishing);
        assertEquals("1,1,Kids-Room;2,2,Guests", ap.get(OBJECTS + "DeviceObjectGroupListALL"));
        // Robolectric does not hand a finished activity's result back by itself, so the edit
        // screen's result code and Intent are passed to detail by hand under request code 1, after
        // which detail redraws its name and count.
        shadowOf(detail).callOnActivityResult(1, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Kids-Room", text(detail, R.id.client_group_detail_group_name));
        assertEquals("1 Client", text(detail, R.id.client_group_detail_station_num));
        // The member list refills after the result arrives, so the test waits for its single row
        // before reading it.
        waitUntil("the members", () -> members.getChildCount() == 1);
        assertEquals(Arrays.asList("Laptop-Ann"), column(members, R.id.client_group_setup_item_name));

        back(clients);
        assertEquals(Arrays.asList("Kids-Room", "Guests"), column(groups, R.id.client_group_name));
        // A long press opens a list dialog; item 1 is the choice that deletes, as the waits that
        // follow show.
        row(groups, "Guests").performLongClick();
        choose(1);
        // Both conditions are needed: the row can vanish before the session ends, and idle() alone
        // would pass before the delete is sent.
        waitUntil("the group to be deleted", () -> idle() && column(groups, R.id.client_group_name).size() == 1);
        assertEquals("1,1,Kids-Room", ap.get(OBJECTS + "DeviceObjectGroupListALL"));
        row(groups, "Kids-Room").performLongClick();
        choose(1);
        waitUntil("the last group to be deleted", () -> idle() && groups.getChildCount() == 0);
        // Deleting the last group leaves the raw value empty and the group count text at "0".
        assertEquals("", ap.get(OBJECTS + "DeviceObjectGroupListALL"));
        assertEquals("0", text(clients.get(), R.id.main_client_group_num));
    }

    @Test
    public void pauseSchedulesOfAGroupAreListedAddedEditedAndDeleted() {
        // The Kids group starts with one pause schedule, Bedtime, on weekdays from 22:00 to 23:30.
        ActivityController<ClientPauseSchedule> schedules = openSchedules();
        RecyclerView list = schedules.get().findViewById(R.id.pause_schedule_list);
        assertEquals(Arrays.asList("Bedtime"), column(list, R.id.client_schedule_name));
        assertEquals(Arrays.asList("Mon. Tue. Wed. Thur. Fri. "), column(list, R.id.client_schedule_weekday));
        assertEquals(Arrays.asList("22:00 ~ 23:30"), column(list, R.id.client_schedule_time));

        schedules.get().findViewById(R.id.client_pause_schedule_add_schedule).performClick();
        ClientScheduleSetup add = open(schedules, ClientScheduleSetup.class).get();
        ((TextView) add.findViewById(R.id.client_schedule_setup_name)).setText("Homework");
        // The weekday picker is a multi-choice framework AlertDialog; ticking items 0 and 6 gives
        // the label "Sun. Sat. ", so item 0 is Sunday and item 6 Saturday.
        add.findViewById(R.id.client_schedule_setup_weekday_layout).performClick();
        choose(0);
        choose(6);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the positive button posted, so the weekday label is set before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("Sun. Sat. ", text(add, R.id.client_schedule_setup_weekday));
        setTime(add, R.id.client_schedule_setup_start_time_layout, 16, 0);
        setTime(add, R.id.client_schedule_setup_end_time_layout, 18, 30);
        add.findViewById(R.id.client_schedule_setup_save).performClick();
        waitUntil("the new schedule", add::isFinishing);
        // The new schedule lands in profile slot 2, after Bedtime's slot 1, and slot 3 keeps the
        // FREE value.
        assertEquals("1;2000;1;1;16;0;18;30;3;1;6,0;3;" + OFF + "Homework;1;1;", ap.get(PROFILE + "2.All"));
        assertEquals(FREE, ap.get(PROFILE + "3.All"));
        back(schedules);
        assertEquals(Arrays.asList("Bedtime", "Homework"), column(list, R.id.client_schedule_name));
        // The list shows the weekdays without the trailing space that the setup screen keeps.
        assertEquals("Sun. Sat.", column(list, R.id.client_schedule_weekday).get(1));

        // Tapping a row opens the same setup screen, filled in with that schedule.
        row(list, "Bedtime").performClick();
        ClientScheduleSetup edit = open(schedules, ClientScheduleSetup.class).get();
        assertEquals("Bedtime", text(edit, R.id.client_schedule_setup_name));
        setTime(edit, R.id.client_schedule_setup_end_time_layout, 23, 45);
        edit.findViewById(R.id.client_schedule_setup_save).performClick();
        waitUntil("the edited schedule", edit::isFinishing);
        assertEquals("1;2000;1;1;22;0;23;45;3;1;1,2,3,4,5;124;" + OFF + "Bedtime;1;1;", ap.get(PROFILE + "1.All"));
        back(schedules);
        // After the reload both rows carry their new times, Bedtime's end now 23:45.
        assertEquals(Arrays.asList("22:00 ~ 23:45", "16:00 ~ 18:30"), column(list, R.id.client_schedule_time));

        row(list, "Homework").performLongClick();
        choose(1);
        // PROFILE.replace turns the prefix into
        // "InternetGatewayDevice.X_00507F_Applications.Schedule.ProfileNumberOfEntries"; the
        // delete counts as done once that reads "2" and no session is running.
        waitUntil("the schedule to be deleted", () -> idle() && "2".equals(ap.get(PROFILE.replace("Profile.", "ProfileNumberOfEntries"))));
        // The deleted schedule's slot 2 is set back to the FREE value.
        assertEquals(FREE, ap.get(PROFILE + "2.All"));
        assertEquals(Arrays.asList("Bedtime"), column(list, R.id.client_schedule_name));
    }

    @Test
    public void aScheduleTheApIsSlowToTakeIsSavedOnceAndNoAnswerIsReportedWithoutTheWifiScreen() throws Exception {
        ActivityController<ClientPauseSchedule> schedules = openSchedules();
        schedules.get().findViewById(R.id.client_pause_schedule_add_schedule).performClick();
        ClientScheduleSetup add = open(schedules, ClientScheduleSetup.class).get();
        ((TextView) add.findViewById(R.id.client_schedule_setup_name)).setText("Late");
        // Cleared so the count of two toasts below counts only the toasts from these saves.
        ShadowToast.reset();
        // the connection is still busy when the screen's 8 s loading timer fires: the save is sent again
        Constants.ConnectionLock.acquire();
        add.findViewById(R.id.client_schedule_setup_save).performClick();
        // Advancing the main looper by 8000 ms fires the loading timer while the permit is still
        // held, so a second save is queued behind the first.
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
        // Releasing the permit lets both queued saves reach the AP, each ending in a toast.
        Constants.ConnectionLock.release();
        waitUntil("both saves", () -> ShadowToast.shownToastCount() == 2 && idle());
        // Saved once: only slot 2 holds Late and slot 3 is still FREE, so the second send did not
        // claim another slot.
        assertEquals("1;2000;1;1;0;0;0;0;3;1;-1;0;" + OFF + "Late;1;1;", ap.get(PROFILE + "2.All"));
        assertEquals(FREE, ap.get(PROFILE + "3.All"));
        back(schedules);
        assertEquals(Arrays.asList("Bedtime", "Late"), column(schedules.get().findViewById(R.id.pause_schedule_list), R.id.client_schedule_name));

        // With the AP stopped the save gets no answer and gives up with a toast.
        ap.stop();
        schedules.get().findViewById(R.id.client_pause_schedule_add_schedule).performClick();
        ClientScheduleSetup another = open(schedules, ClientScheduleSetup.class).get();
        another.findViewById(R.id.client_schedule_setup_save).performClick();
        waitUntil("the save to give up", () -> "The device did not respond.".equals(ShadowToast.getTextOfLatestToast()) && idle());
        // Wi-Fi is still reported connected, so the failure is shown only by the toast and
        // NetworkErrorHint is not started.
        assertFalse(starting(another, NetworkErrorHint.class));
        back(schedules);
        // Cleared so the null check further down proves the delete that is sent again shows no
        // toast.
        ShadowToast.reset();
        // a delete that finds the AP gone is sent again: the AP is back before the failure is handled
        row(schedules.get().findViewById(R.id.pause_schedule_list), "Late").performLongClick();
        choose(1);
        // Polls every 20 ms until the connection lock has a permit free and no live thread is a
        // Client, that is, until the failed delete's connection has ended; the assertion fails the
        // test after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; Constants.ConnectionLock.availablePermits() == 0
                || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof Client); Thread.sleep(20))
            assertTrue("the delete to fail", System.currentTimeMillis() < end);
        // The AP is back before the app handles the failure, so the delete it sends again reaches
        // it.
        ap.start();
        waitUntil("the delete sent again", () -> idle() && "2".equals(ap.get(PROFILE.replace("Profile.", "ProfileNumberOfEntries"))));
        assertEquals(FREE, ap.get(PROFILE + "2.All"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // This time the AP stays down, so the delete gives up; from the schedule list too, no
        // NetworkErrorHint is started.
        ap.stop();
        row(schedules.get().findViewById(R.id.pause_schedule_list), "Bedtime").performLongClick();
        choose(1);
        waitUntil("the delete to give up", () -> "The device did not respond.".equals(ShadowToast.getTextOfLatestToast()) && idle());
        assertFalse(starting(schedules.get(), NetworkErrorHint.class));
    }

    // ---- helpers ----

    /** Dashboard, the Clients item of the bottom navigation, then the Groups tab of MainClient. */
    private ActivityController<MainClient> openGroups() {
        // openDashboard comes from AppTestSupport; the wait lets the dashboard's first session
        // finish before navigating.
        MainDashboard dashboard = openDashboard("admin");
        waitUntil("the dashboard's session", ClientGroupsJobsTest::idle);
        dashboard.findViewById(R.id.client).performClick();
        ActivityController<MainClient> clients = open(dashboard, MainClient.class);
        TextView num = clients.get().findViewById(R.id.main_client_station_num);
        // A non-empty station count means the client list has loaded; the tab at index 1, the
        // Groups tab, is then selected.
        waitUntil("the client list", () -> num.getText().length() > 0 && idle());
        ((TabLayout) clients.get().findViewById(R.id.main_client_tab)).getTabAt(1).select();
        return clients;
    }

    /** The Groups tab, the group Kids, then its pause schedules. */
    private ActivityController<ClientPauseSchedule> openSchedules() {
        ActivityController<MainClient> clients = openGroups();
        // Every schedule test starts from the Kids group, the one the AP holds at start.
        row(clients.get().findViewById(R.id.main_client_group_list), "Kids").performClick();
        ActivityController<ClientGroupDetail> detail = open(clients, ClientGroupDetail.class);
        // The schedule row of the detail screen starts ClientPauseSchedule.
        detail.get().findViewById(R.id.client_group_detail_schedule_layout).performClick();
        return open(detail, ClientPauseSchedule.class);
    }

    /** The activity that the given one started last, built and shown; the given one stops. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> expected) {
        ActivityController<T> next = open(from.get(), expected);
        // Pausing and stopping the earlier screen mirrors a phone and lets back() later call
        // restart() on a stopped controller.
        from.pause().stop();
        return next;
    }

    /**
     * getNextStartedActivity takes the Intent off the started queue, so a later call sees only
     * newer starts; building with that Intent passes its extras, and setup() runs create, start
     * and resume.
     */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Back to a stopped screen: it restarts, reloading what it shows. */
    private static void back(ActivityController<?> to) {
        // restart() then resume() runs the screen's restart, start and resume steps, where it
        // reloads its data, and the wait lets that reload's session finish.
        to.restart().resume();
        waitUntil("the screen to reload", ClientGroupsJobsTest::idle);
    }

    /** No session runs and no progress dialog shows. */
    private static boolean idle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so an older dialog still showing is not seen.
        return Constants.ConnectionLock.availablePermits() == 1 && (d == null || !d.isShowing());
    }

    private static boolean starting(Activity from, Class<?> expected) {
        // peekNextStartedActivity leaves the Intent queued; a null Intent or one with no component
        // counts as not starting.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName());
    }

    /** Taps an item of the dialog's list. */
    private static void choose(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The support and framework AlertDialog classes share no type with getListView, so each is
        // cast on its own.
        ListView items = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        // The row view is built from the adapter, and position and id are both which; in a
        // multi-choice dialog each call toggles that item.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    private static void setTime(Activity screen, int layout, int hour, int minute) {
        screen.findViewById(layout).performClick();
        // The latest dialog must be the time picker the layout click opened, or the cast throws.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted tasks so the screen's time label is updated before the next step.
        ShadowLooper.idleMainLooper();
    }
}

package com.Altabex.altabex.vigormesh;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding APs to the group of an AP with central AP management, from its Devices tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupApsAddTest {
    private static final String X = "InternetGatewayDevice.X_00507F_";
    private static final String ROOTAP = X + "Central_AP_Management.RootAP.";
    private AccessPoint ap;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ap = startAccessPoint("admin");
        setWifiConnected(true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop();
        stopAccessPoint(ap);
    }

    @Test
    public void apsFoundAndChosenJoinTheGroup() {
        MainDashboard dashboard = dashboardOf("AP");
        ((BottomNavigationView) dashboard.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.devices);
        MainDeviceGroupAPs aps = open(dashboard, MainDeviceGroupAPs.class);
        waitUntil("the grouped APs", () -> "2".equals(textOrNull(aps, R.id.device_list_list_view_total_device_num)));
        aps.findViewById(R.id.main_devices_add_node_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_node).performClick();

        choice_list_apply_group_ap_nodes choice = open(aps, choice_list_apply_group_ap_nodes.class);
        RecyclerView found = choice.findViewById(R.id.list_view_mesh_node_list);
        waitUntil("the APs found", () -> found.isShown() && found.getChildCount() == 2);
        assertEquals("VigorAP903|00:50:7F:AA:20:01|VigorAP903 (Managed)|VigorAP920C|00:50:7F:AA:20:02|VigorAP920C (New)|", texts(found));
        found.getChildAt(1).performClick();
        choice.findViewById(R.id.btn_next_page).performClick();

        show_chose_group_ap_nodes chosen = open(choice, show_chose_group_ap_nodes.class);
        chosen.findViewById(R.id.apply_group_ap_nodes).performClick();
        String finish = context().getString(R.string.btn_finish);
        waitUntil("the add to end", () -> finish.equals(text(chosen, R.id.show_chose_group_ap_nodes_result_usage)));
        assertEquals("00:50:7F:AA:20:02,", ap.get(ROOTAP + "GroupNodes"));
        assertEquals("2", ap.get(ROOTAP + "NodeStatusNumberOfEntries"));

        chosen.findViewById(R.id.rechoice_group_ap_node).performClick();
        MainDeviceGroupAPs after = open(chosen, MainDeviceGroupAPs.class);
        waitUntil("the list with the new AP", () -> "3".equals(textOrNull(after, R.id.device_list_list_view_total_device_num)));
        assertTrue(texts(after.findViewById(R.id.devices_list_list_view_content)).contains("AP920C-Hall|VigorAP920C|00:50:7F:AA:20:02|"));
    }

    @Test
    public void anAddThatNeverReachesTheApIsShownAsFailed() {
        dashboardOf("AP");
        ArrayList<mesh_nodes_list_adapter.ap_list_item> hall = new ArrayList<>();
        hall.add(new mesh_nodes_list_adapter.ap_list_item("VigorAP920C", "00:50:7F:AA:20:02", "10", "VigorAP920C (New)", true));
        Intent intent = new Intent(context(), show_chose_group_ap_nodes.class).putExtra("fromDevices", 1).putExtra("GROUP_AP_LIST", hall);
        ActivityController<show_chose_group_ap_nodes> screen = Robolectric.buildActivity(show_chose_group_ap_nodes.class, intent).setup();
        screens.add(screen);
        show_chose_group_ap_nodes chosen = screen.get();

        ap.stop();
        chosen.findViewById(R.id.apply_group_ap_nodes).performClick();
        String failed = context().getString(R.string.toast_add_group_ap_node_failed);
        waitUntil("the add to end", () -> failed.equals(text(chosen, R.id.loading_add_list_progress_bar_usage)));
        assertTrue(chosen.findViewById(R.id.apply_group_ap_nodes).isShown());
    }

    /** The AP in the given mode, reached through a saved profile of that mode. */
    private MainDashboard dashboardOf(String opMode) {
        ap.set(X + "Operation_Mode_AP", opMode);
        return openDashboard("admin", opMode, "");
    }

    /** Builds the activity that the given one started last and stops the one it covers (and its refresh timer). */
    private <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(expected, next).setup();
        for (ActivityController<?> covered : new ArrayList<>(screens))
            if (covered.get() == from) screens.remove(covered.pause().stop());
        screens.add(screen);
        return screen.get();
    }

    private static String textOrNull(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}

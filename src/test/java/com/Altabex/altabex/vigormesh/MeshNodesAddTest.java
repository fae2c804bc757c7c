package com.Altabex.altabex.vigormesh;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

/** Adding mesh nodes from the Devices tab of a mesh root: search, choose, add, the group after. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MeshNodesAddTest {
    private static final String MESH = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.";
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
    public void nodesFoundAndChosenJoinTheMeshGroup() {
        MainDashboard dashboard = openDashboard("admin");
        ((BottomNavigationView) dashboard.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.devices);
        MainDevices devices = open(dashboard, MainDevices.class);
        waitUntil("the node list", () -> devices.findViewById(R.id.devices_list_list_view_content) != null);
        devices.findViewById(R.id.main_devices_add_node_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_node).performClick();

        choice_list_apply_mesh_nodes choice = open(devices, choice_list_apply_mesh_nodes.class);
        RecyclerView found = choice.findViewById(R.id.list_view_mesh_node_list);
        waitUntil("the nodes found", () -> found.isShown() && found.getChildCount() == 2);
        found.getChildAt(0).performClick();
        found.getChildAt(1).performClick();
        choice.findViewById(R.id.btn_next_page).performClick();

        show_chose_mesh_nodes chosen = open(choice, show_chose_mesh_nodes.class);
        assertEquals("2", text(chosen, R.id.label_number_of_chosen_nodes));
        chosen.findViewById(R.id.apply_mesh_nodes).performClick();
        waitUntil("the group after the add", () -> chosen.findViewById(R.id.mesh_group_status_group).isShown());
        assertEquals("4", text(chosen, R.id.total_num));
        assertEquals("4", text(chosen, R.id.alive_num));
        assertEquals("00:50:7F:AA:10:03", text(chosen, R.id.ap_3_mac));
        assertEquals("00:50:7F:AA:10:04", text(chosen, R.id.ap_4_mac));
        assertTrue(ap.get(MESH + "AddList").matches("2;00:50:7F:AA:10:03,10,[^;]*;00:50:7F:AA:10:04,5,[^;]*"));

        chosen.findViewById(R.id.rechoice_mesh_node).performClick();
        MainDevices after = open(chosen, MainDevices.class);
        waitUntil("the list with the new nodes", () -> "4".equals(textOrNull(after, R.id.device_list_list_view_total_device_num)));
    }

    @Test
    public void anEmptyGroupStatusAfterTheAddShowsAnEmptyGroup() {
        openDashboard("admin");
        ArrayList<mesh_nodes_list_adapter.ap_list_item> garage = new ArrayList<>();
        garage.add(new mesh_nodes_list_adapter.ap_list_item("VigorAP903", "00:50:7F:AA:10:04", "5", "VigorAP903", true));
        Intent intent = new Intent(context(), show_chose_mesh_nodes.class).putExtra("fromDevices", 1).putExtra("MESH_NODES_LIST", garage);
        ActivityController<show_chose_mesh_nodes> screen = Robolectric.buildActivity(show_chose_mesh_nodes.class, intent).setup();
        screens.add(screen);
        show_chose_mesh_nodes chosen = screen.get();

        chosen.findViewById(R.id.apply_mesh_nodes).performClick();
        waitUntil("the add to reach the AP", () -> ap.get(MESH + "AddList").contains("00:50:7F:AA:10:04"));
        ap.set(MESH + "GroupStatus", "");
        waitUntil("the group after the add", () -> chosen.findViewById(R.id.mesh_group_status_group).isShown());
        assertEquals("0", text(chosen, R.id.total_num));
        assertEquals(context().getString(R.string.btn_finish), text(chosen, R.id.rechoice_mesh_node));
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
}

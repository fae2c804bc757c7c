/*
 * Drives the Devices tab end to end under Robolectric against the AP started in setUp. Each test
 * opens a dashboard, switches its bottom navigation to Devices and builds whichever screen the
 * dashboard started. It then taps rows and dialog entries and checks both the screen and the
 * parameters written to the AP. The AP's operation mode and its root-AP flag decide the screen:
 * MainDevices for mesh nodes, MainDeviceGroupAPs for grouped APs, MainDevice for a single AP. The
 * tall h2000dp screen keeps every list row laid out, so child counts equal row counts.
 */
package com.Altabex.altabex.vigormesh;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Devices tab as the AP's mode opens it: the mesh nodes of a mesh root (and adding nodes), the
 * grouped APs of an AP with central AP management (and adding APs), or the single AP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DevicesJobsTest {
    /**
     * Common prefix of the AP parameter paths these tests write and read. MESH and ROOTAP extend
     * it with the mesh-status and root-AP branches.
     */
    private static final String X = "InternetGatewayDevice.X_00507F_";
    private static final String MESH = X + "Status.MeshNetwork.";
    private static final String ROOTAP = X + "Central_AP_Management.RootAP.";
    /**
     * Started in setUp and stopped in tearDown for every test. A test that needs another starting
     * state calls ap.set before opening any screen, so the screen's first load already sees it.
     */
    private AccessPoint ap;
    /**
     * Controllers of screens still running. open() removes the screen a new one covers, a test may
     * restart one, and tearDown stops the rest, so no refresh timer keeps polling after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ap = startAccessPoint("admin");
        setWifiConnected(true);
    }

    @After
    public void tearDown() {
        // Screens are only paused and stopped, and this happens before the AP goes away, so their
        // timers stop asking it for data first.
        for (ActivityController<?> screen : screens) screen.pause().stop();
        stopAccessPoint(ap);
    }

    @Test
    public void meshNodesShowInIconAndListViewsAndFollowTheRefreshTimer() {
        MainDevices devices = devicesTab(openDashboard("admin"), MainDevices.class);
        // The root plus one hop-1 node gives two rows.
        waitUntil("the node list", () -> rows(devices).size() == 2);
        assertEquals("VigorAP1000C", text(devices, R.id.devices_list_icon_view_root_text));
        assertEquals("1 Hop (1)", text(devices, R.id.devices_list_icon_view_hop1_icon_label_text));
        assertTrue(texts(devices.findViewById(R.id.devices_list_icon_view_hop1_content)).startsWith("AP903-Living|Clients:2|00:50:7F:AA:10:02|"));
        // The second row reads, in order: name, model, MAC, the client label and count, the signal
        // label, and then the uplink MAC after "Up: ".
        assertEquals("AP903-Living|VigorAP903|00:50:7F:AA:10:02|Clients :|2|Signal|Up: 00:50:7F:AA:10:01|", rows(devices).get(1));

        // A node joins on the AP's side; the screen's refresh timer (12 s, then every 25 s) shows it.
        ap.set(MESH + "AddList", "1;00:50:7F:AA:10:03,10,AP920C-Office");
        waitUntil("the timer to show the new node", () -> rows(devices).size() == 3);
        // The top count now covers the root and both hop-1 nodes.
        assertEquals("3", text(devices, R.id.devices_list_icon_view_top_device_num));
    }

    @Test
    public void deletingANodeAndResettingTheMeshLeaveOnlyTheRoot() {
        // Adding the second node before the screen opens makes the first load show three rows: the
        // root and two nodes.
        ap.set(MESH + "AddList", "1;00:50:7F:AA:10:03,10,AP920C-Office");
        MainDevices devices = devicesTab(openDashboard("admin"), MainDevices.class);
        waitUntil("the node list", () -> rows(devices).size() == 3);

        rowOf(devices, "AP903-Living").findViewById(R.id.device_list_list_view_basic_info_group).performClick();
        // For a mesh node, entry 0 of the dialog deletes it, as the MeshDeleteNodes value checked
        // below shows. Deleting still needs the positive button.
        chooseInLatestDialog(0);
        pressInLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list without the node", () -> rows(devices).size() == 2);
        // MeshDeleteNodes holds a count, then the MAC, separated by a comma.
        assertEquals("1,00:50:7F:AA:10:02", ap.get(MESH + "MeshDeleteNodes"));
        // The root stays first, so the remaining node moves up to index 1.
        assertTrue(rows(devices).get(1).startsWith("AP920C-Office|"));

        devices.findViewById(R.id.main_devices_add_node_img).performClick();
        // The add-node image opens a dialog that offers resetting as well as adding. The reset
        // asks for its own confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.reset_mesh_network).performClick();
        pressInLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list with the root alone", () -> rows(devices).size() == 1);
        assertEquals("1", ap.get(MESH + "ResetGroup"));
        // After the reset, GroupStatus starts with a count of 1, the root alone.
        assertTrue(ap.get(MESH + "GroupStatus").startsWith("1;"));
    }

    @Test
    public void groupedApsShowAndCanBeRemovedOrAllUngrouped() {
        // Naming one more MAC in GroupNodes gives three rows. Without it, as the search-again test
        // shows, the list has two.
        ap.set(ROOTAP + "GroupNodes", "00:50:7F:AA:20:02");
        // Operation mode "AP" with root-AP management on, which the single-AP test has to switch
        // off, opens the grouped-AP list.
        MainDeviceGroupAPs aps = devicesTab(dashboardOf("AP"), MainDeviceGroupAPs.class);
        waitUntil("the grouped APs", () -> rows(aps).size() == 3);
        assertEquals("VigorAP1000C", text(aps, R.id.devices_list_icon_view_root_text));
        // The hop label counts the two grouped APs.
        assertEquals("1 Hop (2)", text(aps, R.id.devices_list_icon_view_hop1_icon_label_text));
        assertTrue(rows(aps).get(1).startsWith("AP903-Lobby|VigorAP903|00:50:7F:AA:20:01|"));

        rowOf(aps, "AP903-Lobby").findViewById(R.id.device_list_list_view_basic_info_group).performClick();
        // For a grouped AP, entry 1 removes it from the group. The AP records the removed MAC in
        // UngroupNodes.
        chooseInLatestDialog(1);
        pressInLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list without the AP", () -> rows(aps).size() == 2);
        assertEquals("00:50:7F:AA:20:01", ap.get(ROOTAP + "UngroupNodes"));
        assertTrue(rows(aps).get(1).startsWith("AP920C-Hall|"));

        aps.findViewById(R.id.main_devices_add_node_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reset_group_ap_network).performClick();
        pressInLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list with the root alone", () -> rows(aps).size() == 1);
        // Ungrouping all clears the AP's node entries, while the list still shows the root row.
        assertEquals("0", ap.get(ROOTAP + "NodeStatusNumberOfEntries"));
    }

    @Test
    public void loginSetInTheListViewGoesToTheTappedAp() {
        ap.set(ROOTAP + "GroupNodes", "00:50:7F:AA:20:02");
        MainDeviceGroupAPs aps = devicesTab(dashboardOf("AP"), MainDeviceGroupAPs.class);
        waitUntil("the grouped APs", () -> rows(aps).size() == 3);

        rowOf(aps, "AP903-Lobby").findViewById(R.id.device_list_list_view_basic_info_group).performClick();
        // Entry 0 on a grouped AP opens the login dialog for that AP. The dialog must be fetched
        // before the positive button is pressed.
        chooseInLatestDialog(0);
        Dialog auth = ShadowDialog.getLatestDialog();
        ((EditText) auth.findViewById(R.id.edAccount)).setText("lobbyadmin");
        ((EditText) auth.findViewById(R.id.edPassword)).setText("lobby-secret");
        pressInLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The typed account reaches NodeStatus.1, the entry of the tapped AP. Entry 2 keeps its
        // username.
        waitUntil("the login to reach the AP", () -> "lobbyadmin".equals(ap.get(ROOTAP + "NodeStatus.1.Username")));
        assertEquals("lobby-secret", ap.get(ROOTAP + "NodeStatus.1.Password"));
        assertEquals("admin", ap.get(ROOTAP + "NodeStatus.2.Username"));
    }

    @Test
    public void singleApShowsItsInformationAndRebootsToTheEnd() {
        // Turning EnableRootAP off makes an AP-mode dashboard open MainDevice, which shows one
        // device's details instead of a list.
        ap.set(X + "Central_AP_Management.EnableRootAP", "0");
        MainDevice device = devicesTab(dashboardOf("AP"), MainDevice.class);
        assertEquals("VigorAP1000C", text(device, R.id.main_devices_device_text));
        assertEquals("10.77.0.2", text(device, R.id.main_devices_ip_value));
        assertEquals("192.168.1.1", text(device, R.id.main_devices_gateway_value));
        assertEquals("1.4.0", text(device, R.id.main_devices_firmware_value));
        assertEquals("Enabled", text(device, R.id.main_devices_dhcp_client_value));
        assertEquals("Disabled", text(device, R.id.main_devices_dhcp_server_value));
        assertEquals("2023-06-01 10:00:00", text(device, R.id.main_devices_build_date_value));

        device.findViewById(R.id.main_devices_reboot_device_layout).performClick();
        pressInLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The reboot ends the screen and starts HomeProfile.
        waitUntil("the screen to leave", device::isFinishing);
        // The screen leaves only once the reboot session has ended and let the connection go.
        assertEquals("the reboot request had ended", 1, Constants.ConnectionLock.availablePermits());
        assertEquals(HomeProfile.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());
        // The AP's uptime dropping to "0" shows the reboot request reached it.
        waitUntil("the AP to restart", () -> "0".equals(ap.get("InternetGatewayDevice.DeviceInfo.UpTime")));
    }

    @Test
    public void searchingForApsAgainAfterGoingBackFromTheChosenOnesFindsThem() {
        MainDeviceGroupAPs aps = devicesTab(dashboardOf("AP"), MainDeviceGroupAPs.class);
        // Without extra GroupNodes the list holds the root and one grouped AP.
        waitUntil("the grouped APs", () -> rows(aps).size() == 2);
        aps.findViewById(R.id.main_devices_add_node_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_node).performClick();
        // open() also stops the Devices screen, which the search screen now covers.
        ActivityController<choice_list_apply_group_ap_nodes> choice = open(aps, choice_list_apply_group_ap_nodes.class);
        RecyclerView found = choice.get().findViewById(R.id.list_view_mesh_node_list);
        waitUntil("the APs found", () -> found.isShown() && found.getChildCount() == 2);
        // Picks the second AP found, then moves on to the page of chosen APs.
        found.getChildAt(1).performClick();
        choice.get().findViewById(R.id.btn_next_page).performClick();
        ActivityController<show_chose_group_ap_nodes> chosen = open(choice.get(), show_chose_group_ap_nodes.class);

        // Back from the chosen APs to the search page, and search again.
        screens.remove(chosen.pause().stop().destroy());
        screens.add(choice.restart().resume());
        choice.get().findViewById(R.id.fab_add_check_mesh_members).performClick();
        // A new search hides the list while it runs, so the wait below sees fresh results, not the
        // old rows still on screen.
        assertFalse(found.isShown());
        waitUntil("the APs found again", () -> found.isShown() && found.getChildCount() == 2);
    }

    @Test
    public void nodesFoundAndChosenJoinTheMeshGroup() {
        MainDashboard dashboard = openDashboard("admin");
        ((BottomNavigationView) dashboard.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.devices);
        MainDevices devices = open(dashboard, MainDevices.class).get();
        // Only waits for the list view to exist; the row count is not checked here.
        waitUntil("the node list", () -> devices.findViewById(R.id.devices_list_list_view_content) != null);
        devices.findViewById(R.id.main_devices_add_node_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_node).performClick();

        choice_list_apply_mesh_nodes choice = open(devices, choice_list_apply_mesh_nodes.class).get();
        // The mesh-node search screen uses the same list id for the nodes it finds.
        RecyclerView found = choice.findViewById(R.id.list_view_mesh_node_list);
        waitUntil("the nodes found", () -> found.isShown() && found.getChildCount() == 2);
        found.getChildAt(0).performClick();
        found.getChildAt(1).performClick();
        choice.findViewById(R.id.btn_next_page).performClick();

        show_chose_mesh_nodes chosen = open(choice, show_chose_mesh_nodes.class).get();
        // Both nodes tapped above count as chosen.
        assertEquals("2", text(chosen, R.id.label_number_of_chosen_nodes));
        chosen.findViewById(R.id.apply_mesh_nodes).performClick();
        waitUntil("the group after the add", () -> chosen.findViewById(R.id.mesh_group_status_group).isShown());
        // 4 means the root, the existing node and the two nodes just added, all alive.
        assertEquals("4", text(chosen, R.id.total_num));
        assertEquals("4", text(chosen, R.id.alive_num));
        assertEquals("00:50:7F:AA:10:03", text(chosen, R.id.ap_3_mac));
        assertEquals("00:50:7F:AA:10:04", text(chosen, R.id.ap_4_mac));
        // Entry count 2, then each node as MAC, a number and a name. The names are left open by
        // the pattern.
        assertTrue(ap.get(MESH + "AddList").matches("2;00:50:7F:AA:10:03,10,[^;]*;00:50:7F:AA:10:04,5,[^;]*"));

        chosen.findViewById(R.id.rechoice_mesh_node).performClick();
        // Choosing again returns to MainDevices, whose total then shows all four.
        MainDevices after = open(chosen, MainDevices.class).get();
        waitUntil("the list with the new nodes", () -> "4".equals(textOrNull(after, R.id.device_list_list_view_total_device_num)));
    }

    @Test
    public void anEmptyGroupStatusAfterTheAddShowsAnEmptyGroup() {
        openDashboard("admin");
        ArrayList<mesh_nodes_list_adapter.ap_list_item> garage = new ArrayList<>();
        garage.add(new mesh_nodes_list_adapter.ap_list_item("VigorAP903", "00:50:7F:AA:10:04", "5", "VigorAP903", true));
        // The screen is built straight from the intent that Devices would send: fromDevices plus
        // the list of nodes to add under MESH_NODES_LIST.
        Intent intent = new Intent(context(), show_chose_mesh_nodes.class).putExtra("fromDevices", 1).putExtra("MESH_NODES_LIST", garage);
        ActivityController<show_chose_mesh_nodes> screen = Robolectric.buildActivity(show_chose_mesh_nodes.class, intent).setup();
        screens.add(screen);
        show_chose_mesh_nodes chosen = screen.get();

        chosen.findViewById(R.id.apply_mesh_nodes).performClick();
        waitUntil("the add to reach the AP", () -> ap.get(MESH + "AddList").contains("00:50:7F:AA:10:04"));
        // Once the add has reached the AP, the group status is emptied so the screen's next read
        // finds no entries.
        ap.set(MESH + "GroupStatus", "");
        waitUntil("the group after the add", () -> chosen.findViewById(R.id.mesh_group_status_group).isShown());
        // An empty status counts as zero nodes, and the re-choose button then offers Finish.
        assertEquals("0", text(chosen, R.id.total_num));
        assertEquals(context().getString(R.string.btn_finish), text(chosen, R.id.rechoice_mesh_node));
    }

    @Test
    public void apsFoundAndChosenJoinTheGroup() {
        MainDashboard dashboard = dashboardOf("AP");
        ((BottomNavigationView) dashboard.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.devices);
        MainDeviceGroupAPs aps = open(dashboard, MainDeviceGroupAPs.class).get();
        waitUntil("the grouped APs", () -> "2".equals(textOrNull(aps, R.id.device_list_list_view_total_device_num)));
        aps.findViewById(R.id.main_devices_add_node_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_node).performClick();

        choice_list_apply_group_ap_nodes choice = open(aps, choice_list_apply_group_ap_nodes.class).get();
        RecyclerView found = choice.findViewById(R.id.list_view_mesh_node_list);
        waitUntil("the APs found", () -> found.isShown() && found.getChildCount() == 2);
        // Each AP found shows its model, its MAC and a state label. The first is already managed
        // and the second is new.
        assertEquals("VigorAP903|00:50:7F:AA:20:01|VigorAP903 (Managed)|VigorAP920C|00:50:7F:AA:20:02|VigorAP920C (New)|", texts(found));
        found.getChildAt(1).performClick();
        choice.findViewById(R.id.btn_next_page).performClick();

        show_chose_group_ap_nodes chosen = open(choice, show_chose_group_ap_nodes.class).get();
        chosen.findViewById(R.id.apply_group_ap_nodes).performClick();
        String finish = context().getString(R.string.btn_finish);
        // The result line turns to the Finish text when the add has ended.
        waitUntil("the add to end", () -> finish.equals(text(chosen, R.id.show_chose_group_ap_nodes_result_usage)));
        // GroupNodes receives the chosen MAC with a trailing comma, and the AP's node entries rise
        // to 2.
        assertEquals("00:50:7F:AA:20:02,", ap.get(ROOTAP + "GroupNodes"));
        assertEquals("2", ap.get(ROOTAP + "NodeStatusNumberOfEntries"));

        chosen.findViewById(R.id.rechoice_group_ap_node).performClick();
        MainDeviceGroupAPs after = open(chosen, MainDeviceGroupAPs.class).get();
        // The list now has the root plus two grouped APs.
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

        // With the AP stopped the add cannot reach it, so the screen reports failure and keeps the
        // apply button for another try.
        ap.stop();
        chosen.findViewById(R.id.apply_group_ap_nodes).performClick();
        String failed = context().getString(R.string.toast_add_group_ap_node_failed);
        waitUntil("the add to end", () -> failed.equals(text(chosen, R.id.loading_add_list_progress_bar_usage)));
        assertTrue(chosen.findViewById(R.id.apply_group_ap_nodes).isShown());
    }

    /** The AP in the given mode, reached through a saved profile of that mode. */
    private MainDashboard dashboardOf(String opMode) {
        // The mode is set on the AP as well as in the saved profile, so the screen the app picks
        // and the AP's answers agree.
        ap.set(X + "Operation_Mode_AP", opMode);
        return openDashboard("admin", opMode, "");
    }

    private <T extends Activity> T devicesTab(MainDashboard dashboard, Class<T> expected) {
        ((BottomNavigationView) dashboard.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.devices);
        return open(dashboard, expected).get();
    }

    /** Builds the activity that the given one started last and stops the one it covers (and its refresh timer). */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // Robolectric removes the intent it returns, so each call reads the next screen started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() runs the new activity through create, start and resume.
        ActivityController<T> screen = Robolectric.buildActivity(expected, next).setup();
        // Walks a copy because matching entries are removed while looping. The covered screen is
        // paused and stopped but not destroyed, so it can still be restarted.
        for (ActivityController<?> covered : new ArrayList<>(screens))
            if (covered.get() == from) screens.remove(covered.pause().stop());
        screens.add(screen);
        return screen;
    }

    private static void chooseInLatestDialog(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    private static void pressInLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** The rows of the list view, each as the texts it shows. */
    private static List<String> rows(Activity screen) {
        List<String> out = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.devices_list_list_view_content);
        // A list that does not exist yet gives no rows rather than failing, so waits can poll
        // before the first load.
        for (int i = 0; list != null && i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)));
        return out;
    }

    private static View rowOf(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.devices_list_list_view_content);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).startsWith(name + "|")) return list.getChildAt(i);
        // The message lists the rows that were present, to show what the screen held instead.
        throw new AssertionError("no row " + name + " in " + rows(screen));
    }

    private static String textOrNull(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Null while the view is absent, for example before a screen's first load, so waits can
        // poll it.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Hidden TextViews are skipped, so rows compare only what the user sees. A row showing a
        // name and a MAC gives "name|mac|".
        if (view instanceof TextView && view.isShown()) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}

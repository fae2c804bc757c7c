/*
 * Drives the setup wizard through the Mesh Root path under Robolectric, typing into each screen
 * and pressing Next, then checks the values the AccessPoint's parameter tree holds after saving.
 * It then goes on to the node search, picks the first node found, applies it, and polls until the
 * mesh group screen shows three members. Each test gets its own AccessPoint from setUp, and
 * tearDown stops it.
 */
package com.Altabex.altabex.vigormesh;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static com.Altabex.altabex.vigormesh.WizardJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wizard's Mesh Root path, on to finding and adding mesh nodes; apart from WizardJobsTest
 * because the app's own search and add polls take about 40 s.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardMeshRootTest {
    /**
     * Prefix joined with leaf names such as MeshGroupName and GroupStatus to read mesh parameters
     * from the tree.
     */
    private static final String MESH = X + "Status.MeshNetwork.";

    private AccessPoint ap;

    @Before
    public void setUp() throws Exception {
        // A fresh AP per test keeps tree values written by one test out of the next.
        ap = newAccessPoint();
    }

    @After
    public void tearDown() {
        // Stopping clears the running flag, so the AP's accept and receive loops end once their
        // sockets close.
        stopAccessPoint(ap);
    }

    @Test
    public void meshRootSetsGroupAndGuestWifiThenAddsAChosenMeshNode() {
        wizard_set_opmode mode = wizardAfterJoiningTheApWifi();
        chooseMode(mode, "Mesh Root");
        type(mode, R.id.mesh_group_name, "HomeMesh");
        click(mode, R.id.btn_next_page);
        set_wifi_info wifi = startedFrom(mode, set_wifi_info.class);
        type(wifi, R.id.mesh_ssid, "Family");
        type(wifi, R.id.mesh_password, "family-pass1");
        click(wifi, R.id.wizard_setup_guest_wifi_enable);
        type(wifi, R.id.guest_ssid, "Family-Guest");
        type(wifi, R.id.guest_password, "guest-pass1");
        click(wifi, R.id.btn_next_page);
        set_account_info account = startedFrom(wifi, set_account_info.class);
        type(account, R.id.account_pw, "root-pass1");
        type(account, R.id.account_pw_check, "root-pass1");
        click(account, R.id.btn_next_page);
        check_setting_and_finish check = startedFrom(account, check_setting_and_finish.class);
        // The check screen must repeat the guest name typed two screens earlier.
        assertEquals("Family-Guest", text(check, R.id.check_guest_wifi_name));
        click(check, R.id.btn_setting_finish);
        wizard_next_step_to_search next = afterSaving(check, wizard_next_step_to_search.class);

        assertEquals("Mesh_Root", ap.get(OPMODE));
        assertEquals("HomeMesh", ap.get(MESH + "MeshGroupName"));
        // The account screen's password has replaced the AP's default admin password.
        assertEquals("root-pass1", ap.get(PASSWORD));
        assertEquals("Family-Guest", ap.get(BANDS[2] + "General.SSID.2.ESSID"));
        assertEquals("guest-pass1", ap.get(BANDS[2] + "Security.2.WPAPSK"));

        // A key other than Back (volume down, as the window hands it to the screen) leaves the
        // wizard where it is.
        next.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Null means the key press launched no activity.
        assertNull(shadowOf(next).getNextStartedActivity());
        click(next, R.id.btn_next_page);
        choice_list_apply_mesh_nodes search = startedFrom(next, choice_list_apply_mesh_nodes.class);
        RecyclerView inRange = search.findViewById(R.id.list_view_mesh_node_list);
        // Both conditions are needed: the list must be shown and hold exactly two rows before row
        // 0 is read.
        waitUntil("the mesh nodes in range", () -> inRange.getVisibility() == View.VISIBLE && inRange.getChildCount() == 2);
        assertEquals("00:50:7F:AA:10:03", ((TextView) inRange.getChildAt(0).findViewById(R.id.search_list_info_mac)).getText().toString());
        inRange.getChildAt(0).performClick();
        click(search, R.id.btn_next_page);

        show_chose_mesh_nodes chosen = startedFrom(search, show_chose_mesh_nodes.class);
        assertEquals("Family", text(chosen, R.id.show_apply_Wifi_name));
        assertEquals("HomeMesh", text(chosen, R.id.show_apply_mesh_group_name));
        // "1" matches the single row clicked on the search screen.
        assertEquals("1", text(chosen, R.id.label_number_of_chosen_nodes));
        click(chosen, R.id.apply_mesh_nodes);
        TextView total = chosen.findViewById(R.id.total_num);
        // Waiting for the total to read "3" signals that the add finished, so the MAC and alive
        // count below are not read too early.
        waitUntil("the mesh group after adding", () -> total.getText().toString().equals("3"));
        assertEquals("00:50:7F:AA:10:03", text(chosen, R.id.ap_3_mac));
        assertEquals("3", text(chosen, R.id.alive_num));
        // The AP's own group status must contain the added node, so the add reached the tree and
        // not just the screen.
        assertTrue(ap.get(MESH + "GroupStatus").contains("00:50:7F:AA:10:03"));
    }
}

/*
 * Checks that when the access point rejects a mesh add, the node chooser reports it. The test
 * opens the dashboard, starts the chooser with one node, presses apply, then waits over more than
 * one waitUntil window for the progress text to turn to the rejection string. It then checks the
 * AP's own AddStatus and that the mesh group status view is not shown.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A mesh add that the AP rejects says so. The page polls AddStatus for about 75 s before it takes
 * an answer other than "ok", so this test has a class of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshNodesAddRejectTest {
    /**
     * Prefix of the AP's mesh parameters; AddStatus is read under it to confirm the AP itself
     * recorded the rejection.
     */
    private static final String MESH = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.";
    private AccessPoint ap;
    /**
     * Stays null until the test builds the activity, which is why tearDown checks it before
     * pausing and stopping.
     */
    private ActivityController<show_chose_mesh_nodes> screen;

    @Before
    public void setUp() throws Exception {
        ap = startAccessPoint("admin");
        setWifiConnected(true);
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop();
        stopAccessPoint(ap);
    }

    @Test
    public void aNodeTheApRejectsIsShownAsRejected() {
        openDashboard("admin");
        // The single node passed to the chooser; the list must be an ArrayList so the Intent can
        // carry it as a serializable extra.
        ArrayList<mesh_nodes_list_adapter.ap_list_item> outOfRange = new ArrayList<>();
        outOfRange.add(new mesh_nodes_list_adapter.ap_list_item("VigorAP903", "00:50:7F:AA:10:09", "5", "VigorAP903", true));
        Intent intent = new Intent(context(), show_chose_mesh_nodes.class).putExtra("fromDevices", 1).putExtra("MESH_NODES_LIST", outOfRange);
        screen = Robolectric.buildActivity(show_chose_mesh_nodes.class, intent).setup();
        show_chose_mesh_nodes chosen = screen.get();

        chosen.findViewById(R.id.apply_mesh_nodes).performClick();
        TextView progress = chosen.findViewById(R.id.loading_mesh_add_list_progress_bar_usage);
        String rejected = context().getString(R.string.search_add_request_reject);
        // At most two rounds of waitUntil. The condition is checked before each round, so a
        // rejection seen in the first round skips the second, and a timeout in either round is
        // swallowed so the assertion below reports the result.
        for (int minute = 0; minute < 2 && !rejected.contentEquals(progress.getText()); minute++) {
            try {
                waitUntil("the add to be rejected", () -> rejected.contentEquals(progress.getText()));
            } catch (AssertionError stillPolling) {
                // the page polls for about 75 s; waitUntil gives up after 60
            }
        }
        // Reached whether or not the loop saw the rejection, so a page that never rejects fails
        // here with the text it actually shows.
        assertEquals(rejected, progress.getText().toString());
        assertEquals("reject", ap.get(MESH + "AddStatus"));
        // The group status block must stay hidden after a rejected add, not only the progress text
        // change.
        assertFalse(chosen.findViewById(R.id.mesh_group_status_group).isShown());
    }
}

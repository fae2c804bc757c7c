package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AccessPoint ap;

    @Before
    public void setUp() throws Exception {
        ap = startAccessPoint("admin");
        setWifiConnected(true);
    }

    @After
    public void tearDown() {
        stopAccessPoint(ap);
    }

    @Test
    public void tappingAnOnlineProfileLogsInAndFillsTheDashboard() {
        addProfile("Home", "AP", AP_ADDRESS, 9069, "admin", "admin", "Mesh_Root", "VigorAP1000C", "1");
        HomeProfile home = Robolectric.buildActivity(HomeProfile.class).setup().get();
        RecyclerView list = home.findViewById(R.id.home_profile_list);
        waitUntil("the profile list", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainDashboard.class.getName(), next.getComponent().getClassName());
        MainDashboard dashboard = Robolectric.buildActivity(MainDashboard.class, next).setup().get();
        waitUntil("the firmware on the dashboard", () -> "1.4.0".contentEquals(((TextView) dashboard.findViewById(R.id.main_dashboard_fw_value)).getText()));
    }
}

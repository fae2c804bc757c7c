/*
 * Robolectric test that starts an AccessPoint with the password "admin" and marks wifi connected
 * before each test, then stops it afterwards. It checks that openDashboard("admin") gives a
 * MainDashboard whose firmware field reads "1.4.0".
 */
package com.Altabex.altabex.vigormesh;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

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
        MainDashboard dashboard = openDashboard("admin");
        assertEquals("1.4.0", ((TextView) dashboard.findViewById(R.id.main_dashboard_fw_value)).getText().toString());
    }
}

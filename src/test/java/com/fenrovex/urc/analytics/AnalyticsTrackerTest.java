/*
 * Checks that tracked events reach the test backend's event log with their parameters and this
 * device's udid, and how activity starts and stops give them a session. Singletons are reset and
 * the backend started before any tracking. Each check waits for the log to reach a set size,
 * because events are delivered asynchronously.
 */
package com.fenrovex.urc.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fenrovex.urc.TestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void trackEventReachesTheEventLog() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("p1", "remote");
        AnalyticsTracker.getInstance().trackEvent("Opened", params);
        // The wait ends when exactly one entry has arrived, so the entry at index 0 is this event.
        TestSupport.waitFor(() -> AccountEndpoints.eventLog().size() == 1);

        Map<String, String> event = AccountEndpoints.eventLog().get(0);
        assertEquals("Opened", event.get("name"));
        assertEquals("remote", event.get("p1"));
        assertEquals(AnalyticsTracker.getUdid(), event.get("udid"));
        // No activity has started yet, so this first event must carry no session.
        assertNull(event.get("session"));

        // Two starts and one stop come before the second event, which must still carry a session.
        // The stop and the start after it must give the third event a different session.
        AnalyticsTracker.getInstance().onActivityStart(null);
        AnalyticsTracker.getInstance().onActivityStart(null);
        AnalyticsTracker.getInstance().onActivityStop(null);
        AnalyticsTracker.getInstance().trackEvent("Opened", params);
        AnalyticsTracker.getInstance().onActivityStop(null);
        AnalyticsTracker.getInstance().onActivityStart(null);
        AnalyticsTracker.getInstance().trackEvent("Opened", params);
        TestSupport.waitFor(() -> AccountEndpoints.eventLog().size() == 3);
        assertNotNull(AccountEndpoints.eventLog().get(1).get("session"));
        assertNotEquals(AccountEndpoints.eventLog().get(1).get("session"), AccountEndpoints.eventLog().get(2).get("session"));
    }
}

package com.fenrovex.urc.analytics;

import static org.junit.Assert.assertEquals;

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
        TestSupport.waitFor(() -> AccountEndpoints.eventLog().size() == 1);

        Map<String, String> event = AccountEndpoints.eventLog().get(0);
        assertEquals("Opened", event.get("name"));
        assertEquals("remote", event.get("p1"));
        assertEquals(AnalyticsTracker.getUdid(), event.get("udid"));
    }
}

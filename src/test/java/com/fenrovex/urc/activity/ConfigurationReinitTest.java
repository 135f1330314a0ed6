/*
 * Checks that applying a phone state received over the web restarts the app, and that the
 * restarted activity rebuilds its rooms from that state. The test records the LocationManager
 * state with rooms Den and Loft, Loft being current. It then removes location 2 so the live list
 * differs, parses a PhoneState from JSON holding the recorded state, and applies it.
 */
package com.fenrovex.urc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenrovex.net.JsonParser;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.web.URCWebAccessManagerAccount;
import com.fenrovex.urc.web.URCWebAccessManagerAccount.PhoneState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationReinitTest {

    @Test
    public void appliedPhoneStateBringsItsRoomsBackAfterTheRestart() throws Exception {
        TestSupport.resetSingletons();
        LocationManager rooms = LocationManager.getInstance();
        rooms.addLocation("Den");
        TestSupport.currentRoom("Loft");
        // The state is taken while both rooms exist, so a successful restore can be told apart
        // from the one-room list left by removeLocation(2).
        String state = rooms.getState();
        rooms.removeLocation(2);
        URCPhoneActivity phone = TestSupport.launch();

        // The JSON is {"state": <quoted state>}; JSONObject.quote escapes the saved string so it
        // stays one JSON string value.
        PhoneState phoneState = new JsonParser<PhoneState>(PhoneState.class).parse(("{\"state\":" + JSONObject.quote(state) + "}").getBytes("UTF-8"));
        URCWebAccessManagerAccount.applyPhoneState(phoneState);
        // Applying the state finishes the phone activity and starts URCLauncherActivity. The
        // relaunch must then show 2 rooms with Loft current and a single phone tab.
        assertTrue(phone.isFinishing());
        assertEquals(URCLauncherActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());

        URCPhoneActivity restarted = TestSupport.launch();
        assertEquals(2, rooms.getLocations().size());
        assertEquals("Loft", rooms.getCurrentLocation().getName());
        assertEquals(1, restarted.phoneTabs.size());
    }
}

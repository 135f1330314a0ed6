/*
 * Exercises the guide setup wizard for a signed-up account whose current room has no headend.
 * setUp launches the activity, opens the wizard and keeps its fragment by tag. find types a postal
 * code, taps find and waits for the wizard's message. One test tries blank, unserved and served
 * codes, picks the first of three headends, and checks that the room, the guide listing and the
 * stored guide prefs all take its id while the wizard closes. The other test skips and checks that
 * no guide or headend appears.
 */
package com.fenrovex.urc.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.activity.URCActivityBase;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.web.URCWebAccessManagerEpg;
import com.fenrovex.urc.web.URCWebAccessManagerEpgTest.Answer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpgSetupFragmentTest {

    private URCActivityBase activity;
    private Fragment setup;

    @Before
    public void setUp() throws Exception {
        // With a null headend id the room is created without a guide, so the app has cause to show
        // setup.
        GuideFragmentTest.account(null);
        activity = TestSupport.launch();
        activity.showEpgSetupWizard();
        // Runs pending work so the wizard fragment is attached before it is looked up by tag.
        TestSupport.idle();
        setup = activity.getSupportFragmentManager().findFragmentByTag("epgSetupFragment");
    }

    private String find(String postalCode) throws Exception {
        TextView message = (TextView) setup.getView().findViewById(R.id.setup_message);
        // Clears the message first, so the wait ends only when this search has written a fresh
        // one.
        message.setText("");
        ((EditText) setup.getView().findViewById(R.id.setup_postal_code)).setText(postalCode);
        setup.getView().findViewById(R.id.setup_find).performClick();
        TestSupport.waitFor(() -> message.getText().length() > 0);
        return message.getText().toString();
    }

    @Test
    public void pickedHeadendGivesTheRoomItsGuide() throws Exception {
        // A blank code, here a single space, is answered with the prompt for a postal code.
        assertEquals("Please enter your postal code.", find(" "));
        assertEquals("No TV provider serves this postal code.", find("99999"));
        // "99999" finds no provider, while "10001" returns headends to choose from.
        assertEquals("Pick your TV provider.", find("10001"));
        ListView headends = (ListView) setup.getView().findViewById(R.id.setup_headends);
        assertEquals(3, headends.getCount());
        // Clicking position 0 picks the first headend; idling lets the wizard apply it and close.
        headends.performItemClick(null, 0, 0);
        TestSupport.idle();

        // The first headend for 10001 has id CA10001, and the current room now holds it.
        assertEquals("CA10001", LocationManager.getInstance().getCurrentLocation().getHeadend().getHeadendId());
        assertTrue(GuideFragmentTest.listings(activity).getCount() > 0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("epgSetupFragment"));
        Answer<URCWebAccessManagerEpg.GuidePrefs> prefs = new Answer<>();
        URCWebAccessManagerEpg.getInstance().retrieveGuidePrefs(null, prefs);
        // Guide prefs fetched back from the backend carry the same id in their private headendId_
        // field, read by reflection.
        assertEquals("CA10001", org.robolectric.util.ReflectionHelpers.getField(prefs.get(), "headendId_"));
    }

    @Test
    public void skipLeavesTheRoomWithoutGuide() throws Exception {
        // Skipping must close the wizard without adding a guide or setting a headend.
        setup.getView().findViewById(R.id.setup_skip).performClick();
        TestSupport.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("epgSetupFragment"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("guideFragment"));
        assertNull(LocationManager.getInstance().getCurrentLocation().getHeadend());
    }
}

/*
 * Checks that tapping a guide listing opens its showcard detail in the right container for each
 * screen form. The detail goes to the main frame on phones and portrait tablets, and to the center
 * pane on landscape and flippable tablets. The static helpers account and listings are also used
 * by other tests. account resets state, signs up, marks setup done and adds a current room with an
 * optional headend; listings waits until the guide's list has rows. tapShowsDetailIn finds one
 * episode's row, clicks it and checks the detail's cast, episode, description and title.
 */
package com.fenrovex.urc.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.activity.URCFlippableTabletActivity;
import com.fenrovex.urc.epg.data.EpgData;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.epg.showcard.DetailFragment;
import com.fenrovex.urc.location.LocationInfo;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.web.URCWebAccessManagerEpgTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {

    /** Signs a user up and gives the phone a room; with a headend id, the room's guide. */
    public static void account(String headendId) throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        URCWebAccessManagerEpgTest.signUp();
        // Marking setup complete lets the launch skip first-run setup and go to the main screens.
        AccountManager.getInstance().setSetupComplete(true);
        LocationInfo room = LocationManager.getInstance().addLocation("Den");
        LocationManager.getInstance().setCurrentLocation(room.getId());
        if (headendId != null) {
            EpgHeadend headend = new EpgHeadend();
            headend.setHeadendId(headendId);
            room.setHeadend(headend);
            // Saves the locations so the room's new headend is stored and later lookups see it.
            LocationManager.getInstance().save();
        }
    }

    /** The guide's list once its listings are there. */
    public static ListView listings(FragmentActivity activity) throws Exception {
        // Polls until the guide fragment exists, has a view and its list has at least one row.
        TestSupport.waitFor(() -> {
            Fragment guide = activity.getSupportFragmentManager().findFragmentByTag("guideFragment");
            return guide != null && guide.getView() != null && ((ListView) guide.getView().findViewById(R.id.guide_list)).getCount() > 0;
        });
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag("guideFragment").getView().findViewById(R.id.guide_list);
    }

    /** Taps the first airing of Harbor Patrol's "Low Tide"; its showcard shows in the container. */
    private FragmentActivity tapShowsDetailIn(FragmentActivity activity, int container) throws Exception {
        ListView list = listings(activity);
        int row = 0;
        // Walks the rows until the one whose tms id is EP0201001, so the guide data must contain
        // that airing.
        while (!"EP0201001".equals(((EpgData) list.getItemAtPosition(row)).getTmsId())) {
            row++;
        }
        list.performItemClick(null, row, row);
        TestSupport.idle();
        // The container id decides which pane must now hold a DetailFragment.
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(container);
        assertTrue(detail instanceof DetailFragment);
        TextView cast = (TextView) detail.getView().findViewById(R.id.detail_cast);
        // The cast text fills in after the showcard loads, so it is awaited before the
        // comparisons.
        TestSupport.waitFor(() -> cast.getText().length() > 0);
        assertEquals("Ann Lee as Captain Reyes\nTom Park as Officer Dale", cast.getText().toString());
        assertEquals("Low Tide\nSeason 2, episode 1", text(detail, R.id.detail_episode));
        assertEquals("A boat runs aground at low tide.", text(detail, R.id.detail_description));
        assertEquals("Harbor Patrol", text(detail, R.id.detail_title));
        return activity;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts with a room whose guide uses headend CA10001.
        account("CA10001");
    }

    @Test
    public void phoneShowsTheDetailInTheGuideTabAndBackTheGuide() throws Exception {
        FragmentActivity activity = tapShowsDetailIn(TestSupport.launch(), R.id.main_frame);
        // Back must take the detail away and bring the guide list back with its rows.
        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(listings(activity).getCount() > 0);
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void portraitTabletShowsTheDetailInTheGuideTab() throws Exception {
        tapShowsDetailIn(TestSupport.launch(), R.id.main_frame);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void landscapeTabletShowsTheDetailInTheCenter() throws Exception {
        FragmentActivity activity = TestSupport.launch();
        listings(activity);
        // In landscape, the center pane already holds a detail with an empty title before anything
        // is tapped.
        assertEquals("", text(activity.getSupportFragmentManager().findFragmentById(R.id.main_center), R.id.detail_title));
        tapShowsDetailIn(activity, R.id.main_center);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void flippableTabletShowsTheDetailInTheCenter() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // With an accelerometer registered, the launched activity must be the flippable tablet
        // one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertTrue(tapShowsDetailIn(TestSupport.launch(), R.id.main_center) instanceof URCFlippableTabletActivity);
    }
}

/*
 * Checks the landscape tablet activity's pane layout for rooms with and without a guide. A room
 * with an EpgHeadend gets GuideFragment, DetailFragment and DevicesFragment in the left, center
 * and right panes. restoreDevicesLayout requests portrait and shows only the right pane, until
 * back requests landscape again. A room without a headend gets DevicesFragment in the center only,
 * over the bkg_guideless background.
 */
package com.fenrovex.urc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.epg.guide.GuideFragment;
import com.fenrovex.urc.epg.showcard.DetailFragment;
import com.fenrovex.urc.location.LocationInfo;
import com.fenrovex.urc.remote.DevicesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LandscapeTabletActivityTest {

    private LocationInfo room;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // The current room "Den"; a test sets a headend on it before launch when it needs the
        // guide layout.
        room = TestSupport.currentRoom("Den");
    }

    private static int visibility(URCLandscapeTabletActivity tablet, int pane) {
        return tablet.findViewById(pane).getVisibility();
    }

    @Test
    public void guideRoomHasThreePanesAndDevicesPaneMovesToPortraitUntilBack() throws Exception {
        room.setHeadend(new EpgHeadend());
        URCLandscapeTabletActivity tablet = TestSupport.launch();
        FragmentManager fm = tablet.getSupportFragmentManager();

        assertTrue(fm.findFragmentById(R.id.main_left) instanceof GuideFragment);
        assertTrue(fm.findFragmentById(R.id.main_center) instanceof DetailFragment);
        assertTrue(fm.findFragmentById(R.id.main_right) instanceof DevicesFragment);

        tablet.restoreDevicesLayout();
        TestSupport.idle();
        // restoreDevicesLayout only requests portrait. TestSupport.turn("+port") then applies that
        // configuration, and assertSame shows the same activity instance is kept through the turn.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tablet.getRequestedOrientation());
        assertSame(tablet, TestSupport.turn("+port"));
        assertEquals(View.GONE, visibility(tablet, R.id.main_left));
        assertEquals(View.GONE, visibility(tablet, R.id.main_center));
        assertEquals(View.VISIBLE, visibility(tablet, R.id.main_right));

        tablet.onBackPressed();
        // Back undoes the devices layout: landscape is requested again, the guide panes become
        // visible, and DevicesFragment is still in main_right.
        TestSupport.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, tablet.getRequestedOrientation());
        assertSame(tablet, TestSupport.turn("+land"));
        assertEquals(View.VISIBLE, visibility(tablet, R.id.main_left));
        assertEquals(View.VISIBLE, visibility(tablet, R.id.main_center));
        assertTrue(fm.findFragmentById(R.id.main_right) instanceof DevicesFragment);
    }

    @Test
    public void guidelessRoomHasDevicesInTheCentreOverTheGuidelessBackground() throws Exception {
        URCLandscapeTabletActivity tablet = TestSupport.launch();
        FragmentManager fm = tablet.getSupportFragmentManager();

        assertTrue(fm.findFragmentById(R.id.main_center) instanceof DevicesFragment);
        // With no guide, the left and right panes hold no fragment at all.
        assertNull(fm.findFragmentById(R.id.main_left));
        assertNull(fm.findFragmentById(R.id.main_right));
        assertEquals(R.drawable.bkg_guideless, shadowOf(tablet.findViewById(R.id.main_container).getBackground()).getCreatedFromResId());
    }
}

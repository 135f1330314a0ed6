/*
 * Checks the portrait tablet activity for a room with a guide. Its action bar must be in tab
 * navigation mode with guide and devices tabs, selecting a tab must swap the fragment in
 * main_frame, and the selected DevicesFragment must still be shown after turning to landscape.
 */
package com.fenrovex.urc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.epg.guide.GuideFragment;
import com.fenrovex.urc.remote.DevicesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-port")
public class PortraitTabletActivityTest {

    @Test
    public void guideAndDevicesTabsAreInTheActionBar() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.currentRoom("Den").setHeadend(new EpgHeadend());
        URCPortraitTabletActivity tablet = TestSupport.launch();

        ActionBar bar = tablet.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(2, bar.getTabCount());
        assertEquals(tablet.getString(R.string.tab_guide), bar.getTabAt(0).getText());
        assertEquals(tablet.getString(R.string.tab_devices), bar.getTabAt(1).getText());
        assertTrue(tablet.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof GuideFragment);

        // Selecting tab 1 replaces the GuideFragment in main_frame with the DevicesFragment.
        bar.selectTab(bar.getTabAt(1));
        TestSupport.idle();
        assertTrue(tablet.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof DevicesFragment);

        // turn returns the activity after the configuration change; the devices selection must
        // carry over to it.
        URCPortraitTabletActivity turned = TestSupport.turn("+land");
        assertTrue(turned.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof DevicesFragment);
    }
}

/*
 * Checks the phone activity's tabs for rooms with and without a guide. shown returns whichever
 * fragment sits in main_frame, and the tests compare it with phoneTabs and toggleView. Without a
 * headend there is one tab, a DevicesFragment with its empty view showing, and an invisible
 * toggle. With a headend there are guide and devices tabs, and the toggle swaps them by detaching
 * the one not shown.
 */
package com.fenrovex.urc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.epg.guide.GuideFragment;
import com.fenrovex.urc.location.LocationInfo;
import com.fenrovex.urc.remote.DevicesFragment;
import com.fenrovex.urc.remote.config.RemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {

    private LocationInfo room;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        room = TestSupport.currentRoom("Den");
    }

    private static Fragment shown(URCPhoneActivity phone) {
        return phone.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    @Test
    public void roomWithoutGuideShowsDevicesTabAlone() throws Exception {
        URCPhoneActivity phone = TestSupport.launch();

        assertEquals(1, phone.phoneTabs.size());
        assertTrue(shown(phone) instanceof DevicesFragment);
        assertEquals(View.INVISIBLE, phone.toggleView.getVisibility());
        assertEquals(View.VISIBLE, shown(phone).getView().findViewById(R.id.devices_empty).getVisibility());
    }

    @Test
    public void roomWithGuideHasGuideAndDevicesTabsThatToggleSwitches() throws Exception {
        room.setHeadend(new EpgHeadend());
        // One device is added so the devices list adapter can be checked for a count of 1.
        room.getRemoteConfig().getDevices().add(new RemoteConfig.Device("TV", 1001));
        URCPhoneActivity phone = TestSupport.launch();

        assertEquals(2, phone.phoneTabs.size());
        assertEquals(View.VISIBLE, phone.toggleView.getVisibility());
        assertTrue(shown(phone) instanceof GuideFragment);

        phone.toggleView.performClick();
        TestSupport.idle();
        assertTrue(shown(phone) instanceof DevicesFragment);
        ListView devices = (ListView) shown(phone).getView().findViewById(R.id.devices_list);
        assertEquals(1, devices.getAdapter().getCount());
        // Switching tabs detaches the other fragment rather than removing it, so it can still be
        // found by its tag.
        assertTrue(phone.getSupportFragmentManager().findFragmentByTag("guideFragment").isDetached());

        phone.toggleView.performClick();
        TestSupport.idle();
        assertTrue(shown(phone) instanceof GuideFragment);
        assertTrue(phone.getSupportFragmentManager().findFragmentByTag("devicesFragment").isDetached());

        // This third click selects devices again (index 1). Removing the headend and calling
        // showMainContent must then shrink phoneTabs to one and set selectedTabIndex back to 0,
        // since index 1 no longer exists.
        phone.toggleView.performClick();
        room.setHeadend(null);
        phone.showMainContent();
        TestSupport.idle();
        assertEquals(1, phone.phoneTabs.size());
        assertEquals(0, phone.selectedTabIndex);
        assertTrue(shown(phone) instanceof DevicesFragment);
    }
}

/*
 * Checks how the activity's back handling walks the fragment back stack. setUp resets singletons,
 * gives the current room "Den" an empty EpgHeadend and launches the activity. back presses back
 * and idles. show puts a new AboutFragment on the given container through BaseScreen.show(false).
 * Covered counts its prepareForDisplay calls, so a test can tell when a screen under popped
 * entries is brought back.
 */
package com.fenrovex.urc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;

import com.fenrovex.base.BaseScreen;
import com.fenrovex.urc.AboutFragment;
import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.epg.data.EpgData;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.epg.guide.GuideFragment;
import com.fenrovex.urc.epg.showcard.DetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BackNavigationTest {

    /** A screen that counts how often it is prepared for display again. */
    public static class Covered extends BaseScreen {
        /**
         * Number of prepareForDisplay calls since construction; starts at 0.
         */
        int prepared;

        @Override
        public void prepareForDisplay() {
            prepared++;
        }
    }

    private URCActivityBase phone;
    private FragmentManager fm;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.currentRoom("Den").setHeadend(new EpgHeadend());
        phone = TestSupport.launch();
        fm = phone.getSupportFragmentManager();
    }

    private void back() {
        phone.onBackPressed();
        TestSupport.idle();
    }

    private BaseScreen show(int container) {
        BaseScreen screen = new AboutFragment();
        screen.setContainer(container);
        screen.show(false);
        TestSupport.idle();
        return screen;
    }

    @Test
    public void shownDetailClosesOnBackAndTheGuideIsBack() {
        // Handing the activity EPG data shows a DetailFragment in main_frame. One back returns to
        // the GuideFragment with an empty back stack, and a further back must not finish the
        // activity.
        phone.onEpgDataReady(new EpgData());
        TestSupport.idle();
        assertTrue(fm.findFragmentById(R.id.main_frame) instanceof DetailFragment);

        back();
        assertTrue(fm.findFragmentById(R.id.main_frame) instanceof GuideFragment);
        assertEquals(0, fm.getBackStackEntryCount());
        back();
        assertFalse(phone.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void backPopsUnnamedEntriesSkipsDisabledTasksAndRunsEnabledOnes() {
        // covered is added in a plain transaction. Two AboutFragments are then shown over it in
        // full_frame, the second is removed again, and menu item 1000 is clicked. Together these
        // leave 3 back stack entries, as the assert requires.
        Covered covered = new Covered();
        fm.beginTransaction().add(R.id.full_frame, covered).commit();
        TestSupport.idle();
        show(R.id.full_frame);
        BaseScreen removed = show(R.id.full_frame);
        fm.beginTransaction().remove(removed).commit();
        shadowOf(phone).clickMenuItem(1000);
        TestSupport.idle();
        assertEquals(3, fm.getBackStackEntryCount());

        // The first back pops one entry only (3 to 2) and leaves covered unprepared.
        back();
        assertEquals(2, fm.getBackStackEntryCount());
        assertEquals(0, covered.prepared);

        // The second back clears both remaining entries at once. It prepares covered exactly once,
        // and covered is again the fragment in full_frame.
        back();
        assertEquals(0, fm.getBackStackEntryCount());
        assertEquals(1, covered.prepared);
        assertSame(covered, fm.findFragmentById(R.id.full_frame));
    }
}

/*
 * Checks first-time room setup on the phone activity. setUp sets a user id before launch, and the
 * test expects SetupFragment in full_frame. name types a room name, presses room_done and idles. A
 * valid name completes setup, makes the room current and opens EpgSetupFragment; skipping that
 * leaves DevicesFragment in main_frame. A blank name is refused with an on-screen message.
 */
package com.fenrovex.urc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.account.setup.SetupFragment;
import com.fenrovex.urc.epg.setup.EpgSetupFragment;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.remote.DevicesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private URCPhoneActivity phone;
    private Fragment setup;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        AccountManager.getInstance().setUserId(1);
        phone = TestSupport.launch();
        setup = phone.getSupportFragmentManager().findFragmentById(R.id.full_frame);
    }

    private void name(String name) {
        ((EditText) setup.getView().findViewById(R.id.room_name)).setText(name);
        setup.getView().findViewById(R.id.room_done).performClick();
        TestSupport.idle();
    }

    @Test
    public void firstRoomCompletesSetupAndOffersGuideSetup() {
        assertTrue(setup instanceof SetupFragment);

        // Surrounding spaces are trimmed, so " Den " is stored as "Den".
        name(" Den ");

        assertTrue(AccountManager.getInstance().isSetupComplete());
        assertEquals("Den", LocationManager.getInstance().getCurrentLocation().getName());
        Fragment guideSetup = phone.getSupportFragmentManager().findFragmentById(R.id.full_frame);
        assertTrue(guideSetup instanceof EpgSetupFragment);

        guideSetup.getView().findViewById(R.id.setup_skip).performClick();
        TestSupport.idle();
        assertNull(phone.getSupportFragmentManager().findFragmentById(R.id.full_frame));
        assertTrue(phone.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof DevicesFragment);
    }

    @Test
    public void emptyNameIsRefusedOnScreen() {
        // A name of only spaces counts as empty. The room_name_empty message shows, setup stays
        // incomplete and no room is created.
        name("  ");

        assertEquals(phone.getString(R.string.room_name_empty), ((TextView) setup.getView().findViewById(R.id.room_message)).getText().toString());
        assertFalse(AccountManager.getInstance().isSetupComplete());
        assertTrue(LocationManager.getInstance().getLocations().isEmpty());
    }
}

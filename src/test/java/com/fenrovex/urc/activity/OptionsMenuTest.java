/*
 * Checks the phone activity's options menu and the screens its items open. setUp creates rooms Den
 * and Loft, with Loft current. menu idles and returns the shadow options menu; click selects an
 * item, idles and returns the fragment in the given frame. As the tests show, 1000 opens
 * SettingsFragment, 1001 AboutFragment and 1002 ConsoleFragment. Item 1003 finishes the activity,
 * 1004 opens the add-room screen and 1005 a delete-room confirmation dialog. deleteRoom answers
 * that dialog with the button it is given.
 */
package com.fenrovex.urc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.urc.AboutFragment;
import com.fenrovex.urc.ConsoleFragment;
import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.config.AccessoryManager;
import com.fenrovex.urc.config.SettingsFragment;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.remote.DevicesFragment;
import com.fenrovex.urc.setup.core.SetupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    private URCPhoneActivity phone;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        LocationManager.getInstance().addLocation("Den");
        TestSupport.currentRoom("Loft");
        phone = TestSupport.launch();
    }

    private Menu menu() {
        TestSupport.idle();
        return shadowOf(phone).getOptionsMenu();
    }

    private Fragment click(int item, int frame) {
        shadowOf(phone).clickMenuItem(item);
        TestSupport.idle();
        return phone.getSupportFragmentManager().findFragmentById(frame);
    }

    @Test
    public void fullFrameScreenHidesWidgetAndRoomItemsAndConsoleFollowsItsSetting() {
        // With no full-frame screen all these items are present; 1002 stays missing until the
        // console setting is on.
        for (int item : new int[] { R.id.action_ir, R.id.action_search, R.id.action_location, 1000, 1001, 1003, 1004, 1005 }) {
            assertNotNull(menu().findItem(item));
        }
        assertNull(menu().findItem(1002));

        // While settings fill full_frame, the room item, 1004 and 1000 itself are taken out of the
        // menu.
        Fragment settings = click(1000, R.id.full_frame);
        assertTrue(settings instanceof SettingsFragment);
        assertNull(menu().findItem(R.id.action_location));
        assertNull(menu().findItem(1004));
        assertNull(menu().findItem(1000));

        // Clicking setting_console turns the console on. After back closes settings, the room item
        // comes back and 1002 now appears.
        settings.getView().findViewById(R.id.setting_console).performClick();
        phone.onBackPressed();
        assertNull(phone.getSupportFragmentManager().findFragmentById(R.id.full_frame));
        assertNotNull(menu().findItem(R.id.action_location));
        assertNotNull(menu().findItem(1002));

        Fragment console = click(1002, R.id.full_frame_nochrome);
        assertTrue(console instanceof ConsoleFragment);
        // The console must already hold text containing "launchActivity" from the launch.
        assertTrue(((TextView) console.getView().findViewById(R.id.text)).getText().toString().contains("launchActivity"));
    }

    @Test
    public void settingsBoxesStartFromAndWriteTheirOwnSettings() {
        View settings = click(1000, R.id.full_frame).getView();
        CheckBox flip = (CheckBox) settings.findViewById(R.id.setting_flip);
        // The flip box starts checked. Each click below changes one setting, and the asserts read
        // the stored values from their owning classes rather than from the boxes. The console
        // stays disabled because its box is not clicked.
        assertTrue(flip.isChecked());
        flip.performClick();
        settings.findViewById(R.id.setting_ir_beacon).performClick();
        settings.findViewById(R.id.setting_short_beacon_timeout).performClick();

        assertFalse(SetupManager.isFlipEnabled());
        assertTrue(AccessoryManager.getInstance().usesBeacon());
        assertTrue(AccountManager.getInstance().useShortBeaconTimeout());
        assertFalse(ApplicationBase.isConsoleEnabled());
    }

    @Test
    public void aboutShowsNameAndVersionAndExitFinishes() {
        Fragment about = click(1001, R.id.full_frame);
        assertTrue(about instanceof AboutFragment);
        // The exact text is compared, so name and version must appear in this form.
        assertEquals("URC version 1.0", ((TextView) about.getView().findViewById(R.id.text)).getText().toString());

        shadowOf(phone).clickMenuItem(1003);
        assertTrue(phone.isFinishing());
    }

    @Test
    public void addedRoomBecomesCurrent() {
        // Naming the new room Attic and pressing done makes it current, closes full_frame and
        // shows DevicesFragment in main_frame.
        Fragment addRoom = click(1004, R.id.full_frame);
        ((EditText) addRoom.getView().findViewById(R.id.room_name)).setText("Attic");
        addRoom.getView().findViewById(R.id.room_done).performClick();
        TestSupport.idle();

        assertEquals("Attic", LocationManager.getInstance().getCurrentLocation().getName());
        assertNull(phone.getSupportFragmentManager().findFragmentById(R.id.full_frame));
        assertTrue(phone.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof DevicesFragment);
    }

    private void deleteRoom(int button) {
        shadowOf(phone).clickMenuItem(1005);
        TestSupport.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle();
    }

    @Test
    public void deletedRoomIsGoneOnceConfirmed() {
        // Cancelling keeps both rooms. Confirming removes location 2, after which Den, the
        // remaining room, is current.
        deleteRoom(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, LocationManager.getInstance().getLocations().size());

        deleteRoom(DialogInterface.BUTTON_POSITIVE);
        assertNull(LocationManager.getInstance().getLocation(2));
        assertEquals("Den", LocationManager.getInstance().getCurrentLocation().getName());
    }
}

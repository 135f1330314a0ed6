/*
 * Drives the room picker through the launched activity, which is a dialog on phones and a spinner
 * on xlarge tablets. Each test starts with current room Loft plus a room den that has a headend.
 * The tests check that a pick becomes the selected location and puts a GuideFragment in the main
 * pane. They also check that the picker's adapter grows when a room is added later.
 */
package com.fenrovex.urc.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.epg.guide.GuideFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    private LocationManager rooms;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        TestSupport.currentRoom("Loft");
        rooms = LocationManager.getInstance();
        rooms.addLocation("den").setHeadend(new EpgHeadend());
    }

    /**
     * Idles first so the options menu exists; the location item's action view is the picker
     * widget.
     */
    private static Object picker(FragmentActivity activity) {
        TestSupport.idle();
        return shadowOf(activity).getOptionsMenu().findItem(R.id.action_location).getActionView();
    }

    private static AlertDialog dialog(LocationPickerPhone picker) {
        picker.performClick();
        TestSupport.idle();
        // The picker's click shows an AlertDialog, which is taken as the newest dialog Robolectric
        // saw.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work the OK handler posts, such as swapping fragments, run before the
        // assertions.
        TestSupport.idle();
    }

    @Test
    public void phoneDialogPickBecomesCurrentOnOk() throws Exception {
        FragmentActivity phone = TestSupport.launch();
        LocationPickerPhone picker = (LocationPickerPhone) picker(phone);
        AlertDialog dialog = dialog(picker);
        ListView list = dialog.getListView();
        // There are two rooms, Loft and den, and den is listed first although it was added second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("den", ((LocationInfo) list.getAdapter().getItem(0)).getName());

        shadowOf(list).performItemClick(0);
        ok(dialog);
        // Picking den makes location 2 current, and the next test removes ids 1 and 2 to empty the
        // list.
        assertEquals(2, rooms.getSelectedLocationId());
        assertTrue(phone.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof GuideFragment);

        // The picker is fetched again after the fragment swap, and it must then see Attic without
        // being rebuilt, giving 3 entries.
        picker = (LocationPickerPhone) picker(phone);
        rooms.addLocation("Attic");
        assertEquals(3, picker.locationAdapter_.getCount());
    }

    @Test
    public void phoneDialogOkWithNoRoomsChangesNothing() throws Exception {
        rooms.removeLocation(1);
        rooms.removeLocation(2);
        FragmentActivity phone = TestSupport.launch();
        ok(dialog((LocationPickerPhone) picker(phone)));
        // With both rooms removed, OK leaves the selection at 0.
        assertEquals(0, rooms.getSelectedLocationId());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSpinnerPickBecomesCurrent() throws Exception {
        FragmentActivity tablet = TestSupport.launch();
        LocationPickerTablet picker = (LocationPickerTablet) picker(tablet);
        assertEquals("Loft", ((LocationInfo) picker.getSelectedItem()).getName());

        // A spinner selects straight away, with no OK step.
        picker.setSelection(0);
        TestSupport.idle();
        assertEquals(2, rooms.getSelectedLocationId());
        assertTrue(tablet.getSupportFragmentManager().findFragmentById(R.id.main_left) instanceof GuideFragment);

        picker = (LocationPickerTablet) picker(tablet);
        rooms.addLocation("Attic");
        assertEquals(3, picker.getAdapter().getCount());
        // The selection still names den after Attic joins the list.
        assertEquals("den", ((LocationInfo) picker.getSelectedItem()).getName());
    }
}

/*
 * Checks how the flippable tablet activity shows its left, center and right panes in each
 * orientation, and what options menu item 1019 does. setUp registers an accelerometer with the
 * shadow SensorManager so the tests can send events from it to the activity's orientation
 * listener. panes encodes the pane visibilities as three letters, and toggle returns the title of
 * item 1019 or null when the menu lacks it. With the flip setting written false, 1019 toggles
 * panes within the current orientation. Otherwise the display rotation seen at a sensor event
 * picks the layout, and some layouts drop the item.
 */
package com.fenrovex.urc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.setup.core.SetupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class FlippableTabletActivityTest {

    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        TestSupport.currentRoom("Den").setHeadend(new EpgHeadend());
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The tests send their events from this same Sensor object, so it must be the one added
        // here.
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** The visibility of the left, center and right panes, as "VVG". */
    private static String panes(URCFlippableTabletActivity tablet) {
        // Panes are read left to right, so "VVG" means left and center visible and right not. "G"
        // stands for any state other than VISIBLE, INVISIBLE included.
        String panes = "";
        for (int pane : new int[] { R.id.main_left, R.id.main_center, R.id.main_right }) {
            panes += tablet.findViewById(pane).getVisibility() == View.VISIBLE ? "V" : "G";
        }
        return panes;
    }

    private static String toggle(URCFlippableTabletActivity tablet) {
        // The menu is read after idling; a null result means item 1019 is absent.
        TestSupport.idle();
        android.view.MenuItem item = shadowOf(tablet).getOptionsMenu().findItem(1019);
        return item == null ? null : item.getTitle().toString();
    }

    @Test
    public void withoutFlipItem1019TogglesThePanesOfEachOrientation() throws Exception {
        // The flip setting is stored as false before launch, so the activity starts outside flip
        // mode.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(SetupManager.SETTING_FLIP, false).commit();
        URCFlippableTabletActivity tablet = TestSupport.launch();

        assertEquals("VVG", panes(tablet));
        assertEquals(tablet.getString(R.string.options_menu_show_remote), toggle(tablet));
        shadowOf(tablet).clickMenuItem(1019);
        assertEquals("VVV", panes(tablet));
        assertEquals(tablet.getString(R.string.options_menu_hide_remote), toggle(tablet));

        // Landscape went from VVG to VVV on toggle. After the portrait configuration the panes
        // start at VVG again, and toggling there gives GGV, so each orientation has its own
        // toggled pair.
        RuntimeEnvironment.setQualifiers("+port");
        tablet.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals("VVG", panes(tablet));
        shadowOf(tablet).clickMenuItem(1019);
        assertEquals("GGV", panes(tablet));
    }

    @Test
    public void inLandscapeFlipModeTheRotationPicksThePortraitPanes() throws Exception {
        // With the flip setting left untouched, landscape shows VVG and the menu has no item 1019.
        URCFlippableTabletActivity tablet = TestSupport.launch();
        assertEquals("VVG", panes(tablet));
        assertNull(toggle(tablet));

        RuntimeEnvironment.setQualifiers("+port");
        tablet.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals("GGV", panes(tablet));
        assertEquals(tablet.getString(R.string.options_menu_show_guide), toggle(tablet));

        Display display = ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // ROTATION_90 plus one accelerometer event with all-zero values returns the panes to VVG
        // and drops the item, although the configuration still says portrait.
        shadowOf(display).setRotation(Surface.ROTATION_90);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[3]).build());
        assertEquals("VVG", panes(tablet));
        assertNull(toggle(tablet));
    }

    @Test
    public void inPortraitFlipModeUpsideDownHidesTheRemote() throws Exception {
        Display display = ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // ROTATION_0 set before launch makes the starting layout VVV, with the hide-remote title
        // on item 1019.
        shadowOf(display).setRotation(Surface.ROTATION_0);
        URCFlippableTabletActivity tablet = TestSupport.launch();
        assertEquals("VVV", panes(tablet));
        assertEquals(tablet.getString(R.string.options_menu_hide_remote), toggle(tablet));

        // Turning to ROTATION_180 and sending an event gives VVG and removes the item.
        shadowOf(display).setRotation(Surface.ROTATION_180);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[3]).build());
        assertEquals("VVG", panes(tablet));
        assertNull(toggle(tablet));

        // Once the activity is left, its orientationListener must no longer be registered with the
        // sensor manager.
        TestSupport.leave();
        assertFalse(shadowOf(sensors).hasListener(tablet.orientationListener));
    }
}

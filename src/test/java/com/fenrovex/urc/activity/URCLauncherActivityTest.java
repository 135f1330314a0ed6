/*
 * Checks which activity URCLauncherActivity starts, and which orientation it requests, for each
 * kind of device. launch builds the launcher and asserts nothing starts before splashDelayMs
 * passes on the main looper. It then expects the launcher to finish and returns the started
 * intent. assertStarted compares that intent's class and the launcher's requested orientation.
 * Qualifiers select phone, large or xlarge screens in portrait or landscape. An accelerometer
 * together with complete setup leads to the flippable activity, and one test changes
 * Build.MANUFACTURER.
 */
package com.fenrovex.urc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Menu;

import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.account.AccountManager;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class URCLauncherActivityTest {

    private URCLauncherActivity launcher;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    private Intent launch() {
        launcher = Robolectric.buildActivity(URCLauncherActivity.class).setup().get();
        // Nothing may start before the splash delay, so the start is tied to idling the looper
        // below.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Idling the main looper by exactly splashDelayMs is what lets the launcher start the next
        // activity and finish.
        ShadowLooper.idleMainLooper(URCLauncherActivity.splashDelayMs, TimeUnit.MILLISECONDS);
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    private void assertStarted(Class<?> activity, int orientation) {
        assertEquals(activity.getName(), launch().getComponent().getClassName());
        assertEquals(orientation, launcher.getRequestedOrientation());
    }

    private static void addAccelerometer() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @Test
    public void phoneStartsPhoneActivityInPortrait() {
        assertStarted(URCPhoneActivity.class, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void portraitTabletStartsPortraitTabletActivity() {
        // On a portrait xlarge tablet, the portrait tablet activity is started while the launcher
        // itself requests landscape.
        assertStarted(URCPortraitTabletActivity.class, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void landscapeTabletStartsLandscapeTabletActivity() {
        assertStarted(URCLandscapeTabletActivity.class, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void flippableTabletNeedsCompleteSetupAndLeavesOrientationFree() {
        // The accelerometer alone is not enough: with setup incomplete the landscape activity is
        // chosen. Once setup is complete, the flippable activity starts and the orientation is
        // left UNSPECIFIED.
        addAccelerometer();
        assertStarted(URCLandscapeTabletActivity.class, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        AccountManager.getInstance().setSetupComplete(true);
        assertStarted(URCFlippableTabletActivity.class, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Test
    @Config(qualifiers = "large-port")
    public void largeNaturallyPortraitMotorolaTabletIsPhoneInPortrait() {
        // Build.MANUFACTURER is set by reflection so a large portrait device takes the phone path.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "motorola");
        assertStarted(URCPhoneActivity.class, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Test
    public void firstScreenWithoutAccountIsTheSplash() {
        // The intent returned by the launcher is used to build the phone activity. With no
        // account, the splash is the first screen, in full_frame_nochrome.
        URCPhoneActivity phone = Robolectric.buildActivity(URCPhoneActivity.class, launch()).setup().get();
        TestSupport.idle();

        assertNotNull(phone.getSupportFragmentManager().findFragmentByTag("splashFragment"));
        assertEquals(R.id.full_frame_nochrome, phone.getSupportFragmentManager().findFragmentByTag("splashFragment").getId());
        assertNotNull(phone.getActionBar());
        Menu menu = shadowOf(phone).getOptionsMenu();
        assertNotNull(menu);
        // The splash hides the widgets and the room and app items.
        assertNull(menu.findItem(R.id.action_search));
        // Item 1000, which opens settings elsewhere, is hidden as well.
        assertNull(menu.findItem(1000));
    }
}

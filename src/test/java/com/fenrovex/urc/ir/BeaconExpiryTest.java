/*
 * Checks the timeout set on a connected IR beacon while the phone activity is in the background.
 * setUp pairs a beacon, builds and resumes the activity, waits for the connection and keeps the
 * alarm manager's shadow. assertExpiryIn compares the next alarm with the expected delay. The
 * tests show that pausing schedules the expiry and resuming cancels it, and that the short-timeout
 * setting shortens it. They also show that firing the alarm disconnects, and that destroying the
 * activity disconnects and leaves no alarm.
 */
package com.fenrovex.urc.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.activity.URCPhoneActivity;
import com.fenrovex.urc.ir.device.IrManager;
import com.fenrovex.urc.ir.device.event.IrConnectionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BeaconExpiryTest {

    private ActivityController<URCPhoneActivity> controller;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        BeaconTest.pairBeacon();
        // setup takes the activity through create, start and resume, which is when the beacon
        // connects.
        controller = Robolectric.buildActivity(URCPhoneActivity.class).setup();
        BeaconTest.waitForConnected();
        alarms = shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE));
    }

    private void assertExpiryIn(int minutes) {
        long ahead = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // Allows ten seconds of slack, since scheduling and this check read the clock at different
        // moments.
        assertTrue(ahead + " ms", Math.abs(ahead - minutes * 60000L) < 10000);
    }

    private static IrConnectionStatus status() {
        return IrManager.getInstance().getConnectionStatus();
    }

    @Test
    public void pausingSetsTheExpiryWhichDisconnectsAndResumingCancelsIt() {
        controller.pause();
        // Without the short setting, the expiry is 60 minutes ahead.
        assertExpiryIn(60);
        controller.resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putBoolean(AccountManager.SETTING_SHORT_BEACON_TIMEOUT, true).commit();
        controller.pause();
        assertExpiryIn(5);
        // The connection holds until the alarm actually fires.
        assertEquals(IrConnectionStatus.CONNECTED, status());

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling lets the alarm's work run on the main looper before the status is read.
        TestSupport.idle();
        assertEquals(IrConnectionStatus.DISCONNECTED, status());
    }

    @Test
    public void destroyingDisconnects() {
        controller.pause().stop().destroy();
        assertEquals(IrConnectionStatus.DISCONNECTED, status());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}

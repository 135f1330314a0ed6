/*
 * Checks that the IR indicator in the action bar lights when a remote action is announced, and
 * that on stop it goes dark only after its minimum display time. Actions reach the view through
 * the notification center under actionNotification, with the action and a stop flag in the data
 * map. The transition target of the view's drawable, read by reflection, tells lit from off.
 */
package com.fenrovex.urc.ir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;

import com.fenrovex.base.NotificationCenter;
import com.fenrovex.coding.Decoder;
import com.fenrovex.coding.Encoder;
import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.remote.action.RemoteAction;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IRIndicatorViewTest {

    private IRIndicatorView indicator;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // A user id, completed setup and a current room let the launch reach the screen whose
        // options menu holds the indicator.
        AccountManager.getInstance().setUserId(1);
        AccountManager.getInstance().setSetupComplete(true);
        LocationManager.getInstance().setCurrentLocation(LocationManager.getInstance().addLocation("Den").getId());
        Activity activity = TestSupport.launch();
        // The indicator is the action view of the options menu's IR item, so the launch must have
        // created the menu.
        indicator = (IRIndicatorView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_ir).getActionView();
    }

    /** The layer the indicator's transition goes to: 255 lit, 0 off. */
    private int target() {
        // mTo is TransitionDrawable's private target field, read by reflection.
        return (Integer) ReflectionHelpers.getField((TransitionDrawable) indicator.getDrawable(), "mTo");
    }

    private static void post(RemoteAction action, Boolean stop) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("actionNotificationActionKey", action);
        data.put("actionNotificationStopKey", stop);
        // The keys match those the indicator reads from the notification's data.
        NotificationCenter.getInstance().postNotification("actionNotification", null, data);
    }

    @Test
    public void actionLightsItAndStopTurnsItOffNotBeforeMinDisplayTime() {
        assertEquals(0, target());
        // A RemoteAction with empty coding methods is posted with a false stop flag and must light
        // the indicator at once.
        post(new RemoteAction() {
            @Override
            public void encodeWithCoder(Encoder encoder) {
            }

            @Override
            public void decodeWithDecoder(Decoder decoder) {
            }
        }, false);
        assertEquals(255, target());

        // A stop carries no action; the light must stay on until the minimum display time has
        // passed.
        post(null, true);
        // After half the minimum display time on the main looper, the indicator is still lit.
        ShadowLooper.idleMainLooper(IRIndicatorView.MIN_DISPLAY_TIME / 2, TimeUnit.MILLISECONDS);
        assertEquals(255, target());
        // Once the second half passes, the full minimum display time is up and the indicator goes
        // off.
        ShadowLooper.idleMainLooper(IRIndicatorView.MIN_DISPLAY_TIME / 2, TimeUnit.MILLISECONDS);
        assertEquals(0, target());
    }
}

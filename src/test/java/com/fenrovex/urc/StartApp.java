package com.fenrovex.urc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its Robolectric host, as the README's start command does: the launcher, then
 * the activity it starts, on the device that -Ddevice names (Robolectric qualifiers such as
 * "xlarge-land"; a phone by default). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("device", ""));
        FragmentActivity activity = TestSupport.launch();
        System.out.println("Launcher started " + activity.getClass().getName());
        for (String tag : new String[] { "splashFragment", "setupFragment", "guideFragment", "devicesFragment", "showcardFragment" }) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) {
                System.out.println("It shows " + fragment.getClass().getSimpleName() + " in "
                        + activity.getResources().getResourceEntryName(fragment.getId()));
            }
        }
    }
}

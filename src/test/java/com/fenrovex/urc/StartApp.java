package com.fenrovex.urc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fenrovex.urc.activity.URCLauncherActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
        URCLauncherActivity launcher = Robolectric.buildActivity(URCLauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Launcher started " + started.getComponent().getClassName());

        Class<? extends FragmentActivity> type = Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class);
        FragmentActivity activity = Robolectric.buildActivity(type, started).setup().get();
        TestSupport.waitFor(() -> true);
        for (String tag : new String[] { "splashFragment", "setupFragment", "guideFragment", "devicesFragment", "showcardFragment" }) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) {
                System.out.println("It shows " + fragment.getClass().getSimpleName() + " in "
                        + activity.getResources().getResourceEntryName(fragment.getId()));
            }
        }
    }
}

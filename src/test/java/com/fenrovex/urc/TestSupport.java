package com.fenrovex.urc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fenrovex.base.NotificationCenter;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.activity.URCLauncherActivity;
import com.fenrovex.urc.analytics.AnalyticsTracker;
import com.fenrovex.urc.config.AccessoryManager;
import com.fenrovex.urc.epg.EpgUrls;
import com.fenrovex.urc.ir.device.IrManager;
import com.fenrovex.urc.location.LocationInfo;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.web.WebAccessManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Shared test set-up: the app's singletons outlive a test in Robolectric's sandbox, so each test
 * starts from new ones; the backend stand-in runs on the port the app's resources name.
 */
public final class TestSupport {

    /** The controller of the activity that launch started last. */
    private static ActivityController<? extends FragmentActivity> launched_;

    private TestSupport() {
    }

    /** Drops the singletons that hold state, so the next use makes them anew. */
    public static void resetSingletons() {
        for (Class<?> type : new Class<?>[] { NotificationCenter.class, AccountManager.class, LocationManager.class,
                AccessoryManager.class, AnalyticsTracker.class, EpgUrls.class, IrManager.class, WebAccessManager.class }) {
            try {
                Field field = type.getDeclaredField("instance_");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type.getName(), e);
            }
        }
    }

    /** Starts the backend stand-in, once, and empties it. */
    public static void startBackend() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        BackendServer.reset();
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** An account whose setup is complete, and a room of that name made current. */
    public static LocationInfo currentRoom(String name) {
        AccountManager.getInstance().setUserId(1);
        AccountManager.getInstance().setSetupComplete(true);
        LocationInfo room = LocationManager.getInstance().addLocation(name);
        LocationManager.getInstance().setCurrentLocation(room.getId());
        return room;
    }

    /** Starts the app as the launcher does; returns the activity that the launcher starts, set up. */
    @SuppressWarnings("unchecked")
    public static <T extends FragmentActivity> T launch() throws Exception {
        Activity launcher = Robolectric.buildActivity(URCLauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
        launched_ = Robolectric.buildActivity((Class<T>) Class.forName(started.getComponent().getClassName()), started).setup();
        idle();
        return (T) launched_.get();
    }

    /** Leaves the launched activity: it is paused, stopped and destroyed. */
    public static void leave() {
        launched_.pause().stop().destroy();
    }

    /** Turns the device under the launched activity; returns the activity that shows after the turn. */
    @SuppressWarnings("unchecked")
    public static <T extends FragmentActivity> T turn(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        launched_.configurationChange();
        idle();
        return (T) launched_.get();
    }

    /** Runs the main looper until nothing is left to do now. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}

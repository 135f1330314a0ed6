/*
 * Stand-in for the Crashlytics crash-reporting service, which is not rebuilt here: start() logs
 * uncaught exceptions, then hands them to the handler that was in place before.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static boolean started_ = false;

    private Crashlytics() {
    }

    public static synchronized void start(Context context) {
        if (started_) {
            return;
        }
        started_ = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, "Uncaught exception in " + thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}

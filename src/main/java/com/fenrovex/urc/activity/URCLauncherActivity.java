/*
 * Starts the crash reporter and locks orientation unless the device will run the flippable
 * activity. After splashDelayMs it starts the phone activity or one of three tablet activities,
 * then finishes itself.
 */
package com.fenrovex.urc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.Logger;
import com.fenrovex.urc.account.AccountManager;

public class URCLauncherActivity
extends Activity
{

	private static String LOG_TAG = URCLauncherActivity.class.getName();

	@Override
	public void
	onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//
		// Start the crash reporter
		//
		Crashlytics.start(this);

		//
		// Request the appropriate orientation for the desired device type
		//
		int currentOrientation = ApplicationBase.getOrientation();
		int desiredOrientation = Configuration.ORIENTATION_PORTRAIT;

		if (ApplicationBase.isTablet())
		{
			// A tablet from any other manufacturer is always landscape; a Motorola tablet stays
			// portrait only when its default is portrait.
			if (0 != "MOTOROLA".compareToIgnoreCase(Build.MANUFACTURER))
			{
				desiredOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
			else
			{
				Logger.debug(LOG_TAG, "Motorola Model: " + Build.MODEL);

				if (!ApplicationBase.isDefaultPortrait())
				{
					desiredOrientation = Configuration.ORIENTATION_LANDSCAPE;
				}

			}
		}

		Logger.debug(LOG_TAG, String.format("current: %d, desired: %d", currentOrientation, desiredOrientation));

		// Orientation is left free only for a large-screen, flippable tablet with setup complete,
		// the same case in which launchActivity picks URCFlippableTabletActivity.
		if (!ApplicationBase.isFlippableTablet() || !AccountManager.getInstance().isSetupComplete() || !ApplicationBase.isTablet() || !ApplicationBase.isLargeScreen())
		{
			if (desiredOrientation == Configuration.ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		ApplicationBase.postDelayed(launchRunnable, splashDelayMs);
	}

    @Override
    public void
    onDestroy()
    {
        super.onDestroy();

        // Removes the pending launch so it cannot start an activity after this one is destroyed.
        ApplicationBase.removeCallbacks(launchRunnable);
    }

    protected final void launchActivity()
    {
        Logger.debug(LOG_TAG, "launchActivity");

        Intent i = null;

        if (ApplicationBase.isTablet() &&
            ApplicationBase.isLargeScreen())
        {

            //
            // Are we a "flip" tablet?
            //
            if (ApplicationBase.isFlippableTablet() &&
                AccountManager.getInstance().isSetupComplete())
            {
                i = new Intent(this, URCFlippableTabletActivity.class);
            }
            else if (ApplicationBase.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
            {
                i = new Intent(this, URCPortraitTabletActivity.class);
            }
            else
            {
                i = new Intent(this, URCLandscapeTabletActivity.class);
            }

        }
		else
		{
			i = new Intent(this, URCPhoneActivity.class);
		}

        startActivity(i);
        finish();
    }

    protected static long splashDelayMs=500;
    protected Runnable launchRunnable = new Runnable() { @Override public void run() { launchActivity(); } };

}

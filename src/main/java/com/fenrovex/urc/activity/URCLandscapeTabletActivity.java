/*
 * Lays out guide, detail and devices panes on a landscape tablet, and can move the devices pane
 * into a single portrait pane and back. movedPaneId records which pane holds the moved devices
 * fragment; 0 means nothing is moved. showMainContent, onBackPressed and restoreDevicesLayout read
 * and flip that state. The pane changes run in Runnables posted through ApplicationBase.
 */
package com.fenrovex.urc.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.FragmentFactory;
import com.fenrovex.misc.ui.BorderView;
import com.fenrovex.urc.R;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.account.setup.SetupFragment;
import com.fenrovex.urc.epg.showcard.DetailFragment;
import com.fenrovex.urc.epg.guide.GuideFragment;
import com.fenrovex.urc.epg.data.EpgData;
import com.fenrovex.urc.remote.DevicesFragment;

public class URCLandscapeTabletActivity extends URCActivityBase {

	@Override
	public void
	onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		showSplashOrMain();
	}
	
	/**
	 * Replaces the center pane with a DetailFragment holding the EPG data under "show".
	 */
	@Override
	public final void
	onEpgDataReady(EpgData ed)
	{
		Log.d("URCLandscapeTabletActivity", "onShowSelected()");

		Bundle bundle = new Bundle();
		bundle.putSerializable("show", ed);

		Fragment f = FragmentFactory.newInstance(DetailFragment.class, bundle);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.main_center, f, "showcardFragment");
		t.commit();
	}
	/**
	 * When the pane is moved, restoreDevicesLayout only posts its work, so the rebuild is deferred
	 * 500 ms instead of running at once.
	 */
	@Override
	public final void
	showMainContent()
	{
		// If the devices pane has been moved, restore it
		if (isDevicesPaneMoved())
		{
			restoreDevicesLayout();
			
			// Show the main content after a short delay
			ApplicationBase.postDelayed(
					new Runnable(){ @Override public void run() {
						showMainContentNow();
					} }, 500);
		}
		else
			showMainContentNow();
		
	}
	
	@Override
	public final void
	onContentRefreshed()
	{
		View contentView = findViewById(R.id.main_container);
		contentView.setBackgroundResource(R.drawable.splash);
	}

	/**
	 * Same flow as the flippable activity's main content, but pane visibility is set directly
	 * rather than from orientation. Committing with commitAllowingStateLoss allows a call after
	 * state is saved.
	 */
	protected final void
	showMainContentNow()
	{
		FragmentTransaction transaction;

		transaction = getSupportFragmentManager().beginTransaction();

		setActionBarTitle(getResources().getString(R.string.app_name));
		showActionBarTitle();

		if (AccountManager.getInstance().hasAccount() &&
			AccountManager.getInstance().isSetupComplete())
		{
			// Show the panes
			findViewById(R.id.main_left).setVisibility(View.VISIBLE);
			findViewById(R.id.main_right).setVisibility(View.VISIBLE);
			
			// Remove the splash fragment
			Fragment splashFragment = getSupportFragmentManager().findFragmentByTag("splashFragment");
			if (splashFragment != null &&
				splashFragment.isVisible())
			{
				transaction.remove(splashFragment);
			}
			
			findViewById(R.id.main_center).setVisibility(View.VISIBLE);
			
			if (isLocationReady())
			{
				// With the location ready, devices fill the center and any visible side fragments
				// are removed.
				transaction.replace(R.id.main_center, FragmentFactory.newInstance(DevicesFragment.class), "devicesFragment");

				Fragment guideFragment = getSupportFragmentManager().findFragmentById(R.id.main_left);
				if (guideFragment != null && guideFragment.isVisible())
					transaction.remove(guideFragment);

				Fragment devicesFragment = getSupportFragmentManager().findFragmentById(R.id.main_right);
				if (devicesFragment != null && devicesFragment.isVisible())
					transaction.remove(devicesFragment);
				
				findViewById(R.id.main_container).setBackgroundResource(R.drawable.bkg_guideless);
				
				ViewGroup container = (ViewGroup)findViewById(R.id.main_center);
				container.setPadding(0, 0, 0, 0);
				
				// The border of an earlier refresh is replaced, not piled on.
				for (int i = container.getChildCount() - 1; i >= 0; i--)
					if (container.getChildAt(i) instanceof BorderView)
						container.removeViewAt(i);
				BorderView bv = new BorderView(this);
				bv.setShadowDepth(getResources().getDimensionPixelSize(R.dimen.shadow_depth));
				Drawable borderDrawable = getResources().getDrawable(R.drawable.showcard_border);
				bv.setBorderDrawable(borderDrawable);
				container.addView(bv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			else
			{
				Fragment guideFragment = FragmentFactory.newInstance(GuideFragment.class);
				Fragment devicesFragment = FragmentFactory.newInstance(DevicesFragment.class);

				transaction.replace(R.id.main_left, guideFragment, "guideFragment");
				transaction.replace(R.id.main_right, devicesFragment, "devicesFragment");
				Fragment showCardFragment = FragmentFactory.newInstance(DetailFragment.class);
				transaction.replace(R.id.main_center, showCardFragment, "showcardFragment");
				findViewById(R.id.main_container).setBackgroundDrawable(null);
			}

		}
		else
		{
			Fragment setupFragment = FragmentFactory.newInstance(SetupFragment.class);
			transaction.replace(R.id.full_frame, setupFragment, "setupFragment");

			Fragment splashFragment = getSupportFragmentManager().findFragmentByTag("splashFragment");
			if (splashFragment != null &&
					splashFragment.isVisible())
				transaction.remove(splashFragment);
			
			// INVISIBLE rather than GONE hides the panes while they keep their space under the
			// setup frame.
			findViewById(R.id.main_center).setVisibility(View.INVISIBLE);

			// Be sure to hide the panes
			findViewById(R.id.main_left).setVisibility(View.INVISIBLE);
			findViewById(R.id.main_right).setVisibility(View.INVISIBLE);
		}

		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Each call toggles the layout. From 0 it requests portrait, puts a new DevicesFragment in the
	 * right pane if the location is not ready, otherwise in the center, and hides the rest. From a
	 * nonzero id it requests landscape, refills the recorded pane and shows the others.
	 * movedPaneId changes only when the posted Runnable runs, so calls made before then take the
	 * same branch.
	 */
	public final void
	restoreDevicesLayout()
	{
		if (movedPaneId == 0)
		{
			// Move the devices pane into a single pane in portrait, posted to the UI thread
			ApplicationBase.post(
					new Runnable(){ @Override public void run() {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						Fragment devicesFragment = FragmentFactory.newInstance(DevicesFragment.class);
						if (!isLocationReady())
							transaction.replace(R.id.main_right, devicesFragment, "devicesFragment");
						else
							transaction.replace(R.id.main_center, devicesFragment, "devicesFragment");
						transaction.commitAllowingStateLoss();

						// Be sure to hide the left guide panel
						findViewById(R.id.main_left).setVisibility(View.GONE);

						// Show only one of the remaining two panels, depending on if the location is loaded
						if (!isLocationReady())
						{
							movedPaneId = R.id.main_right;
							findViewById(R.id.main_center).setVisibility(View.GONE);
							getSupportActionBar().newTab().setText(R.string.tab_devices);
						}
						else
						{
							movedPaneId = R.id.main_center;
							findViewById(R.id.main_right).setVisibility(View.GONE);
						}
						
					} }
				);
		}
		else
		{
			// Put the devices pane back into the landscape layout, posted to the UI thread
			ApplicationBase.post(
					new Runnable(){ @Override public void run() {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

						// Put the device panel back where it belonged
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						Fragment devicesFragment = FragmentFactory.newInstance(DevicesFragment.class);
						// The recorded id decides which pane gets the fragment back, not the
						// current location state.
						if (R.id.main_right == movedPaneId)
							transaction.replace(R.id.main_right, devicesFragment, "devicesFragment");
						else
							transaction.replace(R.id.main_center, devicesFragment, "devicesFragment");
						transaction.commitAllowingStateLoss();
						
						// Make sure to show any panes that are now empty
						findViewById(R.id.main_left).setVisibility(View.VISIBLE);
						if (R.id.main_right == movedPaneId)
						{
							findViewById(R.id.main_center).setVisibility(View.VISIBLE);
						}
						else
						{
							findViewById(R.id.main_right).setVisibility(View.VISIBLE);
						}
						
						// Resetting to 0 marks the layout as restored for isDevicesPaneMoved.
						movedPaneId = 0;
						
					} }
				);
		}
	}
	
	public final boolean
	isDevicesPaneMoved()
	{
		return movedPaneId != 0;
	}
	
	/**
	 * A count of 0 means the back stack is empty: then a moved pane is restored; otherwise nothing
	 * happens. Any other count goes to the default back handling.
	 */
	@Override
	public synchronized void
	onBackPressed()
	{
		// Detect if the last transaction stack entry has been popped
		if (getSupportFragmentManager().getBackStackEntryCount() - 1 < 0)
		{
			// Restore the layout if that had changed
			if (isDevicesPaneMoved())
			{
				restoreDevicesLayout();
			}
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * Flippable tablets switch to URCFlippableTabletActivity and this activity finishes; others
	 * rebuild in place.
	 */
	@Override
	public final void
	reloadContent()
	{
		if (ApplicationBase.isFlippableTablet())
		{
			Intent i = new Intent(this, URCFlippableTabletActivity.class);
			startActivity(i);
			finish();
		}
		else
		{
			showMainContent();
		}
	}
	
	protected int movedPaneId = 0;
}

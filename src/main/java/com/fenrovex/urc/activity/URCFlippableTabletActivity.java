/*
 * Lays out a three-pane tablet screen (main_left, main_center, main_right) whose visible panes
 * depend on orientation, on at most one flip mode and on the guideShown and remoteShown toggles.
 * onCreate picks the flip mode, registers an accelerometer listener in either mode, seeds both
 * toggles and hands off to showSplashOrMain. showMainContent fills the panes with fragments and
 * ends in applyPaneVisibility. That method is also reached from configuration changes, rotation
 * changes seen by the sensor listener and the menu item with id 1019. Each call invalidates the
 * options menu, so onCreateOptionsMenu rebuilds the toggle label from the same flags.
 */
package com.fenrovex.urc.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.FragmentFactory;
import com.fenrovex.base.Logger;
import com.fenrovex.base.NotificationCenter;
import com.fenrovex.misc.ui.BorderView;
import com.fenrovex.urc.R;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.account.setup.SetupFragment;
import com.fenrovex.urc.setup.core.SetupManager;
import com.fenrovex.urc.epg.showcard.DetailFragment;
import com.fenrovex.urc.epg.guide.GuideFragment;
import com.fenrovex.urc.epg.data.EpgData;
import com.fenrovex.urc.location.LocationInfo;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.remote.DevicesFragment;
import com.fenrovex.urc.remote.config.RemoteConfig;

public class URCFlippableTabletActivity extends URCActivityBase {

	@Override
	public void
	onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.flip_main_view);
		
		if (ApplicationBase.isTablet())
		{
			// Flip needs both the setup setting and device support. A device whose default is
			// portrait gets landscapeFlip; any other gets portraitFlip, so the two are never both
			// true.
			if (SetupManager.isFlipEnabled() &&
				ApplicationBase.supportsFlip())
			{
				if (ApplicationBase.isDefaultPortrait())
					landscapeFlip = true;
				else
					portraitFlip = true;
			}
		}
		
		if (landscapeFlip || portraitFlip)
		{
			SensorManager sm=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
			// The listener is registered only in a flip mode; onDestroy unregisters it
			// unconditionally.
			sm.registerListener(orientationListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		// remoteDefined is true only when a current location exists, it has a remote config, and
		// that config holds at least one device; a null location or config leaves it false.
		boolean remoteDefined=false;
		LocationInfo locationInfo = LocationManager.getInstance().getCurrentLocation();
		if (locationInfo != null)
		{
			RemoteConfig cfg = locationInfo.getRemoteConfig();
			if (cfg != null)
				remoteDefined = cfg.getDeviceCount() > 0;
		}
		
		// In landscapeFlip the guide toggle starts on and in portraitFlip the remote toggle starts
		// on; otherwise each starts on only when remoteDefined is true.
		guideShown = landscapeFlip || remoteDefined;
		remoteShown = portraitFlip || remoteDefined;
		
		showSplashOrMain();
	}

	/**
	 * Unregisters the accelerometer listener that onCreate registered in a flip mode.
	 */
	@Override
	public void
	onDestroy()
	{
		super.onDestroy();
		((SensorManager)getSystemService(Context.SENSOR_SERVICE)).unregisterListener(orientationListener);
	}
	
	/**
	 * Replaces the center pane with a DetailFragment that carries the EPG data under the key
	 * "show", tagged "showcardFragment" so it can be found later.
	 */
	@Override
	public final void
	onEpgDataReady(EpgData ed)
	{
		Log.d("URCFlippableTabletActivity", "onShowSelected()");

		Bundle bundle = new Bundle();
		bundle.putSerializable("show", ed);

		Fragment f = FragmentFactory.newInstance(DetailFragment.class, bundle);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.main_center, f, "showcardFragment");
		t.commit();
	}

	/**
	 * Puts the splash drawable back as the container background while content refreshes.
	 */
	@Override
	public final void
	onContentRefreshed()
	{
		View contentView = findViewById(R.id.main_container);
		contentView.setBackgroundResource(R.drawable.splash);
	}

	/**
	 * Builds one transaction and commits it at the end with commitAllowingStateLoss, so it can
	 * still commit after state has been saved. With an account and completed setup, the three-pane
	 * container is shown; otherwise SetupFragment fills full_frame and the panes are made
	 * invisible.
	 */
	@Override
	public final void
	showMainContent()
	{
		FragmentTransaction transaction;

		transaction = getSupportFragmentManager().beginTransaction();

		setActionBarTitle(getResources().getString(R.string.app_name));
		showActionBarTitle();

		if (AccountManager.getInstance().hasAccount() &&
			AccountManager.getInstance().isSetupComplete())
		{
			// Remove the splash fragment
			Fragment splashFragment = getSupportFragmentManager().findFragmentByTag("splashFragment");
			if (splashFragment != null &&
				splashFragment.isVisible())
			{
				transaction.remove(splashFragment);
			}
			
			View threePaneContainer = findViewById(R.id.three_pane_container);
			if (threePaneContainer != null)
			{
				threePaneContainer.setVisibility(View.VISIBLE);
			}
			
			// With the location ready, the center holds only devices: any visible fragments in the
			// side panes are removed and a guideless background is used.
			if (isLocationReady())
			{
				transaction.replace(R.id.main_center, FragmentFactory.newInstance(DevicesFragment.class), "devicesFragment");

				Fragment guideFragment = getSupportFragmentManager().findFragmentById(R.id.main_left);
				if (guideFragment != null && guideFragment.isVisible())
					transaction.remove(guideFragment);

				Fragment devicesFragment = getSupportFragmentManager().findFragmentById(R.id.main_right);
				if (devicesFragment != null && devicesFragment.isVisible())
					transaction.remove(devicesFragment);
				
				findViewById(R.id.main_container).setBackgroundResource(R.drawable.bkg_guideless);
				
				ViewGroup container = (ViewGroup)findViewById(R.id.main_center);
				// Padding is zeroed so the BorderView added below covers the whole center pane.
				container.setPadding(0, 0, 0, 0);
				
				// The border of an earlier refresh is replaced, not piled on.
				for (int i = container.getChildCount() - 1; i >= 0; i--)
					if (container.getChildAt(i) instanceof BorderView)
						container.removeViewAt(i);
				// The border is sized MATCH_PARENT and drawn with the shadow depth from resources
				// over the devices fragment.
				BorderView bv = new BorderView(this);
				bv.setShadowDepth(getResources().getDimensionPixelSize(R.dimen.shadow_depth));
				Drawable borderDrawable = getResources().getDrawable(R.drawable.showcard_border);
				bv.setBorderDrawable(borderDrawable);
				container.addView(bv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			else
			{
				// Without a ready location, the guide goes left, devices right and an empty
				// DetailFragment center.
				Fragment guideFragment = FragmentFactory.newInstance(GuideFragment.class);
				Fragment devicesFragment = FragmentFactory.newInstance(DevicesFragment.class);

				transaction.replace(R.id.main_left, guideFragment, "guideFragment");
				transaction.replace(R.id.main_right, devicesFragment, "devicesFragment");
				Fragment showCardFragment = FragmentFactory.newInstance(DetailFragment.class);
				transaction.replace(R.id.main_center, showCardFragment, "showcardFragment");
				// Clears the background so the guideless drawable from the other branch does not
				// remain.
				findViewById(R.id.main_container).setBackgroundDrawable(null);
			}

			// Sets only container visibility, so it can run before the transaction commits below.
			applyPaneVisibility(ApplicationBase.getOrientation());
		}
		else
		{
			Fragment setupFragment = FragmentFactory.newInstance(SetupFragment.class);
			transaction.replace(R.id.full_frame, setupFragment, "setupFragment");

			Fragment splashFragment = getSupportFragmentManager().findFragmentByTag("splashFragment");
			if (splashFragment != null &&
					splashFragment.isVisible())
				transaction.remove(splashFragment);
			

			View threePaneContainer = findViewById(R.id.three_pane_container);
			if (threePaneContainer != null)
			{
				threePaneContainer.setVisibility(View.INVISIBLE);
			}
		}

		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Rebuilds the menu from scratch on each call. If any fragment is added in either full-frame
	 * container, the option menus are disabled and only the console item can be added.
	 */
	@Override
	public boolean
	onCreateOptionsMenu(Menu m)
	{
		boolean hideMenus = false;

		Fragment singleFragment = getSupportFragmentManager().findFragmentById(R.id.full_frame);
		Fragment singleNoActionBarFragment = getSupportFragmentManager().findFragmentById(R.id.full_frame_nochrome);
		
		if ((singleFragment != null && singleFragment.isAdded()) || (singleNoActionBarFragment != null && singleNoActionBarFragment.isAdded()))
		{
			hideMenus = true;
			disableOptionsMenus();
		}
		else
		{
			enableOptionsMenus();
		}
	
		super.onCreateOptionsMenu(m);
		
		Resources res = ApplicationBase.getAppResources();

		//
		// Either remove or regenerate the menu list
		//
		m.removeGroup(1);
		// Removing these groups first keeps repeated invalidations from stacking duplicate items.
		m.removeGroup(2);
		m.removeGroup(R.id.action_widgets);
		
		//
		// If a single fragment is running with a custom menu, don't modify or add to it
		//
		if (!hideMenus)
		{
			getMenuInflater().inflate(R.menu.action_widgets, m);
		
			// The toggle (id 1019) appears only when the current orientation is not
			// flip-controlled, the device is not rotated into the flip layout, and the location is
			// not ready. In portrait the label follows guideShown; otherwise it follows
			// remoteShown.
			if (ApplicationBase.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			{
				// isRotationAs(false) is true only at ROTATION_90, the rotation in which
				// landscapeFlip keeps the portrait two-pane layout.
				if (!portraitFlip &&
					!(landscapeFlip && isRotationAs(false)) &&
					!isLocationReady())
				{
					if (guideShown)
						m.add(1, 1019, 0, R.string.options_menu_show_guide).setIcon(res.getDrawable(R.drawable.ic_menu_settings));
					else
						m.add(1, 1019, 0, R.string.options_menu_show_remote).setIcon(res.getDrawable(R.drawable.ic_menu_settings));
				}
			}
			else
			{
				if (!landscapeFlip &&
					!(portraitFlip && isRotationAs(true)) &&
					!isLocationReady())
				{
					if (remoteShown)
						m.add(1, 1019, 0, R.string.options_menu_hide_remote).setIcon(res.getDrawable(R.drawable.ic_menu_settings));
					else
						m.add(1, 1019, 0, R.string.options_menu_show_remote).setIcon(res.getDrawable(R.drawable.ic_menu_settings));
				}
			}
	
			// SHOW_IN_OVERFLOW sorts these after the toggle, which uses order 0.
			m.add(1, MENUITEM_SETTINGS, SHOW_IN_OVERFLOW, R.string.options_menu_settings).setIcon(res.getDrawable(R.drawable.ic_menu_settings));
			m.add(1, MENUITEM_ABOUT, SHOW_IN_OVERFLOW, R.string.options_menu_about).setIcon(res.getDrawable(R.drawable.ic_menu_about));
			m.add(1, MENUITEM_EXIT, SHOW_IN_OVERFLOW, R.string.options_menu_exit).setIcon(res.getDrawable(android.R.drawable.ic_lock_power_off));
		}
		

		// The console item is added even when a full-frame fragment hid the other menus.
		if (ApplicationBase.isConsoleEnabled())
		{
			m.add(1, MENUITEM_CONSOLE, SHOW_IN_OVERFLOW, R.string.options_menu_console).setIcon(res.getDrawable(android.R.drawable.ic_menu_view));
		}

		return true;
	}
	
    /**
     * Rotation is compared with lastRotation so that repeated sensor events at the same rotation
     * do nothing. lastRotation starts at 0, which equals Surface.ROTATION_0, so the first event at
     * that rotation is also ignored.
     */
    protected final SensorEventListener orientationListener = new SensorEventListener(){
        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
        public final void onSensorChanged(SensorEvent event) {
            int rot = ApplicationBase.getRotation();
            if (rot != lastRotation) {
            	lastRotation = rot;
            	// Only the flip-controlled orientation is reapplied here: portrait under
            	// landscapeFlip, landscape under portraitFlip.
            	if (ApplicationBase.getOrientation() == Configuration.ORIENTATION_PORTRAIT && landscapeFlip)
            	{
            		applyPaneVisibility(ApplicationBase.getOrientation());
            	}
            	else if (ApplicationBase.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && portraitFlip)
            	{
            		applyPaneVisibility(ApplicationBase.getOrientation());
            	}
            }
        }
    };
	
	/**
	 * Answers for the orientation ApplicationBase reports now.
	 */
	public final boolean
	isRemoteShown()
	{
		return isRemoteShownFor(ApplicationBase.getOrientation());
	}
	
	/**
	 * Mirrors the branches of applyPaneVisibility. Under landscapeFlip the result is true only in
	 * portrait with guideShown on and a rotation other than 90. Under portraitFlip it is true only
	 * in landscape with remoteShown on and a rotation other than 180. Otherwise it is guideShown
	 * in portrait and remoteShown in landscape.
	 */
	private boolean isRemoteShownFor(int orientation)
	{
		boolean result = true;
		
		if (landscapeFlip)
		{
			if (orientation != Configuration.ORIENTATION_PORTRAIT)
				result = false;
			else
			{
				if (!guideShown || isRotationAs(false))
				{
					result = false;
				}
			}
		}
		else if (portraitFlip)
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				result = false;
			else
			{
				if (!remoteShown || isRotationAs(true))
					result = false;
			}
		}
		else
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				result = guideShown;
			else
				result = remoteShown;
		}
		return result;
	}
	
	@Override
	public boolean
	onOptionsItemSelected(MenuItem item)
	{
		// The superclass gets the item first; only items it leaves unhandled reach the toggle.
		boolean handled = super.onOptionsItemSelected(item);
		if (!handled)
		{
			switch(item.getItemId())
			{
				// Toggle the pane shown for the current orientation
				case 1019:
					// Portrait flips guideShown and any other orientation flips remoteShown, so
					// each orientation keeps its own toggle state.
					if (ApplicationBase.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
					{
						guideShown = !guideShown;
						applyPaneVisibility(ApplicationBase.getOrientation());
					}
					else
					{
						remoteShown = !remoteShown;
						applyPaneVisibility(ApplicationBase.getOrientation());
					}
					handled = true;
					break;
			}
		}
		
		return handled;
	}

	@Override
	public void
	onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Uses the orientation from newConfig rather than asking ApplicationBase again.
		applyPaneVisibility(newConfig.orientation);
	}
	
	/**
	 * With landscape true the result is true only at Surface.ROTATION_180; with false, only at
	 * ROTATION_90. For example, rotation 90 gives true for false and false for true.
	 */
	private static boolean
	isRotationAs(boolean landscape)
	{
		boolean result=true;
		int rotation = ApplicationBase.getRotation();
		
		Logger.debug("URCFlippableTabletActivity", "Rotation: " + rotation);
		if (landscape)
		{
			if (rotation != Surface.ROTATION_180)
				result = false;
		}
		else
		{
			if (rotation != Surface.ROTATION_90)
				result = false;
		}
		return result;
	}
	
	/**
	 * Sets each pane to VISIBLE or GONE, then refreshes the menu, posts
	 * "remoteChangedNotification" and syncs the welcome view.
	 */
	protected final void
	applyPaneVisibility(int orientation)
	{
		
		if (isLocationReady())
		{
			// A ready location ignores the flip modes: portrait shows only the center and
			// landscape shows all three.
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				findViewById(R.id.main_left).setVisibility(View.GONE);
				findViewById(R.id.main_center).setVisibility(View.VISIBLE);
				findViewById(R.id.main_right).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.main_left).setVisibility(View.VISIBLE);
				findViewById(R.id.main_center).setVisibility(View.VISIBLE);
				findViewById(R.id.main_right).setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (landscapeFlip)
			{
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					// Under landscapeFlip in portrait, either guideShown being off or a rotation
					// of 90 gives left plus center; otherwise only the right pane shows.
					if (!guideShown || isRotationAs(false))
					{
						findViewById(R.id.main_left).setVisibility(View.VISIBLE);
						findViewById(R.id.main_center).setVisibility(View.VISIBLE);
						findViewById(R.id.main_right).setVisibility(View.GONE);
					} else {
						findViewById(R.id.main_left).setVisibility(View.GONE);
						findViewById(R.id.main_center).setVisibility(View.GONE);
						findViewById(R.id.main_right).setVisibility(View.VISIBLE);
					}
				}
				else
				{
					findViewById(R.id.main_left).setVisibility(View.VISIBLE);
					findViewById(R.id.main_center).setVisibility(View.VISIBLE);
					findViewById(R.id.main_right).setVisibility(View.GONE);
				}
			}
			else if (portraitFlip)
			{
				if (orientation != Configuration.ORIENTATION_PORTRAIT)
				{
					// Under portraitFlip in landscape, the right pane is added only when
					// remoteShown is on and the rotation is not 180.
					if (!remoteShown || isRotationAs(true))
					{
						findViewById(R.id.main_left).setVisibility(View.VISIBLE);
						findViewById(R.id.main_center).setVisibility(View.VISIBLE);
						findViewById(R.id.main_right).setVisibility(View.GONE);
					}
					else
					{
						findViewById(R.id.main_left).setVisibility(View.VISIBLE);
						findViewById(R.id.main_center).setVisibility(View.VISIBLE);
						findViewById(R.id.main_right).setVisibility(View.VISIBLE);
					}
				}
				else
				{
					findViewById(R.id.main_left).setVisibility(View.VISIBLE);
					findViewById(R.id.main_center).setVisibility(View.VISIBLE);
					findViewById(R.id.main_right).setVisibility(View.GONE);
				}
			}
			else
			{
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					// Without flip, portrait with guideShown on shows only the right pane; off
					// shows left plus center.
					if (guideShown)
					{
						findViewById(R.id.main_left).setVisibility(View.GONE);
						findViewById(R.id.main_center).setVisibility(View.GONE);
						findViewById(R.id.main_right).setVisibility(View.VISIBLE);
					}
					else
					{
						findViewById(R.id.main_left).setVisibility(View.VISIBLE);
						findViewById(R.id.main_center).setVisibility(View.VISIBLE);
						findViewById(R.id.main_right).setVisibility(View.GONE);
					}
				}
				else
				{
					// Landscape with remoteShown on shows all three panes; off hides only the
					// right.
					if (remoteShown)
					{
						findViewById(R.id.main_left).setVisibility(View.VISIBLE);
						findViewById(R.id.main_center).setVisibility(View.VISIBLE);
						findViewById(R.id.main_right).setVisibility(View.VISIBLE);
					}
					else
					{
						findViewById(R.id.main_left).setVisibility(View.VISIBLE);
						findViewById(R.id.main_center).setVisibility(View.VISIBLE);
						findViewById(R.id.main_right).setVisibility(View.GONE);
					}
				}
			}
		}
		
		// Make sure the options menu items are correct for the orientation
		invalidateOptionsMenu();
		
		// Let any listeners know
		NotificationCenter.getInstance().postNotification("remoteChangedNotification", this, null);
		
		View welcomeView = findViewById(R.id.welcome_remote_container);
		if (welcomeView != null)
		{
			int vis = View.VISIBLE;
			// Uses the same orientation argument as the panes above, so the welcome view matches
			// them even during a configuration change.
			if (!isRemoteShownFor(orientation))
				vis = View.GONE;
			welcomeView.setVisibility(vis);
		}
	}

	

	/**
	 * Toggles flipped by menu item 1019 and first set in onCreate.
	 */
	protected boolean guideShown = false;
	protected boolean remoteShown = false;
	
	/**
	 * Set once in onCreate; at most one is true.
	 */
	protected boolean landscapeFlip = false;
	protected boolean portraitFlip = false;
	
	/**
	 * Last rotation seen by the sensor listener.
	 */
	protected int lastRotation = 0;
}

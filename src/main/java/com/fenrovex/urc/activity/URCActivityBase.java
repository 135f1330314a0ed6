package com.fenrovex.urc.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.BackTask;
import com.fenrovex.base.BackTaskRegistry;
import com.fenrovex.base.FragmentFactory;
import com.fenrovex.base.Logger;
import com.fenrovex.base.Notification;
import com.fenrovex.base.NotificationCenter;
import com.fenrovex.misc.ActionClickView;
import com.fenrovex.urc.R;
import com.fenrovex.urc.ConsoleFragment;
import com.fenrovex.urc.AboutFragment;
import com.fenrovex.urc.SplashFragment;
import com.fenrovex.urc.AlertDialog2;
import com.fenrovex.urc.analytics.AnalyticsTracker;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.config.AccessoryManager;
import com.fenrovex.urc.config.SettingsFragment;
import com.fenrovex.urc.config.CreateAccountFragment;
import com.fenrovex.urc.config.fragment.AddRoomFragment;
import com.fenrovex.urc.config.fragment.WebAccessAuthFragment;
import com.fenrovex.urc.setup.core.SetupManager;
import com.fenrovex.urc.epg.setup.EpgSetupFragment;
import com.fenrovex.urc.epg.data.EpgData;
import com.fenrovex.urc.ir.device.connection.IrConnectionHandler;
import com.fenrovex.urc.ir.device.connection.BeaconConnector;
import com.fenrovex.urc.ir.device.connection.IrBeaconListener;
import com.fenrovex.urc.ir.device.event.IrEventListener;
import com.fenrovex.urc.ir.device.event.IrConnectionStatus;
import com.fenrovex.urc.ir.device.IrManager;
import com.fenrovex.urc.location.LocationInfo;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.web.WebAccessManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base class that consolidates some common activity code to keep it DRY.
 */
public abstract class URCActivityBase extends FragmentActivity implements NotificationCenter.NotificationObserver, IrConnectionHandler.IrConnectionCallbacks {

    /**
     * Static, so the static BeaconExpiry receiver can use it too.
     */
    private static final String logTag = URCActivityBase.class.getName();

    /**
     * Allocate BeaconConnector when needed.
     */
    protected BeaconConnector beaconConnector;

    /**
     * AlarmManager intent for beacon connection expiration.
     */
    protected PendingIntent beaconExpiryIntent;

    /**
     * Reference to an IR connection listener to allow connection
     * status to be restored when resuming an activity.
     */
    protected IrConnectionHandler irListener;

    /**
     * Handler notified of the Bluetooth enable request result.
     */
    protected IrConnectionHandler bluetoothCallback;

    /**
     * Weak keys let fragments that are gone be collected without an explicit removal here. Only
     * the key set is read; the value is always true.
     */
    protected final Map<Fragment,Boolean> fragmentVisibility = new WeakHashMap<Fragment,Boolean>();

    protected boolean optionsMenuEnabled = true;
    /**
     * While true, invalidateOptionsMenu calls are dropped, so the per-fragment changes in the
     * enable and disable loops end in one refresh.
     */
    protected boolean invalidatingOptionsMenu = false;

    /**
     * Set when the location changes while the app is in the background. onResume then rebuilds the
     * main content and clears the flag.
     */
    protected boolean pendingReconnect = false;

    protected IrBeaconListener irStateListener = null;

    /*
     * {@inheritDoc}
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // register as the current activity
    	ApplicationBase.setCurrentActivity(this);

        // turn off the title bar
    	if (!ApplicationBase.hasNativeActionBar()) {
    		// Window features must be requested before super.onCreate and setContentView; Android
    		// throws if they are requested after content is added.
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFormat(PixelFormat.RGBA_8888);
        }

        super.onCreate(savedInstanceState);

        // set main content view
        setContentView(R.layout.ume_main_view);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkg_action_bar));
        actionBar.setDisplayShowTitleEnabled(false);

        // Register for notifications
        NotificationCenter nc = NotificationCenter.getInstance();
        nc.addObserver(this,AccountManager.CONFIGURATION_REINIT_NOTIFICATION,null);
        nc.addObserver(this,"locationChangeNotification",null);
        nc.addObserver(this,"locationListChangeNotification",null);
        nc.addObserver(this,"WebAccessAuthFailureNotification",null);
        nc.addObserver(this,"CreateAccountNotification",null);
        
        //Set the accessory connection status
        if (SetupManager.isAccessoryAttached()) {
        	// The accessory is marked connected before it is acknowledged with SetupManager.
        	AccessoryManager.getInstance().setAccessoryConnected(true);
        	SetupManager.acknowledgeAccessory();
        } else {
        	AccessoryManager.getInstance().setAccessoryConnected(false);
        }
    }

    public final void showSplashOrMain() {
        // show the main content if an account exists, otherwise the splash screen
        if(AccountManager.hasAccount()) {
            showMainContent();
        } else {        	
            // The splash goes in the no-chrome container, which also makes onCreateOptionsMenu
            // hide the widget and app items.
            Fragment fragment = FragmentFactory.newInstance(SplashFragment.class);

            // show in UI
            getSupportFragmentManager().beginTransaction().add(R.id.full_frame_nochrome, fragment, "splashFragment").commit();
        }
    }

    /*
     * {@inheritDoc}
     *
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    public void reloadContent() {
        showMainContent();
    }

    public final void showEpgSetupWizard() {
        Log.d(logTag, "showEpgSetupWizard()");
        Fragment fragment = FragmentFactory.newInstance(EpgSetupFragment.class);

        // replace main content area with setup wizard
        getSupportFragmentManager().beginTransaction().replace(R.id.full_frame, fragment, "epgSetupFragment").commit();
    }

    /**
     * Get IR connection event listener.
     * @return IR connection event listener.
     */
    private IrConnectionHandler getIrListener() {

        // Created lazily and kept, so onResume reinstalls the same handler each time.
        if(irListener == null) {
            irListener = new IrConnectionHandler(this,this,false,false, null);
        }
        return irListener;
    }

    /**
     * Cancel any previous IR expiry task.
     */
    private void cancelBeaconExpiry() {
        // The intent is kept after cancelling, so later calls cancel it again. This is harmless.
        if(beaconExpiryIntent != null) {
            Logger.warn(logTag, "Canceled Beacon Expiry at " + new Date());
            AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            am.cancel(beaconExpiryIntent);
        }
    }

    /**
     * Disconnect, or schedule the expiration task while connected.
     * @param isCancelOnly Disconnect right away instead of scheduling an expiration.
     */
    private void updateBeaconExpiry(boolean isCancelOnly) {
        // Only beacon accessories are touched. If a beacon is not connected at pause time, no
        // alarm is scheduled.
        if(AccessoryManager.getInstance().usesBeacon()) {
            if(isCancelOnly) {
            	cancelBeaconExpiry();
            	IrManager.getInstance().setListener((IrEventListener) null);
            	IrManager.getInstance().disconnect();
            } else if (IrManager.getInstance().getConnectionStatus() == IrConnectionStatus.CONNECTED) {
                Calendar c = Calendar.getInstance();
                // timeout default 1 hour.
                int minutes = AccountManager.getInstance().useShortBeaconTimeout() ? 5 : 60;
                c.add(Calendar.MINUTE, minutes);
                cancelBeaconExpiry();
                // Cancel the old alarm before building a new one, so at most one expiry is
                // pending. For example, pausing at 10:00 with the long timeout fires at 11:00;
                // with the short one it fires at 10:05.
                beaconExpiryIntent = PendingIntent.getBroadcast(this, 101,
                        new Intent(this, BeaconExpiry.class),
                        PendingIntent.FLAG_ONE_SHOT);

                AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP wakes the device, so the disconnect happens on time even while it
                // sleeps.
                am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), beaconExpiryIntent);
                Logger.warn(logTag, "Started Beacon Expiry at " + new Date() + " with a timeout of "+ minutes + " minute(s).");
            }
        }
    }

    /**
     * Handles beacon disconnect when the expiration alarm fires.
     */
    public static class BeaconExpiry extends BroadcastReceiver {
        /**
         * Disconnect the beacon.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(logTag,"BeaconExpiry.onReceive() occurred at " + new Date());
            // Any exception is logged and swallowed, so a failed disconnect never escapes
            // onReceive.
            try {
                // IR & BT calls may throw
            	IrManager.getInstance().setListener((IrEventListener) null);
            	IrManager.getInstance().disconnect();
                Logger.debug(this.getClass().getSimpleName(), "Beacon connection severed.");
            } catch(Exception e) {
                Logger.warn(this.getClass().getSimpleName(), "Disconnect error: " +
                        e.getMessage());
            }
        }
    }

    /*
     * {@inheritDoc}
     * 
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this);
        SetupManager.release();
        // A destroyed activity disconnects the beacon at once instead of leaving an expiry alarm.
        updateBeaconExpiry(true);
        
        // Clear the current activity only if it is still this one; another activity may have
        // registered itself since.
        if(ApplicationBase.getCurrentActivity() == this) {
            ApplicationBase.setCurrentActivity(null);
        }
    }

    /*
     * {@inheritDoc}
     * 
     */
    @Override
    public void onPause() {
        // The expiry is scheduled while the connection is still live, before the app is marked
        // inactive and backgrounded.
        updateBeaconExpiry(false);
        AccountManager.getInstance().setActive(false);

        // application is now in "background" state - change flag to
        // pause background refresh and connection attempts.
        ApplicationBase.setInBackground(true);

        super.onPause();
    }

    /*
     * {@inheritDoc}
     * 
     */
    @Override
    public void onResume() {
        super.onResume();

        // clear the "in background" flag
        ApplicationBase.setInBackground(false);
        ApplicationBase.setCurrentActivity(this);

        if(pendingReconnect) {
            showMainContent();
            pendingReconnect = false;
        }
        
        if(!AccessoryManager.getInstance().isAccessoryConnected()) {
        	IrManager.getInstance().setListener(getIrListener());
        }

        if(AccessoryManager.getInstance().usesBeacon()) {
            // Returning before the alarm fires cancels it, so the connection survives a short
            // absence.
            cancelBeaconExpiry();

            // Ensure that IR connection listener is in place.
            IrManager.getInstance().setListener(getIrListener());

            // If already connected for some reason, invoke
            // callbacks directly to ensure pending expiration
            // is canceled.
            // First join an existing connection.
            IrManager.getInstance().connect(null, false);
        }
    }

    /*
     * {@inheritDoc}
     *
     */
    @Override
    protected void onStart() {
    	super.onStart();

    	AnalyticsTracker.getInstance().onActivityStart(this);
    	AccountManager.getInstance().refreshSession();
    	
    	if(AccessoryManager.getInstance().isAccessoryConnected()){
    		HashMap<String, String> params =  new HashMap<String, String>();
    		params.put("_a","uei");
    		params.put("p1", Build.MANUFACTURER + "/" +  Build.MODEL +  "/" + Build.PRODUCT);
    		AnalyticsTracker.getInstance().trackEvent("AccessoryConnected",params);
    	}
    }
    
    /**
     * {@inheritDoc}
     *
     */
    @Override
    protected void onStop(){
    	super.onStop();

    	AnalyticsTracker.getInstance().onActivityStop(this);
    }    

    /**
     * {@inheritDoc}
     *
     */
    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        // super is not called, so fragment state is not saved
    }

	/*
	 * {@inheritDoc}
	 *
	 */
    @Override
    public synchronized void observe(Notification notification) {

		String notificationName = notification.getName();
        boolean contentRefreshed = false;

		if ((AccountManager.CONFIGURATION_REINIT_NOTIFICATION.equals(notificationName))) {

			Logger.info(logTag, "Configuration reinit");
            // A configuration reinit restarts through the launcher and finishes this activity, so
            // no stale content survives.
            startActivity(new Intent(this, URCLauncherActivity.class));
            finish();

        } else {

            // Only a location change refreshes the content. The other notifications open dialogs
            // or refresh the menu.
            contentRefreshed = "locationChangeNotification".equals(notificationName);

            if ("locationListChangeNotification".equals(notificationName)) {

                invalidateOptionsMenu(); // nav menu may have changed
                
            } else if ("WebAccessAuthFailureNotification".equals(notificationName)) {

                AccountManager.getInstance().clearWebAccessAuth();
                // The fragment transaction is posted to the UI thread, whatever thread delivered
                // the notification.
                ApplicationBase.runOnUiThread(new Runnable() {
                	    @Override
                        public void run() {

                             Fragment fragment = FragmentFactory.newInstance(WebAccessAuthFragment.class);

                             // display web access authorization dialog
                             getSupportFragmentManager().beginTransaction().add(R.id.full_frame, fragment).addToBackStack(null).commit();
                        }
                });

            } else if ("CreateAccountNotification".equals(notificationName)) {

                ApplicationBase.runOnUiThread(new Runnable() {
                	    @Override
                        public void run() {

                        Fragment fragment = FragmentFactory.newInstance(CreateAccountFragment.class);

                        // display account setup dialog
                        getSupportFragmentManager().beginTransaction().add(R.id.full_frame, fragment).addToBackStack(null).commit();
                    }
                });
            }

            if(contentRefreshed) {

                // Content changes in the background are deferred to onResume through
                // pendingReconnect.
                if (ApplicationBase.isInBackground()) {
                    pendingReconnect = true;
                } else {
                    showMainContent();
                }
            }
        }
    }

    //
    // concrete subclasses should override to provide
    // initial, or reinit, main content display.
    //
    abstract  public void showMainContent();

    /**
     * Hook for subclasses; the base implementation does nothing.
     */
    public void onContentRefreshed() {

        // base implementation does nothing
    }

    // override to handle any EPG data creation necessary.
    abstract public void onEpgDataReady(EpgData data);

	/**
	 * @see android.support.v4.app.FragmentActivity#onAttachFragment(android.support.v4.app.Fragment)
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		synchronized(fragmentVisibility) {
            fragmentVisibility.put(fragment, true);
		}
	}
	
	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
    synchronized public void invalidateOptionsMenu() {
    	if(!invalidatingOptionsMenu) {
    		super.invalidateOptionsMenu();
    	}
    }

	/**
	 * Disable options menu for widget fragments
	 */
	protected void disableOptionsMenus() {
		// set state flags & fragment visibility locks
		//   set invalidatingOptionsMenu flag
		//	   loop through each visible fragment and disable
		//   clear flag
		//   call invalidate
		
		synchronized(fragmentVisibility) {

            // This acts only on a state change. onCreateOptionsMenu calls it on every rebuild, and
            // its own invalidate gets here again as a no-op.
            if(optionsMenuEnabled) {

                Set<Fragment> fragmentSet = fragmentVisibility.keySet();
                invalidatingOptionsMenu = true;

                for(Fragment fragment : fragmentSet) {

                    // Fragments in the two full-frame containers keep their menus. Detached or
                    // removing fragments are left alone.
                    if(fragment.isDetached() || fragment.isRemoving() ||
			            fragment.getId() == R.id.full_frame ||
			            fragment.getId() == R.id.full_frame_nochrome) {
			            continue;
                    } else {
                        fragment.setHasOptionsMenu(false);
                    }
		        }

                // done
		        optionsMenuEnabled = false;
		        // Clear the guard first, or the final invalidate would be dropped.
		        invalidatingOptionsMenu = false;
		        invalidateOptionsMenu();
            }
		}
	}
	
	/**
	 * Enable options menus for main activity views
	 */
	protected void enableOptionsMenus() {
		synchronized(fragmentVisibility) {

            if(!optionsMenuEnabled) {

                Set<Fragment> fragmentSet = fragmentVisibility.keySet();
                invalidatingOptionsMenu = true;

                for(Fragment fragment : fragmentSet) {

                    // Detached fragments are re-enabled here too; only removing ones are skipped.
                    if(fragment.isRemoving()) {
			            continue;
                    } else {
                        fragment.setHasOptionsMenu(true);
                    }
		}

                // done
		        optionsMenuEnabled = true;
		        invalidatingOptionsMenu = false;
		        invalidateOptionsMenu();
            }
		}
	}
	
	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// create menus for the ActionBar
		boolean isFragment = false;
		Fragment fragment;

        fragment = getSupportFragmentManager().findFragmentById(R.id.full_frame);

    	Fragment nochromeFragment =
                getSupportFragmentManager().findFragmentById(R.id.full_frame_nochrome);

        // Any added fragment in either full-frame container counts as an overlay. It hides the
        // widget, room and app items and disables other fragments' menus.
        if(((fragment != null) && (fragment.isAdded())) ||
           ((nochromeFragment != null) && (nochromeFragment.isAdded())))
        {
        	isFragment = true;
        	disableOptionsMenus();
        }
        else
        {
        	enableOptionsMenus();
        }
		
		super.onCreateOptionsMenu(menu);
		Resources res = ApplicationBase.getAppResources();

		// This clears the groups this method adds, so they appear only when added below.
		menu.removeGroup(1);
		menu.removeGroup(2);

        //Remove the original widgets group.  We're going to add it back only if there is no fragment.
        menu.removeGroup(R.id.action_widgets);

		if (!isFragment) {

            MenuItem item;

            // include the widget actions
			getMenuInflater().inflate(R.menu.action_widgets, menu);

            // Add Room
            item = menu.add(2, MENUITEM_ADD_ROOM, 0, R.string.options_menu_add_room);
            item.setIcon(res.getDrawable(R.drawable.ic_menu_roomadd));

		    // Delete Room
            item = menu.add(2, MENUITEM_DELETE_ROOM, 0, R.string.options_menu_delete_room);
		    item.setIcon(res.getDrawable(R.drawable.ic_menu_roomdelete));

		    // Settings
		    item = menu.add(1, MENUITEM_SETTINGS, SHOW_IN_OVERFLOW, R.string.options_menu_settings);
		    item.setIcon(res.getDrawable(R.drawable.ic_menu_settings));

		    // About
		    item = menu.add(1, MENUITEM_ABOUT, SHOW_IN_OVERFLOW, R.string.options_menu_about);
		    item.setIcon(res.getDrawable(R.drawable.ic_menu_about));
		    
		    // Exit
		    item = menu.add(1, MENUITEM_EXIT, SHOW_IN_OVERFLOW, R.string.options_menu_exit);
		    item.setIcon(null);
		}

		// The console item is added even while an overlay fragment is shown.
		if (ApplicationBase.isConsoleEnabled()) {
			MenuItem item = menu.add(1, MENUITEM_CONSOLE, SHOW_IN_OVERFLOW, R.string.options_menu_console);
			item.setIcon(res.getDrawable(android.R.drawable.ic_menu_view));
		}

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	FragmentFactory fragment = null;
        Fragment nochromeFragment = null;

        try {

            View iconView = item.getActionView();
            
            // Action views that are ActionClickView handle their own clicks. The switch is skipped
            // for them.
            if(iconView != null) {

                // Supply what should happen if the user clicks one of the below ActionItems,
                //     which are bound to this View
                if(iconView instanceof ActionClickView) {
                    ((ActionClickView)iconView).onClick(iconView);
                    return true;
                }
            }

        }
        // getActionView() may be missing in some support library versions
        catch (NoSuchMethodError noMethodFound) {
        }


        // This is reached after a NoSuchMethodError too, so items are then handled by id alone.
        boolean isHandled = true;

        switch (item.getItemId())
        {

            // show content fragments
            case MENUITEM_SETTINGS:
                fragment = FragmentFactory.newInstance(SettingsFragment.class);
                getSupportFragmentManager().beginTransaction().add(R.id.full_frame, fragment).addToBackStack(null).commit();
                break;

            case MENUITEM_ABOUT:

                fragment = FragmentFactory.newInstance(AboutFragment.class);
                getSupportFragmentManager().beginTransaction().add(R.id.full_frame,  fragment).addToBackStack(null).commit();
                
                break;

            case MENUITEM_CONSOLE:

                nochromeFragment = FragmentFactory.newInstance(ConsoleFragment.class);
                getSupportFragmentManager().beginTransaction().add(R.id.full_frame_nochrome,  nochromeFragment).addToBackStack(null).commit();
                break;

            case MENUITEM_EXIT:
            	finish();
                break;

            case MENUITEM_ADD_ROOM:
            	
                fragment = FragmentFactory.newInstance(AddRoomFragment.class);
                getSupportFragmentManager().beginTransaction().add(R.id.full_frame, fragment).addToBackStack(null).commit();
                break;

            case MENUITEM_DELETE_ROOM:
            	showDeleteRoomDialog();
                break;
                
            default:
                isHandled = false;
                break;
        }
        
        return isHandled;
    }

    synchronized private void showDeleteRoomDialog()
	{
		AlertDialog2.show(R.string.room_delete_room_title,R.string.room_delete_room_message,R.string.alert_dialog_delete,R.string.alert_dialog_cancel,new AlertDialog2.AlertDialogListener() {
			@Override
			public void onButtonClicked(final AlertDialog2.AlertButton button)
			{
				if (button == AlertDialog2.AlertButton.POSITIVE) {
					Logger.info(logTag, "Delete room");
					LocationManager locationManager = LocationManager.getInstance();
					locationManager.removeLocation(locationManager.getSelectedLocationId());
				}
			}
		});
	}

    @Override
    synchronized public void onBackPressed() {

        Logger.debug(logTag, "onBackPressed() invoked");

        FragmentManager fragmentManager = getSupportFragmentManager();
        Logger.debug(logTag, "fm.getBackStackEntryCount(): " + fragmentManager.getBackStackEntryCount());

        // True when at least one entry exists. With an empty back stack the press is consumed, and
        // the activity is not finished here.
        if((fragmentManager.getBackStackEntryCount()-1) >= 0) {
            FragmentManager.BackStackEntry fragment = fragmentManager.getBackStackEntryAt(
                    fragmentManager.getBackStackEntryCount() - 1);

            if(fragment == null) {
                Logger.debug(logTag, "No top on backstack");
                fragmentManager.popBackStackImmediate();
            } else {
                // Backstack has a valid entry - might be a custom task.
                try {
                    // Entry names are read as BackTaskRegistry ids. Entries added with
                    // addToBackStack(null) have a null name, which parseInt rejects with
                    // NumberFormatException. Those entries are logged and reach the plain pop
                    // below.
                    int id = Integer.parseInt(fragment.getName());
                    Logger.debug(logTag, "top id: " + id);
                    BackTask task = BackTaskRegistry.getTask(id);

                    if(task != null) {
                        if(!task.isEnabled()) {
                            // task disabled
                            Logger.debug(logTag, "Task is DISABLED");
                            // pop the current fragment and recurse
                            fragmentManager.popBackStackImmediate();
                            // A disabled task's entry is popped and the next entry is evaluated.
                            // The depth is bounded by the back stack size.
                            onBackPressed();
                            return;
                        } else {
                            // task enabled - run it
                            Logger.debug(logTag, "Backtask being executed...");
                            // An enabled task runs, and then its entry is popped like any other.
                            task.execute();
                        }
                    }
                } catch(NumberFormatException e) {
                    Logger.error(logTag, "Bad backtask id: " + e.getMessage());
                }

                // In the normal case, just pop the backstack
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    protected final synchronized void clearBackStack() {

        // A null name with INCLUSIVE pops every entry. The pop is asynchronous, unlike the
        // immediate pops in onBackPressed.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
	public final void onIrConnecting()
	{
		//nop
	}
	@Override
	public final void onIrDisconnecting()
	{
		//nop
	}

	@Override
	public final void onBeaconConnected()
	{
        // The toast is posted to the UI thread, since this callback is not assumed to arrive on
        // it.
        ApplicationBase.runOnUiThread(new Runnable() {
        	    @Override
                public void run() {
                Resources res = getResources();
                Toast.makeText(URCActivityBase.this, res.getString(R.string.beacon_connect_success_title), Toast.LENGTH_SHORT).show();
            }
        });

        // The connector is created once and reused for later beacon connections.
        if(beaconConnector == null) {
            beaconConnector = new BeaconConnector();
        }

        beaconConnector.connect(IrManager.getInstance());
	}

	@Override
	public final void onIrReady()
	{
		//nop
	}

    // Ask the user to enable Bluetooth; the result is passed
    // on to the given handler.
    final public void requestBluetoothEnable(IrConnectionHandler listener) {

        bluetoothCallback = listener;
        Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Started from the current activity, so the result reaches that activity's
        // onActivityResult, which passes it on through its own bluetoothCallback.
        ApplicationBase.getCurrentActivity().startActivityForResult(i, REQUEST_ENABLE_BLUETOOTH);
    }

    /**
     * Passes Bluetooth enable results to the waiting handler and all other
     * results to the web access authorization.
     *
     * @param requestCode integer request code originally supplied to startActivityForResult(),
     * allowing you to identify who this result came from.
     * @param resultCode  integer result code returned by the child activity through its setResult().
     * @param data  an Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {

        // If no handler is set, the Bluetooth result is dropped.
        if(bluetoothCallback != null) {
                bluetoothCallback.onBluetoothEnableResult(resultCode);
            }
        }
        else {

            // Every other request code is handed to the web access session.
            WebAccessManager.getInstance().getSession().authorizeCallback(requestCode, resultCode, data);
        }
    }

    /**
     * The platform action bar, under the name the activities use for it.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    final public void setActionBarTitle(String title) {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    final public void showActionBarTitle() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
    }

    public static boolean isLocationReady() {

    	LocationInfo currentLocation = LocationManager.getInstance().getCurrentLocation();

        // No current location counts as ready.
        if (currentLocation == null) {
            return true;
        }
		else
        {
            return currentLocation.isReady();
        }
    }
    
    //Menu item constants
 	protected static final int MENUITEM_CONSOLE = 1002;
 	/**
 	 * Item ids start at 1000 so they stay apart from the group ids 1 and 2 used in menu.add.
 	 */
 	protected static final int MENUITEM_SETTINGS = 1000;
	protected static final int MENUITEM_ABOUT = 1001;
 	protected static final int MENUITEM_EXIT = 1003;
	private static final int MENUITEM_ADD_ROOM = 1004;
	private static final int MENUITEM_DELETE_ROOM = 1005;
	protected static final int SHOW_IN_OVERFLOW = Menu.CATEGORY_SECONDARY;
	/**
	 * Must differ from the request codes the web access session uses, since onActivityResult
	 * separates the two by this value alone.
	 */
	private static final int REQUEST_ENABLE_BLUETOOTH = 100;
}

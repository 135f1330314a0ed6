/*
 * Shows an IR activity icon whose TransitionDrawable fades on when an "actionNotification" reports
 * a running action and fades off when one reports a stop. The view subscribes to the
 * NotificationCenter on creation and on state restore, and unsubscribes when detached. setOn bumps
 * an event counter and stamps the time. setOff keeps the icon lit for at least MIN_DISPLAY_TIME ms
 * after the last setOn, and it uses the counter to drop a delayed off if another action started in
 * the meantime.
 */
package com.fenrovex.urc.ir;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.Notification;
import com.fenrovex.base.NotificationCenter;
import com.fenrovex.urc.R;
import com.fenrovex.urc.remote.action.RemoteAction;

import java.util.HashMap;

public class IRIndicatorView extends ImageView implements NotificationCenter.NotificationObserver {
	
	public static final int MIN_DISPLAY_TIME = 350;  // in ms
	public static final int TRANSITION_TIME = 75;
	
	/**
	 * Event counter bumped by each setOn; a delayed off runs only if this still matches the value
	 * it captured.
	 */
	public int curEventId = 0;
	public long curEventTs = 0;
	

	public IRIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public IRIndicatorView(Context context) {
		super(context);
		init();

	}

	protected void init() {
		NotificationCenter nc = NotificationCenter.getInstance();
		nc.addObserver(this, "actionNotification", null);
		setImageResource(R.drawable.icn_ir);
		// off to start: a reverse of the fresh transition would run it on
		((TransitionDrawable)getDrawable()).resetTransition();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NotificationCenter nc = NotificationCenter.getInstance();
		nc.removeObserver(this);
	}
	
	// re-add the observer after the state is restored
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		NotificationCenter nc = NotificationCenter.getInstance();
		nc.addObserver(this, "actionNotification", null);

		// Zeroing the counter makes a pending delayed off whose captured id is nonzero a no-op.
		curEventId = 0;
		((TransitionDrawable)getDrawable()).reverseTransition(TRANSITION_TIME);
	}
	
	@Override
	public void observe(Notification notification) {
		if ("actionNotification".equals(notification.getName())) {
			// The notification data is cast unchecked to a map keyed by the action and stop keys.
			HashMap<String, Object> userInfo = (HashMap<String, Object>)notification.getData();
			RemoteAction action = (RemoteAction) userInfo.get("actionNotificationActionKey");
			Boolean stop = (Boolean) userInfo.get("actionNotificationStopKey");

			if ((action != null) && (!stop)) {
				setOn();
			}
			else if (stop != null) {
				setOff();
			}
		}
	}
	
	protected void setOn() {
		// The lock is shared with setOff's delayed runnable, so a counter bump and the runnable's
		// check of the counter never interleave.
		synchronized(this) {
			curEventId++;
			curEventTs = System.currentTimeMillis();
			((TransitionDrawable)getDrawable()).startTransition(TRANSITION_TIME);
		}
	}
	
	protected void setOff() {
		synchronized (this) {
			final int eventId = curEventId;  // to compare and see if another event occurred while delayed
			// Example: setOn at t=1000 and setOff at t=1200 give a delta of 200, under 350, so the
			// off is posted 150 ms later, at 1350. A setOn at 1300 bumps the counter, so the run
			// at 1350 skips doSetOff.
			final long delta = System.currentTimeMillis() - curEventTs;
			if (delta < MIN_DISPLAY_TIME) {
				ApplicationBase.postDelayed(new Runnable() {
					@Override
					public void run() {
						synchronized (IRIndicatorView.this) {
							if (eventId == curEventId) {  // ensure that no new event occurred
								doSetOff();
							}
						}
					}
				}, MIN_DISPLAY_TIME - delta);
			}
			else {
				doSetOff();
			}
		}
	}
	
	protected void doSetOff() {
		((TransitionDrawable)getDrawable()).reverseTransition(TRANSITION_TIME);
	}

}

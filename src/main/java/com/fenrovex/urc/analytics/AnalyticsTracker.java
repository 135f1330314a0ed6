package com.fenrovex.urc.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.urc.web.URCWebAccessManagerAccount;

import java.util.HashMap;
import java.util.UUID;

/**
 * Tracks app events for this install. A session is open while an activity is started, and the
 * events tracked in it carry its id.
 */
public class AnalyticsTracker {

	private static final String PREFS = "analytics";
	private static AnalyticsTracker instance_ = null;

	protected int startedActivities_ = 0;
	protected String session_ = null;

	public static synchronized AnalyticsTracker getInstance() {
		if (instance_ == null) {
			instance_ = new AnalyticsTracker();
		}
		return instance_;
	}

	/**
	 * One id for this install, made on first use and kept.
	 */
	public static synchronized String getUdid() {
		SharedPreferences prefs = ApplicationBase.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String udid = prefs.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	public synchronized void onActivityStart(Activity activity) {
		if (startedActivities_++ == 0) {
			session_ = UUID.randomUUID().toString();
		}
	}

	public synchronized void onActivityStop(Activity activity) {
		if (startedActivities_ > 0 && --startedActivities_ == 0) {
			session_ = null;
		}
	}

	/**
	 * Sends the event, with its name, this install's id and the open session's, to the event log.
	 */
	public void trackEvent(String name, HashMap<String, String> params) {
		HashMap<String, String> eventLog = new HashMap<String, String>();
		if (params != null) {
			eventLog.putAll(params);
		}
		eventLog.put("name", name);
		eventLog.put("udid", getUdid());
		synchronized (this) {
			if (session_ != null) {
				eventLog.put("session", session_);
			}
		}
		URCWebAccessManagerAccount.getInstance().sendEventLog(this, eventLog);
	}
}

package com.fenrovex.urc.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.Logger;
import com.fenrovex.base.NotificationCenter;
import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.web.URCWebAccessManagerAccount;

/**
 * The account of this phone, kept in the app's preferences.
 */
public class AccountManager {

	public static final String CONFIGURATION_REINIT_NOTIFICATION = "configurationReinitNotification";

	/**
	 * Settings key of the short beacon timeout, set on the settings screen.
	 */
	public static final String SETTING_SHORT_BEACON_TIMEOUT = "short_beacon_timeout";

	private static final String logTag = AccountManager.class.getName();
	private static final String PREFS = "account";

	private static AccountManager instance_ = null;
	protected boolean active_ = false;

	public static synchronized AccountManager getInstance() {
		if (instance_ == null) {
			instance_ = new AccountManager();
		}
		return instance_;
	}

	protected SharedPreferences prefs() {
		return ApplicationBase.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	/**
	 * An account exists once a user id is stored.
	 */
	public static boolean hasAccount() {
		return getInstance().getUserId() != 0;
	}

	/**
	 * 0 when no user is stored.
	 */
	public int getUserId() {
		return prefs().getInt("user_id", 0);
	}

	public void setUserId(Integer userId) {
		if (userId == null) {
			prefs().edit().remove("user_id").commit();
		} else {
			prefs().edit().putInt("user_id", userId).commit();
		}
	}

	public String getEmail() {
		return prefs().getString("email", null);
	}

	public void setEmail(String email) {
		putString("email", email);
	}

	public String getPassword() {
		return prefs().getString("password", null);
	}

	public void setPassword(String password) {
		putString("password", password);
	}

	public String getFirstName() {
		return prefs().getString("first_name", null);
	}

	public void setFirstName(String firstName) {
		putString("first_name", firstName);
	}

	public String getLastName() {
		return prefs().getString("last_name", null);
	}

	public void setLastName(String lastName) {
		putString("last_name", lastName);
	}

	public String getFacebookUid() {
		return prefs().getString("facebook_uid", null);
	}

	public void setFacebookUid(String facebookUid) {
		putString("facebook_uid", facebookUid);
	}

	public String getFbAccessToken() {
		return prefs().getString("fb_access_token", null);
	}

	public void setFbAccessToken(String fbAccessToken) {
		putString("fb_access_token", fbAccessToken);
	}

	public boolean isActivityHidden() {
		return prefs().getBoolean("activity_hidden", false);
	}

	public void setActivityHidden(boolean activityHidden) {
		prefs().edit().putBoolean("activity_hidden", activityHidden).commit();
	}

	public boolean isSetupComplete() {
		return prefs().getBoolean("setup_complete", false);
	}

	public void setSetupComplete(boolean setupComplete) {
		prefs().edit().putBoolean("setup_complete", setupComplete).commit();
	}

	/**
	 * The sequence of the last phone state saved or retrieved.
	 */
	public int getSequence() {
		return prefs().getInt("sequence", 0);
	}

	/**
	 * Only a phone that holds the account's password administers it.
	 */
	public boolean isAdminUser() {
		return getPassword() != null;
	}

	public boolean useShortBeaconTimeout() {
		return PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getAppContext()).getBoolean(SETTING_SHORT_BEACON_TIMEOUT, false);
	}

	/**
	 * Whether an activity of the app is in the foreground.
	 */
	public void setActive(boolean active) {
		active_ = active;
	}

	/**
	 * Forgets the credentials the backend refused.
	 */
	public void clearWebAccessAuth() {
		prefs().edit().remove("password").remove("fb_access_token").commit();
	}

	/**
	 * Checks the phone in, and keeps the user the backend answers with.
	 */
	public void refreshSession() {
		setActive(true);
		URCWebAccessManagerAccount.getInstance().startDijit(this, new WebRequest.ResponseCallback<URCWebAccessManagerAccount.PhoneInfo>() {
			@Override
			public void onResponse(URCWebAccessManagerAccount.PhoneInfo response) {
				if (response != null && response.getUserInfo() != null) {
					URCWebAccessManagerAccount.saveUserInfo(response.getUserInfo());
				}
			}

			@Override
			public void onError(int statusCode, String message) {
				Logger.warn(logTag, "Check in failed: " + statusCode + " " + message);
			}
		}, null);
	}

	/**
	 * Loads the rooms from a phone state, then has the app start again with them.
	 */
	public static void restoreState(String state) {
		LocationManager.getInstance().restoreState(state);
		NotificationCenter.getInstance().postNotification(CONFIGURATION_REINIT_NOTIFICATION, getInstance(), null);
	}
}

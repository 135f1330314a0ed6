package com.fenrovex.urc.config;

import android.preference.PreferenceManager;

import com.fenrovex.base.ApplicationBase;

/**
 * What IR hardware the app talks through: a USB accessory, or a Bluetooth IR beacon.
 */
public class AccessoryManager {

	/**
	 * Settings key of the IR beacon, set on the settings screen.
	 */
	public static final String SETTING_IR_BEACON = "ir_beacon";

	private static AccessoryManager instance_ = null;
	protected boolean accessoryConnected_ = false;

	public static synchronized AccessoryManager getInstance() {
		if (instance_ == null) {
			instance_ = new AccessoryManager();
		}
		return instance_;
	}

	public boolean isAccessoryConnected() {
		return accessoryConnected_;
	}

	public void setAccessoryConnected(boolean accessoryConnected) {
		accessoryConnected_ = accessoryConnected;
	}

	public boolean usesBeacon() {
		return PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getAppContext()).getBoolean(SETTING_IR_BEACON, false);
	}
}

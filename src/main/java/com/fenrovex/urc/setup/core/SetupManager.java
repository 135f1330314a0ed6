/*
 * Tracks the USB IR accessory through static methods: whether the USB service lists one, and a
 * single open descriptor held from acknowledgeAccessory until release. Both methods hold the class
 * lock, so repeated acknowledgement opens the accessory at most once while the descriptor is held.
 * Only release lets it be opened again. The class also reads the flip setting.
 */
package com.fenrovex.urc.setup.core;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.Logger;

import java.io.IOException;

/**
 * The USB IR accessory: whether one is attached, and holding it open once acknowledged.
 */
public final class SetupManager {

	/**
	 * Settings key of the flip layout, set on the settings screen.
	 */
	public static final String SETTING_FLIP = "flip";

	private static final String logTag = SetupManager.class.getName();
	/**
	 * Set only by a successful acknowledgeAccessory and cleared by release; it is the only state
	 * the class keeps.
	 */
	private static ParcelFileDescriptor accessoryDescriptor_ = null;

	private SetupManager() {
	}

	private static UsbManager usbManager() {
		return (UsbManager) ApplicationBase.getAppContext().getSystemService(Context.USB_SERVICE);
	}

	private static UsbAccessory attachedAccessory() {
		UsbManager manager = usbManager();
		UsbAccessory[] accessories = manager == null ? null : manager.getAccessoryList();
		// Only the first listed accessory counts; a missing service, a null list or an empty one
		// all mean none is attached.
		return accessories == null || accessories.length == 0 ? null : accessories[0];
	}

	public static boolean isAccessoryAttached() {
		return attachedAccessory() != null;
	}

	/**
	 * Opens the attached accessory and holds it until release.
	 */
	public static synchronized void acknowledgeAccessory() {
		UsbAccessory accessory = attachedAccessory();
		if (accessory != null && accessoryDescriptor_ == null) {
			// openAccessory gives null when the accessory cannot be opened, and then the next
			// acknowledgement tries again.
			accessoryDescriptor_ = usbManager().openAccessory(accessory);
			Logger.info(logTag, "Accessory acknowledged: " + accessory.getModel());
		}
	}

	public static synchronized void release() {
		if (accessoryDescriptor_ != null) {
			try {
				accessoryDescriptor_.close();
			} catch (IOException e) {
				Logger.warn(logTag, "Accessory release failed", e);
			}
			// Cleared even when close fails, so a later acknowledgement opens the accessory anew.
			accessoryDescriptor_ = null;
		}
	}

	public static boolean isFlipEnabled() {
		// With nothing stored under the key, the flip layout counts as on.
		return PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getAppContext()).getBoolean(SETTING_FLIP, true);
	}
}

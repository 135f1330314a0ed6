/*
 * Shows one check box per boolean setting and writes each change straight to the default shared
 * preferences under that setting's key. boxes_ and keys_ are parallel arrays: index i pairs a view
 * id with its key, and the values array in onCreateView must follow the same order.
 */
package com.fenrovex.urc.config;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.BaseScreen;
import com.fenrovex.urc.R;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.setup.core.SetupManager;

/**
 * Check boxes for the settings the app reads: IR beacon, short beacon timeout, flip and console.
 */
public class SettingsFragment extends BaseScreen {

	/**
	 * The loop runs over this length, so keys_ and the values array need an entry at each of its
	 * indexes.
	 */
	private static final int[] boxes_ = { R.id.setting_ir_beacon, R.id.setting_short_beacon_timeout, R.id.setting_flip, R.id.setting_console };
	private static final String[] keys_ = { AccessoryManager.SETTING_IR_BEACON, AccountManager.SETTING_SHORT_BEACON_TIMEOUT, SetupManager.SETTING_FLIP, ApplicationBase.SETTING_CONSOLE };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_view, container, false);

		// Each box starts from what its reader answers, defaults included.
		boolean[] values = { AccessoryManager.getInstance().usesBeacon(), AccountManager.getInstance().useShortBeaconTimeout(),
				SetupManager.isFlipEnabled(), ApplicationBase.isConsoleEnabled() };
		for (int i = 0; i < boxes_.length; i++) {
			// Copied to a final local so each listener writes its own key.
			final String key = keys_[i];
			CheckBox box = (CheckBox) view.findViewById(boxes_[i]);
			// Set before the listener below is attached, so the starting value is not written back
			// as a change.
			box.setChecked(values[i]);
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					// Each toggle is written at once with commit, so the next read of the setting
					// sees it.
					PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getAppContext()).edit().putBoolean(key, checked).commit();
				}
			});
		}
		return view;
	}
}

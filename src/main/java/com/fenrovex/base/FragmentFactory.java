package com.fenrovex.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments, and the way screens are created.
 */
public class FragmentFactory extends Fragment {

	public static FragmentFactory newInstance(Class<? extends BaseScreen> screenClass) {
		return newInstance(screenClass, null);
	}

	public static FragmentFactory newInstance(Class<? extends BaseScreen> screenClass, Bundle arguments) {
		try {
			FragmentFactory fragment = screenClass.newInstance();
			if (arguments != null) {
				fragment.setArguments(arguments);
			}
			return fragment;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create " + screenClass.getName(), e);
		}
	}

	/**
	 * Called before the fragment is shown again; screens reload their content here.
	 */
	public void prepareForDisplay() {
	}

	/**
	 * The id of the container view the fragment sits in.
	 */
	public int getScreenContainer() {
		return getId();
	}
}

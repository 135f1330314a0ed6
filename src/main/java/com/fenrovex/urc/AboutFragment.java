/*
 * Inflates the shared text layout and fills its text view with the about_version string, formatted
 * with the app name and the versionName that the package manager reports for the app's own
 * package.
 */
package com.fenrovex.urc;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrovex.base.BaseScreen;

/**
 * The app's name and version.
 */
public class AboutFragment extends BaseScreen {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.text_view, container, false);
		String version;
		try {
			// Flags 0 ask for the basic package info, which already holds versionName.
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
		((TextView) view.findViewById(R.id.text)).setText(getString(R.string.about_version, getString(R.string.app_name), version));
		return view;
	}
}

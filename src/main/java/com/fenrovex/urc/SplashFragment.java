package com.fenrovex.urc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovex.base.BaseScreen;
import com.fenrovex.base.NotificationCenter;

/**
 * The splash screen. Its start button asks the activity for the account screen.
 */
public class SplashFragment extends BaseScreen implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.splash_view, container, false);
		view.findViewById(R.id.splash_start).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The splash sits above the account screen's container, so it steps aside; Back brings it
		// back.
		getFragmentManager().beginTransaction().hide(this).addToBackStack(null).commit();
		NotificationCenter.getInstance().postNotification("CreateAccountNotification", this, null);
	}
}

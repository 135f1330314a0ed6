package com.fenrovex.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * A screen that shows itself over the content of a container, on a back stack entry that Back
 * undoes.
 */
public class BaseScreen extends FragmentFactory {

	protected int container_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A screen with a menu refreshes the activity's options menu as it comes and goes, so the
		// menu hides its widget and room items while a screen covers a full frame.
		setHasOptionsMenu(true);
	}

	public void setContainer(int container) {
		container_ = container;
	}

	public void setExtras(Bundle extras) {
		setArguments(extras);
	}

	/**
	 * Replaces the container's content with this screen. The back stack entry is named by the id
	 * of a BackTask that, while this screen is added, prepares the covered screen for display
	 * again.
	 */
	public void show(boolean animated) {
		FragmentManager fm = ((FragmentActivity) ApplicationBase.getCurrentActivity()).getSupportFragmentManager();
		final Fragment covered = fm.findFragmentById(container_);

		int taskId = BackTaskRegistry.register(new BackTask() {
			@Override
			public boolean isEnabled() {
				return isAdded();
			}

			@Override
			public void execute() {
				if (covered instanceof FragmentFactory) {
					((FragmentFactory) covered).prepareForDisplay();
				}
			}
		});

		FragmentTransaction ft = fm.beginTransaction();
		if (animated) {
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		ft.replace(container_, this);
		ft.addToBackStack(String.valueOf(taskId));
		ft.commitAllowingStateLoss();
	}
}

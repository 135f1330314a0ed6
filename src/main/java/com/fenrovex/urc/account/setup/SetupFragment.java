package com.fenrovex.urc.account.setup;

import com.fenrovex.urc.R;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.activity.URCActivityBase;
import com.fenrovex.urc.config.fragment.AddRoomFragment;
import com.fenrovex.urc.location.LocationInfo;
import com.fenrovex.urc.location.LocationManager;

/**
 * Names the first room. Setup is then complete, and the guide setup is offered.
 */
public class SetupFragment extends AddRoomFragment {

	public SetupFragment() {
		title_ = R.string.setup_title;
	}

	@Override
	protected void roomAdded(LocationInfo room) {
		// Complete before the room becomes current, so the content that follows the location
		// change is the main screen rather than this one again.
		AccountManager.getInstance().setSetupComplete(true);
		LocationManager.getInstance().setCurrentLocation(room.getId());
		((URCActivityBase) getActivity()).showEpgSetupWizard();
	}
}

/*
 * Find sends the trimmed postal code to getHeadends with this fragment as the callback, and the
 * answer fills the list. Tapping an entry stamps it with the code, stores it on the current room
 * and saves the room, then sends the headend id and code as guide preferences. Both a pick and
 * Skip end in done, which removes this fragment and has the activity reload its content. The
 * postal code field is read again when an entry is picked, so an edit made after the search goes
 * into what is saved.
 */
package com.fenrovex.urc.epg.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovex.base.BaseScreen;
import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.R;
import com.fenrovex.urc.activity.URCActivityBase;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.location.LocationInfo;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.web.URCWebAccessManagerEpg;

/**
 * Picks the guide of the current room: a postal code lists its headends, and the one picked is
 * saved on the room and in the user's guide preferences. Then, or on skip, the activity reloads
 * its content.
 */
public class EpgSetupFragment extends BaseScreen implements View.OnClickListener, AdapterView.OnItemClickListener,
		WebRequest.ResponseCallback<EpgHeadend.Results> {

	protected EditText postalCode_;
	protected TextView message_;
	protected ArrayAdapter<EpgHeadend> headends_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.epg_setup_view, container, false);
		postalCode_ = (EditText) view.findViewById(R.id.setup_postal_code);
		message_ = (TextView) view.findViewById(R.id.setup_message);
		view.findViewById(R.id.setup_find).setOnClickListener(this);
		view.findViewById(R.id.setup_skip).setOnClickListener(this);

		headends_ = new ArrayAdapter<EpgHeadend>(getActivity(), android.R.layout.simple_list_item_1);
		ListView list = (ListView) view.findViewById(R.id.setup_headends);
		list.setAdapter(headends_);
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Skip and Find share this handler; only Skip's id is checked, so any other click is taken
		// as Find.
		if (v.getId() == R.id.setup_skip) {
			done();
			return;
		}
		// Cleared before the check, so an empty code also removes the old results.
		headends_.clear();
		String postalCode = postalCode_.getText().toString().trim();
		if (postalCode.length() == 0) {
			message_.setText(R.string.epg_setup_enter_postal_code);
			return;
		}
		URCWebAccessManagerEpg.getInstance().getHeadends(this, this, postalCode);
	}

	@Override
	public void onResponse(EpgHeadend.Results headends) {
		// Adds to the list that Find cleared; an empty answer leaves it empty and says so.
		headends_.addAll(headends);
		message_.setText(headends.isEmpty() ? R.string.epg_setup_no_headends : R.string.epg_setup_pick_headend);
	}

	@Override
	public void onError(int statusCode, String message) {
		message_.setText(R.string.epg_setup_error);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EpgHeadend headend = headends_.getItem(position);
		headend.setPostalCode(postalCode_.getText().toString().trim());

		LocationInfo room = LocationManager.getInstance().getCurrentLocation();
		// Without a current room the headend is stored on no room, but the guide preferences below
		// are still sent.
		if (room != null) {
			room.setHeadend(headend);
			LocationManager.getInstance().save();
		}

		URCWebAccessManagerEpg.GuidePrefs prefs = new URCWebAccessManagerEpg.GuidePrefs();
		prefs.setHeadendId(headend.getHeadendId());
		prefs.setPostalCode(headend.getPostalCode());
		// Passed no callback, and done runs straight after without waiting for the save.
		URCWebAccessManagerEpg.getInstance().saveGuidePrefs(this, null, prefs);
		done();
	}

	/**
	 * Closes this screen and has the activity show its main content again.
	 */
	protected void done() {
		// commitAllowingStateLoss lets the removal go through even after the activity saved its
		// state; the removal is then not kept in that saved state.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		((URCActivityBase) getActivity()).reloadContent();
	}
}

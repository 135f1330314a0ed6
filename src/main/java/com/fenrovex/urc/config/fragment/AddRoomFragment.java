package com.fenrovex.urc.config.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovex.base.BaseScreen;
import com.fenrovex.urc.R;
import com.fenrovex.urc.location.LocationInfo;
import com.fenrovex.urc.location.LocationManager;

/**
 * Adds a room by its name and makes it current. An empty name is refused with a message.
 */
public class AddRoomFragment extends BaseScreen implements View.OnClickListener {

	protected int title_ = R.string.add_room_title;
	protected EditText name_;
	protected TextView message_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.room_name_view, container, false);
		((TextView) view.findViewById(R.id.room_title)).setText(title_);
		name_ = (EditText) view.findViewById(R.id.room_name);
		message_ = (TextView) view.findViewById(R.id.room_message);
		view.findViewById(R.id.room_done).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String name = name_.getText().toString().trim();
		if (name.length() == 0) {
			message_.setText(R.string.room_name_empty);
			return;
		}
		roomAdded(LocationManager.getInstance().addLocation(name));
	}

	/**
	 * Closes this screen, then the new room becomes current and the main content follows it.
	 */
	protected void roomAdded(LocationInfo room) {
		getFragmentManager().popBackStack();
		LocationManager.getInstance().setCurrentLocation(room.getId());
	}
}

/*
 * Lists the current room's devices by name, and shows the empty view when there are none. onCreate
 * builds the adapter. onCreateView fills it through prepareForDisplay and attaches it to the list.
 * prepareForDisplay reads the room from LocationManager again on each call, so calling it after a
 * room change shows the new room's devices.
 */
package com.fenrovex.urc.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovex.base.BaseScreen;
import com.fenrovex.misc.ItemAdapter;
import com.fenrovex.urc.R;
import com.fenrovex.urc.location.LocationInfo;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.remote.config.RemoteConfig;

/**
 * The current room's devices, or a message when it has none.
 */
public class DevicesFragment extends BaseScreen {

	protected ItemAdapter<RemoteConfig.Device> devices_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ItemAdapter.Builder builder = new ItemAdapter.Builder(getActivity()) {
			@Override
			public View bindView(Object item, View reusedView) {
				((TextView) reusedView).setText(((RemoteConfig.Device) item).getName());
				return reusedView;
			}
		};
		builder.setLayoutResource(R.layout.device_list_view_item);
		devices_ = new ItemAdapter<RemoteConfig.Device>(getActivity(), builder);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.devices_view, container, false);
		ListView list = (ListView) view.findViewById(R.id.devices_list);
		// Bound before the adapter is set, so the devices_empty view shows when the room has no
		// devices or no room is current.
		list.setEmptyView(view.findViewById(R.id.devices_empty));
		prepareForDisplay();
		list.setAdapter(devices_);
		return view;
	}

	/**
	 * Reads the current room's devices again.
	 */
	@Override
	public void prepareForDisplay() {
		// Before onCreate has built the adapter there is nothing to fill, so the call does
		// nothing.
		if (devices_ == null) {
			return;
		}
		// Clearing first makes a reread replace the list rather than add to it; with no current
		// room the list stays empty.
		devices_.clear();
		LocationInfo location = LocationManager.getInstance().getCurrentLocation();
		if (location != null) {
			devices_.addAll(location.getRemoteConfig().getDevices());
		}
	}
}

/*
 * Spinner that lists locations sorted by name and keeps its selection in step with LocationManager
 * both ways. Choosing a row makes that location current. A "locationChangeNotification" or
 * "locationListChangeNotification" moves the selection to the current location; the list change
 * refills the list first. Observers are added in init and removed when the view is detached.
 */
package com.fenrovex.urc.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovex.base.Notification;
import com.fenrovex.base.NotificationCenter;
import com.fenrovex.misc.ItemAdapter;
import com.fenrovex.urc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocationPickerTablet extends Spinner implements NotificationCenter.NotificationObserver {
	
	protected ItemAdapter<LocationInfo> locationAdapter_;

	public LocationPickerTablet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LocationPickerTablet(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LocationPickerTablet(Context context) {
		super(context);
		init();
	}
	
	protected void init() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		
		// Init the adapters
		ItemAdapter.Builder builder = new ItemAdapter.Builder(getContext()) {
			@Override
			public View bindView(Object item, View reusedView) {
				LocationInfo loc = (LocationInfo) item;
				TextView text = (TextView) reusedView;
				text.setText(loc.getName());
				return text;
			}
		};
		builder.setLayoutResource(R.layout.device_list_view_item);
		// Drop-down rows get the location name set here, taken straight from the item at that
		// position.
		locationAdapter_ = new ItemAdapter<LocationInfo>(getContext(), builder) {
			@Override
			public View getDropDownView(int position, View reusedView, ViewGroup parent) {
				TextView text = (TextView) super.getDropDownView(position, reusedView, parent);
				text.setText(locationAdapter_.getItem(position).getName());
				return text;
			}
		};
		setAdapter(locationAdapter_);
		locationAdapter_.setDropDownEnabled();
		updateLocationAdapter();
		// Listen for location and list changes
		NotificationCenter nc = NotificationCenter.getInstance();
		nc.addObserver(this, "locationChangeNotification", null);
		nc.addObserver(this, "locationListChangeNotification", null);

		// The initial selection is made before the listener is attached. If the spinner later
		// reports that same row, the equality check in onItemSelected makes it a no-op.
		setSelectedLocation();
		setOnItemSelectedListener(onItemSelected);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NotificationCenter.getInstance().removeObserver(this);
	}

	protected int getIndexForLocation(LocationInfo loc) {
		return locationAdapter_.getPosition(loc);
	}

	protected void setSelectedLocation() {
		LocationInfo loc = LocationManager.getInstance().getCurrentLocation();
		setSelection(getIndexForLocation(loc));
	}

	protected void updateLocationAdapter() {
		ArrayList<LocationInfo> locs = new ArrayList<LocationInfo>();
		// The sort runs on a fresh list, so the collection from getLocations keeps its own order.
		locs.addAll(LocationManager.getInstance().getLocations());
		
		// keep these sorted by name
		Collections.sort(locs, new Comparator<LocationInfo>() {
			@Override
			public int compare(LocationInfo lhs, LocationInfo rhs) {
				// Case is ignored, so "den", "Bedroom" and "kitchen" sort as Bedroom, den,
				// kitchen.
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
		
		// The adapter is cleared, refilled in sorted order, then notified, so positions follow the
		// new order.
		locationAdapter_.clear();
		locationAdapter_.addAll(locs);
		locationAdapter_.notifyDataSetChanged();
	}

	@Override
	public void observe(Notification notification) {
		if (notification.getName().equals("locationChangeNotification")) {
			setSelectedLocation();
		}
		else if (notification.getName().equals("locationListChangeNotification")) {
			// The list is refilled before the selection is set, so the current location's index is
			// looked up in the new order.
			updateLocationAdapter();
			setSelectedLocation();
		}
	}
	
	protected AdapterView.OnItemSelectedListener onItemSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			LocationInfo selectedItem = locationAdapter_.getItem(position);
			LocationManager lm = LocationManager.getInstance();
			// setSelectedLocation, run from the notifications, can lead back here with the current
			// location; this check then skips setting it again.
			if (!selectedItem.equals(lm.getCurrentLocation())) {
				lm.setCurrentLocation(selectedItem.getId());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}		
	};

}

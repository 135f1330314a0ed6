/*
 * Room icon that, when tapped, opens a single-choice dialog of locations sorted by name and, on
 * OK, makes the chosen one current in LocationManager. The adapter is filled in init and refilled
 * when a "locationListChangeNotification" arrives; the view subscribes in init and unsubscribes
 * when detached. selectedItem_ carries the choice from the click, through the row taps, to the OK
 * handler.
 */
package com.fenrovex.urc.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.BaseDialogFragment;
import com.fenrovex.base.Notification;
import com.fenrovex.base.NotificationCenter;
import com.fenrovex.misc.ActionClickView;
import com.fenrovex.misc.ItemAdapter;
import com.fenrovex.urc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocationPickerPhone extends ImageView implements NotificationCenter.NotificationObserver, ActionClickView {
	
	/**
	 * Index into locationAdapter_. It is set from the current location on each click and
	 * overwritten by row taps in the dialog.
	 */
	protected int selectedItem_;
	protected ItemAdapter<LocationInfo> locationAdapter_;

	public LocationPickerPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LocationPickerPhone(Context context) {
		super(context);
		init();
	}
	
	protected void init() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		setImageResource(R.drawable.icn_room);
		
		// The view is its own click listener, so a tap goes to onClick below and opens the dialog.
		setOnClickListener(this);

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
		builder.setLayoutResource(android.R.layout.select_dialog_singlechoice);
		locationAdapter_ = new ItemAdapter<LocationInfo>(getContext(), builder);
		updateLocationAdapter();
		// Listen for location and list changes
		NotificationCenter nc = NotificationCenter.getInstance();
		nc.addObserver(this, "locationChangeNotification", null);
		nc.addObserver(this, "locationListChangeNotification", null);

	}

	@Override
	public void onClick(View v) {
		// The dialog's initially checked row comes from this value, which is read again on every
		// click.
		selectedItem_ = getSelectedIndex();
		LocationDialog dialog = new LocationDialog();
		// Precondition: the current activity must be a FragmentActivity, or this cast throws.
		dialog.show(((FragmentActivity)ApplicationBase.getCurrentActivity()).getSupportFragmentManager(), "dialogFragment");
		
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NotificationCenter.getInstance().removeObserver(this);
	}
    
    protected int getSelectedIndex() {
    	return getIndexForLocation(LocationManager.getInstance().getCurrentLocation());
    }

	protected int getIndexForLocation(LocationInfo loc) {
		// The lookup relies on LocationInfo equality to find the current location among the
		// adapter's items.
		return locationAdapter_.getPosition(loc);
	}

	protected void updateLocationAdapter() {
		// The sort runs on a fresh list, so the collection from getLocations keeps its own order.
		ArrayList<LocationInfo> locs = new ArrayList<LocationInfo>();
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
		
		locationAdapter_.clear();
		locationAdapter_.addAll(locs);
		locationAdapter_.notifyDataSetChanged();
	}

	@Override
	public void observe(Notification notification) {
		// Nothing to refresh on a location change, because onClick reads the current location
		// again each time.
		if (notification.getName().equals("locationChangeNotification")) {
			// nothing to do on a location change
		}
		else if (notification.getName().equals("locationListChangeNotification")) {
			updateLocationAdapter();
		}
	}


	protected DialogInterface.OnClickListener onItemSelected = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A row tap only records its position; the choice is applied in onButtonPressed on OK.
			selectedItem_ = which;
			
		}
	};
	
	protected DialogInterface.OnClickListener onButtonPressed = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancel and dismissal change nothing, and selectedItem_ is reset on the next click.
			// With no rooms nothing is picked (-1), and OK changes nothing either.
			if (which == DialogInterface.BUTTON_POSITIVE && selectedItem_ >= 0) {
				LocationInfo selectedItem = locationAdapter_.getItem(selectedItem_);
				LocationManager lm = LocationManager.getInstance();
				// Picking the room that is already current leaves LocationManager untouched.
				if (!selectedItem.equals(lm.getCurrentLocation())) {
					lm.setCurrentLocation(selectedItem.getId());
				}
			}
		}
	};
	
	/**
	 * The class is inner, not static, so the dialog reads the outer view's adapter, its
	 * selectedItem_ and both listeners.
	 */
	protected class LocationDialog extends BaseDialogFragment {

		public LocationDialog() {}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Context context = LocationPickerPhone.this.getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The row at selectedItem_ starts checked, and both buttons share one handler that
			// tells them apart by which.
			builder.setSingleChoiceItems(locationAdapter_, selectedItem_, onItemSelected);
			builder.setCancelable(true);
			builder.setTitle(R.string.locations_picker_label);
			builder.setNegativeButton(R.string.alert_dialog_cancel, onButtonPressed);
			builder.setPositiveButton(R.string.alert_dialog_ok, onButtonPressed);
			return builder.create();
		}
		
	}

}

/*
 * Keeps the list of rooms and the id of the current one as a singleton, and stores its whole state
 * as one encoded string in the app's preferences. getInstance builds the manager and decodes any
 * saved string. Each change runs under the instance lock and rewrites the full state, then posts a
 * change notification once the lock is released. getState and restoreState carry the same encoded
 * string out and back in, and restoreState replaces every room.
 */
package com.fenrovex.urc.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.NotificationCenter;
import com.fenrovex.coding.Codable;
import com.fenrovex.coding.Decoder;
import com.fenrovex.coding.Encoder;

import java.util.ArrayList;
import java.util.List;

/**
 * The rooms and the current one, kept in the app's preferences as their encoded state.
 */
public class LocationManager implements Codable {

	private static final String PREFS = "locations";
	private static final String STATE = "state";

	/**
	 * Created lazily by getInstance; nothing else in this class assigns it.
	 */
	private static LocationManager instance_ = null;

	protected ArrayList<LocationInfo> locations_ = new ArrayList<LocationInfo>();
	/**
	 * Zero means no current room: addLocation hands out ids from 1 up, so getCurrentLocation gives
	 * null while this is zero.
	 */
	protected int currentId_ = 0;

	public static synchronized LocationManager getInstance() {
		if (instance_ == null) {
			instance_ = new LocationManager();
			// On first run nothing is saved, and the instance keeps its empty list and current id
			// 0.
			String state = instance_.prefs().getString(STATE, null);
			if (state != null) {
				Decoder.decode(state, instance_);
			}
		}
		return instance_;
	}

	protected SharedPreferences prefs() {
		return ApplicationBase.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized List<LocationInfo> getLocations() {
		// Returns a copy, so callers can iterate it without holding the lock and without changing
		// the manager's list; the rooms inside are the same objects.
		return new ArrayList<LocationInfo>(locations_);
	}

	public synchronized LocationInfo getLocation(int id) {
		for (LocationInfo location : locations_) {
			if (location.getId() == id) {
				return location;
			}
		}
		return null;
	}

	public synchronized LocationInfo getCurrentLocation() {
		return getLocation(currentId_);
	}

	public synchronized int getSelectedLocationId() {
		return currentId_;
	}

	/**
	 * Adds a room with the name; it is not made current.
	 */
	public LocationInfo addLocation(String name) {
		LocationInfo location;
		synchronized (this) {
			// The new id is one more than the highest id in the list. Rooms 1 and 3 give 4, and no
			// rooms give 1. Once the highest room is removed, its id can be handed out again.
			int id = 0;
			for (LocationInfo l : locations_) {
				id = Math.max(id, l.getId());
			}
			location = new LocationInfo(id + 1, name);
			locations_.add(location);
			save();
		}
		// Posted after the synchronized block ends, so the new room is already in the list and
		// saved when listeners hear of it.
		NotificationCenter.getInstance().postNotification("locationListChangeNotification", this, null);
		return location;
	}

	/**
	 * Removing the current room makes the first one left current.
	 */
	public void removeLocation(int id) {
		boolean currentChanged;
		synchronized (this) {
			LocationInfo location = getLocation(id);
			if (location == null) {
				return;
			}
			locations_.remove(location);
			currentChanged = id == currentId_;
			if (currentChanged) {
				// With rooms 2, 5 and 7 and room 5 current, removing 5 makes room 2 current.
				// Removing the last room sets 0, meaning none.
				currentId_ = locations_.isEmpty() ? 0 : locations_.get(0).getId();
			}
			save();
		}
		NotificationCenter.getInstance().postNotification("locationListChangeNotification", this, null);
		if (currentChanged) {
			NotificationCenter.getInstance().postNotification("locationChangeNotification", this, null);
		}
	}

	public void setCurrentLocation(int id) {
		synchronized (this) {
			// The id is not checked against the list; an id with no room makes getCurrentLocation
			// return null.
			currentId_ = id;
			save();
		}
		NotificationCenter.getInstance().postNotification("locationChangeNotification", this, null);
	}

	/**
	 * Keeps changes made to the rooms.
	 */
	public synchronized void save() {
		// commit writes at once, and each call rewrites the whole encoded state, every room
		// included, not only the changed one.
		prefs().edit().putString(STATE, getState()).commit();
	}

	/**
	 * The encoded rooms, as a phone state carries them.
	 */
	public synchronized String getState() {
		return Encoder.encode(this);
	}

	/**
	 * Replaces the rooms with those of an encoded state.
	 */
	public synchronized void restoreState(String state) {
		// Cleared first, so nothing of the old rooms survives if decoding leaves a field
		// untouched.
		locations_ = new ArrayList<LocationInfo>();
		currentId_ = 0;
		Decoder.decode(state, this);
		save();
	}

	@Override
	public void encodeWithCoder(Encoder encoder) {
		encoder.encodeList(locations_, "Locations");
		encoder.encodeInt(currentId_, "CurrentLocation");
	}

	@Override
	public void decodeWithDecoder(Decoder decoder) {
		ArrayList<LocationInfo> locations = decoder.decodeList("Locations", LocationInfo.class);
		// A missing or null list becomes an empty one, so locations_ is never null after decoding.
		locations_ = locations == null ? new ArrayList<LocationInfo>() : locations;
		currentId_ = decoder.decodeInt("CurrentLocation");
	}
}

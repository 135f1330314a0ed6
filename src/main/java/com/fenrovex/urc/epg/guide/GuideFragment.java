package com.fenrovex.urc.epg.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovex.base.BaseScreen;
import com.fenrovex.misc.ItemAdapter;
import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.R;
import com.fenrovex.urc.activity.URCActivityBase;
import com.fenrovex.urc.epg.data.EpgData;
import com.fenrovex.urc.location.LocationInfo;
import com.fenrovex.urc.location.LocationManager;
import com.fenrovex.urc.search.ISearchView;
import com.fenrovex.urc.web.URCWebAccessManagerEpg;

import java.util.ArrayList;
import java.util.Date;

/**
 * The current room's guide: its headend's listings from the start of this half hour. A tap hands
 * the listing to the activity; a search submitted in the action bar's search view lists what
 * matches instead.
 */
public class GuideFragment extends BaseScreen implements ISearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

	/**
	 * The guide starts at a half hour, so reloads within it ask for the same (cached) window.
	 */
	protected static final long WINDOW_STEP_MS = 30 * 60 * 1000L;

	protected TextView message_;
	protected ItemAdapter<EpgData> listings_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.epg_guide_view, container, false);
		message_ = (TextView) view.findViewById(R.id.guide_message);

		ItemAdapter.Builder builder = new ItemAdapter.Builder(getActivity()) {
			@Override
			public View bindView(Object item, View reusedView) {
				EpgData listing = (EpgData) item;
				((TextView) reusedView.findViewById(android.R.id.text1)).setText(getString(R.string.epg_guide_listing_time,
						listing.getStartTime(), listing.getChannelNum(), listing.getCallSign()));
				((TextView) reusedView.findViewById(android.R.id.text2)).setText(listing.getEpisodeTitle() == null
						? listing.getTitle() : listing.getTitle() + ": " + listing.getEpisodeTitle());
				return reusedView;
			}
		};
		builder.setLayoutResource(android.R.layout.simple_list_item_2);
		listings_ = new ItemAdapter<EpgData>(getActivity(), builder);

		ListView list = (ListView) view.findViewById(R.id.guide_list);
		list.setAdapter(listings_);
		list.setOnItemClickListener(this);

		load();
		return view;
	}

	@Override
	public void prepareForDisplay() {
		if (getView() != null) {
			load();
		}
	}

	/**
	 * The activity inflates the search view after the fragments' onCreateOptionsMenu, so it is
	 * reached here.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem search = menu.findItem(R.id.action_search);
		if (search != null && search.getActionView() instanceof ISearchView) {
			((ISearchView) search.getActionView()).setOnQueryTextListener(this);
		}
	}

	/**
	 * Asks for the current room's listings.
	 */
	protected void load() {
		LocationInfo room = LocationManager.getInstance().getCurrentLocation();
		if (room == null || room.getHeadend() == null) {
			showListings(null, R.string.epg_guide_none);
			return;
		}
		message_.setText(R.string.epg_guide_loading);
		URCWebAccessManagerEpg.getInstance().getGuide(this, new Listings(R.string.epg_guide_empty), room.getHeadend(), windowStart(), null);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		LocationInfo room = LocationManager.getInstance().getCurrentLocation();
		// The search view keeps this listener while another tab covers the guide.
		if (!isAdded()) {
			return false;
		} else if (query.trim().length() == 0 || room == null || room.getHeadend() == null) {
			showListings(null, R.string.epg_search_empty);
		} else {
			message_.setText(getString(R.string.epg_search_searching, query));
			URCWebAccessManagerEpg.getInstance().searchGuide(this, new Listings(R.string.epg_search_empty), room.getHeadend(), windowStart(), query.trim(), null, null);
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((URCActivityBase) getActivity()).onEpgDataReady(listings_.getItem(position));
	}

	protected static Date windowStart() {
		long now = System.currentTimeMillis();
		return new Date(now - now % WINDOW_STEP_MS);
	}

	/**
	 * Shows the listings; none shows the message instead.
	 */
	protected void showListings(ArrayList<EpgData> listings, int emptyMessage) {
		// An answer that comes after the screen left (another tab) is dropped; it loads again
		// when it is shown.
		if (!isAdded()) {
			return;
		}
		listings_.clear();
		if (listings != null) {
			listings_.addAll(listings);
		}
		message_.setText(listings_.isEmpty() ? getString(emptyMessage) : "");
	}

	/**
	 * Shows an answer of listings, or says none came.
	 */
	protected class Listings implements WebRequest.ResponseCallback<ArrayList<EpgData>> {
		protected final int emptyMessage_;

		protected Listings(int emptyMessage) {
			emptyMessage_ = emptyMessage;
		}

		@Override
		public void onResponse(ArrayList<EpgData> response) {
			showListings(response, emptyMessage_);
		}

		@Override
		public void onError(int statusCode, String message) {
			showListings(null, R.string.epg_guide_error);
		}
	}
}

/*
 * Fills title and episode from the listing at once, then asks getShowcard for the rest with this
 * fragment as the callback. The answer replaces the title, builds the episode line from the
 * listing's episode title plus season and number, prefers the episode description over the show's,
 * and lists the cast one per line. An error only writes a message into the description.
 */
package com.fenrovex.urc.epg.showcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrovex.base.BaseScreen;
import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.R;
import com.fenrovex.urc.epg.data.EpgCrewMember;
import com.fenrovex.urc.epg.data.EpgData;
import com.fenrovex.urc.epg.data.EpgShowcard;
import com.fenrovex.urc.web.URCWebAccessManagerEpg;

/**
 * The showcard of the listing in the "show" extra: title, episode, description and cast. Without
 * the extra it shows nothing.
 */
public class DetailFragment extends BaseScreen implements WebRequest.ResponseCallback<EpgShowcard> {

	protected TextView title_;
	protected TextView episode_;
	protected TextView description_;
	protected TextView cast_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.epg_detail_view, container, false);
		title_ = (TextView) view.findViewById(R.id.detail_title);
		episode_ = (TextView) view.findViewById(R.id.detail_episode);
		description_ = (TextView) view.findViewById(R.id.detail_description);
		cast_ = (TextView) view.findViewById(R.id.detail_cast);

		// getShow reads the arguments each time it is called, so onResponse sees the same listing
		// that was sent here.
		EpgData show = getShow();
		if (show != null) {
			title_.setText(show.getTitle());
			episode_.setText(show.getEpisodeTitle());
			URCWebAccessManagerEpg.getInstance().getShowcard(this, this, show);
		}
		return view;
	}

	protected EpgData getShow() {
		// No arguments or no "show" entry gives null; a value that is present must be an EpgData,
		// or the cast fails.
		return getArguments() == null ? null : (EpgData) getArguments().getSerializable("show");
	}

	@Override
	public void onResponse(EpgShowcard showcard) {
		// A showcard that comes after another listing replaced this screen is dropped.
		if (!isAdded()) {
			return;
		}
		title_.setText(showcard.getTitle());
		StringBuilder episode = new StringBuilder();
		// getShow is not null here, since a request is only made when it was not.
		if (getShow().getEpisodeTitle() != null) {
			episode.append(getShow().getEpisodeTitle()).append('\n');
		}
		if (showcard.getEpisodeNumber() != null) {
			episode.append(getString(R.string.epg_detail_episode, showcard.getEpisodeSeason(), showcard.getEpisodeNumber()));
		}
		// trim drops the newline left when there is an episode title but no number, e.g. "Pilot\n"
		// shows as "Pilot".
		episode_.setText(episode.toString().trim());
		// The episode description wins; the show description is used only when the episode has
		// none.
		description_.setText(showcard.getEpisodeDescription() != null ? showcard.getEpisodeDescription() : showcard.getShowDescription());

		StringBuilder cast = new StringBuilder();
		for (EpgCrewMember member : showcard.getCast()) {
			// A member without a character name shows just the display name; otherwise both names
			// go through the cast-member string.
			cast.append(member.getCharacterName() == null ? member.getDisplayName()
					: getString(R.string.epg_detail_cast_member, member.getDisplayName(), member.getCharacterName())).append('\n');
		}
		// trim drops the last newline; an empty cast leaves the view empty.
		cast_.setText(cast.toString().trim());
	}

	@Override
	public void onError(int statusCode, String message) {
		description_.setText(R.string.epg_detail_error);
	}
}

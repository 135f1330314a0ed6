/*
 * Carries one check-in or rating record to and from JSON with Jackson, mapping snake_case keys
 * onto fields and leaving null values out when writing. Creation and update times travel as
 * strings through the EPG web access manager's parseDate and formatDate and are held as Date. Two
 * helpers turn the Facebook flag, category and thumb value into display text from string
 * resources, one giving a time phrase and one a comment line.
 */
package com.fenrovex.urc.epg.data;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.DateConverter;
import com.fenrovex.urc.R;
import com.fenrovex.urc.web.URCWebAccessManagerEpg;

import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class EpgCheckIn {
	/**
	 * Not mapped as fields; the created_at and updated_at methods fill and read them.
	 */
	protected Date updated_, created_;

	@JsonProperty("id")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected Long checkInId_;

	@JsonProperty("fb_id")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected Long fbId_;

	/**
	 * Client-side flag that is never read from or written to JSON; in both display helpers it
	 * takes precedence over category.
	 */
	@JsonIgnore
	protected boolean isFacebook_;

	@JsonProperty("user")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected EpgUser epgUser;

	@JsonProperty("dijit_id")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected Long dijitId_;
	@JsonProperty("dijit_root_id")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected Long dijitRootId_;
	/**
	 * Set by callers through setIsMine; its accessors are marked JsonIgnore.
	 */
	private boolean isMine_;

	/**
	 * All accessors are marked JsonIgnore, so Jackson maps the annotated fields and the date
	 * methods, not these getters and setters.
	 */
	@JsonIgnore
	public Long getDijitId() {
		return dijitId_;
	}

	@JsonIgnore
	public void setDijitId(final Long dijitId) {
		dijitId_ = dijitId;
	}

	@JsonIgnore
	public Long getDijitRootId() {
		return dijitRootId_;
	}

	@JsonIgnore
	public void setDijitRootId(final Long dijitRootId) {
		dijitRootId_ = dijitRootId;
	}

	@JsonIgnore
	public EpgUser getEpgUser() {
		return epgUser;
	}

	@JsonIgnore
	public void setEpgUser(final EpgUser epgUser) {
		this.epgUser = epgUser;
	}

	@JsonIgnore
	public Long getCheckInId() {
		return checkInId_;
	}

	@JsonIgnore
	public void setCheckInId(final Long checkInId) {
		checkInId_ = checkInId;
	}

	@JsonProperty("comment")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected String comment_;

	@JsonIgnore
	public String getComment() {
		return comment_;
	}

	@JsonIgnore
	public void setComment(final String comment) {
		comment_ = comment;
	}

	@JsonProperty("rating")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected Integer rating_;

	@JsonIgnore
	public Integer getRating() {
		return rating_;
	}

	/**
	 * Takes an int, so once it is set the rating is never null and is always written.
	 */
	@JsonIgnore
	public void setRating(final int rating) {
		rating_ = rating;
	}

	@JsonProperty("created_at")
	protected void deserializeCreated(final String created) {
		// Uses the same EPG web access manager whose formatDate writes the value back out.
		created_ = URCWebAccessManagerEpg.getInstance().parseDate(created);
	}

	@JsonProperty("created_at")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected String serializeCreated() {
		// A null created_ is passed to formatDate as it is; the key is left out only if the
		// returned string is null.
		return URCWebAccessManagerEpg.getInstance().formatDate(created_);
	}

	@JsonIgnore
	public Date getCreated() {
		return created_;
	}

	@JsonIgnore
	public void setCreated(final Date created) {
		created_ = created;
	}

	@JsonProperty("updated_at")
	protected void deserializeUpdated(final String updated) {
		updated_ = URCWebAccessManagerEpg.getInstance().parseDate(updated);
	}

	@JsonProperty("updated_at")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected String serializeUpdated() {
		return URCWebAccessManagerEpg.getInstance().formatDate(updated_);
	}

	@JsonIgnore
	public Date getUpdated() {
		return updated_;
	}

	@JsonIgnore
	public void setUpdated(final Date updated) {
		updated_ = updated;
	}

	@JsonProperty("title")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected String title_;

	@JsonIgnore
	public String getTitle() {
		return title_;
	}

	@JsonIgnore
	public void setTitle(final String title) {
		title_ = title;
	}

	@JsonProperty("episode_title")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected String episodeTitle_;

	@JsonIgnore
	public String getEpisodeTitle() {
		return episodeTitle_;
	}

	@JsonIgnore
	public void setEpisodeTitle(final String episodeTitle) {
		episodeTitle_ = episodeTitle;
	}

	@JsonProperty("showcard_url")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected String showcardUrl_;

	@JsonIgnore
	public String getShowcardUrl() {
		return showcardUrl_;
	}

	@JsonIgnore
	public void setShowcardUrl(final String showcardUrl) {
		showcardUrl_ = showcardUrl;
	}

	/**
	 * Primitive, so NON_NULL never leaves it out and 0 is written when it is unset; both display
	 * helpers read 2 as like and 1 as dislike.
	 */
	@JsonProperty("thumb")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected int thumb_;

	@JsonIgnore
	public int getThumb() {
		return thumb_;
	}

	@JsonIgnore
	public void setThumb(final int thumb) {
		thumb_ = thumb;
	}

	@JsonProperty("category")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected String category_;

	@JsonIgnore
	public String getCategory() {
		return category_;
	}

	@JsonIgnore
	public void setCategory(final String category) {
		category_ = category;
	}

	@JsonIgnore
	public Long getFbId() {
		return fbId_;
	}

	@JsonIgnore
	public void setFbId(final Long fbId) {
		fbId_ = fbId;
	}

	@JsonIgnore
	public boolean isFacebook() {
		return isFacebook_;
	}

	@JsonIgnore
	public void setFacebook(final boolean isFb) {
		isFacebook_ = isFb;
	}

	@JsonProperty("tms_id")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected String tmsId_;

	@JsonIgnore
	public String getTmsId() {
		return tmsId_;
	}

	@JsonIgnore
	public void setTmsId(final String tmsId) {
		tmsId_ = tmsId;
	}

	/**
	 * Integer rather than EpgChannel's int, so an unset ID is left out of the JSON.
	 */
	@JsonProperty("prg_svc_id")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected Integer channelId_;

	@JsonIgnore
	public Integer getChannelId() {
		return channelId_;
	}

	@JsonIgnore
	public void setChannelId(final Integer channelId) {
		channelId_ = channelId;
	}

	@JsonProperty("headend_id")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	protected String headendId_;

	@JsonIgnore
	public String getHeadendId() {
		return headendId_;
	}

	@JsonIgnore
	public void setHeadendId(final String headendId) {
		headendId_ = headendId;
	}

	@JsonIgnore
	public String getDateStringWithCategoryContext() {
		// Stays null unless a branch matches: Facebook, category "i", or category "t" with thumb 2
		// or 1.
		String replacement = null;

		if (isFacebook_) {
			// Each branch fills a resource format string with DateConverter's text for the time
			// since created_.
			replacement = String.format(ApplicationBase.getAppContext().getString(R.string.epg_liked_this_ago), DateConverter.formatTimeSince(created_));
		}
		else if ("i".equals(category_)) {
			replacement = String.format(ApplicationBase.getAppContext().getString(R.string.epg_checked_in_ago), DateConverter.formatTimeSince(created_));
		}
		else {
			// Example: category "t" with thumb 0 matches neither inner branch and returns null.
			if ("t".equals(category_)) {
				if (thumb_ == 2) {
					replacement = String.format(ApplicationBase.getAppContext().getString(R.string.epg_liked_this_ago), DateConverter.formatTimeSince(created_));
				}
				else if (thumb_ == 1) {
					replacement = String.format(ApplicationBase.getAppContext().getString(R.string.epg_disliked_this_ago), DateConverter.formatTimeSince(created_));
				}
			}
		}

		return replacement;
	}

	@JsonIgnore
	public String getCommentBasedOnCategory() {
		// Starts from the user's comment, which is kept only when none of the fixed-text cases
		// applies.
		String replacement = comment_;

		if (isFacebook_) {
			replacement = ApplicationBase.getAppContext().getString(R.string.epg_likes_this);

		}
		else if ("i".equals(category_)) {
			replacement = ApplicationBase.getAppContext().getString(R.string.epg_checked_in);
		}
		else {
			if ("t".equals(category_) && thumb_ == 2) {
				replacement = ApplicationBase.getAppContext().getString(R.string.epg_likes_this);
			}
			else if ("t".equals(category_) && thumb_ == 1) {
				replacement = ApplicationBase.getAppContext().getString(R.string.epg_dislikes_this);
			}
			else {
				// Category "t" with thumb 0 also reaches here and keeps the comment; an empty
				// comment becomes null, so callers see null for no comment.
				if (replacement != null) {
					if (replacement.isEmpty()) {
						replacement = null;
					}
				}
			}
		}

		return replacement;
	}

	@JsonIgnore
	public boolean isMine() {
		return isMine_;
	}

	@JsonIgnore
	public void setIsMine(final boolean isMine) {
		isMine_ = isMine;
	}

	public static class Results extends ArrayList<EpgCheckIn> {
		public Results() {
			super();
		}
	}
}

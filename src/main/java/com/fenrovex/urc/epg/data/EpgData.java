package com.fenrovex.urc.epg.data;

import com.fenrovex.base.DateConverter;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One guide listing: the program's tms id, and what the guide shows of it.
 */
public class EpgData implements Serializable {

	static final long serialVersionUID = 1;

	@JsonProperty("tms_id")
	protected String tmsId_;
	@JsonProperty("title")
	protected String title_;
	@JsonProperty("episode_title")
	protected String episodeTitle_;
	@JsonProperty("channel")
	protected String channelNum_;
	@JsonProperty("callsign")
	protected String callSign_;
	@JsonIgnore
	protected Date startTime_;

	/**
	 * start_time is a server time, like the other dates of the guide.
	 */
	@JsonProperty("start_time")
	protected void deserializeStartTime(long value) {
		startTime_ = new Date(DateConverter.fromServerTime(value));
	}

	public String getTmsId() {
		return tmsId_;
	}

	public String getTitle() {
		return title_;
	}

	public String getEpisodeTitle() {
		return episodeTitle_;
	}

	public String getChannelNum() {
		return channelNum_;
	}

	public String getCallSign() {
		return callSign_;
	}

	public Date getStartTime() {
		return startTime_;
	}
}

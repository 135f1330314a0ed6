/*
 * Holds an EPG user record that Jackson maps to and from JSON. The annotated fields carry user_id,
 * name, pic_url and udid directly. member_since goes through a protected setter/getter pair that
 * parses and formats the date with the shared URCWebAccessManagerEpg instance. The public
 * accessors are marked JsonIgnore, so JSON goes through the annotated fields and that pair. Two
 * helpers turn a Facebook picture URL into size variants.
 */
package com.fenrovex.urc.epg.data;

import com.fenrovex.urc.web.URCWebAccessManagerEpg;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class EpgUser implements Serializable {
	
	static final long serialVersionUID = 1;
	
	@JsonProperty("user_id")
	protected long userId_;
	
	@JsonProperty("name")
	protected String name_;
	
	@JsonProperty("pic_url")
	protected String picUrl_;
	
	@JsonProperty("udid")
	protected String udid_;
	
	protected Date memberSince_;
	
	@JsonProperty("member_since")
	protected void deserializeCreated(String val) {
		memberSince_ = URCWebAccessManagerEpg.getInstance().parseDate(val);
	};
	@JsonProperty("member_since")
	protected String serializeCreated() {
		return URCWebAccessManagerEpg.getInstance().formatDate(memberSince_);
	};
	
	@JsonIgnore public long getUserId() {
		return userId_;
	}
	@JsonIgnore public void setUserId(long userId) {
		this.userId_ = userId;
	}
	@JsonIgnore public String getName() {
		return name_;
	}
	@JsonIgnore public void setName(String name) {
		this.name_ = name;
	}
	@JsonIgnore public String getPicUrl() {
		return picUrl_;
	}
	@JsonIgnore public void setPicUrl(String picUrl) {
		this.picUrl_ = picUrl;
	}
	
	@JsonIgnore public String getUdid() {
		return udid_;
	}
	
	@JsonIgnore public void setUdid(String udid) {
		this.udid_ = udid;
	}
	
	@JsonIgnore public Date getMemberSince() {
		return memberSince_;
	}
	@JsonIgnore public void setMemberSince(Date memberSince) {
		this.memberSince_ = memberSince;
	}
	
	
	
	// FB specific junk
	@JsonIgnore protected long fbId_;
	
	@JsonIgnore public long getFbId() {
		return fbId_;
	}
	
	@JsonIgnore public void setFbId(long fbId) {
		this.fbId_ = fbId;
	}
	
	/**
	 * Only URLs containing "facebook.com" are rewritten; null and any other URL come back as
	 * stored. A facebook.com path ending "picture?type=small" loses everything from its last '?'
	 * and becomes "picture?type=large".
	 */
	@JsonIgnore public String getPicUrlLarge() {
		String ret = picUrl_;
		
		if ((ret != null) && ret.contains("facebook.com")) {
			int idx = picUrl_.lastIndexOf("?");
			// With no '?' (idx is -1), the suffix is appended to the whole URL.
			if (idx > 0) {
				ret = ret.substring(0, idx);  // skip the query
			}
			ret += "?type=large";
		}
		
		return ret;
	}

	/**
	 * Same rewrite as getPicUrlLarge, but it asks for a 200 by 200 picture instead of the large
	 * size.
	 */
	@JsonIgnore public String getPicUrlSquare() {
		String ret = picUrl_;
		
		if ((ret != null) && ret.contains("facebook.com")) {
			int idx = picUrl_.lastIndexOf("?");
			if (idx > 0) {
				ret = ret.substring(0, idx);  // skip the query
			}
			ret += "?width=200&height=200";
		}
		
		return ret;
	}
	
	
}

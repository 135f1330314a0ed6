/*
 * Holds one channel from guide data, mapped by Jackson from JSON keys such as prg_svc_id and
 * channel. Identity is the numeric channel ID alone, while order follows the channel number,
 * compared as a number when it parses and as text otherwise; Results sorts a list in that order.
 */
package com.fenrovex.urc.epg.data;

import java.util.ArrayList;
import java.util.Collections;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * EpgChannel
 * POJO for holding channel data
 */
public class EpgChannel implements Comparable<EpgChannel> {
    @JsonProperty("prg_svc_id")
    protected int channelId_ = 0;
    
    /**
     * Read and written only through the channel property accessors, so that the setter can derive
     * sortHint_.
     */
    @JsonIgnore
    protected String channelNum_ = null;
    @JsonProperty("name")
    protected String name_ = null;
    @JsonProperty("callsign")
    protected String callSign_ = null;
    @JsonProperty("station_type")
    protected String type_ = null;
    @JsonProperty("timezone")
    protected String timezone_ = null;
    @JsonProperty("image_url")
    protected String imageUrl_ = null;
    @JsonProperty("lang1")
    protected String lang1_ = null;
    @JsonProperty("lang2")
    protected String lang2_ = null;

    /**
     * -1 marks a channel number that is not numeric; compareTo treats any negative value the same
     * way.
     */
    @JsonIgnore
    protected float sortHint_ = -1;

    public int getChannelId() {
        return channelId_;
    }
    public void setChannelId(int id) {
        channelId_ = id;
    }

    @JsonProperty("channel")
    public String getChannelNum() {
        return channelNum_;
    }
    @JsonProperty("channel")
    public void setChannelNum(String number) {
        channelNum_ = number;

        // "7.1" gives 7.1. A non-numeric or missing value leaves sortHint_ unchanged, so it stays
        // -1 unless an earlier call parsed one.
        try {
            sortHint_ = Float.parseFloat(channelNum_);
        }
        catch (NumberFormatException | NullPointerException ignored) {}
    }

    public String getName() {
        return name_;
    }
    public void setName(String name) {
        name_ = name;
    }

    public String getCallSign() {
        return callSign_;
    }
    public void setCallSign(String callSign) {
        callSign_ = callSign;
    }

    public String getType() {
        return type_;
    }
    public void setType(String type) {
        type_ = type;
    }

    public String getTimezone() {
        return timezone_;
    }
    public void setTimezone(String timezone) {
        timezone_ = timezone;
    }

    public String getImageUrl() {
        return imageUrl_;
    }
    public void setImageUrl(String imageUrl) {
        imageUrl_ = imageUrl;
    }

    public String getLang1() {
        return lang1_;
    }
    public void setLang1(String lang1) {
        lang1_ = lang1;
    }

    public String getLang2() {
        return lang2_;
    }
    public void setLang2(String lang2) {
        lang2_ = lang2;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        // Equality uses channelId_ alone, matching hashCode; the channel number plays no part.
        if (object instanceof EpgChannel) {
            EpgChannel compare = (EpgChannel) object;
            result = (channelId_ == compare.channelId_);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(channelId_);
    }

    @Override
    public int compareTo(EpgChannel another) {
        int result = 0;

        // Example: "7.1" and "12" compare as 7.1 < 12 and give -1, where text order would put "12"
        // first. If either side lacks a hint, the raw strings are compared, and if either string
        // is null the result is 0, so such channels tie even when equals says they differ.
        if (sortHint_ >= 0 && another.sortHint_ >= 0) {
            if (sortHint_ > another.sortHint_) {
                result = 1;
            }
            else if (sortHint_ < another.sortHint_) {
                result = -1;
            }
        }
        else if (channelNum_ != null && another.channelNum_ != null) {
            result = channelNum_.compareTo(another.channelNum_);
        }

        return result;
    }

    public static class Results extends ArrayList<EpgChannel> {
        public final void sort() {
            // Sorts in place; Collections.sort is stable, so tied channels keep their list order.
            Collections.sort(this);
        }
    }
}

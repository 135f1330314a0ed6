/*
 * Carries a start and an end date that travel in JSON as long values under start_date and
 * end_date. Both directions pass through DateConverter, while callers work with Date objects.
 */
package com.fenrovex.urc.epg.data;

import com.fenrovex.base.DateConverter;

import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class EpgGuideDateRange {

    @JsonIgnore
    protected Date startDate_ = null;
    @JsonIgnore
    protected Date endDate_ = null;
    
    @JsonProperty("start_date")
    protected void deserializeStartDate(long value) 
    {
        startDate_ = new Date(DateConverter.fromServerTime(value));
    }
    @JsonProperty("start_date")
    protected long serializeStartDate() 
    {
        // A missing date is written as 0, and reading that 0 back still builds a Date, so a null
        // date does not survive a round trip.
        return (startDate_ != null) ? DateConverter.toServerTime(startDate_.getTime()) : 0;
    }
    @JsonProperty("end_date")
    protected void deserializeEndDate(long value) 
    {
        endDate_ = new Date(DateConverter.fromServerTime(value));
    }
    @JsonProperty("end_date")
    protected long serializeEndDate() 
    {
        return (endDate_ != null) ? DateConverter.toServerTime(endDate_.getTime()) : 0;
    }
    public Date getStartDate() 
    {
        return startDate_;
    }
    public void setStartDate(Date startDate) 
    {
        startDate_= startDate;
    }
    public Date getEndDate() 
    {
        return endDate_;
    }
    public void setEndDate(Date endDate) 
    {
        endDate_= endDate;
    }

    /**
     * Named list type so that a JSON array of ranges can be deserialized into one typed list.
     */
    public static class Results extends ArrayList<EpgGuideDateRange>
    {

    }
}

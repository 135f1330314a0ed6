/*
 * Describes a headend read from JSON and stored through the Codable encoder and decoder. The
 * headend type travels as a one-letter code that deserializeType and serializeType convert to and
 * from HeadendType, and both the JSON path and the coder path go through these two methods. The
 * postal code is kept out of JSON but is written and read by the coder. Equality and hashing use
 * id, location, name and type, and leave out the postal code.
 */
package com.fenrovex.urc.epg.data;

import com.fenrovex.coding.Codable;
import com.fenrovex.coding.Decoder;
import com.fenrovex.coding.Encoder;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * This object describes the headend.
 *
 */
public class EpgHeadend implements Codable
{
    public enum HeadendType
    {
        UNKNOWN, CABLE, SATELLITE
    };

    @JsonProperty("headend_id")
    protected String headendId_ = null;
    @JsonIgnore
    protected HeadendType type_ = HeadendType.UNKNOWN;
    @JsonProperty("name")
    protected String name_  = null;
    @JsonProperty("location")
    protected String location_  = null;
    @JsonIgnore
    protected String postalCode_ = null;

    /**
     * Only "c" and "s" are recognized; any other value, including null, sets UNKNOWN.
     */
    @JsonProperty("headend_type")
    protected void deserializeType(String type)
    {
        if ("c".equals(type))
        {
            type_ = HeadendType.CABLE;
        }
        else if ("s".equals(type))
        {
            type_ = HeadendType.SATELLITE;
        }
        else
        {
            type_ = HeadendType.UNKNOWN;
        }
    }
    /**
     * UNKNOWN is written as null, so an unrecognized type reads back as UNKNOWN.
     */
    @JsonProperty("headend_type")
    protected String serializeType()
    {
        String result = null;
        
        switch (type_)
        {
        case CABLE:     result = "c"; break;
        case SATELLITE: result = "s"; break;
        default:        result = null; break;
        }
        
        return result;
    }

    public String getHeadendId() 
    {
        return headendId_;
    }
    public void setHeadendId(String headendId) 
    {
        headendId_ = headendId;
    }
    public HeadendType getType()
    {
        return type_;
    }
    public void setType(HeadendType type)
    {
        type_ = type;
    }
    public String getName() 
    {
        return name_;
    }
    public void setName(String name) 
    {
        name_ = name;
    }
    public String getLocation() 
    {
        return location_;
    }
    public void setLocation(String location) 
    {
        location_ = location;
    }
    @JsonIgnore
    public String getPostalCode()
    {
        return postalCode_;
    }
    @JsonIgnore
    public void setPostalCode(String postalCode)
    {
        postalCode_ = postalCode;
    }
    
    /**
     * Returns null when no name is set.
     */
    @Override
    public String toString()
    {
        return getName();
    }
    
    /**
     * Covers the same four fields that equals compares, so equal headends hash alike. Because
     * postalCode_ is left out, two headends that differ only in postal code are still equal.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((headendId_ == null) ? 0 : headendId_.hashCode());
        result = prime * result + ((location_ == null) ? 0 : location_.hashCode());
        result = prime * result + ((name_ == null) ? 0 : name_.hashCode());
        result = prime * result + ((type_ == null) ? 0 : type_.hashCode());
        
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof EpgHeadend))
        {
            return false;
        }
        // Each field pair is compared null-safely: two nulls count as equal, while a null against
        // a value does not.
        EpgHeadend other = (EpgHeadend) obj;
        if (headendId_ == null)
        {
            if (other.headendId_ != null)
            {
                return false;
            }
        }
        else if (!headendId_.equals(other.headendId_))
        {
            return false;
        }
        if (location_ == null)
        {
            if (other.location_ != null)
            {
                return false;
            }
        }
        else if (!location_.equals(other.location_))
        {
            return false;
        }
        if (name_ == null)
        {
            if (other.name_ != null)
            {
                return false;
            }
        }
        else if (!name_.equals(other.name_))
        {
            return false;
        }
        if (type_ == null)
        {
            if (other.type_ != null)
            {
                return false;
            }
        }
        else if (!type_.equals(other.type_))
        {
            return false;
        }
        return true;
    }

    /**
     * This is the Codable implementation
     */

    @Override
    public void encodeWithCoder(Encoder coder)
    {
        // Each value is stored under its own key, and decodeWithDecoder must read back those same
        // keys. The type goes through serializeType, so it is stored as the same one-letter code
        // used in JSON.
        coder.encodeString(headendId_, "EpgHeadendId");
        coder.encodeString(serializeType(), "EpgHeadendType");
        coder.encodeString(name_, "EpgHeadendName");
        coder.encodeString(location_, "EpgHeadendLocation");
        coder.encodeString(postalCode_, "EpgHeadendPostalCode");
    }
    
    
    @Override
    public void decodeWithDecoder(Decoder coder)
    {
        headendId_ = coder.decodeString("EpgHeadendId");
        // Reusing deserializeType means a missing or unknown stored code decodes as UNKNOWN.
        deserializeType(coder.decodeString("EpgHeadendType"));        
        name_ = coder.decodeString("EpgHeadendName");
        location_ = coder.decodeString("EpgHeadendLocation");
        postalCode_ = coder.decodeString("EpgHeadendPostalCode");
    }
    
    /**
     * Named list type for deserializing a JSON array of headends.
     */
    public static class Results extends ArrayList<EpgHeadend>
    {
        
    }
}

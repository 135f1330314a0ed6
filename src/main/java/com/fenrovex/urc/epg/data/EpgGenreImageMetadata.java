/*
 * Maps a genre id to an image URL from JSON, and collects such entries in a list that can be
 * indexed by id for lookups.
 */
package com.fenrovex.urc.epg.data;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class EpgGenreImageMetadata 
{
    @JsonProperty("id")
    protected int id_ = 0;
    @JsonProperty("image_url")
    protected String url_ = null;
    
    public int getId() 
    {
        return id_;
    }
    public void setId(int id) 
    {
        id_ = id;
    }
    public String getImageUrl()
    {
        return url_;
    }
    public void setImageUrl(String url)
    {
        url_ = url;
    }
    
    public static class Results extends ArrayList<EpgGenreImageMetadata>
    {
        /**
         * Kept out of JSON and filled only by buildIndex, so entries added to the list afterwards
         * are invisible to getById until buildIndex runs again.
         */
        @JsonIgnore
        protected final TIntObjectHashMap<EpgGenreImageMetadata> genreMap_ = new TIntObjectHashMap<>();

        /**
         * Build the internal index. This should be called after objects have been deserialized
         */
        final public void buildIndex()
        {
            for (int i=0; i<size(); i++)
            {
                EpgGenreImageMetadata genre = get(i);
                // A later entry with the same id replaces the earlier one in the index.
                genreMap_.put(genre.getId(), genre);
            }
        }
        
        /**
         * Returns the genre with the specified id.
         */
        final public EpgGenreImageMetadata getById(int id) 
        {
            // Returns null when the id was never indexed.
            return genreMap_.get(id);
        }
    }

}

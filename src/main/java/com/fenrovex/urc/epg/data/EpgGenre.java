package com.fenrovex.urc.epg.data;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * This object describes a genre.
 *
 */
public class EpgGenre 
{
    @JsonProperty("id")
    protected int id_ = 0;
    @JsonProperty("name")
    protected String name_ = null;

    public int getId() 
    {
        return id_;
    }
    public void setId(int id) 
    {
        id_ = id;
    }
    public String getName() 
    {
        return name_;
    }
    public void setName(String name) 
    {
        name_ = name;
    }

    /**
     * A deserialized genre list with an id index. getById finds nothing until buildIndex has run.
     */
    public static class Results extends ArrayList<EpgGenre>
    {
        /*
         * Index
         */
        @JsonIgnore
        protected final TIntObjectHashMap<EpgGenre> genreMap_ = new TIntObjectHashMap<>();
        
        /**
         * Build the internal index. This should be called after objects have been deserialized
         */
        final public void buildIndex()
        {
            for (int i=0; i<size(); i++)
            {
                EpgGenre genre = get(i);
                // With duplicate ids the later entry wins. Entries added after this call stay
                // unindexed until it runs again.
                genreMap_.put(genre.getId(), genre);
            }
        }
        
        /**
         * Returns the genre with the specified id.
         */
        final public EpgGenre getById(int id)
        {
            // Returns null for an id that is not indexed.
            return genreMap_.get(id);
        }
    }

}

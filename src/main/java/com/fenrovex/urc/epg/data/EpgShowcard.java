/*
 * Models one program's details as read from JSON, including rating, episode, game, date, image and
 * cast-and-crew fields. Dates travel as long values converted through DateConverter. The combined
 * cast_crew array lands in castCrew_, and createCastAndCrewArrays then splits it into the lists
 * that getCast and getCrew return. The images list is what EpgShowcardImageMetadata.getCrewImage
 * searches for a member's picture.
 */
package com.fenrovex.urc.epg.data;

import com.fenrovex.base.DateConverter;

import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * This is the showcard (a single program).
 *
 */
public class EpgShowcard {

    /**
     * These fields have no initializer, so both ids are 0 until JSON or the setters fill them.
     */
    @JsonProperty("dijit_id")
    protected long dijitId_;
    @JsonProperty("dijit_root_id")
    protected long dijitRootId_;

    @JsonProperty("showcard_id")
    protected String showcardId_ = null;
    @JsonProperty("rating")
    protected String rating_ = null;
    @JsonProperty("subrating")
    protected String subrating_ = null;

    @JsonIgnore
    protected Date originalAirDate_ = null;

    @JsonProperty("episode_number")
    protected String episodeNumber_ = null;
    @JsonProperty("episode_season")
    protected String episodeSeason_ = null;
    @JsonIgnore
    protected Date gameDate_ = null;
    @JsonProperty("game_timezone")
    protected String gameTimezone_ = null;
    @JsonProperty("game_season")
    protected String gameSeason_ = null;
    @JsonProperty("game_team1")
    protected String gameTeam1_ = null;
    @JsonProperty("game_team2")
    protected String gameTeam2_ = null;
    @JsonProperty("title")
    protected String title_ = null;
    @JsonProperty("description")
    protected String showDescription_ = null;
    @JsonProperty("episode_desc")
    protected String episodeDescription_ = null;
    @JsonProperty("url")
    protected String url_ = null;
    @JsonProperty("release_year")
    protected String releaseYear_;
    
    /**
     * Filled only by JSON and read in this class only by createCastAndCrewArrays; no accessor
     * exposes it.
     */
    @JsonProperty("cast_crew")
    ArrayList<EpgCrewMember> castCrew_ = new ArrayList<>();
    
    /**
     * Kept out of JSON and empty until createCastAndCrewArrays runs, so getCast and getCrew return
     * empty lists right after deserialization.
     */
    @JsonIgnore
    ArrayList<EpgCrewMember> cast_ = new ArrayList<>();
    @JsonIgnore
    ArrayList<EpgCrewMember> crew_ = new ArrayList<>();
    
    /**
     * During deserialization each image's width setter derives its size type. getCrewImage needs
     * every image here to have a non-null category.
     */
    @JsonProperty("images")
    ArrayList<EpgShowcardImageMetadata> images_ = new ArrayList<>();

    @JsonProperty("orig_air_date")
    protected void deserializeOriginalAirDate(long value) 
    {
        originalAirDate_ = new Date(DateConverter.fromServerTime(value));
    }
    @JsonProperty("orig_air_date")
    protected long serializeOriginalAirDate() 
    {
        // A null date is written as 0, and reading 0 back yields a non-null Date, so absence is
        // not preserved.
        return (originalAirDate_ != null) ? DateConverter.toServerTime(originalAirDate_.getTime()) : 0;
    }
    
    @JsonProperty("game_date")
    protected void deserializeGameDate(long value) 
    {
        gameDate_ = new Date(DateConverter.fromServerTime(value));
    }
    @JsonProperty("game_date")
    protected long serializeGameDate() 
    {
        // Uses the same convention as the air date: a null date writes 0.
        return (gameDate_ != null) ? DateConverter.toServerTime(gameDate_.getTime()) : 0;
    }
    
    public long getDijitId()
    {
        return dijitId_;
    }
    public void setDijitId(long dijitId)
    {
        dijitId_ = dijitId;
    }
    
    public long getDijitRootId()
    {
        return dijitRootId_;
    }
    public void setDijitRootId(long dijitRootId)
    {
        dijitRootId_ = dijitRootId;
    }
    
    public String getShowcardId() 
    {
        return showcardId_;
    }
    public void setShowcardId(String showcardId) 
    {
        showcardId_ = showcardId;
    }
    public String getRating() 
    {
        return rating_;
    }
    public void setRating(String rating) 
    {
        rating_ = rating;
    }
    public String getSubrating() 
    {
        return subrating_;
    }
    public void setSubrating(String subrating) 
    {
        subrating_ = subrating;
    }
    public Date getOriginalAirDate() 
    {
        return originalAirDate_;
    }
    public void setOriginalAirDate(Date originalAirDate) 
    {
        originalAirDate_ = originalAirDate;
    }
    public String getEpisodeNumber() 
    {
        return episodeNumber_;
    }
    public void setEpisodeNumber(String episodeNumber) 
    {
        episodeNumber_ = episodeNumber;
    }
    public String getEpisodeSeason() 
    {
        return episodeSeason_;
    }
    public void setEpisodeSeason(String episodeSeason) 
    {
        episodeSeason_ = episodeSeason;
    }
    public Date getGameDate() 
    {
        return gameDate_;
    }
    public void setGameDate(Date gameDate) 
    {
        gameDate_ = gameDate;
    }
    public String getGameTimezone() 
    {
        return gameTimezone_;
    }
    public void setGameTimezone(String gameTimezone) 
    {
        gameTimezone_ = gameTimezone;
    }
    public String getGameSeason() 
    {
        return gameSeason_;
    }
    public void setGameSeason(String gameSeason) 
    {
        gameSeason_ = gameSeason;
    }
    public String getGameTeam1() 
    {
        return gameTeam1_;
    }
    public void setGameTeam1(String gameTeam1) 
    {
        gameTeam1_ = gameTeam1;
    }
    public String getGameTeam2() 
    {
        return gameTeam2_;
    }
    public void setGameTeam2(String gameTeam2) 
    {
        gameTeam2_ = gameTeam2;
    }
    public String getTitle() 
    {
        return title_;
    }
    public void setTitle(String title) 
    {
        title_ = title;
    }
    public String getShowDescription() 
    {
        return showDescription_;
    }
    public void setShowDescription(String showDescription) 
    {
        showDescription_ = showDescription;
    }
    public String getEpisodeDescription() 
    {
        return episodeDescription_;
    }
    public void setEpisodeDescription(String episodeDescription) 
    {
        episodeDescription_ = episodeDescription;
    }
    public String getUrl() 
    {
        return url_;
    }
    public void setUrl(String url) 
    {
        url_ = url;
    }
    public String getReleaseYear()
    {
        return releaseYear_;
    }
    public void setReleaseYear(String releaseYear)
    {
        releaseYear_ = releaseYear;
    }

    /**
     * Returns the live list, so changes made by the caller alter this showcard's cast.
     */
    public ArrayList<EpgCrewMember> getCast() 
    {
        return cast_;
    }
    /**
     * A later createCastAndCrewArrays call appends to a list set here rather than replacing it.
     */
    public void setCast(ArrayList<EpgCrewMember> cast) 
    {
        cast_ = cast;
    }
    public ArrayList<EpgCrewMember> getCrew() 
    {
        return crew_;
    }
    public void setCrew(ArrayList<EpgCrewMember> crew) 
    {
        crew_ = crew;
    }

    public ArrayList<EpgShowcardImageMetadata> getImages()
    {
        return images_;
    }
    public void setImages(ArrayList<EpgShowcardImageMetadata> images)
    {
        images_ = images;
    }
    
    /*
     * Splits the deserialized cast/crew list into the cast and crew lists.
     */
    public void createCastAndCrewArrays()
    {
        // Each call appends to the existing cast_ and crew_, so it should run once per
        // deserialized showcard, and members keep their castCrew_ order. For example, three
        // entries with is_cast true, false, true give a cast of the first and third members and a
        // crew of the second.
        for (int i=0; i<castCrew_.size(); i++)
        {
            EpgCrewMember crewMember = castCrew_.get(i);
            if (crewMember.isCast() == true)
                cast_.add(crewMember);
            else
                crew_.add(crewMember);
        }
        
        // Shrinks each backing array to the number of members it now holds.
        cast_.trimToSize();
        crew_.trimToSize();
    }
}

/*
 * Holds one cast or crew entry of a program as read from JSON, with each annotated field bound to
 * its named key, and builds a display name from whichever name parts are present. Identity rests
 * on the person id alone, and callers attach a showcard image because that field is kept out of
 * JSON.
 */
package com.fenrovex.urc.epg.data;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class EpgCrewMember
{
    @JsonProperty("person_id")
    protected String personId_ = null;
    @JsonProperty("first_name")
    protected String firstName_ = null;
    @JsonProperty("last_name")
    protected String lastName_ = null;
    @JsonProperty("full_name")
    protected String fullName_ = null;
    @JsonProperty("role")
    protected String role_ = null;
    @JsonProperty("character_name")
    protected String characterName_ = null;
    /**
     * There is no setter, so JSON binds this field directly; createCastAndCrewArrays in
     * EpgShowcard reads it through isCast to sort members into cast or crew.
     */
    @JsonProperty("is_cast")
    protected boolean cast_ = false;
    
    @JsonIgnore
    protected EpgShowcardImageMetadata showcardImage_;
    
    public String getPersonId()
    {
        return personId_;
    }
    public void setPersonId(String personId)
    {
        personId_ = personId;
    }
    public String getFirstName()
    {
        return firstName_;
    }
    public void setFirstName(String firstName)
    {
        firstName_ = firstName;
    }
    public String getLastName()
    {
        return lastName_;
    }
    public void setLastName(String lastName)
    {
        lastName_ = lastName;
    }

    public String getFullName()
    {
        return fullName_;
    }
    public void setFullName(String fullName)
    {
        fullName_ = fullName;
    }
    
    /**
     * Prefers the full name, then first and last joined by one space, then whichever single part
     * is set. For example a null full name with first "A" and last "B" gives "A B", and all three
     * null gives null. Ignored by JSON so it is not written out as a property.
     */
    @JsonIgnore
    public String getDisplayName()
    {
        String displayName = getFullName();
        if (displayName == null)
        {
            if (getFirstName() != null && getLastName() != null)
                displayName = getFirstName() + " " + getLastName();
            else if (getFirstName() != null)    // no last name
                displayName = getFirstName();
            else
                displayName = getLastName();
        }
        
        return displayName;
    }

    public String getRole()
    {
        return role_;
    }
    public void setRole(String role)
    {
        role_ = role;
    }
    public String getCharacterName()
    {
        return characterName_;
    }
    public void setCharacterName(String characterName)
    {
        characterName_ = characterName;
    }
    public boolean isCast()
    {
        return cast_;
    }
    
    @Override
    public boolean equals(Object other) 
    {
        // Two members whose ids are both null are equal, so entries without an id collapse
        // together in sets and maps. hashCode follows the same rule by returning 0 for a null id.
        if (other instanceof EpgCrewMember) 
        {
            final EpgCrewMember otherMember = (EpgCrewMember) other;
            return (personId_ == null && otherMember.personId_ == null) ||
                   (personId_ != null && personId_.equals(otherMember.personId_));
        } 
        
        return false;
    }

    @Override
    public int hashCode()
    {
        return personId_ == null ? 0 : personId_.hashCode();
    }
    
    public EpgShowcardImageMetadata getShowcardImage()
    {
        return showcardImage_;
    }
    public void setShowcardImage(EpgShowcardImageMetadata showcardImage)
    {
        showcardImage_ = showcardImage;
    }
}

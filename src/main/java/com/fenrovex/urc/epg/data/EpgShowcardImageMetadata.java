/*
 * Describes one program image from JSON and ranks images by a size type derived from their width.
 * The JSON width passes through setWidth, which gets the matching type from ImageType.fromWidth,
 * and isLargerThan compares those types by their numeric values. getCrewImage walks a showcard's
 * images, keeps the cast photos whose caption contains a member's names, and picks one by category
 * and size.
 */
package com.fenrovex.urc.epg.data;

import com.fenrovex.base.Logger;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class EpgShowcardImageMetadata
{
    /**
     * These constants are matched against category_ by exact, case-sensitive string equality.
     */
    public static final String EPG_IMAGE_CATEGORY_BANNER                  = "Banner";
    public static final String EPG_IMAGE_CATEGORY_BOX_ART                 = "Box Art";
    public static final String EPG_IMAGE_CATEGORY_CAST_ENSEMBLE          = "Cast Ensemble";
    public static final String EPG_IMAGE_CATEGORY_CAST_IN_CHARACTER       = "Cast in Character";
    public static final String EPG_IMAGE_CATEGORY_MOVIE_BOX_ART           = "Movie Box Art";
    public static final String EPG_IMAGE_CATEGORY_MOVIE_BOX_ART_THUMBNAIL = "Movie Box Art Thumbnail";
    public static final String EPG_IMAGE_CATEGORY_MOVIE_STILL             = "Movie Still";
    public static final String EPG_IMAGE_CATEGORY_MOVIE_STILL_THUMBNAIL   = "Movie Still Thumbnail";
    public static final String EPG_IMAGE_CATEGORY_PROGRAM_LOGO            = "Program Logo";

    private static final String TAG = EpgShowcardImageMetadata.class.getName();
            
    /**
     * Each single size is one bit, with vertical on 1, 4, 16, 64 and horizontal on 2, 8, 32, 128.
     * Comparing values therefore ranks by tier first, and within a tier horizontal ranks above
     * vertical. The combined entries OR the two bits of a tier, so Small is 3 and Large2 is 192.
     * fromWidth never returns a combined entry.
     */
    public static enum ImageType
    {
        NONE            (0),
        
        SHOWCARD_SMALL_V  (1),
        SHOWCARD_MEDIUM_V (4),
        SHOWCARD_LARGE_V  (16),
        SHOWCARD_LARGE_2V (64),

        SHOWCARD_SMALL_H  (2),
        SHOWCARD_MEDIUM_H (8),
        SHOWCARD_LARGE_H  (32),
        SHOWCARD_LARGE_2H (128),
        
        SHOWCARD_Small  (SHOWCARD_SMALL_H.getValue() | SHOWCARD_SMALL_V.getValue()),
        SHOWCARD_Medium (SHOWCARD_MEDIUM_H.getValue() | SHOWCARD_MEDIUM_V.getValue()),
        SHOWCARD_Large  (SHOWCARD_LARGE_H.getValue() | SHOWCARD_LARGE_V.getValue()),
        SHOWCARD_Large2 (SHOWCARD_LARGE_2H.getValue() | SHOWCARD_LARGE_2V.getValue()),
        
        ;
        
        private final int value;
        
        private ImageType(int value)
        {
            this.value = value;
        }

        /**
         * @return the value
         */
        public final int getValue()
        {
            return value;
        }
        
        /**
         * Only the eight listed widths are recognized. Any other width, including 0, logs a
         * warning and gives NONE, whose value 0 ranks below every real size. For example, 720
         * gives SHOWCARD_LARGE_H with value 32.
         */
        static public ImageType fromWidth(int width) 
        {
            ImageType imageType = NONE;
            
            switch (width) {
            case 135:   imageType = SHOWCARD_SMALL_V; break;
            case 270:   imageType = SHOWCARD_MEDIUM_V; break;
            case 540:   imageType = SHOWCARD_LARGE_V; break;
            case 1080:  imageType = SHOWCARD_LARGE_2V; break;

            case 180:   imageType = SHOWCARD_SMALL_H; break;
            case 360:   imageType = SHOWCARD_MEDIUM_H; break;
            case 720:   imageType = SHOWCARD_LARGE_H; break;
            case 1440:  imageType = SHOWCARD_LARGE_2H; break;
            
            default:    Logger.warn(TAG, String.format("****unknown image type with width %d", width));
            }

            return imageType;
        }
    };
    
    @JsonIgnore
    protected ImageType type_ = ImageType.NONE;
    @JsonProperty("url")
    protected String url_ = null;
    @JsonProperty("category")
    protected String category_ = null;
    @JsonProperty("credit_line")
    protected String credit_ = null;
    @JsonProperty("caption")
    protected String caption_ = null;
    
    /**
     * Kept out of JSON at the field because the annotated getWidth and setWidth carry the width.
     * Deserialization therefore goes through setWidth, which also sets type_.
     */
    @JsonIgnore
    protected int width_ = 0;
    @JsonProperty("height")
    protected int height_ = 0;

    public ImageType getType() 
    {
        return type_;
    }
    public void setType(ImageType type) 
    {
        type_ = type;
    }
    public String getUrl() 
    {
        return url_;
    }
    public void setUrl(String url) 
    {
        url_ = url;
    }
    public String getCategory()
    {
        return category_;
    }
    public void setCategory(String category)
    {
        category_ = category;
    }
    public String getCredit()
    {
        return credit_;
    }
    public void setCredit(String credit)
    {
        credit_ = credit;
    }
    public String getCaption()
    {
        return caption_;
    }
    public void setCaption(String caption)
    {
        caption_ = caption;
    }
    
    /**
     * Setting a width overwrites any earlier setType. setType in turn leaves width_ alone, and the
     * height plays no part in the type.
     */
    @JsonProperty("width")
    public void setWidth(int width) 
    {
        width_ = width;
        type_ = ImageType.fromWidth(width);
    }
    @JsonProperty("width")
    public int getWidth()
    {
        return width_;
    }

    public int getHeight()
    {
        return height_;
    }
    public void setHeight(int height)
    {
        height_ = height;
    }
    
    /**
     * Is this image larger than the parameter.
     * @param image
     * @return true if type_ is larger than image.type_
     */
    public boolean isLargerThan(EpgShowcardImageMetadata image)
    {
        // The comparison is strict, so two images of the same type are not larger than each other,
        // and image must be non-null. For example, MEDIUM_V (4) is larger than SMALL_H (2).
        return type_.getValue() > image.type_.getValue();
    }
    
    /**
     * Return the best headshot (if any) for the crew member (cast or otherwise).
     */
    public static EpgShowcardImageMetadata getCrewImage(EpgCrewMember crewMember, EpgShowcard showcard)
    {
        EpgShowcardImageMetadata crewMemberImage = null;
        
        // Every image must have a non-null category, because equals is called on it directly.
        for (EpgShowcardImageMetadata image: showcard.getImages())
        {
            boolean castEnsemble   = image.getCategory().equals(EPG_IMAGE_CATEGORY_CAST_ENSEMBLE);
            boolean crewMemberShot = image.getCategory().equals(EPG_IMAGE_CATEGORY_CAST_IN_CHARACTER);

            // Get the first name
            String firstName = crewMember.getFirstName();
            
            // Get the last name
            String lastName = crewMember.getLastName();

            // We have a match if the caption contains the person's first and last name (where known).
            if ((castEnsemble == true || crewMemberShot == true) && image.getCaption() != null)
            {
                // A null or empty name part is not checked, so a member with neither name matches
                // every cast photo that has a caption. Matching is a case-sensitive substring
                // search.
                boolean nameMatch = true;    // until proven otherwise
                if (firstName != null && firstName.length() > 0 && (image.getCaption().indexOf(firstName) < 0))
                    nameMatch = false;
                if (lastName != null && lastName.length() > 0 && (image.getCaption().indexOf(lastName) < 0))
                    nameMatch = false;
                
                if (nameMatch == true)
                {
                    // The first match is kept, and later ones replace it only by the rules below,
                    // so an image of equal size keeps the earlier one. For example, an ensemble
                    // LARGE_H (32), then an in-character MEDIUM_V (4), then an in-character
                    // SMALL_H (2) ends with the SMALL_H shot. With no match the result stays null.
                    if (crewMemberImage == null)
                    {
                        crewMemberImage = image;
                    }
                    else if (crewMemberImage.getCategory().equals(EPG_IMAGE_CATEGORY_CAST_IN_CHARACTER))
                    {
                        // we have a crew member shot. Only a smaller crew member shot replaces it.
                        if ((crewMemberShot == true) && (crewMemberImage.isLargerThan(image) == true))
                            crewMemberImage = image;
                    }
                    else
                    {
                        // a crew member shot or a smaller cast ensemble replaces a cast ensemble
                        if ((crewMemberShot == true) || (crewMemberImage.isLargerThan(image) == true))
                            crewMemberImage = image;
                    }
                }
            }
        }
        
        return crewMemberImage;
    }    
}

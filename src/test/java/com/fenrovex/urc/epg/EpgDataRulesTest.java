/*
 * Checks the rules the guide's data classes apply to parsed server JSON. The rules covered are
 * channel ordering, genre lookup by id, choice of crew images, headend type codes and
 * encode/decode, check-in texts, resizing of picture URLs, image type by width, and dates carried
 * in seconds. Each test parses small JSON literals through parse and asserts on the resulting
 * objects; setUp resets singletons first.
 */
package com.fenrovex.urc.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenrovex.coding.Decoder;
import com.fenrovex.coding.Encoder;
import com.fenrovex.net.JsonParser;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.epg.data.EpgChannel;
import com.fenrovex.urc.epg.data.EpgCheckIn;
import com.fenrovex.urc.epg.data.EpgCrewMember;
import com.fenrovex.urc.epg.data.EpgGenre;
import com.fenrovex.urc.epg.data.EpgGuideDateRange;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.epg.data.EpgShowcard;
import com.fenrovex.urc.epg.data.EpgShowcardImageMetadata;
import com.fenrovex.urc.epg.data.EpgShowcardImageMetadata.ImageType;
import com.fenrovex.urc.epg.data.EpgUser;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpgDataRulesTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    /**
     * Lets test JSON be written with single quotes: every ' becomes " before the text is turned
     * into UTF-8 bytes for the parser.
     */
    private static <T> T parse(Class<T> type, String json) throws Exception {
        return new JsonParser<T>(type).parse(json.replace('\'', '"').getBytes("UTF-8"));
    }

    @Test
    public void channelsSortNumericallyWhenBothHaveNumbers() throws Exception {
        EpgChannel.Results channels = parse(EpgChannel.Results.class, "[{'channel':'10'},{'channel':'9'},{'channel':'7.1'},{'channel':'ABC'},{'channel':'AAA'}]");
        channels.sort();
        String order = "";
        for (EpgChannel channel : channels) {
            order += channel.getChannelNum() + " ";
        }
        // The numeric channels come first in numeric order, 7.1, 9, 10, where a string order would
        // put "10" before "9". The text names follow alphabetically, so AAA moves ahead of ABC.
        assertEquals("7.1 9 10 AAA ABC ", order);
        // A null channel stays null rather than becoming text.
        assertNull(parse(EpgChannel.Results.class, "[{'channel':null}]").get(0).getChannelNum());
    }

    @Test
    public void genreIndexFindsOnlyAfterItIsBuilt() throws Exception {
        EpgGenre.Results genres = parse(EpgGenre.Results.class, "[{'id':3,'name':'News'},{'id':3,'name':'Drama'}]");
        // Lookup by id finds nothing until buildIndex runs. With two genres sharing id 3, the
        // later one, Drama, is what the built index returns.
        assertNull(genres.getById(3));
        genres.buildIndex();
        assertEquals("Drama", genres.getById(3).getName());
    }

    @Test
    public void crewMemberImagePrefersTheirOwnSmallestShot() throws Exception {
        EpgShowcard showcard = parse(EpgShowcard.class, "{'cast_crew':[{'first_name':'Ann','last_name':'Lee','is_cast':true},"
                + "{'first_name':'Tom','last_name':'Park','is_cast':true}],'images':["
                + "{'category':'Cast Ensemble','caption':'Ann Lee and others','width':720},"
                + "{'category':'Cast in Character','caption':'Ann Lee','width':540},"
                + "{'category':'Cast in Character','caption':'Ann Lee','width':135},"
                + "{'category':'Banner','caption':'Tom Park','width':135}]}");
        showcard.createCastAndCrewArrays();
        EpgCrewMember ann = showcard.getCast().get(0);
        // For Ann, the ensemble shot is passed over, and of the two in-character shots captioned
        // with her name, the 135-wide one at index 2 is chosen.
        assertSame(showcard.getImages().get(2), EpgShowcardImageMetadata.getCrewImage(ann, showcard));
        // Tom's only captioned image is a Banner, not a cast category, so he gets no image.
        assertNull(EpgShowcardImageMetadata.getCrewImage(showcard.getCast().get(1), showcard));
        ann.setPersonId("7");
        EpgCrewMember again = new EpgCrewMember();
        again.setPersonId("7");
        // Crew members with the same person id are equal and hash alike, so the set keeps one.
        assertEquals(1, new HashSet<EpgCrewMember>(Arrays.asList(ann, again)).size());
    }

    @Test
    public void headendTypeCodesAndCodingRoundTrip() throws Exception {
        EpgHeadend.Results headends = parse(EpgHeadend.Results.class, "[{'headend_type':'c'},{'headend_type':'s'},{'headend_type':'x'}]");
        // The code 'c' maps to CABLE and 's' to SATELLITE; any other code, such as 'x', maps to
        // UNKNOWN.
        assertEquals(Arrays.asList(EpgHeadend.HeadendType.CABLE, EpgHeadend.HeadendType.SATELLITE, EpgHeadend.HeadendType.UNKNOWN),
                Arrays.asList(headends.get(0).getType(), headends.get(1).getType(), headends.get(2).getType()));

        EpgHeadend headend = headends.get(1);
        headend.setHeadendId("DS1");
        headend.setPostalCode("10001");
        EpgHeadend decoded = new EpgHeadend();
        // Encoding and then decoding into a fresh headend must keep the id, postal code and type,
        // so equality and the getters match.
        Decoder.decode(Encoder.encode(headend), decoded);
        assertEquals(headend, decoded);
        assertEquals("10001", decoded.getPostalCode());
        assertEquals(EpgHeadend.HeadendType.SATELLITE, decoded.getType());
    }

    @Test
    public void checkInTextsFollowTheCategory() throws Exception {
        EpgCheckIn checkIn = new EpgCheckIn();
        // The created time is set five minutes back, so the relative date reads "5 minutes ago".
        checkIn.setCreated(new Date(System.currentTimeMillis() - 5 * 60000));
        checkIn.setCategory("i");
        assertEquals("checked in", checkIn.getCommentBasedOnCategory());
        assertEquals("Checked in 5 minutes ago", checkIn.getDateStringWithCategoryContext());
        checkIn.setCategory("t");
        // Category "t" with a thumb of 1 reads as a dislike.
        checkIn.setThumb(1);
        assertEquals("dislikes this", checkIn.getCommentBasedOnCategory());
        checkIn.setThumb(0);
        checkIn.setComment("");
        // With thumb 0 and an empty comment, neither text is produced.
        assertNull(checkIn.getCommentBasedOnCategory());
        assertNull(checkIn.getDateStringWithCategoryContext());
        // The Facebook flag alone turns the same check-in into a like with a relative date.
        checkIn.setFacebook(true);
        assertEquals("Liked this 5 minutes ago", checkIn.getDateStringWithCategoryContext());
    }

    @Test
    public void onlyFacebookPictureUrlsAreResized() {
        EpgUser user = new EpgUser();
        user.setPicUrl("https://graph.facebook.com/7/picture?type=small");
        // For a graph.facebook.com picture URL the query is replaced: type=large for the large
        // form and a 200 by 200 size for the square form.
        assertEquals("https://graph.facebook.com/7/picture?type=large", user.getPicUrlLarge());
        assertEquals("https://graph.facebook.com/7/picture?width=200&height=200", user.getPicUrlSquare());
        user.setPicUrl("http://example.com/a.png?x=1");
        // Any other URL comes back unchanged, query included.
        assertEquals("http://example.com/a.png?x=1", user.getPicUrlLarge());
    }

    @Test
    public void imageTypeComesFromTheExactWidth() throws Exception {
        EpgShowcardImageMetadata medium = parse(EpgShowcardImageMetadata.class, "{'width':360}");
        EpgShowcardImageMetadata odd = parse(EpgShowcardImageMetadata.class, "{'width':361}");
        // The type follows the exact width: 360 is the medium showcard, and 361 matches no type.
        assertEquals(ImageType.SHOWCARD_MEDIUM_H, medium.getType());
        assertEquals(ImageType.NONE, odd.getType());
        assertTrue(medium.isLargerThan(odd));
        // The size comparison is strict, so an image is not larger than itself.
        assertFalse(medium.isLargerThan(medium));
    }

    @Test
    public void dateRangeTravelsInServerSeconds() throws Exception {
        EpgGuideDateRange range = parse(EpgGuideDateRange.class, "{'start_date':1000,'end_date':2000}");
        // Dates arrive as seconds: 1000 becomes 1,000,000 ms, and serializing writes seconds back,
        // giving 2000 for end_date.
        assertEquals(1000000L, range.getStartDate().getTime());
        assertTrue(new JsonParser<Object>(Object.class).serialize(range).contains("\"end_date\":2000"));
    }
}

/*
 * Runs URCWebAccessManagerEpg's calls against the local test backend for headend CA10001. They
 * cover headends, channels and filters, the guide and its cache, search, images and their cache,
 * the date range, genres, showcards, check-ins with stats, reminders and guide preferences. Each
 * call answers through an Answer, whose get polls until a callback runs, so later gets on the same
 * Answer return at once. Calls that need a user come after signUp, which creates the account and
 * keeps its user info.
 */
package com.fenrovex.urc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.epg.data.EpgChannel;
import com.fenrovex.urc.epg.data.EpgCheckIn;
import com.fenrovex.urc.epg.data.EpgChannelFilterList;
import com.fenrovex.urc.epg.data.EpgData;
import com.fenrovex.urc.epg.data.EpgGenre;
import com.fenrovex.urc.epg.data.EpgGenreImageMetadata;
import com.fenrovex.urc.epg.data.EpgGuideDateRange;
import com.fenrovex.urc.epg.data.EpgGuideParser;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.epg.data.EpgShowcard;
import com.fenrovex.urc.epg.data.EpgShowcardImageMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class URCWebAccessManagerEpgTest {

    /** Keeps the answer of one request. */
    public static class Answer<T> implements WebRequest.ResponseCallback<T> {
        /**
         * Unlike Result in the account test, status stays -1 on success. On error, value stays
         * null and status holds the code, so callers read status after get.
         */
        public T value;
        public int status = -1;
        boolean done;

        public void onResponse(T response) {
            value = response;
            done = true;
        }

        public void onError(int statusCode, String message) {
            status = statusCode;
            done = true;
        }

        public T get() throws Exception {
            TestSupport.waitFor(() -> done);
            return value;
        }
    }

    private final URCWebAccessManagerEpg epg = URCWebAccessManagerEpg.getInstance();
    private EpgHeadend cable;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        cable = new EpgHeadend();
        cable.setHeadendId("CA10001");
    }

    /** Creates the account "Ann Lee" on the backend, which gives this phone its session. */
    public static void signUp() throws Exception {
        Answer<URCWebAccessManagerAccount.PhoneInfo> account = new Answer<>();
        // Passes no caller object, and user id 0 asks for a new account.
        URCWebAccessManagerAccount.getInstance().updateDijitAccount(null, account, 0, null, "ann@example.com", "secret", "Ann", "Lee", false);
        URCWebAccessManagerAccount.saveUserInfo(account.get().getUserInfo());
    }

    private static EpgData listing(String tmsId) throws Exception {
        // Builds a listing through the real parser from a one-element JSON array that holds only
        // tms_id, for example [{"tms_id":"EP0201001"}].
        return new EpgGuideParser().parse(("[{\"tms_id\":\"" + tmsId + "\"}]").getBytes("UTF-8")).get(0);
    }

    private Bitmap image(String url) throws Exception {
        Answer<Bitmap> answer = new Answer<>();
        EpgShowcardImageMetadata metadata = new EpgShowcardImageMetadata();
        metadata.setUrl(url);
        // The metadata carries only the URL, which may be relative or absolute.
        epg.getShowcardImage(this, answer, metadata);
        return answer.get();
    }

    @Test
    public void headendsChannelsAndFilters() throws Exception {
        Answer<EpgHeadend.Results> headends = new Answer<>();
        // Zip 10001 gives three headends, typed cable, satellite and unknown in that order.
        epg.getHeadends(this, headends, "10001");
        assertEquals(3, headends.get().size());
        assertEquals(EpgHeadend.HeadendType.CABLE, headends.get().get(0).getType());
        assertEquals(EpgHeadend.HeadendType.SATELLITE, headends.get().get(1).getType());
        assertEquals(EpgHeadend.HeadendType.UNKNOWN, headends.get().get(2).getType());

        Answer<EpgChannel.Results> channels = new Answer<>();
        epg.getChannels(this, channels, cable, null);
        // The expected order is numeric, since a text sort would put 10 before 2 and 201 before
        // 32.
        channels.get().sort();
        ArrayList<String> numbers = new ArrayList<>();
        for (EpgChannel channel : channels.get()) {
            numbers.add(channel.getChannelNum());
        }
        assertEquals(Arrays.asList("2", "4", "10", "32", "201"), numbers);

        Answer<EpgChannelFilterList> filters = new Answer<>();
        epg.getChannelFilters(this, filters, cable);
        // The filter list compares equal to a plain list of names.
        assertEquals(Arrays.asList("Basic Cable", "Broadcast", "Premium"), filters.get());
    }

    @Test
    public void guideListsTheWindowAndComesFromTheCacheTheSecondTime() throws Exception {
        Date start = new Date();
        Answer<ArrayList<EpgData>> first = new Answer<>();
        epg.getGuide(this, first, cable, start, null);
        // The guide starts at channel 2, and its first listing starts no later than the requested
        // moment.
        assertTrue(first.get().size() >= 5);
        assertEquals("2", first.get().get(0).getChannelNum());
        assertFalse(first.get().get(0).getStartTime().after(start));

        Answer<ArrayList<EpgData>> second = new Answer<>();
        epg.getGuide(this, second, cable, start, null);
        // The same headend and start time give back the very same list object.
        assertSame(first.get(), second.get());
    }

    @Test
    public void searchFindsTitlesAndAnEmptyPhraseNothing() throws Exception {
        Answer<ArrayList<EpgData>> found = new Answer<>();
        // The lower-case phrase still finds listings titled Harbor Patrol, and only those.
        epg.searchGuide(this, found, cable, new Date(), "harbor patrol", null, null);
        assertFalse(found.get().isEmpty());
        for (EpgData listing : found.get()) {
            assertEquals("Harbor Patrol", listing.getTitle());
        }
        Answer<ArrayList<EpgData>> none = new Answer<>();
        epg.searchGuide(this, none, cable, new Date(), "", null, null);
        // An empty phrase answers with an empty list rather than an error.
        assertTrue(none.get().isEmpty());
    }

    @Test
    public void imagesLogoDateRangeAndGenres() throws Exception {
        Answer<Bitmap> logo = new Answer<>();
        EpgChannel channel = new EpgChannel();
        // Each file name carries the size that its assertion checks, for example 40x30 gives
        // height 30.
        channel.setImageUrl("kspn_40x30.png");
        epg.getChannelLogo(this, logo, channel);
        assertEquals(30, logo.get().getHeight());

        assertEquals(270, image("harbor_270x360.png").getWidth());
        // Builds an absolute URL from the base, as opposed to the relative name above.
        String absolute = epg.apiBaseUrl + "/showcards/still_20x10.png";
        Bitmap still = image(absolute);
        assertEquals(20, still.getWidth());
        Answer<Bitmap> same = new Answer<>();
        URCWebAccessManagerEpg.getImage(this, same, absolute);
        // Fetching the same URL through the static getImage returns the identical Bitmap.
        assertSame(still, same.get());

        Answer<EpgGuideDateRange.Results> range = new Answer<>();
        epg.getGuideDateRange(this, range);
        long now = System.currentTimeMillis();
        // A start time divisible by 86,400,000 ms lies on a UTC midnight.
        assertEquals(0, range.get().get(0).getStartDate().getTime() % (24 * 3600 * 1000L));
        // The current time falls in the first range, with the start included and the end excluded.
        assertTrue(range.get().get(0).getStartDate().getTime() <= now && now < range.get().get(0).getEndDate().getTime());

        Answer<EpgGenre.Results> genres = new Answer<>();
        epg.getGenres(this, genres);
        assertEquals("Sports", genres.get().getById(4).getName());

        Answer<EpgGenreImageMetadata.Results> metadata = new Answer<>();
        epg.getGenreImageMetadata(this, metadata);
        Answer<Bitmap> genreImage = new Answer<>();
        // The genre image comes from the URL in the first metadata entry.
        epg.getGenreImage(this, genreImage, metadata.get().get(0).getImageUrl());
        assertEquals(96, genreImage.get().getWidth());
    }

    @Test
    public void showcardSplitsCastAndCrew() throws Exception {
        Answer<EpgShowcard> showcard = new Answer<>();
        epg.getShowcard(this, showcard, listing("EP0201001"));
        assertEquals("Harbor Patrol", showcard.get().getTitle());
        // The showcard separates its people into a cast of two and a crew list.
        assertEquals(2, showcard.get().getCast().size());
        assertEquals("Mia Cole", showcard.get().getCrew().get(0).getDisplayName());
    }

    /**
     * Sends one show action and returns the check-in the backend answers with. The category letter
     * and thumb are passed as given, and fbId may be null.
     */
    private EpgCheckIn act(String tmsId, String category, int thumb, Long fbId) throws Exception {
        EpgCheckIn checkIn = new EpgCheckIn();
        checkIn.setTmsId(tmsId);
        checkIn.setCategory(category);
        checkIn.setThumb(thumb);
        checkIn.setFbId(fbId);
        Answer<EpgCheckIn> sent = new Answer<>();
        epg.sendShowAction(this, sent, checkIn);
        return sent.get();
    }

    private Map<String, Integer> stats(long rootId) throws Exception {
        Answer<Map<Long, Map<String, Integer>>> stats = new Answer<>();
        epg.getShowStats(this, stats, Arrays.asList(rootId), AccountManager.getInstance().getUserId());
        // The answer is keyed by root id as text, so the raw cast reads it with String.valueOf
        // rather than a Long key.
        return (Map<String, Integer>) ((Map) stats.get()).get(String.valueOf(rootId));
    }

    @Test
    public void checkInsBookmarksAndStats() throws Exception {
        Answer<EpgCheckIn.Results> noSession = new Answer<>();
        epg.getMyCheckIns(this, noSession);
        // get returns null here, and the 401 is in status.
        noSession.get();
        assertEquals(401, noSession.status);

        signUp();
        // The answered check-in names the signed-up user.
        assertEquals("Ann Lee", act("EP0201001", "i", 0, null).getEpgUser().getName());
        act("EP0201002", "t", 2, 77L);
        act("EP0201001", "b", 0, null);

        Answer<EpgCheckIn.Results> show = new Answer<>();
        epg.getShowCheckIns(this, show, "EP0201002");
        // Asking for EP0201002 returns all three actions, including the two sent for EP0201001,
        // and the last one sent, b, comes first.
        assertEquals(3, show.get().size());
        assertEquals("b", show.get().get(0).getCategory());
        Answer<EpgCheckIn.Results> mine = new Answer<>();
        epg.getMyCheckIns(this, mine);
        Answer<EpgCheckIn.Results> user = new Answer<>();
        epg.getUserCheckIns(this, user, AccountManager.getInstance().getUserId());
        Answer<EpgCheckIn.Results> facebook = new Answer<>();
        epg.getFacebookActivityForShow(this, facebook, "EP0201001");
        Answer<EpgCheckIn.Results> liked = new Answer<>();
        epg.getFacebookLikedShows(this, liked, 77L);
        // Mine and by user id both see all three actions. Facebook activity for EP0201001 and the
        // likes of Facebook id 77 each see one.
        assertEquals(Arrays.asList(3, 3, 1, 1), Arrays.asList(mine.get().size(), user.get().size(), facebook.get().size(), liked.get().size()));

        // Each stats call is a separate request, and root 200 shows one of each kind after the
        // three actions.
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(stats(200).get("check_ins"), stats(200).get("likes"),
                stats(200).get("bookmarks"), stats(200).get("user_bookmarks")));
        Answer<URCWebAccessManagerAccount.SuccessResponse> unbookmark = new Answer<>();
        epg.unbookmarkShow(this, unbookmark, 200);
        assertTrue(unbookmark.get().success);
        // After the unbookmark, root 200's bookmark count is back to 0.
        assertEquals(0, (int) stats(200).get("bookmarks"));
    }

    @Test
    public void remindersAndGuidePrefs() throws Exception {
        signUp();
        Answer<URCWebAccessManagerEpg.MessageResponse> set = new Answer<>();
        // False sets the reminder for 2001, and true removes it.
        epg.sendReminder(this, set, 2001L, false);
        assertEquals("Reminder set", set.get().success);
        Answer<URCWebAccessManagerEpg.MessageResponse> removed = new Answer<>();
        epg.sendReminder(this, removed, 2001L, true);
        assertEquals("Reminder removed", removed.get().success);
        Answer<URCWebAccessManagerEpg.MessageResponse> again = new Answer<>();
        epg.sendReminder(this, again, 2001L, true);
        again.get();
        // Removing a reminder that is no longer set gives 404.
        assertEquals(404, again.status);

        URCWebAccessManagerEpg.GuidePrefs prefs = new URCWebAccessManagerEpg.GuidePrefs();
        prefs.setHeadendId("CA10001");
        prefs.setMessagingLiveTv(true);
        prefs.setDefaultEmailReminderBuffer(15);
        Answer<URCWebAccessManagerEpg.GuidePrefs> saved = new Answer<>();
        epg.saveGuidePrefs(this, saved, prefs);
        // get only waits here, and the saved prefs are then read back.
        saved.get();
        Answer<URCWebAccessManagerEpg.GuidePrefs> read = new Answer<>();
        epg.retrieveGuidePrefs(this, read);
        assertEquals("CA10001", read.get().headendId_);
        assertEquals(Boolean.TRUE, read.get().getMessagingLiveTv());
        // The headend, the live TV flag and the buffer of 15 all survive the round trip.
        assertEquals(15, (int) read.get().getDefaultEmailReminderBuffer());
    }
}

/*
 * Builds and enqueues the HTTP requests behind the program guide: headends, channels, guide
 * listings, search, genres, showcards, images, check-ins, reminders, bookmarks and guide
 * preferences. Each public method follows the same path. It turns its arguments into a relative
 * path or a full URL, then creates a WebRequest with an HTTP method, a parser for the response
 * type and the caller's callback. It may attach one of the caches from EpgUrls, keyed by that
 * path, then hands the request to the shared RequestQueue with the sender and returns it. Methods
 * that post or delete run inside a try block, so on any exception they log it and return null. The
 * single instance comes from getInstance, and the nested classes are the JSON shapes for
 * preferences, reminders and message replies.
 */
package com.fenrovex.urc.web;

import android.graphics.Bitmap;

import com.fenrovex.base.DateConverter;
import com.fenrovex.base.Logger;
import com.fenrovex.net.ApiJsonParser;
import com.fenrovex.net.BitmapParser;
import com.fenrovex.net.JsonParser;
import com.fenrovex.net.RequestQueue;
import com.fenrovex.net.WebRequest;
import com.fenrovex.net.WebRequest.HttpMethod;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.epg.EpgUrls;
import com.fenrovex.urc.epg.data.EpgChannel;
import com.fenrovex.urc.epg.data.EpgChannelFilterList;
import com.fenrovex.urc.epg.data.EpgCheckIn;
import com.fenrovex.urc.epg.data.EpgData;
import com.fenrovex.urc.epg.data.EpgGenre;
import com.fenrovex.urc.epg.data.EpgGenreImageMetadata;
import com.fenrovex.urc.epg.data.EpgGuideDateRange;
import com.fenrovex.urc.epg.data.EpgGuideParser;
import com.fenrovex.urc.epg.data.EpgHeadend;
import com.fenrovex.urc.epg.data.EpgShowcard;
import com.fenrovex.urc.epg.data.EpgShowcardImageMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Handles accessing Dijit EPG Data
 */
public final class URCWebAccessManagerEpg extends WebAccessManager2 {
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class GuidePrefs {
        /**
         * This gives Jackson a public no-argument constructor for building instances from a
         * response.
         */
        public GuidePrefs() {
        }

        /**
         * It is set to null explicitly, matching the default of the other fields, so it is left
         * out of the output until setDefaultEmailReminderBuffer gives it a value.
         */
        @JsonProperty("default_email_reminder_buffer")
        Integer defaultEmailReminderBuffer_ = null;

        /**
         * The messaging flags are Boolean rather than boolean, so each can stay null and be left
         * out of the serialized preferences.
         */
        @JsonProperty("messaging_hulu")
        Boolean messagingHulu_;
        @JsonProperty("messaging_itunes")
        Boolean messagingItunes_;
        @JsonProperty("messaging_amazon")
        Boolean messagingAmazon_;
        /**
         * headend_id and postal_code have setters but no getters here. Reading them back relies on
         * Jackson filling the annotated fields.
         */
        @JsonProperty("headend_id")
        String headendId_;
        @JsonProperty("postal_code")
        String postalCode_;
        @JsonProperty("messaging_netflix")
        Boolean messagingNetflix_;
        @JsonProperty("messaging_live_tv")
        Boolean messagingLiveTv_;

        @JsonIgnore
        public void setHeadendId(final String headendId) {
            headendId_ = headendId;
        }

        @JsonIgnore
        public void setPostalCode(final String postalCode) {
            postalCode_ = postalCode;
        }

        @JsonIgnore
        public void setMessagingLiveTv(final Boolean messagingLiveTv) {
            messagingLiveTv_ = messagingLiveTv;
        }

        /**
         * This returns null when the preference was never set or was missing from the response, so
         * callers must not unbox it directly.
         */
        public Boolean getMessagingLiveTv() {
            return messagingLiveTv_;
        }

        @JsonIgnore
        public void setMessagingNetflix(final Boolean messagingNetflix) {
            messagingNetflix_ = messagingNetflix;
        }

        public Boolean getMessagingNetflix() {
            return messagingNetflix_;
        }

        @JsonIgnore
        public void setMessagingItunes(final Boolean messagingItunes) {
            messagingItunes_ = messagingItunes;
        }

        public Boolean getMessagingItunes() {
            return messagingItunes_;
        }

        @JsonIgnore
        public void setMessagingHulu(final Boolean messagingHulu) {
            messagingHulu_ = messagingHulu;
        }

        public Boolean getMessagingHulu() {
            return messagingHulu_;
        }

        @JsonIgnore
        public void setMessagingAmazon(final Boolean messagingAmazon) {
            messagingAmazon_ = messagingAmazon;
        }

        public Boolean getMessagingAmazon() {
            return messagingAmazon_;
        }

        @JsonIgnore
        public void setDefaultEmailReminderBuffer(final Integer buffer) {
            defaultEmailReminderBuffer_ = buffer;
        }

        @JsonIgnore
        public Integer getDefaultEmailReminderBuffer() {
            return defaultEmailReminderBuffer_;
        }
    }

    /**
     * This is the body posted by sendReminder when it creates a reminder. sendReminder fills
     * dijitId from its argument and sets repeats and email to true.
     */
    public static class ReminderRequest {
        public ReminderRequest() {
        }

        @JsonProperty("dijit_id")
        public Long dijitId;
        @JsonProperty("repeats")
        public Boolean repeats;
        @JsonProperty("email")
        public Boolean email;
    }

    /**
     * This is the reply type of sendReminder. The field named success holds the server's text,
     * bound from the message key.
     */
    public static class MessageResponse {
        @JsonProperty("message")
        public String success;
    }

    /**
     * It is created lazily by getInstance and stays null until the first call.
     */
    private static URCWebAccessManagerEpg sInstance = null;
    /**
     * Log entries from this class are tagged with the WebAccessManager2 class name, not with this
     * class's own name.
     */
    private static final String LOG_TAG = WebAccessManager2.class.getName();

    /**
     * The method is synchronized so two threads calling it at once cannot each create an instance.
     * Every later call returns the same object.
     */
    public synchronized static URCWebAccessManagerEpg getInstance() {
        if (sInstance == null) {
            sInstance = new URCWebAccessManagerEpg();
        }
        return sInstance;
    }

    /**
     * The constructor is protected, so outside code goes through getInstance while subclasses can
     * still construct.
     */
    protected URCWebAccessManagerEpg() {
    }


    /**
     * Gets the list of headends for a zip code
     */
    public WebRequest<EpgHeadend.Results> getHeadends(
            final Object sender,
            final WebRequest.ResponseCallback<EpgHeadend.Results> notifier,
            final String zipCode) {

        // The zip code is placed into the query as given. For example, 12345 gives
        // baseUrl/get_headends.json?zipcode=12345&ota=true. ota is always true, and no cache is
        // attached to this request.
        final String path = String.format("get_headends.json?zipcode=%s&ota=true", zipCode);
        final WebRequest<EpgHeadend.Results> request = new WebRequest<EpgHeadend.Results>();
        request.setUrl(baseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new JsonParser<EpgHeadend.Results>(EpgHeadend.Results.class));
        request.setCallback(notifier);

        // The request is enqueued together with the sender and also returned to the caller. The
        // callback receives the parsed EpgHeadend.Results.
        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    /**
     * Gets a list of channels for a given headend
     */
    public WebRequest<EpgChannel.Results> getChannels(
            final Object sender,
            final WebRequest.ResponseCallback<EpgChannel.Results> notifier, EpgHeadend headend,
            String favoriteIds) {

        // A missing headend, or a headend without an id, becomes an empty headend_id value rather
        // than an error. flags is always empty, and favoriteIds goes out as exc, with null turned
        // into empty.
        String headendId_ = (headend == null || headend.getHeadendId() == null) ? "" : headend.getHeadendId();
        String flags_ = "";
        String favoriteIds_ = (favoriteIds == null) ? "" : favoriteIds;

        // For example, headend id H1 and favoriteIds 3,5 give
        // get_channels.json?headend_id=H1&flags=&exc=3,5 under baseUrl.
        final String path = String.format("get_channels.json?headend_id=%s&flags=%s&exc=%s", headendId_, flags_, favoriteIds_);
        final WebRequest<EpgChannel.Results> request = new WebRequest<EpgChannel.Results>();
        request.setUrl(baseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new JsonParser<EpgChannel.Results>(EpgChannel.Results.class));
        request.setCallback(notifier);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    /**
     * Gets a list of channel filters for a given headend
     */
    public WebRequest<EpgChannelFilterList> getChannelFilters(
            final Object sender,
            final WebRequest.ResponseCallback<EpgChannelFilterList> notifier, EpgHeadend headend) {

        // This uses the dedicated EpgChannelFilterList.Parser instead of the generic JsonParser. A
        // null headend yields headend_id= with no value.
        String headendId_ = (headend == null || headend.getHeadendId() == null) ? "" : headend.getHeadendId();

        final String path = String.format("get_channel_filters.json?headend_id=%s", headendId_);
        final WebRequest<EpgChannelFilterList> request = new WebRequest<EpgChannelFilterList>();
        request.setUrl(baseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new EpgChannelFilterList.Parser());
        request.setCallback(notifier);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    /**
     * Gets the guide listings for a given headend, starting at a given date
     */
    public WebRequest<ArrayList<EpgData>> getGuide(
            final Object sender,
            final WebRequest.ResponseCallback<ArrayList<EpgData>> notifier,
            final EpgHeadend headend, final Date start, String favoriteIds) {

        // Null handling matches getChannels: the headend id and exc are empty when missing, and
        // flags is always empty.
        String headendId_ = (headend == null || headend.getHeadendId() == null) ? "" : headend.getHeadendId();
        String favoriteIds_ = (favoriteIds == null) ? "" : favoriteIds;
        String flags_ = "";

        // The end of the window is derived from start by getEndDate, so the caller supplies only
        // the start and the query covers start to that end.
        final Date end = getEndDate(start);

        // Both dates are formatted into the path, so the path, and with it the cache key below,
        // differs for each window, headend and exclusion list.
        final String path = String.format("get_guide.android?headend_id=%s&start_date=%s&end_date=%s&flags=%s&exc=%s", headendId_, formatDate(start), formatDate(end), flags_, favoriteIds_);
        final WebRequest<ArrayList<EpgData>> request = new WebRequest<ArrayList<EpgData>>();
        request.setUrl(baseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new EpgGuideParser());
        // The guide cache is keyed by the relative path without baseUrl, so two requests with the
        // same parameters map to one entry.
        request.setCache(EpgUrls.getInstance().getGuideCache(), path);
        // The start date is also attached to the request object itself, separately from the dates
        // in the URL.
        request.setDate(start);
        request.setCallback(notifier);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    /**
     * Gets an individual channel logo
     */
    public WebRequest<Bitmap> getChannelLogo(
            final Object sender,
            final WebRequest.ResponseCallback<Bitmap> notifier, EpgChannel channel) {

        // channel must not be null, because its image URL is read without a check. A null image
        // URL becomes empty, which gives the path sources/ with nothing after it.
        String logoUrl = (channel.getImageUrl() == null) ? "" : channel.getImageUrl();

        final String path = String.format("sources/%s", logoUrl);
        final WebRequest<Bitmap> request = new WebRequest<Bitmap>();
        // Logos come from apiBaseUrl, not baseUrl. They are cached under sources/ plus the image
        // URL, so logo.png is stored under sources/logo.png.
        request.setUrl(apiBaseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new BitmapParser());
        request.setCache(EpgUrls.getInstance().getChannelLogoCache(), path);
        request.setCallback(notifier);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    /**
     * Gets the extents of the data available for the guide
     */
    public WebRequest<EpgGuideDateRange.Results> getGuideDateRange(
            final Object sender,
            final WebRequest.ResponseCallback<EpgGuideDateRange.Results> notifier) {

        // The path is fixed and has no parameters, so the date-range cache holds a single entry
        // under get_guide_date_range.json.
        final String path = "get_guide_date_range.json";
        final WebRequest<EpgGuideDateRange.Results> request = new WebRequest<EpgGuideDateRange.Results>();
        request.setUrl(baseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new JsonParser<EpgGuideDateRange.Results>(EpgGuideDateRange.Results.class));
        request.setCache(EpgUrls.getInstance().getDateRangeCache(), path);
        request.setCallback(notifier);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    /**
     * Gets a showcard description
     */
    public WebRequest<EpgShowcard> getShowcard(
            final Object sender,
            final WebRequest.ResponseCallback<EpgShowcard> notifier, EpgData program) {

        // A null program gives an empty tms_id. A program whose getTmsId returns null is handled
        // on the next line and also ends up empty.
        String tmsId_ = (program == null) ? "" : program.getTmsId();
        String tmsIdForUrl_ = (tmsId_ == null) ? "" : tmsId_;

        final String path = String.format("api/show.json?tms_id=%s", tmsIdForUrl_);
        final WebRequest<EpgShowcard> request = new WebRequest<EpgShowcard>();
        request.setUrl(baseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new JsonParser<EpgShowcard>(EpgShowcard.class));
        // The listener post-processes the parsed showcard by calling createCastAndCrewArrays and
        // skips a null response. The cast requires the parser to yield an EpgShowcard.
        request.setResponseListener(new WebRequest.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                EpgShowcard showcard = (EpgShowcard) response;
                if (showcard != null) {
                    showcard.createCastAndCrewArrays();
                }
            }
        });
        request.setCallback(notifier);
        // The showcard cache key is the relative api/show.json path including the TMS id, so each
        // show gets its own entry.
        request.setCache(EpgUrls.getInstance().getShowcardCache(), path);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    /**
     * Gets an image associated with a showcard
     */
    public WebRequest<Bitmap> getShowcardImage(
            final Object sender,
            final WebRequest.ResponseCallback<Bitmap> notifier,
            EpgShowcardImageMetadata imageMetadata) {

        // imageMetadata must not be null, since it is dereferenced directly. Only its URL may be
        // null, in which case it becomes empty.
        String relativeUrl_ = "";
        if (imageMetadata.getUrl() != null)
            relativeUrl_ = imageMetadata.getUrl();

        final String path;
        final WebRequest<Bitmap> request = new WebRequest<Bitmap>();
        // Any URL that starts with http, which includes https, is treated as absolute and used
        // unchanged. Anything else is placed under showcards/ on apiBaseUrl. For example, pic.jpg
        // is fetched from apiBaseUrl/showcards/pic.jpg and cached as showcards/pic.jpg, while an
        // absolute URL is fetched and cached under the full URL.
        if (!relativeUrl_.startsWith("http")) {
            path = String.format("showcards/%s", relativeUrl_);
            request.setUrl(apiBaseUrl + "/" + path);
        } else {
            path = relativeUrl_;
            request.setUrl(path);
        }

        request.setMethod(HttpMethod.GET);
        request.setParser(new BitmapParser());
        // This shares the showcard image cache with getImage. Both methods key absolute URLs by
        // the URL itself, so an entry stored by one matches a request from the other.
        request.setCache(EpgUrls.getInstance().getShowcardImageCache(), path);
        request.setCallback(notifier);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    /**
     * Gets the list of available genres and colors
     */
    public WebRequest<EpgGenre.Results> getGenres(
            final Object sender,
            final WebRequest.ResponseCallback<EpgGenre.Results> notifier) {

        // The path is fixed, so the genre cache holds a single entry under get_genres.json.
        final String path = "get_genres.json";
        final WebRequest<EpgGenre.Results> request = new WebRequest<EpgGenre.Results>();
        request.setUrl(baseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new JsonParser<EpgGenre.Results>(EpgGenre.Results.class));
        // The listener runs buildIndex on the parsed results and skips a null result. The cast
        // requires the parser to return EpgGenre.Results.
        request.setResponseListener(new WebRequest.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                EpgGenre.Results genres = (EpgGenre.Results) response;
                if (genres != null) {
                    genres.buildIndex();
                }
            }
        });
        request.setCallback(notifier);
        request.setCache(EpgUrls.getInstance().getGenreCache(), path);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }
    
    /**
     * Gets the list of genre image metadata
     */
    public WebRequest<EpgGenreImageMetadata.Results> getGenreImageMetadata(
            final Object sender,
            final WebRequest.ResponseCallback<EpgGenreImageMetadata.Results> notifier) {

        // The ver=2 value is part of the fixed path. Unlike getGenres, no cache or response
        // listener is attached, so the parsed results reach the callback as they are.
        final String path = "get_genre_images.json?ver=2";
        final WebRequest<EpgGenreImageMetadata.Results> request = new WebRequest<EpgGenreImageMetadata.Results>();
        request.setUrl(baseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new JsonParser<EpgGenreImageMetadata.Results>(EpgGenreImageMetadata.Results.class));
        request.setCallback(notifier);
        
        RequestQueue.getInstance().add(sender, request);

        return request;
    }
    
    /**
     * Gets an image associated with a genre
     */
    public WebRequest<Bitmap> getGenreImage(
            final Object sender,
            final WebRequest.ResponseCallback<Bitmap> notifier, String imageUrl) {

        // The image URL is appended to apiBaseUrl as a relative path, without the http check that
        // getShowcardImage makes. A null URL becomes empty, and the cache key is the URL as given.
        String relativeUrl_ = (imageUrl == null) ? "" : imageUrl;

        final String path = relativeUrl_;
        final WebRequest<Bitmap> request = new WebRequest<Bitmap>();
        request.setUrl(apiBaseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new BitmapParser());
        request.setCache(EpgUrls.getInstance().getGenreImageCache(), path);
        request.setCallback(notifier);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    /**
     * Gets a list of shows for a given headend, date, and search phrase
     */
    public WebRequest<ArrayList<EpgData>> searchGuide(
            final Object sender,
            final WebRequest.ResponseCallback<ArrayList<EpgData>> notifier,
            final EpgHeadend headend,
            final Date start, String searchPhrase, String tmsId, String favoriteIds) {

        // Each optional argument becomes empty when null, so the query always carries all six
        // parameters.
        String headendId_ = (headend == null || headend.getHeadendId() == null) ? "" : headend.getHeadendId();
        String searchPhrase_ = (searchPhrase == null) ? "" : searchPhrase;
        String searchTmsId_ = (tmsId == null) ? "" : tmsId;
        String favoriteIds_ = (favoriteIds == null) ? "" : favoriteIds;
        String flags_ = "";

        // Only the search phrase goes through DateConverter.encode. The other values, including
        // tmsId and favoriteIds, are inserted as given. Unlike getGuide, no end date is sent.
        final String path = String.format("search_guide.iphone?headend_id=%s&start_date=%s&phrase=%s&tms_id=%s&flags=%s&exc=%s",
                headendId_, formatDate(start), DateConverter.encode(searchPhrase_), searchTmsId_, flags_, favoriteIds_);
        final WebRequest<ArrayList<EpgData>> request = new WebRequest<ArrayList<EpgData>>();
        request.setUrl(baseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new EpgGuideParser());
        // Search results have their own cache keyed by the full relative path, so each combination
        // of phrase, date, headend and exclusions is stored separately.
        request.setCache(EpgUrls.getInstance().getSearchCache(), path);
        request.setCallback(notifier);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    // Social Network Methods

    /**
     * Gets the list of check ins for a show (by tms id)
     */
    public WebRequest<EpgCheckIn.Results> getShowCheckIns(
            final Object sender,
            final WebRequest.ResponseCallback<EpgCheckIn.Results> notifier, String tmsId) {

        // This path is relative to apiBaseUrl and sends ver=2. getCheckIns does the rest, parsing
        // the reply into EpgCheckIn.Results.
        final String path = String.format("show_check_ins.json?tms_id=%s&ver=2", tmsId);

        return getCheckIns(sender, notifier, path);
    }

    /**
     * Gets the list of facebook activity (by tms id)
     */
    public WebRequest<EpgCheckIn.Results> getFacebookActivityForShow(
            final Object sender,
            final WebRequest.ResponseCallback<EpgCheckIn.Results> notifier, String tmsId) {

        // It has the same shape as the show check-in query, but the path has no ver parameter.
        final String path = String.format("fb_activity_for_show.json?tms_id=%s", tmsId);

        return getCheckIns(sender, notifier, path);
    }

    /**
     * Gets the list of check ins for a user
     */
    public WebRequest<EpgCheckIn.Results> getUserCheckIns(
            final Object sender,
            final WebRequest.ResponseCallback<EpgCheckIn.Results> notifier, long dijitRootId) {

        // %s on a long writes it in decimal, so id 42 gives user_id=42&ver=2.
        final String path = String.format("user_check_ins.json?user_id=%s&ver=2", dijitRootId);

        return getCheckIns(sender, notifier, path);
    }

    /**
     * Gets the list of check ins for the current user
     */
    public WebRequest<EpgCheckIn.Results> getMyCheckIns(
            final Object sender,
            final WebRequest.ResponseCallback<EpgCheckIn.Results> notifier) {

        // No user id is sent; the path alone selects the list.
        final String path = "my_check_ins.json";

        return getCheckIns(sender, notifier, path);
    }

    /**
     * Gets the list of shows a user likes for a given facebook id
     */
    public WebRequest<EpgCheckIn.Results> getFacebookLikedShows(
            final Object sender,
            final WebRequest.ResponseCallback<EpgCheckIn.Results> notifier, long facebookId) {

        // %d writes the id in decimal, so 1001 gives fb_id=1001&ver=2.
        final String path = String.format("fb_liked_shows.json?fb_id=%d&ver=2", facebookId);

        return getCheckIns(sender, notifier, path);
    }

    /**
     * Gets the list of check ins for a given path
     */
    private WebRequest<EpgCheckIn.Results> getCheckIns(
            final Object sender,
            final WebRequest.ResponseCallback<EpgCheckIn.Results> notifier,
            String path) {

        // This is shared by the five check-in reads above: a GET on apiBaseUrl parsed by
        // ApiJsonParser, with no cache attached.
        final WebRequest<EpgCheckIn.Results> request = new WebRequest<EpgCheckIn.Results>();
        request.setUrl(apiBaseUrl + "/" + path);
        request.setMethod(HttpMethod.GET);
        request.setParser(new ApiJsonParser(EpgCheckIn.Results.class));
        request.setCallback(notifier);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    /**
     * Gets an image associated with a showcard
     */
    public static WebRequest<Bitmap> getImage(
            final Object sender,
            final WebRequest.ResponseCallback<Bitmap> notifier,
            final String url) {

        // The method is static, so it works without the instance. The URL is used unchanged, so it
        // must be complete, and it is also the cache key in the showcard image cache.
        final WebRequest<Bitmap> request = new WebRequest<Bitmap>();
        request.setUrl(url);
        request.setMethod(HttpMethod.GET);
        request.setParser(new BitmapParser());
        request.setCache(EpgUrls.getInstance().getShowcardImageCache(), url);
        request.setCallback(notifier);

        RequestQueue.getInstance().add(sender, request);

        return request;
    }

    /**
     * Posts a show check in
     */
    public WebRequest<EpgCheckIn> sendShowAction(
            final Object sender,
            final WebRequest.ResponseCallback<EpgCheckIn> notifier,
            final EpgCheckIn checkInRequest) {

        final String url = apiBaseUrl + "/send_show_action.json";

        WebRequest<EpgCheckIn> webRequest = null;
        try {
            // The check-in is wrapped under a check_in key, so the body is an object with that
            // single member holding the serialized check-in.
            HashMap<String, EpgCheckIn> params = new HashMap<String, EpgCheckIn>();
            params.put("check_in", checkInRequest);
            // The serializer is built for a raw HashMap, so the map, not EpgCheckIn, is the
            // top-level type being written.
            JsonParser<HashMap> serializer = new JsonParser<HashMap>(HashMap.class);
            final String serialized = serializer.serialize(params);
            // The body is logged at debug level before the request is built.
            Logger.debug(LOG_TAG, "Serialized EpgCheckIn:\n " + serialized);

            webRequest = new WebRequest<EpgCheckIn>();
            webRequest.setUrl(url);
            webRequest.setParser(new ApiJsonParser(EpgCheckIn.class));
            // A null notifier leaves the callback unset rather than passing null to setCallback.
            if (notifier != null) {
                webRequest.setCallback(notifier);
            }

            // No HTTP method is set directly here; setJsonPost receives the serialized body. The
            // request is enqueued only if every step before it succeeded.
            setJsonPost(webRequest, serialized);
            RequestQueue.getInstance().add(sender, webRequest);
        } catch (Exception e) {
            // Any exception during serialization or setup is logged, and the method then returns
            // null, so callers must check the result.
            Logger.error(LOG_TAG, "Error during sendShowAction", e);
            // webRequest is reset so that a partly built request is never returned.
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * Un-bookmarks a show
     */
    public WebRequest<URCWebAccessManagerAccount.SuccessResponse> unbookmarkShow(
            final Object sender,
            final WebRequest.ResponseCallback<URCWebAccessManagerAccount.SuccessResponse> notifier,
            final long dijitRootId) {

        // The id is sent as the dijit_root_id query value, formatted in decimal.
        final String url = apiBaseUrl + String.format("/unbookmark_show.json?dijit_root_id=%d", dijitRootId);

        // This follows the same pattern as sendShowAction: a failure while building or enqueuing
        // yields null instead of a request.
        WebRequest<URCWebAccessManagerAccount.SuccessResponse> webRequest = null;
        try {
            webRequest = new WebRequest<URCWebAccessManagerAccount.SuccessResponse>();
            webRequest.setUrl(url);
            webRequest.setParser(new ApiJsonParser(URCWebAccessManagerAccount.SuccessResponse.class));
            if (notifier != null) {
                webRequest.setCallback(notifier);
            }

            // The request has no body.
            setJsonPost(webRequest, null);
            // The request is enqueued only after setJsonPost returns without throwing.
            RequestQueue.getInstance().add(sender, webRequest);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Error during unbookmarkShow", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * Create or remove a reminder
     */
    public WebRequest<MessageResponse> sendReminder(
            final Object sender,
            final WebRequest.ResponseCallback<MessageResponse> notifier,
            final Long dijitId,
            final boolean remove) {

        // The path carries the current user's id from AccountManager, formatted with %d, so user
        // 42 gives /users/42/reminders.json.
        String url = apiBaseUrl + String.format("/users/%d/reminders.json", AccountManager.getInstance().getUserId());
        WebRequest<MessageResponse> webRequest = null;

        try {
            webRequest = new WebRequest<MessageResponse>();
            webRequest.setParser(new ApiJsonParser(MessageResponse.class));

            // Removing sends DELETE with the id in the query and a JSON content type but no body,
            // so id 7 appends ?dijit_id=7. Creating posts a ReminderRequest body instead.
            if (remove) {
                url += String.format("?dijit_id=%d", dijitId);
                webRequest.setMethod(HttpMethod.DELETE);
                webRequest.setContentType("application/json");
            } else {
                ReminderRequest reminder = new ReminderRequest();
                reminder.dijitId = dijitId;
                // New reminders are always created repeating and with email on, since this method
                // takes no parameter for either.
                reminder.repeats = true;
                reminder.email = true;

                JsonParser<ReminderRequest> serializer = new JsonParser<ReminderRequest>(ReminderRequest.class);
                String jsonMessageString = serializer.serialize(reminder);

                setJsonPost(webRequest, jsonMessageString);
            }

            // The URL is set only after the branch because the remove case appends its query to
            // it.
            webRequest.setUrl(url);
            if (notifier != null) {
                webRequest.setCallback(notifier);
            }

            RequestQueue.getInstance().add(sender, webRequest);
        } catch (Exception e) {
            // On failure the request is dropped and null is returned, as in the other posting
            // methods.
            Logger.error(LOG_TAG, "Error during sendReminder", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * Gets the stats for a set of shows, optionally for a given user
     */
    public WebRequest<Map<Long, Map<String, Integer>>> getShowStats(
            final Object sender,
            final WebRequest.ResponseCallback<Map<Long, Map<String, Integer>>> notifier,
            final Collection<Long> idSet,
            final int userId) {
        final WebRequest<Map<Long, Map<String, Integer>>> request = new WebRequest<Map<Long, Map<String, Integer>>>();
        // The ids are joined by joinIds into dijit_root_ids. user_id is added only when userId is
        // positive, so 0 or a negative value asks for stats without a user. With userId 9, the URL
        // ends in &user_id=9.
        request.setUrl(apiBaseUrl + "/show_stats.json?dijit_root_ids=" + joinIds(idSet) + (userId > 0 ? "&user_id=" + userId : ""));
        request.setMethod(HttpMethod.GET);
        // The parser is given only the raw Map class; the nested key and value types come from the
        // method's declaration.
        request.setParser(new ApiJsonParser(Map.class));
        request.setCallback(notifier);
        RequestQueue.getInstance().add(sender, request);
        return request;
    }

    /**
     * Sets a guide set of preferences by making a call to the api
     */
    public WebRequest<GuidePrefs> saveGuidePrefs(
            final Object sender,
            final WebRequest.ResponseCallback<GuidePrefs> notifier,
            final GuidePrefs guidePreferences) {

        // Per the NON_NULL setting on GuidePrefs, only fields that are not null are serialized, so
        // unset preferences are left out of the body.
        final String url = apiBaseUrl + "/save_guide_prefs.json";

        WebRequest<GuidePrefs> webRequest = null;
        try {
            JsonParser<GuidePrefs> serializer = new JsonParser<GuidePrefs>(GuidePrefs.class);
            final String serialized = serializer.serialize(guidePreferences);
            // The serialized body is logged at debug level before sending.
            Logger.debug(LOG_TAG, "Serialized GuidePrefs:\n " + serialized);

            webRequest = new WebRequest<GuidePrefs>();
            webRequest.setUrl(url);
            // The reply is parsed back into GuidePrefs, the same type that was sent.
            webRequest.setParser(new ApiJsonParser(GuidePrefs.class));
            if (notifier != null) {
                webRequest.setCallback(notifier);
            }

            setJsonPost(webRequest, serialized);
            RequestQueue.getInstance().add(sender, webRequest);
        } catch (Exception e) {
            // Errors are logged and null is returned, so the caller gets no request handle.
            Logger.error(LOG_TAG, "Error during saveGuidePrefs", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * Retrieves the current user's guide preferences from the api
     */
    public WebRequest<GuidePrefs> retrieveGuidePrefs(
            final Object sender,
            final WebRequest.ResponseCallback<GuidePrefs> notifier) {

        final WebRequest<GuidePrefs> request = new WebRequest<GuidePrefs>();
        // The user id from AccountManager is appended by string concatenation. The reply is parsed
        // by ApiJsonParser into GuidePrefs, and no cache is attached.
        request.setUrl(apiBaseUrl + "/retrieve_guide_prefs.json?user_id=" + AccountManager.getInstance().getUserId());
        request.setMethod(HttpMethod.GET);
        request.setParser(new ApiJsonParser(GuidePrefs.class));
        request.setCallback(notifier);
        RequestQueue.getInstance().add(sender, request);

        return request;
    }
}

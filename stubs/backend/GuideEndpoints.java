/*
 * Part of the backend stand-in (see BackendServer): the guide endpoints, standing in for the TV
 * guide service and its social api. Headends, stations, each headend's lineup, each station's
 * schedule (a cycle of programs that repeats from the epoch, in UTC), showcards and genres come
 * from guide.json; check-ins (bookmarks among them), reminders and guide preferences are kept in
 * memory; images are PNGs made for each request. Times are server times (seconds).
 */
package backend;

import static backend.BackendServer.JSON;
import static backend.BackendServer.dateFormat;
import static backend.BackendServer.route;

import backend.BackendServer.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Answers the guide and social requests through routes that register() binds to static handlers,
 * all reading the fixed guide data and sharing the check-in list, reminder sets and preference
 * objects that reset() replaces. Helpers such as headend() and show() send the 404 themselves and
 * return null, so each caller stops on null. Listings walk each station's cycle of slots from the
 * cycle boundary at or before the window start, keep those ending after it, and sort by channel
 * number. Stored check-ins feed the per-show, per-user and like queries, and kind() sorts them
 * into stat counts.
 */
final class GuideEndpoints {

    private static final long DAY = 24 * 60 * 60;
    private static final JsonNode DATA = load();

    private static List<ObjectNode> checkIns_ = new ArrayList<ObjectNode>();
    private static long nextCheckInId_ = 1;
    private static Map<Integer, Set<String>> reminders_ = new HashMap<Integer, Set<String>>();
    private static Map<Integer, ObjectNode> prefs_ = new HashMap<Integer, ObjectNode>();

    private GuideEndpoints() {
    }

    static void register() {
        route("/get_headends.json", GuideEndpoints::headends);
        route("/get_channels.json", request -> {
            JsonNode headend = headend(request);
            if (headend != null) {
                request.json(channels(headend, request.param("exc")));
            }
        });
        route("/get_channel_filters.json", GuideEndpoints::channelFilters);
        route("/get_guide.android", request -> listings(request, parseDate(request.param("end_date")), null));
        route("/search_guide.iphone", request -> listings(request, parseDate(request.param("start_date")) + DAY, Objects.toString(request.param("phrase"), "")));
        route("/get_guide_date_range.json", request -> {
            ObjectNode range = JSON.createObjectNode();
            range.put("start_date", rangeStart());
            range.put("end_date", rangeEnd());
            request.json(Arrays.asList(range));
        });
        route("/api/show.json", request -> {
            JsonNode show = show(request);
            if (show != null) {
                request.json(show);
            }
        });
        route("/get_genres.json", request -> request.json(DATA.get("genres")));
        route("/get_genre_images.json", request -> {
            ArrayNode images = JSON.createArrayNode();
            for (JsonNode genre : DATA.get("genres")) {
                ObjectNode image = images.addObject();
                image.put("id", genre.get("id"));
                image.put("image_url", "genres/" + genre.get("id").getIntValue() + "_96x96.png");
            }
            request.json(images);
        });
        route("/api/sources/", GuideEndpoints::image);
        route("/api/showcards/", GuideEndpoints::image);
        route("/api/genres/", GuideEndpoints::image);

        route("/api/send_show_action.json", GuideEndpoints::sendShowAction);
        route("/api/show_check_ins.json", request -> showCheckIns(request, false));
        route("/api/fb_activity_for_show.json", request -> showCheckIns(request, true));
        route("/api/user_check_ins.json", request -> checkIns(request, c -> is(c.path("user").path("user_id"), request.param("user_id"))));
        route("/api/my_check_ins.json", request -> {
            Integer user = request.requireUser();
            if (user != null) {
                checkIns(request, c -> c.path("user").path("user_id").getIntValue() == user);
            }
        });
        route("/api/fb_liked_shows.json", request -> checkIns(request, c -> is(c.path("fb_id"), request.param("fb_id")) && "likes".equals(kind(c))));
        route("/api/unbookmark_show.json", request -> {
            Integer user = request.requireUser();
            if (user != null) {
                ObjectNode answer = JSON.createObjectNode();
                answer.put("success", checkIns_.removeIf(c -> c.path("user").path("user_id").getIntValue() == user
                        && "bookmarks".equals(kind(c)) && is(c.path("dijit_root_id"), request.param("dijit_root_id"))));
                request.json(answer);
            }
        });
        route("/api/users/", GuideEndpoints::reminders);
        route("/api/show_stats.json", GuideEndpoints::showStats);
        route("/api/save_guide_prefs.json", request -> {
            Integer user = request.requireUser();
            if (user != null) {
                ObjectNode prefs = prefs_.computeIfAbsent(user, key -> JSON.createObjectNode());
                prefs.putAll((ObjectNode) request.json());
                request.json(prefs);
            }
        });
        route("/api/retrieve_guide_prefs.json", request -> {
            Integer user = request.requireUser();
            if (user != null && !user.toString().equals(request.param("user_id"))) {
                request.error(403, "Not your preferences");
            } else if (user != null) {
                request.json(prefs_.getOrDefault(user, JSON.createObjectNode()));
            }
        });
    }

    /** Forgets what these endpoints keep. */
    static void reset() {
        checkIns_ = new ArrayList<ObjectNode>();
        nextCheckInId_ = 1;
        reminders_ = new HashMap<Integer, Set<String>>();
        prefs_ = new HashMap<Integer, ObjectNode>();
    }

    private static JsonNode load() {
        try {
            return JSON.readTree(GuideEndpoints.class.getResourceAsStream("guide.json"));
        } catch (IOException e) {
            throw new IllegalStateException("guide.json", e);
        }
    }

    /** The headends serving the postal code; over-the-air ones only when asked for. */
    private static void headends(Request request) throws IOException {
        ArrayNode headends = JSON.createArrayNode();
        for (JsonNode headend : DATA.get("headends")) {
            boolean served = false;
            for (JsonNode code : headend.get("postal_codes")) {
                served |= code.getTextValue().equals(request.param("zipcode"));
            }
            if (served && (!headend.path("ota").getBooleanValue() || "true".equals(request.param("ota")))) {
                ObjectNode answer = headends.addObject();
                answer.putAll((ObjectNode) headend);
                answer.retain("headend_id", "name", "location", "headend_type");
            }
        }
        request.json(headends);
    }

    /** The headend that the request names, or null after a 404. */
    private static JsonNode headend(Request request) throws IOException {
        for (JsonNode headend : DATA.get("headends")) {
            if (headend.get("headend_id").getTextValue().equals(request.param("headend_id"))) {
                return headend;
            }
        }
        request.error(404, "No such headend");
        return null;
    }

    /** The show of the request's tms id, or null after a 404. */
    private static JsonNode show(Request request) throws IOException {
        JsonNode show = DATA.get("shows").get(String.valueOf(request.param("tms_id")));
        if (show == null) {
            request.error(404, "No such show");
        }
        return show;
    }

    /** The headend's channels in lineup order, leaving out the excluded station ids. */
    private static List<ObjectNode> channels(JsonNode headend, String exc) {
        List<String> excluded = exc == null ? Arrays.<String>asList() : Arrays.asList(exc.split(","));
        List<ObjectNode> channels = new ArrayList<ObjectNode>();
        for (Iterator<Map.Entry<String, JsonNode>> lineup = headend.get("lineup").getFields(); lineup.hasNext();) {
            Map.Entry<String, JsonNode> entry = lineup.next();
            if (!excluded.contains(entry.getKey())) {
                ObjectNode channel = JSON.createObjectNode();
                channel.putAll((ObjectNode) DATA.get("stations").get(entry.getKey()));
                channel.put("prg_svc_id", Integer.parseInt(entry.getKey()));
                channel.put("channel", entry.getValue());
                channels.add(channel);
            }
        }
        return channels;
    }

    /** The kinds of station the headend carries. */
    private static void channelFilters(Request request) throws IOException {
        JsonNode headend = headend(request);
        if (headend != null) {
            Set<String> filters = new TreeSet<String>();
            for (ObjectNode channel : channels(headend, null)) {
                filters.add(channel.get("station_type").getTextValue());
            }
            request.json(filters);
        }
    }

    /**
     * The listings of the headend that overlap the window from start_date to end (within the
     * guide's date range), by channel number, then time; with a phrase, only those whose title or
     * episode title holds it, and with a tms id only that program's. An empty search finds nothing.
     */
    private static void listings(Request request, long end, String phrase) throws IOException {
        JsonNode headend = headend(request);
        if (headend == null) {
            return;
        }
        String tmsId = request.param("tms_id");
        long from = Math.max(parseDate(request.param("start_date")), rangeStart());
        end = Math.min(end, rangeEnd());
        List<ObjectNode> listings = new ArrayList<ObjectNode>();
        for (ObjectNode channel : channels(headend, request.param("exc"))) {
            JsonNode plan = DATA.get("schedules").get(channel.get("prg_svc_id").getValueAsText());
            long cycle = 0;
            for (JsonNode slot : plan) {
                cycle += slot.get(1).getLongValue() * 60;
            }
            long start = from - Math.floorMod(from, cycle);
            for (int i = 0; start < end; i = (i + 1) % plan.size()) {
                String tms = plan.get(i).get(0).getTextValue();
                JsonNode show = DATA.get("shows").get(tms);
                long next = start + plan.get(i).get(1).getLongValue() * 60;
                JsonNode episode = show.path("episode_title");
                String titles = (show.get("title").getTextValue() + (episode.isTextual() ? "\n" + episode.getTextValue() : "")).toLowerCase(Locale.US);
                if (next > from && (phrase == null || (!phrase.isEmpty() && titles.contains(phrase.toLowerCase(Locale.US))) || tms.equals(tmsId))) {
                    ObjectNode listing = JSON.createObjectNode();
                    listing.put("tms_id", tms);
                    listing.put("title", show.get("title"));
                    listing.put("episode_title", show.get("episode_title"));
                    listing.put("prg_svc_id", channel.get("prg_svc_id"));
                    listing.put("channel", channel.get("channel"));
                    listing.put("callsign", channel.get("callsign"));
                    listing.put("start_time", start);
                    listing.put("duration", (next - start) / 60);
                    listings.add(listing);
                }
                start = next;
            }
        }
        listings.sort(Comparator.comparingDouble(listing -> Double.parseDouble(listing.get("channel").getTextValue())));
        request.json(listings);
    }

    private static long rangeStart() {
        long now = System.currentTimeMillis() / 1000;
        return now - now % DAY;
    }

    private static long rangeEnd() {
        return rangeStart() + DATA.get("days").getLongValue() * DAY;
    }

    /** A PNG of one colour; its size is the name's WIDTHxHEIGHT, or 48 by 48. */
    private static void image(Request request) throws IOException {
        Matcher size = Pattern.compile("(\\d+)x(\\d+)").matcher(request.path);
        int width = 48, height = 48;
        if (size.find()) {
            width = Math.min(2000, Integer.parseInt(size.group(1)));
            height = Math.min(2000, Integer.parseInt(size.group(2)));
        }
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, request.path.hashCode() | 0xFF000000);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        request.send(200, "image/png", png.toByteArray());
    }

    /** Records the session user's check-in, like or bookmark of a show: {"check_in": {...}}. */
    private static void sendShowAction(Request request) throws IOException {
        Integer user = request.requireUser();
        if (user == null) {
            return;
        }
        JsonNode posted = request.json().path("check_in");
        JsonNode show = DATA.get("shows").get(posted.path("tms_id").getValueAsText());
        if (show == null) {
            request.error(404, "No such show");
            return;
        }
        ObjectNode checkIn = JSON.createObjectNode();
        checkIn.putAll((ObjectNode) posted);
        checkIn.put("id", nextCheckInId_++);
        ObjectNode who = checkIn.putObject("user");
        who.put("user_id", user);
        who.put("name", AccountEndpoints.userName(user));
        for (String key : new String[] { "dijit_id", "dijit_root_id", "title", "episode_title" }) {
            checkIn.put(key, show.get(key));
        }
        String now = formatDate(System.currentTimeMillis());
        checkIn.put("created_at", now);
        checkIn.put("updated_at", now);
        checkIns_.add(checkIn);
        request.json(checkIn);
    }

    /** The check-ins of the tms id's show (all its episodes); from Facebook: those with a Facebook id. */
    private static void showCheckIns(Request request, boolean facebook) throws IOException {
        JsonNode show = show(request);
        if (show != null) {
            long root = show.get("dijit_root_id").getLongValue();
            checkIns(request, c -> c.path("dijit_root_id").getLongValue() == root && (!facebook || c.has("fb_id")));
        }
    }

    /** The check-ins that match, newest first. */
    private static void checkIns(Request request, Predicate<ObjectNode> which) throws IOException {
        ArrayNode answer = JSON.createArrayNode();
        for (int i = checkIns_.size() - 1; i >= 0; i--) {
            if (which.test(checkIns_.get(i))) {
                answer.add(checkIns_.get(i));
            }
        }
        request.json(answer);
    }

    /** What a check-in counts as in the show stats: category i, b, or t with thumb 2 or 1. */
    private static String kind(JsonNode checkIn) {
        String category = checkIn.path("category").getValueAsText();
        int thumb = checkIn.path("thumb").getIntValue();
        return "i".equals(category) ? "check_ins" : "b".equals(category) ? "bookmarks"
                : !"t".equals(category) ? null : thumb == 2 ? "likes" : thumb == 1 ? "dislikes" : null;
    }

    /** Counts per show root id; with a user id also that user's own, as user_ counts. */
    private static void showStats(Request request) throws IOException {
        ObjectNode answer = JSON.createObjectNode();
        for (String root : String.valueOf(request.param("dijit_root_ids")).split(",")) {
            ObjectNode stats = answer.putObject(root);
            for (String key : new String[] { "check_ins", "likes", "dislikes", "bookmarks", "comments" }) {
                stats.put(key, 0);
            }
            for (ObjectNode checkIn : checkIns_) {
                if (is(checkIn.path("dijit_root_id"), root)) {
                    boolean mine = is(checkIn.path("user").path("user_id"), request.param("user_id"));
                    String comment = checkIn.path("comment").getTextValue();
                    for (String key : new String[] { kind(checkIn), comment == null || comment.isEmpty() ? null : "comments" }) {
                        if (key != null) {
                            stats.put(key, stats.path(key).getIntValue() + 1);
                            if (mine) {
                                stats.put("user_" + key, stats.path("user_" + key).getIntValue() + 1);
                            }
                        }
                    }
                }
            }
        }
        request.json(answer);
    }

    /** /api/users/ID/reminders.json: POST {"dijit_id": ...} sets one, DELETE ?dijit_id= removes it. */
    private static void reminders(Request request) throws IOException {
        Integer user = request.requireUser();
        String[] parts = request.path.split("/");
        if (user == null) {
            return;
        } else if (parts.length != 5 || !"reminders.json".equals(parts[4])) {
            request.error(404, "No such endpoint: " + request.path);
            return;
        } else if (!parts[3].equals(user.toString())) {
            request.error(403, "Not your reminders");
            return;
        }
        Set<String> reminders = reminders_.computeIfAbsent(user, key -> new HashSet<String>());
        ObjectNode answer = JSON.createObjectNode();
        if (!"DELETE".equals(request.method)) {
            reminders.add(request.json().path("dijit_id").getValueAsText());
            answer.put("message", "Reminder set");
        } else if (reminders.remove(request.param("dijit_id"))) {
            answer.put("message", "Reminder removed");
        } else {
            request.error(404, "No such reminder");
            return;
        }
        request.json(answer);
    }

    /** Whether the node's value is the text. */
    private static boolean is(JsonNode node, String text) {
        return text != null && text.equals(node.getValueAsText());
    }

    private static String formatDate(long millis) {
        return dateFormat().format(new Date(millis));
    }

    /** The server time of a date in the app's text form; none gives now. */
    private static long parseDate(String text) {
        try {
            return text == null ? System.currentTimeMillis() / 1000 : dateFormat().parse(text).getTime() / 1000;
        } catch (ParseException e) {
            return System.currentTimeMillis() / 1000;
        }
    }
}

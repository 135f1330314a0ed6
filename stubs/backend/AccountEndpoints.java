/*
 * Part of the backend stand-in (see BackendServer): the account endpoints. Stands in for the
 * account service: users, the phones that check in and their accessories, phone states, the event
 * log, the latest firmware of the IR accessory, and the app's Marketplace listing that the stub
 * app fetches, with its preview page.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.JsonNode;

import static backend.BackendServer.JSON;
import static backend.BackendServer.route;

public final class AccountEndpoints {

    /** The app's validation key (its string resource validation_key). */
    private static final String VALIDATION_KEY = "urc-validation-k";
    /** The firmware release offered as the latest. */
    private static final String LATEST_FIRMWARE = "1.2.0";
    /** Where the Marketplace lists the app, and the answer while it does not. */
    private static final String MARKETPLACE_LINK = "market://details?id=com.fenrovex.urc";
    private static final String UNAVAILABLE = "unavailable";

    static final class User {
        int id;
        String email;
        String password;
        String firstName;
        String lastName;
        String facebookUid;
        String fbAccessToken;
        boolean hide;
        String phoneState;
        int sequence;
        String stateUpdatedAt;
    }

    private static final Map<Integer, User> users_ = new HashMap<Integer, User>();
    /** The user each phone (by udid) signed in as. */
    private static final Map<String, Integer> phoneUsers_ = new HashMap<String, Integer>();
    private static final Map<String, JsonNode> accessories_ = new HashMap<String, JsonNode>();
    private static final List<Map<String, String>> events_ = new ArrayList<Map<String, String>>();
    private static String marketplaceLink_ = MARKETPLACE_LINK;

    private AccountEndpoints() {
    }

    static void register() {
        route("/accounts/start_dijit.json", AccountEndpoints::startDijit);
        route("/accounts/update_dijit.json", AccountEndpoints::updateDijit);
        route("/accounts/login.json", AccountEndpoints::login);
        route("/logout.json", AccountEndpoints::logout);
        route("/send_forgot_password.json", request -> success(request, findByEmail(request.param("email")) != null));
        route("/fb_save_graph.json", AccountEndpoints::saveFacebookGraph);
        route("/phone_states.json", AccountEndpoints::savePhoneState);
        route("/retrieve_ps_for_user_id/", request -> retrievePhoneState(request, true));
        route("/retrieve_seq_for_user_id/", request -> retrievePhoneState(request, false));
        route("/latest_fw_android.json", AccountEndpoints::latestFirmware);
        route("/retrieve_user.json", request -> {
            User user = sessionUser(request);
            if (user != null) {
                request.json(userMap(user));
            }
        });
        route("/send_email_verification.json", request -> {
            User user = sessionUser(request);
            if (user != null) {
                success(request, user.email != null);
            }
        });
        route("/event_logs.json", AccountEndpoints::eventLog);
        route("/marketplace_link.json", request -> request.json(map("url", marketplaceLink_ == null ? UNAVAILABLE : marketplaceLink_)));
        route("/preview", request -> request.send(200, "text/html", "<html><body><h1>URC preview</h1><p>The universal remote with a TV guide.</p></body></html>".getBytes("UTF-8")));
    }

    /** Forgets what these endpoints keep. */
    static void reset() {
        users_.clear();
        phoneUsers_.clear();
        accessories_.clear();
        events_.clear();
        marketplaceLink_ = MARKETPLACE_LINK;
    }

    /** The user's first and last name, or null for an unknown user. */
    static String userName(int userId) {
        User user = users_.get(userId);
        return user == null ? null : user.firstName + " " + user.lastName;
    }

    /** The events logged so far. */
    public static List<Map<String, String>> eventLog() {
        synchronized (BackendServer.class) {
            return new ArrayList<Map<String, String>>(events_);
        }
    }

    /** Lists the app in the Marketplace at the link; null takes it off. */
    public static void setMarketplaceLink(String link) {
        synchronized (BackendServer.class) {
            marketplaceLink_ = link;
        }
    }

    /**
     * A check-in. Credentials sent with it (an admin's password, else a Facebook token) must be
     * the user's, or it is answered 401. Without credentials the phone checks in as the user it
     * names only where it signed in as that user (or holds its session); else it checks in
     * without a user.
     */
    private static void startDijit(BackendServer.Request request) throws IOException {
        JsonNode phone = request.json().path("phone");
        JsonNode attributes = phone.path("user_attributes");
        String udid = text(phone, "udid");
        User user = null;
        if (phone.has("user_id")) {
            int userId = phone.get("user_id").getValueAsInt();
            user = users_.get(userId);
            String password = text(attributes, "password");
            String token = text(attributes, "fb_access_token");
            if (password != null || token != null) {
                if (user == null || !(password != null ? password.equals(user.password) : token.equals(user.fbAccessToken))) {
                    request.error(401, "Not authorized");
                    return;
                }
            } else if (!Integer.valueOf(userId).equals(phoneUsers_.get(udid)) && !Integer.valueOf(userId).equals(request.sessionUser())) {
                user = null;
            }
        }
        if (user != null) {
            signIn(request, udid, user);
        }
        if (phone.has("accessory")) {
            accessories_.put(udid, phone.get("accessory"));
        }
        answerPhone(request, udid, user);
    }

    /**
     * Creates the account, or updates the session's own one (by id). A Facebook uid must come with
     * a validation key that decrypts to timestamp/uid; the user with that uid is then updated.
     */
    private static void updateDijit(BackendServer.Request request) throws IOException {
        JsonNode phone = request.json().path("phone");
        JsonNode a = phone.path("user_attributes");
        String facebookUid = text(a, "facebook_uid");
        String password = text(a, "password");
        if (facebookUid != null && !(text(a, "timestamp") + "/" + facebookUid).equals(decrypt(text(a, "validation_key")))) {
            request.error(403, "Invalid validation key");
            return;
        }
        if (password != null && !password.equals(text(a, "password_confirmation"))) {
            request.error(422, "Password confirmation does not match");
            return;
        }
        User user = null;
        if (a.has("id")) {
            Integer sessionUser = request.requireUser();
            if (sessionUser == null) {
                return;
            }
            if (sessionUser != a.get("id").getValueAsInt()) {
                request.error(403, "Not your account");
                return;
            }
            user = users_.get(sessionUser);
        } else if (facebookUid != null) {
            for (User u : users_.values()) {
                if (facebookUid.equals(u.facebookUid)) {
                    user = u;
                }
            }
        }
        String email = text(a, "email");
        User owner = findByEmail(email);
        if (owner != null && owner != user) {
            request.error(422, "Email is already taken");
            return;
        }
        if (user == null) {
            if (email == null || email.isEmpty() || (password == null || password.isEmpty()) && facebookUid == null) {
                request.error(422, "Email and password are required");
                return;
            }
            user = new User();
            user.id = users_.size() + 1;
            users_.put(user.id, user);
        }
        user.email = email == null ? user.email : email;
        user.password = password == null ? user.password : password;
        user.firstName = a.has("first_name") ? text(a, "first_name") : user.firstName;
        user.lastName = a.has("last_name") ? text(a, "last_name") : user.lastName;
        user.facebookUid = facebookUid == null ? user.facebookUid : facebookUid;
        user.fbAccessToken = a.has("fb_access_token") ? text(a, "fb_access_token") : user.fbAccessToken;
        user.hide = a.path("hide").getValueAsBoolean(user.hide);
        String udid = text(phone, "udid");
        signIn(request, udid, user);
        answerPhone(request, udid, user);
    }

    /** A wrong email or password is refused with 403: the session a 401 asks for is what fails here. */
    private static void login(BackendServer.Request request) throws IOException {
        JsonNode phone = request.json().path("phone");
        JsonNode attributes = phone.path("user_attributes");
        User user = findByEmail(text(attributes, "email"));
        if (user == null || user.password == null || !user.password.equals(text(attributes, "password"))) {
            request.error(403, "Wrong email or password");
            return;
        }
        String udid = text(phone, "udid");
        signIn(request, udid, user);
        answerPhone(request, udid, user);
    }

    private static void logout(BackendServer.Request request) throws IOException {
        String udid = text(request.json().path("phone"), "udid");
        request.endSession();
        phoneUsers_.remove(udid);
        answerPhone(request, udid, null);
    }

    /** Succeeds for the session's own user when it has a Facebook account. */
    private static void saveFacebookGraph(BackendServer.Request request) throws IOException {
        User user = sessionUser(request);
        if (user != null) {
            success(request, String.valueOf(user.id).equals(request.param("user_id")) && user.facebookUid != null);
        }
    }

    /** Keeps the state as the session user's next sequence. */
    private static void savePhoneState(BackendServer.Request request) throws IOException {
        User user = sessionUser(request);
        if (user != null) {
            JsonNode phoneState = request.json().path("phone_state");
            user.phoneState = text(phoneState, "state");
            user.sequence++;
            user.stateUpdatedAt = BackendServer.dateFormat().format(new Date());
            request.json(phoneStateMap(user, phoneState, true));
        }
    }

    /** The path names the user, which must be the session's: /retrieve_..._for_user_id/ID.json. */
    private static void retrievePhoneState(BackendServer.Request request, boolean withState) throws IOException {
        User user = sessionUser(request);
        if (user != null) {
            String id = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".json", "");
            if (!id.equals(String.valueOf(user.id))) {
                request.error(403, "Not your phone state");
                return;
            }
            request.json(phoneStateMap(user, request.json().path("phone_state"), withState));
        }
    }

    /** The latest release, served from the host the request was sent to. */
    private static void latestFirmware(BackendServer.Request request) throws IOException {
        Map<String, Object> firmware = map("version", LATEST_FIRMWARE);
        firmware.put("url", "http://" + request.exchange.getRequestHeaders().getFirst("Host") + "/firmware/urc-" + LATEST_FIRMWARE + ".bin");
        request.json(firmware);
    }

    /** Keeps the event; an event needs a name and the install's udid. */
    private static void eventLog(BackendServer.Request request) throws IOException {
        JsonNode event = request.json().path("event_log");
        boolean valid = text(event, "name") != null && text(event, "udid") != null;
        if (valid) {
            Map<String, String> entry = new LinkedHashMap<String, String>();
            for (java.util.Iterator<String> names = event.getFieldNames(); names.hasNext();) {
                String name = names.next();
                entry.put(name, text(event, name));
            }
            events_.add(entry);
        }
        success(request, valid);
    }

    private static void signIn(BackendServer.Request request, String udid, User user) {
        request.startSession(user.id);
        if (udid != null) {
            phoneUsers_.put(udid, user.id);
        }
    }

    /** The session's user; without one the request is answered 401 and null returned. */
    private static User sessionUser(BackendServer.Request request) throws IOException {
        Integer userId = request.requireUser();
        return userId == null ? null : users_.get(userId);
    }

    private static User findByEmail(String email) {
        for (User user : users_.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The phone as the app reads it: its udid, its user and its accessory. */
    private static void answerPhone(BackendServer.Request request, String udid, User user) throws IOException {
        Map<String, Object> phone = map("udid", udid);
        if (user != null) {
            phone.put("user_id", user.id);
            phone.put("user", userMap(user));
        }
        if (accessories_.containsKey(udid)) {
            phone.put("accessory", accessories_.get(udid));
        }
        request.json(phone);
    }

    private static Map<String, Object> userMap(User user) {
        Map<String, Object> map = map("id", user.id);
        map.put("email", user.email);
        map.put("first_name", user.firstName);
        map.put("last_name", user.lastName);
        map.put("facebook_uid", user.facebookUid);
        map.put("fb_access_token", user.fbAccessToken);
        map.put("hide", user.hide);
        map.put("email_verified", false);
        return map;
    }

    private static Map<String, Object> phoneStateMap(User user, JsonNode phoneState, boolean withState) {
        Map<String, Object> map = map("user_id", user.id);
        map.put("sequence", user.sequence);
        if (withState) {
            map.put("state", user.phoneState);
        }
        map.put("app_version_id", phoneState.path("app_version_id").getValueAsInt());
        map.put("os_type", text(phoneState, "os_type"));
        map.put("updated_at", user.stateUpdatedAt);
        return map;
    }

    private static void success(BackendServer.Request request, boolean success) throws IOException {
        request.json(map("success", success));
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    private static String text(JsonNode node, String key) {
        JsonNode value = node.get(key);
        return value == null || value.isNull() ? null : value.getValueAsText();
    }

    /** The app's CryptoUtil in reverse: Base64 of AES under the validation key. Null if it is none. */
    private static String decrypt(String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(VALIDATION_KEY.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(key)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Builds JSON bodies from the stored account and the device, and queues HTTP requests for
 * check-in, account updates, login, logout, password help, phone-state sync, firmware lookup, user
 * lookup and event logs. Every request method follows one path: it creates a WebRequest, sets a
 * URL on the inherited accountBaseUrl or baseUrl, sets a JsonParser for the reply type and an
 * optional callback, attaches a body through setJsonPost, and hands the request to the
 * RequestQueue singleton. Most of them catch any Exception, log it and return null. Phone bodies
 * go through buildPhoneInfo and PhoneInfo.loadConfig, which read AccountManager, and are wrapped
 * under "phone". Phone-state bodies are wrapped under "phone_state". The nested Jackson-annotated
 * classes define the wire format both ways, and saveUserInfo and applyPhoneState write replies
 * back into AccountManager.
 */
package com.fenrovex.urc.web;

import android.os.Build;
import android.util.Base64;

import com.fenrovex.net.JsonParser;
import com.fenrovex.net.RequestQueue;
import com.fenrovex.net.WebRequest;
import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.Logger;
import com.fenrovex.misc.CryptoUtil;
import com.fenrovex.urc.R;
import com.fenrovex.urc.analytics.AnalyticsTracker;
import com.fenrovex.urc.config.AccessoryManager;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.ir.hardware.accessory.AccessoryInfo;
import com.fenrovex.urc.ir.hardware.accessory.firmware.FirmwareInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * URCWebAccessManagerAccount sends account, phone and phone state requests to the backend.
 */
public class URCWebAccessManagerAccount extends WebAccessManager2 {
    /**
     * Created lazily by getInstance and guarded by the class lock of that synchronized method.
     */
    private static URCWebAccessManagerAccount instance = null;
    /**
     * The fully qualified class name, used as the tag of every Logger call here, including the one
     * in the static nested UserInfo.
     */
    private static final String logTag = URCWebAccessManagerAccount.class.getName();

    /**
     * Return a singleton instance of the URCWebAccessManagerAccount class.
     *
     * @return URCWebAccessManagerAccount instance
     */
    public static synchronized URCWebAccessManagerAccount getInstance() {
        // The check and the creation both run under the class lock, so concurrent first calls
        // still produce one instance.
        if (instance == null) {
            instance = new URCWebAccessManagerAccount();
        }

        return instance;
    }

    /**
     * Constructor made protected because getInstance should be used to instantiate a singleton instance
     */
    protected URCWebAccessManagerAccount() {
    }

    /**
     * Copies seven identity fields of a UserInfo into AccountManager; password, picture and the
     * fb_ and tw_ profile copies are not stored. loadConfig later reads the id, access token and
     * Facebook uid back, and startDijit reads the rest for admin users.
     */
    public static void saveUserInfo(UserInfo userInfo) {
        AccountManager.getInstance().setUserId(userInfo.userId_);
        AccountManager.getInstance().setEmail(userInfo.email_);
        AccountManager.getInstance().setFirstName(userInfo.firstName_);
        AccountManager.getInstance().setLastName(userInfo.lastName_);
        AccountManager.getInstance().setFacebookUid(userInfo.facebookUid_);
        AccountManager.getInstance().setFbAccessToken(userInfo.fbAccessToken_);
        AccountManager.getInstance().setActivityHidden(userInfo.isActivityHidden_);
    }

    private static PhoneInfo buildPhoneInfo(UserInfo userInfo, Accessory accessory) {
        PhoneInfo phoneInfo = new PhoneInfo();
        // loadConfig runs first so that a caller's UserInfo, assigned below, replaces the one it
        // builds from the stored account. With a null userInfo, the stored identity is what gets
        // sent.
        phoneInfo.loadConfig();

        if (userInfo != null) {
            phoneInfo.userInfo_ = userInfo;
            // userInfo.userId_ may be null, and that clears the id loadConfig set; NON_NULL then
            // drops "user_id" from the JSON. A login UserInfo, for instance, carries no id, so no
            // user_id is sent even when one is stored.
            phoneInfo.userId_ = userInfo.userId_;
        }

        phoneInfo.accessory_ = accessory;

        return phoneInfo;
    }

    /**
     * Wraps the PhoneInfo under the single key "phone". With NON_NULL, null fields drop out, so a
     * device with stored user 42 and no accessory gives roughly
     * {"phone":{"udid":…,"i_type":…,"app_version_id":1,"partner":…,"user_id":42,"user_attributes":{…}}}.
     */
    private static String serializePhoneInfo(PhoneInfo phoneInfo) throws IOException {
        HashMap<String, Object> phoneInfoMap = new HashMap<String, Object>();

        phoneInfoMap.put("phone", phoneInfo);

        JsonParser<HashMap> phoneInfoSerializer = new JsonParser<HashMap>(HashMap.class);

        String postData = phoneInfoSerializer.serialize(phoneInfoMap);
        // The payload may carry passwords and tokens, so only its size is logged
        Logger.debug(logTag, "Serialized Phone (" + postData.length() + " chars)");

        return postData;
    }

    /**
     * Passes no accessory, so the "accessory" key is omitted under NON_NULL.
     */
    private static String buildPhoneInfoJson(UserInfo userInfo) throws IOException {
        PhoneInfo phoneInfo = buildPhoneInfo(userInfo, null);

        return serializePhoneInfo(phoneInfo);
    }

    /**
     * WARNING: this method can return null! Clients should implement a ResponseCallback to get proper error handling
     */
    public final WebRequest<PhoneInfo> startDijit(Object requester, WebRequest.ResponseCallback<PhoneInfo> successCallback,
                            Accessory accessory) {
        // Stays null when the UDID is blank or when any step throws, and both cases reach the
        // caller as a null return.
        WebRequest<PhoneInfo> webRequest = null;

        // Check-in uses accountBaseUrl, as do the update and login calls; the other requests use
        // baseUrl.
        String endpoint = accountBaseUrl + "/start_dijit.json";

        String postData = null;

        try {
            UserInfo adminUser = null;
            // Only admin users send their stored password and profile with the check-in; others
            // send just the identity loadConfig collects.
            if (AccountManager.getInstance().isAdminUser()) {
                // Building a UserInfo also stamps it with the current time, the time zone and
                // partner strings from app resources.
                adminUser = new UserInfo();
                adminUser.userId_ = AccountManager.getInstance().getUserId();
                adminUser.email_ = AccountManager.getInstance().getEmail();
                adminUser.password_ = AccountManager.getInstance().getPassword();
                // The confirmation mirrors the stored password, so the pair sent always matches.
                adminUser.passwordConfirmation_ = adminUser.password_;
                adminUser.firstName_ = AccountManager.getInstance().getFirstName();
                adminUser.lastName_ = AccountManager.getInstance().getLastName();
                adminUser.facebookUid_ = AccountManager.getInstance().getFacebookUid();
                adminUser.fbAccessToken_ = AccountManager.getInstance().getFbAccessToken();
                adminUser.isActivityHidden_ = AccountManager.getInstance().isActivityHidden();
            }

            // accessory may be null, and then no "accessory" key is written.
            PhoneInfo phoneInfo = buildPhoneInfo(adminUser, accessory);

            // A check-in needs a non-blank device id. When it is missing, nothing is serialized or
            // queued, so no callback is attached and the caller learns of the abort only from the
            // null return.
            if (phoneInfo.udid_ == null || phoneInfo.udid_.trim().isEmpty()) {
                Logger.warn(logTag, "NULL UDID, aborting start_dijit.json");
            } else {
                postData = serializePhoneInfo(phoneInfo);

                webRequest = new WebRequest<PhoneInfo>();

                webRequest.setUrl(endpoint);
                webRequest.setParser(new JsonParser<PhoneInfo>(PhoneInfo.class));

                // With a null callback the request keeps whatever callback WebRequest has by
                // default.
                if (successCallback != null) {
                    webRequest.setCallback(successCallback);
                }

                // The body is set before the request is queued, so the request is complete when
                // the queue receives it.
                setJsonPost(webRequest, postData);

                RequestQueue.getInstance().add(requester, webRequest);
            }
        } catch (Exception e) {
            // Catches serialization and queueing failures alike; the partly built request is
            // discarded by returning null.
            Logger.error(logTag, "Error checking in", e);
            webRequest = null;
        }

        return webRequest;
    }



    /**
     * WARNING: this method can return null! Clients should implement a ResponseCallback to get proper error handling
     */
    public final WebRequest<PhoneInfo> updateFacebookAccount(Object requester,
                                           WebRequest.ResponseCallback<PhoneInfo> successCallback,
                                            FacebookAccount fbAccount, String fbAccessToken) {
        // Sends the Facebook profile through the account update endpoint, filling both the plain
        // profile fields and their fb_ copies from the same values.
        WebRequest<PhoneInfo> webRequest = null;

        String endpoint = accountBaseUrl + "/update_dijit.json";

        try {
            UserInfo userInfo = new UserInfo();
            userInfo.fbAccessToken_ = fbAccessToken;
            userInfo.email_ = fbAccount.email_;
            userInfo.firstName_ = fbAccount.firstName_;
            userInfo.lastName_ = fbAccount.lastName_;
            // The picture address is built from the Facebook id; a null id becomes the text "null"
            // inside it.
            userInfo.picUrl_ = String.format("http://graph.facebook.com/%s/picture", fbAccount.id_);
            userInfo.fbEmail_ = fbAccount.email_;
            userInfo.fbFirstName_ = fbAccount.firstName_;
            userInfo.fbLastName_ = fbAccount.lastName_;
            userInfo.fbPicUrl_ = String.format("http://graph.facebook.com/%s/picture", fbAccount.id_);
            // Setting facebookUid_ makes serializeValidationKey produce a validation_key for this
            // body.
            userInfo.facebookUid_ = fbAccount.id_;

            // The whole profile is serialized again and carried as one JSON string value in
            // fb_raw_json.
            userInfo.fbRawJson_ = new JsonParser<FacebookAccount>(FacebookAccount.class).serialize(fbAccount);

            // This UserInfo has no id, so the body carries neither "user_id" nor "id", and the
            // stored access token and uid from loadConfig are replaced by the ones set here.
            String postData = buildPhoneInfoJson(userInfo);

            webRequest = new WebRequest<PhoneInfo>();

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<PhoneInfo>(PhoneInfo.class));

            if (successCallback != null) {
                webRequest.setCallback(successCallback);
            }

            setJsonPost(webRequest, postData);

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error saving facebook account", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * Like the other request methods, this returns null when serialization or queueing throws.
     */
    public final WebRequest<PhoneInfo> updateDijitAccount(Object requester,
                                                         WebRequest.ResponseCallback<PhoneInfo> successCallback,
                                                         int userId, String facebookId,
                                                         String email, String password, String firstName,
                                                         String lastName, boolean isActivityHidden) {
        WebRequest<PhoneInfo> webRequest = null;

        String endpoint = accountBaseUrl + "/update_dijit.json";

        try {
            UserInfo userInfo = new UserInfo();

            // Only a positive id is sent. For example, a userId of 0 leaves userId_ null, and both
            // "id" and "user_id" are omitted from the body.
            if (userId > 0) userInfo.userId_ = userId;
            // A non-null facebookId also causes a validation_key to be computed from it and the
            // UserInfo timestamp.
            userInfo.facebookUid_ = facebookId;
            userInfo.email_ = email;
            userInfo.password_ = password;
            userInfo.passwordConfirmation_ = password;
            userInfo.firstName_ = firstName;
            userInfo.lastName_ = lastName;
            // hide is a primitive, so it is written under NON_NULL even when false.
            userInfo.isActivityHidden_ = isActivityHidden;

            String postData = buildPhoneInfoJson(userInfo);

            webRequest = new WebRequest<PhoneInfo>();

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<PhoneInfo>(PhoneInfo.class));

            if (successCallback != null) {
                webRequest.setCallback(successCallback);
            }

            setJsonPost(webRequest, postData);

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error saving dijit account", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * WARNING: this method can return null! Clients should implement a ResponseCallback to get proper error handling
     */
    public final WebRequest<PhoneInfo> login(Object requester, WebRequest.ResponseCallback<PhoneInfo> successCallback,
                                       String email, String password) {
        // Sends only the email and password inside user_attributes, plus the device fields from
        // loadConfig.
        WebRequest<PhoneInfo> webRequest = null;

        String endpoint = accountBaseUrl + "/login.json";

        try {
            // With no id here, any stored user id and Facebook token are left out of the login
            // body.
            UserInfo userInfo = new UserInfo();
            userInfo.email_ = email;
            userInfo.password_ = password;

            String postData = buildPhoneInfoJson(userInfo);

            webRequest = new WebRequest<PhoneInfo>();

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<PhoneInfo>(PhoneInfo.class));

            if (successCallback != null) {
                webRequest.setCallback(successCallback);
            }

            setJsonPost(webRequest, postData);

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error during login", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * Method to logout.
     *
     * WARNING: this method can return null! Clients should implement a ResponseCallback to get proper error handling
     */
    public final WebRequest<PhoneInfo> logout(Object requester, WebRequest.ResponseCallback<PhoneInfo> successCallback) {
        WebRequest<PhoneInfo> webRequest = null;

        // Logout uses baseUrl rather than accountBaseUrl. When no account is stored (id 0), the
        // body holds only the device fields.
        String endpoint = baseUrl + "/logout.json";

        try {

            // A null UserInfo keeps whatever loadConfig built from the stored account.
            String postData = buildPhoneInfoJson(null);

            webRequest = new WebRequest<PhoneInfo>();

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<PhoneInfo>(PhoneInfo.class));

            if (successCallback != null) {
                webRequest.setCallback(successCallback);
            }

            setJsonPost(webRequest, postData);

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error during logout", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     *
     * WARNING: this method can return null! Clients should implement a ResponseCallback to get proper error handling
     */
    public final WebRequest<SuccessResponse> sendForgotPassword(Object requester,
                                           WebRequest.ResponseCallback<SuccessResponse> successCallback, String email) {
        WebRequest<SuccessResponse> webRequest = null;

        // This encoding runs outside the try, so an exception here reaches the caller instead of
        // producing a null return.
        String encodedEmail = URLEncoder.encode(email);

        String endpoint = baseUrl + "/send_forgot_password.json?email=" + encodedEmail;

        // The email travels in the query string, so the body handed to setJsonPost is null.
        String postData = null;

        try {
            webRequest = new WebRequest<SuccessResponse>();

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<SuccessResponse>(SuccessResponse.class));

            if (successCallback != null) {
                webRequest.setCallback(successCallback);
            }

            setJsonPost(webRequest, postData);

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error during sendForgotPassword", e);
            webRequest = null;
        }

        return webRequest;
    }

    public final WebRequest<SuccessResponse> saveFacebookGraph(Object requester,
                                           WebRequest.ResponseCallback<SuccessResponse> successCallback, int userId) {
        WebRequest<SuccessResponse> webRequest = null;

        // The id is an int and needs no encoding; userId 42 gives
        // "/fb_save_graph.json?user_id=42".
        String endpoint = baseUrl + "/fb_save_graph.json?user_id=" + userId;

        String postData = null;

        try {
            webRequest = new WebRequest<SuccessResponse>();

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<SuccessResponse>(SuccessResponse.class));

            if (successCallback != null) {
                webRequest.setCallback(successCallback);
            }

            setJsonPost(webRequest, postData);

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error during saveFacebookGraph", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * Builds the phone_state body from the stored account. Its int fields are primitives, so
     * user_id, sequence and app_version_id are written even when 0, while a null state or
     * updatedAt is omitted.
     */
    private static String serializePhoneState(String state) throws IOException {
        HashMap<String, Object> phoneStateMap = new HashMap<String, Object>();

        PhoneState phoneState = new PhoneState();
        phoneState.userId_ = AccountManager.getInstance().getUserId();
        phoneState.sequence_ = AccountManager.getInstance().getSequence();
        // The same fixed version number that loadConfig sends as app_version_id.
        phoneState.appVersionId_ = 1;
        // The os_type letter depends only on whether an accessory is connected at the moment of
        // serializing.
        phoneState.osType_ = AccessoryManager.getInstance().isAccessoryConnected() ? "u" : "a";

        // A null state leaves state_ null; the retrieve calls pass null so that only the
        // identifying fields go out.
        if (state != null) {
            phoneState.state_ = state;
        }

        phoneStateMap.put("phone_state", phoneState);

        JsonParser<HashMap> phoneStateSerializer = new JsonParser<HashMap>(HashMap.class);

        String postData = phoneStateSerializer.serialize(phoneStateMap);
        Logger.debug(logTag, "Serialized Phone State:\n " + postData);

        return postData;
    }

    public final WebRequest<PhoneState> savePhoneState(Object requester,
                                           WebRequest.ResponseCallback<PhoneState> successCallback, String state) {
        WebRequest<PhoneState> webRequest = null;

        String endpoint = baseUrl + "/phone_states.json";

        String postData = null;

        try {
            // Serializing inside the try means an AccountManager or serialization failure yields a
            // null return rather than an exception.
            postData = serializePhoneState(state);

            webRequest = new WebRequest<PhoneState>();

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<PhoneState>(PhoneState.class));

            if (successCallback != null) {
                webRequest.setCallback(successCallback);
            }

            setJsonPost(webRequest, postData);

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error during savePhoneState", e);
            webRequest = null;
        }

        return webRequest;
    }

    public final WebRequest<PhoneState> retrievePhoneState(Object requester,
                                           WebRequest.ResponseCallback<PhoneState> successCallback) {
        WebRequest<PhoneState> webRequest = null;

        // The stored id is placed in the path, so id 42 gives "/retrieve_ps_for_user_id/42.json",
        // and the call is built the same way when no account is stored.
        String endpoint = baseUrl + "/retrieve_ps_for_user_id/" + AccountManager.getInstance().getUserId() + ".json";

        String postData = null;

        try {
            // The body repeats the user id and sequence but carries no state.
            postData = serializePhoneState(null);

            webRequest = new WebRequest<PhoneState>();

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<PhoneState>(PhoneState.class));

            if (successCallback != null) {
                webRequest.setCallback(successCallback);
            }

            setJsonPost(webRequest, postData);

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error during retrievePhoneState", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * Takes a PhoneState such as the one parsed from retrievePhoneState's reply and passes on only
     * its state string; any IOException from the restore reaches the caller.
     */
    public static void applyPhoneState(PhoneState phoneState) throws IOException {
        AccountManager.restoreState(phoneState.state_);
    }

    public final WebRequest<PhoneState> retrieveSequence(Object requester,
                                                         WebRequest.ResponseCallback<PhoneState> successCallback) {
        WebRequest<PhoneState> webRequest = null;

        // Differs from retrievePhoneState only in this path; the body and the reply type are the
        // same.
        String endpoint = baseUrl + "/retrieve_seq_for_user_id/" + AccountManager.getInstance().getUserId() + ".json";

        String postData = null;

        try {
            postData = serializePhoneState(null);

            webRequest = new WebRequest<PhoneState>();

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<PhoneState>(PhoneState.class));

            if (successCallback != null) {
                webRequest.setCallback(successCallback);
            }

            setJsonPost(webRequest, postData);

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error during retrieveSequence", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * There is no try and no null return here, unlike the other requests. The callback is set even
     * when null, and the request is a GET without a body.
     */
    public final WebRequest<FirmwareInfo> retrieveLatestFirmware(Object requester,
                                                                 WebRequest.ResponseCallback<FirmwareInfo> successCallback) {
        // A bare file name, joined to baseUrl with a slash below.
        String endpoint = "latest_fw_android.json";

        WebRequest<FirmwareInfo> webRequest = new WebRequest<FirmwareInfo>();

        webRequest.setUrl(baseUrl + "/" + endpoint);
        // The method is set explicitly because no setJsonPost call is made here.
        webRequest.setMethod(WebRequest.HttpMethod.GET);
        webRequest.setParser(new JsonParser<FirmwareInfo>(FirmwareInfo.class));
        // successCallback is set even when null, which replaces any default callback WebRequest
        // may have.
        webRequest.setCallback(successCallback);

        RequestQueue.getInstance().add(requester, webRequest);

        return webRequest;
    }

    /**
     * WARNING: this method can return null! Clients should implement a ResponseCallback to get proper error handling
     */
    public final WebRequest<UserInfo> retrieveUser(Object requester,
                                                   WebRequest.ResponseCallback<UserInfo> successCallback) {
        // Neither a body nor a method is set, so the request goes out with WebRequest's defaults.
        // The UserInfo it parses can be passed to saveUserInfo.
        WebRequest<UserInfo> webRequest = null;

        String endpoint = baseUrl + "/retrieve_user.json";

        try {
            webRequest = new WebRequest<UserInfo>();

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<UserInfo>(UserInfo.class));

            if (successCallback != null) {
                webRequest.setCallback(successCallback);
            }

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error during retrieve_user", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * WARNING: this method can return null! Clients should implement a ResponseCallback to get proper error handling
     */
    public final WebRequest<SuccessResponse> sendEmailVerification(Object requester,
                                           WebRequest.ResponseCallback<SuccessResponse> successCallback) {
        WebRequest<SuccessResponse> webRequest = null;

        // Like retrieveUser, this sets no body, so WebRequest's defaults apply.
        String endpoint = baseUrl + "/send_email_verification.json";

        try {
            webRequest = new WebRequest<SuccessResponse>();

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<SuccessResponse>(SuccessResponse.class));

            if (successCallback != null) {
                webRequest.setCallback(successCallback);
            }

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error during send_email_verification", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * WARNING: this method can return null! Clients should implement a ResponseCallback to get proper error handling
     */
    public final WebRequest<SuccessResponse> sendEventLog(Object requester, HashMap<String, String> eventLog) {
        // Has no callback parameter, so the reply is parsed but no callback is attached here.
        WebRequest<SuccessResponse> webRequest = null;

        String endpoint = baseUrl + "/event_logs.json";

        try {
            webRequest = new WebRequest<SuccessResponse>();

            HashMap<String, Object> eventLogMap = new HashMap<String, Object>();
            // The caller's map is nested under "event_log", so {"k":"v"} is sent as
            // {"event_log":{"k":"v"}}.
            eventLogMap.put("event_log", eventLog);

            String postData = new JsonParser<HashMap>(HashMap.class).serialize(eventLogMap);
            Logger.debug(logTag, "Serialized Event Log Map:\n " + postData);

            // Setting the body before the URL is harmless; every setting only has to be in place
            // before the request is queued.
            setJsonPost(webRequest, postData);

            webRequest.setUrl(endpoint);
            webRequest.setParser(new JsonParser<SuccessResponse>(SuccessResponse.class));

            RequestQueue.getInstance().add(requester, webRequest);
        } catch (Exception e) {
            Logger.error(logTag, "Error during sending event log", e);
            webRequest = null;
        }

        return webRequest;
    }

    /**
     * NON_NULL only affects the String fields, so the int fields always appear in both the
     * outgoing and the parsed form.
     */
    @JsonSerialize(include= Inclusion.NON_NULL)
    public static class PhoneState {
        @JsonProperty(value = "user_id")
        protected int userId_;

        @JsonProperty(value = "sequence")
        protected int sequence_;

        @JsonProperty(value = "state")
        protected String state_;

        @JsonProperty(value = "app_version_id")
        protected int appVersionId_;

        @JsonProperty(value = "os_type")
        protected String osType_;

        /**
         * Only filled from replies; serializePhoneState never sets it, so outgoing bodies omit it.
         */
        @JsonProperty(value = "updated_at")
        protected String updatedAt_;

        /**
         * Ignored so that Jackson does not write an extra updatedAtString property next to
         * updated_at.
         */
        @JsonIgnore
        public String getUpdatedAtString() {
            return updatedAt_;
        }
    }

    /**
     * A reply without "success" leaves the flag false.
     */
    public static class SuccessResponse {
        @JsonProperty(value = "success")
        public boolean  success;
    }

    public static class Accessory {
        @JsonProperty(value = "mfr")
        protected String mfr_;
        @JsonProperty(value = "model")
        protected String model_;
        @JsonProperty(value = "serial")
        protected String serial_;
        @JsonProperty(value = "fw_rev")
        protected String fwRev_;
        @JsonProperty(value = "hw_rev")
        protected String hwRev_;
        @JsonProperty(value = "udid")
        protected String udid_;

        /** For Jackson, which reads the accessory of a check-in answer. */
        protected Accessory() {
        }

        /**
         * Built from live accessory data; the device id is the same one loadConfig puts into
         * PhoneInfo.
         */
        public Accessory(AccessoryInfo info) {
            mfr_ = info.getManufacturer();
            model_ = info.getModel();
            serial_ = info.getSerial();
            // The first three revision entries are cast to int and joined with dots, so {1, 2, 3}
            // gives "1.2.3". Each revision array needs at least three entries.
            fwRev_ = "" + (int)info.getFirmwareRevision()[0] + "." + (int)info.getFirmwareRevision()[1] + "." + (int)info.getFirmwareRevision()[2];
            hwRev_ = "" + (int)info.getHardwareRevision()[0] + "." + (int)info.getHardwareRevision()[1] + "." + (int)info.getHardwareRevision()[2];
            udid_ = AnalyticsTracker.getUdid();
        }
    }

    /**
     * Created fresh for each request. The defaults below are set when it is created: partner and
     * registration_source from resources, the time zone id and a seconds timestamp. hide is always
     * written, and the other null fields are dropped.
     */
    @JsonSerialize(include= Inclusion.NON_NULL)
    public static class UserInfo {
        @JsonProperty(value = "id")
        protected Integer userId_;

        @JsonProperty(value = "pic_url")
        protected String picUrl_;

        @JsonProperty(value = "admin")
        protected String admin_;

        @JsonProperty(value = "email")
        protected String  email_;

        @JsonProperty(value = "password")
        protected String password_;

        @JsonProperty(value = "password_confirmation")
        protected String passwordConfirmation_;

        /**
         * Sent inside user_attributes; PhoneInfo sends its own "partner" from a different
         * resource.
         */
        @JsonProperty(value = "partner")
        protected String partner_ = ApplicationBase.getAppContext().getString(R.string.app_name);

        @JsonProperty(value = "registration_source")
        protected String registrationSource_ = ApplicationBase.getAppContext().getString(R.string.registration_source);

        @JsonProperty(value = "hide")
        protected boolean isActivityHidden_;

        /**
         * Seconds since the epoch, fixed when the object is created; for example 123456789 ms
         * gives "123456". The field is ignored so that the value is written once, through
         * getTimestamp.
         */
        @JsonIgnore
        protected String timestamp_ = ""+new Date().getTime() / 1000;

        @JsonProperty(value = "tz_name")
        protected String tzName_ = TimeZone.getDefault().getID();

        /**
         * Exports the same value that serializeValidationKey signs, so the two always agree within
         * one body.
         */
        @JsonProperty(value = "timestamp")
        public String getTimestamp() { return timestamp_; }

        /**
         * Encrypts "timestamp/uid" and encodes it as single-line Base64; for example timestamp
         * "123456" and uid "99" encrypt "123456/99". With no Facebook uid, or when encryption
         * fails, this returns null and the key is omitted.
         */
        @JsonProperty(value = "validation_key")
        @JsonSerialize(include= Inclusion.NON_NULL)
        protected String serializeValidationKey() {
            String serializedKey = null;

            if (facebookUid_ != null) {
                try {
                    serializedKey = Base64.encodeToString(CryptoUtil.encrypt(timestamp_ + "/" + facebookUid_), Base64.NO_WRAP);
                } catch (Exception e) {
                    // The failure is logged with its message only, and the request still goes out
                    // without the key.
                    Logger.debug(logTag, "Exception encrypting validation key:" + e.getMessage());
                }
            }

            return serializedKey;
        }

        @JsonProperty(value = "first_name")
        protected String firstName_;

        @JsonProperty(value = "last_name")
        protected String lastName_;

        @JsonProperty(value = "facebook_uid")
        protected String facebookUid_;

        @JsonProperty(value = "fb_access_token")
        protected String fbAccessToken_;

        @JsonProperty(value = "twitter_uid")
        protected String twitterUid_;

        @JsonProperty(value = "tw_username")
        protected String twUsername_;

        @JsonProperty(value = "tw_full_name")
        protected String twFullName_;

        @JsonProperty(value = "tw_pic_url")
        protected String twPicUrl_;

        @JsonProperty(value = "tw_raw_json")
        protected String twRawJson_;

        @JsonProperty(value = "fb_email")
        protected String fbEmail_;

        @JsonProperty(value = "fb_first_name")
        protected String fbFirstName_;

        @JsonProperty(value = "fb_last_name")
        protected String fbLastName_;

        @JsonProperty(value = "fb_pic_url")
        protected String fbPicUrl_;

        @JsonProperty(value = "fb_raw_json")
        protected String fbRawJson_;

        /**
         * Read-only on the wire: the field and the getter are ignored, and only the setter maps
         * "email_verified", so replies set it and outgoing bodies never carry it.
         */
        @JsonIgnore
        protected boolean emailVerified_;

        @JsonIgnore
        public boolean isEmailVerified() { return emailVerified_; }

        @JsonProperty(value = "email_verified")
        public void setEmailVerified( boolean emailVerified) { emailVerified_ = emailVerified; }

        /**
         * Ignored so these accessors do not add duplicate properties to the outgoing JSON.
         */
        @JsonIgnore
        public String getFacebookId() {return facebookUid_; }

        @JsonIgnore
        public String getFBAccessToken() { return fbAccessToken_; }
    }

    /**
     * Mirrors the Facebook profile JSON. updateFacebookAccount reads names, email and id from it
     * and also stores all of it as a raw string.
     */
    public static class FacebookAccount {
        @JsonProperty(value = "locale")
        protected String locale_;

        @JsonProperty(value = "location")
        protected Location location_;

        @JsonProperty(value = "picture")
        protected Picture picture_;

        @JsonProperty(value = "link")
        protected String link_;

        @JsonProperty(value = "gender")
        protected String gender_;

        @JsonProperty(value = "email")
        protected String email_;

        @JsonProperty(value = "timezone")
        protected Integer timeZone_;

        @JsonProperty(value = "first_name")
        protected String firstName_;

        @JsonProperty(value = "updated_time")
        protected String updatedTime_;

        @JsonProperty(value = "last_name")
        protected String lastName_;

        @JsonProperty(value = "name")
        protected String name_;

        @JsonProperty(value = "id")
        protected String id_;

        /**
         * Nested objects of the profile, kept only so that they appear in the re-serialized raw
         * JSON.
         */
        public static class Location {
            @JsonProperty(value = "name")
            protected String name_;

            @JsonProperty(value = "id")
            protected String id_;
        }

        public static class Picture {
            @JsonProperty(value = "data")
            protected Data data_;

            public static class Data {
                @JsonProperty(value = "url")
                protected String url_;

                @JsonProperty(value = "is_silhouette")
                protected String isSilhouette_;
            }
        }
    }

    /**
     * The check-in and account body. Outgoing, the user is written as "user_attributes"; in
     * replies it is read from "user", and the accessory uses "accessory" both ways.
     */
    @JsonSerialize(include= Inclusion.NON_NULL)
    public static class PhoneInfo {
        @JsonProperty(value = "udid")
        protected String udid_;

        /**
         * Filled by loadConfig as manufacturer/model/product from android.os.Build.
         */
        @JsonProperty(value = "i_type")
        protected String deviceType_;

        @JsonProperty(value = "app_version_id")
        protected int appVersionId_;

        @JsonProperty(value = "partner")
        protected String partnerName_;

        /**
         * Boxed so that a missing id can be null and dropped from the JSON; buildPhoneInfo clears
         * it whenever a caller's UserInfo lacks an id.
         */
        @JsonProperty(value = "user_id")
        protected Integer userId_;

        /**
         * Ignored as a field because getUserInfo and setUserInfo map it under two different names.
         */
        @JsonIgnore
        protected UserInfo userInfo_ = null;

        @JsonIgnore
        protected Accessory accessory_ = null;

        /**
         * Must run before buildPhoneInfo applies the caller's values, because it sets userInfo_
         * and userId_ itself.
         */
        protected void loadConfig() {
            udid_ = AnalyticsTracker.getUdid();

            // A stored id of 0 means no account, so userId_ and userInfo_ stay null and are
            // omitted from the body.
            if (AccountManager.getInstance().getUserId() != 0) {
                userId_ = AccountManager.getInstance().getUserId();

                // This stored-identity UserInfo carries the id and Facebook credentials but no
                // password or names.
                UserInfo userInfo = new UserInfo();
                userInfo.userId_ = AccountManager.getInstance().getUserId();
                if (AccountManager.getInstance().getFbAccessToken() != null) {
                    userInfo.fbAccessToken_ = AccountManager.getInstance().getFbAccessToken();
                }
                if (AccountManager.getInstance().getFacebookUid() != null) {
                    userInfo.facebookUid_ = AccountManager.getInstance().getFacebookUid();
                }

                userInfo_ = userInfo;
            }

            // The same fixed version that serializePhoneState sends.
            appVersionId_ = 1;
            partnerName_ = ApplicationBase.getAppContext().getString(R.string.branding_umee_dijit);
            // Joined with '/' characters, so a maker "M", model "X" and product "p" give "M/X/p".
            deviceType_ = Build.MANUFACTURER + '/' + Build.MODEL + '/' + Build.PRODUCT;
        }

        /**
         * Exported as the nested object user_attributes.
         */
        @JsonProperty(value = "user_attributes")
        public UserInfo getUserInfo() { return userInfo_; }

        /**
         * Replies deliver the user under "user"; the setter stores it where getUserInfo will find
         * it.
         */
        @JsonSetter(value = "user")
        public void setUserInfo( UserInfo userInfo ) { userInfo_ = userInfo; }

        /**
         * Null unless startDijit was given an accessory, and then omitted under NON_NULL.
         */
        @JsonProperty(value = "accessory")
        public Accessory getAccessory() { return accessory_; }

        @JsonSetter(value = "accessory")
        public void setAccessory( Accessory accessory ) { accessory_ = accessory; }
    }

}

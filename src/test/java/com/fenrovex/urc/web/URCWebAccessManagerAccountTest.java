/*
 * Runs URCWebAccessManagerAccount's calls against the local test backend, with fresh singletons
 * for each test. Every call answers through a Result, which await polls until a status arrives.
 * createAccount makes the account that later calls need for a session. The tests cover check-in
 * with and without a user or accessory, account edits, login and logout, Facebook accounts, saved
 * phone state and the firmware lookup.
 */
package com.fenrovex.urc.web;

import static org.junit.Assert.*;

import com.fenrovex.base.Notification;
import com.fenrovex.base.NotificationCenter;
import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.ir.hardware.accessory.AccessoryInfo;
import com.fenrovex.urc.ir.hardware.accessory.firmware.FirmwareInfo;
import com.fenrovex.urc.web.URCWebAccessManagerAccount.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class URCWebAccessManagerAccountTest {

    /**
     * Holds one answer: status stays -1 until a callback runs, then becomes 200 on success or the
     * error code on failure, and response stays null on error.
     */
    static class Result<T> implements WebRequest.ResponseCallback<T> {
        T response;
        int status = -1;

        public void onResponse(T r) {
            response = r;
            status = 200;
        }

        public void onError(int statusCode, String message) {
            status = statusCode;
        }
    }

    URCWebAccessManagerAccount web;
    AccountManager account;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        web = URCWebAccessManagerAccount.getInstance();
        account = AccountManager.getInstance();
    }

    /**
     * Returns the same Result once it is answered, so a call can be chained on it.
     */
    static <T> Result<T> await(Result<T> result) throws Exception {
        TestSupport.waitFor(() -> result.status != -1);
        return result;
    }

    /** Creates the account as the create-account screen does: kept, with this phone its admin. */
    UserInfo createAccount() throws Exception {
        Result<PhoneInfo> r = new Result<PhoneInfo>();
        // User id 0 asks for a new account, and the user info in the response is saved so later
        // requests carry this user.
        web.updateDijitAccount(this, r, 0, null, "ann@example.com", "secret", "Ann", "Lee", false);
        UserInfo user = await(r).response.getUserInfo();
        URCWebAccessManagerAccount.saveUserInfo(user);
        // The password is set separately, and the refused check-in below depends on it.
        account.setPassword("secret");
        return user;
    }

    @Test
    public void checkInAnonymousAsAdminAndWithAccessory() throws Exception {
        Result<PhoneInfo> anonymous = new Result<PhoneInfo>();
        web.startDijit(this, anonymous, null);
        // Before any account exists, check-in succeeds but carries no user info.
        assertNull(await(anonymous).response.getUserInfo());

        int id = createAccount().userId_;
        Result<PhoneInfo> admin = new Result<PhoneInfo>();
        // The accessory's first version array, 1, 2, 3, comes back as firmware revision 1.2.3.
        web.startDijit(this, admin, new Accessory(new AccessoryInfo("Acme", "IR-1", "S1", new float[] { 1, 2, 3 }, new float[] { 4, 5, 6 })));
        assertEquals(id, (int) await(admin).response.userId_);
        assertEquals("Ann", admin.response.getUserInfo().firstName_);
        assertEquals("1.2.3", admin.response.getAccessory().fwRev_);
        // The name is changed locally so that only a refresh from the backend can bring back Ann.
        account.setFirstName("Old");
        account.refreshSession();
        TestSupport.waitFor(() -> "Ann".equals(account.getFirstName()));

        final List<Notification> failures = new ArrayList<Notification>();
        // Counts auth failure notifications so the test can show that a refused check-in posts
        // exactly one.
        NotificationCenter.getInstance().addObserver(n -> failures.add(n), "WebAccessAuthFailureNotification", null);
        account.setPassword("wrong");
        Result<PhoneInfo> refused = new Result<PhoneInfo>();
        web.startDijit(this, refused, null);
        // A wrong stored password makes check-in fail with 401.
        assertEquals(401, await(refused).status);
        assertEquals(1, failures.size());
    }

    @Test
    public void accountLoginLogoutAndUser() throws Exception {
        UserInfo created = createAccount();
        Result<PhoneInfo> update = new Result<PhoneInfo>();
        // The update passes the existing id, and the final true is read back below as
        // isActivityHidden_.
        web.updateDijitAccount(this, update, created.userId_, null, "ann@example.com", "secret", "Anne", "Lee", true);
        assertEquals("Anne", await(update).response.getUserInfo().firstName_);

        Result<PhoneInfo> logout = new Result<PhoneInfo>();
        web.logout(this, logout);
        // Logout answers with no user, and after it the user lookup is refused with 401.
        assertNull(await(logout).response.getUserInfo());
        Result<UserInfo> noSession = new Result<UserInfo>();
        web.retrieveUser(this, noSession);
        assertEquals(401, await(noSession).status);

        Result<PhoneInfo> wrong = new Result<PhoneInfo>();
        web.login(this, wrong, "ann@example.com", "nope");
        // A wrong password at login gives 403, not the 401 that a missing session gives.
        assertEquals(403, await(wrong).status);
        Result<PhoneInfo> login = new Result<PhoneInfo>();
        web.login(this, login, "ann@example.com", "secret");
        assertEquals(created.userId_, await(login).response.getUserInfo().userId_);

        Result<UserInfo> user = new Result<UserInfo>();
        web.retrieveUser(this, user);
        assertEquals("ann@example.com", await(user).response.email_);
        assertTrue(user.response.isActivityHidden_);
        Result<SuccessResponse> verification = new Result<SuccessResponse>();
        web.sendEmailVerification(this, verification);
        assertTrue(await(verification).response.success);
        Result<SuccessResponse> forgot = new Result<SuccessResponse>();
        web.sendForgotPassword(this, forgot, "ann@example.com");
        assertTrue(await(forgot).response.success);
        Result<SuccessResponse> unknown = new Result<SuccessResponse>();
        web.sendForgotPassword(this, unknown, "bob@example.com");
        // An unknown address is not an error status; success is simply false.
        assertFalse(await(unknown).response.success);
    }

    @Test
    public void facebookAccountAndGraph() throws Exception {
        FacebookAccount fb = new FacebookAccount();
        fb.id_ = "4242";
        fb.email_ = "fb@example.com";
        fb.firstName_ = "Fay";
        fb.lastName_ = "Bo";
        Result<PhoneInfo> r = new Result<PhoneInfo>();
        web.updateFacebookAccount(this, r, fb, "token-1");
        UserInfo user = await(r).response.getUserInfo();
        // The Facebook id becomes the user's facebookUid_.
        assertEquals("4242", user.facebookUid_);
        URCWebAccessManagerAccount.saveUserInfo(user);

        Result<SuccessResponse> graph = new Result<SuccessResponse>();
        // Uses the id of the user saved above.
        web.saveFacebookGraph(this, graph, user.userId_);
        assertTrue(await(graph).response.success);
    }

    @Test
    public void phoneStateAndSequence() throws Exception {
        createAccount();
        Result<PhoneState> saved = new Result<PhoneState>();
        web.savePhoneState(this, saved, "{\"rooms\":[]}");
        // The first save of a phone state gets sequence 1, with an updated-at time that parseDate
        // can read.
        assertEquals(1, await(saved).response.sequence_);
        assertNotNull(web.parseDate(saved.response.getUpdatedAtString()));

        Result<PhoneState> sequence = new Result<PhoneState>();
        web.retrieveSequence(this, sequence);
        assertEquals(1, await(sequence).response.sequence_);
        // The sequence call carries only the counter, and the state text needs retrievePhoneState.
        assertNull(sequence.response.state_);
        Result<PhoneState> state = new Result<PhoneState>();
        web.retrievePhoneState(this, state);
        assertEquals("{\"rooms\":[]}", await(state).response.state_);
    }

    @Test
    public void latestFirmware() throws Exception {
        Result<FirmwareInfo> r = new Result<FirmwareInfo>();
        web.retrieveLatestFirmware(this, r);
        assertNotNull(await(r).response.getVersion());
        // The download URL points at the local test backend.
        assertTrue(r.response.getUrl().startsWith("http://localhost:8089/"));
    }
}

/*
 * Drives the web-access login screen against the test backend. The test first creates an account
 * through a remote account update and stores its user info, then changes the locally kept
 * password. After that, launching the activity must show the login fragment in the full frame,
 * with no admin user. It then checks the empty-field message, the refused message for a wrong
 * password, and that the right password stores the user as admin and leaves the screen. Last, it
 * checks that an access token in a sign-in result is kept by the account manager.
 */
package com.fenrovex.urc.config.fragment;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.web.URCWebAccessManagerAccount;
import com.fenrovex.urc.web.URCWebAccessManagerAccount.PhoneInfo;
import com.fenrovex.urc.web.WebAccessManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebAccessAuthFragmentTest {

    FragmentActivity activity;

    /**
     * Re-reads whatever fragment fills the full frame on each call, so the helpers follow screen
     * changes.
     */
    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.full_frame);
    }

    /**
     * Types the password into the current screen and taps login, leaving any other fields as they
     * are.
     */
    void login(String password) {
        ((EditText) screen().getView().findViewById(R.id.password)).setText(password);
        screen().getView().findViewById(R.id.login).performClick();
    }

    @Test
    public void refusedCheckInOpensLoginThatStoresTheUser() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        // A one-element array lets the anonymous callback report completion, since inner classes
        // may only capture effectively final locals.
        final boolean[] created = { false };
        URCWebAccessManagerAccount.getInstance().updateDijitAccount(this, new WebRequest.ResponseCallback<PhoneInfo>() {
            public void onResponse(PhoneInfo response) {
                URCWebAccessManagerAccount.saveUserInfo(response.getUserInfo());
                created[0] = true;
            }

            public void onError(int statusCode, String message) {
            }
        }, 0, null, "ann@example.com", "secret", "Ann", "Lee", false);
        TestSupport.waitFor(() -> created[0]);
        // The stored password no longer matches the account just created on the backend.
        AccountManager.getInstance().setPassword("changed elsewhere");

        activity = TestSupport.launch();
        // Waits for both the fragment and its view, since the lookups below need the view.
        TestSupport.waitFor(() -> screen() instanceof WebAccessAuthFragment && screen().getView() != null);
        assertFalse(AccountManager.getInstance().isAdminUser());

        TextView message = (TextView) screen().getView().findViewById(R.id.message);
        // An empty password is refused locally with the required-fields message, so no wait is
        // needed.
        login("");
        assertEquals(activity.getString(R.string.account_fields_required), message.getText().toString());
        login("wrong");
        String refused = activity.getString(R.string.web_access_auth_refused);
        // The wrong password's refusal comes back asynchronously, so the message text is polled.
        TestSupport.waitFor(() -> refused.equals(message.getText().toString()));

        // Clearing the user id first means the account checks below can pass only if the login
        // stores the user again.
        AccountManager.getInstance().setUserId(null);
        login("secret");
        TestSupport.waitFor(() -> !(screen() instanceof WebAccessAuthFragment));
        assertTrue(AccountManager.hasAccount());
        assertTrue(AccountManager.getInstance().isAdminUser());

        Intent signIn = new Intent().putExtra(WebAccessManager.EXTRA_ACCESS_TOKEN, "token-1");
        // Calls onActivityResult by reflection with request code 7, RESULT_OK and the token extra,
        // as a returning sign-in screen would.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", from(int.class, 7), from(int.class, Activity.RESULT_OK), from(Intent.class, signIn));
        assertEquals("token-1", AccountManager.getInstance().getFbAccessToken());
    }
}

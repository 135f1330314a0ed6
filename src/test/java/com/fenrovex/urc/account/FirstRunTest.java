/*
 * Drives the first-run flow in Robolectric. setUp resets singletons, calls
 * TestSupport.startBackend, launches the app, taps splash_start on the SplashFragment in
 * full_frame_nochrome, and expects a CreateAccountFragment in full_frame. Each test types the four
 * fields through fill, which also presses create_account. The test then checks either that an
 * admin account exists and the launcher is started again, or that the message view explains the
 * refusal. Both tests use the activity and screen fields set by setUp, so fill only works after
 * setUp has passed its two instanceof checks.
 */
package com.fenrovex.urc.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.R;
import com.fenrovex.urc.SplashFragment;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.activity.URCLauncherActivity;
import com.fenrovex.urc.config.CreateAccountFragment;
import com.fenrovex.urc.web.URCWebAccessManagerAccount;
import com.fenrovex.urc.web.URCWebAccessManagerAccount.PhoneInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    FragmentActivity activity;
    Fragment screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        activity = TestSupport.launch();
        Fragment splash = activity.getSupportFragmentManager().findFragmentById(R.id.full_frame_nochrome);
        assertTrue(splash instanceof SplashFragment);
        splash.getView().findViewById(R.id.splash_start).performClick();
        TestSupport.idle();
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.full_frame);
        assertTrue(screen instanceof CreateAccountFragment);
    }

    /**
     * Each ids[i] gets texts[i], so the two arrays must stay in the same field order. The form is
     * submitted at once, so callers check the outcome right after calling fill.
     */
    void fill(String email, String password, String first, String last) {
        int[] ids = { R.id.email, R.id.password, R.id.first_name, R.id.last_name };
        String[] texts = { email, password, first, last };
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.getView().findViewById(ids[i])).setText(texts[i]);
        }
        screen.getView().findViewById(R.id.create_account).performClick();
    }

    @Test
    public void createAccountRestartsWithIt() throws Exception {
        fill("ann@example.com", "secret", "Ann", "Lee");
        // The activity finishing is the signal that creation went through. The asserts after it
        // check that an admin account now exists and that URCLauncherActivity is the next activity
        // started, so the app restarts through the launcher.
        TestSupport.waitFor(() -> activity.isFinishing());
        assertTrue(AccountManager.hasAccount());
        assertTrue(AccountManager.getInstance().isAdminUser());
        assertEquals(URCLauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldOrRefusalGivesMessage() throws Exception {
        TextView message = (TextView) screen.getView().findViewById(R.id.message);
        // A blank first name is refused on the same screen with the account_fields_required text,
        // before any refusal from the server is involved.
        fill("ann@example.com", "secret", "", "Lee");
        assertEquals(activity.getString(R.string.account_fields_required), message.getText().toString());

        // Before the second attempt, updateDijitAccount is called directly with the same email but
        // another password and names, so that email is already held. The one-element array lets
        // the anonymous callback record success, and waitFor holds the test until it has.
        final boolean[] taken = { false };
        URCWebAccessManagerAccount.getInstance().updateDijitAccount(this, new WebRequest.ResponseCallback<PhoneInfo>() {
            public void onResponse(PhoneInfo response) {
                taken[0] = true;
            }

            public void onError(int statusCode, String message) {
            }
        }, 0, null, "ann@example.com", "other", "A", "B", false);
        TestSupport.waitFor(() -> taken[0]);
        // A complete form reusing the taken email must then show create_account_refused and leave
        // no account behind.
        fill("ann@example.com", "secret", "Ann", "Lee");
        String refused = activity.getString(R.string.create_account_refused);
        TestSupport.waitFor(() -> refused.equals(message.getText().toString()));
        assertFalse(AccountManager.hasAccount());
    }
}

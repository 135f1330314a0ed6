/*
 * Exercises the stub screen that asks the backend for a marketplace link. Its button label and
 * status text show whether the app is available, unavailable or the backend is unreachable, and a
 * click opens the matching page. start launches the screen and waits for the expected label, and
 * clickOpens reads the URI of the activity the click starts.
 */
package com.fenrovex.urc.stub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AccountEndpoints;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class URCStubActivityTest {

    URCStubActivity activity;
    Button button;
    TextView status;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    void start(int buttonText) throws Exception {
        activity = Robolectric.setupActivity(URCStubActivity.class);
        button = (Button) activity.findViewById(R.id.button);
        status = (TextView) activity.findViewById(R.id.textview);
        // The label is filled in after the backend answers, so the wait covers both visibility and
        // text.
        TestSupport.waitFor(() -> button.getVisibility() == View.VISIBLE && activity.getString(buttonText).equals(button.getText().toString()));
    }

    String clickOpens() {
        button.performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void linkOpensMarketplace() throws Exception {
        start(R.string.available_btn_msg);
        assertEquals(View.INVISIBLE, status.getVisibility());
        // With a link available, the status line stays hidden.
        assertEquals("market://details?id=com.fenrovex.urc", clickOpens());
    }

    @Test
    public void unavailableOpensPreview() throws Exception {
        // A null link makes the screen report the app as unavailable.
        AccountEndpoints.setMarketplaceLink(null);
        start(R.string.unavailable_btn_msg);
        assertEquals(activity.getString(R.string.unavailable_tv_msg), status.getText().toString());
        assertEquals("http://localhost:8089/preview", clickOpens());
    }

    @Test
    public void noBackendShowsNoConnectionThenFetchesAgain() throws Exception {
        BackendServer.stop();
        try {
            start(R.string.disconnected_btn_msg);
            assertEquals(activity.getString(R.string.disconnected_tv_msg), status.getText().toString());
        } finally {
            // The backend is restarted even if the assertions fail, so later tests still have a
            // server.
            TestSupport.startBackend();
        }
        // With the backend back, a click fetches again and the label turns to available.
        button.performClick();
        TestSupport.waitFor(() -> activity.getString(R.string.available_btn_msg).equals(button.getText().toString()));
    }
}

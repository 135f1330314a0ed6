/*
 * Runs a guide search from the action bar against the test backend's CA10001 listings. On phones
 * the action view is the compat implementation, which asks for the query in a dialog. On xlarge
 * tablets it is a platform SearchView that submits directly. results waits for the guide fragment
 * to stop showing its searching message, then reads the titles from the guide list, or the message
 * when the list is empty.
 */
package com.fenrovex.urc.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.epg.GuideFragmentTest;
import com.fenrovex.urc.epg.data.EpgData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private FragmentActivity activity;
    private ListView guide;

    @Before
    public void setUp() throws Exception {
        // The account's headend is set before launch so the guide loads these listings.
        GuideFragmentTest.account("CA10001");
        activity = TestSupport.launch();
        guide = GuideFragmentTest.listings(activity);
    }

    private MenuItem searchItem() {
        return shadowOf(activity).getOptionsMenu().findItem(R.id.action_search);
    }

    /** Waits for the search to answer; the titles of what it found. */
    private String results() throws Exception {
        TextView message = (TextView) activity.getSupportFragmentManager().findFragmentByTag("guideFragment").getView().findViewById(R.id.guide_message);
        // The search answers asynchronously, and the message changes once it has.
        TestSupport.waitFor(() -> !message.getText().toString().startsWith("Searching"));
        String titles = "";
        for (int i = 0; i < guide.getCount(); i++) {
            titles += ((EpgData) guide.getItemAtPosition(i)).getTitle() + ";";
        }
        // An empty list yields the message text instead, for example "Nothing found.".
        return titles.isEmpty() ? message.getText().toString() : titles;
    }

    private void searchInDialog(String query) {
        // Clicking the action view opens the query dialog, and idling lets it show before it is
        // fetched.
        searchItem().getActionView().performClick();
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_query)).setText(query);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void phoneSearchesInTheCompatDialog() throws Exception {
        assertTrue(searchItem().getActionView() instanceof SearchViewImplCompat);
        searchInDialog("patrol");
        // Every listing found, and there is at least one, is titled Harbor Patrol.
        assertTrue(results().matches("(Harbor Patrol;)+"));
        // An empty query lists nothing and reports that nothing was found.
        searchInDialog("");
        assertEquals("Nothing found.", results());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSearchesInThePlatformSearchView() throws Exception {
        SearchView search = (SearchView) searchItem().getActionView();
        assertTrue(search instanceof SearchViewImplHoneycomb);
        // Passing true submits the query as if the user pressed search.
        search.setQuery("long road", true);
        assertTrue(results().matches("(The Long Road;)+"));
    }
}

/*
 * Runs a three-state screen that fetches a server response naming a Marketplace link and lets the
 * user act on it with one button. onResume starts a ContentFetchTask unless a response has already
 * been handled. The task reports through handleError or handleResponse, which set appState, and
 * handleResponse also sets marketplaceUrl before refreshUi shows the matching text. onClick either
 * retries the fetch or opens the link, falling back to the host's preview page. appState and
 * marketplaceUrl are saved and restored across recreation.
 */
package com.fenrovex.urc.stub;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrovex.urc.R;

import java.net.URL;

/*
 * Fetches the Marketplace link from the server and lets the user open it,
 * or the preview page when no link is available.
 */

public class URCStubActivity extends Activity implements View.OnClickListener {
	
	private String marketplaceUrl; //stores the marketplace url
	
	private TextView statusView;
	private Button actionButton;
	
	/* The application could be in any one of the below states
	 * NOT_INIT: needs to make a request and fetch content
	 * NO_CONNECTION: no connection available
	 * ACTION_ENABLED: a response was received and the button can act on it
	 */
	private static final int NOT_INIT = 0;
	private static final int NO_CONNECTION = 1;
	private static final int ACTION_ENABLED = 2;
	private int appState = NOT_INIT;
	
	static final int LOAD_DIALOG = 1;
	
	private static final String STUB_TAG = "URCStubActivity";
	private static final String APP_STATE = "APP_STATE";
	private static final String MARKETPLACE_URL = "MARKETPLACE_URL";
	
		
	/**
	 * NOT_INIT hides both views while the first fetch runs. In ACTION_ENABLED a null
	 * marketplaceUrl means no link was parsed, so the button leads to the preview page instead.
	 */
	private void refreshUi() {
		
		switch(appState) {
			case NOT_INIT:
				actionButton.setVisibility(View.INVISIBLE);
				statusView.setVisibility(View.INVISIBLE);
				break;
				
			case NO_CONNECTION:
				statusView.setText(getString(R.string.disconnected_tv_msg), TextView.BufferType.NORMAL);
				actionButton.setText(getString(R.string.disconnected_btn_msg), TextView.BufferType.NORMAL);
				statusView.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
				break;
				
			case ACTION_ENABLED:
				if (marketplaceUrl != null) {
					actionButton.setText(getString(R.string.available_btn_msg), TextView.BufferType.NORMAL);
					statusView.setVisibility(View.INVISIBLE);
				} else {
					statusView.setText(getString(R.string.unavailable_tv_msg), TextView.BufferType.NORMAL);
					actionButton.setText(getString(R.string.unavailable_btn_msg), TextView.BufferType.NORMAL);
					statusView.setVisibility(View.VISIBLE);
				}
				actionButton.setVisibility(View.VISIBLE);
				break;
		}
	} // refreshUi
	
	/**
	 * When ContentFetchTask calls this, it runs on the worker thread and touches no views. The
	 * screen updates later, when onPostExecute passes the unassigned content to handleResponse,
	 * which also sets NO_CONNECTION. String.valueOf logs a null message as the text "null".
	 */
	public final void handleError (final Exception e) {
		Log.e(STUB_TAG, String.valueOf(e.getMessage()));
		appState = NO_CONNECTION;
	} // handleError
	
	public final void handleResponse(final String response) {
		
		Log.d(STUB_TAG, "response: " + response);
		
		// A null body means the fetch failed. A body holding the unavailable token still counts as
		// handled, but it is not parsed, so marketplaceUrl keeps its earlier value.
		if (response == null) {
			appState = NO_CONNECTION;
		} else {
			appState = ACTION_ENABLED;
			if (!response.contains(getString(R.string.unavailable_token))) {
				marketplaceUrl = parseResponse(response);
			}
		}
		
		refreshUi();
		
	} // handleResponse
	
	/**
	 * The response is parsed for the Marketplace url, taken from between
	 * the first ":\"" and the last quote.
	 */
	private String parseResponse(final String response) {
		String url = null;
		
		if (response != null) {
			// For example, with {"u":"abc"} start is 4 and end is 9, so the substring from 6 to 9
			// gives abc. A response missing either marker yields null.
			int start = response.indexOf(":\"");
			int end = response.lastIndexOf("\"");

			if ((start != -1) && (end != -1)) {
				url = response.substring(start + 2, end);
			}
		}
		
		return url;
	} // parseResponse
	
	
	@Override
	public void onClick(View v) {
		try {
			
			
			// NOT_INIT and NO_CONNECTION start the same request that onResume makes. Exceptions
			// from building the URL or from startActivity are only logged.
			switch(appState) {
				case NOT_INIT:
				case NO_CONNECTION:
					// retry fetching the content
					final URL url = new URL(getString(R.string.host) + getString(R.string.marketplace_link_url));
					new ContentFetchTask(this).execute(url);
					break;
				case ACTION_ENABLED:
					if (marketplaceUrl != null) {
						final Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(marketplaceUrl));
						startActivity(i);
					} else {
						final Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getString(R.string.host)
								+ getString(R.string.preview_url)));
						startActivity(i);
					}
					break;
			}
			
			
		} catch (Exception e) {
			Log.e(STUB_TAG, String.valueOf(e.getMessage()));
		}
	} //onClick
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Restoring here, before onResume runs, keeps a recreated ACTION_ENABLED screen from
		// fetching again.
		if (savedInstanceState != null) {
			appState = savedInstanceState.getInt(APP_STATE);
			marketplaceUrl = savedInstanceState.getString(MARKETPLACE_URL);
		}
		
		statusView = (TextView) findViewById(R.id.textview);
		actionButton= (Button) findViewById(R.id.button);
		actionButton.setOnClickListener(this);
	}
	
    /**
     * This method creates the loading dialog
     */
	@Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case LOAD_DIALOG:
                dialog = new ProgressDialog(this);
                dialog.setTitle(getString(R.string.dialog_title));
                break;
            default:
                break;
        }
        return dialog;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// The first refreshUi shows the current state while the fetch runs. A malformed URL is
		// caught and reported through handleError, then shown as NO_CONNECTION.
		if (appState != ACTION_ENABLED) {
			refreshUi();
			
			try {
				final URL url = new URL(getString(R.string.host) + getString(R.string.marketplace_link_url));
				new ContentFetchTask(this).execute(url);
			} catch (Exception e) {
				handleError(e);
				refreshUi();
			}
		} else {
			refreshUi();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putInt(APP_STATE, appState);
		bundle.putString(MARKETPLACE_URL, marketplaceUrl);
		super.onSaveInstanceState(bundle);
	}
}

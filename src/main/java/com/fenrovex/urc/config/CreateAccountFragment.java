/*
 * Reads four fields and, once none is empty, sends them to the account backend through
 * updateDijitAccount. On success the returned user info is stored, the typed password goes to
 * AccountManager, and a reinit notification is posted with this screen as sender. On error the
 * message tells a failed connection from a refusal. onClick relies on the views that onCreateView
 * found.
 */
package com.fenrovex.urc.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovex.base.BaseScreen;
import com.fenrovex.base.NotificationCenter;
import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.R;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.web.URCWebAccessManagerAccount;

/**
 * Creates the account: email, password and names. The new user is kept, with the password that
 * makes this phone its admin, and the app starts again with it.
 */
public class CreateAccountFragment extends BaseScreen implements View.OnClickListener {

	protected EditText email_;
	protected EditText password_;
	protected EditText firstName_;
	protected EditText lastName_;
	protected TextView message_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.create_account_view, container, false);
		email_ = (EditText) view.findViewById(R.id.email);
		password_ = (EditText) view.findViewById(R.id.password);
		firstName_ = (EditText) view.findViewById(R.id.first_name);
		lastName_ = (EditText) view.findViewById(R.id.last_name);
		message_ = (TextView) view.findViewById(R.id.message);
		view.findViewById(R.id.create_account).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Email and names are trimmed; the password is taken as typed, so spaces in it count.
		String email = email_.getText().toString().trim();
		final String password = password_.getText().toString();
		String firstName = firstName_.getText().toString().trim();
		String lastName = lastName_.getText().toString().trim();

		// Any field empty after trimming stops here with one message and nothing is sent; a name
		// of only spaces counts as empty.
		if (email.length() == 0 || password.length() == 0 || firstName.length() == 0 || lastName.length() == 0) {
			message_.setText(R.string.account_fields_required);
			return;
		}
		// Clears an earlier message before the request goes out.
		message_.setText(null);

		URCWebAccessManagerAccount.getInstance().updateDijitAccount(this, new WebRequest.ResponseCallback<URCWebAccessManagerAccount.PhoneInfo>() {
			@Override
			public void onResponse(URCWebAccessManagerAccount.PhoneInfo response) {
				URCWebAccessManagerAccount.saveUserInfo(response.getUserInfo());
				// password is final so the callback can still use it after onClick returns; it is
				// the typed one, not a value from the response.
				AccountManager.getInstance().setPassword(password);
				NotificationCenter.getInstance().postNotification(AccountManager.CONFIGURATION_REINIT_NOTIFICATION, CreateAccountFragment.this, null);
			}

			@Override
			public void onError(int statusCode, String message) {
				// Status 0 is shown as no connection; any other status is shown as a refusal.
				message_.setText(statusCode == 0 ? R.string.account_no_connection : R.string.create_account_refused);
			}
		}, 0, null, email, password, firstName, lastName, false);
	}
}

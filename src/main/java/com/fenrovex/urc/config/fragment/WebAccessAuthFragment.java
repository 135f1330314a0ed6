/*
 * Fills in the stored email and, once email and password are both non-empty, calls login on the
 * account backend. On success the returned user info is stored, the typed password goes to
 * AccountManager and the screen pops itself off the back stack. On error the message tells a
 * failed connection from a refusal.
 */
package com.fenrovex.urc.config.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrovex.base.BaseScreen;
import com.fenrovex.net.WebRequest;
import com.fenrovex.urc.R;
import com.fenrovex.urc.account.AccountManager;
import com.fenrovex.urc.web.URCWebAccessManagerAccount;

/**
 * Logs in again after the backend refused the stored credentials, then closes.
 */
public class WebAccessAuthFragment extends BaseScreen implements View.OnClickListener {

	protected EditText email_;
	protected EditText password_;
	protected TextView message_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_access_auth_view, container, false);
		email_ = (EditText) view.findViewById(R.id.email);
		// Prefilled from the account but still editable; the trimmed field is what gets sent.
		email_.setText(AccountManager.getInstance().getEmail());
		password_ = (EditText) view.findViewById(R.id.password);
		message_ = (TextView) view.findViewById(R.id.message);
		view.findViewById(R.id.login).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String email = email_.getText().toString().trim();
		final String password = password_.getText().toString();

		// Either field empty stops here with a message and nothing is sent.
		if (email.length() == 0 || password.length() == 0) {
			message_.setText(R.string.account_fields_required);
			return;
		}
		message_.setText(null);

		URCWebAccessManagerAccount.getInstance().login(this, new WebRequest.ResponseCallback<URCWebAccessManagerAccount.PhoneInfo>() {
			@Override
			public void onResponse(URCWebAccessManagerAccount.PhoneInfo response) {
				URCWebAccessManagerAccount.saveUserInfo(response.getUserInfo());
				AccountManager.getInstance().setPassword(password);
				// The answer can arrive after this screen has left; the credentials are still
				// saved, and only the pop is skipped.
				if (isAdded()) {
					getFragmentManager().popBackStack();
				}
			}

			@Override
			public void onError(int statusCode, String message) {
				// Status 0 means no connection; any other status is taken as the credentials being
				// refused.
				message_.setText(statusCode == 0 ? R.string.account_no_connection : R.string.web_access_auth_refused);
			}
		}, email, password);
	}
}

package com.fenrovex.urc.web;

import android.app.Activity;
import android.content.Intent;

import com.fenrovex.base.Logger;
import com.fenrovex.urc.account.AccountManager;

/**
 * Social web access. Its sign-in session stands in for the social network's sign-in service,
 * which is not part of this app: a successful result that carries an access token stores the
 * token on the account.
 */
public class WebAccessManager {

	/**
	 * The extra of a sign-in result that holds the access token.
	 */
	public static final String EXTRA_ACCESS_TOKEN = "access_token";

	private static WebAccessManager instance_ = null;
	private final Session session_ = new Session();

	public static synchronized WebAccessManager getInstance() {
		if (instance_ == null) {
			instance_ = new WebAccessManager();
		}
		return instance_;
	}

	public Session getSession() {
		return session_;
	}

	public static class Session {
		public void authorizeCallback(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_ACCESS_TOKEN) != null) {
				AccountManager.getInstance().setFbAccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN));
			} else {
				Logger.debug(WebAccessManager.class.getName(), "Sign-in result " + resultCode + " for request " + requestCode + " carries no token");
			}
		}
	}
}

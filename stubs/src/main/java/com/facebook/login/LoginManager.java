/*
 * Stand-in for the Facebook SDK's LoginManager (not the real SDK). Sign-in uses the Facebook
 * account that the device's AccountManager holds (type "com.facebook.auth.login", the account's
 * name is the Facebook user id, its auth token of type "access_token" is the token) and makes that
 * the current access token; with no such account the current token stays as it was.
 */
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.facebook.NewAccessToken;

import java.util.Collection;

public class LoginManager {
	public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
	public static final String TOKEN_TYPE = "access_token";

	private static LoginManager instance = null;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * Sets the token at once with no login screen, unlike the real SDK.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		AccountManager accountManager = AccountManager.get(activity);
		Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0) {
			return;
		}
		String token = accountManager.peekAuthToken(accounts[0], TOKEN_TYPE);
		if (token != null) {
			NewAccessToken.setCurrentAccessToken(new NewAccessToken(token, accounts[0].name));
		}
	}

	public void logOut() {
		NewAccessToken.setCurrentAccessToken(null);
	}
}

/*
 * Stand-in for Google Play services' GoogleAuthUtil (not the real library). getToken returns the
 * token that the device's AccountManager holds for that Google account and scope: no such account
 * is a GoogleAuthException, no token yet a UserRecoverableAuthException whose intent asks the user
 * to grant it.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException {
		AccountManager accountManager = AccountManager.get(context);
		for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				// Only a stored token counts here; the real getToken fetches one.
				String token = accountManager.peekAuthToken(account, scope);
				if (token == null) {
					Intent intent = new Intent("com.google.android.gms.auth.GRANT_CREDENTIALS");
					intent.putExtra("authAccount", accountName);
					intent.putExtra("scope", scope);
					throw new UserRecoverableAuthException("NeedPermission", intent);
				}
				return token;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}

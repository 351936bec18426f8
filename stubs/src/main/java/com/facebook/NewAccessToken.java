/*
 * Stand-in for the Facebook SDK's access token (not the real SDK): the token text, the user it
 * belongs to, and the one current token of the app.
 */
package com.facebook;

public class NewAccessToken {
	private static NewAccessToken currentAccessToken = null;

	private final String token;
	private final String userId;

	public NewAccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public static NewAccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(NewAccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	/** The stand-in's tokens don't expire, so there is nothing to refresh. */
	public static void refreshCurrentAccessTokenAsync() {
	}
}

package com.bravalio.platform.android.model;

import org.json.JSONObject;

/**
 * A signed-in platform user, as the server returns it.
 */
public class XinydUser {
	private String userId;
	private String session;

	/**
	 * A missing user_id or session becomes "". A null json throws a NullPointerException.
	 */
	public XinydUser(JSONObject json) {
		userId = json.optString("user_id", "");
		session = json.optString("session", "");
	}

	public String getUserId() {
		return userId;
	}

	public String getSession() {
		return session;
	}
}

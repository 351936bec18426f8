/*
 * Stand-in for the Facebook SDK's GraphResponse (not the real SDK): the connection that the
 * request used and the JSON body it returned (null when the body is not a JSON object).
 */
package com.facebook.graph;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class GraphResponse {
	private final HttpURLConnection connection;
	private final JSONObject jsonObject;
	private final String body;

	GraphResponse(HttpURLConnection connection, String body) {
		this.connection = connection;
		this.body = body;
		JSONObject json = null;
		try {
			json = new JSONObject(body);
		} catch (Exception e) {
			json = null;
		}
		this.jsonObject = json;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	@Override
	public String toString() {
		return "{GraphResponse body: " + body + "}";
	}
}

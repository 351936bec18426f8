/*
 * Stand-in for the Facebook SDK's GraphRequest (not the real SDK). executeAsync makes a real HTTP
 * GET of <graph url><path> with the parameters and the access_token on a background thread and
 * calls the callback on the main looper. The graph url is the system property facebook.graph.url.
 */
package com.facebook.graph;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.NewAccessToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray array, GraphResponse response);
	}

	private final NewAccessToken accessToken;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(NewAccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(NewAccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, callback);
	}

	/** The user's friends; the callback gets the reply's "data" array. */
	public static GraphRequest newMyFriendsRequest(NewAccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "/me/friends", new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONArray data = response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data");
				callback.onCompleted(data, response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Returns nothing in this stub, unlike the SDK's executeAsync, which returns the
	 * GraphRequestAsyncTask it starts.
	 */
	public void executeAsync() {
		new Thread() {
			@Override
			public void run() {
				final GraphResponse response = execute();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}.start();
	}

	private GraphResponse execute() {
		HttpURLConnection conn = null;
		try {
			// The address is the facebook.graph.url system property plus the path, and empty when
			// the property is unset, unlike the SDK, which builds it from the Graph API host and
			// version.
			StringBuilder url = new StringBuilder(System.getProperty("facebook.graph.url", "")).append(graphPath).append('?');
			for (String key : parameters.keySet()) {
				url.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8")).append('&');
			}
			url.append("access_token=").append(URLEncoder.encode(accessToken == null ? "" : accessToken.getToken(), "UTF-8"));
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (is != null) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = is.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				is.close();
			}
			return new GraphResponse(conn, body.toString("UTF-8"));
		} catch (Exception e) {
			return new GraphResponse(conn, String.valueOf(e));
		}
	}
}

/*
 * Runs as an AsyncTask. doInBackground fetches an OAuth token for the first Google account, posts
 * email and token to the platform, and keeps the outcome in fields. onPostExecute then reports
 * from those fields. Only error_code 0 sets response, and only the login mode sets user and
 * Constant.CURRENT_USER.
 */
package com.bravalio.platform.android.google.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.AsyncTask;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs in to the platform with the device's Google account ("login"), or reads the account's
 * game info on a server ("check_info"). The listener is called on the UI thread.
 */
public class GoogleLoginHelper extends AsyncTask<Void, Void, Void> {

	public interface GoogleLoginListener {
		void onComplete(XinydResponse response, XinydUser user);

		void onFailed(int errorCode, String errorMsg, Exception e);
	}

	private static final String SCOPE = "oauth2:profile email";

	private Activity mActivity;
	private String mode;
	private String email;
	/**
	 * check_info sends this value as server_id, so it is "" unless setServerId ran before execute.
	 */
	private String serverId = "";
	private GoogleLoginListener listener;
	private XinydResponse response = null;
	private XinydUser user = null;
	/**
	 * Stays -1 when the task fails before a reply is parsed, such as when there is no token or the
	 * request throws.
	 */
	private int errorCode = -1;
	private String errorMsg = "";
	private Exception exception = null;

	private GoogleLoginHelper(Activity activity, String mode, String email, GoogleLoginListener listener) {
		this.mActivity = activity;
		this.mode = mode;
		this.email = email;
		this.listener = listener;
	}

	/**
	 * Null when the device has no Google account or Google Play services can't be used.
	 */
	public static GoogleLoginHelper getNewInstance(Activity activity, String mode, GoogleLoginListener listener) {
		// Only the first account is used. The Play services check may show its error dialog and
		// then return null.
		Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
		if (accounts.length == 0 || !XinydUtils.checkGoogleService(activity, true))
			return null;
		return new GoogleLoginHelper(activity, mode, accounts[0].name, listener);
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// GetNameInForeground gets the Activity and the listener along with the email and
			// scope.
			String token = new GetNameInForeground(mActivity, listener, email, SCOPE).fetchToken();
			if (token == null) {
				errorMsg = "no google token";
				return null;
			}
			Map<String, String> request = new HashMap<String, String>();
			request.put("email", email);
			request.put("token", token);
			String method = "google_login";
			// Any mode other than "check_info" is sent as google_login.
			if ("check_info".equals(mode)) {
				request.put("server_id", serverId);
				method = "get_tp_user_game_info";
			}
			String res = XinydUtils.makeRequest(Constant.platformURL, request, XinydMid.mid(method));
			JSONObject json = new JSONObject(res);
			errorCode = json.optInt("error_code", -1);
			// errorMsg is read even on success, but it reaches the listener only through onFailed.
			errorMsg = json.optString("error_msg");
			if (errorCode == 0) {
				if ("check_info".equals(mode)) {
					// In check_info mode the extras hold only game_info, and user stays null.
					response = new XinydResponse(errorCode, json.optString("game_info"));
				} else {
					user = new XinydUser(json.getJSONObject("user"));
					Constant.CURRENT_USER = user;
					response = new XinydResponse(errorCode, res);
				}
			}
		} catch (Exception e) {
			exception = e;
			// valueOf turns a null message into the text "null".
			errorMsg = String.valueOf(e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (listener == null)
			return;
		// A null response means code 0 never came back, so onFailed gets the stored code, message
		// and any exception.
		if (response != null)
			listener.onComplete(response, user);
		else
			listener.onFailed(errorCode, errorMsg, exception);
	}
}

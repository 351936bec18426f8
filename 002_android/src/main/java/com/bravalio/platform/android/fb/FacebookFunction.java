/*
 * Signs in to Facebook and then to the platform, from one shared instance. login asks LoginManager
 * for read permissions and takes the current access token. It sends the token, Facebook user id,
 * fbAppID and login type as "facebook_login". Its listener always gets exactly one XinydResponse.
 * logout signs out and reports code 0.
 */
package com.bravalio.platform.android.fb;

import android.app.Activity;

import com.facebook.NewAccessToken;
import com.facebook.login.LoginManager;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Facebook sign-in and sign-out, and the platform login with the Facebook token.
 */
public class FacebookFunction {

	private static FacebookFunction instance = null;
	private Activity mActivity;

	private FacebookFunction(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The first call fixes the Activity. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static FacebookFunction getInstance(Activity activity) {
		if (instance == null) {
			instance = new FacebookFunction(activity);
		}
		return instance;
	}

	/**
	 * Signs in to Facebook, then logs in to the platform with the token; the response carries the
	 * platform's error code and reply, and on success Constant.CURRENT_USER is the user.
	 */
	public void login(FacebookInterface.FbLoginListener listener, int loginType) {
		LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(new String[] { "public_profile", "user_friends", "email" }));
		NewAccessToken token = NewAccessToken.getCurrentAccessToken();
		// With no token the platform isn't called, and the listener gets -1.
		if (token == null) {
			listener.onComplete(new XinydResponse(-1, "facebook sign-in failed"));
			return;
		}
		// errorCode stays -1 and res stays "" when the request throws. If only JSON parsing fails,
		// res holds the raw body.
		int errorCode = -1;
		String res = "";
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("fb_token", token.getToken());
			params.put("fb_user_id", token.getUserId());
			// fbAppID is empty until a package-info reply from XinydUtils has set it.
			params.put("fb_app_id", Constant.fbAppID);
			params.put("login_type", String.valueOf(loginType));
			res = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("facebook_login"));
			JSONObject json = new JSONObject(res);
			errorCode = json.optInt("error_code", -1);
			if (errorCode == 0) {
				// CURRENT_USER is replaced only on code 0; any other code leaves the earlier user
				// in place.
				Constant.CURRENT_USER = new XinydUser(json.getJSONObject("user"));
			}
		} catch (Exception e) {
			// The exception is logged, not rethrown, so the listener below is still called.
			XinydUtils.logE("facebook login failed:" + e.getMessage());
		}
		listener.onComplete(new XinydResponse(errorCode, res));
	}

	public void logout(FacebookInterface.FbLogoutListener listener) {
		LoginManager.getInstance().logOut();
		// A null listener is allowed; GoogleLoginTask passes null.
		if (listener != null) {
			listener.onComplete(new XinydResponse(0, ""));
		}
	}
}

/*
 * Holds the game-facing SDK calls. init copies the game's ids, client secret, platform URL,
 * package name and ANDROID_ID into Constant, then starts the start-up thread, and later calls read
 * those values from Constant. Calls that need init run XinydUtils.checkInit first. Network calls
 * report from their own worker thread, not the UI thread.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.provider.Settings;

import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's entry point for a game, and the listener types of its calls.
 */
public class Xinyd {

	/**
	 * The Facebook flow calls onComplete whatever the platform's error code is. The Google flow
	 * calls it only for code 0 and otherwise uses onFail or onException.
	 */
	public interface XydLoginListener {
		void onComplete(XinydResponse response, XinydUser user);

		void onFail(int errorCode, String errorMsg);

		void onException(XinydLoginException e);
	}

	public interface GetTpUserGameInfoListener {
		void onSuccess(String gameInfo);

		void onFailed(int errorCode, String errorMsg);

		void onException(Exception e);
	}

	/**
	 * Both friend requests in XinydUtils call onFailed with -4004 when the friend list comes back
	 * empty.
	 */
	public interface OnGetInvitablefriendsListener {
		void onComplete(JSONArray friends);

		void onFailed(int errorCode, String errorMsg);

		void onException(Exception e);
	}

	public interface TpBindListener {
		void onComplete(XinydResponse response);

		void onException(int errorCode, Exception e);
	}

	public interface GetFacebookLikeAmountCompleteListener {
		void onComplete(int likeCount);

		void onFailed(Exception e);
	}

	public interface OnHeadPortraitListener {
		void onComplete();

		void onFailed();
	}

	/**
	 * Fills Constant for the given game, then starts the start-up work (package info, missing
	 * orders) on its own thread.
	 */
	public static void init(Activity activity, int gameID, int platformID, String clientID, String clientSecret, String platformURL) {
		// Every field is set before autoLogin below, because its thread starts reading Constant at
		// once.
		Constant.activity = activity;
		Constant.gameID = gameID;
		Constant.platformID = platformID;
		Constant.clientID = clientID;
		Constant.clientSecret = clientSecret;
		Constant.platformURL = platformURL;
		Constant.packageName = activity.getPackageName();
		Constant.resPackageName = activity.getPackageName();
		Constant.deviceID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		XinydUtils.autoLogin();
	}

	public static void getFacebookLikeAmount(final GetFacebookLikeAmountCompleteListener listener) throws XinydCallMethodBeforeInitException {
		// Throws on the caller's thread when init hasn't run, so no worker thread is started then.
		XinydUtils.checkInit();
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("game_id", String.valueOf(Constant.gameID));
					String res = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_facebook_like_amount"));
					JSONObject json = new JSONObject(res);
					// A reply without error_code counts as -1 and goes to onFailed.
					if (json.optInt("error_code", -1) == 0) {
						// getInt throws when like_amount is missing, and the catch turns that into
						// onFailed.
						listener.onComplete(json.getInt("like_amount"));
					} else {
						listener.onFailed(new Exception(json.optString("error_msg")));
					}
				} catch (Exception e) {
					listener.onFailed(e);
				}
			}
		}.start();
	}
}

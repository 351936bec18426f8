package com.bravalio.platform.android;

import android.app.Activity;

import com.bravalio.platform.android.model.XinydUser;

/**
 * Values the SDK shares between its parts; Xinyd.init fills them, and a game may set the public
 * ones directly.
 */
public class Constant {
	/**
	 * Null until Xinyd.init runs. XinydUtils.checkInit takes a non-null activity as the only sign
	 * that init has run.
	 */
	public static Activity activity = null;
	public static String packageName = "";
	public static String resPackageName = "";
	public static String clientID = "";
	public static String clientSecret = "";
	public static String deviceID = "";
	/** The platform server's address; it ends in "/". */
	public static String platformURL = "";
	public static String fbAppID = "";
	public static int gameID = 0;
	public static int platformID = 0;
	public static boolean isGetUninvitedFriends = false;
	/**
	 * Set by a Facebook or Google login that the server answers with error_code 0. A failed login
	 * leaves the previous user in place.
	 */
	public static XinydUser CURRENT_USER = null;
	public static Xinyd.XydLoginListener mXydLoginListener = null;
	public static Xinyd.OnHeadPortraitListener onHeadPortraitListener = null;
}

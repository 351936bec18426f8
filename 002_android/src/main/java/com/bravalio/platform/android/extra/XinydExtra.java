package com.bravalio.platform.android.extra;

/**
 * Extra switches that ExtraParamsProvider sets by reflection.
 */
public class XinydExtra {
	/**
	 * Starts false. It is public, so it can be set by reflection or directly.
	 */
	public static boolean shouldPushNotification = false;
}

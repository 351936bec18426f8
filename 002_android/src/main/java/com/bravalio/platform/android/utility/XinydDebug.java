package com.bravalio.platform.android.utility;

import android.util.Log;

/**
 * SDK logging to Logcat; a level below 0 is an error.
 */
public class XinydDebug {
	public static int debugMode = 0;

	/**
	 * Negative levels go to Log.e and all others to Log.d. A null msg prints as "null".
	 */
	public static void log(String tag, String msg, int level) {
		if (level < 0)
			Log.e(tag, String.valueOf(msg));
		else
			Log.d(tag, String.valueOf(msg));
	}

	public static int getDebugMode() {
		return debugMode;
	}
}

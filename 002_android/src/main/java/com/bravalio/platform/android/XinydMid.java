package com.bravalio.platform.android;

/**
 * The platform server has one endpoint that dispatches on the method id sent as "mid".
 */
public class XinydMid {
	/**
	 * Returns the name unchanged. makeRequest sends it as the first form field, "mid".
	 */
	public static String mid(String methodName) {
		return methodName;
	}
}

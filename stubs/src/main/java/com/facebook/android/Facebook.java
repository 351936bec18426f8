/*
 * Stand-in for the Facebook SDK's Facebook class (not the real SDK): it only keeps the package
 * that the SDK's resources are looked up in.
 */
package com.facebook.android;

public class Facebook {
	private static String resPackageName = null;

	public static void setResPackageName(String packageName) {
		resPackageName = packageName;
	}

}

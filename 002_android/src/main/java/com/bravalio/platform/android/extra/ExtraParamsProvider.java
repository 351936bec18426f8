/*
 * Exposes SDK settings held in Constant to optional modules through static getters. Every method
 * first calls XinydUtils.checkInit, whose declared XinydCallMethodBeforeInitException passes to
 * the caller, so a value is read only after that check returns normally.
 */
package com.bravalio.platform.android.extra;

import android.app.Activity;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.utility.XinydUtils;

import java.lang.reflect.Field;

public class ExtraParamsProvider {
	public static Activity getActivity() throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		return Constant.activity;
	}
	public static String getPackageName() throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		return Constant.packageName;
	}
	public static String getResPackageName() throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		return Constant.resPackageName;
	}
	public static String getClientID() throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		return Constant.clientID;
	}
	public static String getClientSecret() throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		return Constant.clientSecret;
	}
	public static String getGameID() throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// gameID goes through String.valueOf, so callers get its text form rather than the stored
		// value's type.
		return String.valueOf(Constant.gameID);
	}
	public static String getDeviceID() throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		return Constant.deviceID;
	}
	public static int getPlatformID() throws XinydCallMethodBeforeInitException
	{
		XinydUtils.checkInit();
		return Constant.platformID;
	}
	
    /**
     * Sets the public static boolean shouldPushNotification on XinydExtra by reflection, so this
     * class compiles without that class; if the class or field is absent or not a static boolean,
     * the exception is printed and the setting is skipped.
     */
    public static void shouldPushNotification(boolean shouldPush) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        
        try {
            Class cls = Class.forName("com.bravalio.platform.android.extra.XinydExtra");
            Field field = cls.getField("shouldPushNotification");
            field.setBoolean(null, shouldPush);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

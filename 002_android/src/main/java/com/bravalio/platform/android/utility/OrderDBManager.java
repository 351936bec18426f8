/*
 * Sets order_status on the pay_order rows whose order_sn matches, through XinydDBManager. A
 * XinydDBException is written to the SDK log file at level 2 and not rethrown, so the caller isn't
 * told of a failure.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;

import com.bravalio.platform.android.exception.XinydDBException;

/**
 * The pay_order table.
 */
public class OrderDBManager {
	public static void updateOrderStatus(Context context, String orderSn, int status) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("order_status", status);
		try {
			// orderSn is bound to the placeholder. When no row matches, nothing is changed.
			XinydDBManager.getInstance(context).update("pay_order", contentValues, "order_sn=?", new String[] { orderSn });
		} catch (XinydDBException e) {
			XinydUtils.SDKLog.writeLogToFile("update order status failed:" + orderSn, 2, e);
		}
	}
}

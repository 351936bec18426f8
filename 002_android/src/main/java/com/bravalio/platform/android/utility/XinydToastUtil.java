package com.bravalio.platform.android.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread by posting it to the main looper.
 */
public class XinydToastUtil {
	/**
	 * Can be called from any thread. A null context is dropped silently, and otherwise the toast
	 * appears later on the main looper.
	 */
	public static void showMessage(final Context context, final String msg) {
		if (context == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

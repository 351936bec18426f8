package com.bravalio.platform.android;

import android.content.Context;

/**
 * Carries the Context that a task works in when no Activity is at hand.
 */
public class Navigate {
	private Context context;

	/**
	 * The context is kept as given and is never replaced afterwards.
	 */
	public Navigate(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}

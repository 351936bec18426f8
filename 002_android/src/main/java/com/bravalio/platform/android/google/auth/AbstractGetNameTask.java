/*
 * Holds the account email, scope and caller context that a subclass's fetchToken works from. Each
 * constructor sets a different subset: an Activity with a bind listener, an Activity with a Google
 * login listener, or a Navigate only. Fields that a constructor doesn't set stay null.
 */
package com.bravalio.platform.android.google.auth;

import android.app.Activity;

import com.bravalio.platform.android.Navigate;
import com.bravalio.platform.android.Xinyd;

import java.io.IOException;

/**
 * Fetches the Google auth token of one account for one scope, from an Activity or a Navigate.
 */
public abstract class AbstractGetNameTask {
	protected Activity mActivity;
	protected Navigate mNavigate;
	protected String mEmail;
	protected String mScope;
	protected Xinyd.TpBindListener mTpBindListener;
	protected GoogleLoginHelper.GoogleLoginListener mGoogleLoginListener;

	AbstractGetNameTask(Activity activity, Xinyd.TpBindListener tpBindListener, String email, String scope) {
		mActivity = activity;
		mTpBindListener = tpBindListener;
		mEmail = email;
		mScope = scope;
	}

	AbstractGetNameTask(Activity activity, GoogleLoginHelper.GoogleLoginListener googleLoginListener, String email, String scope) {
		mActivity = activity;
		mGoogleLoginListener = googleLoginListener;
		mEmail = email;
		mScope = scope;
	}

	/**
	 * This form leaves mActivity and both listeners null, so a subclass must work from mNavigate.
	 */
	AbstractGetNameTask(Navigate navigate, String email, String scope) {
		mNavigate = navigate;
		mEmail = email;
		mScope = scope;
	}

	/**
	 * GoogleLoginHelper treats a null return as "no google token". An IOException ends up in its
	 * onFailed exception.
	 */
	protected abstract String fetchToken() throws IOException;
}

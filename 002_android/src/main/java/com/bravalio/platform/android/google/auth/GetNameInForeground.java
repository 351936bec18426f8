package com.bravalio.platform.android.google.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Navigate;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;

/**
 * Fetches a Google auth token in the foreground; recoverable errors are
 * shown to the user on the UI thread.
 */
public class  GetNameInForeground extends AbstractGetNameTask {

    private static final String TAG = "GetNameInForeground";

    /**
     * @param activity the parent Activity
     * @param email    the account name to check
     * @param scope    an OAuth2 scope to check
     */
    public GetNameInForeground(Activity activity, Xinyd.TpBindListener tpBindListener, String email, String scope) {
        super(activity, tpBindListener, email, scope);
    }

    public GetNameInForeground(Activity activity, GoogleLoginHelper.GoogleLoginListener googleLoginListener, String email, String scope) {
    	super(activity, googleLoginListener, email, scope);
    }
    
    public GetNameInForeground(Navigate navigate, String email, String scope) {
        super(navigate, email, scope);
    }

    /**
     * Gets an authentication token from Google and handles any
     * GoogleAuthException that may occur.
     */
    @Override
    protected String fetchToken() throws IOException {
        try {
        	// mActivity is preferred; mNavigate's context is used only when no Activity was given,
        	// so one of the two must be non-null.
        	String token = GoogleAuthUtil.getToken(mActivity == null? mNavigate.getContext(): mActivity, mEmail, mScope);
            if(token == null){
            	XinydDebug.log("GetNameInForeground", "谷歌验证登录token:" + "null", 1);
            }else{
            	// The token itself is never logged, only whether one came back.
            	XinydDebug.log("GetNameInForeground", "谷歌验证登录token:" + "<received>", 1);
            }
            return token;
        }catch (GooglePlayServicesAvailabilityException playEx) {
        	if (XinydUtils.googleBindWaitingDialog != null && XinydUtils.googleBindWaitingDialog.isShowing()) {
	        	XinydUtils.googleBindWaitingDialog.dismiss();
        	}
        	XinydDebug.log("GetNameInForeground", "GooglePlayServicesAvailabilityException", -2);
            handleException(playEx);
        } catch (UserRecoverableAuthException userAuthEx) {
        	if (XinydUtils.googleBindWaitingDialog != null && XinydUtils.googleBindWaitingDialog.isShowing()) {
	        	XinydUtils.googleBindWaitingDialog.dismiss();
        	}
        	XinydDebug.log("GetNameInForeground", "UserRecoverableAuthException", -2);
            handleException(userAuthEx);
        } catch (GoogleAuthException fatalException) {
	        	fatalException.printStackTrace();
	        	if (XinydUtils.googleBindWaitingDialog != null && XinydUtils.googleBindWaitingDialog.isShowing()) {
		        	XinydUtils.googleBindWaitingDialog.dismiss();
	        	}
	        	XinydDebug.log("GetNameInForeground", "GoogleAuthException", -2);
        } catch (Exception ex) {
        	if (XinydUtils.googleBindWaitingDialog != null && XinydUtils.googleBindWaitingDialog.isShowing()) {
	        	XinydUtils.googleBindWaitingDialog.dismiss();
        	}
        	XinydDebug.log("GetNameInForeground", "OAUTH IOException", -2);
        	throw new IOException("oautherror");
        }
        return null;
    }

    /**
     * This method is a hook for background threads and async tasks that need to provide the
     * user a response UI when an exception occurs.
     */
    public void handleException(final Exception e) {
    	Activity tempActivity = mActivity;
    	// Without an Activity, the Navigate context is cast to Activity; this throws
    	// ClassCastException if that context is not an Activity.
    	if(mActivity ==  null && mNavigate != null){
    		tempActivity =(Activity)mNavigate.getContext(); 
    	}
    	
    	if(tempActivity == null){
    		XinydUtils.logE("google login handle Exception activity is null.");
    		return;
    	}
    	final Activity activity = tempActivity;
        // Because this call comes from the AsyncTask, we must ensure that the following
        // code instead executes on the UI thread.
    	
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                	// The Google Play services APK is old, disabled, or not present.
                	// Show a dialog created by Google Play services that allows
                    // the user to update the APK
                	if(!XinydUtils.checkGoogleService(activity, false)){
                		return;
                	}
                    try {
                    	int statusCode = ((GooglePlayServicesAvailabilityException)e)
                                .getConnectionStatusCode();
                    	Dialog dialog =
                                GooglePlayServicesUtil.getErrorDialog(statusCode, activity, 4002);
                    	dialog.show();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
                } else if (e instanceof UserRecoverableAuthException) {
                	// Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException)e).getIntent();
                    activity.startActivityForResult(intent, 4002);
                }
            }
        });
    }
}

/*
 * Holds the SDK's shared helpers. makeRequest POSTs a form with a method id to
 * Constant.platformURL and returns the body. Other helpers read app strings and images, build
 * loading dialogs and run the login, bind and friend flows. At start-up, AutoLoginThread asks for
 * package info through PackageInfoRetryListener and then checks purchased orders. Facebook login
 * fetches fbAppID again before FacebookFunction.login. Google login and game-info lookups post
 * UI-thread tasks that build and run a GoogleLoginHelper. Most helpers read Constant.activity, so
 * Xinyd.init must run first.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.NewAccessToken;
import com.facebook.graph.GraphRequest;
import com.facebook.graph.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.db.MissingOrderDBManager;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.model.XinydUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's shared helpers: platform requests, words and images of the app, dialogs, and the
 * login and social flows.
 */
public class XinydUtils {

	private static final String TAG = "XinydUtils";

	public static Dialog googleBindWaitingDialog = null;

	public interface OnGetGamePackageInfoListener {
		void onFailed();

		void onSuccess();
	}

	/**
	 * The SDK log file in the app's files dir; each line is the level and the message, followed by
	 * the stack of the exception when there is one.
	 */
	public static class SDKLog {
		/**
		 * Before init there is no files dir to write to, so the call does nothing.
		 */
		public static void writeLogToFile(String msg, int level, Exception e) {
			if (Constant.activity == null)
				return;
			PrintWriter writer = null;
			try {
				// The file is opened in append mode and closed after each call. Each line starts
				// with System.currentTimeMillis().
				writer = new PrintWriter(new FileWriter(new File(Constant.activity.getFilesDir(), "xinyd_sdk.log"), true));
				writer.println(System.currentTimeMillis() + " [" + level + "] " + msg);
				if (e != null)
					e.printStackTrace(writer);
			} catch (IOException ioe) {
				logE("write log failed:" + ioe.getMessage());
			} finally {
				if (writer != null)
					writer.close();
			}
		}
	}

	/**
	 * Constant.activity is set by Xinyd.init, so its being null means init hasn't run.
	 */
	public static void checkInit() throws XinydCallMethodBeforeInitException {
		if (Constant.activity == null)
			throw new XinydCallMethodBeforeInitException("call Xinyd.init first");
	}

	public static void logE(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * POSTs the params and the method id as a UTF-8 form to the platform and returns the body.
	 */
	public static String makeRequest(String url, Map<String, String> params, String mid) throws IOException {
		// mid comes first, then the params in the map's iteration order. For example, mid
		// "google_bind" with email "a b" gives "mid=google_bind&email=a+b".
		StringBuilder form = new StringBuilder("mid=" + URLEncoder.encode(mid, "UTF-8"));
		for (Map.Entry<String, String> entry : params.entrySet()) {
			form.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading are each limited to 10 seconds, and a timeout surfaces as an
		// IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = conn.getOutputStream();
		os.write(form.toString().getBytes("UTF-8"));
		os.close();
		// Runs on the calling thread. Every shown caller calls it from a worker thread or
		// doInBackground.
		return readBody(conn);
	}

	public static String urlGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return readBody(conn);
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		try {
			// Any status other than 200 becomes an IOException with the status and URL, so a
			// caller's catch handles it like a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("http status " + conn.getResponseCode() + " from " + conn.getURL());
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until end of stream, then decodes the whole body as UTF-8
			// at once, so a multi-byte character split between chunks stays whole.
			while ((n = is.read(buffer)) != -1)
				body.write(buffer, 0, n);
			is.close();
			return body.toString("UTF-8");
		} finally {
			// Disconnects in the finally block, so the connection is released on errors too.
			conn.disconnect();
		}
	}

	/**
	 * The app's string resource of that name, or "" when it has none.
	 */
	public static String getWords(String key) {
		if (Constant.activity == null)
			return "";
		// getIdentifier returns 0 when no string of that name exists, and that maps to "".
		int id = Constant.activity.getResources().getIdentifier(key, "string", Constant.resPackageName);
		return id == 0 ? "" : Constant.activity.getString(id);
	}

	/**
	 * Starts its own thread and returns at once. The listener is called on that thread: onSuccess
	 * after fbAppID is stored, and onFailed for a non-zero code or any exception.
	 */
	public static void getGamePackageInfo(final OnGetGamePackageInfoListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("package_name", Constant.packageName);
					JSONObject json = new JSONObject(makeRequest(Constant.platformURL, params, XinydMid.mid("get_game_package_info")));
					if (json.optInt("error_code", -1) == 0) {
						// A missing package_info or fbAppId throws, so it ends in onFailed rather
						// than onSuccess.
						Constant.fbAppID = json.getJSONObject("package_info").getString("fbAppId");
						listener.onSuccess();
						return;
					}
				} catch (Exception e) {
					logE("get game package info failed:" + e.getMessage());
				}
				listener.onFailed();
			}
		}.start();
	}

	public static void autoLogin() {
		// Started by Xinyd.init, so it runs after Constant is filled.
		new AutoLoginThread().start();
	}

	public static void afterAutoLogin() {
		// Uses Constant.activity, which init has set by the time this runs.
		MissingOrderDBManager.getInstance_2(Constant.activity).checkPurchasedOrder();
	}

	public static void facebookLogin(Xinyd.XydLoginListener xydLoginListener) {
		// The listener is kept in Constant as well as passed to the task.
		Constant.mXydLoginListener = xydLoginListener;
		// The dialog is built and shown on the calling thread. It stays open until
		// FacebookLoginTask or FacebookLoginCallback dismisses it.
		Dialog waitingDialog = createLoadingDialog(Constant.activity, getWords("loading"));
		waitingDialog.show();
		new Thread(new FacebookLoginTask(xydLoginListener, waitingDialog)).start();
	}

	public static void googleLogin(Xinyd.XydLoginListener xydLoginListener) {
		// GoogleLoginTask builds and starts its AsyncTask on the UI thread.
		Constant.activity.runOnUiThread(new GoogleLoginTask(xydLoginListener));
	}

	public static void getTpUserGameInfo(String serverId, Xinyd.GetTpUserGameInfoListener listener) {
		// Runs on the UI thread, like googleLogin; serverId is given to the helper before it
		// starts.
		Constant.activity.runOnUiThread(new TpUserGameInfoTask(serverId, listener));
	}

	public static void getInvitableFriends(Xinyd.OnGetInvitablefriendsListener listener) {
		// The current token is captured here, when the call is made, and the task installs it
		// again before the Graph request.
		Constant.activity.runOnUiThread(new InvitableFriendsTask(NewAccessToken.getCurrentAccessToken(), listener));
	}

	public static void googleBind(final String profile, final String email, final Xinyd.TpBindListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// Without a signed-in user, user_id and session are sent empty.
					params.put("user_id", Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getUserId());
					params.put("session", Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getSession());
					params.put("profile", profile);
					params.put("email", email);
					String res = makeRequest(Constant.platformURL, params, XinydMid.mid("google_bind"));
					// A reply without error_code gives -1, and onComplete is still called with
					// that code.
					XinydResponse response = new XinydResponse(new JSONObject(res).optInt("error_code", -1), res);
					if (listener != null)
						listener.onComplete(response);
				} catch (Exception e) {
					// Failures reach onException with code -1. Like onComplete, it is called on
					// this worker thread.
					if (listener != null)
						listener.onException(-1, e);
				}
			}
		}.start();
	}

	public static Dialog createLoadingDialog(Context context, String msg) {
		// This overload makes a dialog the user can't cancel.
		return createLoadingDialog(context, msg, false);
	}

	/**
	 * A dialog with a spinner and the text; the caller shows it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// The 20dp padding is converted to pixels for the screen density.
		layout.setPadding(dip2px(context, 20), dip2px(context, 20), dip2px(context, 20), dip2px(context, 20));
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		layout.addView(text);
		Dialog dialog = new Dialog(context);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The picture that MafiaLikesWindow saved under that name, or null.
	 */
	public static Drawable getDrawable(String name) {
		// Needs Constant.activity. The file sits in the image folder under the app's external
		// Downloads dir.
		File file = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "image/" + name);
		// A missing file gives null without trying to decode it.
		return file.exists() ? Drawable.createFromPath(file.getAbsolutePath()) : null;
	}

	/**
	 * True when Google Play services can be used; otherwise shows its error dialog if asked to.
	 */
	public static boolean checkGoogleService(Activity activity, boolean showDialog) {
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		// 0 is ConnectionResult.SUCCESS, Play services' value for "available".
		if (code == 0)
			return true;
		if (showDialog)
			GooglePlayServicesUtil.getErrorDialog(code, activity, 4002).show();
		return false;
	}

	private static class AutoLoginThread extends Thread
	{
		@Override
		public void run()
		{
			// getGamePackageInfo starts a thread and returns, so afterAutoLogin runs without
			// waiting for the package info.
			getGamePackageInfo(new PackageInfoRetryListener());
			afterAutoLogin();
		}
	}

	private static class PackageInfoRetryListener implements OnGetGamePackageInfoListener
	{
		/**
		 * One instance is shared by every retry, so the count carries over from one attempt to the
		 * next.
		 */
		int count = 0;

		// Retries the request up to three times before showing a network error
		@Override
		public void onFailed()
		{
			this.count += 1;
			// Failures 1, 2 and 3 each start a new request, and failure 4 shows the toast, so four
			// requests are sent at most.
			if (this.count > 3)
			{
				if (Constant.activity != null)
					XinydToastUtil.showMessage(Constant.activity, getWords("networkError"));
			}
			else
			{
				// Passing this keeps the same counter for the next attempt, which runs on a new
				// thread.
				getGamePackageInfo(this);
			}
		}

		@Override
		public void onSuccess()
		{
		}
	}

	private static class FacebookLoginTask
		implements Runnable
	{
		private final Xinyd.XydLoginListener xydLoginListener;
		private final Dialog waitingDialog;

		FacebookLoginTask(Xinyd.XydLoginListener xydLoginListener, Dialog waitingDialog)
		{
			this.xydLoginListener = xydLoginListener;
			this.waitingDialog = waitingDialog;
		}

		@Override
		public void run()
		{
			try
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("package_name", Constant.packageName);
				String res = makeRequest(Constant.platformURL, params, XinydMid.mid("get_game_package_info"));
				XinydDebug.log(TAG, "重新获取fb app id", 5);
				JSONObject json = new JSONObject(res);
				XinydDebug.log(TAG, "error_code:" + String.valueOf(json.getInt("error_code")), 1);
				// getInt throws when error_code is absent, and the catch below reports that as
				// onException.
				if (json.getInt("error_code") == 0)
				{
					Constant.fbAppID = json.getJSONObject("package_info").getString("fbAppId");
					// On success the dialog stays open, and FacebookLoginCallback closes it. login
					// runs on this worker thread.
					FacebookFunction.getInstance(Constant.activity).login(new FacebookLoginCallback(this.xydLoginListener, this.waitingDialog), 0);
				}
				else
				{
					String errorMsg = json.optString("error_msg");
					String shownMsg = errorMsg;
					// optString returns an empty string when the key is absent, so an empty message falls back
					// to the network error text; onFail still receives the raw errorMsg.
					if (TextUtils.isEmpty(errorMsg))
						shownMsg = getWords("networkError");
					XinydToastUtil.showMessage(Constant.activity, shownMsg);
					// A non-zero reply reaches onFail with the server's code, and a missing code
					// maps to -1.
					this.xydLoginListener.onFail(json.optInt("error_code", -1), errorMsg);
					if (this.waitingDialog != null && this.waitingDialog.isShowing())
						this.waitingDialog.dismiss();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				XinydDebug.log(TAG, "exception in network[get fbAppId]", 5);
				XinydToastUtil.showMessage(Constant.activity, getWords("networkError"));
				// An exception with no message gives a XinydLoginException with "".
				XinydLoginException loginException = new XinydLoginException(TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
				this.xydLoginListener.onException(loginException);
				if (this.waitingDialog != null && this.waitingDialog.isShowing())
					this.waitingDialog.dismiss();
			}
		}
	}

	private static class FacebookLoginCallback implements FacebookInterface.FbLoginListener
	{
		private final Xinyd.XydLoginListener xydLoginListener;
		private final Dialog waitingDialog;

		FacebookLoginCallback(Xinyd.XydLoginListener xydLoginListener, Dialog waitingDialog)
		{
			this.xydLoginListener = xydLoginListener;
			this.waitingDialog = waitingDialog;
		}

		@Override
		public void onComplete(XinydResponse response)
		{
			// The code is shown in hex. For example, 0 gives "0x0" and -1 gives "0xffffffff".
			XinydDebug.log(TAG, "facebook login result:error_code" + response.getErrorCodeHex(), 5);
			// The captured listener is the one that facebookLogin was given.
			if (this.xydLoginListener != null)
				this.xydLoginListener.onComplete(response, Constant.CURRENT_USER);
			if (this.waitingDialog != null && this.waitingDialog.isShowing())
				this.waitingDialog.dismiss();
		}
	}

	private static class GoogleLoginTask
		implements Runnable
	{
		private final Xinyd.XydLoginListener xydLoginListener;

		GoogleLoginTask(Xinyd.XydLoginListener xydLoginListener)
		{
			this.xydLoginListener = xydLoginListener;
		}

		@Override
		public void run()
		{
			// Signs out of Facebook first, so a Google login doesn't leave a Facebook session
			// behind.
			FacebookFunction.getInstance(Constant.activity).logout(null);
			logE("start get new instance and google login");
			GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, "login", new GoogleLoginCallback(this.xydLoginListener));
			// A null helper means no Google account or no usable Play services. Apart from Play
			// services' own dialog, the listener then gets no call.
			if (helper != null)
			{
				logE("helper is not null");
				// From API 11, executeOnExecutor with a new cached pool keeps the task from
				// queuing behind other AsyncTasks. Older versions only offer execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					helper.executeOnExecutor(Executors.newCachedThreadPool());
				else
					helper.execute();
			}
		}
	}

	private static class GoogleLoginCallback
		implements GoogleLoginHelper.GoogleLoginListener
	{
		private final Xinyd.XydLoginListener xydLoginListener;

		GoogleLoginCallback(Xinyd.XydLoginListener xydLoginListener)
		{
			this.xydLoginListener = xydLoginListener;
		}

		@Override
		public void onComplete(XinydResponse response, XinydUser user)
		{
			if (this.xydLoginListener != null)
				this.xydLoginListener.onComplete(response, user);
		}

		@Override
		public void onFailed(int errorCode, String errorMsg, Exception e)
		{
			// An exception takes priority, so a failure with a cause goes to onException and never
			// to onFail.
			if (e != null)
			{
				if (this.xydLoginListener != null)
				{
					XinydLoginException loginException = new XinydLoginException(TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
					this.xydLoginListener.onException(loginException);
				}
			}
			else if (this.xydLoginListener != null)
			{
				this.xydLoginListener.onFail(errorCode, errorMsg);
			}
		}
	}

	private static class TpUserGameInfoTask
		implements Runnable
	{
		private final String serverId;
		private final Xinyd.GetTpUserGameInfoListener listener;

		TpUserGameInfoTask(String serverId, Xinyd.GetTpUserGameInfoListener listener)
		{
			this.serverId = serverId;
			this.listener = listener;
		}

		@Override
		public void run()
		{
			try
			{
				FacebookFunction.getInstance(Constant.activity).logout(null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, "check_info", new TpUserGameInfoCallback(this.listener));
			if (helper != null)
			{
				// Must come before execute, because doInBackground reads serverId for the request.
				helper.setServerId(this.serverId);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					helper.executeOnExecutor(Executors.newCachedThreadPool());
				else
					helper.execute();
			}
		}
	}

	private static class TpUserGameInfoCallback
		implements GoogleLoginHelper.GoogleLoginListener
	{
		/**
		 * In check_info mode the response extras hold the game_info text, which onSuccess passes
		 * on.
		 */
		private final Xinyd.GetTpUserGameInfoListener listener;

		TpUserGameInfoCallback(Xinyd.GetTpUserGameInfoListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onComplete(XinydResponse response, XinydUser user)
		{
			String res = "";
			try
			{
				// If getExtras throws, the listener hears onException alone.
				res = response.getExtras();
			}
			catch (Exception e)
			{
				if (this.listener != null)
					this.listener.onException(e);
				return;
			}
			if (this.listener != null)
				this.listener.onSuccess(res);
		}

		@Override
		public void onFailed(int errorCode, String errorMsg, Exception e)
		{
			// As in GoogleLoginCallback, a failure with an exception goes only to onException.
			if (e != null)
			{
				if (this.listener != null)
					this.listener.onException(e);
				return;
			}
			if (this.listener != null)
			{
				this.listener.onFailed(errorCode, errorMsg);
				return;
			}
		}
	}

	private static class InvitableFriendsTask
		implements Runnable
	{
		private final NewAccessToken accessToken;
		private final Xinyd.OnGetInvitablefriendsListener listener;

		InvitableFriendsTask(NewAccessToken accessToken, Xinyd.OnGetInvitablefriendsListener listener)
		{
			this.accessToken = accessToken;
			this.listener = listener;
		}

		@Override
		public void run()
		{
			// Installs the token captured when getInvitableFriends was called before the Graph
			// request uses it.
			NewAccessToken.setCurrentAccessToken(this.accessToken);
			NewAccessToken.refreshCurrentAccessTokenAsync();
			// Either the invitable friends or the friends already using the app
			if (Constant.isGetUninvitedFriends)
			{
				// The invitable-friends path asks for at most 50 entries and handles only that
				// first page of the reply.
				GraphRequest request = GraphRequest.newGraphPathRequest(this.accessToken, "/me/invitable_friends", new InvitableFriendsCallback(this.listener));
				Bundle parameters = new Bundle();
				parameters.putString("limit", "50");
				request.setParameters(parameters);
				request.executeAsync();
				return;
			}
			// Asks for id, name and picture so each entry has the fields the callback reads, with
			// at most 50 entries.
			GraphRequest request = GraphRequest.newMyFriendsRequest(this.accessToken, new MyFriendsCallback(this.listener));
			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name,picture");
			parameters.putString("limit", "50");
			request.setParameters(parameters);
			request.executeAsync();
		}
	}

	private static class InvitableFriendsCallback
		implements GraphRequest.Callback
	{
		private final Xinyd.OnGetInvitablefriendsListener listener;

		InvitableFriendsCallback(Xinyd.OnGetInvitablefriendsListener listener)
		{
			this.listener = listener;
		}

		public void onCompleted(GraphResponse response)
		{
			try
			{
				logE("response: " + response.toString());
				// The HTTP status is read from the response's connection; a non-200 status leads to a
				// re-login below instead of any listener call.
				// A request that failed before connecting has no connection; the listener hears it as an
				// IOException.
				if (response.getConnection() == null)
					throw new IOException(response.toString());
				// getResponseCode can also throw IOException, which the listener hears through
				// onException.
				int responseCode = response.getConnection().getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					// A missing data array throws JSONException, which goes to onException.
					JSONArray data = response.getJSONObject().getJSONArray("data");
					JSONArray resultArray = new JSONArray();
					for (int i = 0; i < data.length(); i++)
					{
						JSONObject friend = data.getJSONObject(i);
						// Each friend is reduced to picture URL, id and name. A friend missing any
						// of them throws and ends the whole list with onException.
						String picUrl = friend.getJSONObject("picture").getJSONObject("data").getString("url");
						String id = friend.getString("id");
						String name = friend.getString("name");
						JSONObject result = new JSONObject();
						result.put("picture", picUrl);
						result.put("id", id);
						result.put("name", name);
						resultArray.put(result);
					}
					// An empty list is reported as onFailed with -4004, not as an empty
					// onComplete.
					if (resultArray.length() == 0)
					{
						if (this.listener != null)
							this.listener.onFailed(-4004, "no invitable friends");
						return;
					}
					logE("resultArray : " + resultArray.toString());
					logE("resultArray len: " + resultArray.length());
					if (this.listener != null)
						this.listener.onComplete(resultArray);
					return;
				}
				// Request failed: ask the user to log in with the needed permissions again
				LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList(new String[] { "public_profile", "user_friends", "email" }));
				return;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				if (this.listener != null)
				{
					this.listener.onException(e);
					return;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				if (this.listener != null)
				{
					this.listener.onException(e);
					return;
				}
			}
		}
	}

	private static class MyFriendsCallback
		implements GraphRequest.GraphJSONArrayCallback
	{
		private final Xinyd.OnGetInvitablefriendsListener listener;

		MyFriendsCallback(Xinyd.OnGetInvitablefriendsListener listener)
		{
			this.listener = listener;
		}

		public void onCompleted(JSONArray array, GraphResponse response)
		{
			try
			{
				logE("response: " + response.toString());
				// A non-200 status triggers the permission re-login below and the listener gets no call.
				// A request that failed before connecting has no connection; the listener hears it as an
				// IOException.
				if (response.getConnection() == null)
					throw new IOException(response.toString());
				int responseCode = response.getConnection().getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					JSONArray resultArray = new JSONArray();
					// Uses the array that the Graph library parsed, not the response's data field.
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject friend = array.getJSONObject(i);
						String picUrl = friend.getJSONObject("picture").getJSONObject("data").getString("url");
						String id = friend.getString("id");
						String name = friend.getString("name");
						JSONObject result = new JSONObject();
						result.put("picture", picUrl);
						result.put("id", id);
						result.put("name", name);
						resultArray.put(result);
					}
					if (resultArray.length() == 0)
					{
						// The friends-list path reports an empty list with the same -4004 code and
						// message.
						if (this.listener != null)
							this.listener.onFailed(-4004, "no invitable friends");
						return;
					}
					logE("resultArray : " + resultArray.toString());
					logE("resultArray len: " + resultArray.length());
					if (this.listener != null)
						this.listener.onComplete(resultArray);
					return;
				}
				// Request failed: ask the user to log in with the needed permissions again
				LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList(new String[] { "public_profile", "user_friends", "email" }));
				return;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				if (this.listener != null)
				{
					this.listener.onException(e);
					return;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				if (this.listener != null)
				{
					this.listener.onException(e);
					return;
				}
			}
		}
	}
}

package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.NewAccessToken;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.db.MissingOrderDBManager;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;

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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's shared helpers: platform requests, words and images of the app, dialogs, and the
 * starts of the login and social flows. It must keep fewer than 14 anonymous classes, since the
 * flows live in the files XinydUtils$14 and on.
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
		public static void writeLogToFile(String msg, int level, Exception e) {
			if (Constant.activity == null)
				return;
			PrintWriter writer = null;
			try {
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
		StringBuilder form = new StringBuilder("mid=" + URLEncoder.encode(mid, "UTF-8"));
		for (Map.Entry<String, String> entry : params.entrySet()) {
			form.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = conn.getOutputStream();
		os.write(form.toString().getBytes("UTF-8"));
		os.close();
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
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("http status " + conn.getResponseCode() + " from " + conn.getURL());
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1)
				body.write(buffer, 0, n);
			is.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The app's string resource of that name, or "" when it has none.
	 */
	public static String getWords(String key) {
		if (Constant.activity == null)
			return "";
		int id = Constant.activity.getResources().getIdentifier(key, "string", Constant.resPackageName);
		return id == 0 ? "" : Constant.activity.getString(id);
	}

	public static void getGamePackageInfo(final OnGetGamePackageInfoListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("package_name", Constant.packageName);
					JSONObject json = new JSONObject(makeRequest(Constant.platformURL, params, XinydMid.mid("get_game_package_info")));
					if (json.optInt("error_code", -1) == 0) {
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
		new XinydUtils$14().start();
	}

	public static void afterAutoLogin() {
		MissingOrderDBManager.getInstance_2(Constant.activity).checkPurchasedOrder();
	}

	public static void facebookLogin(Xinyd.XydLoginListener xydLoginListener) {
		Constant.mXydLoginListener = xydLoginListener;
		Dialog waitingDialog = createLoadingDialog(Constant.activity, getWords("loading"));
		waitingDialog.show();
		new Thread(new XinydUtils$31(xydLoginListener, waitingDialog)).start();
	}

	public static void googleLogin(Xinyd.XydLoginListener xydLoginListener) {
		Constant.activity.runOnUiThread(new XinydUtils$33(xydLoginListener));
	}

	public static void getTpUserGameInfo(String serverId, Xinyd.GetTpUserGameInfoListener listener) {
		Constant.activity.runOnUiThread(new XinydUtils$37(serverId, listener));
	}

	public static void getInvitableFriends(Xinyd.OnGetInvitablefriendsListener listener) {
		Constant.activity.runOnUiThread(new XinydUtils$42(NewAccessToken.getCurrentAccessToken(), listener));
	}

	public static void googleBind(final String profile, final String email, final Xinyd.TpBindListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_id", Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getUserId());
					params.put("session", Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getSession());
					params.put("profile", profile);
					params.put("email", email);
					String res = makeRequest(Constant.platformURL, params, XinydMid.mid("google_bind"));
					XinydResponse response = new XinydResponse(new JSONObject(res).optInt("error_code", -1), res);
					if (listener != null)
						listener.onComplete(response);
				} catch (Exception e) {
					if (listener != null)
						listener.onException(-1, e);
				}
			}
		}.start();
	}

	public static Dialog createLoadingDialog(Context context, String msg) {
		return createLoadingDialog(context, msg, false);
	}

	/**
	 * A dialog with a spinner and the text; the caller shows it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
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
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The picture that MafiaLikesWindow saved under that name, or null.
	 */
	public static Drawable getDrawable(String name) {
		File file = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "image/" + name);
		return file.exists() ? Drawable.createFromPath(file.getAbsolutePath()) : null;
	}

	/**
	 * True when Google Play services can be used; otherwise shows its error dialog if asked to.
	 */
	public static boolean checkGoogleService(Activity activity, boolean showDialog) {
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (code == 0)
			return true;
		if (showDialog)
			GooglePlayServicesUtil.getErrorDialog(code, activity, 4002).show();
		return false;
	}
}

/*
 * Exchanges the authorization code from a web sign-in redirect for a Google access token, fetches
 * the user's profile with it, and hands the result on. onPreExecute shows a loading dialog on
 * Constant.activity. doInBackground makes both network calls off the main thread and returns the
 * profile text, or "" on any failure. onPostExecute dismisses the dialog, builds a compact profile
 * JSON and, only in "bind" mode, passes it with the email to XinydUtils.googleBind. A listener set
 * before execute also receives onException when the profile cannot be parsed.
 */
package com.bravalio.platform.android.utility;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWebLoginGetProfileTask extends AsyncTask<String, Void, String> {
	/**
	 * Decides what onPostExecute does with the profile; the no-argument constructor sets "login".
	 */
	private String mode = "";
	private Xinyd.TpBindListener listener = null;
	/**
	 * Created and shown in onPreExecute and dismissed in onPostExecute; both run on the UI thread.
	 */
	private Dialog waitingDialog = null;
	
	public GoogleWebLoginGetProfileTask(){
		mode = "login";
	}
	
	public GoogleWebLoginGetProfileTask(String mode){
		this.mode = mode;
	}
	
	public void setBindListener(Xinyd.TpBindListener lis){
		listener = lis;
	}
	
	@Override
	protected void onPreExecute() {
		waitingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"));
		if(waitingDialog != null && !waitingDialog.isShowing()){
			waitingDialog.show();
		}
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		// An empty string is the only failure value; onPostExecute shows a network-error toast for
		// it.
		String res = "";
		//检查传递参数
		//obj1: 重定向页面返回的地址url
		//obj2: google登录控制台中配置的ClientID
		//obj3: Google登录控制台中配置的Client Secret
		//obj4: Google登录控制台中配置的重定向地址
		if(params == null || params.length != 4 ||
			TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1]) || TextUtils.isEmpty(params[2]) || TextUtils.isEmpty(params[3])){
			return res;
		}
		String ret_url = params[0];
		String web_client_id = params[1];
		String web_client_secret = params[2];
		String redirect_uri = params[3];

		String CLIENT_ID = web_client_id;
		String CLIENT_SECRET = web_client_secret;
		String REDIRECT_URI = redirect_uri;
		
			// The code is the text between "code=" and "&authuser". For "...?code=abc&authuser=0",
			// substring(codeindex + 5, authuser_index) yields "abc". If either marker is absent,
			// the method returns "".
			int codeindex = ret_url.indexOf("code=");
			int authuser_index = ret_url.indexOf("&authuser");
			if(codeindex >= 0 && authuser_index >= 0){
				//得到 authorization_code
				String authorization_code = ret_url.substring(codeindex + 5, authuser_index);
				XinydUtils.logE("code received");
					
					//调用 post 请求，获取到 json 结果，并解析得到 access_token
					String token_url = "https://www.googleapis.com/oauth2/v3/token";
					String peopleApiUrl = "https://www.googleapis.com/plus/v1/people/me?access_token=";
					try {
						final HttpPost getTokenHttpPost = new HttpPost(token_url);
						ArrayList<NameValuePair> list = new ArrayList<NameValuePair> ();
						list.add(new BasicNameValuePair("code", authorization_code));
						list.add(new BasicNameValuePair("client_id", CLIENT_ID));
						list.add(new BasicNameValuePair("client_secret", CLIENT_SECRET));
						list.add(new BasicNameValuePair("redirect_uri", REDIRECT_URI));
						list.add(new BasicNameValuePair("grant_type", "authorization_code"));
						// The token endpoint receives a UTF-8 form body with the five fields
						// above.
						getTokenHttpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
						HttpClient httpclient = new DefaultHttpClient();
						HttpResponse response = httpclient.execute(getTokenHttpPost); 
						String postres = EntityUtils.toString(response.getEntity()); 
						XinydUtils.logE("request code:" + response.getStatusLine().getStatusCode());
						//解析json得到 access_token
						JSONObject postresJSONObject = new JSONObject(postres);
						// optString gives "" when the reply has no access_token, so the profile
						// request is still sent.
						String access_token = postresJSONObject.optString("access_token");
						
						//调用 get 请求，根据 access_token 获取到用户资料details
						res = XinydUtils.urlGet(peopleApiUrl + access_token);
						XinydUtils.logE("get result:" + res);
						
					} catch (IOException |JSONException e) {
						// Clearing res keeps a partial value from reaching onPostExecute.
						res = "";
						XinydUtils.logE("google login error:"+e.getMessage());
						e.printStackTrace();
					}
			}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		if(waitingDialog != null && waitingDialog.isShowing()){
			waitingDialog.dismiss();
		}
		if(TextUtils.isEmpty(result)){
			XinydToastUtil.showMessage(Constant.activity,XinydUtils.getWords("networkError"));
		}else{
			try {
				JSONObject info = new JSONObject(result);

				JSONObject profile = new JSONObject();
				// Only id, displayName (stored as name) and gender are copied; a missing gender
				// becomes "no data".
				profile.put("id", info.optString("id"));
				profile.put("name", info.optString("displayName"));
				String gender = info.optString("gender");
				if(TextUtils.isEmpty(gender)){
					gender = "no data";
				}
				profile.put("gender", gender);
				String profile_result = profile.toString();
				// google api返回的邮件地址
				String email = "";
				try{
					// The email is the first entry of the "emails" array. If it is absent, email
					// stays "" and only a toast is shown; the flow continues.
					email = info.getJSONArray("emails").getJSONObject(0).optString("value");
				}catch (Exception e2){
					XinydUtils.logE("google web login can't get email");
					XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("networkError"));
				}
				XinydUtils.logE("google login result:\nprofile:"+profile_result+"email"+email);
				// In "login" mode nothing is forwarded here.
				if(mode.equals("bind")){
					XinydUtils.googleBind(profile_result, email, listener);
				}
				
			} catch (Exception e) {
				XinydToastUtil.showMessage(Constant.activity,XinydUtils.getWords("networkError"));
				if(listener != null){
					// The code -401 reaches the listener when the result is not valid JSON or
					// building the profile throws.
					listener.onException(-401, e);
				}
			}
		}
		super.onPostExecute(result);
	}
	
}

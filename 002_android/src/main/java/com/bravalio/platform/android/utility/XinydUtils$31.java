package com.bravalio.platform.android.utility;

import android.app.Dialog;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.FacebookFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class XinydUtils$31
  implements Runnable
{
  private final Xinyd.XydLoginListener val$xydLoginListener;
  private final Dialog val$waitingDialog;

  XinydUtils$31(Xinyd.XydLoginListener xydLoginListener, Dialog waitingDialog)
  {
    this.val$xydLoginListener = xydLoginListener;
    this.val$waitingDialog = waitingDialog;
  }

  @Override
  public void run()
  {
    try
    {
      Map<String, String> params = new HashMap<String, String>();
      params.put("package_name", Constant.packageName);
      // Fetches the game package info again so the Facebook app id is current before login starts.
      String res = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_game_package_info"));
      XinydDebug.log("XinydUtils", "重新获取fb app id", 5);
      JSONObject json = new JSONObject(res);
      XinydDebug.log("XinydUtils", "error_code:" + String.valueOf(json.getInt("error_code")), 1);
      if (json.getInt("error_code") == 0)
      {
        // fbAppID must be set before login is called, since the Facebook login below is started
        // straight after.
        Constant.fbAppID = json.getJSONObject("package_info").getString("fbAppId");
        // On this path the waiting dialog is left open; the Facebook login callback dismisses it.
        FacebookFunction.getInstance(Constant.activity).login(new XinydUtils$31$1(this, this.val$xydLoginListener, this.val$waitingDialog), 0);
      }
      else
      {
        String errorMsg = json.optString("error_msg");
        String shownMsg = errorMsg;
        // optString returns an empty string when the key is absent, so an empty message falls back
        // to the network error text; onFail still receives the raw errorMsg.
        if (TextUtils.isEmpty(errorMsg))
          shownMsg = XinydUtils.getWords("networkError");
        XinydToastUtil.showMessage(Constant.activity, shownMsg);
        this.val$xydLoginListener.onFail(json.optInt("error_code", -1), errorMsg);
        if ((this.val$waitingDialog != null) && (this.val$waitingDialog.isShowing()))
          this.val$waitingDialog.dismiss();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      XinydDebug.log("XinydUtils", "exception in network[get fbAppId]", 5);
      XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("networkError"));
      // A null or empty exception message becomes "", so the exception passed on never carries a
      // null message.
      XinydLoginException loginException = new XinydLoginException(TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
      this.val$xydLoginListener.onException(loginException);
      if ((this.val$waitingDialog != null) && (this.val$waitingDialog.isShowing()))
        this.val$waitingDialog.dismiss();
    }
  }
}

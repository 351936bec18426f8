package com.bravalio.platform.android.utility;

import android.app.Dialog;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.fb.FacebookInterface;

class XinydUtils$31$1 implements FacebookInterface.FbLoginListener
{
  final XinydUtils$31 this$1;
  private final Xinyd.XydLoginListener val$xydLoginListener;
  private final Dialog val$waitingDialog;

  XinydUtils$31$1(XinydUtils$31 outer, Xinyd.XydLoginListener xydLoginListener, Dialog waitingDialog)
  {
    this.this$1 = outer;
    this.val$xydLoginListener = xydLoginListener;
    this.val$waitingDialog = waitingDialog;
  }

  @Override
  public void onComplete(XinydResponse response)
  {
    XinydDebug.log("XinydUtils", "facebook login result:error_code" + response.getErrorCodeHex(), 5);
    // The captured listener is the one that facebookLogin was given.
    if (this.val$xydLoginListener != null)
      this.val$xydLoginListener.onComplete(response, Constant.CURRENT_USER);
    // The dialog is dismissed on every result, success or error, once the login callback has run.
    if ((this.val$waitingDialog != null) && (this.val$waitingDialog.isShowing()))
      this.val$waitingDialog.dismiss();
  }
}

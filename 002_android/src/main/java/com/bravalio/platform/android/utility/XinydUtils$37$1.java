package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.model.XinydUser;

class XinydUtils$37$1
  implements GoogleLoginHelper.GoogleLoginListener
{
  final XinydUtils$37 this$1;
  private final Xinyd.GetTpUserGameInfoListener val$listener;

  XinydUtils$37$1(XinydUtils$37 outer, Xinyd.GetTpUserGameInfoListener listener)
  {
    this.this$1 = outer;
    this.val$listener = listener;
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
      if (this.val$listener != null)
        this.val$listener.onException(e);
      return;
    }
    if (this.val$listener != null)
      this.val$listener.onSuccess(res);
  }

  @Override
  public void onFailed(int errorCode, String errorMsg, Exception e)
  {
    // An exception wins over the error code; onFailed is called only when e is null.
    if (e != null)
    {
      if (this.val$listener != null)
        this.val$listener.onException(e);
      return;
    }
    if (this.val$listener != null)
    {
      this.val$listener.onFailed(errorCode, errorMsg);
      return;
    }
  }
}

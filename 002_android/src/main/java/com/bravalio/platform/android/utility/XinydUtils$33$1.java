package com.bravalio.platform.android.utility;

import android.text.TextUtils;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.model.XinydUser;

class XinydUtils$33$1
  implements GoogleLoginHelper.GoogleLoginListener
{
  final XinydUtils$33 this$1;
  private final Xinyd.XydLoginListener val$xydLoginListener;

  XinydUtils$33$1(XinydUtils$33 outer, Xinyd.XydLoginListener xydLoginListener)
  {
    this.this$1 = outer;
    this.val$xydLoginListener = xydLoginListener;
  }

  @Override
  public void onComplete(XinydResponse response, XinydUser user)
  {
    if (this.val$xydLoginListener != null)
      this.val$xydLoginListener.onComplete(response, user);
  }

  @Override
  public void onFailed(int errorCode, String errorMsg, Exception e)
  {
    // An exception takes precedence: when e is present, errorCode and errorMsg are dropped and
    // only onException is called.
    if (e != null)
    {
      if (this.val$xydLoginListener != null)
      {
        // A null or empty message becomes "" in the wrapped login exception.
        XinydLoginException loginException = new XinydLoginException(TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
        this.val$xydLoginListener.onException(loginException);
      }
    }
    else if (this.val$xydLoginListener != null)
    {
      this.val$xydLoginListener.onFail(errorCode, errorMsg);
    }
  }
}

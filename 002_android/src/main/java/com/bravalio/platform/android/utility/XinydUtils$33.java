package com.bravalio.platform.android.utility;

import android.os.Build;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;

import java.util.concurrent.Executors;

class XinydUtils$33
  implements Runnable
{
  private final Xinyd.XydLoginListener val$xydLoginListener;

  XinydUtils$33(Xinyd.XydLoginListener xydLoginListener)
  {
    this.val$xydLoginListener = xydLoginListener;
  }

  @Override
  public void run()
  {
    // Logs out of Facebook first so that the Google login does not run with a Facebook session
    // still active.
    FacebookFunction.getInstance(Constant.activity).logout(null);
    XinydUtils.logE("start get new instance and google login");
    GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, "login", new XinydUtils$33$1(this, this.val$xydLoginListener));
    // When getNewInstance returns null nothing runs and the listener is never called.
    if (helper != null)
    {
      XinydUtils.logE("helper is not null");
      // executeOnExecutor exists only from API 11; before that execute is the only choice.
      if (Build.VERSION.SDK_INT >= 11)
        helper.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
      else
        helper.execute(new Void[0]);
    }
  }
}

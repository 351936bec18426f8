package com.bravalio.platform.android.utility;

import android.os.Build;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;

import java.util.concurrent.Executors;

class XinydUtils$37
  implements Runnable
{
  private final String val$serverId;
  private final Xinyd.GetTpUserGameInfoListener val$listener;

  XinydUtils$37(String serverId, Xinyd.GetTpUserGameInfoListener listener)
  {
    this.val$serverId = serverId;
    this.val$listener = listener;
  }

  @Override
  public void run()
  {
    try
    {
      // The Facebook logout is guarded so that its failure does not stop the Google info check.
      FacebookFunction.getInstance(Constant.activity).logout(null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Mode "check_info" with the server id set below; setServerId must run before the task
    // executes.
    GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, "check_info", new XinydUtils$37$1(this, this.val$listener));
    // A null helper means the listener never hears back.
    if (helper != null)
    {
      helper.setServerId(this.val$serverId);
      if (Build.VERSION.SDK_INT >= 11)
        helper.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
      else
        helper.execute(new Void[0]);
    }
  }
}

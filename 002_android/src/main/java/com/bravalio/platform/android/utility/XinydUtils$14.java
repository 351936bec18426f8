package com.bravalio.platform.android.utility;

class XinydUtils$14 extends Thread
{
  @Override
  public void run()
  {
    XinydUtils.OnGetGamePackageInfoListener listener = new XinydUtils$14$1(this);
    XinydUtils.getGamePackageInfo(listener);
    // Runs right after the package info request starts, without waiting for its outcome or its
    // retries.
    XinydUtils.afterAutoLogin();
  }
}

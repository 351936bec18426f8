package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.Constant;

class XinydUtils$14$1 implements XinydUtils.OnGetGamePackageInfoListener
{
  final XinydUtils$14 this$1;
  int count = 0;

  XinydUtils$14$1(XinydUtils$14 outer)
  {
    this.this$1 = outer;
  }

  // Retries the request up to three times before showing a network error
  @Override
  public void onFailed()
  {
    // count is per listener instance and the retry passes this same listener, so the fourth
    // failure ends the retries; a fresh listener would reset the count.
    this.count += 1;
    if (this.count > 3)
    {
      if (Constant.activity != null)
        XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("networkError"));
    }
    else
    {
      XinydUtils.getGamePackageInfo(this);
    }
  }

  @Override
  public void onSuccess()
  {
  }
}

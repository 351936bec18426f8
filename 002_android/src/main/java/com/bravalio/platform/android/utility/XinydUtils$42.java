package com.bravalio.platform.android.utility;

import android.os.Bundle;

import com.facebook.NewAccessToken;
import com.facebook.graph.GraphRequest;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;

class XinydUtils$42
  implements Runnable
{
  private final NewAccessToken val$accessToken;
  private final Xinyd.OnGetInvitablefriendsListener val$listener;

  XinydUtils$42(NewAccessToken accessToken, Xinyd.OnGetInvitablefriendsListener listener)
  {
    this.val$accessToken = accessToken;
    this.val$listener = listener;
  }

  @Override
  public void run()
  {
    // The given token becomes the current one before the requests use it; the refresh is
    // asynchronous and is not awaited.
    NewAccessToken.setCurrentAccessToken(this.val$accessToken);
    NewAccessToken.refreshCurrentAccessTokenAsync();
    // Either the invitable friends or the friends already using the app
    if (Constant.isGetUninvitedFriends)
    {
      GraphRequest request = GraphRequest.newGraphPathRequest(this.val$accessToken, "/me/invitable_friends", new XinydUtils$42$1(this, this.val$listener));
      Bundle parameters = new Bundle();
      // Asks for at most 50 entries; only this one request is made, so later pages are never
      // fetched.
      parameters.putString("limit", "50");
      request.setParameters(parameters);
      request.executeAsync();
      return;
    }
    GraphRequest request = GraphRequest.newMyFriendsRequest(this.val$accessToken, new XinydUtils$42$2(this, this.val$listener));
    Bundle parameters = new Bundle();
    // The fields are requested explicitly because the callback reads id, name and
    // picture.data.url.
    parameters.putString("fields", "id,name,picture");
    parameters.putString("limit", "50");
    request.setParameters(parameters);
    request.executeAsync();
  }
}

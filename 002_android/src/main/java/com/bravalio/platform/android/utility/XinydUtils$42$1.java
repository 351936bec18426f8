package com.bravalio.platform.android.utility;

import com.facebook.graph.GraphRequest;
import com.facebook.graph.GraphResponse;
import com.facebook.login.LoginManager;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class XinydUtils$42$1
  implements GraphRequest.Callback
{
  final XinydUtils$42 this$1;
  private final Xinyd.OnGetInvitablefriendsListener val$listener;

  XinydUtils$42$1(XinydUtils$42 outer, Xinyd.OnGetInvitablefriendsListener listener)
  {
    this.this$1 = outer;
    this.val$listener = listener;
  }

  public void onCompleted(GraphResponse response)
  {
    try
    {
      XinydUtils.logE("response: " + response.toString());
      // The HTTP status is read from the response's connection; a non-200 status leads to a
      // re-login below instead of any listener call.
      // A request that failed before connecting has no connection; the listener hears it as an
      // IOException.
      if (response.getConnection() == null)
        throw new IOException(response.toString());
      int responseCode = response.getConnection().getResponseCode();
      if (responseCode == 200)
      {
        JSONArray data = response.getJSONObject().getJSONArray("data");
        JSONArray resultArray = new JSONArray();
        for (int i = 0; i < data.length(); i++)
        {
          JSONObject friend = data.getJSONObject(i);
          // Every entry must contain picture.data.url, id and name; one missing key throws
          // JSONException and fails the whole list.
          String picUrl = friend.getJSONObject("picture").getJSONObject("data").getString("url");
          String id = friend.getString("id");
          String name = friend.getString("name");
          JSONObject result = new JSONObject();
          result.put("picture", picUrl);
          result.put("id", id);
          result.put("name", name);
          resultArray.put(result);
        }
        // An empty list is reported as failure -4004, not as an empty success.
        if (resultArray.length() == 0)
        {
          if (this.val$listener != null)
            this.val$listener.onFailed(-4004, "no invitable friends");
          return;
        }
        XinydUtils.logE("resultArray : " + resultArray.toString());
        XinydUtils.logE("resultArray len: " + resultArray.length());
        if (this.val$listener != null)
          this.val$listener.onComplete(resultArray);
        return;
      }
      // Request failed: ask the user to log in with the needed permissions again
      LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList(new String[] { "public_profile", "user_friends", "email" }));
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      if (this.val$listener != null)
      {
        this.val$listener.onException(e);
        return;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      if (this.val$listener != null)
      {
        this.val$listener.onException(e);
        return;
      }
    }
  }
}

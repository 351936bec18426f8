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

class XinydUtils$42$2
  implements GraphRequest.GraphJSONArrayCallback
{
  final XinydUtils$42 this$1;
  private final Xinyd.OnGetInvitablefriendsListener val$listener;

  XinydUtils$42$2(XinydUtils$42 outer, Xinyd.OnGetInvitablefriendsListener listener)
  {
    this.this$1 = outer;
    this.val$listener = listener;
  }

  public void onCompleted(JSONArray array, GraphResponse response)
  {
    try
    {
      XinydUtils.logE("response: " + response.toString());
      // A non-200 status triggers the permission re-login below and the listener gets no call.
      // A request that failed before connecting has no connection; the listener hears it as an
      // IOException.
      if (response.getConnection() == null)
        throw new IOException(response.toString());
      int responseCode = response.getConnection().getResponseCode();
      if (responseCode == 200)
      {
        JSONArray resultArray = new JSONArray();
        // Each entry is reduced to picture url, id and name; any missing field throws and aborts
        // the whole result.
        for (int i = 0; i < array.length(); i++)
        {
          JSONObject friend = array.getJSONObject(i);
          String picUrl = friend.getJSONObject("picture").getJSONObject("data").getString("url");
          String id = friend.getString("id");
          String name = friend.getString("name");
          JSONObject result = new JSONObject();
          result.put("picture", picUrl);
          result.put("id", id);
          result.put("name", name);
          resultArray.put(result);
        }
        // No friends at all is reported through onFailed with -4004.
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

/*
 * Groups the callback interfaces for Facebook login, logout, binding, invites, friend unbinding,
 * permissions and publishing. Each has one onComplete method that receives a XinydResponse, and
 * some also pass the operation's data, such as friend or permission lists.
 */
package com.bravalio.platform.android.fb;

import com.bravalio.platform.android.XinydResponse;

import java.util.ArrayList;
import java.util.List;

public class FacebookInterface {
	public interface OnBindCompleteListener {
		void onComplete(XinydResponse response);
	}
	
	public interface InviteCompleteListener {
		void onComplete(XinydResponse response, List<String> mapFriends);
	}
	
	public interface OnUnbindFriendListener {
		void onComplete(XinydResponse response, ArrayList<FacebookUser> blackUserList);
	}
	
	public interface FbLoginListener {
		void onComplete(XinydResponse response);
	}
	
	public interface OnPermissionChangeListener {
		void onComplete(XinydResponse response, List<String> permissionList);
	}
	
	public interface OnFbPublishListener {
		void onComplete(XinydResponse response);
	}
	
	public interface FbLogoutListener {
		void onComplete(XinydResponse response);
	}
	/**
	 * Unlike the others, this callback also receives an Exception next to the response, along with
	 * the check's fb_uid and invite_flag values.
	 */
	public interface OnCheckInfoListener {
		void onComplete(XinydResponse response, String fb_uid, int invite_flag, Exception error);
	}

	public interface FbIsBindListener {
		void onComplete(XinydResponse response);
	}
	public interface OnPublicCompleteListener {
		void onComplete(XinydResponse response);
	}

}

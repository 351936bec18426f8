/*
 * Checks XinydUtils' Facebook and Google sign-in, the third-party game-info request and the
 * Facebook friends list. Each runs against replies set on the test server and is answered through
 * listeners that append to heard. setUp clears the current Facebook token and registers a Facebook
 * account holding fb-token-1 in the shadow AccountManager; googleAccount adds a Google account
 * when a test needs one. The friends tests first complete a Facebook login, then set the
 * facebook.graph.url system property to the test server so GraphRequest reaches it. Constant's
 * static fields are shared state; the uninvited-friends flag is put back in finally blocks.
 */
package com.bravalio.platform.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestRule;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.facebook.NewAccessToken;
import com.facebook.login.LoginManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XinydUtilsTest {
	@Rule
	public SdkTestRule sdk = new SdkTestRule();

	/** What the listeners heard, in order. */
	private final StringBuffer heard = new StringBuffer();
	/**
	 * Its name is the Facebook user id the login is expected to send as fb_user_id.
	 */
	private final Account facebook = new Account("100004321", LoginManager.ACCOUNT_TYPE);
	/**
	 * Its name is expected as the email parameter of google_login.
	 */
	private final Account google = new Account("don@example.com", "com.google");

	/**
	 * Each callback appends one text, and tests compare heard exactly, so these formats fix the
	 * expected strings.
	 */
	private final Xinyd.XydLoginListener loginListener = new Xinyd.XydLoginListener() {
		public void onComplete(XinydResponse response, XinydUser user) {
			heard.append("complete " + response.getErrorCodeHex() + " " + (user == null ? null : user.getUserId()));
		}

		public void onFail(int errorCode, String errorMsg) {
			heard.append("fail " + errorCode + " " + errorMsg);
		}

		public void onException(XinydLoginException e) {
			heard.append("exception");
		}
	};

	private final Xinyd.OnGetInvitablefriendsListener friendsListener = new Xinyd.OnGetInvitablefriendsListener() {
		public void onComplete(JSONArray friends) {
			heard.append(friends.toString());
		}

		public void onFailed(int errorCode, String errorMsg) {
			heard.append("failed " + errorCode);
		}

		public void onException(Exception e) {
			heard.append("exception");
		}
	};

	@Before
	public void setUp() throws Exception {
		sdk.init();
		// The current token is static and would carry over between tests; the Google login test
		// expects it to be cleared.
		NewAccessToken.setCurrentAccessToken(null);
		shadowOf(AccountManager.get(sdk.activity)).addAccount(facebook);
		// facebookLogin is expected to send this token, stored under LoginManager.TOKEN_TYPE, as
		// fb_token.
		AccountManager.get(sdk.activity).setAuthToken(facebook, LoginManager.TOKEN_TYPE, "fb-token-1");
	}

	@Test
	public void facebookLoginSignsInToThePlatform() throws Exception {
		sdk.reply("facebook_login.json", "{\"error_code\":0,\"user\":{\"user_id\":\"1001\",\"session\":\"sess-a\"}}");
		XinydUtils.facebookLogin(loginListener);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog is already showing when facebookLogin returns.
		assertTrue(loading.isShowing());
		SdkTestRule.waitForHeard(heard);
		assertEquals("complete 0x0 1001", heard.toString());
		assertEquals("sess-a", Constant.CURRENT_USER.getSession());
		Map<String, String> sent = sdk.server.getLastParams("facebook_login");
		assertEquals("fb-token-1", sent.get("fb_token"));
		assertEquals("100004321", sent.get("fb_user_id"));
		assertEquals("480312457201", sent.get("fb_app_id"));
		// One login is expected to make exactly two get_game_package_info requests.
		assertEquals(2, sdk.server.getCalls("get_game_package_info"));
		// Runs pending main-looper work, after which the loading dialog must be gone.
		SdkTestRule.idle();
		assertFalse(loading.isShowing());
	}

	@Test
	public void facebookLoginAnswersItsOwnListenerWhenTheGameClearsTheShared() throws Exception {
		sdk.reply("facebook_login.json", "{\"error_code\":0,\"user\":{\"user_id\":\"1001\",\"session\":\"sess-a\"}}");
		XinydUtils.facebookLogin(loginListener);
		// Clears the shared listener right after the call; the listener passed to facebookLogin
		// must still be answered.
		Constant.mXydLoginListener = null;
		SdkTestRule.waitForHeard(heard);
		assertEquals("complete 0x0 1001", heard.toString());
	}

	@Test
	public void facebookLoginFailsOnAPackageInfoError() throws Exception {
		// An error from the package-info step must stop the login before facebook_login, giving
		// its code and message to onFail and showing the message in a toast.
		sdk.reply("get_game_package_info.json", "{\"error_code\":21,\"error_msg\":\"unknown package\"}");
		XinydUtils.facebookLogin(loginListener);
		SdkTestRule.waitForHeard(heard);
		assertEquals("fail 21 unknown package", heard.toString());
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "unknown package".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, sdk.server.getCalls("facebook_login"));
	}

	@Test
	public void facebookLoginReportsANetworkFailure() throws Exception {
		// With the server down, the login must end in onException.
		sdk.server.stop();
		XinydUtils.facebookLogin(loginListener);
		SdkTestRule.waitForHeard(heard);
		assertEquals("exception", heard.toString());
	}

	private void googleAccount(String token) {
		shadowOf(AccountManager.get(sdk.activity)).addAccount(google);
		// With a null token, the account has no token for the "oauth2:profile email" scope.
		if (token != null)
			AccountManager.get(sdk.activity).setAuthToken(google, "oauth2:profile email", token);
	}

	@Test
	public void googleLoginSignsInWithTheDevicesAccount() throws Exception {
		googleAccount("g-token-1");
		// A Facebook token is current beforehand; googleLogin must clear it.
		NewAccessToken.setCurrentAccessToken(new NewAccessToken("fb-token-1", "100004321"));
		sdk.reply("google_login.json", "{\"error_code\":0,\"user\":{\"user_id\":\"2002\",\"session\":\"sess-b\"}}");
		XinydUtils.googleLogin(loginListener);
		SdkTestRule.waitForHeard(heard);
		assertEquals("complete 0x0 2002", heard.toString());
		assertNull(NewAccessToken.getCurrentAccessToken());
		assertEquals("g-token-1", sdk.server.getLastParams("google_login").get("token"));
		assertEquals("don@example.com", sdk.server.getLastParams("google_login").get("email"));
	}

	@Test
	public void googleLoginWithoutATokenAsksTheUser() throws Exception {
		googleAccount(null);
		XinydUtils.googleLogin(loginListener);
		SdkTestRule.waitForHeard(heard);
		assertTrue(heard.toString().startsWith("fail"));
		// Without a token, the user is asked through an activity for result with request code 4002
		// and the account name as authAccount, and no google_login request is sent.
		ShadowActivity.IntentForResult asked = shadowOf(sdk.activity).getNextStartedActivityForResult();
		assertEquals(4002, asked.requestCode);
		assertEquals("don@example.com", asked.intent.getStringExtra("authAccount"));
		assertEquals(0, sdk.server.getCalls("google_login"));
	}

	@Test
	public void googleLoginWithoutAnAccountDoesNothing() throws Exception {
		XinydUtils.googleLogin(loginListener);
		// No callback is expected, so the test sleeps 300 ms and runs pending main-looper work
		// instead of waiting on heard.
		Thread.sleep(300);
		SdkTestRule.idle();
		assertEquals("", heard.toString());
		assertEquals(0, sdk.server.getCalls("google_login"));
	}

	private final Xinyd.GetTpUserGameInfoListener gameInfoListener = new Xinyd.GetTpUserGameInfoListener() {
		public void onSuccess(String gameInfo) {
			heard.append(gameInfo);
		}

		public void onFailed(int errorCode, String errorMsg) {
			heard.append("failed " + errorCode + " " + errorMsg);
		}

		public void onException(Exception e) {
			heard.append("exception");
		}
	};

	@Test
	public void getTpUserGameInfoReadsTheServersGameInfo() throws Exception {
		googleAccount("g-token-2");
		// game_info is JSON text inside the reply; the listener must get it unescaped as
		// {"level":31}.
		sdk.reply("get_tp_user_game_info.json", "{\"error_code\":0,\"game_info\":\"{\\\"level\\\":31}\"}");
		XinydUtils.getTpUserGameInfo("s12", gameInfoListener);
		SdkTestRule.waitForHeard(heard);
		assertEquals("{\"level\":31}", heard.toString());
		assertEquals("s12", sdk.server.getLastParams("get_tp_user_game_info").get("server_id"));
	}

	@Test
	public void getTpUserGameInfoReportsAnError() throws Exception {
		googleAccount("g-token-2");
		// A non-zero error_code must reach onFailed with its code and message.
		sdk.reply("get_tp_user_game_info.json", "{\"error_code\":404,\"error_msg\":\"no role on s99\"}");
		XinydUtils.getTpUserGameInfo("s99", gameInfoListener);
		SdkTestRule.waitForHeard(heard);
		assertEquals("failed 404 no role on s99", heard.toString());
	}

	/** Facebook login, then the friends call with the graph stand-in on the platform stand-in. */
	private void friends(String path, String reply) throws Exception {
		sdk.reply("facebook_login.json", "{\"error_code\":0,\"user\":{\"user_id\":\"1001\",\"session\":\"sess-a\"}}");
		// Logs in first so a Facebook session exists, then clears heard so only the friends result
		// is left.
		XinydUtils.facebookLogin(loginListener);
		SdkTestRule.waitForHeard(heard);
		heard.setLength(0);
		if (reply != null) {
			// The me folder under sdk.data is made before a reply whose path lies inside it is
			// set.
			new File(sdk.data, "me").mkdirs();
			sdk.reply(path, reply);
		}
		// The server URL loses a trailing slash before it becomes the graph URL, to which
		// GraphRequest appends the path.
		System.setProperty("facebook.graph.url", sdk.server.getUrl().replaceAll("/$", ""));
		XinydUtils.getInvitableFriends(friendsListener);
	}

	private static final String FRIEND = "{\"id\":\"31\",\"name\":\"Vito\",\"picture\":{\"data\":{\"url\":\"http://127.0.0.1/v.png\"}}}";

	@Test
	public void getInvitableFriendsListsTheFriends() throws Exception {
		friends("me/friends", "{\"data\":[" + FRIEND + "]}");
		SdkTestRule.waitForHeard(heard);
		// The picture object is expected to be flattened to its url, and org.json writes each / as
		// \/.
		assertEquals("[{\"picture\":\"http:\\/\\/127.0.0.1\\/v.png\",\"id\":\"31\",\"name\":\"Vito\"}]", heard.toString());
	}

	@Test
	public void getInvitableFriendsAsksForTheUninvitedOnes() throws Exception {
		// The flag is static, so the finally resets it and later tests ask for plain friends
		// again.
		Constant.isGetUninvitedFriends = true;
		try {
			friends("me/invitable_friends", "{\"data\":[" + FRIEND.replace("Vito", "Sonny") + "]}");
			SdkTestRule.waitForHeard(heard);
			assertTrue(heard.toString().contains("Sonny"));
		} finally {
			Constant.isGetUninvitedFriends = false;
		}
	}

	@Test
	public void getInvitableFriendsFailsWithNoFriends() throws Exception {
		friends("me/friends", "{\"data\":[]}");
		SdkTestRule.waitForHeard(heard);
		// An empty data array must fail with -4004.
		assertEquals("failed -4004", heard.toString());
	}

	@Test
	public void getInvitableFriendsReportsAFriendWithoutPicture() throws Exception {
		friends("me/friends", "{\"data\":[{\"id\":\"32\",\"name\":\"Tom\"}]}");
		SdkTestRule.waitForHeard(heard);
		// A friend without a picture must end in onException.
		assertEquals("exception", heard.toString());
	}

	@Test
	public void getInvitableFriendsReportsARequestThatNeverConnected() throws Exception {
		sdk.reply("facebook_login.json", "{\"error_code\":0,\"user\":{\"user_id\":\"1001\",\"session\":\"sess-a\"}}");
		XinydUtils.facebookLogin(loginListener);
		SdkTestRule.waitForHeard(heard);
		// With an empty graph url, GraphRequest builds a URL with no scheme, so new URL throws and
		// execute returns without connecting; both flag values must end in onException.
		System.setProperty("facebook.graph.url", "");
		for (boolean uninvited : new boolean[] { false, true }) {
			heard.setLength(0);
			Constant.isGetUninvitedFriends = uninvited;
			try {
				XinydUtils.getInvitableFriends(friendsListener);
				SdkTestRule.waitForHeard(heard);
			} finally {
				Constant.isGetUninvitedFriends = false;
			}
			assertEquals("exception", heard.toString());
		}
	}

	@Test
	public void getInvitableFriendsLogsInAgainWhenTheGraphRefuses() throws Exception {
		// No reply is set for me/friends here.
		friends("me/friends", null);
		// Stores a new Facebook token; the wait ends when a second login has made it current, and
		// no friends callback may have been heard.
		AccountManager.get(sdk.activity).setAuthToken(facebook, LoginManager.TOKEN_TYPE, "fb-token-2");
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				NewAccessToken token = NewAccessToken.getCurrentAccessToken();
				return token != null && "fb-token-2".equals(token.getToken());
			}
		});
		assertEquals("", heard.toString());
	}
}

/*
 * Checks that GoogleWebLoginGetProfileTask, built for "bind", turns a Google profile reply into a
 * google_bind request for the current user and reports the result through its TpBindListener.
 * setUp makes user 3003 with session sess-c current and appends every listener call to heard. The
 * tests wait on heard and compare it. Two tests pass a profile text straight to onPostExecute. The
 * other two run execute with redirect URLs and expect a network-error toast with the listener
 * silent.
 */
package com.bravalio.platform.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestRule;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.model.XinydUser;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Google is not reached from here (see src/test/resources/hosts): the bind starts at the profile reply.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleWebLoginGetProfileTaskTest {
	@Rule
	public SdkTestRule sdk = new SdkTestRule();

	/**
	 * Empty means the listener was never called, which both execute tests assert.
	 */
	private final StringBuffer heard = new StringBuffer();
	private GoogleWebLoginGetProfileTask task;

	@Before
	public void setUp() throws Exception {
		sdk.init();
		// The bind test expects this user's id and session among the sent parameters, so the user
		// must be current before onPostExecute runs.
		Constant.CURRENT_USER = new XinydUser(new JSONObject("{\"user_id\":\"3003\",\"session\":\"sess-c\"}"));
		task = new GoogleWebLoginGetProfileTask("bind");
		task.setBindListener(new Xinyd.TpBindListener() {
			public void onComplete(XinydResponse response) {
				// For error code 0, getErrorCodeHex gives "0x0", and the extras are the server's
				// reply body, as the first test's expected text shows.
				heard.append(response.getErrorCodeHex() + " " + response.getExtras());
			}

			public void onException(int errorCode, Exception e) {
				heard.append("exception " + errorCode);
			}
		});
	}

	@Test
	public void aProfileIsBoundToTheCurrentUser() throws Exception {
		sdk.reply("google_bind.json", "{\"error_code\":0}");
		// The profile's displayName is expected to arrive as the sent profile's name, and the
		// first emails value as the email parameter.
		task.onPostExecute("{\"id\":\"118\",\"displayName\":\"Kay Adams\",\"emails\":[{\"value\":\"kay@example.com\"}]}");
		SdkTestRule.waitForHeard(heard);
		assertEquals("0x0 {\"error_code\":0}", heard.toString().trim());
		Map<String, String> sent = sdk.server.getLastParams("google_bind");
		assertEquals("3003", sent.get("user_id"));
		assertEquals("sess-c", sent.get("session"));
		assertEquals("kay@example.com", sent.get("email"));
		JSONObject profile = new JSONObject(sent.get("profile"));
		assertEquals("Kay Adams", profile.getString("name"));
		// The profile given has no gender, so the sent profile is expected to hold "no data" for
		// it.
		assertEquals("no data", profile.getString("gender"));
	}

	@Test
	public void aProfileThatDoesNotParseIsReported() throws Exception {
		// Text that is not JSON is expected to reach onException with code -401, and no
		// google_bind reply is set for it.
		task.onPostExecute("<html>error</html>");
		SdkTestRule.waitForHeard(heard);
		assertEquals("exception -401", heard.toString());
	}

	@Test
	public void missingParametersShowTheNetworkError() throws Exception {
		// Only three arguments, one fewer than in the next test.
		task.execute("https://redirect.invalid/?code=abc&authuser=0", "client", "secret");
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Network error, please try again later.", ShadowToast.getTextOfLatestToast());
		assertEquals("", heard.toString());
	}

	@Test
	public void aRedirectWithACodeGoesThroughTheTokenRequest() throws Exception {
		task.execute("http://localhost/oauth2callback?code=4/abc&authuser=0", "client", "secret",
				"http://localhost/oauth2callback");
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Network error, please try again later.", ShadowToast.getTextOfLatestToast());
		// A loading dialog must have been shown and then closed; if none was shown,
		// getLatestDialog gives null and the test fails with an exception.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", heard.toString());
	}
}

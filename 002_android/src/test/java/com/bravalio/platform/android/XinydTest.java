package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XinydTest {
	@Rule
	public SdkTestRule sdk = new SdkTestRule();

	@Test
	public void initStoresTheFacebookAppId() throws Exception {
		// Constant is static, so the id is cleared first. The wait then passes only once this init
		// has stored it.
		Constant.fbAppID = "";
		sdk.init();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "480312457201".equals(Constant.fbAppID);
			}
		});
		assertEquals(sdk.activity.getPackageName(), sdk.server.getLastParams("get_game_package_info").get("package_name"));
	}

	@Test
	public void aFailingPackageInfoIsTriedFourTimesThenToasted() throws Exception {
		// The error reply makes every attempt fail.
		sdk.reply("get_game_package_info.json", "{\"error_code\":9}");
		Xinyd.init(sdk.activity, 7, 2, "client-7", "secret-7", sdk.server.getUrl());
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Network error, please try again later.", ShadowToast.getTextOfLatestToast());
		// Four requests in all, then one toast.
		assertEquals(4, sdk.server.getCalls("get_game_package_info"));
	}
}

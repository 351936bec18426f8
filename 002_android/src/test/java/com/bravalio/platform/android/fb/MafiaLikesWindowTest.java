package com.bravalio.platform.android.fb;

import static com.bravalio.platform.android.SdkTestRule.all;
import static com.bravalio.platform.android.SdkTestRule.find;
import static com.bravalio.platform.android.SdkTestRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bravalio.platform.android.SdkTestRule;
import com.facebook.widget.LikeView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MafiaLikesWindowTest {
	@Rule
	public SdkTestRule sdk = new SdkTestRule();

	@Before
	public void setUp() throws Exception {
		// Images are saved under getExternalFilesDir, which needs mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdk.init();
	}

	private View open() throws Exception {
		// The constructor shows nothing at once. The window is added after background requests, so
		// open() waits for it.
		new MafiaLikesWindow(sdk.activity, "https://example.invalid/page", "page-1");
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return likesWindow() != null;
			}
		});
		return likesWindow();
	}

	/** The window that MafiaLikesWindow added, found by its title. */
	private View likesWindow() {
		// The window is held by the WindowManager, not by the activity's own view tree, so it is
		// looked up there.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(sdk.activity.getWindowManager())).getViews())
			if (texts(v).contains("Fan page event"))
				return v;
		return null;
	}

	@Test
	public void showsTheTierOfTheLikeCountAndItsRewards() throws Exception {
		View window = open();
		assertTrue(texts(window).contains("Target: 3000"));
		MafiaLikesWindow.MyProgressBar bar = find(window, MafiaLikesWindow.MyProgressBar.class);
		// The target, the progress and the image count below all follow from the replies in
		// stubs/data.
		assertEquals(83, bar.getProgress());
		assertEquals("Like", find(window, LikeView.class).getText().toString());
		// Images are stored in Downloads/image under the app's external files folder.
		File images = new File(sdk.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "image");
		assertEquals(17, images.list().length);

		for (View v : all(window))
			if (v instanceof Button && "Details".equals(((Button) v).getText().toString()))
				v.performClick();
		// Clicking Details shows the rewards of the tier in a dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rewards = find(dialog.getWindow().getDecorView(), ListView.class);
		assertEquals(3, rewards.getAdapter().getCount());
		View second = rewards.getAdapter().getView(1, null, rewards);
		assertTrue(texts(second).contains("material"));
		assertTrue(texts(second).contains("20"));

		// The first ImageButton in the window closes it, and the window is then removed from the
		// WindowManager.
		find(window, ImageButton.class).performClick();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return likesWindow() == null;
			}
		});

		// onActivityResult is static, so it still reaches LikeView after the window has closed.
		MafiaLikesWindow.onActivityResult(64207, android.app.Activity.RESULT_OK, new android.content.Intent());
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LikeView.getLastRequestCode() == 64207;
			}
		});
	}

	@Test
	public void takesTheLastTierWhenTheLikesPassEveryTarget() throws Exception {
		// 6000 passes every target, so the last tier, 5000, is shown and the bar stops at 100.
		sdk.reply("get_facebook_like_amount.json", "{\"error_code\":0,\"like_amount\":6000}");
		View window = open();
		assertTrue(texts(window).contains("Target: 5000"));
		assertEquals(100, find(window, MafiaLikesWindow.MyProgressBar.class).getProgress());
	}

	@Test
	public void keepsAStoredImageUnlessTheServerHasANewerOne() throws Exception {
		File images = new File(sdk.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "image");
		images.mkdirs();
		File older = new File(images, "7_mf_likes_back.png");
		File newer = new File(images, "7_mf_likes_title.png");
		java.nio.file.Files.write(older.toPath(), "old".getBytes());
		java.nio.file.Files.write(newer.toPath(), "kept".getBytes());
		// The older file is dated one day (86400000 ms) before the served image, so it is
		// downloaded again and then decodes. The newer file is dated a day ahead of now, so its
		// text is kept.
		long served = new File(sdk.data, "assets/img/mobile_img/7/7_mf_likes_back.png").lastModified();
		older.setLastModified(served - 86400000L);
		newer.setLastModified(System.currentTimeMillis() + 86400000L);
		open();
		assertTrue(android.graphics.BitmapFactory.decodeFile(older.getPath()) != null);
		assertEquals("kept", new String(java.nio.file.Files.readAllBytes(newer.toPath())));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void keepsNoFileOfAnImageThatFailsToSave() throws Exception {
		// The served title image is replaced by bytes that are not a picture.
		java.nio.file.Files.write(new File(sdk.data, "assets/img/mobile_img/7/7_mf_likes_title.png").toPath(), "not a picture".getBytes());
		new MafiaLikesWindow(sdk.activity, "https://example.invalid/page", "page-1");
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Network error, please try again later.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		File images = new File(sdk.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "image");
		// A failed save leaves no file behind and shows no window, only the network error toast.
		assertFalse(new File(images, "7_mf_likes_title.png").exists());
		assertEquals(null, likesWindow());
	}

	@Test
	public void noWindowWhenTheLikeCountFails() throws Exception {
		// A failed like count shows its own toast instead of the network error.
		sdk.reply("get_facebook_like_amount.json", "{\"error_code\":5,\"error_msg\":\"no token\"}");
		new MafiaLikesWindow(sdk.activity, "https://example.invalid/page", "page-1");
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("The number of likes could not be read from Facebook.", ShadowToast.getTextOfLatestToast());
		// The sleep and idle give any late work the chance to add a window before checking that
		// none appeared.
		Thread.sleep(300);
		SdkTestRule.idle();
		assertEquals(null, likesWindow());
	}
}

package com.bravalio.platform.android;

import static com.bravalio.platform.android.SdkTestRule.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.helper.GameHelperDocumentActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.PlatformServer;

/**
 * The game's part, run by the README's start command: the platform stand-in on stubs/data, a plain
 * Activity, Xinyd.init, then the help center with its main menu and one document, and a screenshot
 * in target/help-center.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

	@Test
	public void run() throws Exception {
		// The replies come straight from stubs/data, not from a copy, so nothing in this run may
		// write reply files.
		PlatformServer server = new PlatformServer(new File("../stubs/data"));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Xinyd.init(game, 7, 2, "client-7", "secret-7", server.getUrl());

		// Robolectric records a started activity without launching it. The intent is taken back
		// from the shadow and built by hand, so the helper gets what the game passed.
		game.startActivity(new Intent(game, GameHelperDocumentActivity.class));
		Intent started = shadowOf(game).getNextStartedActivity();
		GameHelperDocumentActivity helper = Robolectric.buildActivity(GameHelperDocumentActivity.class, started).setup().get();
		ListView menu = null;
		// The menu only appears after background requests answer. Unlike SdkTestRule.waitFor, this
		// loop has no time limit.
		while ((menu = find(helper.getWindow().getDecorView(), ListView.class)) == null)
			idle();
		System.out.println("== " + helper.getTitleText().getText());
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			System.out.println("  " + ((TextView) menu.getAdapter().getView(i, null, menu)).getText());

		((TextView) menu.getAdapter().getView(menu.getAdapter().getCount() - 1, null, menu)).performClick();
		TextView body = null;
		// The loop waits until the body holds "[pic]". That is also the point where the document
		// test finds its one ImageSpan.
		while (body == null || !body.getText().toString().contains("[pic]"))
		{
			idle();
			ScrollView sv = find(helper.getWindow().getDecorView(), ScrollView.class);
			body = sv == null ? null : (TextView) sv.getChildAt(0);
		}
		// One more pass runs the work queued by the last one before the title is read.
		idle();
		System.out.println("== " + helper.getTitleText().getText());
		System.out.println(body.getText());

		View root = helper.getWindow().getDecorView();
		// The decor view is measured and laid out by hand at 480 by 800. Without this, it may have
		// no size to draw into the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// This path is relative to the working directory, like ../stubs/data, so a target folder
		// must already exist there.
		FileOutputStream out = new FileOutputStream("target/help-center.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + new File("target/help-center.png").getAbsolutePath());
		server.stop();
	}

	/**
	 * The sleep lets background threads post to the main looper before the next idle runs it.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}
}

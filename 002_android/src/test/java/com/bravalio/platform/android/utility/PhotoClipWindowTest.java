/*
 * Drives PhotoClipWindow and its MyCropView, a square crop border over a bitmap that is scaled and
 * centred on the screen and moved or resized by touch. Save writes two PNG icons and calls the
 * head-portrait listener, while Cancel writes nothing. Each test bitmap has a red left half and a
 * blue right half, so the colour at a pixel of the cropped image shows where the border sits.
 * Helpers reach into the window's view tree, send a down-move-up gesture straight to a view, and
 * read saved files back from the app's external pictures folder.
 */
package com.bravalio.platform.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestRule;
import com.bravalio.platform.android.Xinyd;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the colour checks and the decoded
 * icon sizes depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoClipWindowTest {
	@Rule
	public SdkTestRule sdk = new SdkTestRule();

	private final StringBuilder calls = new StringBuilder();
	private File pictures;

	@Before
	public void setUp() throws Exception {
		sdk.init();
		Constant.onHeadPortraitListener = new Xinyd.OnHeadPortraitListener() {
			public void onComplete() {
				calls.append("complete;");
			}

			public void onFailed() {
				calls.append("failed;");
			}
		};
		// Save is expected to write cached_icon_126.png and cached_icon_512.png into this folder.
		pictures = sdk.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	/** A bitmap whose left half is red and right half blue. */
	private static Bitmap halves(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// For width 300, columns 0 to 149 are red and 150 to 299 blue, so a 150-wide crop of one
		// colour shows which half the border covers.
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
		return bitmap;
	}

	private Bitmap decode(String name) throws Exception {
		java.io.InputStream in = new java.io.FileInputStream(new File(pictures, name));
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	private static MyCropView cropView(PhotoClipWindow window) {
		// Assumes mWindow is a ViewGroup whose first child is the crop view.
		return (MyCropView) ((ViewGroup) window.mWindow).getChildAt(0);
	}

	private static Button button(PhotoClipWindow window, String text) {
		ViewGroup main = (ViewGroup) window.mWindow;
		// Gives the first Button whose text matches exactly, or null, on which performClick would
		// then throw.
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof Button && text.equals(((Button) main.getChildAt(i)).getText().toString()))
				return (Button) main.getChildAt(i);
		return null;
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		// The events go straight to onTouchEvent, skipping dispatch and hit testing, and share the
		// down time t with events 10 ms apart.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void dragsTheBorderInsideTheBitmapAndSavesBothIcons() throws Exception {
		// 320x470 screen: the 300x150 bitmap is centred at (10, 160); the border is the 150 square
		// in its middle, from x 85 to 235.
		PhotoClipWindow window = new PhotoClipWindow(sdk.activity, halves(300, 150));
		MyCropView crop = cropView(window);
		// The border starts as a square the size of the bitmap's shorter side, 150.
		assertEquals(150, crop.getCropedImage().getWidth());

		// A 240 drag to the right would carry the border past the bitmap's right edge at x 310, so
		// it must stop at 160 to 310, which is bitmap columns 150 to 299, all blue.
		drag(crop, 160, 235, 400, 235);
		Bitmap moved = crop.getCropedImage();
		assertEquals(Color.BLUE, moved.getPixel(0, 75));
		assertEquals(Color.BLUE, moved.getPixel(149, 75));

		// Starting at the moved border's centre, this drag must stop at the bitmap's left edge at
		// x 10, giving columns 0 to 149, so the crop's last pixel is red.
		drag(crop, 235, 235, -400, 235);
		assertEquals(Color.RED, crop.getCropedImage().getPixel(149, 75));

		button(window, "Save").performClick();
		// Runs the work waiting on the main looper before the listener and the files are checked.
		ShadowLooper.idleMainLooper();
		assertEquals("complete;", calls.toString());
		assertEquals(126, decode("cached_icon_126.png").getWidth());
		Bitmap big = decode("cached_icon_512.png");
		assertEquals(512, big.getWidth());
		assertEquals(512, big.getHeight());
	}

	@Test
	public void aCornerDragResizesTheBorderDownToTheSmallest() throws Exception {
		// bottom-right corner of the 150 square at (235, 310): dragged 20 up and in, then 80 more,
		// which stops at two corner lengths
		PhotoClipWindow window = new PhotoClipWindow(sdk.activity, halves(300, 150));
		MyCropView crop = cropView(window);
		// Starting one pixel inside the corner puts the touch on it; 150 less 20 gives 130.
		drag(crop, 234, 309, 214, 289);
		assertEquals(130, crop.getCropedImage().getWidth());
		// 80 more would leave 50, but the size stops at 126.
		drag(crop, 214, 289, 134, 209);
		assertEquals(126, crop.getCropedImage().getWidth());
	}

	@Test
	public void aTouchBeforeTheBitmapIsSetDoesNothing() {
		MyCropView crop = new MyCropView(sdk.activity);
		new FrameLayout(sdk.activity).addView(crop);
		// Passes as long as the drag throws nothing.
		drag(crop, 10, 10, 50, 50);
	}

	@Test
	public void scalesDownABitmapTooLargeForTheScreen() throws Exception {
		PhotoClipWindow window = new PhotoClipWindow(sdk.activity, halves(2000, 1000));
		// On the 320-wide screen, the 2000 by 1000 bitmap is divided by 2000/320 = 6.25 to give
		// 320 by 160, so the border is 160.
		assertEquals(160, cropView(window).getCropedImage().getWidth());
	}

	@Test
	public void cancelWritesNothing() throws Exception {
		PhotoClipWindow window = new PhotoClipWindow(sdk.activity, halves(300, 150));
		button(window, "Cancel").performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(new File(pictures, "cached_icon_126.png").exists());
		assertEquals("", calls.toString());
		// Either the window has no parent or it is no longer attached.
		assertTrue(window.mWindow.getParent() == null || !window.mWindow.isAttachedToWindow());
	}
}

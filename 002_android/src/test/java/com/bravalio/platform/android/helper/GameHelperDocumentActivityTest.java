package com.bravalio.platform.android.helper;

import static com.bravalio.platform.android.SdkTestRule.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.Button;

import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.SdkTestRule;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameHelperDocumentActivityTest {
	@Rule
	public SdkTestRule sdk = new SdkTestRule();

	/**
	 * The activity is built without an intent. The wait also ends on finishing, because a failed
	 * list closes the activity with no ListView.
	 */
	private GameHelperDocumentActivity open() throws Exception {
		sdk.init();
		final GameHelperDocumentActivity activity = Robolectric.buildActivity(GameHelperDocumentActivity.class).setup().get();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(activity) != null || activity.isFinishing();
			}
		});
		return activity;
	}

	@Test
	public void showsTheMainMenuAndADocument() throws Exception {
		final GameHelperDocumentActivity activity = open();
		ListView list = list(activity);
		assertEquals("Help center", activity.getTitleText().getText().toString());
		// The main menu rows come from stubs/data.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Getting started", row(list, 0).getText().toString());
		assertEquals("Contact us", row(list, 1).getText().toString());
		// "Contact us" opens a document directly, and the title becomes "Guide".
		row(list, 1).performClick();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView body = body(activity);
				return body != null && body.getText().toString().contains("[pic]");
			}
		});
		Spanned text = (Spanned) body(activity).getText();
		assertTrue(text.toString().startsWith("Build your family"));
		ImageSpan[] pictures = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, pictures.length);
		// The one picture in the body is drawn 48 pixels wide.
		assertEquals(48, ((BitmapDrawable) pictures[0].getDrawable()).getBitmap().getWidth());
		assertEquals("Guide", activity.getTitleText().getText().toString());
	}

	@Test
	public void opensASubMenuAndGoesBackUpToClose() throws Exception {
		final GameHelperDocumentActivity activity = open();
		row(list(activity), 0).performClick();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(activity) != null && list(activity).getAdapter().getCount() == 2
						&& "How to play".equals(row(list(activity), 0).getText().toString());
			}
		});
		assertEquals("Buying gold", row(list(activity), 1).getText().toString());
		// The reply is changed after the submenu has loaded, so the next content request returns
		// this body.
		sdk.reply("get_content_of_help_system.json", "{\"error_code\":0,\"help_system_content\":\"[{\\\"content\\\":\\\"Tap to fight.\\\",\\\"type\\\":\\\"Basics\\\"}]\"}");
		row(list(activity), 0).performClick();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return body(activity) != null && "Tap to fight.".equals(body(activity).getText().toString());
			}
		});
		assertEquals("Basics", activity.getTitleText().getText().toString());
		// The first Button in the tree acts as back. Each press goes up one level: document,
		// submenu, main menu, then close.
		Button back = find(activity.getWindow().getDecorView(), Button.class);
		back.performClick();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(activity) != null && "How to play".equals(row(list(activity), 0).getText().toString());
			}
		});
		back.performClick();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Getting started".equals(row(list(activity), 0).getText().toString());
			}
		});
		assertEquals("Help center", activity.getTitleText().getText().toString());
		// Pressing back on the main menu finishes the activity with RESULT_OK.
		back.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void showsAnUnclosedImageMarkerAsText() throws Exception {
		// A "[image]{" marker with no closing part stays as plain text and adds no picture.
		sdk.reply("get_content_of_help_system.json", "{\"error_code\":0,\"help_system_content\":\"[{\\\"content\\\":\\\"See [image]{map\\\",\\\"type\\\":\\\"Guide\\\"}]\"}");
		final GameHelperDocumentActivity activity = open();
		row(list(activity), 1).performClick();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return body(activity) != null && "See [image]{map".equals(body(activity).getText().toString());
			}
		});
	}

	@Test
	public void closesCanceledWhenTheListFails() throws Exception {
		// A failed list closes the activity with RESULT_CANCELED, and open() returns because it is
		// finishing.
		sdk.reply("get_list_of_help_system.json", "{\"error_code\":3}");
		GameHelperDocumentActivity activity = open();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	static ListView list(GameHelperDocumentActivity activity) {
		return find(activity.getWindow().getDecorView(), ListView.class);
	}

	static TextView row(ListView list, int position) {
		// A null convertView builds a new row each time. Each row must be a TextView.
		return (TextView) list.getAdapter().getView(position, null, list);
	}

	static TextView body(GameHelperDocumentActivity activity) {
		android.widget.ScrollView sv = find(activity.getWindow().getDecorView(), android.widget.ScrollView.class);
		return sv == null ? null : (TextView) sv.getChildAt(0);
	}
}

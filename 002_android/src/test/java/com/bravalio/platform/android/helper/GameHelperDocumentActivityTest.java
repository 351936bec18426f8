package com.bravalio.platform.android.helper;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.SdkTestRule;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameHelperDocumentActivityTest {
	@Rule
	public SdkTestRule sdk = new SdkTestRule();

	@Test
	public void showsTheMainMenuAndADocument() throws Exception {
		sdk.init();
		final GameHelperDocumentActivity activity = Robolectric.buildActivity(GameHelperDocumentActivity.class).setup().get();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(0x8010) != null && list(activity) != null;
			}
		});
		ListView list = list(activity);
		assertEquals("Help center", activity.getTitleText().getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Getting started", row(list, 0).getText().toString());
		assertEquals("Contact us", row(list, 1).getText().toString());
		row(list, 1).performClick();
		SdkTestRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView body = body(activity);
				return body != null && body.getText().toString().startsWith("Build your family");
			}
		});
	}

	static ListView list(GameHelperDocumentActivity activity) {
		return find(activity.getWindow().getDecorView(), ListView.class);
	}

	static TextView row(ListView list, int position) {
		return (TextView) list.getAdapter().getView(position, null, list);
	}

	static TextView body(GameHelperDocumentActivity activity) {
		android.widget.ScrollView sv = find(activity.getWindow().getDecorView(), android.widget.ScrollView.class);
		return sv == null ? null : (TextView) sv.getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	static <T> T find(android.view.View view, Class<T> type) {
		if (type.isInstance(view))
			return (T) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}

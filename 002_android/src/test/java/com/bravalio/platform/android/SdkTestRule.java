package com.bravalio.platform.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalio.platform.android.db.MissingOrderDBManager;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import stubs.PlatformServer;

/**
 * A game's start for each test: the platform stand-in over a copy of stubs/data that the test may
 * change, a plain Activity, and Xinyd.init against the stand-in.
 */
public class SdkTestRule extends ExternalResource {
	/**
	 * The rule creates and deletes this folder itself in before() and after().
	 */
	public final TemporaryFolder folder = new TemporaryFolder();
	public PlatformServer server;
	public Activity activity;
	public File data;

	@Override
	protected void before() throws Throwable {
		folder.create();
		data = folder.newFolder("data");
		// Each test gets its own copy, so reply() never changes stubs/data or what another test
		// sees.
		copy(new File("../stubs/data"), data);
		server = new PlatformServer(data);
		// These singletons are cached in static "instance" fields. They are cleared so each test
		// builds new ones on its own activity.
		for (Class<?> c : new Class<?>[] { MissingOrderDBManager.class, FacebookFunction.class })
			reset(c, "instance");
		reset(Class.forName("com.bravalio.platform.android.utility.XinydDBManager"), "instance");
		// Xinyd.init fills this static state. It is cleared so a test that skips init sees nothing
		// left from an earlier test.
		Constant.activity = null;
		Constant.CURRENT_USER = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Xinyd.init as a game calls it, then waits for the start-up work to end. */
	public void init() throws Exception {
		Xinyd.init(activity, 7, 2, "client-7", "secret-7", server.getUrl());
		// Init counts as started once get_game_package_info has been requested. The sleep gives
		// the work after that request time to run.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getLastParams("get_game_package_info") != null;
			}
		});
		Thread.sleep(200);
	}

	/** Writes a reply file of the stand-in. */
	public void reply(String name, String text) throws Exception {
		// Tests call this in the middle of a run and expect later requests to get the new text.
		Files.write(new File(data, name).toPath(), text.getBytes("UTF-8"));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before the deadline, so one that already holds returns even
		// when late. A timeout fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Waits until a listener has heard something. */
	public static void waitForHeard(final CharSequence heard) throws Exception {
		// The text is read again on every pass, so it must be a buffer the listener appends to,
		// such as a StringBuilder.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard.length() > 0;
			}
		});
	}

	/** Runs what the main looper has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The walk is depth-first with the root first, so find returns the earliest match in that
	 * order.
	 */
	public static List<View> all(View root) {
		List<View> views = new ArrayList<View>();
		views.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views.addAll(all(((ViewGroup) root).getChildAt(i)));
		return views;
	}

	@SuppressWarnings("unchecked")
	public static <T> T find(View root, Class<T> type) {
		for (View v : all(root))
			if (type.isInstance(v))
				return (T) v;
		// Returns null when no view in the tree has the type.
		return null;
	}

	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (View v : all(root))
			if (v instanceof TextView)
				texts.add(((TextView) v).getText().toString());
		return texts;
	}

	@Override
	protected void after() {
		server.stop();
		folder.delete();
	}

	private static void reset(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// The target receiver is null, so only static fields can be reset this way.
		f.set(null, null);
	}

	private static void copy(File from, File to) throws Exception {
		// listFiles returns null when from is not a directory, so the source folder must exist.
		for (File f : from.listFiles()) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				target.mkdirs();
				copy(f, target);
			} else {
				Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}

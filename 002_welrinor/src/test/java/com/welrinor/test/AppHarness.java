package com.welrinor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrinor.stub.Store;
import com.welrinor.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Test helpers for both apps: the stub server, the "sp" prefs, waiting for replies, following screens. */
public final class AppHarness {
	private AppHarness() {
	}

	/** Starts the stub server (once) and empties its store. */
	public static Store server() {
		Store store = StubServer.start().store;
		store.clear();
		return store;
	}

	public static SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sp", 0);
	}

	/** Runs the main looper until the condition holds: the apps' replies come from worker threads. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Lets the requests still under way end, and their replies reach their screens, inside this
	 * test (each test class calls it @After): a reply landing in the next test would run there.
	 */
	public static void settle() throws Exception {
		for (int quiet = 0; quiet < 3;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			quiet = StubServer.start().busy() == 0 ? quiet + 1 : 0;
		}
	}

	/** The screen that {@code from} started last, checked to be {@code cls}, launched. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) {
			fail("no screen was started from " + from.getClass().getSimpleName());
		}
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The texts that the screen shows, one per line, in layout order. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}

/*
 * Robolectric tests of WelcomeActivity. With the ad preference at 0 it goes straight to
 * LogonActivity. With an advert it shows a picture fetched from the stub server and counts down
 * before moving on, and tapping lay skips the count.
 */
package com.welrinor.pedigree;

import static com.welrinor.test.AppHarness.next;
import static com.welrinor.test.AppHarness.server;
import static com.welrinor.test.AppHarness.sp;
import static com.welrinor.test.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinor.stub.Store;
import com.welrinor.stub.StubServer;
import com.welrinor.test.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** The genealogy app's start, WelcomeActivity with and without an advert. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** Stores a picture on the stub server and saves it as the advert, as the login screen does. */
	static void saveAdvert() {
		// An 8×8 PNG is stored under ad/ad1.png, and adpic points at it through the stub server's
		// upload path, so the welcome screen fetches it from the stub.
		Store store = server();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		store.files.put("ad/ad1.png", png.toByteArray());
		sp().edit().putInt("ad", 1).putString("adpic", StubServer.BASE + "ASHX/UpLoadImg/ad/ad1.png")
				.putString("adurl", "http://127.0.0.1:18610/ad.html").commit();
	}

	@Test
	public void withoutAdvertGoesStraightToLogin() {
		server();
		sp().edit().putInt("ad", 0).commit();
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Idling runs the start-up work posted by onCreate, which must open LogonActivity and
		// finish the welcome screen.
		shadowOf(Looper.getMainLooper()).idle();
		next(w, LogonActivity.class);
		assertTrue(w.isFinishing());
	}

	@Test
	public void advertShowsPictureAndCountsDown() throws Exception {
		saveAdvert();
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final ImageView iv = (ImageView) w.findViewById(R.id.iv);
		// The background is set only once the picture has been fetched.
		waitUntil(() -> iv.getBackground() != null);
		TextView count = (TextView) w.findViewById(R.id.textView);
		String shown = "";
		// Each second of looper time shows the next count, and reading after each tick gives
		// "4321"; no activity may start during these four seconds.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			shown += count.getText();
		}
		assertEquals("4321", shown);
		assertEquals(null, shadowOf(w).getNextStartedActivity());
		// The fifth second starts LogonActivity, and after a sixth the counter reads 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		next(w, LogonActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0", count.getText().toString());
	}

	@Test
	public void skipGoesOnAtOnce() {
		saveAdvert();
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		w.findViewById(R.id.lay).performClick();
		next(w, LogonActivity.class);
		assertTrue(w.isFinishing());
	}

	@After
	public void settle() throws Exception {
		AppHarness.settle();
	}
}

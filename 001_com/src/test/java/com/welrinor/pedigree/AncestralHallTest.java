/*
 * Tests the ancestral hall tab of `Main2Activity` with its add, image, details and worship
 * screens, against a stub server seeded with user u1, family 7 and an owner membership. `setUp`
 * also writes the login values through `login`. Tests open the hall with `hall(rows)` or
 * `hallEmpty()`, wait until the grid's adapter holds the expected count, and then drive taps, long
 * presses and dialogs. An ancestor's "ImgName" holds two file names joined by "_img_". The grid
 * loads the part before the joint and the worship screen loads the part after it, both as
 * "7/"-prefixed keys in `store.files`. `png` and `picked` are reused by the other test classes for
 * picture uploads.
 */
package com.welrinor.pedigree;

import static com.welrinor.test.AppHarness.next;
import static com.welrinor.test.AppHarness.server;
import static com.welrinor.test.AppHarness.sp;
import static com.welrinor.test.AppHarness.texts;
import static com.welrinor.test.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welrinor.ancestor.AddAncestorActivity;
import com.welrinor.ancestor.AncestorActivity;
import com.welrinor.ancestor.WorshipActivity;
import com.welrinor.stub.Store;
import com.welrinor.stub.StubServer;
import com.welrinor.test.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** The ancestral hall tab (ancestors, details, worship). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AncestralHallTest {
	Store store;
	/**
	 * Controller of the main screen opened by `hall`, `hallEmpty` or a test itself; `grid` and the
	 * tests read the screen through it.
	 */
	ActivityController<Main2Activity> main;

	@Before
	public void setUp() {
		store = server();
		// The flag is static and carries over between tests in one JVM, so it is reset before each
		// one.
		Main2Activity.isrefresh = false;
		store.insert("user", "ID", "u1", "Account", "13800000001", "NickName", "张三");
		store.insert("ourfamily", "ID", "7", "Name", "张氏", "JiaXun", "耕读传家");
		store.insert("ourmember", "MemberShipID", "u1", "OurFamilyID", "7", "Role", "0", "State", "1");
		login("0");
	}

	/**
	 * pid "7" and uuid "u1" match the seeded family and user; role varies per test, with "0"
	 * matching the owner membership.
	 */
	static void login(String role) {
		sp().edit().putString("username", "13800000001").putString("uuid", "u1").putString("pid", "7")
				.putString("role", role).putString("nickname", "张三").commit();
	}

	/**
	 * Returns the ID `insert` assigned. Every ancestor belongs to family 7 and was built by the
	 * same user, which the grid captions in `listSearchAndReload` rely on.
	 */
	String ancestor(String name, String img) {
		return store.insert("ancestor", "Name", name, "Nation", "汉", "Birthdate", "1900-01-01", "Festa", "1980-03-04",
				"Nativeplace", "河南", "Biography", "务农为生", "MemberShipID", "u1", "Buildman", "张三",
				"Builddate", "2020-05-06 10:00:00", "ImgName", img, "OurFamilyId", "7").get("ID");
	}

	/** The main screen on the hall tab, once its grid shows {@code rows} ancestors. */
	GridView hall(int rows) throws Exception {
		main = Robolectric.buildActivity(Main2Activity.class).setup();
		// Passes the bottom2 view itself, as a click handler would, to switch the main screen to
		// the hall tab.
		main.get().onBottom(main.get().findViewById(R.id.bottom2));
		return grid(rows);
	}

	/**
	 * The grid is looked up again on each poll, because it may not exist until the tab has loaded;
	 * a count other than `rows` keeps the wait going.
	 */
	GridView grid(final int rows) throws Exception {
		waitUntil(() -> {
			GridView gv = (GridView) main.get().findViewById(R.id.gvv);
			return gv != null && gv.getAdapter() != null && gv.getAdapter().getCount() == rows;
		});
		return (GridView) main.get().findViewById(R.id.gvv);
	}

	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40 by 60 ARGB bitmap; PNG is lossless, so the quality value 100 has no effect on
		// the bytes.
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The gallery's answer to a pick: a picture file behind a content Uri. */
	static Intent picked(Activity a) throws Exception {
		// The picked file is always named "photo.png", which is why uploads in other tests show up
		// under that name.
		final File png = new File(a.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(png);
		out.write(png());
		out.close();
		Uri uri = Uri.parse("content://gallery/images/1");
		// The cursor answers any column lookup with index 0 and any string with the file's path,
		// so the app resolves the content Uri to the file written above.
		shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getCount() { return 1; }
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int i) { return png.getPath(); }
			public void close() { }
		});
		return new Intent().setData(uri);
	}

	static void longPress(GridView gv, int row) {
		// Calls the grid's listener directly with a null view, passing `row` as both position and
		// id.
		gv.getOnItemLongClickListener().onItemLongClick(gv, null, row, row);
	}

	@Test
	public void listSearchAndReload() throws Exception {
		// Only "7/an_s_1.png", the part before "_img_", is stored, and the photo wait below passes
		// once the grid has loaded that image.
		ancestor("张明德", "an_s_1.png_img_an_1.png");
		ancestor("张守义", "");
		// Overwrites the build date with a date-only value. The captions show "2020-05-06" for
		// "2020-05-06 10:00:00" and "2020-05-07" for this one, so the date part is cut from a full
		// timestamp while a bare date passes through unchanged.
		store.first("ancestor", "Name", "张守义").put("Builddate", "2020-05-07");
		store.files.put("7/an_s_1.png", png());
		GridView gv = hall(2);
		String shown = texts(main.get());
		assertTrue(shown.contains("张明德\n建馆人:张三\n建馆时间:2020-05-06"));
		assertTrue(shown.contains("张守义\n建馆人:张三\n建馆时间:2020-05-07"));
		final ImageView photo = (ImageView) gv.getAdapter().getView(0, null, gv).findViewById(R.id.iv);
		waitUntil(() -> photo.getDrawable() != null);

		main.get().findViewById(R.id.img_se).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(search).getView()).setText("明");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> gv.getAdapter().getCount() == 1);
		assertEquals("张明德", ((java.util.Map<?, ?>) gv.getAdapter().getItem(0)).get("Name"));

		// The third row is added behind the screen's back, so only a fresh server query after the
		// refresh tap can show three rows.
		ancestor("张守仁", "");
		main.get().findViewById(R.id.img_re).performClick();
		grid(3);
	}

	@Test
	public void addWithPhotoEditAndDelete() throws Exception {
		hallEmpty();
		main.get().findViewById(R.id.img_ad).performClick();
		AddAncestorActivity add = next(main.get(), AddAncestorActivity.class);
		((EditText) add.findViewById(R.id.name_et)).setText("张福");
		((EditText) add.findViewById(R.id.buildman)).setText("张三");
		add.findViewById(R.id.iv).performClick();
		// The image tap starts `ImageManageActivity` for a result; the test builds that screen
		// from the same intent and later hands its result back to `add` by hand.
		ShadowActivity.IntentForResult toImages = shadowOf(add).getNextStartedActivityForResult();
		final ImageManageActivity images = Robolectric.buildActivity(ImageManageActivity.class, toImages.intent).setup().get();
		images.findViewById(R.id.pick).performClick();
		shadowOf(images).receiveResult(shadowOf(images).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(images));
		waitUntil(() -> images.isFinishing());
		String back = shadowOf(images).getResultIntent().getStringExtra("back");
		// "back" holds the two uploaded names joined by "_img_", and both must already be stored
		// under the family's "7/" prefix.
		String[] names = back.split("_img_");
		assertNotNull(store.files.get("7/" + names[0]));
		assertNotNull(store.files.get("7/" + names[1]));
		shadowOf(add).receiveResult(toImages.intent, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
		add.findViewById(R.id.confirm).performClick();
		waitUntil(() -> add.isFinishing());
		assertEquals(back, store.first("ancestor", "Name", "张福").get("ImgName"));
		// Pausing and resuming the main screen reloads the grid, which then shows the new
		// ancestor.
		main.pause().resume();
		GridView gv = grid(1);

		longPress(gv, 0);
		// Item 0 of the long-press menu opens the edit screen with the row's fields filled in; the
		// edited row is found below by its unchanged "ImgName".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final AddAncestorActivity edit = next(main.get(), AddAncestorActivity.class);
		assertEquals("张福", ((EditText) edit.findViewById(R.id.name_et)).getText().toString());
		((EditText) edit.findViewById(R.id.name_et)).setText("张福生");
		edit.findViewById(R.id.confirm).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals("张福生", store.first("ancestor", "ImgName", back).get("Name"));

		longPress(gv, 0);
		// Item 1 asks for deletion, and the positive button of the confirmation dialog performs
		// it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the last row is deleted the grid's adapter is null rather than empty, which is
		// what the wait checks.
		waitUntil(() -> store.table("ancestor").isEmpty() && gv.getAdapter() == null);
	}

	void hallEmpty() throws Exception {
		main = Robolectric.buildActivity(Main2Activity.class).setup();
		main.get().onBottom(main.get().findViewById(R.id.bottom2));
		// With no ancestors, the empty-data toast is the only sign that the hall's query has
		// finished.
		waitUntil(() -> "获取数据为空".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leaveWhileLoading() throws Exception {
		ancestor("张明德", "");
		main = Robolectric.buildActivity(Main2Activity.class).setup();
		// Settling first lets the main screen's own start-up requests finish before the store's
		// monitor is taken below.
		AppHarness.settle();
		synchronized (store) { // the server answers once the user has left
			main.get().onBottom(main.get().findViewById(R.id.bottom2));
			// Waits until the hall request is in flight, so the screen is destroyed while its
			// reply is still pending; `settle` then lets the late reply arrive.
			waitUntil(() -> StubServer.start().busy() > 0);
			main.pause().stop().destroy();
		}
		AppHarness.settle();
	}

	@Test
	public void emptyNameRefused() throws Exception {
		final AddAncestorActivity add = Robolectric.setupActivity(AddAncestorActivity.class);
		add.findViewById(R.id.confirm).performClick();
		// The refusal toast may come after a server round trip, hence the wait; the screen stays
		// open and no row is written.
		waitUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertTrue(store.table("ancestor").isEmpty());
	}

	@Test
	public void roleLimits() throws Exception {
		ancestor("张明德", "");
		login("1");
		GridView gv = hall(1);
		longPress(gv, 0);
		// Role "1" gets a long-press menu with a single item, where the owner's menu has edit and
		// delete.
		assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

		login("2");
		gv = hall(1);
		assertEquals(View.GONE, main.get().findViewById(R.id.img_ad).getVisibility());
		// Clears the dialog left by the role "1" step, so a null below proves role "2" opened no
		// menu at all.
		ShadowAlertDialog.reset();
		longPress(gv, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The details screen of the first ancestor, tapped in the grid, with its worship list loaded. */
	AncestorActivity details() throws Exception {
		GridView gv = hall(1);
		gv.performItemClick(null, 0, 0);
		final AncestorActivity a = next(main.get(), AncestorActivity.class);
		// Waits until the latest dialog is no longer showing before returning the details screen.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	@Test
	public void detailsAndActions() throws Exception {
		ancestor("张明德", "");
		final AncestorActivity a = details();
		assertTrue(texts(a).contains("姓名：张明德\n民族：汉\n生辰：1900-01-01\n祭日：1980-03-04\n籍贯：河南"));
		final ListView list = (ListView) a.findViewById(R.id.festivals);
		int[] buttons = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 };
		for (int i = 0; i < buttons.length; i++) {
			final int n = i + 1;
			a.findViewById(buttons[i]).performClick();
			// Each of the four buttons adds one worship entry, and the loop waits for the list to
			// reach n rows before the next tap.
			waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		}
		assertTrue(texts(a).contains("张三追思张明德\n张三向张明德献花\n张三向张明德上香\n张三向张明德鞠躬"));
		assertEquals(4, store.where("worship", "MemberShipID", "u1").size());
		// Exactly one of the four rows has "Flag" 7, and it carries family 7 from the login
		// values.
		assertEquals("7", store.first("worship", "Flag", "7").get("OurFamilyId"));
	}

	@Test
	public void worship() throws Exception {
		String id = ancestor("张明德", "an_s_1.png_img_an_1.png");
		// The worship screen loads "an_1.png", the part after "_img_", while the grid uses the
		// part before it.
		store.files.put("7/an_1.png", png());
		// One seeded entry plus the one added by btn1 give the two rows awaited below and the two
		// entries in "autoStr".
		store.insert("worship", "AncestorID", id, "MemberShipID", "u1", "OurFamilyId", "7", "Flag", "2", "WorshipTime", "");
		AncestorActivity a = details();
		final ListView list = (ListView) a.findViewById(R.id.festivals);
		a.findViewById(R.id.btn1).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		a.findViewById(R.id.btn5).performClick();
		WorshipActivity w = next(a, WorshipActivity.class);
		assertEquals("张三向张明德鞠躬　　张三向张明德上香　　", w.getIntent().getStringExtra("autoStr"));
		assertTrue(texts(w).contains("张三向张明德上香"));
		// The ancestor's name is shown one character per line.
		assertTrue(texts(w).contains("张\n明\n德\n"));
		int[] buttons = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 };
		int[] offerings = { R.id.candle, R.id.incense, R.id.vase, R.id.cup };
		for (int i = 0; i < buttons.length; i++) {
			w.findViewById(buttons[i]).performClick();
			assertEquals(View.VISIBLE, w.findViewById(offerings[i]).getVisibility());
			final int n = i + 4;
			// n rises by one per tap, so each tap must reach the store before the next is made;
			// the final row counts per flag are checked after the loop.
			waitUntil(() -> store.table("worship").size() == n);
		}
		for (String flag : new String[] { "1", "3", "4", "7" }) {
			assertEquals(1, store.where("worship", "Flag", flag).size());
		}
		assertEquals(2, store.where("worship", "Flag", "2").size());
		waitUntil(() -> ((ImageView) w.findViewById(R.id.photoiv)).getDrawable() != null);
	}

	@After
	public void settle() throws Exception {
		AppHarness.settle();
	}
}

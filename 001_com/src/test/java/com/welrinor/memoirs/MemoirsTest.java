/*
 * Robolectric tests that drive the memoirs tab of the main screen, the memoir editor and reader,
 * and the phone-side memoir list, all against the stub server's store. setUp seeds a logged-in
 * member u1 of family 7 in both the store and the shared preferences. Helpers add memoir rows,
 * write a PNG picture, open the tab and wait for the list to fill, and fake camera results and
 * pull gestures. Each test clicks through the UI, then checks list rows, dialogs, toasts, the rows
 * and files the app saved in the store, or the PDF it wrote. The store and the main controller are
 * shared between the helpers within one test.
 */
package com.welrinor.memoirs;

import static com.welrinor.test.AppHarness.next;
import static com.welrinor.test.AppHarness.server;
import static com.welrinor.test.AppHarness.sp;
import static com.welrinor.test.AppHarness.texts;
import static com.welrinor.test.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.obrovel.photoaibum.PhotoAlbumActivity;
import com.welrinor.db.DbTools;
import com.welrinor.pedigee.fragment.MemoryFragment;
import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.R;
import com.welrinor.stub.Store;
import com.welrinor.stub.StubServer;
import com.welrinor.xlistview.News;
import com.welrinor.test.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The memoirs tab (list, write with photos, read, edit, delete, PDF) and the local list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoirsTest {
	/**
	 * Set by setUp from the harness. Tests insert the rows the app will read into it and read back
	 * what the app saved.
	 */
	Store store;
	/**
	 * Set by memoirs() or leaveWhileLoading. list() and export() read it, so they can only run
	 * after the tab is open.
	 */
	ActivityController<Main2Activity> main;

	/** The device's picture library as MediaStore answers it. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static, so the list outlives a test. writeWithAlbumPhotos clears it before adding its
		 * picture. query answers one row per entry and ignores the selection and sort.
		 */
		static final List<String> paths = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		/** The media scanner: a camera's output file keeps its file Uri. */
		public Bundle call(String method, String arg, Bundle extras) {
			// Ignores the method and extras and answers the file Uri of the path given as arg
			// under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The rest of the provider stores nothing and answers null or zero.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		store = server();
		// Writing a picture here makes the first decode happen on the main thread before any
		// activity starts, as picture() requires.
		picture("a.png");
		// User u1 belongs to family 7 with role 0 and state 1. The preferences below carry the
		// same account, uuid, family id and role, so the app sees one logged-in member.
		store.insert("user", "ID", "u1", "Account", "13800000001", "NickName", "张三");
		store.insert("ourfamily", "ID", "7", "Name", "张氏", "JiaXun", "耕读传家");
		store.insert("ourmember", "MemberShipID", "u1", "OurFamilyID", "7", "Role", "0", "State", "1");
		sp().edit().putString("username", "13800000001").putString("uuid", "u1").putString("pid", "7")
				.putString("role", "0").putString("nickname", "张三").commit();
		// selectList is static, so clearing it keeps photos chosen in one test out of the next.
		AddMemoryActivity.selectList = null;
	}

	/** The device's picture {@code name}. */
	static File picture(String name) throws Exception {
		File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
		// The DCIM folder may not exist yet in the test file system.
		pic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(pic);
		out.write(png());
		out.close();
		// Robolectric's native graphics sets up its JNI constants on the first file decode; that
		// must be on the main thread, not on the app's worker threads.
		BitmapFactory.decodeFile(pic.getPath());
		return pic;
	}

	String memoir(String type, String con, String date, String paths) {
		// The store's next id is written to both the ID and id columns, and the same id string is
		// returned to the caller.
		String id = String.valueOf(store.nextId("memory"));
		// paths holds file names, each followed by _SEPARATOR_, for example "p.png_SEPARATOR_",
		// and the empty string means no photos.
		store.insert("memory", "ID", id, "id", id, "MemberShipID", "u1", "type", type, "con", con, "date", date,
				"paths", paths, "icon", "0", "pic", "0");
		return id;
	}

	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40 by 30 bitmap. PNG is lossless, so the quality argument has no effect.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The main screen on the memoirs tab, once the list holds {@code rows} memoirs. */
	ListView memoirs(int rows) throws Exception {
		main = Robolectric.buildActivity(Main2Activity.class).setup();
		// Switches the main screen to the memoirs tab. The idle below lets the posted work of that
		// switch run.
		main.get().onBottom(main.get().findViewById(R.id.bottom4));
		shadowOf(Looper.getMainLooper()).idle();
		return list(rows);
	}

	ListView list(final int rows) throws Exception {
		final ListView lv = (ListView) main.get().findViewById(R.id.xListView);
		// The adapter holds the pull-down head row and the footer row besides the memoirs, so
		// memoirs(5) waits for 7 items.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 2);
		return lv;
	}

	/** The texts of list row {@code pos} (0 is the pull-down head row). */
	static String row(ListView lv, int pos) {
		// Builds a fresh view for the position rather than reading the one on screen.
		View v = lv.getAdapter().getView(pos, null, lv);
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	/**
	 * Walks the views depth first and adds each TextView's text, including EditTexts and Buttons,
	 * plus a newline. Views that are neither a TextView nor a group add nothing.
	 */
	static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** A picture taken with the camera for {@code add}. */
	static File camera(AddMemoryActivity add) throws Exception {
		// Opens the photo chooser dialog. Item 0 leads to the camera.
		add.onPhoto(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult toCamera = shadowOf(add).getNextStartedActivityForResult();
		// The file the app asked the camera to write. The test writes a PNG there itself, then
		// returns RESULT_OK with no data, so the app has to find the photo through its own output
		// Uri.
		File shot = new File(((Uri) toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(shot);
		out.write(png());
		out.close();
		shadowOf(add).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
		return shot;
	}

	static void later() {
		// Runs the main-looper tasks due within the next 2.1 seconds, such as delayed list
		// updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	static void touch(View v, int action, float y) {
		// A single-pointer event at x 50 and the given y, sent straight to the view's
		// onTouchEvent. Going down at 10 and moving to 600 drags the list 590 pixels, which is
		// enough to start a refresh.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
		v.onTouchEvent(e);
		e.recycle();
	}

	@Test
	public void listMoreRefreshAndFilter() throws Exception {
		// Odd i gives type "0" and even i gives type "1", with dates January 1 to 7.
		for (int i = 1; i <= 7; i++) {
			memoir(i % 2 == 0 ? "1" : "0", "回忆" + i, "2020年1月" + i + "日", "");
		}
		// The first page holds 5 memoirs, newest first: 回忆7 on row 1 down to 回忆3 on row 5.
		ListView lv = memoirs(5);
		assertTrue(row(lv, 1).contains("回忆7"));
		assertTrue(row(lv, 5).contains("回忆3"));

		// The last adapter item is the footer. Clicking it loads the remaining two memoirs, so the
		// list reaches 7.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.performClick();
		later();
		lv = list(7);

		// Added on the server after loading, so it appears only after the pull refresh below.
		memoir("2", "回忆8", "2020年1月8日", "");
		lv.setSelection(0); // back up to the top to pull
		shadowOf(Looper.getMainLooper()).idle();
		touch(lv, MotionEvent.ACTION_DOWN, 10);
		touch(lv, MotionEvent.ACTION_MOVE, 600);
		touch(lv, MotionEvent.ACTION_UP, 600);
		later();
		lv = list(8);
		assertTrue(row(lv, 1).contains("回忆8"));

		// The filter dialog offers 9 choices. Item 2 keeps the type "1" memoirs, here 6, 4 and 2,
		// newest first.
		main.get().findViewById(R.id.get_memory).performClick();
		AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(9, shadowOf(filter).getItems().length);
		shadowOf(filter).clickOnItem(2);
		lv = list(3);
		assertTrue(row(lv, 1).contains("回忆6") && row(lv, 3).contains("回忆2"));
	}

	@Test
	public void writeWithAlbumPhotos() throws Exception {
		File pic = picture("a.png");
		Pictures.paths.clear();
		Pictures.paths.add(pic.getPath());
		// Registers Pictures under the media authority, so the album's MediaStore query is
		// answered from paths.
		Robolectric.setupContentProvider(Pictures.class, "media");

		memoir("0", "旧事", "2019年1月1日", "");
		memoirs(1);
		main.get().findViewById(R.id.add_memory).performClick();
		final AddMemoryActivity add = next(main.get(), AddMemoryActivity.class);
		add.findViewById(R.id.sp_type).performClick();
		// Type choice 3, which is saved as type "3" and checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		add.findViewById(R.id.add_img).performClick();
		// Item 1 of the add-image dialog opens the album instead of the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult toAlbum = shadowOf(add).getNextStartedActivityForResult();
		// The album is built from the very intent the editor started. Its result code is handed
		// back to the editor below.
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, toAlbum.intent).setup().get();
		GridView gv = (GridView) album.findViewById(R.id.album_gv);
		gv.performItemClick(null, 0, 0);
		album.findViewById(R.id.album_ok).performClick();
		assertTrue(album.isFinishing());
		shadowOf(add).receiveResult(toAlbum.intent, shadowOf(album).getResultCode(), null);
		// The grid always counts one more than the photos chosen: 2 after the album picture and 3
		// after the camera shot.
		assertEquals(2, ((GridView) add.findViewById(R.id.imgGv)).getAdapter().getCount());
		File shot = camera(add);
		assertEquals(3, ((GridView) add.findViewById(R.id.imgGv)).getAdapter().getCount());

		// refused without text, then published once with it
		add.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) add.findViewById(R.id.context)).setText("全家福");
		add.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> add.isFinishing());
		// Waits for the upload work that may still be running after the editor finishes.
		AppHarness.settle();
		assertEquals(1, store.where("memory", "con", "全家福").size());
		// Uploaded photos are kept under the user's uuid folder, by file name.
		assertNotNull(store.files.get("u1/a.png"));
		assertNotNull(store.files.get("u1/" + shot.getName()));
		assertEquals("3", store.first("memory", "con", "全家福").get("type"));
		// Names are kept in the order they were chosen, each followed by the separator.
		assertEquals("a.png_SEPARATOR_" + shot.getName() + "_SEPARATOR_", store.first("memory", "con", "全家福").get("paths"));

		// Pausing and resuming the main screen reloads the list, which now holds the old memoir
		// and the new one.
		main.pause().resume();
		ListView lv = list(2);
		assertTrue(row(lv, 1).contains("全家福"));
		View r = lv.getAdapter().getView(1, null, lv);
		// The row's thumbnail grid shows one cell per stored photo.
		assertEquals(2, ((GridView) r.findViewById(R.id.gv_ts)).getAdapter().getCount());
	}

	@Test
	public void leaveWhileLoading() throws Exception {
		memoir("0", "小时候", "1990年1月1日", "");
		main = Robolectric.buildActivity(Main2Activity.class).setup();
		AppHarness.settle();
		synchronized (store) { // the server answers once the user has left
			main.get().onBottom(main.get().findViewById(R.id.bottom4));
			// Makes sure a list request is in flight before the pull and the destroy. The test
			// passes if no error surfaces while the delayed answers arrive.
			waitUntil(() -> StubServer.start().busy() > 0);
			ListView lv = (ListView) main.get().findViewById(R.id.xListView);
			touch(lv, MotionEvent.ACTION_DOWN, 10);
			touch(lv, MotionEvent.ACTION_MOVE, 600);
			touch(lv, MotionEvent.ACTION_UP, 600);
			main.pause().stop().destroy();
		}
		later();
		AppHarness.settle();
	}

	@Test
	public void pictureDeletedBeforePublishing() throws Exception {
		Robolectric.setupContentProvider(Pictures.class, "media");
		// The editor alone, with no main screen behind it.
		final AddMemoryActivity add = Robolectric.setupActivity(AddMemoryActivity.class);
		((EditText) add.findViewById(R.id.context)).setText("旧照片");
		camera(add);
		((GridView) add.findViewById(R.id.imgGv)).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> add.isFinishing());
		assertEquals("", store.first("memory", "con", "旧照片").get("paths"));
	}

	@Test
	public void emptyTextRefused() throws Exception {
		final AddMemoryActivity add = Robolectric.setupActivity(AddMemoryActivity.class);
		add.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// The editor stays open and no memoir is saved.
		assertFalse(add.isFinishing());
		assertTrue(store.table("memory").isEmpty());
	}

	@Test
	public void readOne() throws Exception {
		// Type "4", with one photo on the server.
		memoir("4", "第一份工作", "2001年9月1日", "p.png_SEPARATOR_");
		ListView lv = memoirs(1);
		lv.performItemClick(null, 1, 0);
		MemorySeeActivity see = next(main.get(), MemorySeeActivity.class);
		String shown = texts(see);
		assertTrue(shown.contains("2001年9月1日") && shown.contains("事业拼搏"));
		String html = shadowOf((WebView) see.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("第一份工作"));
		// The page's image address is made of the server address, the upload folder, the uuid and
		// the file name.
		assertTrue(html.contains("http://127.0.0.1:18610/ASHX/UpLoadImg/u1/p.png"));
		// The reader's right button opens the editor filled with the memoir's text.
		see.findViewById(R.id.tv_right).performClick();
		assertEquals("第一份工作", ((EditText) next(see, AddMemoryActivity.class).findViewById(R.id.context)).getText().toString());
	}

	@Test
	public void editAndDelete() throws Exception {
		String id = memoir("0", "小时候", "1990年1月1日", "");
		ListView lv = memoirs(1);
		// Calls the long-click listener directly on row 1. Dialog item 1 edits the memoir and item
		// 2 deletes it after confirmation.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		final AddMemoryActivity edit = next(main.get(), AddMemoryActivity.class);
		assertEquals("小时候", ((EditText) edit.findViewById(R.id.context)).getText().toString());
		((EditText) edit.findViewById(R.id.context)).setText("小时候在河边");
		edit.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals("小时候在河边", store.first("memory", "id", id).get("con"));

		main.pause().resume();
		lv = list(1);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(store.table("memory").isEmpty());
	}

	@Test
	public void exportToPdf() throws Exception {
		// The export downloads this photo for the first memoir.
		store.files.put("u1/p.png", png());
		memoir("0", "在老家读书", "1985年3月1日", "p.png_SEPARATOR_");
		memoir("5", "考上大学", "1995年9月1日", "");
		ListView lv = memoirs(2);
		main.get().findViewById(R.id.edit_book).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("我的回忆");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The PDF is written to IMAGE_FOLDER under the name typed into the dialog, plus ".pdf".
		final File pdf = new File(MemoryFragment.IMAGE_FOLDER + "我的回忆.pdf");
		// The export is done once a dialog's message shows the file's path. Its positive button
		// starts a viewer for application/pdf.
		waitUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(pdf.getPath()));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("application/pdf", open.getType());

		PdfReader reader = new PdfReader(pdf.getPath());
		// Page 1 is the cover and page 2 holds the memoirs.
		String cover = PdfTextExtractor.getTextFromPage(reader, 1);
		String body = PdfTextExtractor.getTextFromPage(reader, 2);
		reader.close();
		assertTrue(cover.contains("示例软件工作室出品"));
		// The body's headings come in this order even though the list shows the type "5" memoir
		// first.
		assertTrue(body.indexOf("金色童年") < body.indexOf("成功喜悦"));
		assertTrue(body.contains("1985年3月1日") && body.contains("在老家读书") && body.contains("考上大学"));
		// the export leaves the list as shown: newest first
		assertEquals("考上大学", ((News) lv.getAdapter().getItem(1)).getContents());
	}

	@Test
	public void aFailedExportIsReported() throws Exception {
		memoir("0", "在老家读书", "1985年3月1日", "gone.png_SEPARATOR_"); // its photo is not on the server
		memoirs(1);
		export("2020/回忆"); // a folder that is not there
		// Each failure ends in the same toast. Resetting it in between makes the second wait see a
		// fresh one.
		waitUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// A plain name still fails, because the memoir's photo cannot be fetched.
		export("我的回忆");
		waitUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The book export of the memoirs tab, under name. */
	void export(String name) {
		// Needs the tab opened by memoirs() first. The typed name becomes the PDF's file name.
		main.get().findViewById(R.id.edit_book).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** count memoirs saved on the phone, "本地0" ..., each of its own type or all of type 0. */
	static DbTools localRows(int count, boolean ownTypes) {
		// A phone-side database, separate from the stub server's store.
		DbTools db = new DbTools(RuntimeEnvironment.getApplication());
		for (int i = 0; i < count; i++) {
			News n = new News();
			n.setFlag(ownTypes ? i + "" : "0");
			n.setContents("本地" + i);
			n.setTimes("2000年1月1日");
			n.setPaths("");
			db.insertDataToMemory("memory", n);
		}
		return db;
	}

	@Test
	public void localList() throws Exception {
		DbTools db = localRows(3, true);
		final MainActivity local = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView lv = (ListView) local.findViewById(R.id.xListView);
		// Three rows plus head and footer make 5 items. The row inserted last, 本地2, comes first.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		assertEquals("本地2", ((News) lv.getAdapter().getItem(1)).getContents());

		// btn1 keeps the type "1" row only, here 本地1, so 1 row plus head and footer make 3 items.
		local.findViewById(R.id.btn1).performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 3);
		assertEquals("本地1", ((News) lv.getAdapter().getItem(1)).getContents());

		// Dialog item 1, once confirmed, deletes the row, leaving only head and footer.
		lv.performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		// The two other local rows are still in the database.
		assertEquals(2, db.getMemory(-1, "5").size());
	}

	@Test
	public void localListLoadsMore() throws Exception {
		localRows(7, false);
		final MainActivity local = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView lv = (ListView) local.findViewById(R.id.xListView);
		// The first page shows 5 of the 7 rows. The footer sits at position 6, and loading the
		// other 2 brings the count to 9.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 7);
		lv.getAdapter().getView(6, null, lv).performClick();
		later();
		waitUntil(() -> lv.getAdapter().getCount() == 9);
		later();
		// the list stays down where the rows loaded last are
		assertTrue(lv.getLastVisiblePosition() >= 7);
	}

	@After
	public void settle() throws Exception {
		// Waits for the app's background work after every test, so none of it leaks into the next
		// test.
		AppHarness.settle();
	}
}

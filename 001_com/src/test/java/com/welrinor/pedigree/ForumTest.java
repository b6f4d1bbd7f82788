/*
 * Tests the forum tab of `Main2Activity` with its writing, reading and own-posts screens, against
 * a stub server seeded with two users, family 7 and u1's owner membership. `post()` inserts forum
 * rows of class "1" with HTML contents, and `forum(rows)` or `forumEmpty()` opens the tab and
 * waits for the list or the empty toast. `menu()` taps entries of the drop-down opened from the
 * title bar, and `categories()` waits until the write screen's category spinner has loaded.
 * Picture picks reuse `AncestralHallTest.picked`, while `path`, `pick` and `reported` cover picks
 * the app cannot use.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.welrinor.pedigee.fragment.ForumFragment;
import com.welrinor.stub.Store;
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
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The forum tab (list, write, invite, read and reply, my posts). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {
	Store store;
	ActivityController<Main2Activity> main;

	@Before
	public void setUp() {
		store = server();
		// The static data map survives between tests in one JVM, so it is cleared before each test
		// seeds its own rows.
		ForumFragment.dataMap = null;
		store.insert("user", "ID", "u1", "Account", "13800000001", "NickName", "张三");
		store.insert("user", "ID", "u2", "Account", "13900000002", "NickName", "李四");
		store.insert("ourfamily", "ID", "7", "Name", "张氏", "JiaXun", "耕读传家", "Address", "河南郑州", "Intro", "张氏一族");
		store.insert("ourmember", "MemberShipID", "u1", "OurFamilyID", "7", "Role", "0", "State", "1");
		sp().edit().putString("username", "13800000001").putString("uuid", "u1").putString("pid", "7")
				.putString("role", "0").putString("nickname", "张三").commit();
	}

	String post(String user, String title, String time) {
		// Each post's contents are its title wrapped in a paragraph with a fixed suffix, which
		// `readAndReply` looks for in the web view; the ID assigned by `insert` is returned.
		return store.insert("forum", "title", title, "contents", "<p>" + title + "的正文</p>", "userid", user,
				"classid", "1", "addtime", time).get("ID");
	}

	/** The main screen on the forum tab, once its list shows {@code rows} posts. */
	ListView forum(int rows) throws Exception {
		main = Robolectric.buildActivity(Main2Activity.class).setup();
		main.get().onBottom(main.get().findViewById(R.id.bottom3));
		// Waits for exactly `rows` posts; the list may not exist until the forum tab has loaded.
		return list(main.get(), R.id.forumLv, rows);
	}

	static ListView list(final Activity a, final int id, final int rows) throws Exception {
		waitUntil(() -> {
			ListView lv = (ListView) a.findViewById(id);
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == rows;
		});
		return (ListView) a.findViewById(id);
	}

	/** Taps an entry of the forum's drop-down menu (img_right). */
	void menu(int id) {
		main.get().onHelp(main.get().findViewById(R.id.img_right));
		// `onHelp` shows a popup window rather than an activity, so the entry is found through the
		// application shadow's latest popup.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(id).performClick();
	}

	static AddActivity categories(final AddActivity add) throws Exception {
		final Spinner sp = (Spinner) add.findViewById(R.id.sp);
		// Three categories must be loaded; before the category reply the screen refuses to submit,
		// as `submitBeforeTheCategoriesCameIsRefused` checks.
		waitUntil(() -> sp.getAdapter() != null && sp.getAdapter().getCount() == 3);
		return add;
	}

	@Test
	public void listNewestFirst() throws Exception {
		post("u2", "老帖", "2024-01-01 08:00");
		String fid = post("u1", "新帖", "2024-02-01 09:00");
		store.insert("forumreply", "fid", fid, "userid", "u2", "contents", "好", "addtime", "2024-02-02 10:00");
		forum(2);
		// The later post is listed first although it was inserted second. Each entry shows the
		// title, poster's nickname, time and the last replier's nickname, or the no-reply text.
		assertTrue(texts(main.get()).contains("新帖\n张三\n2024-02-01 09:00\n最后回复：李四\n老帖\n李四\n2024-01-01 08:00\n暂无回复"));
	}

	@Test
	public void writePostWithPicture() throws Exception {
		main = Robolectric.buildActivity(Main2Activity.class).setup();
		main.get().onBottom(main.get().findViewById(R.id.bottom3));
		waitUntil(() -> "暂无帖子".equals(ShadowToast.getTextOfLatestToast()));
		menu(R.id.add);
		final AddActivity add = categories(next(main.get(), AddActivity.class));
		((EditText) add.findViewById(R.id.et1)).setText("修谱通知");
		((EditText) add.findViewById(R.id.et2)).setText("下月初一祠堂集合");
		add.findViewById(R.id.img).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				AncestralHallTest.picked(add));
		waitUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The upload key is built from the user id and the picked file's name, giving
		// "pedigree/u1/photo.png".
		assertNotNull(store.files.get("pedigree/u1/photo.png"));
		add.findViewById(R.id.title_right).performClick();
		waitUntil(() -> add.isFinishing());
		String contents = store.first("forum", "title", "修谱通知").get("contents");
		assertTrue(contents.contains("ASHX/UpLoadImg/pedigree/u1/photo.png"));
		assertTrue(Html.fromHtml(contents).toString().contains("下月初一祠堂集合"));
		// Pausing and resuming reloads the list, which then shows the new post.
		main.pause().resume();
		list(main.get(), R.id.forumLv, 1);
		assertTrue(texts(main.get()).contains("修谱通知\n张三"));
	}

	@Test
	public void emptyTitleRefused() throws Exception {
		AddActivity add = categories(Robolectric.setupActivity(AddActivity.class));
		((EditText) add.findViewById(R.id.et2)).setText("正文");
		add.findViewById(R.id.title_right).performClick();
		assertEquals("标题内容不可为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(store.table("forum").isEmpty());
	}

	@Test
	public void submitBeforeTheCategoriesCameIsRefused() throws Exception {
		// Only `create` runs, so the category reply has not been handled and the spinner has no
		// selection.
		AddActivity add = Robolectric.buildActivity(AddActivity.class).create().get(); // category reply not yet in
		((EditText) add.findViewById(R.id.et1)).setText("修谱通知");
		((EditText) add.findViewById(R.id.et2)).setText("正文");
		add.findViewById(R.id.title_right).performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		assertTrue(store.table("forum").isEmpty());
	}

	@Test
	public void unusablePicksAreReported() throws Exception {
		final AddActivity add = categories(Robolectric.setupActivity(AddActivity.class));
		File text = new File(add.getCacheDir(), "note.png");
		Files.write(text.toPath(), "不是图片".getBytes("UTF-8"));
		// A file named like a picture but holding text is reported as a bad image format.
		pick(add, path(add, text.getPath()));
		reported(add, "该图片资源错误,请更改格式重试!");
		// A null path from the media store is reported with the storage-permission toast.
		pick(add, path(add, null)); // the media store gives no file path
		reported(add, "选择图片失败，请开启本应用存储权限！");
		File temp = new File(Environment.getExternalStorageDirectory(), "temp");
		// A plain file named "temp" sits where the temporary copy would be written, so even a
		// valid picture ends in the storage-permission toast.
		temp.createNewFile(); // storage where the temp copy cannot be written
		pick(add, AncestralHallTest.picked(add));
		reported(add, "选择图片失败，请开启本应用存储权限！");
	}

	static void pick(AddActivity add, Intent picked) {
		// Clears earlier toasts so that `reported` waits for the toast of this pick alone.
		ShadowToast.reset();
		add.findViewById(R.id.img).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
	}

	/** The gallery's answer to a pick whose media store row holds path. */
	static Intent path(Activity a, final String path) {
		// A Uri distinct from the one in `picked`; its cursor returns `path` for any column, null
		// included.
		Uri uri = Uri.parse("content://gallery/images/2");
		shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getCount() { return 1; }
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int i) { return path; }
			public void close() { }
		});
		return new Intent().setData(uri);
	}

	static void reported(final AddActivity add, final String toast) throws Exception {
		// Both must hold: the toast matches and the upload dialog has closed.
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && !add.dialog.isShowing());
	}

	@Test
	public void inviteFamilyMembers() throws Exception {
		forumEmpty();
		menu(R.id.fam);
		final AddActivity add = categories(next(main.get(), AddActivity.class));
		final EditText title = (EditText) add.findViewById(R.id.et1);
		// The invitation title is filled in after a family query, hence the wait; it is the
		// family's name from its row plus a fixed suffix.
		waitUntil(() -> title.getText().length() > 0);
		assertEquals("张氏家族邀请家族成员来修家谱了", title.getText().toString());
		String text = ((EditText) add.findViewById(R.id.et2)).getText().toString();
		assertTrue(text.contains("家族地址：河南郑州") && text.contains("邀请人账号：13800000001"));
	}

	void forumEmpty() throws Exception {
		main = Robolectric.buildActivity(Main2Activity.class).setup();
		main.get().onBottom(main.get().findViewById(R.id.bottom3));
		// With no posts, the empty toast is the only sign that the forum query has finished.
		waitUntil(() -> "暂无帖子".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void readAndReply() throws Exception {
		String fid = post("u2", "寻张氏宗亲", "2024-03-01 08:00");
		store.insert("forumreply", "fid", fid, "userid", "u2", "contents", "先顶", "addtime", "2024-03-01 09:00");
		forum(1).performItemClick(null, 0, 0);
		NoteActivity note = next(main.get(), NoteActivity.class);
		list(note, R.id.lv, 1);
		assertTrue(texts(note).contains("寻张氏宗亲\n李四\n2024-03-01 08:00"));
		// The post body is loaded with a base URL, and the page's JavaScript must stay disabled.
		assertTrue(shadowOf((WebView) note.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.contains("寻张氏宗亲的正文"));
		assertFalse(((WebView) note.findViewById(R.id.wv)).getSettings().getJavaScriptEnabled());
		((EditText) note.findViewById(R.id.et)).setText("我也姓张");
		note.onComment(null);
		// A sent reply reloads the comments to two rows and stores u1 as the replier.
		list(note, R.id.lv, 2);
		assertTrue(texts(note).contains("张三\n"));
		assertTrue(texts(note).contains("我也姓张"));
		assertEquals("u1", store.first("forumreply", "contents", "我也姓张").get("userid"));
	}

	@Test
	public void emptyReplyRefused() throws Exception {
		post("u2", "寻张氏宗亲", "2024-03-01 08:00");
		forum(1).performItemClick(null, 0, 0);
		final NoteActivity note = next(main.get(), NoteActivity.class);
		// The no-replies view becomes visible once the comment query has answered, so the refusal
		// below is not racing that load.
		waitUntil(() -> note.findViewById(R.id.tv_no).getVisibility() == View.VISIBLE);
		note.onComment(null);
		// An empty reply is refused synchronously and nothing is written.
		assertEquals("内容不可为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(store.table("forumreply").isEmpty());
	}

	@Test
	public void myPosts() throws Exception {
		post("u1", "我的帖", "2024-01-01 08:00");
		post("u2", "别人的帖", "2024-01-02 08:00");
		forum(2);
		menu(R.id.my);
		UserNoteActivity mine = next(main.get(), UserNoteActivity.class);
		// Opened from the menu, the own-posts screen lists only u1's post out of the two.
		list(mine, R.id.lv, 1);
		assertTrue(texts(mine).contains("我的帖"));
		assertFalse(texts(mine).contains("别人的帖"));
	}

	@After
	public void settle() throws Exception {
		AppHarness.settle();
	}
}

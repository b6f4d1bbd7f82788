/*
 * Robolectric tests that drive the my-space screens against the stub server's in-memory store.
 * setUp empties the store, adds the current user and writes uuid and pid into the "sp" prefs. Each
 * test seeds rows, builds or follows screens and waits on the main looper, since replies arrive
 * from worker threads. It then checks both what the screens show and what the store holds. The
 * helpers skip the list's head row so that data rows count from 0, and settle runs after each test
 * so that late replies do not leak into the next one.
 */
package com.welrinor.myspace;

import static com.welrinor.test.AppHarness.next;
import static com.welrinor.test.AppHarness.server;
import static com.welrinor.test.AppHarness.sp;
import static com.welrinor.test.AppHarness.texts;
import static com.welrinor.test.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.welrinor.stub.Store;
import com.welrinor.util.SetAPkUtils;
import com.welrinor.test.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

/** The my-space app's jobs, and its start, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MySpaceTest {
	/**
	 * The seeded user's ID, also stored as the "uuid" pref and used as AddBy in article and
	 * comment rows.
	 */
	static final String UID = "u-0001";
	Store store;

	@Before
	public void setUp() {
		// server() starts the stub once and clears its store, so each test sees only the rows it
		// inserts itself.
		store = server();
		store.insert("user", "ID", UID, "NickName", "张三", "Icon", "");
		// pid "7" is the value the picture tests expect in upload paths such as 7/pic.png.
		sp().edit().putString("uuid", UID).putString("pid", "7").commit();
	}

	@Test
	public void startStoresExtrasAndShowsNineCells() {
		// The launch extras replace the prefs written in setUp, which is why uuid reads back as
		// u-1234567 afterwards.
		MainActivity home = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("uuid", "u-1234567").putExtra("pid", "12")).setup().get();
		assertEquals("u-1234567", sp().getString("uuid", ""));
		assertEquals("12", sp().getString("pid", ""));
		AdapterView<?> gv = (AdapterView<?>) home.findViewById(R.id.gv);
		assertEquals(9, gv.getAdapter().getCount());
		// Titles and icons pair up by index. gv7 is used twice (cells 3 and 7), and cell 8 has an
		// empty title and the "more" icon.
		String[] titles = { "家天下", "我的介绍", "我的创作", "我的宝贝", "家族荣誉", "美丽家乡", "传统礼仪", "孝心榜样", "" };
		int[] icons = { R.drawable.gv1, R.drawable.gv2, R.drawable.gv3, R.drawable.gv7, R.drawable.gv4, R.drawable.gv5,
				R.drawable.gv6, R.drawable.gv7, R.drawable.icon_more };
		for (int i = 0; i < 9; i++) {
			// A null convertView builds a fresh cell, so the check does not depend on layout or
			// scrolling.
			View cell = gv.getAdapter().getView(i, null, gv);
			assertEquals(titles[i], ((android.widget.TextView) cell.findViewById(R.id.tv)).getText().toString());
			assertEquals(icons[i], resId((ImageView) cell.findViewById(R.id.iv)));
		}
		assertTrue(texts(home).contains("家天下"));
	}

	@Test
	public void homeShowsAvatarMoreCellsAndChangesAvatar() throws Exception {
		// store.first hands back the stored row's map, so this put changes what the server returns
		// for the avatar.
		store.first("user", "ID", UID).put("Icon", UID + "/a.png");
		store.files.put(UID + "/a.png", png());
		// opened as the genealogy app's "我的空间" opens it
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		SetAPkUtils.setApk(caller, "com.welrinor.myspace", "ss2.apk", "com.welrinor.myspace.MainActivity", UID, "7");
		final MainActivity home = next(caller, MainActivity.class);
		assertEquals(UID, sp().getString("uuid", ""));
		final ImageView iv = (ImageView) home.findViewById(R.id.iv);
		// The avatar loads asynchronously; a BitmapDrawable appears only once the served PNG has
		// been decoded.
		waitUntil(() -> iv.getDrawable() instanceof BitmapDrawable);

		AdapterView<?> gv = (AdapterView<?>) home.findViewById(R.id.gv);
		// Position 8 is the "more" cell, the one with the icon_more icon.
		gv.performItemClick(null, 8, 8);
		SecondMainActivity more = next(home, SecondMainActivity.class);
		AdapterView<?> gv2 = (AdapterView<?>) more.findViewById(R.id.gv);
		assertEquals(13, gv2.getAdapter().getCount());
		assertEquals(View.GONE, more.findViewById(R.id.relay).getVisibility());

		// The avatar is replaced with a resource drawable first, so the BitmapDrawable checked at
		// the end must come from the uploaded picture.
		iv.setImageResource(R.drawable.gv5);
		iv.performClick();
		// Choosing the first dialog entry starts the gallery request that pick then answers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pick(home);
		waitUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stored icon path is named after the picked file, under the user's ID.
		assertEquals(UID + "/pic.png", store.first("user", "ID", UID).get("Icon"));
		assertTrue(store.files.containsKey(UID + "/pic.png"));
		assertTrue(iv.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void familySpaceListsSharedArticlesLoadsMoreAndLikes() throws Exception {
		store.insert("user", "ID", "other-user-1", "NickName", "李四");
		// Eight shared articles plus the other user's shared one make nine in the feed; the
		// private article must never appear there.
		for (int i = 1; i <= 8; i++) {
			article(UID, "文章" + i, "<p>正文" + i + "</p>", "True");
		}
		article(UID, "私密", "<p>不共享</p>", "False");
		Map<String, String> pic = article("other-user-1", "有图", "<p>看图</p><img src=\"" + "http://127.0.0.1:18610/ASHX/UpLoadImg/7/p.png\"/>", "True");
		// One comment under the picture article, which the row should show as 评论(1).
		store.insert("discuss", "SubjectID", pic.get("ID"), "Contents", "好", "AddOn", "2024-01-01", "AddBy", UID);

		FamilySpaceActivity feed = Robolectric.buildActivity(FamilySpaceActivity.class).setup().get();
		final ListView lv = (ListView) feed.findViewById(R.id.lv);
		// The first page holds five rows, newest inserted first, so the other user's article comes
		// before 文章8 down to 文章5.
		waitUntil(() -> rows(lv) == 5);
		View first = row(lv, 0);
		String shown = rowText(first);
		assertTrue(shown, shown.contains("李四") && shown.contains("有图") && shown.contains("看图")
				&& shown.contains("发布时间:") && shown.contains("评论(1)") && shown.contains("赞(0)"));
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv1).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.iv2).getVisibility());

		// onLoadMore is called directly instead of pulling; each call adds the next older article
		// as one more row.
		feed.onLoadMore();
		waitUntil(() -> rows(lv) == 6);
		assertTrue(rowText(row(lv, 5)).contains("文章4"));
		feed.onLoadMore();
		waitUntil(() -> rows(lv) == 7);
		assertTrue(rowText(row(lv, 6)).contains("文章3"));
		// After scrolling near the end, the check below expects loading more to keep the first
		// visible position, so the appended row does not jump the list back to the top.
		lv.setSelection(lv.getCount() - 2); // scrolled to the last row, as before pulling up
		waitUntil(() -> lv.getFirstVisiblePosition() > 1);
		int top = lv.getFirstVisiblePosition();
		feed.onLoadMore();
		waitUntil(() -> rows(lv) == 8);
		assertEquals(top, lv.getFirstVisiblePosition());
		// A refresh goes back to the first page of five.
		feed.onRefresh();
		waitUntil(() -> rows(lv) == 5);
		for (int i = 0; i < 5; i++) {
			assertFalse(rowText(row(lv, i)).contains("私密"));
		}

		row(lv, 0).findViewById(R.id.greate).performClick();
		// pic is the live stored row, so IsGreat turning "1" shows that the server was updated;
		// the row must also redraw as 赞(1).
		waitUntil(() -> "1".equals(pic.get("IsGreat")) && rowText(row(lv, 0)).contains("赞(1)"));
	}

	@Test
	public void addArticleWithPictureIsListed() throws Exception {
		ActivityController<ArticleListActivity> c = Robolectric.buildActivity(ArticleListActivity.class,
				new Intent().putExtra("str", "我的创作")).setup();
		ArticleListActivity list = c.get();
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		// 0 here means a reply with an empty list; rows returns -1 before any adapter is set.
		waitUntil(() -> rows(lv) == 0);
		list.findViewById(R.id.title_right).performClick();
		final AddArticleActivity add = next(list, AddArticleActivity.class);
		((EditText) add.findViewById(R.id.et1)).setText("春游");
		final EditText et2 = (EditText) add.findViewById(R.id.et2);
		et2.setText("去公园");
		// onClick(null) starts the picture request that pick answers.
		add.onClick(null);
		pick(add);
		// The picked picture is inserted into the body as exactly one ImageSpan.
		waitUntil(() -> et2.getText().getSpans(0, et2.length(), ImageSpan.class).length == 1);
		add.findViewById(R.id.title_right).performClick();
		waitUntil(() -> add.isFinishing());
		Map<String, String> a = store.first("article", "Title", "春游");
		assertEquals("我的创作", a.get("ArticleType"));
		// Contents are stored as HTML, so the text is decoded with plain. The picture must be
		// uploaded under pid 7's UpLoadImg path.
		assertTrue(a.get("Contents"), plain(a.get("Contents")).contains("去公园") && a.get("Contents").contains("UpLoadImg/7/pic.png"));
		assertTrue(store.files.containsKey("7/pic.png"));

		// Pausing and resuming the same screen is expected to reload the list and show the new
		// article.
		c.pause().resume();
		waitUntil(() -> rows(lv) == 1);
		assertTrue(rowText(row(lv, 0)).contains("春游"));
	}

	@Test
	public void myArticlesLoadMoreAfterTheFirstFive() throws Exception {
		// These are unshared, yet they still belong in "my" list; five load first, then one more
		// per onLoadMore.
		for (int i = 1; i <= 7; i++) {
			article(UID, "文章" + i, "<p>正文" + i + "</p>", "False");
		}
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class,
				new Intent().putExtra("str", "我的创作")).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		waitUntil(() -> rows(lv) == 5);
		list.onLoadMore();
		waitUntil(() -> rows(lv) == 6);
		list.onLoadMore();
		waitUntil(() -> rows(lv) == 7);
		for (int i = 0; i < 7; i++) {
			// Newest first, so row 0 holds 文章7 and row 6 holds 文章1.
			assertTrue(rowText(row(lv, i)).contains("文章" + (7 - i)));
		}
	}

	@Test
	public void emptyTitleIsRefused() throws Exception {
		AddArticleActivity add = Robolectric.buildActivity(AddArticleActivity.class,
				new Intent().putExtra("str", "我的创作")).setup().get();
		((EditText) add.findViewById(R.id.et2)).setText("正文");
		// The empty title is refused straight away: the toast is checked without waiting, and
		// nothing reaches the store.
		add.findViewById(R.id.title_right).performClick();
		assertEquals("标题不可为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(store.where("article").isEmpty());
	}

	@Test
	public void readFeedArticleAndComment() throws Exception {
		store.insert("user", "ID", "other-user-1", "NickName", "李四");
		Map<String, String> a = article(UID, "家训", "<p>勤俭持家</p>", "True");
		store.insert("discuss", "SubjectID", a.get("ID"), "Contents", "说得好", "AddOn", "2024-01-01", "AddBy", "other-user-1");
		FamilySpaceActivity feed = Robolectric.buildActivity(FamilySpaceActivity.class).setup().get();
		final ListView feedLv = (ListView) feed.findViewById(R.id.lv);
		waitUntil(() -> rows(feedLv) == 1);
		// Position 1 is the first data row, because the list's head row sits at position 0.
		feedLv.performItemClick(row(feedLv, 0), 1, 1);
		LookArticleActivity look = next(feed, LookArticleActivity.class);
		final ListView lv = (ListView) look.findViewById(R.id.lv);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertTrue(texts(look).contains("作者:张三"));
		assertTrue(shadowOf((WebView) look.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.contains("勤俭持家"));
		// rowText joins the row's texts with line breaks: the commenter's nickname, the date, then
		// the comment.
		assertTrue(rowText(lv.getAdapter().getView(0, null, lv)).contains("李四\n2024-01-01\n说得好"));

		final EditText et = (EditText) look.findViewById(R.id.comet);
		// An empty comment only shows a toast; the list stays at one row.
		look.comment(null);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		et.setText("受教了");
		look.comment(null);
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		// The new comment shows the current user's nickname, and the input box is cleared.
		assertTrue(rowText(lv.getAdapter().getView(1, null, lv)).contains("张三\n"));
		assertEquals("", et.getText().toString());
		assertEquals(2, store.where("discuss", "SubjectID", a.get("ID")).size());
	}

	@Test
	public void myArticleEditAndComment() throws Exception {
		article(UID, "旧标题", "<p>旧内容</p>", "False");
		LookMyArticleActivity look = openMyArticle();
		look.findViewById(R.id.title_right).performClick();
		// Menu item 0 opens the edit screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final EditMyArticleActivity edit = next(look, EditMyArticleActivity.class);
		((EditText) edit.findViewById(R.id.tv1)).setText("新标题");
		edit.findViewById(R.id.title_right).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals("新标题", store.first("article", "AddBy", UID).get("Title"));
		assertTrue(plain(store.first("article", "AddBy", UID).get("Contents")).contains("旧内容"));
		// The edit screen was started for a result; passing back result code 1 is expected to make
		// the article screen finish.
		shadowOf(look).receiveResult(shadowOf(look).getNextStartedActivityForResult().intent, 1, null);
		assertTrue(look.isFinishing());

		final LookMyArticleActivity look2 = openMyArticle();
		((EditText) look2.findViewById(R.id.comet)).setText("自评");
		// Here, unlike the feed's article screen, sending a comment finishes the screen.
		look2.comment(null);
		waitUntil(() -> look2.isFinishing());
		assertEquals("自评", store.first("discuss", "AddBy", UID).get("Contents"));
	}

	@Test
	public void myArticleShareUnshareAndDelete() throws Exception {
		final Map<String, String> a = article(UID, "游记", "<p>西湖</p>", "False");
		// shareMenu checks that menu item 1 reads 共享 while the article is unshared and 取消共享 once
		// it is shared.
		shareMenu(openMyArticle(), "共享");
		assertEquals("True", a.get("IsShare"));
		assertEquals(1, feedRows());

		shareMenu(openMyArticle(), "取消共享");
		assertEquals("False", a.get("IsShare"));
		assertEquals(0, feedRows());

		final LookMyArticleActivity look = openMyArticle();
		look.findViewById(R.id.title_right).performClick();
		// Menu item 2 deletes, after the confirmation dialog's positive button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> look.isFinishing());
		// store.first returns null when no row matches, so the row is gone.
		assertNull(store.first("article", "ID", a.get("ID")));
	}

	@Test
	public void myIntroIsFetchedEditedAndShownOnReturn() throws Exception {
		store.insert("article", "Title", "我的介绍", "Contents", "<p>我是张三</p>", "AddOn", "2024-01-01", "AddBy", UID,
				"ArticleType", "我的介绍", "IsShare", "False", "IsGreat", "0");
		ActivityController<MyIntroActivity> c = Robolectric.buildActivity(MyIntroActivity.class,
				new Intent().putExtra("str", "我的介绍")).setup();
		final MyIntroActivity intro = c.get();
		waitUntil(() -> webData(intro).contains("我是张三"));
		intro.findViewById(R.id.title_right).performClick();
		final EditIntroActivity edit = next(intro, EditIntroActivity.class);
		EditText et = (EditText) edit.findViewById(R.id.et);
		// The field holds the intro's text, compared after trim() so that surrounding whitespace
		// does not count.
		assertEquals("我是张三", et.getText().toString().trim());
		et.setText("我是张三，爱好书法");
		edit.findViewById(R.id.title_right).performClick();
		waitUntil(() -> edit.isFinishing());
		c.pause().resume();
		// Resuming the intro screen should fetch the edited text again.
		waitUntil(() -> plain(webData(intro)).contains("爱好书法"));
	}

	// ---- helpers

	Map<String, String> article(String by, String title, String contents, String shared) {
		// The day digit cycles with the table size. With 0 rows it is 1; with 8 rows it is 9; with
		// 9 rows it wraps back to 1.
		return store.insert("article", "Title", title, "Contents", contents, "AddOn", "2024-05-0" + (store.table("article").size() % 9 + 1),
				"AddBy", by, "ArticleType", "我的创作", "IsShare", shared, "IsGreat", "0");
	}

	/** My articles of type 我的创作; taps the first row. */
	LookMyArticleActivity openMyArticle() throws Exception {
		// Expects exactly one of the user's articles to be listed before tapping it.
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class,
				new Intent().putExtra("str", "我的创作")).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		waitUntil(() -> rows(lv) == 1);
		lv.performItemClick(row(lv, 0), 1, 1);
		return next(list, LookMyArticleActivity.class);
	}

	void shareMenu(final LookMyArticleActivity look, String item) throws Exception {
		look.findViewById(R.id.title_right).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The label is checked before the click, so a wrong share state fails here rather than
		// later.
		assertEquals(item, menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		waitUntil(() -> look.isFinishing());
	}

	int feedRows() throws Exception {
		FamilySpaceActivity feed = Robolectric.buildActivity(FamilySpaceActivity.class).setup().get();
		final ListView lv = (ListView) feed.findViewById(R.id.lv);
		// rows is -1 until the first reply, so this waits only for that reply, however many rows
		// it brings.
		waitUntil(() -> rows(lv) >= 0);
		return rows(lv);
	}

	/** Data rows of an XListView (without its header and footer); -1 before the first reply. */
	static int rows(ListView lv) {
		// ListView's count includes the head row and the foot row, which the list adds in
		// setAdapter. For example, 5 articles give a count of 7 and return 5.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		// Offset by the header count so that i = 0 is the first data row; a null convertView
		// builds a fresh view.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static String rowText(View v) {
		StringBuilder sb = new StringBuilder();
		// A TextView's text is added whatever its visibility; only groups that aren't VISIBLE are
		// skipped along with their children.
		if (v instanceof android.widget.TextView) {
			sb.append(((android.widget.TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(rowText(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The text of an HTML text (Html.toHtml writes characters as entities). */
	static String plain(String html) {
		return android.text.Html.fromHtml(html).toString();
	}

	static int resId(ImageView iv) {
		// The resource ID that the shadow recorded when the drawable was created from a resource.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	static String webData(Activity a) {
		WebView wv = (WebView) a.findViewById(R.id.wv);
		// "" until the WebView has been given data.
		return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	static byte[] png() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// A blank 300×300 RGB image, encoded as PNG.
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The gallery answers the screen's pick (request 2) with a picture file on the device. */
	static void pick(Activity a) throws Exception {
		// The file's path is served through a cursor's DATA column for the content URI, and the
		// screen's latest pending startActivityForResult is then answered with RESULT_OK and that
		// URI.
		File f = new File(a.getCacheDir(), "pic.png");
		java.nio.file.Files.write(f.toPath(), png());
		Uri uri = Uri.parse("content://gallery/images/1");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { f.getPath() } });
		shadowOf(a.getContentResolver()).setCursor(uri, cursor);
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@After
	public void settle() throws Exception {
		// Waits until the stub has been idle for three checks in a row, so replies still in flight
		// land in this test.
		AppHarness.settle();
	}
}

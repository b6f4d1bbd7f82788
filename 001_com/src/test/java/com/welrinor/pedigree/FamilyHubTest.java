/*
 * Tests the family hub that an account without a family sees, against a stub server seeded with
 * user u1 and login values whose pid is "-1". `hub()` opens `SeekFamilyActivity` and waits for its
 * loading dialog to close, and the tests then read and set the screens' package-visible fields
 * directly (`dialog`, `lv`, `iv_zu`, `iv_xun`, `et1`, `cbox`, `et4`, `et5`, `id`). The flows
 * covered are searching, applying and withdrawing an application, and creating a family through
 * the surname and region pickers. They also cover reporting an unknown surname, posting a relative
 * search, and logging out.
 */
package com.welrinor.pedigree;

import static com.welrinor.test.AppHarness.next;
import static com.welrinor.test.AppHarness.server;
import static com.welrinor.test.AppHarness.sp;
import static com.welrinor.test.AppHarness.texts;
import static com.welrinor.test.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welrinor.stub.Store;
import com.welrinor.test.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** An account without a family finds and joins, creates, seeks relatives, logs out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyHubTest {
	Store store;

	@Before
	public void setUp() {
		store = server();
		store.insert("user", "ID", "u1", "Account", "13800000001", "PassWord", "111111", "NickName", "张三");
		// pid "-1" is the value a login without membership stores, so the hub treats the account
		// as having no family.
		sp().edit().putString("uuid", "u1").putString("username", "13800000001").putString("password", "111111")
				.putString("nickname", "张三").putString("pid", "-1").commit();
	}

	/** The hub after its own application query came back. */
	SeekFamilyActivity hub() throws Exception {
		final SeekFamilyActivity hub = Robolectric.setupActivity(SeekFamilyActivity.class);
		// The dialog stays up until the hub's query for the user's own application has answered;
		// tests acting earlier would race that reply.
		waitUntil(() -> !hub.dialog.isShowing());
		return hub;
	}

	static void click(ListView lv, int row, int id) {
		// Builds a fresh row view from the adapter and clicks a child in it; this works because
		// the adapter wires the click in `getView`, even for a view outside the list.
		lv.getAdapter().getView(row, null, lv).findViewById(id).performClick();
	}

	@Test
	public void searchApplyAndCancel() throws Exception {
		store.insert("user", "ID", "u2", "Account", "13900000002", "NickName", "李四");
		String fid = store.insert("ourfamily", "Name", "李氏家族", "Leader", "u2", "CreateTime", "2020-01-01").get("ID");
		final SeekFamilyActivity hub = hub();
		((EditText) hub.findViewById(R.id.et)).setText("李氏");
		hub.onSeek(null);
		waitUntil(() -> hub.lv.getAdapter() != null);
		assertTrue(texts(hub).contains("家族名称：李氏家族\n创建人：李四\n帐号：13900000******"));

		click(hub.lv, 0, R.id.btn);
		// Applying writes a State "0" membership for u1 in the found family and switches the list
		// to `LvAdapter2`, which shows the pending application; the create button is hidden
		// meanwhile.
		waitUntil(() -> hub.lv.getAdapter() instanceof SeekFamilyActivity.LvAdapter2);
		assertEquals(fid, store.first("ourmember", "MemberShipID", "u1", "State", "0").get("OurFamilyID"));
		assertEquals(View.GONE, hub.iv_zu.getVisibility());
		assertTrue(texts(hub).contains("家族名称：李氏家族"));

		click(hub.lv, 0, R.id.btn);
		// A second tap on the same row button withdraws the application. It deletes u1's
		// membership, clears the list's adapter and shows the create button again.
		waitUntil(() -> hub.lv.getAdapter() == null);
		assertEquals("撤销申请成功", ShadowToast.getTextOfLatestToast());
		assertTrue(store.where("ourmember", "MemberShipID", "u1").isEmpty());
		assertEquals(View.VISIBLE, hub.iv_zu.getVisibility());
	}

	@Test
	public void createFamily() throws Exception {
		SeekFamilyActivity hub = hub();
		// Passes `iv_zu` as the clicked view; `seekRelatives` passes `iv_xun` to reach the other
		// screen.
		hub.onFound(hub.iv_zu);
		Intent i = shadowOf(hub).getNextStartedActivity();
		ActivityController<FamilyActivity> c = Robolectric.buildActivity(FamilyActivity.class, i).setup();
		final FamilyActivity fam = c.get();
		fam.et1.setText("王氏宗亲");
		fam.cbox.setChecked(true);

		// surname: typed in traditional characters, filtered, picked
		fam.et4.performClick();
		final AddNameActivity names = next(fam, AddNameActivity.class);
		final ListView lv = (ListView) names.findViewById(R.id.lv);
		waitUntil(() -> lv.getAdapter() != null);
		((EditText) names.findViewById(R.id.etSearch)).setText("張");
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		// The picker's result is handed to the family screen by hand, reusing the picker's own
		// intent as the request.
		shadowOf(fam).receiveResult(names.getIntent(), shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
		assertEquals("张氏", fam.et4.getText().toString());

		// region: province, city, county, back through onNewIntent
		fam.et5.performClick();
		ProvinceActivity province = next(fam, ProvinceActivity.class);
		pick(province, "广东省");
		CityActivity city = next(province, CityActivity.class);
		pick(city, "深圳市");
		TownActivity town = next(city, TownActivity.class);
		pick(town, "福田区");
		// The county screen answers by starting the family screen again; `newIntent` delivers that
		// intent to the existing activity, which joins the three chosen names into `et5`.
		c.newIntent(shadowOf(town).getNextStartedActivity());
		assertEquals("广东省深圳市福田区", fam.et5.getText().toString());

		fam.onConfirm(null);
		waitUntil(() -> fam.isFinishing());
		Map<String, String> f = store.first("ourfamily", "Name", "王氏宗亲");
		assertEquals("张氏", f.get("SurName"));
		// The new family row stores the county on its own, not the joined region text.
		assertEquals("福田区", f.get("County"));
		assertEquals(f.get("ID"), sp().getString("pid", ""));
		assertEquals("0", sp().getString("role", ""));
		assertEquals("0", store.first("ourmember", "MemberShipID", "u1").get("Role"));
		// Creating a family also posts one invitation in the forum, titled after the family name.
		assertEquals(1, store.where("forum", "title", "王氏宗亲邀请家族成员来修家谱了").size());
		assertEquals(Main2Activity.class.getName(), shadowOf(fam).getNextStartedActivity().getComponent().getClassName());
	}

	/** Waits for the region list, taps the row named name. */
	static void pick(Activity a, String name) throws Exception {
		// Rows are maps keyed by "Name"; every row whose name matches is clicked, and each click
		// must finish the screen.
		final ListView lv = (ListView) a.findViewById(R.id.lv_address);
		waitUntil(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((Map<?, ?>) lv.getAdapter().getItem(i)).get("Name").equals(name)) {
				lv.performItemClick(null, i, i);
			}
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void emptyFamilyNameIsRefused() throws Exception {
		FamilyActivity fam = Robolectric.setupActivity(FamilyActivity.class);
		fam.id = "4"; // surname and region picked, the name left empty
		fam.et5.setText("北京市北京市东城区");
		// The refusal is synchronous, so the toast is checked at once and no family row exists.
		fam.onConfirm(null);
		assertEquals("以上不可为空", ShadowToast.getTextOfLatestToast());
		assertTrue(store.table("ourfamily").isEmpty());
	}

	@Test
	public void refusedJoinClosesTheWaitingDialog() throws Exception {
		final FamilyActivity fam = Robolectric.setupActivity(FamilyActivity.class);
		fam.et1.setText("王氏宗亲");
		fam.id = "99999"; // a surname the server does not know
		fam.et5.setText("广东省深圳市福田区");
		fam.onConfirm(null);
		// The server refuses the unknown surname id; the toast arrives with the reply, and the
		// waiting dialog must be closed by then.
		waitUntil(() -> "家族或姓氏不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fam.dialog.isShowing());
	}

	@Test
	public void unknownSurnameSendsFeedback() throws Exception {
		final AddNameActivity names = Robolectric.setupActivity(AddNameActivity.class);
		final ListView lv = (ListView) names.findViewById(R.id.lv);
		waitUntil(() -> lv.getAdapter() != null);
		((EditText) names.findViewById(R.id.etSearch)).setText("龘");
		// An unknown surname leaves one row that offers to send feedback instead of an empty list.
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		assertTrue(texts(names).contains("无：龘氏,点击反馈"));
		lv.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.ed_name)).setText("龘氏");
		d.findViewById(R.id.btn_sure).performClick();
		waitUntil(() -> names.isFinishing());
		// Submitting the dialog writes a feedback row for u1 holding the typed surname and closes
		// the picker.
		assertEquals("龘氏", store.first("feedback", "UserID", "u1").get("Detail"));
	}

	@Test
	public void seekRelatives() throws Exception {
		SeekFamilyActivity hub = hub();
		hub.onFound(hub.iv_xun);
		final SeekActivity seek = next(hub, SeekActivity.class);
		seek.onConfirm(null);
		// An empty surname is refused before any request is sent.
		assertEquals("家族姓氏不可为空", ShadowToast.getTextOfLatestToast());
		seek.et1.setText("王");
		seek.et2.setText("寻找祖籍山东的王氏族人");
		seek.onConfirm(null);
		waitUntil(() -> seek.isFinishing());
		// The post title is the surname followed by a fixed suffix, and the form text sits inside
		// HTML contents.
		Map<String, String> post = store.first("forum", "title", "王寻亲信息");
		assertTrue(Html.fromHtml(post.get("contents")).toString().contains("寻亲信息概况：寻找祖籍山东的王氏族人"));
		// Relative searches are posted under class "2", unlike the class "1" posts seeded in the
		// forum tests.
		assertEquals("2", post.get("classid"));
	}

	@Test
	public void logOutFromTheHub() throws Exception {
		SeekFamilyActivity hub = hub();
		hub.findViewById(R.id.title_left).performClick();
		// The default "x" tells a cleared password ("") apart from a removed key, which would read
		// as "x".
		assertEquals("", sp().getString("password", "x"));
		assertEquals(LogonActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@After
	public void settle() throws Exception {
		AppHarness.settle();
	}
}

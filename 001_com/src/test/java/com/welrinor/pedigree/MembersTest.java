/*
 * Covers membership and social flows: the cc.hx.used list screens, PersonActivity for role changes
 * and removal, join applications, friend requests, the message list and the two polling services.
 * setUp seeds a head user h1 and a second user u2, creates a family whose generated ID is kept in
 * fid, and writes preferences that make h1 the logged-in head; each test then adds the rows its
 * own flow needs. StaticString.isFamily is a shared static that picks whether the list screens
 * show family data or friend data, so tests set it before building those screens. Checks wait for
 * asynchronous replies, then read the Store's tables back.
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
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import cc.hx.used.MainActivity;
import cc.hx.used.NewFriendsMsgActivity;

import com.welrinor.stub.Store;
import com.welrinor.util.StaticString;
import com.welrinor.test.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.Set;

/** Members, contacts, join applications, friend requests, message centre, notices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembersTest {
	/**
	 * Fresh for each test from server() in setUp.
	 */
	Store store;
	/**
	 * Generated by the family insert, so tests use this field rather than a literal id.
	 */
	String fid;

	@Before
	public void setUp() {
		store = server();
		store.insert("user", "ID", "h1", "Account", "13800000000", "PassWord", "111111", "NickName", "王大");
		store.insert("user", "ID", "u2", "Account", "13900000002", "PassWord", "222222", "NickName", "王二");
		fid = store.insert("ourfamily", "Name", "王氏家族", "Leader", "h1").get("ID");
		store.insert("ourmember", "MemberShipID", "h1", "OurFamilyID", fid, "Role", "0", "ShowName", "王大", "State", "1");
		// Role "0" makes h1 the head; pid ties the session to the new family.
		sp().edit().putString("uuid", "h1").putString("username", "13800000000").putString("nickname", "王大")
				.putString("ShowName", "王氏家族").putString("pid", fid).putString("role", "0").commit();
	}

	/** The contact list (members when isFamily) after its reply came back. */
	static ListView contacts(Activity a, int rows) throws Exception {
		final ListView lv = (ListView) a.findViewById(R.id.list);
		// An exact row count means the reply has filled the list, not just that an adapter exists.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/** The list that a row of the "me" tab opens (lay53 members, lay55 contacts). */
	static MainActivity open(int row) throws Exception {
		Main2Activity m = Robolectric.setupActivity(Main2Activity.class);
		m.findViewById(R.id.bottom5).performClick();
		// The rows of the "me" tab appear only after the tab switch has bound them.
		waitUntil(() -> m.findViewById(row) != null);
		m.findViewById(row).performClick();
		return next(m, MainActivity.class);
	}

	/** Answers the confirm dialog of PersonActivity.onTitle with OK. */
	static void confirm(PersonActivity person) {
		// title_right opens the confirm dialog, whose positive button performs the removal.
		person.findViewById(R.id.title_right).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void membersListSetRoleAndRemove() throws Exception {
		store.insert("ourmember", "MemberShipID", "u2", "OurFamilyID", fid, "Role", "2", "ShowName", "二郎", "State", "1");
		StaticString.isFamily = false; // the members row sets it
		MainActivity main = open(R.id.lay53);
		// Three rows: the applications entry, h1, then u2.
		ListView lv = contacts(main, 3);
		assertTrue(texts(main).contains("申请与通知\n王大\n族长\n王二"));

		// Position 2 is u2, after the applications entry and h1.
		lv.performItemClick(null, 2, 2);
		final PersonActivity person = next(main, PersonActivity.class);
		assertEquals("13900000002", person.et2.getText().toString());
		assertEquals("二郎", person.et_name.getText().toString());
		person.set.performClick();
		// The set button promotes u2 to role "1", shown in et9.
		waitUntil(() -> person.et9.getText().toString().equals("管理员"));
		assertEquals("1", store.first("ourmember", "MemberShipID", "u2").get("Role"));

		confirm(person);
		waitUntil(() -> person.isFinishing());
		// Confirming deletes u2's membership row.
		assertTrue(store.where("ourmember", "MemberShipID", "u2").isEmpty());
	}

	@Test
	public void contactsListAndUnfriend() throws Exception {
		store.insert("friends", "MID", "h1", "FriendID", "u2");
		// The friendship is stored in both directions.
		store.insert("friends", "MID", "u2", "FriendID", "h1");
		StaticString.isFamily = true; // the contacts row clears it
		MainActivity main = open(R.id.lay55);
		ListView lv = contacts(main, 2);
		assertTrue(texts(main).contains("我的好友\n返回\n申请与通知\n王二"));

		lv.performItemClick(null, 1, 1);
		final PersonActivity person = next(main, PersonActivity.class);
		assertTrue(texts(person).contains("好友信息"));
		confirm(person);
		waitUntil(() -> person.isFinishing());
		// Unfriending removes both rows.
		assertTrue(store.table("friends").isEmpty());
	}

	@Test
	public void headAgreesToAnApplicationAndTheApplicantLogsIn() throws Exception {
		// State "0" marks u2's membership as a pending application.
		store.insert("ourmember", "MemberShipID", "u2", "OurFamilyID", fid, "Role", "2", "ShowName", "", "State", "0");
		StaticString.isFamily = true;
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Row 0 is the applications entry.
		contacts(main, 2).performItemClick(null, 0, 0);
		NewFriendsMsgActivity apps = next(main, NewFriendsMsgActivity.class);
		ListView lv = contacts(apps, 1);
		assertTrue(texts(apps).contains("王二\n王氏家族"));

		// getView builds a fresh row view, and clicks act on that view's button.
		final Button agree = (Button) lv.getAdapter().getView(0, null, lv).findViewById(R.id.user_state);
		agree.performClick();
		// Both the label and the sms row are awaited, since the message is stored after the state
		// change.
		waitUntil(() -> agree.getText().toString().equals("已同意") && !store.table("sms").isEmpty());
		Map<String, String> m = store.first("ourmember", "MemberShipID", "u2");
		assertEquals("1", m.get("State"));
		// Approval changes State but keeps the requested role.
		assertEquals("2", m.get("Role"));
		assertEquals("13900000002", store.first("sms").get("Phone"));
		assertTrue(store.first("sms").get("Content").contains("王大批准了你加入[王氏家族]家族的请求"));

		// the applicant logs in to the main screen of that family
		sp().edit().putString("username", "13900000002").putString("password", "222222").commit();
		// u2's saved credentials let LogonActivity log in and finish on its own.
		final LogonActivity logon = Robolectric.setupActivity(LogonActivity.class);
		waitUntil(() -> logon.isFinishing());
		// After approval the login stores the family id as pid.
		assertEquals(fid, sp().getString("pid", ""));
		assertEquals(Main2Activity.class.getName(), shadowOf(logon).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void headRefusesAnApplication() throws Exception {
		store.insert("ourmember", "MemberShipID", "u2", "OurFamilyID", fid, "Role", "2", "ShowName", "", "State", "0");
		StaticString.isFamily = true;
		NewFriendsMsgActivity apps = Robolectric.setupActivity(NewFriendsMsgActivity.class);
		ListView lv = contacts(apps, 1);
		View row = lv.getAdapter().getView(0, null, lv);
		final Button state = (Button) row.findViewById(R.id.user_state);
		// user_state2 refuses, and the outcome shows on the user_state button of the same row.
		row.findViewById(R.id.user_state2).performClick();
		waitUntil(() -> state.getText().toString().equals("已拒绝") && !store.table("sms").isEmpty());
		// Refusing deletes the application row outright.
		assertTrue(store.where("ourmember", "MemberShipID", "u2").isEmpty());
		assertTrue(store.first("sms").get("Content").contains("拒绝了你加入"));
	}

	@Test
	public void friendRequestsAgreeAndRefuse() throws Exception {
		store.insert("user", "ID", "u3", "Account", "13900000003", "NickName", "李三");
		store.insert("invitefriends", "AddBy", "u2", "FriendTo", "h1", "Name", "请加我为好友");
		// Two requests to h1 give two rows, in insert order.
		store.insert("invitefriends", "AddBy", "u3", "FriendTo", "h1", "Name", "我是李三");
		StaticString.isFamily = false;
		NewFriendsMsgActivity apps = Robolectric.setupActivity(NewFriendsMsgActivity.class);
		ListView lv = contacts(apps, 2);
		assertTrue(texts(apps).contains("王二\n请加我为好友"));

		View row = lv.getAdapter().getView(0, null, lv);
		final Button agree = (Button) row.findViewById(R.id.user_state);
		agree.performClick();
		waitUntil(() -> agree.getText().toString().equals("已同意"));
		assertEquals("u2", store.first("friends", "MID", "h1").get("FriendID"));

		// the row scrolls away and comes back: each request keeps its own buttons
		final Button refuse = (Button) lv.getAdapter().getView(1, row, lv).findViewById(R.id.user_state2);
		assertEquals(View.VISIBLE, refuse.getVisibility());
		Button again = (Button) lv.getAdapter().getView(0, null, lv).findViewById(R.id.user_state);
		assertEquals("已同意", again.getText().toString());
		// Position 0 stays agreed and disabled when rebuilt.
		assertFalse(again.isEnabled());
		refuse.performClick();
		waitUntil(() -> store.table("invitefriends").isEmpty());
		// Refusing deletes the request without creating a friends row.
		assertTrue(store.where("friends", "FriendID", "u3").isEmpty());
	}

	@Test
	public void messageCentre() throws Exception {
		store.insert("message", "familyId", fid, "title", "清明祭祖通知", "content", "<p>四月五日祠堂集合</p>",
				"addon", "2024-03-30", "Addby", "h1", "addname", "王大");
		MsgListActivity list = Robolectric.setupActivity(MsgListActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		// The tnum preference for the family stores the message count after the list loads.
		waitUntil(() -> lv.getAdapter() != null && sp().getInt("tnum" + fid, -1) == 1);
		assertTrue(texts(list).contains("清明祭祖通知\n发布人：王大\n2024-03-30"));

		lv.performItemClick(null, 0, 0);
		final MsgActivity msg = next(list, MsgActivity.class);
		final WebView wv = (WebView) msg.findViewById(R.id.wv);
		// The message HTML reaches the WebView through loadDataWithBaseURL.
		waitUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("四月五日祠堂集合"));
	}

	@Test
	public void messageRowOnlyWithAClanAssociation() throws Exception {
		final Main2Activity m = Robolectric.buildActivity(Main2Activity.class).setup().get();
		m.findViewById(R.id.bottom5).performClick();
		// Without a TogetherId on the family, the message row is hidden.
		waitUntil(() -> m.findViewById(R.id.lay550).getVisibility() == View.GONE);

		// Editing the live row changes what the next main screen loads.
		store.first("ourfamily", "ID", fid).put("TogetherId", "1");
		final Main2Activity m2 = Robolectric.buildActivity(Main2Activity.class).setup().get();
		m2.findViewById(R.id.bottom5).performClick();
		// The tid preference is written from the family's TogetherId.
		waitUntil(() -> sp().getString("tid" + fid, "").equals("1"));
		assertEquals(View.VISIBLE, m2.findViewById(R.id.lay550).getVisibility());
		m2.findViewById(R.id.lay550).performClick();
		next(m2, MsgListActivity.class);
	}

	@Test
	public void backgroundNotices() throws Exception {
		store.insert("message", "familyId", fid, "title", "通知", "content", "x");
		store.insert("message", "familyId", fid, "title", "通知二", "content", "y");
		store.insert("ourmember", "MemberShipID", "u2", "OurFamilyID", fid, "Role", "2", "ShowName", "", "State", "0");
		// The tid preference is set beforehand, so the service checks this family's messages.
		sp().edit().putString("tid" + fid, "1").commit();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// init() is called directly, and its notification under id 1 counts both messages.
		Robolectric.setupService(SecondService.class).init();
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("您有2条宗亲会消息", n.tickerText.toString());
		assertEquals(MsgListActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(2, sp().getInt("tnum" + fid, 0));

		// Second2Service posts under the same id 1, replacing the message notice.
		Robolectric.setupService(Second2Service.class).init3();
		n = shadowOf(nm).getNotification(1);
		assertEquals("您有1申请与通知消息", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		StaticString.isFamily = false;
		// Replaying the notification's intent opens the applications screen.
		NewFriendsMsgActivity apps = Robolectric.buildActivity(NewFriendsMsgActivity.class, open).setup().get();
		contacts(apps, 1);
		assertTrue(texts(apps).contains("王二\n王氏家族"));
	}

	@Test
	public void noticesPollOnceHoweverOftenStarted() throws Exception {
		// A snapshot of live threads, so timers started earlier are not counted.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		SecondService s = Robolectric.setupService(SecondService.class);
		s.onHandleIntent(null);
		s.onHandleIntent(null);
		Second2Service s2 = Robolectric.setupService(Second2Service.class);
		s2.onHandleIntent(null);
		s2.onHandleIntent(null);
		// Two starts of each service give one timer thread per service, two in total.
		waitUntil(() -> newTimers(before) == 2);
		SecondService.timer.cancel();
		// The static timers are cancelled so their threads do not run past this test.
		Second2Service.timer.cancel();
	}

	/** The timer threads running now that did not run before. */
	static int newTimers(Set<Thread> before) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer threads are named with the Timer- prefix by default.
			if (t.getName().startsWith("Timer-") && !before.contains(t)) {
				n++;
			}
		}
		return n;
	}

	@After
	public void settle() throws Exception {
		AppHarness.settle();
	}
}

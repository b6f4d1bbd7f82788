/*
 * Drives the account screens under Robolectric against a stub server whose tables each test seeds
 * through `Store.insert`. The test then asserts on the screens started, the toasts, the values
 * read back through `sp()` and the rows the app wrote to the store. `setUp` keeps the seeded
 * user's row map in `user`, and later tests read that same map to see what the server changed. The
 * assertions on `user` therefore pass only if the store's updates land in the map `insert`
 * returned. The helpers `type`, `goesTo`, `logIn`, `requestCode` and `weixinAnswers` are shared by
 * the tests, and every test ends in `AppHarness.settle()`.
 */
package com.welrinor.pedigree;

import static com.welrinor.test.AppHarness.next;
import static com.welrinor.test.AppHarness.server;
import static com.welrinor.test.AppHarness.sp;
import static com.welrinor.test.AppHarness.texts;
import static com.welrinor.test.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import cc.hx.used.DemoApplication;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welrinor.pedigree.wxapi.CompleteActivity;
import com.welrinor.pedigree.wxapi.WXEntryActivity;
import com.welrinor.stub.Store;
import com.welrinor.test.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in, advert, register, forgotten password, WeChat login, login log. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {
	Store store;
	/**
	 * Row map of the seeded user; its "ID" is filled in by `insert`, since no test sets one.
	 */
	Map<String, String> user;

	@Before
	public void setUp() {
		store = server();
		// `WXCODE` is static and outlives a single test in the same JVM, so it is cleared here;
		// otherwise a code left by a WeChat test could reach the login of a later one.
		DemoApplication.WXCODE = null;
		// An empty "WxAppUn" leaves the account unbound to WeChat, so a WeChat login with an
		// unknown union id goes to the completion screen; `weixinLoginOfBoundAccount` sets it to
		// bind the account.
		user = store.insert("user", "Account", "13800000001", "PassWord", "pw1", "NickName", "张三", "WxAppUn", "");
	}

	/**
	 * The view under id must be an `EditText`; any other widget makes the cast throw.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for the screen that a started, and checks it is cls (not launched). */
	static void goesTo(Activity a, Class<?> cls) throws Exception {
		// `peek` leaves the intent queued, so the wait does not consume it; the `get` below does,
		// so a second `goesTo` on the same activity waits for a further start.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(cls.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Passes a null view to `onLogon` as a click handler would receive one. The login reply
	 * arrives asynchronously, so callers follow this with `goesTo` rather than asserting at once.
	 */
	static LogonActivity logIn(ActivityController<LogonActivity> c, String account, String password) {
		LogonActivity l = c.get();
		type(l, R.id.et_username, account);
		type(l, R.id.et_password, password);
		l.onLogon(null);
		return l;
	}

	@Test
	public void logInWithPassword() throws Exception {
		Map<String, String> f = store.insert("ourfamily", "Name", "张氏宗亲");
		// Role "1" and State "1" make the user an active member of the family, so the login must
		// carry the family name and ID through to `sp()`.
		store.insert("ourmember", "MemberShipID", user.get("ID"), "OurFamilyID", f.get("ID"), "Role", "1", "State", "1");
		LogonActivity l = logIn(Robolectric.buildActivity(LogonActivity.class).setup(), "13800000001", "pw1");
		goesTo(l, Main2Activity.class);
		assertEquals("张三", sp().getString("nickname", ""));
		assertEquals("张氏宗亲", sp().getString("OurFamilyName", ""));
		assertEquals(f.get("ID"), sp().getString("pid", ""));
		assertEquals("1", sp().getString("role", ""));
		assertEquals(user.get("ID"), sp().getString("uuid", ""));
		assertEquals("pw1", sp().getString("password", ""));
		Application app = RuntimeEnvironment.getApplication();
		// `getNextStartedService` pops services in start order, so these two lines also check that
		// `SecondService` starts before `Second2Service`.
		assertEquals(SecondService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(Second2Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void savedAccountLogsInOnNextStartAndLogReachesServer() throws Exception {
		sp().edit().putString("username", "13800000001").putString("password", "pw1").commit();
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Runs the welcome screen's posted work so that it starts the login screen, which then
		// logs in from the saved username and password without any typing.
		shadowOf(Looper.getMainLooper()).idle();
		goesTo(next(w, LogonActivity.class), Main2Activity.class);
		assertEquals("-1", sp().getString("pid", ""));
		// The log row is written by a separate request that may land after the main screen has
		// started, so the test waits for it; its "operation" ends in the same "-1" as pid.
		waitUntil(() -> !store.where("customservice").isEmpty());
		Map<String, String> log = store.where("customservice").get(0);
		assertEquals("13800000001", log.get("account"));
		assertEquals("登录传世家谱-1", log.get("operation"));
		assertEquals("com.welrinor.pedigree", log.get("softwareID"));
		assertTrue(log.get("imei").length() > 0);
	}

	@Test
	public void leaveAndComeBackDuringSavedLogin() throws Exception {
		sp().edit().putString("username", "13800000001").putString("password", "pw1").commit();
		ActivityController<LogonActivity> c = Robolectric.buildActivity(LogonActivity.class).setup();
		// Stopping and restarting before the saved login finishes checks that the automatic login
		// still starts the main screen after the activity was in the background.
		c.pause().stop();
		c.restart().start().resume();
		goesTo(c.get(), Main2Activity.class);
	}

	@Test
	public void advertFromLoginIsShownOnNextStart() throws Exception {
		// The ad row's "androidname" matches the app's package, so the login screen's ad query
		// returns it and sets "ad" to 1 and stores its URL.
		store.insert("ad", "position", "1", "androidname", "com.welrinor.pedigree", "Url_Address",
				"http://127.0.0.1:18610/ad.html", "Pic", "http://127.0.0.1:18610/ASHX/UpLoadImg/ad/ad1.png");
		Robolectric.buildActivity(LogonActivity.class).setup();
		waitUntil(() -> sp().getInt("ad", 0) == 1);
		assertEquals("http://127.0.0.1:18610/ad.html", sp().getString("adurl", ""));
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// After one second of main-looper time the welcome text reads "4" and no screen has been
		// started yet.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("4", ((android.widget.TextView) w.findViewById(R.id.textView)).getText().toString());
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		ActivityController<LogonActivity> c = Robolectric.buildActivity(LogonActivity.class).setup();
		c.get().onReg(null);
		RegActivity r = next(c.get(), RegActivity.class);
		// Stopping the login screen while registering lets `restart` below run its return path,
		// which fills in the new account.
		c.pause().stop();
		type(r, R.id.et_name, "李四");
		type(r, R.id.et_username, "13900000002");
		type(r, R.id.et_password, "pw2");
		r.onReg(null);
		waitUntil(() -> r.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("李四", store.first("user", "Account", "13900000002").get("NickName"));
		c.restart().start().resume();
		assertEquals("13900000002", ((EditText) c.get().findViewById(R.id.et_username)).getText().toString());
		// No password is typed here, so this login succeeds only if the login screen was filled
		// with the registered password on return.
		c.get().onLogon(null);
		goesTo(c.get(), Main2Activity.class);
		assertEquals("李四", sp().getString("nickname", ""));
	}

	/** Forgotten password: the code sent to the phone through the SMS gateway, as the stub received it. */
	static String requestCode(ForgetActivity f, Store store) throws Exception {
		type(f, R.id.ed_username, "13800000001");
		f.findViewById(R.id.btn_get).performClick();
		// Waiting for a nonzero "code" orders the read after the request has finished. The pattern
		// takes the six digits following the prefix in the SMS row that the stub stored for that
		// phone.
		waitUntil(() -> sp().getInt("code", 0) != 0);
		Matcher m = Pattern.compile("验证码为:(\\d{6})").matcher(store.first("sms", "Phone", "13800000001").get("Content"));
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		ActivityController<LogonActivity> c = Robolectric.buildActivity(LogonActivity.class).setup();
		c.get().onForget(null);
		ForgetActivity f = next(c.get(), ForgetActivity.class);
		type(f, R.id.ed_code, requestCode(f, store));
		type(f, R.id.ed_newpas, "new1");
		f.findViewById(R.id.img_sure).performClick();
		waitUntil(() -> f.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Reuses the same controller `c`, whose login screen stayed alive under the reset screen,
		// and logs in with the new password.
		goesTo(logIn(c, "13800000001", "new1"), Main2Activity.class);
	}

	@Test
	public void weixinNotInstalled() {
		// No WeChat app is installed in the Robolectric environment, so `onWeixin` stops at the
		// install toast.
		LogonActivity l = Robolectric.buildActivity(LogonActivity.class).setup().get();
		l.onWeixin(null);
		assertEquals("没有安装微信,请先安装微信!", ShadowToast.getTextOfLatestToast());
	}

	/** WeChat answers the login request: it opens the app's callback screen with the SDK's response. */
	static void weixinAnswers(String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		Bundle b = new Bundle();
		// The bundle carries the SDK's serialized response together with the token key put below,
		// and `send` delivers it to the package named in `targetPkgName`.
		resp.toBundle(b);
		b.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = "com.welrinor.pedigree";
		args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
		args.bundle = b;
		Application app = RuntimeEnvironment.getApplication();
		MMessageActV2.send(app, args);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, i).setup().get().isFinishing());
	}

	@Test
	public void weixinLoginBindsAccount() throws Exception {
		// The "wxuser" row maps code "C7" to union id "un7"; no user carries "un7", so the login
		// cannot find a bound account.
		store.insert("wxuser", "code", "C7", "openid", "o7", "unionid", "un7", "nickname", "微信张", "headimgurl", "");
		ActivityController<LogonActivity> c = Robolectric.buildActivity(LogonActivity.class).setup();
		// The login screen is stopped while WeChat answers and resumed afterwards, because it
		// picks up `WXCODE` on its way back to the foreground.
		c.pause().stop();
		weixinAnswers("C7");
		assertEquals("C7", DemoApplication.WXCODE);
		c.restart().start().resume();
		waitUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		CompleteActivity cp = next(c.get(), CompleteActivity.class);
		waitUntil(() -> texts(cp).contains("微信用户：微信张已登录"));
		cp.onPhoto(null);
		// Item 1 of the photo dialog starts a picker; the result is fed back by hand with a
		// gallery answer whose file is "photo.png", which becomes the user's "Icon".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(cp).receiveResult(shadowOf(cp).getNextStartedActivity(), Activity.RESULT_OK,
				AncestralHallTest.picked(cp));
		waitUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		cp.onBind(null);
		type(cp, R.id.tv_account, "13800000001");
		type(cp, R.id.tv_password, "pw1");
		cp.onEdit(null);
		// Binding an account that belongs to no family leads to the family hub, and writes "un7"
		// and the uploaded name into the user row.
		goesTo(cp, SeekFamilyActivity.class);
		assertEquals("un7", user.get("WxAppUn"));
		assertEquals("photo.png", user.get("Icon"));
	}

	@Test
	public void weixinLoginOfBoundAccount() throws Exception {
		// Binds the account beforehand, so union id "un8" from the "wxuser" row matches and the
		// login goes straight to the main screen.
		user.put("WxAppUn", "un8");
		store.insert("wxuser", "code", "C8", "openid", "o8", "unionid", "un8", "nickname", "微信张", "headimgurl", "");
		ActivityController<LogonActivity> c = Robolectric.buildActivity(LogonActivity.class).setup();
		c.pause().stop();
		weixinAnswers("C8");
		c.restart().start().resume();
		goesTo(c.get(), Main2Activity.class);
		assertEquals(user.get("ID"), sp().getString("uuid", ""));
	}

	@Test
	public void wrongPasswordShowsRefusal() throws Exception {
		LogonActivity l = logIn(Robolectric.buildActivity(LogonActivity.class).setup(), "13800000001", "bad");
		// A refused login starts the login screen again rather than the main screen, and the empty
		// "password" value shows nothing was saved.
		goesTo(l, LogonActivity.class);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", sp().getString("password", ""));
	}

	@Test
	public void emptyFieldRefusedBeforeRequest() throws Exception {
		LogonActivity l = logIn(Robolectric.buildActivity(LogonActivity.class).setup(), "13800000001", "");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		// The refusal toast is synchronous; the sleep and idle give any stray request time to
		// start a screen, so the null check below is meaningful.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(l).getNextStartedActivity());
		assertEquals("", sp().getString("uuid", ""));
	}

	@Test
	public void wrongSmsCodeRefused() throws Exception {
		ForgetActivity f = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		String code = requestCode(f, store);
		// Chooses a six-digit value that always differs from the real code: if the code is 123456
		// it types 654321, otherwise 123456.
		type(f, R.id.ed_code, code.equals("123456") ? "654321" : "123456");
		type(f, R.id.ed_newpas, "new1");
		f.findViewById(R.id.img_sure).performClick();
		assertEquals("请填写正确的短信验证码", ShadowToast.getTextOfLatestToast());
		// The phone number itself is refused as a code as well.
		type(f, R.id.ed_code, "13800000001");
		f.findViewById(R.id.img_sure).performClick();
		assertEquals("请填写正确的短信验证码", ShadowToast.getTextOfLatestToast());
		// The row map is unchanged, so neither refused attempt reached the server's password
		// update.
		assertEquals("pw1", user.get("PassWord"));
	}

	@After
	public void settle() throws Exception {
		AppHarness.settle();
	}
}

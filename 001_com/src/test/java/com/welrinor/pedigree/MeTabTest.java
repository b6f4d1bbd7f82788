/*
 * Exercises the screens reached from the fifth tab of Main2Activity: profile and password editing
 * in PersonActivity, family info for the head and for other roles, the about screen with sharing
 * and rating, link sharing, feedback, crowdfunding, course, an external space app and logging out.
 * Each test logs in through MainScreenTest.login, then either opens the tab with meTab() or builds
 * the target activity directly. The helpers answer(), type() and topWindow() reach dialogs and
 * popups, which live outside the activity's own view tree. Server-backed changes are awaited with
 * waitUntil, then checked both on screen and in the rows of the returned Store.
 */
package com.welrinor.pedigree;

import static com.welrinor.pedigree.MainScreenTest.login;
import static com.welrinor.test.AppHarness.next;
import static com.welrinor.test.AppHarness.sp;
import static com.welrinor.test.AppHarness.texts;
import static com.welrinor.test.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrinor.pedigee.fragment.PedigreeFragment;
import com.welrinor.stub.Store;
import com.welrinor.test.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The "me" tab (profile, family info, about, share, feedback, crowdfunding, course, my space, log out). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {

	/** The main screen on the "me" tab, its rows bound. */
	static Main2Activity meTab() throws Exception {
		// main() has already waited for the motto line, so the family data is loaded.
		Main2Activity m = MainScreenTest.main();
		m.findViewById(R.id.bottom5).performClick();
		// Idling lets the tab switch bind the rows before callers click them.
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	static String text(android.app.Activity a, int id) {
		// Trimmed so padded or whitespace-wrapped text still compares equal.
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/**
	 * Finds the field under the given root, so it works for dialog decor views as well as activity
	 * views.
	 */
	static void type(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	/** Types into the AlertDialog that a click opened and presses its OK button. */
	static void answer(String s) {
		// The dialog's custom view is cast to EditText, so this helper only fits dialogs whose
		// whole view is one text field.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(s);
		// The positive button is what triggers the save in the screen under test.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The newest window (a popup) on the screen. */
	static View topWindow() {
		// Popups are separate windows, so they are not found through the activity's findViewById.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		return windows.get(windows.size() - 1);
	}

	@Test
	public void profileShowsEditsSavesAndReopens() throws Exception {
		Store store = login("0", "7");
		// The test edits this map and later reads saves back from it, so it must be the row the
		// store serves, not a copy.
		Map<String, String> user = store.first("user", "ID", "1");
		user.put("Name", "张三丰");
		user.put("Sex", "女");
		user.put("BirthDay", "1980-05-01");
		Main2Activity m = meTab();
		m.findViewById(R.id.lay51).performClick();
		PersonActivity p = next(m, PersonActivity.class);
		// et_name shows the membership ShowName, which differs from the account name in et3, so
		// waiting on it shows the load finished.
		waitUntil(() -> text(p, R.id.et_name).equals("三哥"));
		assertEquals("张三丰", text(p, R.id.et3));
		assertEquals("女", ((Spinner) p.findViewById(R.id.et4)).getSelectedItem());
		assertEquals("1980-05-01", text(p, R.id.et5));

		p.findViewById(R.id.et1).performClick();
		answer("小张");
		waitUntil(() -> text(p, R.id.et1).equals("小张"));
		// A nickname change is written to the user row and to the nickname preference.
		assertEquals("小张", user.get("NickName"));
		assertEquals("小张", sp().getString("nickname", ""));
		p.findViewById(R.id.et_name).performClick();
		answer("张老三");
		waitUntil(() -> text(p, R.id.et_name).equals("张老三"));
		// The show name is saved on the membership row, not the user row.
		assertEquals("张老三", store.first("ourmember", "MemberShipID", "1").get("ShowName"));

		((EditText) p.findViewById(R.id.et7)).setText("13900000000");
		// Clears older toasts so the wait below cannot pass on a stale message.
		ShadowToast.reset();
		p.findViewById(R.id.btn).performClick();
		waitUntil(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13900000000", user.get("Tel"));
		// A fresh PersonActivity reloads everything, proving the three earlier saves reached the
		// store.
		PersonActivity again = Robolectric.buildActivity(PersonActivity.class).setup().get();
		waitUntil(() -> text(again, R.id.et7).equals("13900000000"));
		assertEquals("小张", text(again, R.id.et1));
		assertEquals("1980-05-01", text(again, R.id.et5));
	}

	@Test
	public void profileSaveFailureIsShown() throws Exception {
		Store store = login("0", "7");
		Map<String, String> user = store.first("user", "ID", "1");
		// The replacement row holds the same values, so the screen still loads the profile
		// normally.
		store.delete("user", user);
		store.insert("user", Collections.unmodifiableMap(user)); // the server fails to write it
		PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		waitUntil(() -> text(p, R.id.et_name).equals("三哥"));
		p.findViewById(R.id.btn).performClick();
		waitUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the screen's dialog field is no longer showing.
		assertFalse(p.dialog.isShowing());
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		Store store = login("0", "7");
		PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		p.findViewById(R.id.et_psd).performClick();
		// The password dialog is the newest dialog after the click; its fields are filled through
		// its decor view.
		Dialog d = ShadowDialog.getLatestDialog();
		type(d.getWindow().getDecorView(), R.id.name, "000000");
		type(d.getWindow().getDecorView(), R.id.password, "654321");
		// onEditConfirm is called directly and reads the two fields from the open dialog.
		p.onEditConfirm(null);
		assertEquals("原密码输入有误,请重新输入!", ShadowToast.getTextOfLatestToast());
		// A wrong old password leaves the stored password unchanged.
		assertEquals("123456", store.first("user", "ID", "1").get("PassWord"));
		type(d.getWindow().getDecorView(), R.id.name, "123456");
		type(d.getWindow().getDecorView(), R.id.password, "654321");
		p.onEditConfirm(null);
		// A correct old password saves the new one and finishes the screen.
		waitUntil(() -> p.isFinishing());
		assertEquals("654321", store.first("user", "ID", "1").get("PassWord"));
	}

	@Test
	public void headEditsFamilyInfoAndTheMainScreenShowsTheMotto() throws Exception {
		Store store = login("0", "7");
		// insert returns the new row, including its generated ID, which is passed back as NameId.
		Map<String, String> wang = store.insert("names", "name", "王", "detail", "", "addBy", "");
		// The controller is kept so the main screen can be paused and resumed after the edit.
		ActivityController<Main2Activity> c = Robolectric.buildActivity(Main2Activity.class).setup();
		Main2Activity m = c.get();
		m.findViewById(R.id.bottom5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.lay52).performClick();
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(FamilyInfosActivity.class.getName(), open.getComponent().getClassName());
		// The launch intent is replayed into a built FamilyInfosActivity so any extras it carries
		// reach the screen.
		ActivityController<FamilyInfosActivity> fc = Robolectric.buildActivity(FamilyInfosActivity.class, open).setup();
		FamilyInfosActivity f = fc.get();
		waitUntil(() -> text(f, R.id.et1).equals("张氏"));
		((EditText) f.findViewById(R.id.et2)).setText("耕读传家");
		((EditText) f.findViewById(R.id.et6)).setText("老街1号");
		f.findViewById(R.id.et4).performClick();
		// The surname field starts an activity for result; code 1 with Name and NameId sets the
		// family surname.
		shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, 1,
				new Intent().putExtra("Name", "王").putExtra("NameId", wang.get("ID")));
		// The region is delivered through newIntent, the way a picker returning to this screen
		// would deliver it.
		fc.newIntent(new Intent().putExtra("Province", "浙江省").putExtra("City", "杭州市").putExtra("County", "西湖区"));
		f.findViewById(R.id.btn).performClick();
		waitUntil(() -> f.isFinishing());
		Map<String, String> fam = store.first("ourfamily", "ID", "7");
		assertEquals("耕读传家", fam.get("JiaXun"));
		assertEquals("王", fam.get("SurName"));
		assertEquals("西湖区", fam.get("County"));
		assertEquals("老街1号", fam.get("Address"));
		// Pausing and resuming makes the main screen fetch the family again, so the new motto
		// appears.
		c.pause().resume();
		waitUntil(() -> text(m, R.id.autoTv).equals("家族家训：耕读传家"));
	}

	@Test
	public void otherRolesSeeAndSaveTheFamilyInfo() throws Exception {
		Store store = login("2", "7");
		Main2Activity m = meTab();
		m.findViewById(R.id.lay52).performClick();
		// Role "2" opens FamilyInfos2Activity rather than FamilyInfosActivity.
		FamilyInfos2Activity f = next(m, FamilyInfos2Activity.class);
		waitUntil(() -> text(f, R.id.et2).equals("孝悌忠信"));
		((EditText) f.findViewById(R.id.et3)).setText("江南望族");
		f.findViewById(R.id.btn).performClick();
		waitUntil(() -> f.isFinishing());
		assertEquals("江南望族", store.first("ourfamily", "ID", "7").get("Intro"));
	}

	@Test
	public void aboutShowsVersionSharesTheCardAndRates() throws Exception {
		login("0", "7");
		// Mounted storage lets the share card be written to a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Main2Activity m = meTab();
		m.findViewById(R.id.lay60).performClick();
		AboutApkActivity a = next(m, AboutApkActivity.class);
		assertEquals("当前版本：1.0", text(a, R.id.tv_version));
		a.findViewById(R.id.btn_share).performClick();
		topWindow().findViewById(R.id.layout_wx).performClick();
		// The first share option shows a toast while the target package is missing.
		assertEquals("微信没有安装！", ShadowToast.getTextOfLatestToast());
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Registering the package makes the sharing target appear installed.
		shadowOf(a.getPackageManager()).installPackage(wx);
		topWindow().findViewById(R.id.layout_friend).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
		assertTrue(share.getStringExtra("Kdescription").contains("zhang"));
		// The shared image is a real file with content, not just a URI.
		assertTrue(new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		a.findViewById(R.id.btn_dis).performClick();
		// The rate button opens a market URI built from the app's package name.
		assertEquals("market://details?id=com.welrinor.pedigree", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void aboutWithoutStorageOrAppStore() throws Exception {
		login("0", "7");
		// Unmounted storage makes writing the share card fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		AboutApkActivity a = Robolectric.setupActivity(AboutApkActivity.class);
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(a.getPackageManager()).installPackage(wx);
		a.findViewById(R.id.btn_share).performClick();
		topWindow().findViewById(R.id.layout_wx).performClick();
		assertEquals("创建文件失败!", ShadowToast.getTextOfLatestToast());
		// With checkActivities(true), starting an activity that nothing resolves throws, so the
		// rate button falls back to its toast.
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.btn_dis).performClick();
		assertEquals("应用市场没有安装！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareTheAppLinkAndSendFeedback() throws Exception {
		Store store = login("0", "7");
		Main2Activity m = meTab();
		m.findViewById(R.id.lay57).performClick();
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps a send intent whose text starts with the inviting account.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("邀请人:zhang"));
		m.findViewById(R.id.lay61).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d.getWindow().getDecorView(), R.id.ed_name, "希望能打印家谱");
		d.findViewById(R.id.btn_sure).performClick();
		waitUntil(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Feedback is stored with the logged-in account beside the text.
		assertEquals("zhang", store.first("feedback", "Detail", "希望能打印家谱").get("Account"));
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		Store store = login("0", "7");
		Main2Activity m = meTab();
		m.findViewById(R.id.lay61).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_sure).performClick();
		// Submitting with nothing typed shows a toast and sends nothing.
		assertEquals("意见与联系方式不可为空！", ShadowToast.getTextOfLatestToast());
		// The dialog stays open so the user can still type.
		assertTrue(d.isShowing());
		assertTrue(store.table("feedback").isEmpty());
	}

	@Test
	public void crowdfundingAndCourse() throws Exception {
		login("0", "7");
		Main2Activity m = meTab();
		m.findViewById(R.id.lay500).performClick();
		CfNameActivity cf = next(m, CfNameActivity.class);
		// onFamilyCrowdfunding is invoked directly with a null view.
		cf.onFamilyCrowdfunding(null);
		next(cf, CfFamilyActivity.class);
		m.findViewById(R.id.lay666).performClick();
		assertTrue(texts(next(m, CourseActivity.class)).contains("课程"));
	}

	@Test
	public void mySpaceGetsTheLoggedInUser() throws Exception {
		login("0", "7");
		Main2Activity m = meTab();
		m.findViewById(R.id.lay59).performClick();
		// The space row shows a toast while its package is missing.
		assertEquals("没有安装该应用", ShadowToast.getTextOfLatestToast());
		PackageInfo space = new PackageInfo();
		space.packageName = "com.welrinor.myspace";
		shadowOf(m.getPackageManager()).installPackage(space);
		m.findViewById(R.id.lay59).performClick();
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals("com.welrinor.myspace.MainActivity", open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("uuid"));
		// The external app receives the user and family ids from preferences as extras.
		assertEquals("7", open.getStringExtra("pid"));
	}

	@Test
	public void logOutClearsPasswordAndName() throws Exception {
		login("0", "7");
		Main2Activity m = meTab();
		m.findViewById(R.id.lay58).performClick();
		// Logging out blanks the password and show name but keeps the username for the next login.
		assertEquals("", sp().getString("password", "x"));
		assertEquals("", sp().getString("ShowName", "x"));
		assertEquals("zhang", sp().getString("username", ""));
		assertTrue(m.isFinishing());
		next(m, LogonActivity.class);
		// logging in again in the same process, with the tree left in chart mode
		PedigreeFragment.isJiaPu = false;
		// Puts the password back so main() can log in again in the same process.
		sp().edit().putString("password", "123456").commit();
		Main2Activity again = MainScreenTest.main();
		assertEquals("张氏", text(again, R.id.mTv));
		// Restores the static so later tests see the tree mode they expect.
		PedigreeFragment.isJiaPu = true;
	}

	@After
	public void settle() throws Exception {
		// Runs after every test in this class.
		AppHarness.settle();
	}
}

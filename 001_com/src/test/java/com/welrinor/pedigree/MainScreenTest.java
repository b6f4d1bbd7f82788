/*
 * Drives Main2Activity and AboutApkActivity under Robolectric against the Store that server()
 * returns, after login() seeds one user, family 7 and one membership and writes the matching
 * preferences. main() builds the main screen and waits for the motto line, so tests that use it
 * start from a loaded screen. Tab clicks are followed by idling the main looper before icons and
 * visibility are read. The update-check tests wait on dialogs, toasts and button text that arrive
 * asynchronously. Every test ends in AppHarness.settle() through the @After hook.
 */
package com.welrinor.pedigree;

import static com.welrinor.test.AppHarness.server;
import static com.welrinor.test.AppHarness.sp;
import static com.welrinor.test.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The main screen (family title and motto, tabs, update check, help menu). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	/** A user logged in to family "7" with the given role, as LogonActivity leaves it. */
	static Store login(String role, String pid) {
		// Rows inserted here are what the screens read back; the single family row supplies both
		// the title and the motto checked in titleMottoAndTabs.
		Store store = server();
		store.insert("user", "ID", "1", "Account", "zhang", "PassWord", "123456", "NickName", "张三");
		store.insert("ourfamily", "ID", "7", "Name", "张氏", "JiaXun", "孝悌忠信", "Intro", "江南张氏", "Leader", "1");
		// The same role string goes into this membership row and into the role preference below,
		// so server data and local state agree.
		store.insert("ourmember", "MemberShipID", "1", "OurFamilyID", "7", "Role", role, "ShowName", "三哥", "State", "1");
		// commit() writes synchronously, so an activity built right after login() already sees
		// these values; pid picks the family, and withoutFamilyOnlyTheForumOpens passes "-1" here.
		sp().edit().putString("uuid", "1").putString("pid", pid).putString("role", role).putString("username", "zhang")
				.putString("password", "123456").putString("nickname", "张三").putString("OurFamilyName", "张氏").commit();
		return store;
	}

	static Main2Activity main() throws Exception {
		// setup() runs the activity through create, start and resume before the wait.
		Main2Activity m = Robolectric.buildActivity(Main2Activity.class).setup().get();
		// The motto text is filled asynchronously, so a non-empty autoTv means the family reply
		// has been applied.
		waitUntil(() -> ((TextView) m.findViewById(R.id.autoTv)).getText().length() > 0);
		return m;
	}

	static int icon(Main2Activity m, int id) {
		// Compares icons by the resource id their drawable was created from, so assertions can
		// name R.drawable constants.
		return shadowOf(((ImageView) m.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void titleMottoAndTabs() throws Exception {
		login("0", "7");
		Main2Activity m = main();
		// The title shows the family Name as stored, while the motto line puts a fixed caption
		// before the JiaXun value.
		assertEquals("张氏", ((TextView) m.findViewById(R.id.mTv)).getText().toString());
		assertEquals("家族家训：孝悌忠信", ((TextView) m.findViewById(R.id.autoTv)).getText().toString());
		// At start the first tab shows its selected variant.
		assertEquals(R.drawable.bottom11, icon(m, R.id.bottom1));
		m.findViewById(R.id.bottom5).performClick();
		// Idling runs the work the click posted before the icons are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.bottom55, icon(m, R.id.bottom5));
		// Selecting the fifth tab switches it to bottom55 and puts the first tab back to its plain
		// icon.
		assertEquals(R.drawable.bottom1, icon(m, R.id.bottom1));
		assertTrue(m.findViewById(R.id.lay51).isShown());
		m.findViewById(R.id.bottom3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// lay51 sits on the fifth tab, so it is hidden after moving to the third, where the
		// img_right button is visible instead.
		assertFalse(m.findViewById(R.id.lay51).isShown());
		assertEquals(View.VISIBLE, m.findViewById(R.id.img_right).getVisibility());
	}

	@Test
	public void withoutFamilyOnlyTheForumOpens() throws Exception {
		login("2", "-1");
		// Built without main()'s wait on the motto line.
		Main2Activity m = Robolectric.buildActivity(Main2Activity.class).setup().get();
		// With pid "-1" the third tab starts out selected.
		assertEquals(R.drawable.bottom33, icon(m, R.id.bottom3));
		m.findViewById(R.id.bottom5).performClick();
		// The fifth tab launches SeekFamilyActivity instead of switching tabs.
		assertEquals(SeekFamilyActivity.class.getName(),
				shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// Because no switch happened, the third tab keeps its selected icon.
		assertEquals(R.drawable.bottom33, icon(m, R.id.bottom3));
	}

	@Test
	public void backTwiceExits() throws Exception {
		login("0", "7");
		Main2Activity m = main();
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows a toast and leaves the activity running.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press finishes the activity.
		assertTrue(m.isFinishing());
	}

	@Test
	public void helpMenuOpensItsFourScreens() throws Exception {
		login("0", "7");
		Main2Activity m = main();
		m.findViewById(R.id.bottom3).performClick();
		// entries[i] is expected to open screens[i]; add and fam both open AddActivity and differ
		// only in the isF extra.
		int[] entries = { R.id.add, R.id.my, R.id.fam, R.id.xun };
		Class<?>[] screens = { AddActivity.class, UserNoteActivity.class, AddActivity.class, SeekActivity.class };
		for (int i = 0; i < 4; i++) {
			// The menu is opened again on each pass, and its entries are looked up in the newest
			// window.
			m.findViewById(R.id.img_right).performClick();
			List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
			windows.get(windows.size() - 1).findViewById(entries[i]).performClick();
			android.content.Intent next = shadowOf(m).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// isF is true only for the last two entries, i = 2 and 3.
			assertEquals(i >= 2, next.getBooleanExtra("isF", false));
		}
	}

	@Test
	public void updateCheckDownloadsTheNewerApk() throws Exception {
		Store store = login("0", "7");
		// Version 1.2 is newer than the 1.0 the about screen reports, so the check offers a
		// download.
		store.insert("systemconfig", "names", "com.welrinor.pedigree", "Version", "1.2", "Url", StubServer.BASE + "APK/pedigree.apk");
		// The file body is 300 * 1024 = 307200 zero bytes, the length checked at the end.
		store.files.put("apk/pedigree.apk", new byte[300 * 1024]);
		AboutApkActivity a = Robolectric.buildActivity(AboutApkActivity.class).setup().get();
		a.findViewById(R.id.btn_checkv).performClick();
		// The offer dialog appears only after the version reply.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		// repair_ok starts the download; repair_no is then relabelled once the file is saved.
		d.findViewById(com.welrinor.util.R.id.repair_ok).performClick();
		Button install = (Button) d.findViewById(com.welrinor.util.R.id.repair_no);
		waitUntil(() -> install.getText().toString().equals("安装"));
		// The save path is whatever follows the fixed prefix of the last toast.
		String path = ShadowToast.getTextOfLatestToast().substring("保存路径为:".length());
		assertEquals(300 * 1024, new File(path).length());
	}

	@Test
	public void updateCheckSaysLatestWithoutANewerVersion() throws Exception {
		Store store = login("0", "7");
		// Version 1.0 is not newer, so only a toast appears.
		store.insert("systemconfig", "names", "com.welrinor.pedigree", "Version", "1.0", "Url", StubServer.BASE + "APK/pedigree.apk");
		AboutApkActivity a = Robolectric.buildActivity(AboutApkActivity.class).setup().get();
		a.findViewById(R.id.btn_checkv).performClick();
		waitUntil(() -> "当前软件为最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		// No dialog is ever created in this case.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@After
	public void settle() throws Exception {
		// Runs after every test in this class.
		AppHarness.settle();
	}
}

/*
 * Robolectric tests that drive the family-tree screens against the Store that AppHarness.server()
 * returns. After UI actions they check both the text on screen and the rows in that Store. setUp
 * fills the Store with two users, family 5 and their memberships, logs in user 11 through the
 * shared preferences and resets static screen state. Helpers add member rows, start Main2Activity
 * and wait until its JiaPuLayoutView holds a set number of node views. Taps are simulated by
 * drawing the chart and scanning it with pointToPosition. The settle step after each test lets
 * pending replies run out.
 */
package com.welrinor.jiapu;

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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrinor.jiapu.widget.JiaPuLayoutView;
import com.welrinor.jiapu.widget.JpAdapter;
import com.welrinor.pedigee.fragment.PedigreeFragment;
import com.welrinor.pedigree.AllJiapuActivity;
import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.MyPedigreeActivity;
import com.welrinor.pedigree.PlateActivity;
import com.welrinor.pedigree.R;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** The family tree tab of a family head (role "0"), and the personal tree. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyTreeTest {
	/**
	 * store is reassigned by each setUp. chart is moved to AllJiapuActivity's chart in chartMenu
	 * and then moved back.
	 */
	Store store;
	ActivityController<? extends Activity> main;
	JiaPuLayoutView chart;

	@Before
	public void setUp() {
		store = server();
		store.insert("user", "ID", "11", "Account", "13800000001", "PassWord", "111111", "NickName", "族长");
		store.insert("user", "ID", "12", "Account", "13900000002", "PassWord", "222222", "NickName", "李四");
		store.insert("ourfamily", "ID", "5", "Name", "张氏家族", "Leader", "11");
		// Membership roles: user 11 is "0", the head of family 5, and user 12 is "2", a plain
		// member. Tests that act as a member switch the role in the preferences.
		store.insert("ourmember", "MemberShipID", "11", "OurFamilyID", "5", "Role", "0", "ShowName", "族长", "State", "1");
		store.insert("ourmember", "MemberShipID", "12", "OurFamilyID", "5", "Role", "2", "ShowName", "李四", "State", "1");
		// pid "5" and uuid "11" match the ourfamily and user rows above, so the screens load
		// family 5 as user 11.
		sp().edit().putString("username", "13800000001").putString("password", "111111").putString("uuid", "11")
				.putString("pid", "5").putString("role", "0").putString("nickname", "族长")
				.putString("OurFamilyName", "张氏家族").commit();
		// These static fields are set by earlier tests, for example by the centre and sign checks
		// in chartMenu and branchAdmins. They are reset here so that every test starts from the
		// same state.
		JpAdapter.showJpNum = "0";
		JpAdapter.showJiaPuMemId = "0";
		Main2Activity.sign = 0;
		PedigreeFragment.isJiaPu = true;
	}

	/** A member of tree 1 under father, with the record the screens read. */
	String member(String name, String sex, String father, String... more) {
		// Each text field starts blank so that every key the screens read is present. The defaults
		// are tree 1 (JpNum), living (Mark "1"), and SuperId "0" for a first generation.
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String f : new String[] { "Img", "Zibei", "Intro", "Professional", "BirthDate", "BrithPlace", "Address",
				"Phone", "SpouseName", "SBirthDate", "SBrithPlace", "SIntro" }) {
			m.put(f, "");
		}
		m.put("Name", name);
		m.put("Sex", sex);
		m.put("SuperId", father);
		m.put("JpNum", "1");
		m.put("Mark", "1");
		m.put("SMark", "0");
		m.put("Rank", "99");
		m.put("OurFamilyId", "5");
		// Extra values come in key/value pairs, and they can override the defaults. A trailing key
		// without a value is ignored.
		for (int i = 0; i + 1 < more.length; i += 2) {
			m.put(more[i], more[i + 1]);
		}
		return store.insert("family", m).get("ID");
	}

	/** The main screen, once its chart shows n members. */
	Main2Activity start(int n) throws Exception {
		// setup() runs create, start and resume, so the first chart request is already sent before
		// waitChart.
		main = Robolectric.buildActivity(Main2Activity.class).setup();
		chart = (JiaPuLayoutView) main.get().findViewById(R.id.jiapuView);
		waitChart(n);
		return (Main2Activity) main.get();
	}

	/** Back on the screen of the chart (its reloads run), until it shows n members, among them names. */
	void back(int n, String... names) throws Exception {
		// The old count text is cleared first; otherwise waitChart could accept the count left
		// over from before the reload.
		clearCount();
		main.pause().resume();
		waitChart(n, names);
	}

	/** The head count line of the chart (none on the personal tree). */
	TextView count() {
		// The chart's count is in tvs_s when that view exists, otherwise in tv_all. Both are
		// looked up from the root view, and the result is null when neither exists.
		View v = chart.getRootView().findViewById(R.id.tvs_s);
		return (TextView) (v != null ? v : chart.getRootView().findViewById(R.id.tv_all));
	}

	/** Forgets the count shown, so that the next chart's count tells it has been drawn. */
	void clearCount() {
		if (count() != null) {
			count().setText("");
		}
	}

	/**
	 * Waits until every given name has a node, the chart has exactly n child views, and the count
	 * line starts "显示n人,共" (for n = 4, "显示4人,共4人"). The count check is skipped when n is 0 or when
	 * there is no count line.
	 */
	void waitChart(final int n, String... names) throws Exception {
		waitUntil(() -> {
			for (String name : names) {
				if (node(name) == null) {
					return false;
				}
			}
			return chart.getChildCount() == n
					&& (n == 0 || count() == null || count().getText().toString().startsWith("显示" + n + "人,共"));
		});
	}

	/** The node view showing name (null: a node without a name, i.e. none). */
	View node(String name) {
		for (int i = 0; i < chart.getChildCount(); i++) {
			// The first node whose name text equals name is returned, so with duplicate names only
			// the first one is found.
			if (((TextView) chart.getChildAt(i).findViewById(R.id.jiapu_adapter_view_name)).getText().toString().equals(name)) {
				return chart.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * The generation label in tv1, such as "一世" for a first generation.
	 */
	String label(String name) {
		return ((TextView) node(name).findViewById(R.id.tv1)).getText().toString();
	}

	/** The generation and name of the member that the chart marks as the one it is centred on. */
	String marked() {
		for (int i = 0; i < chart.getChildCount(); i++) {
			// The centred node is the one whose layss view has a background. The result reads like
			// "二世 张三".
			if (chart.getChildAt(i).findViewById(R.id.layss).getBackground() != null) {
				return ((TextView) chart.getChildAt(i).findViewById(R.id.tv1)).getText() + " "
						+ ((TextView) chart.getChildAt(i).findViewById(R.id.jiapu_adapter_view_name)).getText();
			}
		}
		return null;
	}

	/** Lays out and draws the screen, as a frame does. */
	void draw() {
		View root = chart.getRootView();
		// A fixed 480×800 measure and layout gives the chart a size, so getWidth, getHeight and
		// pointToPosition work before it is drawn into the bitmap.
		root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A finger tap on the node of name where the chart draws it. */
	void tapNode(String name) {
		assertNotNull(name, node(name));
		int i = chart.indexOfChild(node(name));
		draw();
		// Scans a 10-pixel grid row by row. At the first point that maps to the node's child
		// index, it sends a down event and then an up event there. The test fails if no grid point
		// hits the node.
		for (int y = 0; y < chart.getHeight(); y += 10) {
			for (int x = 0; x < chart.getWidth(); x += 10) {
				if (chart.pointToPosition(x, y) == i) {
					chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
					chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
					return;
				}
			}
		}
		throw new AssertionError(name + " is not on the screen");
	}

	/** The member screen that a tap on name opens, once it has loaded. */
	JiapuInfoActivity tap(String name) throws Exception {
		tapNode(name);
		final JiapuInfoActivity info = next(main.get(), JiapuInfoActivity.class);
		// The member screen counts as loaded once t_beifen ends in "人", for example "第2代，其分支有2人".
		waitUntil(() -> info.t_beifen.getText().toString().endsWith("人"));
		return info;
	}

	static void item(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
	}

	/** From the member screen of of: the add menu's item which, a new member called name, saved. */
	void add(String of, int which, String name) throws Exception {
		JiapuInfoActivity info = tap(of);
		info.findViewById(R.id.layout_add).performClick();
		item(which);
		final JiapuActivity form = next(info, JiapuActivity.class);
		form.etName.setText(name);
		form.findViewById(R.id.mem_confirm).performClick();
		waitUntil(() -> form.isFinishing());
	}

	@Test
	public void viewTheTree() throws Exception {
		String root = member("张大", "男", "0");
		String er = member("张二", "男", root);
		// Mark "2" makes the daughter deceased. The centre pixel of her node's background is
		// checked below.
		member("张三妹", "女", root, "Mark", "2");
		member("张四", "男", er);
		start(4);
		assertEquals("显示4人,共4人", ((TextView) main.get().findViewById(R.id.tvs_s)).getText().toString());
		assertEquals("一世", label("张大"));
		assertEquals("二世", label("张三妹"));
		assertEquals("三世", label("张四"));
		draw();
		// A son's node sits in its father's column and lower down, and the daughter's node is to
		// the right of her nephew 张四.
		assertEquals(node("张二").getLeft(), node("张四").getLeft());
		assertTrue(node("张四").getTop() > node("张二").getTop());
		assertTrue(node("张三妹").getLeft() > node("张四").getLeft());
		Bitmap deceasedWoman = ((BitmapDrawable) node("张三妹").getBackground()).getBitmap();
		assertEquals(Color.rgb(0xA3, 0x94, 0x88), deceasedWoman.getPixel(deceasedWoman.getWidth() / 2, deceasedWoman.getHeight() / 2));

		JiapuInfoActivity info = tap("张二");
		assertEquals("张二", info.etName.getText().toString());
		// The branch of 张二 has two people, 张二 and 张四, and one son.
		assertEquals("第2代，其分支有2人", info.t_beifen.getText().toString());
		assertEquals("1子0女", info.t_sons.getText().toString());

		// a pinch: the nodes of one frame are all drawn at the same zoom
		pinch();
		draw();
		assertEquals(screenLeft("张二"), screenLeft("张四"));
	}

	/** Two fingers on the chart, moved apart. */
	void pinch() {
		// Pointer 0 goes down at x=100 and pointer 1 at x=200, 100 px apart. The move puts them at
		// 80 and 240, 160 px apart, so they spread out by a factor of 1.6.
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		// ACTION_POINTER_DOWN combined with index 1 in the pointer bits means the second pointer
		// goes down.
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300, 200, 300));
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 300, 240, 300));
	}

	static MotionEvent touch(int action, float... xy) {
		// xy holds one x,y pair per pointer, and each pointer's id is its index in that list.
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < p.length; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, p.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Where the last frame drew the left edge of the node of name. */
	int screenLeft(String name) {
		int i = chart.indexOfChild(node(name));
		// Columns are scanned from the left, so the first x that hits the node's index is its
		// leftmost drawn column.
		for (int x = 0; x < chart.getWidth(); x++) {
			for (int y = 0; y < chart.getHeight(); y += 2) {
				if (chart.pointToPosition(x, y) == i) {
					return x;
				}
			}
		}
		throw new AssertionError(name + " is not on the screen");
	}

	@Test
	public void addAndEditMembers() throws Exception {
		// An empty tree shows no nodes, and addJiapu becomes visible. A save with an empty name is
		// refused with a toast, and the form stays open.
		start(0);
		ImageView addFirst = (ImageView) main.get().findViewById(R.id.addJiapu);
		waitUntil(() -> addFirst.getVisibility() == View.VISIBLE);
		addFirst.performClick();
		final JiapuActivity first = next(main.get(), JiapuActivity.class);
		first.findViewById(R.id.mem_confirm).performClick();
		assertEquals("名称不可为空", ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
		first.etName.setText("张大");
		first.findViewById(R.id.mem_confirm).performClick();
		waitUntil(() -> first.isFinishing());
		String root = store.first("family", "Name", "张大").get("ID");
		// A first-generation member is saved with SuperId "0".
		assertEquals("0", store.first("family", "Name", "张大").get("SuperId"));
		back(1);

		add("张大", 1, "张二");
		back(2, "张二");
		add("张二", 0, "张三");
		back(3, "张三");
		add("张大", 2, "张祖");
		back(4, "张祖");
		assertEquals(root, store.first("family", "Name", "张二").get("SuperId"));
		assertEquals(root, store.first("family", "Name", "张三").get("SuperId"));
		assertEquals(store.first("family", "Name", "张祖").get("ID"), store.first("family", "Name", "张大").get("SuperId"));
		assertEquals("一世", label("张祖"));
		assertEquals("三世", label("张三"));

		// edit 张二: a phone number and a photo from the gallery, uploaded with the record
		JiapuInfoActivity info = tap("张二");
		info.findViewById(R.id.layout_info).performClick();
		final JiapuActivity form = next(info, JiapuActivity.class);
		waitUntil(() -> form.etName.getText().toString().equals("张二"));
		form.t_phone.setText("13700000000");
		// The fake gallery holds an 80×40 PNG. The pick result is a content URI under the
		// authority Gallery is registered with, and Gallery.query answers it with the file's path.
		Gallery.picture(80, 40);
		form.onImg(null);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://tree.gallery/1")));
		form.findViewById(R.id.mem_confirm).performClick();
		waitUntil(() -> form.isFinishing());
		Map<String, String> er = store.first("family", "Name", "张二");
		assertEquals("13700000000", er.get("Phone"));
		// Uploaded files are stored under the family id, "5/", plus the lower-cased Img value.
		assertNotNull(store.files.get("5/" + er.get("Img").toLowerCase()));
		back(4);
		// The head picture must end up twice as wide as it is tall, matching the 80×40 source.
		// This shows that the uploaded picture is the one displayed.
		waitUntil(() -> {
			Drawable d = ((ImageView) node("张二").findViewById(R.id.jiapu_adapter_view_headpic)).getDrawable();
			return d.getIntrinsicWidth() == 2 * d.getIntrinsicHeight();
		});
	}

	@Test
	public void aMemberViewsARecordReadOnly() throws Exception {
		// As member 12 with role "2", the add, delete and branch menus are hidden, and the record
		// opens read-only in Jiapu2Activity.
		sp().edit().putString("role", "2").putString("username", "13900000002").commit();
		String root = member("张大", "男", "0");
		member("张二", "男", root, "Phone", "13812345678", "Zibei", "德", "Mark", "2");
		start(2);
		JiapuInfoActivity info = tap("张二");
		assertEquals(View.GONE, info.findViewById(R.id.layout_add).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.layout_deletl).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.layout_r).getVisibility());
		info.findViewById(R.id.layout_info).performClick();
		final Jiapu2Activity record = next(info, Jiapu2Activity.class);
		waitUntil(() -> texts(record).contains("13812345678"));
		assertTrue(texts(record).contains("德\n"));
		// Mark "2" is shown as "死亡".
		assertTrue(texts(record).contains("死亡\n"));
		assertEquals("返　　回", record.btn_confirm.getText().toString());
	}

	@Test
	public void aMemberCannotAddTheFirstGeneration() throws Exception {
		sp().edit().putString("role", "2").putString("username", "13900000002").commit();
		start(0);
		ImageView addFirst = (ImageView) main.get().findViewById(R.id.addJiapu);
		waitUntil(() -> addFirst.getVisibility() == View.VISIBLE);
		addFirst.performClick();
		JiapuActivity form = next(main.get(), JiapuActivity.class);
		assertEquals("返　　回", form.btn_confirm.getText().toString());
	}

	@Test
	public void leavingBeforeTheChartArrives() throws Exception {
		member("张大", "男", "0");
		start(1);
		synchronized (store) { // the server answers once the screen is gone
			// sign is set to 1 before the resume, so the reload that fails to arrive in time is
			// the one for the sign 1 path.
			Main2Activity.sign = 1;
			main.pause().resume();
			main.pause().stop().destroy();
		}
		AppHarness.settle(); // the chart's reply reaches the tab that has left its screen
	}

	@Test
	public void deleteCentreAndStartPosition() throws Exception {
		String root = member("张大", "男", "0");
		String er = member("张二", "男", root);
		member("张三", "男", root);
		member("张四", "男", er);
		start(4);
		// The first-generation member 张大 cannot be deleted; its delete entry is hidden.
		assertEquals(View.GONE, tap("张大").findViewById(R.id.layout_deletl).getVisibility());

		JiapuInfoActivity info = tap("张四");
		info.findViewById(R.id.layout_deletl).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> info.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(store.first("family", "Name", "张四"));
		back(3);

		// layout_to centres the chart on 张三, and after the reload the marked node is 张三.
		tap("张三").findViewById(R.id.layout_to).performClick();
		back(3);
		waitUntil(() -> "二世 张三".equals(marked()));

		tap("张二").findViewById(R.id.layout_dw).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// showJiaPuMemId is cleared before a new main screen is built, so the centre on 张二 can
		// only come from the start position that layout_dw saved.
		JpAdapter.showJiaPuMemId = "0";
		start(3);
		waitUntil(() -> "二世 张二".equals(marked()));
		main.get().findViewById(R.id.img_zz).performClick();
		assertEquals("图谱初始定位：张二(点击清除)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
		item(3); // the chart from the first generation again
		// Clearing the start position empties the "DW" preference.
		assertEquals("", sp().getString("DW", ""));
		waitUntil(() -> "一世 张大".equals(marked()));
	}

	@Test
	public void aBranchAdminsBranchIsNotDeleted() throws Exception {
		String root = member("张大", "男", "0");
		String san = member("张三", "男", root);
		// User 12 manages the branch of 张三 through an oftm row, so deleting 张三 is refused and the
		// row remains.
		store.insert("oftm", "ID", "1", "Id", "1", "MemberShipID", "12", "OurFamilyTreeId", san, "OurFamilyId", "5", "ReMark", "");
		start(2);
		tap("张三").findViewById(R.id.layout_deletl).performClick();
		assertEquals("请先删除其图谱支系管理员再进行删除",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNotNull(store.first("family", "Name", "张三"));
	}

	@Test
	public void cutShowAndPasteABranch() throws Exception {
		String root = member("张大", "男", "0");
		String er = member("张二", "男", root);
		String wu = member("张五", "男", root);
		member("张四", "男", er);
		start(4);
		JiapuInfoActivity info = tap("张二");
		info.findViewById(R.id.layout_r).performClick();
		// Menu item 2 cuts the branch: 张二 gets SuperId "-2", and the chart drops 张二 and 张四,
		// leaving 2 nodes.
		item(2);
		waitUntil(() -> info.isFinishing());
		assertEquals("-2", store.first("family", "Name", "张二").get("SuperId"));
		back(2);

		// btn_dian switches to the clipboard. Picking its first entry, "张二支系", shows that branch
		// (2 nodes), titles the screen "剪切板", and the button then reads "图谱".
		TextView dian = (TextView) main.get().findViewById(R.id.btn_dian);
		dian.performClick();
		PlateActivity plate = next(main.get(), PlateActivity.class);
		waitUntil(() -> texts(plate).contains("张二支系"));
		((ListView) plate.findViewById(R.id.lv_plate)).performItemClick(null, 0, 0);
		assertTrue(plate.isFinishing());
		back(2, "张四");
		assertEquals("剪切板", ((TextView) main.get().findViewById(R.id.tv_v)).getText().toString());
		assertEquals("图谱", dian.getText().toString());

		clearCount();
		// A second tap returns to the tree, which now has only 张大 and 张五.
		dian.performClick();
		waitChart(2, "张五");
		JiapuInfoActivity target = tap("张五");
		target.findViewById(R.id.layout_r).performClick();
		// Menu item 1 pastes a clipboard branch under the tapped member, and the neutral button
		// confirms it. 张二 then hangs under 张五 as the third generation.
		item(1);
		PlateActivity paste = next(target, PlateActivity.class);
		waitUntil(() -> texts(paste).contains("张二支系"));
		((ListView) paste.findViewById(R.id.lv_plate)).performItemClick(null, 0, 0);
		button(DialogInterface.BUTTON_NEUTRAL);
		waitUntil(() -> paste.isFinishing());
		assertEquals(wu, store.first("family", "Name", "张二").get("SuperId"));
		back(4);
		assertEquals("三世", label("张二"));
	}

	/** The name search of img_cx with text, sent. */
	void search(String text) {
		main.get().findViewById(R.id.img_cx).performClick();
		item(0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's text field is found by searching its decor view, because the dialog offers
		// no direct reference to it.
		findEdit(d.getWindow().getDecorView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * A depth-first search that returns the first EditText found, or null if there is none.
	 */
	static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	@Test
	public void searchByName() throws Exception {
		String root = member("张大", "男", "0");
		String wu = member("张五", "男", root);
		member("张明", "男", root);
		String ming2 = member("张明", "男", wu);
		String liang = member("张亮", "男", wu);
		// JpNum "2" puts 王一 in a second tree, so the first chart shows the 5 members of tree 1.
		member("王一", "男", "0", "JpNum", "2");
		start(5);
		search("亮");
		waitUntil(() -> "三世 张亮".equals(marked()));
		// With a single hit, the chart centres on that member at once, and "DW" is saved as id +
		// "&&&1&&&:" + name.
		assertEquals(liang + "&&&1&&&:张亮", sp().getString("DW", ""));

		search("张明");
		// Two members are named 张明, so a choice dialog lists both. Item 1 is the one whose father
		// is 张五.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 2);
		assertEquals("姓名：张明(父：张五)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]);
		item(1);
		waitUntil(() -> "三世 张明".equals(marked()));
		assertEquals(ming2 + "&&&1&&&:张明", sp().getString("DW", ""));

		// a single hit in another tree: the first generation shown next is that tree's
		search("王一");
		waitUntil(() -> "一世 王一".equals(marked()));
		clearCount();
		main.get().findViewById(R.id.img_zz).performClick();
		// Item 3 restarts from the first generation, and that is now 王一's tree, so the chart shows
		// a single node.
		item(3);
		waitChart(1, "王一");
	}

	@Test
	public void statistics() throws Exception {
		String root = member("张大", "男", "0", "Zibei", "德");
		member("张二", "男", root, "Zibei", "仁");
		member("张三", "男", root, "Zibei", "仁", "Mark", "2");
		// Marks 1, 1, 2 and 0 give "不详1人，健在2人，死亡1人", with 0 read as unknown and 2 as deceased. The
		// second generation holds 张二, 张三 and 张妹, 3 people, and two of them have the zibei 仁.
		member("张妹", "女", root, "Mark", "0");
		CountActivity count = Robolectric.setupActivity(CountActivity.class);
		waitUntil(() -> count.markResult.getText().length() > 0 && count.sexResult.getText().length() > 0);
		assertEquals("男3人，女1人", count.sexResult.getText().toString());
		assertEquals("不详1人，健在2人，死亡1人", count.markResult.getText().toString());
		count.zibeiInput.setText("仁");
		count.onC0(null);
		count.generationInput.setText("2");
		count.onC1(null);
		waitUntil(() -> count.rowsResult.getText().length() > 0 && count.zibeiResult.getText().length() > 0);
		assertEquals("字辈为“仁”的共2人", count.zibeiResult.getText().toString());
		assertEquals("第2世共3人", count.rowsResult.getText().toString());

		// A generation of 0 is cleared at once with a range toast. A 12-digit number is left in
		// the field as typed.
		count.generationInput.setText("0");
		assertEquals("", count.generationInput.getText().toString());
		assertEquals("请输入范围在1-100之间的整数", ShadowToast.getTextOfLatestToast());
		count.generationInput.setText("123456789012");
		assertEquals("123456789012", count.generationInput.getText().toString());
	}

	@Test
	public void branchAdmins() throws Exception {
		String root = member("张大", "男", "0");
		String er = member("张二", "男", root);
		start(2);
		JiapuInfoActivity info = tap("张二");
		info.findViewById(R.id.layout_r).performClick();
		// Menu item 0 opens the list of branch admins, where the family head is always listed.
		// tv_add then offers members, and the first one, user 12, is confirmed as admin of 张二's
		// branch.
		item(0);
		final RoleActivity roles = next(info, RoleActivity.class);
		waitUntil(() -> roles.adapter != null);
		assertTrue(texts(roles).contains("族长(13800000001)\n家族族长"));
		roles.findViewById(R.id.tv_add).performClick();
		final SetRoleActivity set = next(roles, SetRoleActivity.class);
		waitUntil(() -> set.myAdadpter != null);
		set.lv.performItemClick(null, 0, 0);
		button(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> set.isFinishing());
		assertEquals(er, store.first("oftm", "MemberShipID", "12").get("OurFamilyTreeId"));

		// the same member again: refused
		final SetRoleActivity again = Robolectric.buildActivity(SetRoleActivity.class, set.getIntent()).setup().get();
		waitUntil(() -> again.myAdadpter != null);
		again.lv.performItemClick(null, 0, 0);
		assertEquals("该账号已是图谱某支系管理员，不可再次设置",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, store.table("oftm").size());

		ShowRoleActivity show = Robolectric.setupActivity(ShowRoleActivity.class);
		assertTrue(texts(show).contains("李四(13900000002)\n族谱支系张二(父亲：张大)的管理员"));
		((ListView) show.findViewById(R.id.lv_showrole)).performItemClick(null, 0, 0);
		// Item 0 sets the chart centre to the admin's branch and closes the screen. Item 1, after
		// confirmation, deletes the admin, and the empty-list toast follows.
		item(0);
		assertEquals(er, JpAdapter.showJiaPuMemId);
		assertTrue(show.isFinishing());

		final ShowRoleActivity del = Robolectric.setupActivity(ShowRoleActivity.class);
		((ListView) del.findViewById(R.id.lv_showrole)).performItemClick(null, 0, 0);
		item(1);
		button(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> "暂无图谱支系管理员数据！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(store.table("oftm").isEmpty());
	}

	@Test
	public void branchAdminScreensBeforeTheirListsArrive() throws Exception {
		String root = member("张大", "男", "0");
		member("张二", "男", root);
		start(2);
		JiapuInfoActivity info = tap("张二");
		info.findViewById(R.id.layout_r).performClick();
		item(0);
		Intent toRoles = shadowOf(info).getNextStartedActivity();
		final RoleActivity roles;
		final SetRoleActivity set;
		// While the store is locked, both screens are built, a search is typed and cleared, and
		// SetRoleActivity's cancelled result is delivered. All of this happens before any list
		// reply arrives, and the lists must still appear afterwards.
		synchronized (store) { // the server answers after the user has acted
			roles = Robolectric.buildActivity(RoleActivity.class, toRoles).setup().get();
			roles.findViewById(R.id.tv_add).performClick();
			Intent toSet = shadowOf(roles).getNextStartedActivity();
			set = Robolectric.buildActivity(SetRoleActivity.class, toSet).setup().get();
			set.query.setText("李");
			set.clearSearch.performClick();
			shadowOf(roles).receiveResult(toSet, Activity.RESULT_CANCELED, null);
		}
		waitUntil(() -> roles.adapter != null && set.myAdadpter != null);
		assertTrue(texts(set).contains("李四(13900000002)"));
	}

	@Test
	public void searchAfterDeletingABranchAdmin() throws Exception {
		store.insert("user", "ID", "13", "Account", "13700000003", "PassWord", "333333", "NickName", "王五");
		String root = member("张大", "男", "0");
		String er = member("张二", "男", root);
		String san = member("张三", "男", root);
		store.insert("oftm", "ID", "1", "Id", "1", "MemberShipID", "12", "OurFamilyTreeId", er, "OurFamilyId", "5", "ReMark", "");
		store.insert("oftm", "ID", "2", "Id", "2", "MemberShipID", "13", "OurFamilyTreeId", san, "OurFamilyId", "5", "ReMark", "");
		start(3);
		// The main screen stores the admin list in the "JiaPuRole" preference. The test waits
		// until user 13 (王五) is in it.
		waitUntil(() -> sp().getString("JiaPuRole", "").contains("王五"));
		final ShowRoleActivity show = Robolectric.setupActivity(ShowRoleActivity.class);
		final ListView lv = (ListView) show.findViewById(R.id.lv_showrole);
		lv.performItemClick(null, 0, 0);
		item(1);
		button(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		((EditText) show.findViewById(R.id.ed_query)).setText("李四");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void chartMenu() throws Exception {
		// A chain of seven generations in tree 1, plus 王一 in tree 2. The main chart holds 6 node
		// views, while AllJiapuActivity shows all 7.
		String id = member("张一", "男", "0");
		for (String name : new String[] { "张二", "张三", "张四", "张五", "张六", "张七" }) {
			id = member(name, "男", id);
		}
		member("王一", "男", "0", "JpNum", "2");
		Main2Activity m = start(6);
		assertNotNull(node("张一").findViewById(R.id.jiapu_adapter_view_headpic));
		m.findViewById(R.id.img_zz).performClick();
		// Menu item 1 hides the head pictures: the node views no longer contain a headpic view.
		item(1);
		waitUntil(() -> chart.getChildCount() == 6 && node("张一").findViewById(R.id.jiapu_adapter_view_headpic) == null);

		m.findViewById(R.id.img_zz).performClick();
		item(2);
		AllJiapuActivity all = next(m, AllJiapuActivity.class);
		chart = (JiaPuLayoutView) all.findViewById(R.id.jiapuView);
		waitChart(7);
		assertEquals("七世", label("张七"));
		// A tap in the all-generations chart centres the main chart on that member, sets sign to 1
		// and closes the screen.
		tapNode("张二");
		assertEquals(store.first("family", "Name", "张二").get("ID"), JpAdapter.showJiaPuMemId);
		assertEquals(1, Main2Activity.sign);
		assertTrue(all.isFinishing());

		chart = (JiaPuLayoutView) m.findViewById(R.id.jiapuView);
		m.findViewById(R.id.img_zz).performClick();
		// Menu item 4 lists the trees by their first generation, and picking 王一's entry shows that
		// one-node tree.
		item(4);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 2);
		assertEquals("第一代为：王一的分支<点击展示其图谱>", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]);
		item(1);
		waitChart(1, "王一");
	}

	@Test
	public void personalTree() throws Exception {
		// The personal tree works on the myfamily table, and a tap on a node opens its menu right
		// away. Item 2 adds a child, item 0 edits the member, and item 3 deletes it.
		main = Robolectric.buildActivity(MyPedigreeActivity.class).setup();
		chart = (JiaPuLayoutView) main.get().findViewById(R.id.jiapuView);
		View add = main.get().findViewById(R.id.addJiapu);
		waitUntil(() -> add.getVisibility() == View.VISIBLE);
		add.performClick();
		final MyJiapuActivity first = next(main.get(), MyJiapuActivity.class);
		first.etName.setText("我爷爷");
		first.findViewById(R.id.mem_confirm).performClick();
		waitUntil(() -> first.isFinishing());
		back(1);

		tapNode("我爷爷");
		item(2);
		final MyJiapuActivity child = next(main.get(), MyJiapuActivity.class);
		child.etName.setText("我爸爸");
		child.findViewById(R.id.mem_confirm).performClick();
		waitUntil(() -> child.isFinishing());
		assertEquals(store.first("myfamily", "Name", "我爷爷").get("ID"), store.first("myfamily", "Name", "我爸爸").get("SuperId"));
		back(2, "我爸爸");
		assertEquals("二世", label("我爸爸"));

		tapNode("我爸爸");
		item(0);
		final MyJiapuActivity edit = next(main.get(), MyJiapuActivity.class);
		waitUntil(() -> edit.etName.getText().toString().equals("我爸爸"));
		edit.t_phone.setText("13600000000");
		edit.findViewById(R.id.mem_confirm).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals("13600000000", store.first("myfamily", "Name", "我爸爸").get("Phone"));

		tapNode("我爸爸");
		item(3);
		waitUntil(() -> store.first("myfamily", "Name", "我爸爸") == null);
		waitChart(1);
	}

	/** The gallery: answers a pick with one picture file, as MediaStore does. */
	public static class Gallery extends ContentProvider {
		static File file;

		static void picture(int w, int h) throws Exception {
			Robolectric.buildContentProvider(Gallery.class).create("tree.gallery");
			file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file.getAbsolutePath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void settle() throws Exception {
		AppHarness.settle();
	}
}

/*
 * Robolectric tests of the family migration map. Each test seeds the stub server's store with user
 * u1, a logged-in member of family 7, and with migratemap rows. It then opens the map screen or
 * one of its editor activities, drives it with taps and picker results, and checks both the
 * BaiduMap overlays and the rows saved in the store. Helpers find a marker or line by matching
 * overlay coordinates against the first row with a given title: LatLngX is the latitude and
 * LatLngY the longitude. Editors that need a location start MapActivity for a result; pick() runs
 * that picker and hands its result back before the editor's onSure.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.pelsalio.sqlite.Moyu;
import com.welrinor.migratemapnet.GeometryActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The family migration map (points, routes, add, edit, delete, tree list). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MigrationMapTest {
	/**
	 * Comes fresh from server() before each test; tests both seed it and read back what the app
	 * saved.
	 */
	Store store;
	/**
	 * Set by openMap, so it stays null in tests that never open the map through the main screen.
	 */
	ActivityController<JmapActivity> jmap;
	/**
	 * Read by marker() and line(); in mapLeftWhileLoading it holds the map of an activity that has
	 * already been destroyed.
	 */
	BaiduMap map;

	@Before
	public void setUp() {
		store = server();
		// The preferences below log u1 in with pid 7, so pointsAndRoutes expects a row of family 8
		// to stay off the map.
		store.insert("user", "ID", "u1", "Account", "13800000001", "NickName", "张三");
		store.insert("ourfamily", "ID", "7", "Name", "张氏", "JiaXun", "耕读传家");
		store.insert("ourmember", "MemberShipID", "u1", "OurFamilyID", "7", "Role", "0", "State", "1");
		sp().edit().putString("username", "13800000001").putString("uuid", "u1").putString("pid", "7")
				.putString("role", "0").putString("nickname", "张三").putString("ShowName", "张氏").commit();
		// Places is static, so clearing it keeps a place added by an earlier test (such as 中牟) out
		// of this one; 郑州 and 洛阳 give the picker known coordinates.
		Places.clear();
		Places.add("郑州", "郑州市", "金水区", 34.76, 113.65);
		Places.add("洛阳", "洛阳市", "老城区", 34.68, 112.45);
		// A fixed device position for the location client, so locating never depends on the host
		// machine.
		LocationClient.setPosition(new BDLocation(34.03, 113.85, "河南省许昌市"));
	}

	/**
	 * Returns the ID the store gave the new row; the tests use MarkID 0 for an origin and -1 for a
	 * point moved from the row whose ID is in Supers.
	 */
	String point(String title, String x, String y, String markId, String supers) {
		return store.insert("migratemap", "Title", title, "Contents", title + "的概述", "Times", "1900年", "LatLngX", x,
				"LatLngY", y, "MarkID", markId, "Supers", supers, "OurFamilyId", "7").get("ID");
	}

	/** The family map opened from the main screen (我 → 家谱地图), once it shows {@code title}. */
	void openMap(String title) throws Exception {
		ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class).setup();
		main.get().onBottom(main.get().findViewById(R.id.bottom5));
		// Idled so that what the tab switch posted has run before lay999 is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.get().findViewById(R.id.lay999).performClick();
		Intent i = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(JmapActivity.class.getName(), i.getComponent().getClassName());
		jmap = Robolectric.buildActivity(JmapActivity.class, i).setup();
		map = ((MapView) jmap.get().findViewById(R.id.bmapView)).getMap();
		shown(title);
	}

	void shown(final String title) throws Exception {
		// A null title returns at once, for a map that is expected to stay empty.
		waitUntil(() -> title == null || marker(title) != null);
	}

	/**
	 * Returns null when no row has this title or no marker sits at its position, which tests use
	 * to assert that a point is not drawn.
	 */
	Marker marker(String title) {
		Map<String, String> p = store.first("migratemap", "Title", title);
		for (Overlay o : map.getOverlays()) {
			if (p != null && o instanceof Marker && at(((Marker) o).getPosition(), p)) {
				return (Marker) o;
			}
		}
		return null;
	}

	static boolean at(LatLng l, Map<String, String> p) {
		// Compared exactly, with no tolerance: a marker drawn even slightly off its row's
		// coordinates does not match.
		return l.latitude == Double.parseDouble(p.get("LatLngX")) && l.longitude == Double.parseDouble(p.get("LatLngY"));
	}

	/** Whether a line joins the point {@code from} to the point {@code to}. */
	boolean line(String from, String to) {
		// Direction matters: only a polyline whose first point is at from counts, and to may be
		// any later point. In pointsAndRoutes, line(郑州, 开封) holds while line(西安, 开封) does not,
		// since 西安 is two steps from 开封.
		Map<String, String> a = store.first("migratemap", "Title", from);
		Map<String, String> b = store.first("migratemap", "Title", to);
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline && at(((Polyline) o).getPoints().get(0), a)) {
				for (LatLng l : ((Polyline) o).getPoints()) {
					if (at(l, b)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Taps the point's marker and then a button of its info window. */
	void infoButton(String title, int id) {
		// The info window is read only after the click is reported as handled, since the window
		// belongs to the clicked marker.
		assertTrue(map.performMarkerClick(marker(title)));
		map.getInfoWindow().getView().findViewById(id).performClick();
	}

	/** Picks on MapActivity (started for a result by {@code from}); {@code pan}: moves the map there first. */
	void pick(Activity from, LatLng pan) throws Exception {
		// Its intent is kept so that the result can be delivered against it.
		ShadowActivity.IntentForResult toMap = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(MapActivity.class.getName(), toMap.intent.getComponent().getClassName());
		// Reset before the picker is built so that an earlier toast cannot end the wait at once.
		// The wait ends when the label reads "…附近" or the picker shows a toast.
		ShadowToast.reset();
		final MapActivity picker = Robolectric.buildActivity(MapActivity.class, toMap.intent).setup().get();
		final TextView label = (TextView) picker.findViewById(R.id.tv_address);
		waitUntil(() -> label.getText().toString().endsWith("附近") || ShadowToast.getLatestToast() != null);
		if (pan != null) {
			((MapView) picker.findViewById(R.id.bmapView)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(pan));
		}
		// Without a pan, the confirmed point is where the picker settled: addNewOrigin expects
		// 34.68 (the seeded 洛阳) and editPoint 34.76 (郑州).
		picker.onSure(null);
		// Passes the picker's result code and intent to from, as a real return to it would.
		shadowOf(from).receiveResult(toMap.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static void fill(Activity a, String title, String time, String info) {
		((EditText) a.findViewById(R.id.ed_end)).setText(title);
		((EditText) a.findViewById(R.id.ed_time)).setText(time);
		((EditText) a.findViewById(R.id.ed_info)).setText(info);
	}

	@Test
	public void pointsAndRoutes() throws Exception {
		// 开封 is an origin, 郑州 moved from it and 西安 from 郑州; 别家 belongs to family 8.
		String a = point("开封", "34.79", "114.35", "0", "12345678");
		String b = point("郑州", "34.76", "113.65", "-1", a);
		point("西安", "34.34", "108.94", "-1", b);
		store.insert("migratemap", "Title", "别家", "LatLngX", "30", "LatLngY", "120", "MarkID", "0", "Supers", "1",
				"OurFamilyId", "8");
		// Waits for 西安, the end of the chain.
		openMap("西安");
		assertEquals(R.drawable.marks, marker("开封").getIcon().getResourceId());
		assertEquals(R.drawable.marka, marker("郑州").getIcon().getResourceId());
		assertEquals(R.drawable.marka, marker("西安").getIcon().getResourceId());
		assertTrue(marker("别家") == null);
		assertTrue(line("郑州", "开封") && line("西安", "郑州"));
		assertFalse(line("西安", "开封"));

		// The info window shows the title, the Times and the Contents that point() wrote.
		assertTrue(map.performMarkerClick(marker("郑州")));
		String shown = texts(jmap.get());
		assertTrue(shown.contains("地址：郑州\n时间：1900年\n概述:郑州的概述"));
	}

	@Test
	public void addNewOrigin() throws Exception {
		// The map starts empty, so openMap waits for no marker.
		openMap(null);
		jmap.get().findViewById(R.id.button1).performClick();
		MarkeActivity marke = next(jmap.get(), MarkeActivity.class);
		fill(marke, "洛阳", "明初", "自洛阳迁出");
		marke.findViewById(R.id.btn_map).performClick();
		pick(marke, null);
		assertEquals("地图选点(已选取)", ((Button) marke.findViewById(R.id.btn_map)).getText().toString());
		marke.onSure(null);
		waitUntil(() -> marke.isFinishing());
		// The saved row is an origin, placed at the seeded 洛阳 place.
		Map<String, String> p = store.first("migratemap", "Title", "洛阳");
		assertEquals("0", p.get("MarkID"));
		assertEquals("34.68", p.get("LatLngX"));
		assertEquals("自洛阳迁出", p.get("Contents"));

		// Pause and resume make the map load again, which draws the new point.
		jmap.pause().resume();
		shown("洛阳");
		assertEquals(R.drawable.marks, marker("洛阳").getIcon().getResourceId());
	}

	@Test
	public void emptyTitleRefused() throws Exception {
		// Saved with neither a title nor a picked point.
		MarkeActivity marke = Robolectric.buildActivity(MarkeActivity.class).setup().get();
		marke.onSure(null);
		assertEquals("地址名称与选点不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(marke.isFinishing());
		assertTrue(store.table("migratemap").isEmpty());
	}

	@Test
	public void addMovedFromPoint() throws Exception {
		String a = point("开封", "34.79", "114.35", "0", "12345678");
		openMap("开封");
		// The btn_cancel of 开封's info window opens the add screen with 开封 as its start.
		infoButton("开封", R.id.btn_cancel);
		AddMarkeActivity add = next(jmap.get(), AddMarkeActivity.class);
		assertEquals("开封", ((TextView) add.findViewById(R.id.tv_start)).getText().toString());
		fill(add, "新郑", "清末", "逃荒");
		add.findViewById(R.id.btn_map).performClick();
		pick(add, new LatLng(34.40, 113.74));
		add.onSure(null);
		waitUntil(() -> add.isFinishing());
		Map<String, String> p = store.first("migratemap", "Title", "新郑");
		assertEquals(a, p.get("Supers"));
		assertEquals("-1", p.get("MarkID"));

		jmap.pause().resume();
		shown("新郑");
		assertEquals(R.drawable.marka, marker("新郑").getIcon().getResourceId());
		assertTrue(line("新郑", "开封"));

		// Second part: MarkeActivity picks its start from the sp_start spinner, which holds 3
		// entries once both points have loaded. Entry 1 is chosen, and the saved Supers must be
		// 开封's ID.
		jmap.get().findViewById(R.id.button1).performClick();
		ActivityController<MarkeActivity> c = Robolectric.buildActivity(MarkeActivity.class, shadowOf(jmap.get()).getNextStartedActivity()).setup();
		final MarkeActivity marke = c.get();
		final Spinner from = (Spinner) marke.findViewById(R.id.sp_start);
		waitUntil(() -> from.getAdapter() != null && from.getAdapter().getCount() == 3);
		from.setSelection(1);
		fill(marke, "郑州", "民国", "经商");
		marke.findViewById(R.id.btn_map).performClick();
		// Paused before the picker and resumed after it, as a trip to another screen would do. The
		// resume replaces the spinner's adapter, yet the save must still use the start chosen
		// before it.
		c.pause();
		pick(marke, null);
		final Object before = from.getAdapter();
		c.resume();
		waitUntil(() -> from.getAdapter() != before);
		marke.onSure(null);
		waitUntil(() -> marke.isFinishing());
		assertEquals(a, store.first("migratemap", "Title", "郑州").get("Supers"));
	}

	@Test
	public void editPoint() throws Exception {
		String a = point("开封", "34.79", "114.35", "0", "12345678");
		String b = point("郑县", "34.70", "113.60", "-1", a);
		openMap("郑县");
		infoButton("郑县", R.id.btn_edit);
		ChangeMarkeActivity change = next(jmap.get(), ChangeMarkeActivity.class);
		assertEquals("开封", ((TextView) change.findViewById(R.id.tv_start_name)).getText().toString());
		((EditText) change.findViewById(R.id.ed_end)).setText("郑州");
		change.findViewById(R.id.btn_map).performClick();
		pick(change, null);
		change.onSure(null);
		waitUntil(() -> change.isFinishing());
		Map<String, String> p = store.first("migratemap", "ID", b);
		assertEquals("郑州", p.get("Title"));
		assertEquals("34.76", p.get("LatLngX"));
		assertEquals(a, p.get("Supers"));
	}

	@Test
	public void deleteRefusedWhileBranches() throws Exception {
		String a = point("开封", "34.79", "114.35", "0", "12345678");
		point("郑州", "34.76", "113.65", "-1", a);
		openMap("郑州");
		// 开封 still has 郑州 as a branch, so its delete is refused with a toast and both rows stay.
		// 郑州 has none, so it goes, and the map is redrawn with 开封 alone.
		infoButton("开封", R.id.btn_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowToast.showedToast("请先删除其支系"));
		assertEquals(2, store.table("migratemap").size());

		infoButton("郑州", R.id.btn_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> store.table("migratemap").size() == 1 && marker("开封") != null);
		assertTrue(store.first("migratemap", "Title", "郑州") == null);
	}

	@Test
	public void treeList() throws Exception {
		// Two trees: 开封 → 郑州 → 西安, and 福州 on its own.
		String a = point("开封", "34.79", "114.35", "0", "12345678");
		String b = point("郑州", "34.76", "113.65", "-1", a);
		point("西安", "34.34", "108.94", "-1", b);
		point("福州", "26.08", "119.30", "0", "87654321");
		openMap("福州");
		ViewGroup menu = (ViewGroup) jmap.get().findViewById(R.id.id_menu);
		// The first child of id_menu opens the menu, whose view tagged "list" starts
		// TreeListActivity.
		menu.getChildAt(0).performClick();
		menu.findViewWithTag("list").performClick();
		TreeListActivity tree = next(jmap.get(), TreeListActivity.class);
		final ListView lv = (ListView) tree.findViewById(R.id.lv);
		waitUntil(() -> lv.getAdapter() != null);
		// Only the two roots show at first. Clicking row 0 opens 开封, putting 郑州 at row 1, and
		// clicking that row opens 郑州, giving 4 rows.
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		assertEquals(4, lv.getAdapter().getCount());
		// Each child sits right under its parent and is indented further; 福州, a root, is left out
		// of the indent check.
		String[] order = { "开封", "郑州", "西安", "福州" };
		int indent = -1;
		for (int i = 0; i < 4; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(order[i], ((TextView) row.findViewById(R.id.tv_tree_title)).getText().toString());
			if (i < 3) {
				assertTrue(row.getPaddingLeft() > indent);
				indent = row.getPaddingLeft();
			}
		}
	}

	@Test
	public void locationStopsWhilePaused() throws Exception {
		// Each editor must stop its location client on pause and, on resume, start the same client
		// again rather than a new one.
		ActivityController<MarkeActivity> marke = Robolectric.buildActivity(MarkeActivity.class).setup();
		LocationClient lc = marke.get().mLocationClient;
		marke.pause();
		assertFalse(lc.isStarted());
		marke.resume();
		assertTrue(marke.get().mLocationClient == lc && lc.isStarted());

		Moyu from = new Moyu(1);
		from.setTitle("开封");
		// AddMarkeActivity takes its start point from the "moyu" extra.
		ActivityController<AddMarkeActivity> add = Robolectric.buildActivity(AddMarkeActivity.class,
				new Intent().putExtra("moyu", from)).setup();
		lc = add.get().mLocationClient;
		add.pause();
		assertFalse(lc.isStarted());
		add.resume();
		assertTrue(add.get().mLocationClient == lc && lc.isStarted());
	}

	@Test
	public void failedSaveShown() throws Exception {
		// Both editors are filled and given a picked point while the server still works, so only
		// their saves meet the empty reply.
		MarkeActivity marke = Robolectric.buildActivity(MarkeActivity.class).setup().get();
		fill(marke, "洛阳", "明初", "自洛阳迁出");
		marke.findViewById(R.id.btn_map).performClick();
		pick(marke, null);
		Moyu from = new Moyu(1);
		from.setTitle("开封");
		AddMarkeActivity add = Robolectric.buildActivity(AddMarkeActivity.class, new Intent().putExtra("moyu", from)).setup().get();
		fill(add, "郑州", "清末", "逃荒");
		add.findViewById(R.id.btn_map).performClick();
		pick(add, null);
		// the server saves nothing: its reply is empty
		Map<String, StubServer.Api> routes = ReflectionHelpers.getField(StubServer.start(), "routes");
		StubServer.Api api = routes.put("ashx/migratemap.ashx", (r, s) -> "");
		try {
			ShadowToast.reset();
			marke.onSure(null);
			waitUntil(() -> ShadowToast.showedToast("操作失败"));
			// A failed save must leave the screen open and its dialog closed.
			assertFalse(marke.isFinishing() || marke.dialog.isShowing());
			ShadowToast.reset();
			add.onSure(null);
			waitUntil(() -> ShadowToast.showedToast("操作失败"));
			assertFalse(add.isFinishing() || add.dialog.isShowing());
		} finally {
			routes.put("ashx/migratemap.ashx", api);
		}
	}

	@Test
	public void pickSuggestion() throws Exception {
		Places.add("中牟", "郑州市", "中牟县", 34.72, 113.98);
		MapActivity picker = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("address", "")
				.putExtra("latMy", 34.03).putExtra("lngMy", 113.85).putExtra("myAddress", "河南省许昌市")).setup()
				.windowFocusChanged(true).get();
		final AutoCompleteTextView ed = (AutoCompleteTextView) picker.findViewById(R.id.ed_address);
		ed.requestFocus();
		ed.setText("郑州");
		waitUntil(() -> ed.isPopupShowing());
		// mPopup is the widget's own ListPopupWindow, and its list holds the suggestions.
		ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(ed, "mPopup")).getListView();
		assertEquals("郑州", rows.getAdapter().getItem(1));
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		picker.onSearch(null);
		final TextView label = (TextView) picker.findViewById(R.id.tv_address);
		waitUntil(() -> label.getText().toString().endsWith("附近"));
		// The label joins the Places entry's city, district and name, then 附近: 郑州市 + 金水区 + 郑州 +
		// 附近.
		assertEquals("郑州市金水区郑州附近", label.getText().toString());
	}

	@Test
	public void geometryMap() throws Exception {
		// GeometryActivity draws this row as three overlays, and pause and resume must not add
		// another set.
		store.insert("migratemap", "Title", "开封", "Contents", "", "Times", "1900年", "LatLngX", "34.79",
				"LatLngY", "114.35", "MarkID", "0", "Supers", "12345678", "OurFamilyId", "0");
		ActivityController<GeometryActivity> g = Robolectric.buildActivity(GeometryActivity.class).setup();
		final BaiduMap gm = ((MapView) g.get().findViewById(R.id.bmapView)).getMap();
		waitUntil(() -> gm.getOverlays().size() == 3);
		g.pause().resume();
		assertEquals(3, gm.getOverlays().size());

		// The last Marker among the overlays is the one clicked.
		Marker m = null;
		for (Overlay o : gm.getOverlays()) {
			if (o instanceof Marker) {
				m = (Marker) o;
			}
		}
		assertTrue(gm.performMarkerClick(m));
		gm.getInfoWindow().getView().findViewById(R.id.btn_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_dz)).setText("汴梁");
		// meanwhile the point was deleted elsewhere
		store.delete("migratemap", store.first("migratemap", "Title", "开封"));
		ShadowToast.reset();
		// Confirming a rename of a row that no longer exists must end in the failure toast.
		edit.findViewById(R.id.confirm).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapLeftWhileLoading() throws Exception {
		point("开封", "34.79", "114.35", "0", "12345678");
		// The activity is created and destroyed while the store's monitor is held, so its load can
		// only meet the store after the activity is gone.
		synchronized (store) {
			ActivityController<JmapActivity> c = Robolectric.buildActivity(JmapActivity.class).setup();
			map = ((MapView) c.get().findViewById(R.id.bmapView)).getMap();
			c.pause().stop().destroy();
		}
		AppHarness.settle();
		// The destroyed activity's map must stay without overlays, even after the load finishes.
		assertTrue(map.getOverlays().isEmpty());
	}

	@After
	public void settle() throws Exception {
		AppHarness.settle();
	}
}

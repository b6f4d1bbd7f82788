package com.welrinor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.welrinor.stub.Store;
import com.welrinor.stub.StubServer;
import com.welrinor.test.AppHarness;
import com.welrinor.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The rules the screens rest on: PostToJson's reply codes, uploads, XListView's pulls. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message m = Message.obtain();
			m.copyFrom(msg);
			got.add(m);
		}
	};

	private Message byArg1(int arg1) {
		for (Message m : got) {
			if (m.arg1 == arg1) {
				return m;
			}
		}
		throw new AssertionError("no reply for " + arg1);
	}

	@Test
	public void linksSendsReplyOr99EmptyOr100ServerErrorOr101NoConnection() throws Exception {
		AppHarness.server();
		StubServer.start().route("ASHX/EchoTest.ashx", (r, store) -> r.p("name"));
		HashMap<String, String> name = new HashMap<String, String>();
		name.put("name", "张三");
		PostToJson.links(StubServer.BASE + "ASHX/EchoTest.ashx", name, handler, 1);
		PostToJson.links(StubServer.BASE + "ASHX/EchoTest.ashx", new HashMap<String, String>(), handler, 2);
		PostToJson.links(StubServer.BASE + "ASHX/NoSuchPath.ashx", name, handler, 3);
		PostToJson.links("http://127.0.0.1:1/", name, handler, 4);
		AppHarness.waitUntil(() -> got.size() == 4);
		assertEquals(1, byArg1(1).what);
		assertEquals("张三", byArg1(1).obj);
		assertEquals(99, byArg1(2).what);
		assertEquals(100, byArg1(3).what);
		assertEquals(101, byArg1(4).what);
	}

	@Test
	public void uploadFileStoresTheFileUnderItsFolder() throws Exception {
		Store store = AppHarness.server();
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		byte[] data = { 1, 2, 3, 4, 5 };
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		UploadManager.uploadFile(f, StubServer.BASE + "ASHX/Upload.ashx?filename=a.png&Uploadpath=7/", handler, 5, 6);
		AppHarness.waitUntil(() -> got.size() == 1);
		assertEquals(5, got.get(0).what);
		assertArrayEquals(data, store.files.get("7/a.png"));
	}

	@Test
	public void pullingDownRefreshesAndPullingUpLoadsMore() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		XListView lv = new XListView(a);
		a.setContentView(lv);
		lv.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		lv.setPullLoadEnable(true);
		final int[] calls = new int[2];
		lv.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls[0]++;
			}

			public void onLoadMore() {
				calls[1]++;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		drag(lv, 400, 100);
		assertEquals(1, calls[1]);
		drag(lv, 100, 400);
		assertEquals(1, calls[0]);
	}

	private static void drag(XListView lv, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 10, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Background poller that raises notifications when per-family counts from the server grow. Each
 * start through onHandleIntent replaces the static timer with one that calls init3 at once and
 * then every 10 seconds on the timer's thread. init3 fetches the application list for the "pid"
 * family and compares its length with the count last stored under "applynum" plus pid. On an
 * increase it notifies with the difference and stores the new length. init follows the same
 * pattern for a numeric message count stored under "tnum" plus pid.
 */
package com.welrinor.pedigree;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cc.hx.used.NewFriendsMsgActivity;

import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Second2Service extends IntentService {
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	/**
	 * Static, so a later start, even on a new service instance, can cancel the earlier timer.
	 */
	static Timer timer;
/**
 * The name is used for the IntentService worker thread.
 */
public Second2Service() {
super("Second2Service");
		}

		@SuppressWarnings("deprecation")
		public void init() {
			try {
				sp = getSharedPreferences("sp", MODE_PRIVATE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "message_count");
				params.put("familyId", getSharedPreferences("sp", MODE_PRIVATE).getString(
						"pid", ""));
				String url = getString(R.string.ip_url_f)
						+ getString(R.string.togetherhandler);
				// Returns the reply body as a string, which is parsed as a plain integer below.
				String str = PostToJson.sendPostRequest2(url, params, "UTF-8");
				// 共同管理 tnum
				int storedNum = getSharedPreferences("sp", MODE_PRIVATE).getInt(
						"tnum"
								+ getSharedPreferences("sp", MODE_PRIVATE).getString(
										"pid", ""), 0);
				// A non-numeric reply throws here and is caught below, leaving the stored count
				// unchanged.
				int num = Integer.parseInt(str);
				// Only growth notifies: stored 5 and server 8 gives a notice for 3 and stores 8; a
				// later 4 gives nothing, and 8 stays stored.
				if (num > storedNum) { // 有新的宗亲会消息
					showNotification(num-storedNum);
					SharedPreferences.Editor editor = getSharedPreferences("sp", MODE_PRIVATE).edit();
					editor.putInt("tnum" + getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""),
							num);
					editor.commit();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void init3() {

			try {
				sp = getSharedPreferences("sp", MODE_PRIVATE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("sql", "7");// 申请数据
				params.put("ToOurFamilyId", sp.getString("pid", ""));
				String url = getString(R.string.ip_url) + getString(R.string.ourmember);
				String str = PostToJson.sendPostRequest(url, params, "UTF-8");
				JSONArray jarray = new JSONArray(str);
				// The count is the number of array entries, not a number sent by the server.
				int num = jarray.length();
				int count = sp.getInt("applynum" + sp.getString("pid", ""), 0);
				Log.e("TAG", "num----:" + num);
				Log.e("TAG", "count-----:" + count);
				if (num > count) {
					// The raw reply goes along so the notification can open the list with the same
					// data.
					showNotification3(num - count, str);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("applynum" + sp.getString("pid", ""), num);
					editor.commit();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Requests the list with FriendTo set to the "uuid" preference and reads each entry's ID
		 * into a list held inside the try block; a missing ID throws and is caught.
		 */
		public void init2() {
			try {

				sp = getSharedPreferences("sp", MODE_PRIVATE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("sql", "4");// 我关注的+公众号的
				params.put("FriendTo", sp.getString("uuid", ""));
				String url = getString(R.string.ip_url) + getString(R.string.friends);
				String str = PostToJson.sendPostRequest2(url, params, "UTF-8");
				JSONArray jarray = new JSONArray(str);
				if (jarray.length() != 0) {
					List<HashMap<String, String>> list;
					list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jso = jarray.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("ID", jso.getString("ID"));
						list.add(map);

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onHandleIntent(Intent intent) {
			// A daemon timer. onHandleIntent returns at once and the service stops, but the timer
			// thread keeps firing while the process lives, until the next start replaces it.
			if (timer != null) {
				// Cancelling first keeps a single polling task per process, even after repeated
				// starts.
				timer.cancel();
			}
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					init3();
				}
			};

			// Fixed-delay scheduling: each run starts 10000 ms after the previous one actually
			// started, so a slow request pushes later runs back.
			timer.schedule(task, 0, 10000);
		}
private void showNotification(int num) {
sp = getSharedPreferences("sp", MODE_PRIVATE);
editor = sp.edit();
String sequence = "";
NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
Intent intent = new Intent(this, MsgListActivity.class);
// Notification id 1 is shared with showNotification3, so whichever posts last replaces the other.
PendingIntent pi = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
sequence += "您有" + num + "条宗亲会消息";
Notification n = new Notification();
n.icon = R.drawable.notice;
n.tickerText = sequence;
n.setLatestEventInfo(this, "消息", sequence, pi);
// Auto-cancel removes the notification on tap; DEFAULT_ALL uses the default sound, vibration and
// lights.
n.flags |= Notification.FLAG_AUTO_CANCEL;
n.defaults = Notification.DEFAULT_ALL;
manager.notify(1, n);
}
private void showNotification3(int num, String str) {
sp = getSharedPreferences("sp", MODE_PRIVATE);
editor = sp.edit();
String sequence = "";
NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
Intent intent = new Intent(this, NewFriendsMsgActivity.class);
intent.putExtra("jsa", str);
// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a tap delivers the
// latest "jsa" JSON.
PendingIntent pi = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
sequence += "您有" + num + "申请与通知消息";
Notification n = new Notification();
n.icon = R.drawable.notice;
n.tickerText = sequence;
n.setLatestEventInfo(this, "消息", sequence, pi);
n.flags |= Notification.FLAG_AUTO_CANCEL;
n.defaults = Notification.DEFAULT_ALL;
manager.notify(1, n);
}
private void showNotification2(int num) {
sp = getSharedPreferences("sp", MODE_PRIVATE);
editor = sp.edit();
String sequence = "";
NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
Intent intent = new Intent();
PendingIntent pi = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
// Unlike the other counters, "notice_num" is not keyed by pid; a notification is posted only above
// the stored value, under id 0, and num is then stored.
if (sp.getInt("notice_num", 0) < num) {
intent.putExtra("seGroupPosition", 0);
sequence += "您有" + (num - sp.getInt("notice_num", 0)) + "条公告信息";
Notification n = new Notification();
n.icon = R.drawable.notice;
n.tickerText = sequence;
n.setLatestEventInfo(this, "消息", sequence, pi);
editor.putInt("notice_num", num);
editor.commit();
n.flags |= Notification.FLAG_AUTO_CANCEL;
n.defaults = Notification.DEFAULT_ALL;
Log.i("Moyu", "11111111111111111111111");
manager.notify(0, n);
}
}
}

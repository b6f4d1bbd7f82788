/*
 * Background poller for a family's message count. Each start through onHandleIntent replaces the
 * static timer with one that ticks at once and then every 10 seconds. A tick calls init only while
 * a non-empty preference stored under "tid" plus pid exists. init posts the count request for the
 * "pid" family and parses the reply as an integer. If the result exceeds the count stored under
 * "tnum" plus pid, it posts a notification for the difference and stores the new count.
 */
package com.welrinor.pedigree;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondService extends IntentService {
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	/**
	 * Separate from Second2Service's timer, since each class has its own static field.
	 */
	static Timer timer;
public SecondService() {
super("SecondService");}

@SuppressWarnings("deprecation")
public void init() {
try {
sp = getSharedPreferences("sp", MODE_PRIVATE);
Map<String, String> params = new HashMap<String, String>();
params.put("type", "message_count");
params.put("familyId", getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""));
String url = getString(R.string.ip_url_f) + getString(R.string.togetherhandler);
			String str = PostToJson.sendPostRequest2(url, params, "UTF-8");
//共同管理 tnum
			int storedNum = getSharedPreferences("sp", MODE_PRIVATE).getInt("tnum" + getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""), 0);
			// A non-numeric reply throws here and is caught, so nothing is notified or stored.
			int num = Integer.parseInt(str);
			Log.i("Moyu", "num----" + num + "count===" + storedNum);
			// For example, stored 2 and server 6 gives a notification for 4 new messages, and then
			// 6 is stored; an equal or lower reply does nothing.
			if (num > storedNum) { // 有新的宗亲会消息
				showNotification(num - storedNum);
				SharedPreferences.Editor editor = getSharedPreferences("sp", MODE_PRIVATE).edit();
				editor.putInt(
						"tnum" + getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""),
						num);
				editor.commit();
				}
		} catch (Exception e) {
			e.printStackTrace();
			}
		}

	public void init2() {
		try {
			// Reads each entry's ID into a list local to the try block; a missing ID throws and is
			// caught below.
			sp = getSharedPreferences("sp", MODE_PRIVATE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("sql", "4"); // 我关注的+公众号的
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
		// Cancelling before replacing keeps one polling task per process, however often the
		// service is started.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Preferences are read on every tick, so setting or clearing "tid" for the current
				// pid takes effect on the next tick without a restart; while it is empty, no
				// request is made.
				if (!getSharedPreferences("sp", MODE_PRIVATE).getString(
						"tid" + getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""), "")
						.equals("")) {
					init();
					}
				}
			};
		// A daemon timer firing immediately, then every 10000 ms. It runs after onHandleIntent
		// returns, until the next start cancels it and starts its own.
		timer.schedule(task, 0, 10000);
		}
private void showNotification(int num) {
sp = getSharedPreferences("sp", MODE_PRIVATE);
editor = sp.edit();
String sequence = "";
NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
// A tap opens MsgListActivity; with id 1, a newer count replaces the previous notification.
Intent intent = new Intent(this, MsgListActivity.class);
PendingIntent pi = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
sequence += "您有" + num + "条宗亲会消息";
Notification n = new Notification();
n.icon = R.drawable.notice;
n.tickerText = sequence;
n.setLatestEventInfo(this, "消息", sequence, pi);
n.flags |= Notification.FLAG_AUTO_CANCEL;
n.defaults = Notification.DEFAULT_ALL;
Log.i("Moyu", "11111111111111111111111");
manager.notify(1, n);
}

private void showNotification2(int num) {
sp = getSharedPreferences("sp", MODE_PRIVATE);
editor = sp.edit();
String sequence = "";
NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
Intent intent = new Intent();
PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
PendingIntent.FLAG_UPDATE_CURRENT);
// "notice_num" is shared by all families; only a value above it notifies, under id 0, and the new
// value is then stored.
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

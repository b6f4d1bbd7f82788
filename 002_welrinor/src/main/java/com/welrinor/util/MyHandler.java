package com.welrinor.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Base handler of the screens that call PostToJson: tells the user about a server error (100)
 * or a failed connection (101); the screen's own handleMessage does the rest.
 */
public class MyHandler extends Handler {
	private final WeakReference<Activity> activity;

	public MyHandler(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Activity a = activity.get();
		if (a == null || a.isFinishing()) {
			return;
		}
		if (msg.what == PostToJson.SERVER_ERROR) {
			Toast.makeText(a, "服务器异常,请联系客服", Toast.LENGTH_SHORT).show();
		} else if (msg.what == PostToJson.NO_CONNECTION) {
			Toast.makeText(a, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
}

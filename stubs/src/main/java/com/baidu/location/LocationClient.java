package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served; no device position
 * is read): answers with the position set for the run by {@link #setPosition}, on the main thread
 * after start() or requestLocation(). With no position set, no fix arrives.
 */
public class LocationClient {
	private static BDLocation position;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	/** The position that every client reports in this run (null: none). */
	public static synchronized void setPosition(BDLocation location) {
		position = location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		final BDLocation fix;
		synchronized (LocationClient.class) {
			fix = position;
		}
		if (fix == null) {
			return 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
		return 0;
	}
}

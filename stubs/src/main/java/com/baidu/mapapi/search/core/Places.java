package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's place data behind its search SDK (the SDK is not served): the places known
 * for this run, each a name (key) in a city and district at a position. Geocoding, suggestions and
 * reverse geocoding answer from them. Answers reach the listeners on the main thread, later, as
 * the SDK's do.
 */
public class Places {
	public static class Place {
		public final String key, city, district;
		public final LatLng location;

		Place(String key, String city, String district, LatLng location) {
			this.key = key;
			this.city = city;
			this.district = district;
			this.location = location;
		}

		public String address() {
			return city + district + key;
		}
	}

	private static final List<Place> places = new ArrayList<Place>();

	public static synchronized void add(String key, String city, String district, double lat, double lng) {
		places.add(new Place(key, city, district, new LatLng(lat, lng)));
	}

	public static synchronized void clear() {
		places.clear();
	}

	/** The places whose address contains the keyword, or whose name the keyword contains. */
	public static synchronized List<Place> find(String keyword) {
		List<Place> out = new ArrayList<Place>();
		if (keyword == null || keyword.length() == 0) {
			return out;
		}
		for (Place p : places) {
			if (p.address().contains(keyword) || keyword.contains(p.key)) {
				out.add(p);
			}
		}
		return out;
	}

	/** The nearest place within about 5 km, or null. */
	public static synchronized Place near(LatLng at) {
		Place best = null;
		double bestD = 0.05;
		for (Place p : places) {
			double d = Math.hypot(p.location.latitude - at.latitude, p.location.longitude - at.longitude);
			if (d <= bestD) {
				best = p;
				bestD = d;
			}
		}
		return best;
	}

	public static void deliver(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}

package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's GeoCoder (the SDK is not served): answers from the places
 * set for the run ({@link Places}); an address that names none is "not found".
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		List<Places.Place> found = Places.find(option.address);
		final GeoCodeResult r = new GeoCodeResult();
		if (found.isEmpty()) {
			r.error = GeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			r.location = found.get(0).location;
			r.address = found.get(0).address();
		}
		Places.deliver(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(r);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		Places.Place p = Places.near(option.location);
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
		r.location = option.location;
		if (p == null) {
			r.error = ReverseGeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			r.address = p.address();
		}
		Places.deliver(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(r);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}

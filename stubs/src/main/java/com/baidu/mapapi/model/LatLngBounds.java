package com.baidu.mapapi.model;

/** Stand-in for the Baidu map SDK's LatLngBounds (the SDK is not served): the box around some points. */
public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}

	public static class Builder {
		private double s = Double.NaN, w, n, e;

		public Builder include(LatLng p) {
			if (Double.isNaN(s)) {
				s = n = p.latitude;
				w = e = p.longitude;
			} else {
				s = Math.min(s, p.latitude);
				n = Math.max(n, p.latitude);
				w = Math.min(w, p.longitude);
				e = Math.max(e, p.longitude);
			}
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(s, w), new LatLng(n, e));
		}
	}
}

package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK's PolylineOptions (the SDK is not served). */
public class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;
	private int color;
	private int width;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	/**
	 * Fewer than two points pass here; the Baidu SDK throws.
	 */
	@Override
	Overlay create() {
		Polyline p = new Polyline();
		p.points = points;
		p.color = color;
		p.width = width;
		return p;
	}
}

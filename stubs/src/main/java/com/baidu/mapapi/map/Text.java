package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's Text overlay (the SDK is not served): a label at a position. */
public class Text extends Overlay {
	String text;
	LatLng position;

	public String getText() {
		return text;
	}

	public LatLng getPosition() {
		return position;
	}
}

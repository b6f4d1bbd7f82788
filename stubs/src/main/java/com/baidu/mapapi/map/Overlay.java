package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's Overlay (the SDK is not served): one thing added to a map. */
public class Overlay {
	BaiduMap map;
	int zIndex;

	public int getZIndex() {
		return zIndex;
	}

	public void remove() {
		if (map != null) {
			map.remove(this);
		}
	}
}

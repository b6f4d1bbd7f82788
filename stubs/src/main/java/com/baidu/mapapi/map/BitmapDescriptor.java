package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's BitmapDescriptor (the SDK is not served): names a drawable. */
public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource that the marker shows. */
	public int getResourceId() {
		return resourceId;
	}

	public void recycle() {
	}
}

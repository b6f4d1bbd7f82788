package com.baidu.location;

/** Stand-in for the Baidu location SDK's BDLocation (the SDK is not served): a position fix. */
public class BDLocation {
	private double latitude;
	private double longitude;
	private String addrStr;

	public BDLocation() {
	}

	public BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}

package com.baidu.location;

/** Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served). */
public class LocationClientOption {
	boolean openGps;
	String addrType;
	String coorType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}

package com.baidu.location;

/** Stand-in for the Baidu location SDK's BDLocationListener (the SDK is not served). */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}

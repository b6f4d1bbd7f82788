package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's OverlayOptions (the SDK is not served): how to build an overlay. */
public abstract class OverlayOptions {
	abstract Overlay create();
}

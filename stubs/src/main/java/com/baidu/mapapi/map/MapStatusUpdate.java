package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's MapStatusUpdate (the SDK is not served): a change of the map status. */
public class MapStatusUpdate {
	interface Change {
		MapStatus apply(MapStatus old);
	}

	private final Change change;

	MapStatusUpdate(Change change) {
		this.change = change;
	}

	MapStatus apply(MapStatus old) {
		return change.apply(old);
	}
}

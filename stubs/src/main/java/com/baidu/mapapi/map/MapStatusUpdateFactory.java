package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Stand-in for the Baidu map SDK's MapStatusUpdateFactory (the SDK is not served). */
public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(final LatLng target) {
		return new MapStatusUpdate(new MapStatusUpdate.Change() {
			public MapStatus apply(MapStatus old) {
				return new MapStatus.Builder(old).target(target).build();
			}
		});
	}

	public static MapStatusUpdate newMapStatus(final MapStatus status) {
		return new MapStatusUpdate(new MapStatusUpdate.Change() {
			public MapStatus apply(MapStatus old) {
				return status.target == null ? new MapStatus.Builder(status).target(old.target).build() : status;
			}
		});
	}

	/** Centres on the box; the zoom shows a box that wide (about one level per halving). */
	public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
		return new MapStatusUpdate(new MapStatusUpdate.Change() {
			public MapStatus apply(MapStatus old) {
				double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
						bounds.northeast.longitude - bounds.southwest.longitude);
				float zoom = span <= 0 ? old.zoom : (float) Math.max(3, Math.min(19, 18 - Math.log(span / 0.005) / Math.log(2)));
				return new MapStatus.Builder(old).target(bounds.getCenter()).zoom(zoom).build();
			}
		});
	}
}

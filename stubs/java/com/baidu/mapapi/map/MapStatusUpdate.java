// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/** A camera move; only moves to fit bounds are made. */
public class MapStatusUpdate {
	private final LatLngBounds bounds;

	MapStatusUpdate(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}
}

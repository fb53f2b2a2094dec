// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.mapapi.model;

/** The box that a camera move fits; there is no camera, so nothing of it is kept. */
public class LatLngBounds {

	public static class Builder {
		public Builder include(LatLng point) {
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds();
		}
	}
}

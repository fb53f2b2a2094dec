// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.mapapi.map;

/** A camera move; there is no camera to move. */
public class MapStatusUpdate {
}

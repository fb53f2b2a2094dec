// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.mapapi;

import android.content.Context;

/** Nothing to set up: the stand-ins need no native library or key check. */
public class SDKInitializer {
	public static void initialize(Context context) {
	}
}

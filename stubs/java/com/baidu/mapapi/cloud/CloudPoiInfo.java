// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.mapapi.cloud;

public class CloudPoiInfo {
	public String title;
	public double latitude;
	public double longitude;
}

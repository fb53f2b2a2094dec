// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.mapapi.cloud;

public class LocalSearchInfo {
	public String ak;
	public int geoTableId;
	public String region;
	public String tags;
	public String q;
	public int pageSize = 10;
	public int pageIndex;
}

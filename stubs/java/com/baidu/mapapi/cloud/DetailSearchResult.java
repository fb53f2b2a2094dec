// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.mapapi.cloud;

/** Never produced here: no detail search is made. */
public class DetailSearchResult {
	public int status;
	public CloudPoiInfo poiInfo;
}

// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.mapapi.cloud;

public interface CloudListener {
	void onGetSearchResult(CloudSearchResult result, int error);

	void onGetDetailSearchResult(DetailSearchResult result, int error);
}

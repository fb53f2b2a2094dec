// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.mapapi.cloud;

import android.os.Handler;
import android.os.Looper;

import com.mq.lbs.LBSAPI;
import com.mq.lbs.ResultPOI;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the POI store of the com.mq.lbs stand-in (LBSAPI.search) and answers the listener on the
 * main looper, as the real manager answers asynchronously.
 */
public class CloudManager {
	private static final CloudManager instance = new CloudManager();
	private CloudListener listener;

	public static CloudManager getInstance() {
		return instance;
	}

	public void init(CloudListener listener) {
		this.listener = listener;
	}

	public boolean localSearch(LocalSearchInfo info) {
		final CloudListener target = listener;
		if (target == null) {
			return false;
		}
		List<ResultPOI> matches = LBSAPI.search(String.valueOf(info.geoTableId), info.region, info.q, info.tags, null);
		final CloudSearchResult result = new CloudSearchResult();
		result.poiList = new ArrayList<CloudPoiInfo>();
		int from = Math.min(matches.size(), info.pageIndex * info.pageSize);
		int to = Math.min(matches.size(), from + info.pageSize);
		for (ResultPOI poi : matches.subList(from, to)) {
			CloudPoiInfo poiInfo = new CloudPoiInfo();
			poiInfo.title = poi.getTitle();
			poiInfo.latitude = poi.getLatitude();
			poiInfo.longitude = poi.getLongitude();
			result.poiList.add(poiInfo);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Not delivered when the manager was destroyed or handed to another listener meanwhile.
				if (listener == target) {
					target.onGetSearchResult(result, 0);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}

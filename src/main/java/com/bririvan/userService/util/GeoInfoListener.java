/*
 * Receives location fixes and turns each one into a reverse-geocoding request. The latest fix and
 * the latest successful address result are kept in static fields that any screen can read, and
 * both stay null until the first callback. The constructor registers itself as the coder's result
 * listener, so that GeoCoder reports to this listener.
 */
package com.bririvan.userService.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 定位监听：保存最近一次的定位和反地理编码结果
 */
public class GeoInfoListener implements BDLocationListener, OnGetGeoCoderResultListener {
	public static BDLocation location;
	public static ReverseGeoCodeResult rCodeResult;
	private GeoCoder geoCoder;

	public GeoInfoListener(GeoCoder geoCoder) {
		this.geoCoder = geoCoder;
		geoCoder.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		// The fix is stored before the lookup is sent, so location can be newer than rCodeResult
		// until the answer arrives.
		GeoInfoListener.location = location;
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
				.location(new LatLng(location.getLatitude(), location.getLongitude())));
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed lookup leaves the previous address in place rather than clearing it.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		rCodeResult = result;
	}
}

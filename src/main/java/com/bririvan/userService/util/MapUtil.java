/*
 * Initialises the map SDK and forwards the page's resume, pause and destroy to one MapView;
 * initMap must run before those three, or mapView is still null.
 */
package com.bririvan.userService.util;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;

/**
 * 地图工具：初始化地图SDK，并跟随页面生命周期管理MapView
 */
public class MapUtil {
	private MapView mapView;

	/** 在setContentView之前调用 */
	public void init(Context context) {
		SDKInitializer.initialize(context);
	}

	public void initMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void resume() {
		mapView.onResume();
	}

	public void pause() {
		mapView.onPause();
	}

	public void destroy() {
		mapView.onDestroy();
	}
}

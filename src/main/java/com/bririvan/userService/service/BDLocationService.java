/*
 * Runs location updates while started. onCreate builds a GeoCoder and a LocationClient, hands the
 * coder to one GeoInfoListener that the client then reports to, and starts the client; onDestroy
 * stops the client and frees the coder. Callers read the results from GeoInfoListener's static
 * fields, because onBind returns null and the service cannot be bound.
 */
package com.bririvan.userService.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.bririvan.userService.util.GeoInfoListener;

/**
 * 定位服务：定位后反地理编码，结果保存在GeoInfoListener
 */
public class BDLocationService extends Service {
	private LocationClient locationClient;
	private GeoCoder geoCoder;

	@Override
	public void onCreate() {
		super.onCreate();
		geoCoder = GeoCoder.newInstance();
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new GeoInfoListener(geoCoder));
		locationClient.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// The client is stopped before the coder is destroyed, so no new fix starts a reverse
		// lookup on a freed coder.
		locationClient.stop();
		geoCoder.destroy();
		super.onDestroy();
	}
}

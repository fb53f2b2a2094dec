// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports one position to its listeners after each start(), posted on the main looper as the real
 * client calls back asynchronously. The position is the system property {@code baidu.location}
 * ("latitude,longitude"), by default a point in 哈尔滨, the seed data's first city.
 */
public class LocationClient {
	public static final String PROPERTY = "baidu.location";
	public static final String DEFAULT_LOCATION = "45.7612,126.6350";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = current();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private static BDLocation current() {
		String[] parts = System.getProperty(PROPERTY, DEFAULT_LOCATION).split(",");
		BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(parts[0].trim());
		location.longitude = Double.parseDouble(parts[1].trim());
		return location;
	}
}

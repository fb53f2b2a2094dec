// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.location;

/** Options are accepted and kept; the stand-in reports the same position whatever they are. */
public class LocationClientOption {
	boolean openGps;
	String coorType;
	int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}

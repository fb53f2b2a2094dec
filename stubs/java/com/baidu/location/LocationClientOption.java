// Stand-in for the Baidu SDK in this project: the real SDK is a native renderer and a device service; see the README.
package com.baidu.location;

/** Options are accepted; the stand-in reports the same position whatever they are. */
public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}
}

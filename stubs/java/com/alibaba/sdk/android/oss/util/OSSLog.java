// Stand-in for the Alibaba Cloud OSS Android SDK 1.x (com.alibaba.sdk.android.oss) in this project:
// uploads are stored in a local folder instead of being sent to OSS.
package com.alibaba.sdk.android.oss.util;

public class OSSLog {

	public static void enableLog(boolean enable) {
	}
}

// Stand-in for the Alibaba Cloud OSS Android SDK 1.x (com.alibaba.sdk.android.oss) in this project:
// uploads are stored in a local folder instead of being sent to OSS.
package com.alibaba.sdk.android.oss;

import java.io.File;

public class OSSServiceProvider {

	/** System property naming the folder that uploads are stored in, as &lt;folder&gt;/&lt;bucket&gt;/&lt;key&gt;. */
	public static final String DIR_PROPERTY = "oss.dir";

	private static final OSSService SERVICE = new OSSService();

	public static OSSService getService() {
		return SERVICE;
	}

	/** The upload folder: system property {@value #DIR_PROPERTY}, by default java.io.tmpdir/oss. */
	public static File storageDir() {
		String dir = System.getProperty(DIR_PROPERTY);
		return dir != null && dir.length() > 0 ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "oss");
	}
}

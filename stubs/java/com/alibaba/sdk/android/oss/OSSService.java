// Stand-in for the Alibaba Cloud OSS Android SDK 1.x (com.alibaba.sdk.android.oss) in this project:
// uploads are stored in a local folder instead of being sent to OSS.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

/**
 * The global OSS settings. The stand-in accepts them; uploads go to {@link OSSServiceProvider#storageDir()}.
 */
public class OSSService {

	OSSService() {
	}

	public void setApplicationContext(Context context) {
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
	}

	public void setGlobalDefaultHostId(String hostId) {
	}

	public void setCustomStandardTimeWithEpochSec(long epochSec) {
	}

	public void setGlobalDefaultACL(AccessControlList acl) {
	}

	public void setClientConfiguration(ClientConfiguration configuration) {
	}
}

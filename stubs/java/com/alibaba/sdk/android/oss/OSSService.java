// Stand-in for the Alibaba Cloud OSS Android SDK 1.x (com.alibaba.sdk.android.oss) in this project:
// uploads are stored in a local folder instead of being sent to OSS.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

/**
 * The global OSS settings. The stand-in keeps them but uploads go to {@link OSSServiceProvider#storageDir()}.
 */
public class OSSService {

	private Context applicationContext;
	private TokenGenerator tokenGenerator;
	private String hostId;
	private long standardTimeEpochSec;
	private AccessControlList acl;
	private ClientConfiguration clientConfiguration;

	OSSService() {
	}

	public void setApplicationContext(Context context) {
		applicationContext = context;
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
		tokenGenerator = generator;
	}

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setCustomStandardTimeWithEpochSec(long epochSec) {
		standardTimeEpochSec = epochSec;
	}

	public void setGlobalDefaultACL(AccessControlList acl) {
		this.acl = acl;
	}

	public void setClientConfiguration(ClientConfiguration configuration) {
		clientConfiguration = configuration;
	}
}

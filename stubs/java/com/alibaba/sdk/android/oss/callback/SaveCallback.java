// Stand-in for the Alibaba Cloud OSS Android SDK 1.x (com.alibaba.sdk.android.oss) in this project:
// uploads are stored in a local folder instead of being sent to OSS.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {

	void onSuccess(String objectKey);

	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException ossException);
}

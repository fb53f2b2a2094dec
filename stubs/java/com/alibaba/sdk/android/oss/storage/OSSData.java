// Stand-in for the Alibaba Cloud OSS Android SDK 1.x (com.alibaba.sdk.android.oss) in this project:
// uploads are stored in a local folder instead of being sent to OSS.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bytes uploaded from memory. */
public class OSSData {

	private final OSSBucket bucket;
	private final String objectKey;
	private byte[] data;

	public OSSData(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setData(byte[] data, String contentType) {
		this.data = data;
	}

	/** Stores the bytes on a background thread, then calls back from that thread. */
	public void uploadInBackground(final SaveCallback callback) {
		final byte[] bytes = data;
		new Thread("OSSData-" + objectKey) {
			@Override
			public void run() {
				try {
					store(bucket, objectKey, bytes);
				} catch (IOException e) {
					callback.onFailure(objectKey, new OSSException("upload of " + objectKey + " failed", e));
					return;
				}
				callback.onProgress(objectKey, bytes.length, bytes.length);
				callback.onSuccess(objectKey);
			}
		}.start();
	}

	static void store(OSSBucket bucket, String objectKey, byte[] bytes) throws IOException {
		File file = new File(new File(OSSServiceProvider.storageDir(), bucket.getBucketName()), objectKey);
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}

// Stand-in for the Alibaba Cloud OSS Android SDK 1.x (com.alibaba.sdk.android.oss) in this project:
// uploads are stored in a local folder instead of being sent to OSS.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A file uploaded from a local path. */
public class OSSFile {

	private final OSSBucket bucket;
	private final String objectKey;
	private String uploadFilePath;

	public OSSFile(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String filePath, String contentType) {
		uploadFilePath = filePath;
	}

	/** Uploads synchronously: copies the file to &lt;folder&gt;/&lt;bucket&gt;/&lt;key&gt;. */
	public void upload() throws OSSException {
		try {
			RandomAccessFile in = new RandomAccessFile(new File(uploadFilePath), "r");
			byte[] data;
			try {
				data = new byte[(int) in.length()];
				in.readFully(data);
			} finally {
				in.close();
			}
			OSSData.store(bucket, objectKey, data);
		} catch (IOException e) {
			throw new OSSException("upload of " + objectKey + " failed", e);
		}
	}
}

/*
 * Starts the system camera or gallery for a result and turns the returned Intent into an image on
 * disk. getSystemCamera and getSystemPhoto only launch; the calling Activity must route request
 * code CAMERA to cameraSave and PHOTO to getPhoto2 from onActivityResult. cameraSave writes the
 * bitmap the camera returns in its extras as a JPEG, and getPhoto2 resolves the picked Uri to a
 * file path.
 */
package com.bririvan.userService.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照相机、相册的工具类。
 * 拍照以请求码0启动系统相机（照片以"data"这个Bitmap extra返回），选图以请求码1启动系统相册，
 * 结果由调用的Activity在onActivityResult里交给cameraSave / getPhoto2。
 */
public class CameraUtil {

	/**
	 * 拍照的请求码
	 */
	public static final int CAMERA = 0;

	/**
	 * 相册的请求码
	 */
	public static final int PHOTO = 1;

	private static CameraUtil cameraUtil;

	public static CameraUtil getIntance() {
		if (cameraUtil == null) {
			cameraUtil = new CameraUtil();
		}
		return cameraUtil;
	}

	/**
	 * 打开系统相机
	 */
	public void getSystemCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.startActivityForResult(intent, CAMERA);
	}

	/**
	 * 打开系统相册
	 */
	public void getSystemPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, PHOTO);
	}

	/**
	 * 取得相册所选图片的文件路径
	 * @return String 文件路径，取不到时为null
	 */
	public String getPhoto2(Activity activity, Intent data) {
		Uri uri = data.getData();
		// A file Uri already carries the path, so the content resolver is queried only for other
		// schemes.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
		// A null or empty cursor leaves path null, which the caller has to handle.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 把相机返回的照片存为 dir + name + ".jpg"
	 * @param dir 目录，以/结尾，不存在时创建
	 * @param name 文件名（不含扩展名）
	 */
	public void cameraSave(Activity activity, Intent data, String dir, String name) {
		// Without EXTRA_OUTPUT the camera returns only a small preview bitmap under "data", so the
		// saved JPEG is that small image.
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		File dirFile = new File(dir);
		if (!dirFile.isDirectory()) {
			dirFile.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dir + name + ".jpg");
			// Quality 100 keeps the most detail, and compress writes straight into the file
			// stream.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, so a failed write still releases the file.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

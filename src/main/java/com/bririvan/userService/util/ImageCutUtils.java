/*
 * Launches the camera, gallery and crop screens for a result, keeping their output Uris in static
 * fields that the caller reads back in onActivityResult. Before the camera or crop runs,
 * createImagePathUri picks a fresh name with BitmapUtil and inserts a MediaStore row pointing at a
 * jpg under ConstUtil.rootDir, so the output already has a gallery entry. A usual sequence is
 * openCameraImage or openLocalImage, then cropImage with the resulting Uri, then reading
 * cropImageUri.
 */
package com.bririvan.userService.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 拍照、选图、裁剪。请求码：拍照5001，相册5002，裁剪5003，调用的Activity在onActivityResult里按这三个码处理。
 * 拍照和裁剪的输出都是先在MediaStore里登记的一条图片（DATA为ConstUtil.rootDir下的jpg），
 * 其Uri分别放在imageUriFromCamera、cropImageUri。
 */
public class ImageCutUtils {

	public static final int GET_IMAGE_BY_CAMERA = 5001;

	public static final int GET_IMAGE_FROM_PHONE = 5002;

	public static final int CROP_IMAGE = 5003;

	/**
	 * 拍照的输出
	 */
	public static Uri imageUriFromCamera;

	/**
	 * 裁剪的输出
	 */
	public static Uri cropImageUri;

	/**
	 * 打开系统相机，照片写到imageUriFromCamera
	 */
	public static void openCameraImage(Activity activity) {
		// The Uri is made before launching because the camera writes the photo there, and the
		// result Intent need not carry it back.
		imageUriFromCamera = createImagePathUri(activity);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
	}

	/**
	 * 打开本地相册
	 */
	public static void openLocalImage(Activity activity) {
		// ACTION_GET_CONTENT returns a content Uri in the result Intent, which can be passed
		// straight to cropImage.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
	}

	/**
	 * 把图片按1:1裁剪，结果写到cropImageUri
	 */
	public static void cropImage(Activity activity, Uri srcUri) {
		cropImageUri = createImagePathUri(activity);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// A 1:1 aspect with a 900 by 900 output gives a square image; because return-data is
		// false, the image goes to cropImageUri instead of the Intent.
		intent.putExtra("outputX", 900);
		intent.putExtra("outputY", 900);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", false);
		activity.startActivityForResult(intent, CROP_IMAGE);
	}

	/**
	 * 在MediaStore里登记一张新的jpg，文件在ConstUtil.rootDir下
	 */
	private static Uri createImagePathUri(Activity activity) {
		String name = BitmapUtil.getInstance().getNewBitmapName(ConstUtil.rootDir);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, ConstUtil.rootDir + name + ".jpg");
		return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}

// Stand-in for the android-crop library (me.isming.crop, a customised copy of com.soundcloud.android.crop)
// in this project: no crop screen; the image is cropped at once.
package me.isming.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the source image to a centred square, scales it to the asked width, writes it as a JPEG
 * to the output Uri and then broadcasts "canUploadImg" (BaseActivity.CAN_UPLOAD_IMG), on which the
 * calling screens upload the output. If the source cannot be read nothing is written or sent.
 */
public class Crop {

	/** The broadcast sent once the output is written. */
	public static final String ACTION_CROPPED = "canUploadImg";

	private final Uri source;
	private Uri output;
	private int width;

	public Crop(Uri source) {
		this.source = source;
	}

	public Crop output(Uri output) {
		this.output = output;
		return this;
	}

	public Crop withWidth(int width) {
		this.width = width;
		return this;
	}

	public void start(Activity activity) {
		try {
			Bitmap image;
			InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath())
					: activity.getContentResolver().openInputStream(source);
			try {
				image = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (image == null) {
				Log.w("Crop", "cannot decode " + source);
				return;
			}
			int side = Math.min(image.getWidth(), image.getHeight());
			Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2,
					(image.getHeight() - side) / 2, side, side);
			int size = width > 0 ? width : side;
			Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
			OutputStream out;
			if ("file".equals(output.getScheme())) {
				File file = new File(output.getPath());
				file.getParentFile().mkdirs();
				out = new FileOutputStream(file);
			} else {
				out = activity.getContentResolver().openOutputStream(output);
			}
			try {
				scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w("Crop", "cannot crop " + source, e);
			return;
		}
		activity.sendBroadcast(new Intent(ACTION_CROPPED));
	}
}

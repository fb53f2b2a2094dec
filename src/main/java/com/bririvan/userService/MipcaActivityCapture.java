/*
 * QR scanning screen. The camera opens once a valid preview surface exists, either from
 * surfaceCreated or from onResume, and closes in surfaceDestroyed and onPause. The camera field
 * being null guards against double opens and closes. Each preview frame goes through decodeFrame
 * to decode, which runs the QR reader on the luminance plane. The first hit sets isDone, closes
 * the camera and returns the text to the caller.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mq.db.module.BusinessEntity;

/**
 * 二维码扫描。识别相机预览中的二维码，成功后以RESULT_OK返回，文字放在extra "result"里；
 * 返回键或返回按钮以RESULT_CANCELED返回。
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {

	private SurfaceView previewView;					//相机预览
	private Button backBt;
	private TextView titleTv;
	private Camera camera;
	private QRCodeReader reader = new QRCodeReader();
	/**
	 * Stays true after the first result, so frames already queued before the camera closed are
	 * ignored.
	 */
	private boolean isDone = false;						//已识别出结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		backBt = (Button) findViewById(R.id.button_back);
		titleTv = (TextView) findViewById(R.id.textview_title);

		titleTv.setText("扫一扫");
		backBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		previewView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	/**
	 * 打开相机并开始预览，每一帧交给decodeFrame；没有相机或打不开时只提示
	 */
	private void openCamera(SurfaceHolder holder) {
		// Both surfaceCreated and onResume can reach this method, and the null check stops a
		// second Camera.open.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				toastUtils.makeText("没有找到相机");
				return;
			}
			camera.setPreviewDisplay(holder);
			// Rotates only the on-screen preview; the frame bytes given to the callback keep the
			// sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					try {
						// Parameters are read on every frame. A RuntimeException from them or from
						// decoding is logged, so one bad frame does not stop scanning.
						Camera.Size size = camera.getParameters().getPreviewSize();
						decodeFrame(data, size.width, size.height);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			});
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			toastUtils.makeText("无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			try {
				// The callback is removed before the preview stops, so no frame arrives for a
				// released camera. The field is set to null even if release throws, letting
				// openCamera try again.
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			camera = null;
		}
	}

	/**
	 * 识别一帧预览（NV21，亮度在前width*height字节）。识别成功时返回RESULT_OK和文字并关闭界面。
	 * @return 是否识别成功
	 */
	boolean decodeFrame(byte[] data, int width, int height) {
		if (isDone) {
			return false;
		}
		String text = decode(data, width, height);
		if (text == null) {
			return false;
		}
		isDone = true;
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}

	/**
	 * 从一帧的亮度数据里读二维码
	 * @return 二维码的文字，没有读到时为null
	 */
	String decode(byte[] data, int width, int height) {
		// The crop is the whole frame (left 0, top 0, full width and height) and is not mirrored.
		// ReaderException means no code was found, and IllegalArgumentException covers data
		// shorter than width*height. The finally block resets the shared reader before the next
		// frame.
		if (data == null || width <= 0 || height <= 0) {
			return null;
		}
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = reader.decode(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Closing before super.onPause releases the camera whenever the screen leaves the
		// foreground. onResume reopens it only if the surface is still valid; otherwise
		// surfaceCreated does.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (previewView.getHolder().getSurface() != null && previewView.getHolder().getSurface().isValid()) {
			openCamera(previewView.getHolder());
		}
	}

	@Override
	public void excute(BusinessEntity entity) {

	}
}

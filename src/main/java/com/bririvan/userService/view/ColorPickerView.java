package com.bririvan.userService.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour disk: the hue runs round the centre and the saturation grows from white in the middle to
 * the full hue at the rim. Touching the disk sets the static ColorText to the colour under the
 * finger, which ColorActivity and BoutiqueAddDetailItemActivity read, and tells the handler.
 */
public class ColorPickerView extends View {
	/**
	 * The colour last picked (ARGB); 0 means nothing picked yet.
	 */
	public static int ColorText;
	/**
	 * ColorActivity's handler, told of each picked colour with its COLOR_CHANGE (1).
	 */
	public Handler handler;

	private Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float centerX;
	private float centerY;
	private float radius;
	private float markX = -1;
	private float markY = -1;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(4);
		markPaint.setColor(Color.BLACK);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2f;
		centerY = h / 2f;
		radius = Math.min(w, h) / 2f - 10;
		if (radius <= 0) {
			return;
		}
		// Hues clockwise from 3 o'clock, the way SweepGradient and atan2 on screen coordinates run.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		}
		huePaint.setShader(new SweepGradient(centerX, centerY, hues, null));
		// White fading out towards the rim: over the hue this gives saturation distance/radius.
		whitePaint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF,
				Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (radius <= 0) {
			return;
		}
		canvas.drawCircle(centerX, centerY, radius, huePaint);
		canvas.drawCircle(centerX, centerY, radius, whitePaint);
		if (markX >= 0) {
			canvas.drawCircle(markX, markY, 12, markPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - centerX;
			float dy = event.getY() - centerY;
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			// Only points on the disk have a colour.
			if (radius > 0 && distance <= radius) {
				float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
				if (hue < 0) {
					hue += 360;
				}
				ColorText = Color.HSVToColor(new float[] { hue, distance / radius, 1f });
				markX = event.getX();
				markY = event.getY();
				invalidate();
				handler.sendEmptyMessage(1);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}

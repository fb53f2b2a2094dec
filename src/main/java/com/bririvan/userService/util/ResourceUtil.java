/*
 * Decodes drawable resources and keeps them in static caches, so repeated calls reuse one decoded
 * image per resource id. readDefaultPatternImg holds a single background bitmap. The two animation
 * builders each read a run of resource ids through their own cache map and wrap the frames in a
 * looping AnimationDrawable. A cached entry is decoded again only when it is missing or its bitmap
 * has been recycled.
 */
package com.bririvan.userService.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bririvan.userService.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ResourceUtil {

	/**
	 * Keyed by resource id; entries are only added or replaced, never removed, so every decoded
	 * frame stays referenced by the class.
	 */
	private static HashMap<Integer,BitmapDrawable> diyAnimateImgs = new HashMap<Integer, BitmapDrawable>();
	private static Bitmap defaultPatternBgImg = null;
	private static HashMap<Integer,BitmapDrawable> otherAnimateImgs = new HashMap<Integer, BitmapDrawable>();

	public static Bitmap readDefaultPatternImg(Context context) {
		if(defaultPatternBgImg == null || defaultPatternBgImg.isRecycled()) {
			BitmapFactory.Options opt=new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel and drops alpha, so a 480x800 background takes
			// 768,000 bytes.
			opt.inPreferredConfig=Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = context.getResources().openRawResource(R.drawable.bg_pic);
			try {
				defaultPatternBgImg = BitmapFactory.decodeStream(
						is, 
						null, opt);
			} finally {
				closeQuietly(is);
			}
		}
		return defaultPatternBgImg;
	}

	private static void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Frames are taken from consecutive resource ids starting at baseRid.
	 */
	public static AnimationDrawable getDiyAnimateView(Context context) {
		AnimationDrawable ad = new AnimationDrawable();
		int baseRid = 0;
		baseRid = R.drawable.dsa001;
		for(int i = 0; i < 2; i++) {
			// With 100 ms per frame, the two frames make a 200 ms loop; frames come from the
			// shared cache, so every returned animation uses the same drawable objects.
			ad.addFrame(loadDiyImg(context, baseRid + i), 100);
		}
		ad.setOneShot(false);
		return ad;
	}

	private static Drawable loadDiyImg(Context context,int rid) {
		// Reloads when the id was never loaded or its bitmap was recycled elsewhere, since a
		// recycled bitmap cannot be drawn.
		if(diyAnimateImgs.get(rid) == null || diyAnimateImgs.get(rid).getBitmap().isRecycled()) {
			BitmapFactory.Options opt=new BitmapFactory.Options();
			opt.inPreferredConfig=Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = context.getResources().openRawResource(rid);
			BitmapDrawable bitmapDrawable;
			try {
				// The cast requires the resource to decode as a bitmap; the id string serves only
				// as the drawable's source name.
				bitmapDrawable = (BitmapDrawable)BitmapDrawable.createFromStream(is, ""+rid);
			} finally {
				closeQuietly(is);
			}
			diyAnimateImgs.put(rid, bitmapDrawable);
		}
		return diyAnimateImgs.get(rid);
	}

	/**
	 * Frames are taken from consecutive resource ids starting at baseRid.
	 */
	public static AnimationDrawable getOtherAnimateView(Context context) {
		AnimationDrawable ad = new AnimationDrawable();
		int baseRid = 0;
		baseRid = R.drawable.wait_shop01;
		// Eleven frames at 100 ms each make a 1.1 second loop.
		for(int i = 0; i < 11; i++) {
			ad.addFrame(loadOtherImg(context, baseRid + i), 100);
		}
		ad.setOneShot(false);
		return ad;
	}

	private static Drawable loadOtherImg(Context context,int rid) {
		if(otherAnimateImgs.get(rid) == null || otherAnimateImgs.get(rid).getBitmap().isRecycled()) {
			BitmapFactory.Options opt=new BitmapFactory.Options();
			opt.inPreferredConfig=Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = context.getResources().openRawResource(rid);
			BitmapDrawable bitmapDrawable;
			try {
				bitmapDrawable = (BitmapDrawable)BitmapDrawable.createFromStream(is, ""+rid);
			} finally {
				closeQuietly(is);
			}
			otherAnimateImgs.put(rid, bitmapDrawable);
		}
		return otherAnimateImgs.get(rid);
	}
}

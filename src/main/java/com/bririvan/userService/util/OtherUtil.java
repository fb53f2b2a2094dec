/*
 * Groups small shared helpers: a click debouncer, a screen-size probe that fills ScreenSizeBean,
 * and a name mask.
 */
package com.bririvan.userService.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.bririvan.userService.bean.ScreenSizeBean;

/**
 * 杂项工具
 */
public class OtherUtil {

	/**
	 * 两次点击至少相隔的毫秒数
	 */
	private static final int CLICK_INTERVAL = 500;

	/**
	 * 上次有效点击的时间，0表示还没有点击过
	 */
	private static long lastClickTime;

	/**
	 * 是否是快速连续点击：距上次有效点击不到500毫秒时为true，调用方应忽略这次点击。
	 * 时间相同或倒退时不算快速点击。
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// With clicks at 1000 and 1300 ms, timeD is 300, so the second click returns true and
		// lastClickTime stays 1000; a click at 1600 then passes and becomes the new reference.
		if (lastClickTime != 0 && 0 < timeD && timeD < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 取屏幕宽高（像素）存入ScreenSizeBean
	 */
	public static void getScreenWidthAndHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenSizeBean.getInstance().setScreenW(dm.widthPixels);
		ScreenSizeBean.getInstance().setScreenH(dm.heightPixels);
	}

	/**
	 * 没有昵称时显示的名字：用户名前7位加"****"，不足7位的用户名整个显示
	 */
	public static String maskUsername(String username) {
		// For "abcdefghij" this gives "abcdefg****", and for "abc" it gives "abc****"; a null
		// username throws.
		return username.substring(0, Math.min(7, username.length())) + "****";
	}
}

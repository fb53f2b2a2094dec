/*
 * Keeps the screen size in pixels in a single lazily created shared instance; both sizes read 0
 * until a setter runs.
 */
package com.bririvan.userService.bean;

/**
 * 屏幕尺寸（像素），由OtherUtil.getScreenWidthAndHeight在每个界面创建时填写
 */
public class ScreenSizeBean {

	private static ScreenSizeBean screenSizeBean;

	/**
	 * 屏幕宽度
	 */
	private int screenW;

	/**
	 * 屏幕高度
	 */
	private int screenH;

	/**
	 * Every caller gets the same object, so sizes written while one screen is created are seen by
	 * all others.
	 */
	public static ScreenSizeBean getInstance() {
		if (screenSizeBean == null) {
			screenSizeBean = new ScreenSizeBean();
		}
		return screenSizeBean;
	}

	public int getScreenW() {
		return screenW;
	}

	public void setScreenW(int screenW) {
		this.screenW = screenW;
	}

	public int getScreenH() {
		return screenH;
	}

	public void setScreenH(int screenH) {
		this.screenH = screenH;
	}
}

/*
 * Makes sure the app's working directory exists at startup.
 */
package com.bririvan.userService.util;

/**
 * 启动时的检查
 */
public class CheckUtil {

	/**
	 * 确保应用的工作目录ConstUtil.rootDir存在
	 */
	public static void check() {
		SdcardUtil.getInstance().createRootDir();
	}
}

/*
 * Hands out one shared instance that picks fresh image file names.
 */
package com.bririvan.userService.util;

import java.io.File;
import java.util.UUID;

/**
 * 图片文件处理类
 */
public class BitmapUtil {

	private static BitmapUtil bitmapUtil;

	public static BitmapUtil getInstance() {
		if (bitmapUtil == null) {
			bitmapUtil = new BitmapUtil();
		}
		return bitmapUtil;
	}

	/**
	 * 生成一个新的图片文件名（不含扩展名），dir下还没有这个名字的jpg
	 * @param dir 目录，以/结尾
	 * @return String
	 */
	public String getNewBitmapName(String dir) {
		String name;
		// Draws a random UUID with its dashes removed, giving 32 hex characters, and draws again
		// while dir already holds that name as a jpg.
		do {
			name = UUID.randomUUID().toString().replace("-", "");
		} while (new File(dir + name + ".jpg").exists());
		return name;
	}
}

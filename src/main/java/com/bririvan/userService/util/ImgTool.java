/*
 * Extracts and strips the image tags embedded in comment text, using one compiled pattern for
 * both.
 */
package com.bririvan.userService.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 评价内容（TabOrderComment.content）里夹带的图片。
 * <p>
 * 格式：每张图片写成 <code>&lt;img src="图片key"/&gt;</code>，key是图片在OSS上的路径（不含域名，例如
 * <code>comment/xxx.jpg</code>），key里不含双引号；可以放在文字的任意位置，写评价时一般接在文字后面，例如
 * <code>做得很好&lt;img src="comment/a.jpg"/&gt;&lt;img src="comment/b.jpg"/&gt;</code>。
 * loadImgUrl按出现的顺序取出key，removeImg去掉这些标记只留文字。
 */
public class ImgTool {

	/**
	 * Matches exactly the form img src="key"/ inside angle brackets, with no extra spaces or
	 * attributes; group 1 is the key, which cannot contain a double quote.
	 */
	private static final Pattern IMG = Pattern.compile("<img src=\"([^\"]*)\"/>");

	/**
	 * 取出内容里的图片key
	 * @return List 按出现顺序；没有图片或content为null时为空列表
	 */
	public static List<String> loadImgUrl(String content) {
		List<String> list = new ArrayList<String>();
		if (content == null) {
			return list;
		}
		Matcher matcher = IMG.matcher(content);
		while (matcher.find()) {
			list.add(matcher.group(1));
		}
		return list;
	}

	/**
	 * 去掉内容里的图片标记
	 * @return String 只剩文字；content为null时为null
	 */
	public static String removeImg(String content) {
		if (content == null) {
			return null;
		}
		// A tag spaced or written any other way does not match and stays in the text.
		return IMG.matcher(content).replaceAll("");
	}
}

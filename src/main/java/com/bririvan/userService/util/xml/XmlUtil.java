/*
 * Parses the config.xml asset once into a list of BusinessDefineBean, one per business element,
 * and caches it in a static field that later calls return without reading the asset again.
 * Pull-parser events drive it: an opening business tag creates a bean, the code, impl, json and
 * log children fill it from their text, and the closing business tag adds it to the list.
 */
package com.bririvan.userService.util.xml;

import android.content.Context;
import android.content.res.AssetManager;

import com.bririvan.userService.bean.BusinessDefineBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtil {
	private static AssetManager manager;
	public static List<BusinessDefineBean> list = null;

	public static List<BusinessDefineBean> readXml(Context context) {
		BusinessDefineBean item = null;
		if (list != null) {
			return list;
		} else {
			try {
				manager = context.getAssets();
				//获取assets资源目录下的config.xml文件流
				InputStream inputStream = manager.open("config.xml");
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				//获取xmlPullParser解析器
				XmlPullParser xmlPullParser = factory.newPullParser();
				//设置xml文件的输入
				xmlPullParser.setInput(inputStream, "utf-8");
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						list = new ArrayList<BusinessDefineBean>();
						break;
					case XmlPullParser.START_TAG:
						//获取节点名称
						String nodeName = xmlPullParser.getName();
						if ("business".equals(nodeName)) {
							item = new BusinessDefineBean();
						} else if ("code".equals(nodeName)) {
							item.setCode(xmlPullParser.nextText());
						} else if ("impl".equals(nodeName)) {
							// The impl text is stored as the bean's class name.
							item.setClassName(xmlPullParser.nextText());
						}else if ("json".equalsIgnoreCase(nodeName)) {
							// The json tag is matched ignoring case; its text must be a decimal
							// integer, or Integer.valueOf throws NumberFormatException, which
							// neither catch clause handles.
							item.setJsonNum(Integer.valueOf(xmlPullParser.nextText()));
						}else if ("log".equals(nodeName)) {
							// Boolean.valueOf yields true only for the text true in any letter
							// case; anything else, an empty tag included, gives false.
							item.setLog(Boolean.valueOf(xmlPullParser.nextText()));
						}
						break;
					case XmlPullParser.END_TAG:
						//获取节点名称
						String nodeName1 = xmlPullParser.getName();
						if ("business".equalsIgnoreCase(nodeName1)) {
							if (item != null) {
								list.add(item);
							}
							item = null;
						}
						break;
					default:
						break;
					}
					//获取下一个事件类型
					eventType = xmlPullParser.next();
				}
				inputStream.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}
	}
}

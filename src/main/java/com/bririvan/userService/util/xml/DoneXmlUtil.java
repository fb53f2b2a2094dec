/*
 * Parses the done_config.xml asset once into a list of EntityDoneBean, one per done element, and
 * caches it in a static field that later calls return without reading the asset again. Pull-parser
 * events drive it: an opening done tag creates a bean, the code, className and mark children fill
 * it from their text, and the closing done tag adds it to the list, which is created on the
 * start-of-document event.
 */
package com.bririvan.userService.util.xml;

import android.content.Context;
import android.content.res.AssetManager;

import com.bririvan.userService.bean.EntityDoneBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DoneXmlUtil {
	private static AssetManager manager;
	public static List<EntityDoneBean> list = null;

	public static List<EntityDoneBean> readXml(Context context) {
		EntityDoneBean item = null;
		if (list != null) {
			return list;
		} else {
			try {
				manager = context.getAssets();
				//获取assets资源目录下的done_config.xml文件流
				InputStream inputStream = manager.open("done_config.xml");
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
						list = new ArrayList<EntityDoneBean>();
						break;
					case XmlPullParser.START_TAG:
						//获取节点名称
						String nodeName = xmlPullParser.getName();
						if ("done".equals(nodeName)) {
							item = new EntityDoneBean();
						} else if ("code".equals(nodeName)) {
							// Child tags must sit inside a done element, because item is null
							// before the first done tag and after each closing one.
							item.setCode(xmlPullParser.nextText());
						} else if ("className".equals(nodeName)) {
							item.setClassName(xmlPullParser.nextText());
						}else if ("mark".equals(nodeName)) {
							item.setMark(xmlPullParser.nextText());
							System.out.println("mark : "+item.getMark());
						}
						break;
					case XmlPullParser.END_TAG:
						//获取节点名称
						String nodeName1 = xmlPullParser.getName();
						if ("done".equalsIgnoreCase(nodeName1)) {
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

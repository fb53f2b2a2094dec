/*
 * Holds the app-wide settings as mutable statics: server host and port, SMS gateway URL and
 * credentials, storage and LBS keys, working directory and version name. Because none of them is
 * final, any code may overwrite them at runtime, and readers see whatever was set last.
 */
package com.bririvan.userService.util;

import android.os.Environment;

/**
 * 常量。服务器地址默认指向本机（后台的替身服务），WelcomeActivity/MainActivity会用config里的IP、PORT覆盖；
 * 短信网关也指向本机的替身。各项都不是final，可以在运行时改（例如测试把SMS_HTTP指向自己的端口）。
 * 密钥一类都是占位值。
 */
public class ConstUtil {

	/**
	 * 服务器IP
	 */
	public static String CurrentIP = "127.0.0.1";

	/**
	 * 服务器端口
	 */
	public static int CurrentPORT = 9090;

	/**
	 * 短信网关地址，sendSMS在其后直接接参数（apikey、username、password、mobile、content），所以以?结尾
	 */
	public static String SMS_HTTP = "http://127.0.0.1:9091/sms?";

	/**
	 * These three fill the apikey, username and password parameters that sendSMS appends to
	 * SMS_HTTP.
	 */
	public static String SMS_API_KEY = "example-sms-apikey";

	public static String SMS_USERNAME = "example-sms-user";

	public static String SMS_PASSWORD = "example-sms-password";

	/**
	 * OSS的AccessKey
	 */
	public static String ACCESS_KEY = "example-access-key";

	/**
	 * OSS的AccessKey Secret
	 */
	public static String SCRECT_KEY = "example-secret-key";

	/**
	 * LBS云的geotable id（须是数字，调用处用Integer.valueOf）
	 */
	public static String GEO_TABLE_ID = "100000";

	/**
	 * LBS云的坐标类型：3为百度经纬度（bd09ll）
	 */
	public static String BAIDU_LAT_LNG = "3";

	/**
	 * LBS云检索的ak
	 */
	public static String LBS_ACCESS_KEY = "example-lbs-ak";

	/**
	 * 应用的工作目录，以/结尾
	 */
	public static String rootDir = Environment.getExternalStorageDirectory() + "/bririvan/";

	/**
	 * 版本号，与AndroidManifest的versionName相同
	 */
	public static String versionName = "1.0";
}

/*
 * Sends a four-digit verification code by SMS through an HTTP gateway and returns that code to the
 * caller.
 */
package com.bririvan.userService.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

public class sendSMS {
	public static String sendMsg(String lable,String phones) throws IOException{
		String content="尊敬的用户您好，您的验证码为：";
	    Random  random = new SecureRandom();
	    String valid = "";
	    for(int n=0; n<4; n++)
	    {
		   // Each digit is drawn separately from SecureRandom and appended as text, so leading
		   // zeros stay: 0, 7, 3, 0 gives "0730".
		   valid = valid + random.nextInt(10);
	    }
		StringBuffer sb=new StringBuffer(ConstUtil.SMS_HTTP);
		sb.append("apikey="+ConstUtil.SMS_API_KEY);
		sb.append("&username="+ConstUtil.SMS_USERNAME);
		sb.append("&password="+ConstUtil.SMS_PASSWORD);  
		sb.append("&mobile="+phones);
		// The greeting, code and label are joined and URL-encoded as GBK; phones is appended
		// without encoding.
		sb.append("&content="+URLEncoder.encode(content+valid+lable, "GBK"));
		URL url=new URL(sb.toString());
		HttpURLConnection connection=(HttpURLConnection)url.openConnection();
		connection.setRequestMethod("POST");
		BufferedReader in=new BufferedReader(new InputStreamReader(url.openStream()));
		String inputline;
		try {
			// Only the first line of the gateway response is read, and it is only printed.
			inputline=in.readLine();
		} finally {
			in.close();
		}
		System.out.println(new java.util.Date());
		System.out.println(inputline);
		return valid;
	}
}

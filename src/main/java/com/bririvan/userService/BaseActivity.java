/*
 * Base class for this app's screens: it loads shared XML definitions into static lists, sets up
 * shared helpers and preferences, and routes server results to subclasses. Any thread can pass a
 * BusinessEntity to sendMsg, which posts it to businessHandler, and each subclass handles it in
 * its own excute. An EXIT_NOTIFICATION broadcast finishes every live instance, because each one
 * registers the receiver in onCreate and removes it in onDestroy. registerPush uses sp and editor,
 * so it may only run after onCreate.
 */
package com.bririvan.userService;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririvan.userService.bean.BusinessDefineBean;
import com.bririvan.userService.bean.EntityDoneBean;
import com.bririvan.userService.bean.UserInfoBean;
import com.bririvan.userService.util.BitmapUtil;
import com.bririvan.userService.util.CameraUtil;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.TcpClientHandler;
import com.bririvan.userService.util.utilChild.ToastUtils;
import com.bririvan.userService.util.xml.DoneXmlUtil;
import com.bririvan.userService.util.xml.XmlUtil;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabDeviceToken;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

/**
 * 所有activity的基类。用来窗口管理，主要是用来统一管理退出应用
 * 
 */
public abstract class BaseActivity extends Activity {

	public static final int pageSize = 12;
	public static final int saveDownPage = 3;
	public static final int clearPage = 4;
    public static List<EntityDoneBean> doneList;
	
	/**
	 * Static, so every screen shares it, and each new screen's onCreate reloads it.
	 */
	protected static List<BusinessDefineBean> list = null;
	/**
	 * Shared by all screens, so Dates read and write as "yyyy-MM-dd HH:mm:ss", and characters such
	 * as '<' or '=' stay literal in the JSON sent to the server.
	 */
	protected static Gson gson = new GsonBuilder().setDateFormat(
			"yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().create();
	public UserInfoBean bean;
	
	public ToastUtils toastUtils; // toast工具类
	public CameraUtil cameraUtil;// 照相机优化后的类
	public BitmapUtil bitmapUtil; // 图片文件处理类

	public static String TIME_OUT = "time_out";
	public static String CAN_UPLOAD_IMG = "canUploadImg";
	public static String FLUSH_BOUTIQUE_ADD_ACTIVITY = "flush_boutique_add_activity";
	public static String FLUSH_ORDER_ACTIVITY = "flush_order_activity";
	public static String FLUSH_MANICURE_DIVISION_ACTIVITY = "flush_manicure_division_activity";
	public static String TURN_TO_HOME_ACTIVITY="turn_to_home_activity";
	public static String EXIT_LOGIN="exit_login";
	public static String EXIT_NOTIFICATION="exit_notification";
	public static String EXIT_TO_HOME="exit_to_home";
	public static String MEMBER_FLUSH="member_flush";
	public static String PAY="pay";
	
	/**
	 * Static, so a value set on one screen is seen by every other screen.
	 */
	public static boolean isCanClickList = true; // 是否可以点击列表

	public SharedPreferences.Editor editor;
	public SharedPreferences sp;
	
	public BroadcastReceiver timeOutReceiver;//超时服务断线广播
	public IntentFilter timeOutFilter;
	
	public BroadcastReceiver exitNotificationReceiver;  //返回登录页广播
	public IntentFilter exitNotificationFilter;
	/**
	 * 处理业务对象、入口
	 */
	protected Handler businessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			BusinessEntity entity = (BusinessEntity) msg.obj;
			excute(entity); 
		};
	};

	/**
	 * A fresh Message is built for each call, and the entity rides in obj. handleMessage casts obj
	 * back, so only BusinessEntity objects may be sent through here.
	 */
	public void sendMsg(BusinessEntity entity) {
		Message message = new Message();
		message.obj = entity;
		businessHandler.sendMessage(message);
	}
	/**
	 * 父类此方法中会将所有的子类的处理结果进入
	 * 
	 * @param entity
	 */
	public abstract void excute(BusinessEntity entity);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		TcpClient.sendMsg("ping");
		// Subclasses usually call setContentView again after super.onCreate, which replaces this
		// base layout.
		setContentView(R.layout.base); 
		list = XmlUtil.readXml(this);
		doneList = DoneXmlUtil.readXml(this);
		bean = UserInfoBean.getInstance();	
		toastUtils = new ToastUtils(this);
		cameraUtil = CameraUtil.getIntance();
		bitmapUtil = BitmapUtil.getInstance();
		
		OtherUtil.getScreenWidthAndHeight(this); // 初始化屏幕信息

		// These fields must be set before registerPush or any subclass listener reads them.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		editor = sp.edit();
		TcpClientHandler.setActivity(this);
		TcpClient.setActivity(this);
		
		//超时监听
		timeOutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) { 
				boolean isConnect = intent.getBooleanExtra(
						"isConnect", true);  
			}
		};
		timeOutFilter=new IntentFilter(TIME_OUT);
		registerReceiver(timeOutReceiver, timeOutFilter);
		
		//返回登录页面=====退出，登出，
		exitNotificationReceiver = new BroadcastReceiver() {
			@SuppressWarnings("static-access")
			@Override
			public void onReceive(Context context, Intent intent) { 
				BaseActivity.this.finish();
			}
		};
		// Every subclass instance registers this receiver, so one EXIT_NOTIFICATION broadcast
		// closes all open screens at once.
		exitNotificationFilter=new IntentFilter(EXIT_NOTIFICATION);
		registerReceiver(exitNotificationReceiver, exitNotificationFilter); 
	}

	public void onBackPressed() {
		super.onBackPressed();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate always registers both receivers, so these checks pass for any instance that
		// finished onCreate.
		if(timeOutReceiver!=null ){ 
			unregisterReceiver(timeOutReceiver);
		} 
		if(exitNotificationReceiver!=null ){ 
			unregisterReceiver(exitNotificationReceiver);
		}
	}

	/**
	 * 信鸽推送注册：WelcomeActivity启动时和ConfigActivity打开推送时
	 */
	protected void registerPush() {
		Context context = getApplicationContext();
		// Read once and captured as final, so the callback uses the id as it was when registration
		// started, even if the preference changes later.
		final String userId = sp.getString("UserId", null);
		XGIOperateCallback callback = new XGIOperateCallback() {

			@Override
			public void onSuccess(Object token, int arg1) {
				// The callback acts only when the int result is 0; any other value is ignored.
				if (arg1 == 0) {
					BusinessEntity entity = new BusinessEntity();
					TabDeviceToken deviceToken = new TabDeviceToken();
					deviceToken.setDeviceType("A");
					deviceToken.setToken((String) token);
					if (userId != null) {
						deviceToken.setUserId(userId);
					}
					deviceToken.setType("U");
					entity.setCode("DeviceToken");
					entity.addJson(gson.toJson(deviceToken));
					// The token JSON is nested inside the entity's JSON list and sent as code
					// "DeviceToken". After that the token is stored under the "DeviceToken"
					// preference; commit writes it synchronously.
					TcpClient.sendMsg(gson.toJson(entity));
					editor.putString("DeviceToken", (String) token);
					editor.commit();
				}
			}

			@Override
			public void onFail(Object arg0, int arg1, String arg2) {
				System.out.println(arg0);
				System.out.println(arg1);
				System.out.println(arg2);
			}
		};
		// With no saved UserId, registration goes through without an account. With one, the "*"
		// account is registered first without a callback, then the UserId with the callback, so
		// only the second call triggers the token upload.
		if (userId == null) {
			XGPushManager.registerPush(context, callback);
		} else {
			XGPushManager.registerPush(context, "*");
			XGPushManager.registerPush(context, userId, callback);
		}
	}
}

/*
 * Lets code on any thread show a toast by posting a message to a Handler made in the constructor,
 * which unpacks the text or string resource id and passes it to its own ToastUtils. A separate
 * listener, set through setiHandlerUtils, receives messages passed to doHandlerCallBack.
 */
package com.bririvan.userService.util.utilChild;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bririvan.userService.interfaces.IHandlerUtils;
import com.bririvan.userService.util.Utils;

public class HandlerUtils extends Utils{
	private static final int SEND_TEXT = 1;
	private static final int SEND_RESID = 2;
	protected Handler handler;
	private IHandlerUtils iHandlerUtils;
	private ToastUtils toastUtils;
	
	public HandlerUtils(Context context){
		toastUtils = new ToastUtils(context);
		// Created without a Looper, so it binds to the looper of the thread running the
		// constructor, and toasts appear on that thread whichever thread calls send.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == SEND_TEXT){
					String text = (String) msg.obj;
					toastUtils.makeText(text);
				}else if(msg.what == SEND_RESID){
					// send(int) stores the resource id as an Integer
					int resId = (Integer) msg.obj;
					toastUtils.makeText(resId);
				}
			}
		};

	}
	
	/**
	 * setiHandlerUtils must have been called first, since the listener is used as it stands.
	 */
	public void doHandlerCallBack(Message msg){
		iHandlerUtils.doHandlerCallBack(msg);
	}

	public void setiHandlerUtils(IHandlerUtils iHandlerUtils) {
		this.iHandlerUtils = iHandlerUtils;
	}
	
	public void send(String text){
		Message msg = new Message();
		msg.what = SEND_TEXT;
		msg.obj = text;
		handler.sendMessage(msg);
	}
	
	public void send(int resId){
		Message msg = new Message();
		msg.what = SEND_RESID;
		msg.obj = resId;
		handler.sendMessage(msg);
	}

}

/*
 * Shows one toast at a time: each makeText overload cancels the toast it last showed, then builds
 * and shows a new one from text or a string resource, so rapid calls replace each other instead of
 * queueing.
 */
package com.bririvan.userService.util.utilChild;

import android.content.Context;
import android.widget.Toast;

import com.bririvan.userService.util.Utils;

public class ToastUtils extends Utils {
	Toast toast;

	public ToastUtils(Context context){
		super(context);
		// Gives the first cancel() call an object to act on.
		toast = new Toast(context);
	}
	
	public void makeText(String text){
		toast.cancel();
		toast = Toast.makeText(context, text, 500);
		toast.show();
	}

	public void makeText(String text,int duration){
		toast.cancel();
		toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	public void makeText(int resId){
		toast.cancel();
		toast = Toast.makeText(context, resId, 500);
		toast.show();
	}
	
	public void makeText(int resId,int duration){
		toast.cancel();
		toast = Toast.makeText(context, resId, duration);
		toast.show();
	}
}

/*
 * Lets a class receive the Messages that HandlerUtils passes on.
 */
package com.bririvan.userService.interfaces;

import android.os.Message;

/**
 * HandlerUtils.doHandlerCallBack转交消息的回调
 */
public interface IHandlerUtils {

	void doHandlerCallBack(Message msg);
}

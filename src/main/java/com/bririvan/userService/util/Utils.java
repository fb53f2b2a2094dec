/*
 * Holds a Context for subclasses; the no-argument constructor leaves it null.
 */
package com.bririvan.userService.util;

import android.content.Context;

public class Utils {
	protected Context context;
	public Utils(Context context){
		this.context=context;
	}
	public Utils() {
	}
	
}

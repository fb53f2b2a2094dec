// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush) in this project: no push server;
// registration answers with a token kept per device, and a notification click is handed in through an Intent extra.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	/**
	 * The Intent extra that hands in a notification click: an activity started with this String
	 * extra (the notification's custom content, a JSON text) gets it back once from
	 * {@link #onActivityStarted(Activity)}.
	 */
	public static final String EXTRA_CUSTOM_CONTENT = "XG_CUSTOM_CONTENT";

	/** The preferences file and key that keep this device's token. */
	private static final String PREFS = "xg";
	private static final String TOKEN = "token";

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, null, callback);
	}

	public static void registerPush(Context context, String account) {
		token(context);
	}

	/** Answers onSuccess(token, 0) on the main thread; the token is made once per device. */
	public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
		final String token = token(context);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(token, 0);
				}
			});
		}
	}

	/** The click that opened the activity, or null when it was not opened from a notification. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		String customContent = intent == null ? null : intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		if (customContent == null) {
			return null;
		}
		intent.removeExtra(EXTRA_CUSTOM_CONTENT);
		return new XGPushClickedResult(customContent);
	}

	public static void onActivityStoped(Activity activity) {
	}

	private static String token(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(TOKEN, null);
		if (token == null) {
			token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 40);
			prefs.edit().putString(TOKEN, token).commit();
		}
		return token;
	}
}

// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush) in this project: no push server;
// registration answers with a token kept per device, and a notification click is handed in through an Intent extra.
package com.tencent.android.tpush;

/** The notification a user tapped to open an activity. Serialised with Gson by the app. */
public class XGPushClickedResult {

	private String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}
}

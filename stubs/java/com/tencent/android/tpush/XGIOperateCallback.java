// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush) in this project: no push server;
// registration answers with a token kept per device, and a notification click is handed in through an Intent extra.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}

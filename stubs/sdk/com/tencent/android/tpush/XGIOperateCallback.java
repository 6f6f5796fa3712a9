// Stand-in for the Tencent XG push SDK's XGIOperateCallback.
package com.tencent.android.tpush;

/** Gets the outcome of an XG push operation, on the main thread. */
public interface XGIOperateCallback {

	/** data: for registerPush, the device token. */
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}

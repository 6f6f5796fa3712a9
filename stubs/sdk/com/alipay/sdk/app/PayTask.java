// Stand-in for the Alipay SDK's PayTask: there is no Alipay client or cashier, so every payment
// answers unpaid as if the user cancelled it: resultStatus 6001.
package com.alipay.sdk.app;

import android.app.Activity;

/** Runs an Alipay payment (stand-in: always cancelled). Call off the main thread, as the SDK asks. */
public class PayTask {

	/** The answer for a payment the user cancelled. */
	public static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	/** Pays the signed order payInfo; returns the SDK's result string (always cancelled here). */
	public String pay(String payInfo) {
		return RESULT_CANCELLED;
	}
}

/*
 * Stand-in for the Alipay payment SDK: a billing service, not had here. A payment answers unpaid
 * (the user gave up) unless a test's own call to payNextOrder says the next one is paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static boolean payNext = false;

	public PayTask(Activity activity) {
	}

	/** For tests only: the next payment is paid. */
	public static synchronized void payNextOrder() {
		payNext = true;
	}

	private static synchronized boolean takePaid() {
		boolean paid = payNext;
		payNext = false;
		return paid;
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", takePaid() ? "9000" : "6001");
		Log.i("Alipay", "pay " + orderInfo + " -> " + result);
		return result;
	}
}

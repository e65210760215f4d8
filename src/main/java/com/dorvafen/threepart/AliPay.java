/*
 * Pays the current BridgeCode order with Alipay when the chosen way is "alipay". The blocking pay
 * call runs in the background through AsynDeal, and back on the main thread a PAID result status
 * leads to PayActivity.sendOverBroadcast.
 */
package com.dorvafen.threepart;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.dorvafen.net.AsynDeal;
import com.dorvafen.net.IAsynDealDo;
import com.dorvafen.net.IAsynDealRun;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

import java.util.Map;

/**
 * Alipay
 */
public class AliPay {
	private static final String PAID = "9000";

	public void onCallThreeParty(final Activity activity, String name) {
		if (!"alipay".equals(name)) {
			return;
		}
		// For order A1, subject Gem and amount 0.99 this gives
		// "out_trade_no=A1&subject=Gem&total_amount=0.99".
		final String orderInfo = "out_trade_no=" + BridgeCode.order + "&subject=" + BridgeCode.desc
				+ "&total_amount=" + BridgeCode.money;
		new AsynDeal(activity, new IAsynDealRun() {
			@Override
			public Object run() {
				// Alipay's pay call blocks until the user has paid or given up
				return new PayTask(activity).payV2(orderInfo, true);
			}
		}, new IAsynDealDo() {
			@Override
			@SuppressWarnings("unchecked")
			public void dealDo(Object result) {
				Map<String, String> payResult = (Map<String, String>) result;
				Log.d("AliPay", payResult + "");
				// Any other status, or none, ends here with only the log line.
				if (PAID.equals(payResult.get("resultStatus"))) {
					PayActivity.sendOverBroadcast(activity);
				}
			}
		}).execute();
	}
}

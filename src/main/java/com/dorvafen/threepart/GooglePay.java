/*
 * For the "google" way, passes the order number as the purchase's developer payload through
 * BridgeCode and opens BillingBridgeActivity to run the purchase.
 */
package com.dorvafen.threepart;

import android.app.Activity;
import android.content.Intent;

import com.dorvafen.threepart.util.BridgeCode;

/**
 * Google Play billing
 */
public class GooglePay {
	public void onCallThreeParty(Activity activity, String name) {
		if (!"google".equals(name)) {
			return;
		}
		BridgeCode.extraData = BridgeCode.order;
		activity.startActivity(new Intent(activity, BillingBridgeActivity.class));
	}
}

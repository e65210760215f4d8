/*
 * Stand-in for the Google Play billing helper, which needs the Play Store: a billing service, not
 * had here. See the README.
 */
package com.google.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A paid purchase, as the Play Store describes it in its JSON. */
public class Purchase {
	public static final int PURCHASED = 0;

	private static int orders = 0;

	private final String sku;
	private final String developerPayload;
	private final String originalJson;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", "GPA." + (++orders));
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", PURCHASED);
			json.put("developerPayload", developerPayload);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		this.originalJson = json.toString();
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public int getPurchaseState() {
		return PURCHASED;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	/** Nothing signs the purchase here. */
	public String getSignature() {
		return "";
	}

	@Override
	public String toString() {
		return "Purchase " + originalJson;
	}
}

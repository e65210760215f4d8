/*
 * Stand-in for the Google Play billing helper, which needs the Play Store: a billing service, not
 * had here. See the README.
 */
package com.google.billing.utils;

/** What the user owns and has not consumed: nothing, here. */
public class Inventory {
	public Purchase getPurchase(String sku) {
		return null;
	}
}

package com.dorvafen.threepart.util;

import java.util.Map;

/**
 * The order that a third-party payment pays
 */
public class BridgeCode {
	public static Map<String, String> payMap;
	public static String order;
	public static String desc;
	public static String money;
	public static String uid;
	public static String sku;
	// Developer payload of the Google Play purchase
	public static String extraData;
	// While true, a Google Play purchase is not consumed or reported
	public static boolean isControlled = false;
	public static String threepart_payover_url;
}

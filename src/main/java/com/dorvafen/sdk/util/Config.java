package com.dorvafen.sdk.util;

/**
 * The platform's addresses. All of them are on one server, whose base address is the setting
 * dorvafen.server (a system property); it defaults to this machine.
 */
public class Config {
	public static String PACKAGE_NAME = "";

	public static final String SERVER = System.getProperty("dorvafen.server", "http://localhost:8716");

	public static final String loginUrl = SERVER + "/login";
	public static final String payUrl = SERVER + "/pay";
	public static final String threepart_payover_url = SERVER + "/payover";
	public static final String autoLoginUrl = SERVER + "/autologin";
	public static final String ORDERID = SERVER + "/orderid";
	public static final String GOOGLE_BACKEND_URL = SERVER + "/google";
	public static final String GoogleExamine = SERVER + "/examine";
	// Parameters are appended straight after these two
	public static final String SHVar = SERVER + "/payway?";
	public static final String paySuccessCall = SERVER + "/balance?";
}

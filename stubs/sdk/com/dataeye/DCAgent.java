/*
 * Stand-in for the DataEye analytics SDK, which reports to its own servers, not had here. It logs
 * the error report it is handed (tag "DCAgent").
 */
package com.dataeye;

import android.util.Log;

public class DCAgent {
	public static void reportError(String title, String error) {
		Log.i("DCAgent", "reportError " + title + "\n" + error);
	}
}

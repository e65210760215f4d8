/*
 * Stand-in for the AdWords conversion tracking SDK: an ad service, not had here. It logs the
 * report it is handed (tag "AdWords").
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
		Log.i("AdWords", "conversion " + conversionId + " " + label + " " + value + " repeatable " + isRepeatable);
	}
}

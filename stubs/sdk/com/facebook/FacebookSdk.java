/*
 * Stand-in for the Facebook SDK (sign-in, sharing, app events), which needs Facebook's servers:
 * not had here. See the README.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
	public static void sdkInitialize(Context context) {
		Log.i("Facebook", "sdkInitialize " + context.getPackageName());
	}
}

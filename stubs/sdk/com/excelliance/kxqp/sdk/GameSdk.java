/*
 * Stand-in for the update-query SDK, which asks its own server for a newer game: not had here.
 * It answers that there is no update.
 */
package com.excelliance.kxqp.sdk;

import android.content.Context;
import android.util.Log;

public class GameSdk {
	public static final int NO_UPDATE = 0;

	public static void queryUpdate(Context context, IQueryUpdateCallback callback) {
		Log.i("GameSdk", "queryUpdate " + context.getPackageName());
		callback.onUpdateResult(NO_UPDATE);
	}
}

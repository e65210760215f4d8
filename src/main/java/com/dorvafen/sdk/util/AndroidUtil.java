package com.dorvafen.sdk.util;

import android.content.Context;

public class AndroidUtil {
	/**
	 * The app's string resource of that name
	 */
	public static String getStringResource(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}

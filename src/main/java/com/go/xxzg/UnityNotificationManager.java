package com.go.xxzg;

public class UnityNotificationManager {
	// Whether the app may vibrate with a notification
	public static boolean vibratePermission = false;
}

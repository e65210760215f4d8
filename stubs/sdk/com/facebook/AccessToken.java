/*
 * Stand-in for the Facebook SDK (sign-in, sharing, app events), which needs Facebook's servers:
 * not had here. See the README.
 */
package com.facebook;

/** A sign-in on this device, valid for 60 days. */
public class AccessToken {
	private static final long LIFETIME = 60L * 24 * 3600 * 1000;
	private static AccessToken current;

	private final String userId;
	private final long expires;

	public AccessToken(String userId) {
		this.userId = userId;
		this.expires = System.currentTimeMillis() + LIFETIME;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expires;
	}

	@Override
	public String toString() {
		return "AccessToken " + userId;
	}
}

/*
 * Stand-in for the Facebook SDK (sign-in, sharing, app events), which needs Facebook's servers:
 * not had here. See the README.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}

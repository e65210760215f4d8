/*
 * Stand-in for the Facebook SDK (sign-in, sharing, app events), which needs Facebook's servers:
 * not had here. See the README.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}

/*
 * Stand-in for the Facebook SDK (sign-in, sharing, app events), which needs Facebook's servers:
 * not had here. See the README.
 */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/** A login signs in on this device: a new current token, then the registered callback's onSuccess. */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private static int users = 0;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		AccessToken token = new AccessToken("user" + (++users));
		AccessToken.setCurrentAccessToken(token);
		Log.i("Facebook", "login " + token + " " + permissions);
		if (callback != null) {
			callback.onSuccess(new LoginResult(token));
		}
	}
}

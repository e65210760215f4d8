/*
 * Stand-in for the Facebook SDK (sign-in, sharing, app events), which needs Facebook's servers:
 * not had here. See the README.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

/** Sends a game request: success with a new request id when recipients are named, cancel when none are. */
public class GameRequestDialog {
	private static int requests = 0;

	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(GameRequestContent content) {
		Log.i("Facebook", "game request " + content.getTitle() + " to " + content.getRecipients());
		if (content.getRecipients().isEmpty()) {
			callback.onCancel();
		} else {
			callback.onSuccess(new Result(String.valueOf(++requests)));
		}
	}

	public static class Result {
		private final String requestId;

		Result(String requestId) {
			this.requestId = requestId;
		}

		public String getRequestId() {
			return requestId;
		}
	}
}

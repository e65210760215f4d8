/*
 * Stand-in for the Facebook SDK (sign-in, sharing, app events), which needs Facebook's servers:
 * not had here. See the README.
 */
package com.facebook;

import android.content.Intent;

/** The stand-in's dialogs answer at once, so no activity result is left for it to route. */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}

/*
 * Stand-in for the update-query SDK's callback; see GameSdk.
 */
package com.excelliance.kxqp.sdk;

public interface IQueryUpdateCallback {
	void onUpdateResult(int result);
}

/*
 * Keeps the signed-in user's uid and balance in one shared instance and gathers the values a call
 * needs: the uid set here, the token from the private "info" preferences and the appid from
 * EntityValue.
 */
package com.dorvafen.sdk.util;

import android.content.Context;

import com.dorvafen.sdk.DorvaFen;

/**
 * The signed-in user and the balance
 */
public class MF_App_Info {
	private static MF_App_Info instance = null;

	private String uid;
	private String mfBalance;

	public static synchronized MF_App_Info getInstance() {
		if (instance == null) {
			instance = new MF_App_Info();
		}
		return instance;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMfBalance() {
		return mfBalance;
	}

	public void setMfBalance(String mfBalance) {
		this.mfBalance = mfBalance;
	}

	public String getCallUid() {
		return uid;
	}

	public String getCallToken() {
		// Returns "" when no token has been stored.
		return DorvaFen.context.getSharedPreferences("info", Context.MODE_PRIVATE).getString("token", "");
	}

	public String getCallAppid() {
		return EntityValue.getInstance().getAppid();
	}
}

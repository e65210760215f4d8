/*
 * Stand-in for the WeChat SDK, which hands requests to the WeChat app: not had here. See the README.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** No WeChat app is installed here: requests are logged (tag "WeChat"). */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WeChat", "registerApp " + id);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				byte[] thumb = req.message.thumbData;
				Log.i("WeChat", "sendReq " + req.transaction + " scene " + req.scene + " title " + req.message.title
						+ " description " + req.message.description + " thumb " + (thumb == null ? 0 : thumb.length));
				return true;
			}
		};
	}
}

/*
 * Shows a payment page in the inherited WebView and passes its results on. onCreate sets
 * layout_id, registers JsObject as "Dorvafen", loads the url extra and registers PayOverReceiver,
 * which onDestroy unregisters. The page's onDorvafenPay JSON is reshaped and, when code is "0",
 * posted to DorvaFen.mHandler 500 ms later. onCallThreeParty hands the chosen name to both payment
 * classes, and when a payment flow calls sendOverBroadcast the receiver reloads the pay-over page
 * here.
 */
package com.dorvafen.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.threepart.AliPay;
import com.dorvafen.threepart.GooglePay;
import com.dorvafen.threepart.util.BridgeCode;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseWebActivity {
	private String url;
	public String pkgName;
	public Resources resource;
	/**
	 * Action string shared by sendOverBroadcast and the receiver's filter.
	 */
	public static String THREE_PART_PAY_OVER = "pay_over";
	private PayOverReceiver mPayOverReceiver; 
	
	int verCode=-2;
	String triCode="";
 
	@Override
	protected void onCreate(Bundle arg0) {
		resource=getResources(); 
		pkgName=getPackageName();
		layout_id=resource.getIdentifier("mf_pay", "layout", pkgName);
		
		super.onCreate(arg0); 
	    addJavascript(new JsObject(), "Dorvafen");
 		url=getIntent().getStringExtra("url");
		
		loadUrl(url);
  
		registerBroadcastReceiver();
	}

	/**
	 * Receiver
	 */
	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(THREE_PART_PAY_OVER);
		mPayOverReceiver = new PayOverReceiver();
		// Registered in onCreate and balanced by unregisterReceiver in onDestroy.
		registerReceiver(mPayOverReceiver, myIntentFilter);
	}

	/**
	 * send broadcasting
	 */
	public static void sendOverBroadcast(Context paramContext) {
		// Carries only the action, so any context can end the payment flow by calling this.
		Intent paramIntent = new Intent();
		paramIntent.setAction(THREE_PART_PAY_OVER);
		paramContext.sendBroadcast(paramIntent);
	}

	/**
	 * Reloads the pay-over page when a third-party payment finishes
	 */
	private class PayOverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {

			String str = paramIntent.getAction();
			if (str.equals(THREE_PART_PAY_OVER)) {
				// Appends the query directly, so the stored address must not already contain one.
				loadUrl(BridgeCode.threepart_payover_url + "?devicetype=0");
			}
			Log.e("BridgeCode.threepart_payover_url", BridgeCode.threepart_payover_url);
		}
	}
   

	@Override
	protected void onDestroy() {
		unregisterReceiver(mPayOverReceiver);
		super.onDestroy();
	}
 	
	public void pay_close(View view) {
		if (mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		finish();
	}

    
	 
  
	/** 
	 * dorvaFen Payment monitor
	 */
	public void dorvaFenPayTrigger(String json) {
		try {
			// Expects "code", "errorMsg" and "data.orderId"; any missing key throws, and nothing
			// is sent.
			JSONObject js = new JSONObject(json);
			String code = js.getString("code");
			String jsonOrderId = js.getJSONObject("data").getString("orderId");
			String jsonMsg = js.getString("errorMsg");
 	
			JSONObject jsValue = new JSONObject();
			jsValue.put("code", code);
			// The outgoing key is eeroMsg, so code reading this message must use that name.
			jsValue.put("eeroMsg", jsonMsg);
			jsValue.put("orderId", jsonOrderId); 

			Map<String, String> payMap = BridgeCode.payMap;
			if (code.equals("0")) {
	             
				String strJsonValue = jsValue.toString();
				Message message = new Message();
				message.what = DorvaFen.DORVAFEN_PAY;
				message.obj = strJsonValue;
				Log.d("onDorvafenPay json", strJsonValue + "");
      			// Posted only when code is "0", after a 500 ms delay; the activity stays open, so
      			// the transition below takes effect at the next activity change.
      			DorvaFen.mHandler.sendMessageDelayed(message, 500);
 				overridePendingTransition(resource.getIdentifier("push_left_in", "anim", pkgName),
						resource.getIdentifier("push_left_out", "anim", pkgName));
 			}  
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

 
  

	private class JsObject extends BaseJsObject {

		/**
		 * Payment callback
		 * 
		 */
		@JavascriptInterface
		public void onDorvafenPay(String json) { 
			dorvaFenPayTrigger(json); 
		}

		 
		/**
		 * Call the third party payment
		 */
		@JavascriptInterface
		public void onCallThreeParty(String name) {
 			Log.e("pay name", name+ ",");
 			// Both payment classes get every name; which one acts on it is decided inside them.
 			new GooglePay().onCallThreeParty(PayActivity.this, name); // Google
			new AliPay().onCallThreeParty(PayActivity.this, name); // Alipay
		}

 
	}

}

/*
 * Runs one in-app purchase for BridgeCode.sku through IabHelper and reports it to a backend.
 * onCreate sets up the helper with a key from shared preferences. On success it posts message 1 to
 * iapHandler, which launches the purchase flow, and starts an inventory query that consumes any
 * owned purchase of the same sku. A finished purchase is consumed unless BridgeCode.isControlled
 * is set. dealPaySuccess then packs the receipt and BridgeCode.payMap into params, and
 * PollingThread posts them until a call completes without an exception. The paySuccess flag,
 * shared by the purchase and consume listeners, keeps one purchase from being reported twice.
 */
package com.dorvafen.threepart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.billing.utils.IabHelper;
import com.google.billing.utils.IabHelper.IabAsyncInProgressException;
import com.google.billing.utils.IabResult;
import com.google.billing.utils.Inventory;
import com.google.billing.utils.Purchase;
import com.dorvafen.backend.GoolePayService;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.AndroidUtil;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.EntityValue;
import com.dorvafen.sdk.util.MF_App_Info;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BillingBridgeActivity extends Activity {
	private static final String TAG = "BillingBridgeActivity";

	// Does the user have the premium upgrade?
	boolean mIsPremium;
	/**
	 * Request code passed to launchPurchaseFlow; handleActivityResult in onActivityResult uses it
	 * to recognise the purchase screen's result.
	 */
	private final int RC_REQUEST = 10001;
	private IabHelper mHelper = null;

	String base64EncodedPublicKey = "";

	@SuppressLint("RtlHardcoded")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, otherwise Android throws; the
		// empty bottom-left layout gives the activity no visible content of its own.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout rootview = new LinearLayout(this);
		rootview.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		rootview.setBackgroundDrawable(null);
		setContentView(rootview);
		super.onCreate(savedInstanceState);

		// The public key comes from the "info" preferences of DorvaFen.context rather than from
		// this activity's own context.
		base64EncodedPublicKey = DorvaFen.context.getSharedPreferences("info", Activity.MODE_PRIVATE).getString("pub_key", "");
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// If setup fails the user sees the nogoogle string resource and the activity
				// closes, so neither the purchase nor the inventory query is attempted.
				if (!result.isSuccess()) {
					Toast.makeText(DorvaFen.context, AndroidUtil.getStringResource(DorvaFen.context, "nogoogle"), Toast.LENGTH_SHORT)
							.show();
					BillingBridgeActivity.this.finish();
					return;
				}

				Log.d(TAG, "Setup successful. Querying inventory.");
				// The purchase is started through iapHandler rather than directly from this
				// callback, and the inventory query consumes an earlier purchase of the same sku
				// that is still owned.
				iapHandler.sendEmptyMessage(1);
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Message 1 starts the purchase flow for BridgeCode.sku
	Handler iapHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.d("BridgeCode.sku", BridgeCode.sku + "," + RC_REQUEST + "," + BridgeCode.extraData);
				try {
					mHelper.launchPurchaseFlow(BillingBridgeActivity.this, BridgeCode.sku, RC_REQUEST,
							mPurchaseFinishedListener, BridgeCode.extraData);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Whether or not the helper handles the result, the activity finishes right after it.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
		BillingBridgeActivity.this.finish();
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// Matched on the result's text rather than on a response code; an already owned item
			// shows the tippay message and ends without consuming or reporting.
			if (result.toString().contains("Item Already Owned")) {
				Toast.makeText(DorvaFen.context, AndroidUtil.getStringResource(DorvaFen.context, "tippay"), Toast.LENGTH_SHORT)
						.show();
				BillingBridgeActivity.this.finish();
				return;
			}

			if (result.isFailure()) {
				BillingBridgeActivity.this.finish();
				return;
			}

			Log.d(TAG, "Purchase successful.");
			// When BridgeCode.isControlled is true the purchase is neither consumed nor reported
			// here; the activity just closes.
			if (!BridgeCode.isControlled) {
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}

				// paySuccess is set before dealPaySuccess so that mConsumeFinishedListener, which
				// can run later for this purchase, skips a second backend report; the toast
				// appends the balance from MF_App_Info and the mcoin suffix.
				if (result.isSuccess()) {
					BillingBridgeActivity.this.paySuccess = true;
					dealPaySuccess(purchase);
					Toast.makeText(DorvaFen.context,
							AndroidUtil.getStringResource(DorvaFen.context, "successpay")
									+ MF_App_Info.getInstance().getMfBalance() + "mcoin", Toast.LENGTH_SHORT).show();
				}

			} else {
				BillingBridgeActivity.this.finish();
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (!result.isFailure()) {
				Purchase premiumPurchase = inventory.getPurchase(BridgeCode.sku);
				mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
				Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

				// An owned, unconsumed purchase of the sku is consumed right away
				Purchase gasPurchase = inventory.getPurchase(BridgeCode.sku);
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
					Log.d(TAG, "We have gas. Consuming it.");
					try {
						mHelper.consumeAsync(inventory.getPurchase(BridgeCode.sku), mConsumeFinishedListener);
					} catch (IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
		mHelper = null;
	}

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// Report to the backend only if the purchase listener has not already done so
			if (result.isSuccess()) {
				// Example: a purchase left over from an earlier run is consumed from the inventory
				// listener while paySuccess is still false, so it is reported here; a fresh
				// purchase already reported by the purchase listener is skipped.
				if (!paySuccess) {
					dealPaySuccess(purchase);
				}

			}
			// The broadcast and finish happen whether or not consumption succeeded.
			PayActivity.sendOverBroadcast(BillingBridgeActivity.this);
			BillingBridgeActivity.this.finish();
		}
	};

	/**
	 * Only purchases in state 0 are reported; other states do nothing. The receipt JSON and
	 * signature go into the map first and every BridgeCode.payMap entry is added after them, so a
	 * payMap key named originalJson or signature replaces the receipt value.
	 */
	public void dealPaySuccess(Purchase purchase) {
		JSONObject temp = new JSONObject();
		int state = purchase.getPurchaseState();
		if (state == 0) {
			String originalJson = purchase.getOriginalJson();
			String signature = purchase.getSignature();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("originalJson", originalJson);
			maps.put("signature", signature);

			for (String key : BridgeCode.payMap.keySet()) {
				maps.put(key, BridgeCode.payMap.get(key));
			}
			try {
				for (Map.Entry<String, String> entry : maps.entrySet()) {
					temp.put(entry.getKey(), entry.getValue());
				}

				// The map is passed through a JSONObject and read back with getString, so each
				// value becomes a string pair; the list is stored both in params for PollingThread
				// and in EntityValue.
				Iterator<?> keys = temp.keys();
				params = new ArrayList<NameValuePair>();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					String value = temp.getString(key);
					params.add(new BasicNameValuePair(key, value));
				}
				Log.d("params.", params + ",");
				EntityValue.getInstance().setParams(params);
				// Each call starts a new thread, and that thread reads the params field each time
				// it posts.
				new Thread(new PollingThread()).start();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Written by dealPaySuccess and read on PollingThread's own thread; a later dealPaySuccess
	 * call replaces the list that any running thread posts on its next try.
	 */
	List<NameValuePair> params = null;

	/**
	 * Posts params to the backend, pausing one second between tries, until checkGoogleOrder
	 * returns 0.
	 */
	class PollingThread implements Runnable {

		@Override
		public void run() {

			// Retry every second until the backend call goes through
			while (true) {
				// Only an exception makes checkGoogleOrder return -1, so a reply with any code, or
				// an empty reply, ends the loop; there is no retry limit.
				int code = checkGoogleOrder();
				if (code < 0) {
					SystemClock.sleep(1000);
				} else
					break;
			}

		}

		/**
		 * Returns 0 once the post completes and a non-empty reply has been handled, and -1 if
		 * anything throws, such as a network error, invalid JSON, a reply without an integer code,
		 * or a deal price that cannot be parsed. Code 0 sets the commit flag to "0", logs
		 * analytics events and sends a success JSON to DorvaFen.iPay; any other code sends a fail
		 * JSON with code -1.
		 */
		public int checkGoogleOrder() {
			int rst = -1;
			try {

				String result = NetUtils.GoogleHttpPost(Config.GOOGLE_BACKEND_URL, params);
				Log.d("google", "server------" + result);

				if (result != null && !result.equals("")) {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						Log.d("提交订单成功", "提交订单成功");
						EntityValue.getInstance().setCommit("0");

						// facebook 打点
						double dealPrice = Double.valueOf(EntityValue.getInstance().getDealPrice());
						// 货币
						Currency currency = Currency.getInstance("USD");
						// The purchase with its price is logged only for a non-zero price; the
						// af_purchase event below is sent either way, with the price string as
						// revenue.
						if (dealPrice != 0) {
							// 美元
							AppEventsLogger logger = AppEventsLogger.newLogger(DorvaFen.context, DorvaFen.FB_ID);
							logger.logPurchase(BigDecimal.valueOf(dealPrice), currency);
						}
						Map<String, Object> eventValue=new HashMap<String,Object>();
						eventValue.put("af_revenue", EntityValue.getInstance().getDealPrice()); 
						eventValue.put("af_content_type", "consume");
						eventValue.put("af_currency", "USD");
						AppsFlyerLib.getInstance().trackEvent(DorvaFen.context, "af_purchase",eventValue );
						
						JSONObject json = new JSONObject();
						json.put("message", "success");
						json.put("orderId", EntityValue.getInstance().getOrderId());
						json.put("code", code);
						String value = json.toString();
						DorvaFen.iPay.onDorvafenPay(value);
					} else {
						JSONObject json = new JSONObject();
						json.put("message", "fail");
						json.put("orderId", EntityValue.getInstance().getOrderId());
						json.put("code", -1);
						String value = json.toString();
						DorvaFen.iPay.onDorvafenPay(value);
						
						AppEventsLogger.newLogger(DorvaFen.context).logEvent("Purchase Fail");
					}

				}
				rst = 0;

			} catch (Exception e) {

				// After a failed try the backend service is started only while the commit flag is
				// "1"; a successful reply sets the flag to "0".
				if (EntityValue.getInstance().getCommit().equals("1")) {
					Intent intent = new Intent(BillingBridgeActivity.this, GoolePayService.class);
					startService(intent);
				}
				Log.e("提交订单失败", "提交订单失败");
			}
			return rst;
		}
	}

	/**
	 * Set only by mPurchaseFinishedListener and read by mConsumeFinishedListener.
	 */
	boolean paySuccess = false;
}

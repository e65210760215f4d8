/*
 * Posts the pending order parameters from EntityValue to the configured backend URL on a
 * background thread, repeating once a second until a request completes without an exception. When
 * the reply has code 0, it records the purchase with Facebook app events (only if the deal price
 * is non-zero) and with AppsFlyer, then sends success JSON to DorvaFen.iPay. Any other code sends
 * failure JSON and logs a "Purchase Fail" event. A null or empty reply sends no callback at all,
 * but it still ends the polling.
 */
package com.dorvafen.backend;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.EntityValue;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoolePayService extends Service {
	static int count = 0;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is driven only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("ugame", "service start");
		// Each start command spawns another polling thread, so repeated starts run independent
		// loops that each post the same EntityValue parameters.
		new Thread(new PollingThread()).start();
		
		return super.onStartCommand(intent, flags, startId);
	}

	class PollingThread implements Runnable {
		public void run() {
			int result = -1;
			while (true) {
				result = checkGoogleOrder();// 调用Google查询订单的接口
				// checkGoogleOrder returns 0 for every outcome except an exception, including
				// empty replies and non-zero codes, so only a thrown exception keeps this loop
				// going.
				if (result >= 0) {
					break;
				}
				SystemClock.sleep(1000);
			}// end while
		}// end run()

		public int checkGoogleOrder() {
			int result=0;
			try {

				String ret = NetUtils.GoogleHttpPost(
						Config.GOOGLE_BACKEND_URL,
						EntityValue.getInstance().getParams());
				// A null or empty reply skips both callbacks but leaves result at 0, which stops
				// polling.
				if (ret != null && !ret.equals("")) {
					Log.d("google", "server------" + ret);
					JSONObject json = new JSONObject(ret);
					int code = json.getInt("code");
					if (code == 0) {
						Log.d("提交订单成功", "提交订单成功" + code);
						//fackbook 统计代码
						double price=Double.valueOf(EntityValue.getInstance().getDealPrice());
				    	if(price!=0){
				    	AppEventsLogger.newLogger(
				    			DorvaFen.context,
				    		    DorvaFen.FB_ID).logPurchase(
				    			    BigDecimal.valueOf(price),
				    			    Currency.getInstance("USD"));
				    	} 
						//appflayer充值成功,参数统计
						  Map<String, Object> eventValue = new HashMap<String, Object>();
		   			      eventValue.put("af_revenue", EntityValue.getInstance().getDealPrice());
		   			      eventValue.put("af_content_type", "consume");
		   			      eventValue.put("af_currency", "USD");
		   			      AppsFlyerLib.getInstance().trackEvent(DorvaFen.context, "af_purchase", eventValue);
			            //回调平台接口
						JSONObject payback = new JSONObject();
						payback.put("message", "success");
						payback.put("orderId", EntityValue.getInstance().getOrderId());
						payback.put("code", 0);
						String jsonValue=payback.toString();
						DorvaFen.iPay.onDorvafenPay(jsonValue);
					} else {
						JSONObject payback = new JSONObject();
						payback.put("message", "fail");
						payback.put("orderId", EntityValue.getInstance().getOrderId());
						payback.put("code", -1);
						String jsonValue=payback.toString();
						DorvaFen.iPay.onDorvafenPay(jsonValue);
						AppEventsLogger.newLogger(
				    			DorvaFen.context).logEvent("Purchase Fail");
					}
				}
			} catch (Exception e) {
				// -1 tells run() to sleep 1000 ms and post again; the same happens for failures
				// inside the analytics or callback calls after a successful post.
				result=-1;
				Log.e("提交订单失败", "提交订单失败");
			}
			return result;
		}
	
	}// end inner class

}

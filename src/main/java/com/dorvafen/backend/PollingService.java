/*
 * On each start command, launches two threads and records the device language. One thread fetches
 * an order id from Config.ORDERID and stores it in the static orderId and in EntityValue. The
 * other generates an 8-character random string into the static randomString. Results reach other
 * code only through these static fields, which stay null until their thread finishes. Static
 * helpers read an asset text file and test connectivity. An inner thread fetches the post-payment
 * balance into MF_App_Info.
 */
package com.dorvafen.backend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.EntityValue;
import com.dorvafen.sdk.util.MF_App_Info;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingService extends Service {
	public static boolean threadIsRun = false;
	public static String currentLanguage = "";

	static Context ct;

	public final static String SHARED_MAIN_XML = "backend_data.xml";
	public final static String DATA_URL = "/data/data/";
	public static String randomString;
	public static String orderId;
	SharedPreferences mPreferences;
	String ret = "";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("服务启动", "服务启动");
		// The two threads run concurrently with no ordering between them, so neither orderId nor
		// randomString is guaranteed to be set when onStartCommand returns.
		new Thread(new orderIdThread()).start(); // 获取订单号
		new Thread(new ranThread()).start(); // 获取随机数
		// Runs synchronously on the calling thread, so currentLanguage is set before this method
		// returns.
		currentLanguage();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public String currentLanguage() {
		Locale locale = getResources().getConfiguration().locale;
		// getLanguage gives the bare language code, for example "en" for an English locale,
		// without the country part.
		String language = locale.getLanguage();
		currentLanguage = language;
		Log.d("language", language);
		return currentLanguage;
	}

	/**
	 * Draws maxNum characters uniformly from 36 symbols (26 lowercase letters and 10 digits). For
	 * example, 8 gives an 8-character string and 0 gives "". Every call overwrites the shared
	 * static randomString.
	 */
	public static String randomNumber(int maxNum) {
		String str = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		int len = str.length();
		for (int i = 0; i < maxNum; i++) {
			int num = random.nextInt(len);
			sb.append(str.charAt(num));
		}
		randomString = sb.toString();
		return randomString;
	}

	public static String readPublicKey(Context context, String filename) {
		try {
			InputStreamReader inputReader = new InputStreamReader(context.getResources()
					.getAssets().open(filename));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String result = "";
			while ((line = bufReader.readLine()) != null) {
				// Lines are concatenated without their line breaks, which suits single-value
				// content such as a key split over several lines.
				result += line;
			}
			bufReader.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns "", so callers cannot tell a missing asset from an empty one.
			return "";
		}
	}

	class paySuccessCall extends Thread {// 获取充值后余额
		public void run() {
			try {
				// 从应用程序得到UID、Token.AppId
				String reUid=MF_App_Info.getInstance().getCallUid();
				String reToken=MF_App_Info.getInstance().getCallToken();
				String reAppid=MF_App_Info.getInstance().getCallAppid();
				
				// Parameters are appended directly after Config.paySuccessCall without a
				// separator, so that value must already end where a query parameter can begin.
				String param= Config.paySuccessCall + "appId=" + reAppid + "&accessToken="+reToken+"&userId="+reUid;
				String rspValue = NetUtils.httpGet(param);
				if (rspValue != null && !rspValue.equals("")) {
					// Get Balance
					JSONObject json = new JSONObject(rspValue);
					JSONObject reb= json.getJSONObject("data");
					// The balance is expected at data.mocoin; if the key is missing, a
					// JSONException is printed and the stored balance stays unchanged.
					String mCoin=reb.getString("mocoin");
					MF_App_Info.getInstance().setMfBalance(mCoin);
				}// end if
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class orderIdThread extends Thread {// 获取订单号
		public void run() {
			String ret = NetUtils.httpGet(Config.ORDERID);
			// A null reply is ignored silently; only a parse failure or a missing orderId key
			// posts CHECKNET to DorvaFen.mHandler.
			if (ret != null) {
				try {
					if (!ret.equals("")) {
						PollingService.orderId = new JSONObject(ret)
								.getString("orderId");
						EntityValue.getInstance().setOrderId(
								PollingService.orderId);
					}
				} catch (Exception e) {
					Message m = new Message();
					m.what = DorvaFen.CHECKNET;
					DorvaFen.mHandler.sendMessage(m);
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();

			// Reports true only when an active network exists and is both connected and in the
			// CONNECTED state.
			if (info != null && info.isConnected()
					&& info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	public static class ranThread implements Runnable { // 随机数

		public void run() {
			// Produces the 8-character random string that becomes PollingService.randomString.
			PollingService.randomNumber(8);
		}

	}

}

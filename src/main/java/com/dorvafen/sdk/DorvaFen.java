/*
 * Static entry points that an app calls to run the SDK's login, logout, payment and ad-tracking
 * flows. Init must come first: it stores the appid and the server URLs in the private "info"
 * preferences, which startLogin, autoLogin, startPay and threepartPayover read back later. Each
 * entry point overwrites the shared static context, which the Handler, googleVarThread and the
 * Google payment path then use. Login either posts the saved credentials in the background through
 * autoLogin or opens LoginActivity. Payment opens PayActivity or the Google flow, depending on the
 * payWay value that googleVarThread fetched. Results go back to the app through the ILogin,
 * IDorvaFenPay and ILogout callbacks.
 */
package com.dorvafen.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.backend.PollingService;
import com.dorvafen.net.AsynDeal;
import com.dorvafen.net.IAsynDealDo;
import com.dorvafen.net.IAsynDealRun;
import com.dorvafen.net.NetMac;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.util.AndroidUtil;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.EntityValue;
import com.dorvafen.sdk.util.MF_App_Info;
import com.dorvafen.sdk.view.LoginActivity;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.GooglePay;
import com.dorvafen.threepart.util.BridgeCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DorvaFen {
	/**
	 * These are the message codes for mHandler; THREEPART has no case there, so such a message
	 * falls through to default and is ignored.
	 */
	public static final int LOGIN=1;
	public static final int DORVAFEN_PAY=2;
	public static final int THREEPART=3;
	public static final int CHECKNET=4;
	public static ILogin iLogin;
	public static IDorvaFenPay iPay;
	public static IAdSts iAdSts;
	/**
	 * Shared by every static method here and overwritten by each entry point, so it always holds
	 * the context from the latest call.
	 */
	public static Context context=null;

	public static String orderId;
	public static String deviceId;
	public static TelephonyManager telephonyManager = null;

	public static String FB_ID = "";
	/**
	 * Sent as devicetype in the login and pay URLs and stored by Init; the value is never changed
	 * here.
	 */
	public static String deviceType="0";
	
	public static String public_Key = "";
	public static String gVersion = "";
	private static final String TAG = "SampleIAPConsumablesApp";
	/**
	 * Created on the thread that first loads this class and delivers login and pay results as
	 * String payloads to whichever callbacks were registered last.
	 */
	public static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case LOGIN:
			{
				// iLogin is set by startLogin or autoLogin; a LOGIN message sent before either of
				// them has run would reach a null callback.
				iLogin.onLoginSuccess((String) msg.obj);
				break;
			}

			case DORVAFEN_PAY:
			{
				iPay.onDorvafenPay((String) msg.obj);
				break;
			}

			case CHECKNET:
			{
				Toast.makeText(context, AndroidUtil.getStringResource(context, "errornet"), Toast.LENGTH_SHORT).show();
				break;
			}
			default:break;
			}
		}
	};
	
	/**
	 * Polls the version check once a second until getVersion returns 0.
	 */
	static class Notice extends Thread{
    	@Override
    	public void run() {
    		while (getVersion()!=0) {
    			SystemClock.sleep(1000);
    		};	
    	}
    	/**
    	 * Returns 0 only when the response has status "success" and a non-empty data.vm. Any other
    	 * status, a missing field or a parse error leaves it at -1, so the polling loop keeps
    	 * going.
    	 */
    	private int getVersion()
		{
			int status = -1;
			String url = Config.GoogleExamine+"?app_id="+EntityValue.getInstance().getAppid();
			String value = NetUtils.httpGet(url );
			try {
				if(!value.equals("") || value != null){
					JSONObject json=new JSONObject(value);
					Log.e("version json", json+"");
					String vm;
					String v;
					String errorStatus = json.getString("status");
					if(errorStatus.equals("success")){
						vm = json.getJSONObject("data").getString("vm");
						v = json.getJSONObject("data").getString("v");
						if(vm != null && !vm.equals("")){
							status=0;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}		
    }

	/**
	 * Initialize the DorvaFen SDK
	 * @param context
	 * @param appid
	 */
	public static void Init(Context context, String appid){
		// The context is set before getVersionName runs below, because that method reads the
		// static context.
		DorvaFen.context = context;
		Config.PACKAGE_NAME = context.getPackageName();
		String loginUrl = Config.loginUrl;
		String payUrl = Config.payUrl;
		String threepart_payover_url = Config.threepart_payover_url;
		String autoLoginUrl = Config.autoLoginUrl;
		EntityValue.getInstance().setAppid(appid);

		// Start Polling Service
		Intent intent = new Intent(context, PollingService.class);
		// PollingService is started here; startLogin and startPay later read its static orderId,
		// randomString and currentLanguage.
		context.startService(intent);

		SharedPreferences info = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// Each value is committed separately; the URLs copied into preferences are the ones every
		// later call reads, instead of Config.
		info.edit().putString("appid", appid).commit();
		info.edit().putString("devicetype", deviceType).commit();
		info.edit().putString("loginUrl", loginUrl).commit();
		info.edit().putString("payUrl", payUrl).commit();
		info.edit().putString("threepart_payover_url", threepart_payover_url).commit();
		info.edit().putString("autoLoginUrl", autoLoginUrl).commit();
		BridgeCode.threepart_payover_url=threepart_payover_url;
		Log.e("初始化成功！！","csh");
		// Cached for googleVarThread, which sends it as the version query parameter.
		gVersion = getVersionName();
		Log.d("getVersionName", getVersionName()+",");
		Log.d("魔方版本SDK版本:","2.5.5");
	}
	
	/**
	 * After calling the Init(), if user clicking on the login button,
	 *  call this topic login DorvaFen platform
	 * @param context current context of the view 
	 * @param iLogin  login interface 
	 */
	public static void startLogin(Context context, ILogin iLogin){
		// The random-string and payWay threads run concurrently with the rest of this method,
		// which does not wait for either of them.
		new Thread(new PollingService.ranThread()).start();
		DorvaFen.context = context;
		DorvaFen.iLogin = iLogin;
		new Thread(new googleVarThread()).start();
		SharedPreferences info = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// A missing, empty or "0" deviceId triggers the MAC lookup, which commits synchronously,
		// so the read just below can pick up the new value.
		if(info.getString("deviceId", "")==null || info.getString("deviceId", "").equals("") || info.getString("deviceId", "").equals("0")){
			NetMac.getMacAddress(DorvaFen.context);
		}
		deviceId = info.getString("deviceId", "");
		
		String account = info.getString("account", "");
		String password = info.getString("password", "");
		
		String uid = info.getString("uid", "");
		MF_App_Info.getInstance().setUid(uid);
		String loginUrl = info.getString("loginUrl", "");
		String appid = info.getString("appid", "");
		String devicetype = info.getString("devicetype", deviceType);
		EntityValue.getInstance().setAccount(account);
		// A saved account, kept until Logout blanks it, selects the background auto-login; an
		// empty account opens the login web page instead.
		if (!account.equals("")){
			autoLogin(context, iLogin);
		}else{
			Intent intent = new Intent(context,LoginActivity.class);
			// The password travels in the query string of the page URL, and the log line below
			// masks it with "***".
			intent.putExtra("url", loginUrl+"?appid="+appid+"&account="+account+"&password="
					+password+"&devicetype="+devicetype+"&uid="
					+ uid+"&deviceId="+deviceId+"&language="
					+ PollingService.currentLanguage+"&ran="+PollingService.randomString);
			Log.d("DorvaFenLogin", loginUrl+"?appid="+appid+"&account="+account+"&password="
					+"***"+"&devicetype="+devicetype+"&uid="
					+ uid+"&deviceId="+deviceId+"&language="
					+ PollingService.currentLanguage+"&ran="+PollingService.randomString);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * English: Login out of cube;
	 * @param context current context of the view 
	 * @param iLogout Interface from the application to cube for logging out.
	 */
	public static void Logout(Context context ,ILogout iLogout){
		DorvaFen.context = context;
		SharedPreferences info = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		// Blanking account, password and uid makes the next startLogin open LoginActivity instead
		// of auto-login; the stored token is left as it was.
		info.edit().putString("account", "").commit();
		info.edit().putString("password", "").commit();
		info.edit().putString("uid", "").commit();
		try {
			JSONObject json=new JSONObject();
			json.put("code", "0");
			json.put("message", "login out success");
			String jsonValue=json.toString();
			// The app is told of the logout, with code "0", before the toast is shown; a
			// JSONException here would skip both.
			iLogout.onLogout(jsonValue);
			Toast.makeText(context, AndroidUtil.getStringResource(context,"logout"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * pay interface
	 * @param context
	 * @param dealPrice cost, bill amount
	 * @param extInfo  extra information
	 * @param iPay Call interface for the return payment result
	 */
	public static void startPay(Context context,String productId,String productName, String dealPrice, String extInfo, IDorvaFenPay iPay){
		DorvaFen.context = context;
		Log.d("pay context", context+",");
		EntityValue.getInstance().setCommit("1");
		// The key read from pubkey.pem is also committed under "pub_key" a few lines down.
		public_Key = PollingService.readPublicKey(context, "pubkey.pem");
		Log.d("public", public_Key+",");
		DorvaFen.iPay = iPay;
		EntityValue.getInstance().setDealPrice(dealPrice);
		EntityValue.getInstance().setProductId(productId);
		// These threads refresh PollingService.orderId and randomString, but the map below reads
		// both fields at once, without waiting for the threads.
		new Thread(new PollingService.orderIdThread()).start();
		new Thread(new PollingService.ranThread()).start();
		
		HashMap<String, String> parameter = new HashMap<String, String>();
		SharedPreferences info = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		info.edit().putString("pub_key", public_Key).commit();
		
		String payUrl = info.getString("payUrl", "");
		parameter.put("devicetype", deviceType);
        parameter.put("appid", info.getString("appid", ""));
        parameter.put("account", info.getString("account", ""));
        parameter.put("password", info.getString("password", ""));
        parameter.put("uid", info.getString("uid", ""));
        parameter.put("token", info.getString("token", ""));
        
        parameter.put("orderId", PollingService.orderId);
        parameter.put("language", PollingService.currentLanguage);
        parameter.put("ran", PollingService.randomString);
        
        parameter.put("dealPrice", dealPrice);
        parameter.put("productId", productId);
        parameter.put("productNum", "1");
        parameter.put("productName",productName);
        parameter.put("extInfo", extInfo);
        EntityValue.getInstance().setProductName(productName);
        EntityValue.getInstance().setExtInfo(extInfo);
        EntityValue.getInstance().setAccount(info.getString("account", ""));
        EntityValue.getInstance().setOrderId(PollingService.orderId);
        EntityValue.getInstance().setDealPrice(dealPrice);
        EntityValue.getInstance().setProductNum("1");
        MF_App_Info.getInstance().setMfBalance(dealPrice);
        
		// BridgeCode receives the full parameter map, including the password, together with the
		// order and price that the Google flow uses.
		BridgeCode.payMap=parameter;
		BridgeCode.order=PollingService.orderId;
		BridgeCode.desc="dorvafen coin";
		BridgeCode.money=dealPrice;
		// The pipe-joined uid built from the same map values; see makeMolUid for the field order.
		BridgeCode.uid= makeMolUid(parameter.get("uid"),parameter.get("account"),parameter.get("appid"),
				parameter.get("dealPrice"),parameter.get("productId"));
		BridgeCode.sku=productId;
		// Any payWay other than "1", including an empty value when googleVarThread has not stored
		// one, takes the web payment page.
		if(!info.getString("payWay", "").equals("1")){
			Log.d("else DorvaFen Pay", payUrl+"?");
			String data="";
			// Builds the query from every key except password, with each value URI-encoded. For
			// example, appid "7" and uid "u 1" give "&appid=7&uid=u%201", and substring(1) drops
			// the leading '&'. HashMap gives no key order, and the map always has entries, so
			// substring never meets an empty string.
			for (String key : parameter.keySet()) {
				if(!key.equals("password"))
					data+="&"+key+"="+Uri.encode(parameter.get(key));
			}
			data=data.substring(1);
			Intent intent = new Intent(context,PayActivity.class);
			intent.putExtra("url", payUrl+"?"+data);
			context.startActivity(intent);
		}else{
			// The cast requires that the context passed to startPay is an Activity.
			new GooglePay().onCallThreeParty((Activity)DorvaFen.context,"google");
		}
		
	}
	public static void threepartPayover(Context context){
		DorvaFen.context=context;
		SharedPreferences info = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		String threepart_payover_url=info.getString("threepart_payover_url", "");
		Intent intent = new Intent(context,PayActivity.class);
		// Only devicetype is appended to the stored completion URL.
		intent.putExtra("url", threepart_payover_url+"?devicetype="+deviceType);
		context.startActivity(intent);
	}
	/**
	 * Sends the saved account, password and appid to the auto-login URL in the background, then
	 * passes the result to dealDo.
	 */
	public static void autoLogin(final Context context, final ILogin iLogin){
		DorvaFen.context = context;
		DorvaFen.iLogin = iLogin;
		SharedPreferences info = context.getSharedPreferences("info",Context.MODE_PRIVATE);
		final String account = info.getString("account", "");
		final String password = info.getString("password", "");
		final String appid = info.getString("appid", "");
		final String autoLoginUrl = info.getString("autoLoginUrl", "");
        
		new AsynDeal(context, new IAsynDealRun() {
			@Override
			public Object run() {
				String jsonVaStr="";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("account", account));
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("appid", appid));
				// A null or empty response skips parsing, so run returns "".
				String resultJson=NetUtils.httpPost(autoLoginUrl, params);
				if(resultJson!=null && !resultJson.equals("")){
					JSONObject jsonStr;
					try {
						jsonStr = new JSONObject(resultJson);
						// The nested response {"code", "data":{"uid","token"}} is flattened into
						// {"code","uid","token","erroeMsg":""}. A missing field throws before
						// jsonVaStr is set, so "" is returned.
						String uid=jsonStr.getJSONObject("data").getString("uid");
						String code=jsonStr.getString("code");
						String token=jsonStr.getJSONObject("data").getString("token");
						JSONObject jsonValue=new JSONObject();
						jsonValue.put("code", code);
						jsonValue.put("uid", uid);
						jsonValue.put("token", token);
						jsonValue.put("erroeMsg", "");
						jsonVaStr=jsonValue.toString();
						
						Map<String, Object> eventValue = new HashMap<String, Object>();
						eventValue.put("AP_LOGIN", "af_login");
						eventValue.put("af_customer_user_id", "");
						// The AppsFlyer and Facebook login events are logged only after the uid,
						// code and token have all parsed.
						AppsFlyerLib.getInstance().trackEvent(DorvaFen.context, "af_login", eventValue);
						AppEventsLogger.newLogger(DorvaFen.context).logEvent("Login");
						
						MF_App_Info.getInstance().setUid(uid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return jsonVaStr;
			}
		}, new IAsynDealDo() {
			@Override
			public void dealDo(Object result) {
				String resultJson = (String)result;
				String uid ="";
				try {
					SharedPreferences info = context.getSharedPreferences("info",Context.MODE_PRIVATE);
					// An empty result from run fails to parse here, so the error toast shows and
					// onLoginSuccess is never called.
					JSONObject data=new JSONObject(resultJson);
					uid = data.getString("uid");
					info.edit().putString("uid", uid).commit();
					info.edit().putString("token", data.getString("token")).commit();
				} catch (JSONException e) {
					Toast.makeText(context, AndroidUtil.getStringResource(context, "errorap"), Toast.LENGTH_SHORT).show();
					return;
				}
				// Reached only after uid and token are committed, so a following startPay reads
				// the fresh token.
				iLogin.onLoginSuccess(resultJson);
				MsgReceiver.showWelcomeMsg(context,uid);
			}
		}).execute();
	}
	private static String makeMolUid(String uid,String account,String appid,String dealPrice,String productId){
		// Fields are joined in the order appid, price, product, uid, account. For example "12",
		// "0.99", "gem", "55", "acc" gives "12|0.99|gem|55|acc".
		return appid+"|"+dealPrice+"|"+productId+"|"+uid+"|"+account;
	}
	/**
	 * SDK ad analysis interface
	 * @param context
	 * @param FB_id
	 * @param iAdS
	 */
	public static void parameterAdStatistic(Context context,String FB_id, IAdSts iAdS) {
		// The callback and id are stored statically; AppsFlyer tracking starts on the application
		// context and not on the passed one.
		iAdSts=iAdS;
		FB_ID=FB_id;
		Log.d("FB_id", FB_id);
		AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext(),
				"YOUR_APPSFLYER_DEV_KEY");
		try{
			JSONObject json = new JSONObject();
			json.put("FacebookId", FB_id);
			json.put("msg", "ads init success");
			String adValue = json.toString();
			// The app receives its own Facebook id back, with a success message, through
			// onAdSParam.
			iAdSts.onAdSParam(adValue);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * Get Application version
	 * @return
	 */
	public static String getVersionName() 
	{   
	    String versionName="";
	    try 
	    {        
	        // Requires a non-null static context, so Init must have run; if the package is not
	        // found, "" is returned.
	        PackageManager packageManager = context.getPackageManager();        
	        PackageInfo packInfo = packageManager.getPackageInfo(context.getApplicationInfo().packageName,0);
	        versionName = packInfo.versionName;        
	    } 
	    catch (PackageManager.NameNotFoundException e) 
	    {        
	        e.printStackTrace();   
	    }    
	    return versionName;
	}
	/**
	 * Fetches the server's pay setting for this appid and version and stores its "onlyPay" field
	 * as "payWay", which startPay reads to choose the Google flow.
	 */
	static class googleVarThread implements Runnable{

		@Override
		public void run() {
			String appid,payWay;
			SharedPreferences info = context.getSharedPreferences("info",Context.MODE_PRIVATE);
			appid = info.getString("appid", "");
			// gVersion is set by Init; if Init has not run, "" is sent as the version.
			String gVar = NetUtils.httpGet(Config.SHVar+"appid="+appid+"&version="+gVersion+"&devicetype=0");
			if(gVar!=null && !gVar.equals("")){
				JSONObject jsonStr;
				try {
					jsonStr = new JSONObject(gVar);
					payWay = jsonStr.getString("onlyPay");
					// A response without "onlyPay" throws and is only logged, leaving any earlier
					// payWay in place.
					info.edit().putString("payWay", payWay).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		}
		
	}
}

/*
 * Shows a login page in the inherited WebView and turns its JavaScript callbacks into a login
 * result for the host app. onCreate sets layout_id, registers JsObject as the page object
 * "Dorvafen", and loads the url extra. The login, social and register callbacks all end in
 * triggerVerification, which parses the server reply, saves the session in the "info" preferences
 * when code is "0", broadcasts a summary on the login action and finishes. The register callback
 * first posts the saved credentials to a stored auto-login address through AsynDeal, and onTryPlay
 * saves uid and token and broadcasts the page's raw JSON instead.
 */
package com.dorvafen.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.net.AsynDeal;
import com.dorvafen.net.IAsynDealDo;
import com.dorvafen.net.IAsynDealRun;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.AndroidUtil;
import com.dorvafen.sdk.util.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook login and the default login
 * 
 *
 */
public class LoginActivity extends BaseWebActivity {

	private String url; 
	/**
	 * The three Triggle fields hold the inputs of the last triggerVerification call; resource and
	 * pkgName hide the base class's private fields and are filled here before super.onCreate.
	 */
	public String jsonTriggle, accountTriggle, passwordTriggle, pkgName;
	public Resources resource;
 	/**
 	 * Points to the most recent LoginActivity, set after super.onCreate; nothing here clears it.
 	 */
 	public static LoginActivity  instance;
 	/**
 	 * Hides the base class field and holds DorvaFen.context, which AsynDeal and the toast in
 	 * triggerVerification use.
 	 */
 	public Context context;
	@Override
 	protected void onCreate(Bundle arg0) { 
 		
 		resource=getResources(); 
		pkgName=getPackageName();
		// Must be set before super.onCreate, which hands layout_id to setContentView.
		layout_id=resource.getIdentifier("activity_base", "layout", pkgName);
		
		super.onCreate(arg0); 
		instance=this;
		context=DorvaFen.context;
		
	      // Registered after super.onCreate, when the WebView exists, and before loadUrl so the
	      // first page sees the object.
	      addJavascript(new JsObject(), "Dorvafen");
 		  url=getIntent().getStringExtra("url"); 
		  loadUrl(url);
 		 
    }
	 
  

 	/**
 	 * touch close window
 	 */
    @Override
	public void event_close(View view){ 
     	// Unlike the base version, which only removes a popup, this closes the whole login screen.
     	if(mProgressBar.isShowing()){
     		 mProgressBar.dismiss();
     	}
     	finish();
    }

    private class JsObject extends BaseJsObject {
 		/**
		 * login callback Function	
		 */
		@JavascriptInterface	 
		public void onLoginSuccess(String json, String account, String password) {
			triggerVerification(json, account, password);
		}
   
  
   	/**
		 * Attempt to play the interface
		 * * @param json
		 */
		@JavascriptInterface	 
		public void onTryPlay(String json) {
			// Expects {"data":{"uid":...,"token":...}}. If uid is there but token is missing, uid
			// is already saved when the exception is swallowed. The broadcast and finish below run
			// either way.
			SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
			try {
				JSONObject data = new JSONObject(json);
			    info.edit().putString("uid", data.getJSONObject("data").getString("uid")).commit();
				info.edit().putString("token", data.getJSONObject("data").getString("token")).commit();
				 
 			} catch (JSONException e) { 
 			} 	 
			 
			MsgReceiver.sendBroadcast(LoginActivity.this, Config.PACKAGE_NAME + "_LOGIN", json);
			finish();
			// Called right after finish, so it sets the exit animation of this screen.
			overridePendingTransition(resource.getIdentifier("push_left_in", "anim", pkgName), resource.getIdentifier("push_left_out", "anim", pkgName));
 		}
	    	
	    	

	   /**
		 * Call Facebook login
		 */
 	    @JavascriptInterface	 
	    public void onFacebookLogin(String json) { 
	 		// account and password must be top-level keys, and the same JSON must also carry code
	 		// for triggerVerification. A missing key only prints a stack trace, so nothing is
	 		// broadcast and the screen stays open.
	 		try {
 			    JSONObject data = new JSONObject(json);
			    String account = data.getString("account");
	 			String password = data.getString("password");
	 			triggerVerification(json,account,password);
	 		} catch (JSONException e) {
		 		e.printStackTrace();
			}
		}
 	     /**
 		 * Registered a successful callback function
 		 */
 	    @JavascriptInterface	 
 	    public  void onRegisterSuccess(String json, final String account, final String password){
 			 //register monitor
 			 Map<String, Object> eventValue = new HashMap<String, Object>(); 
 			 // Registration analytics event, sent with an empty customer id.
 			 eventValue.put("af_registration_method","af_complete_registration"); 
 			 eventValue.put("af_customer_user_id","");    
 			 AppsFlyerLib.getInstance().trackEvent(DorvaFen.context, "af_registration_method", eventValue);  
 			 
 			 AppEventsLogger.newLogger(DorvaFen.context, DorvaFen.FB_ID).logEvent("fb_mobile_complete_registration"); 
 			 
			 SharedPreferences info=getSharedPreferences("info", Context.MODE_PRIVATE);
			 info.edit().putString("account", account).commit();
			 info.edit().putString("password", password).commit();
			  
			 // commit updates the in-memory values before returning, so account1 and password1
			 // equal the arguments just written.
			 final String account1 =info.getString("account", "");
			 final String password1 =info.getString("password", "");
			 // appid and autoLoginUrl must already be in "info"; if absent they read back as empty
			 // strings and are posted as such.
			 final String appid =info.getString("appid", "");
			 final String autoLoginUrl =info.getString("autoLoginUrl", "");

			 new AsynDeal(context, new IAsynDealRun() { 
	 				public Object run() { 
	 					String resultJson="";
	 					// items send
	    			    List<NameValuePair> params=new ArrayList<NameValuePair>();
	    				params.add(new BasicNameValuePair("account",account1));
	    				params.add(new BasicNameValuePair("password",password1));
	    				params.add(new BasicNameValuePair("appid",appid));
	    				resultJson = NetUtils.httpPost(autoLoginUrl, params);
 		 				return resultJson;
	 				}
	 			}, new IAsynDealDo() { 
	 				public void dealDo(Object obj) { 
 	 					// The String returned by run arrives here as obj and is checked like any
 	 					// other login reply.
 	 					String resultJson=(String) obj;
	 					triggerVerification(resultJson,account1,password1);
	 				}
	 		}).execute();
 			 
	    }
	    
    }

	/**
	 * Perform verification specified
	 * @param json
	 * @param acount
	 * @param password
	 */
    public void triggerVerification( String json, String acount, String password) {
		// Set before parsing, so they record the call even when the JSON turns out to be invalid.
		jsonTriggle=json;
		accountTriggle=acount;
		passwordTriggle=password;
    	try {
     		JSONObject jsonStr = new JSONObject(json);
			String code=jsonStr.getString("code"); 
			// A missing data object gives an empty one, so optString returns "" for uid and token.
			JSONObject data=jsonStr.has("data")?jsonStr.getJSONObject("data"):new JSONObject();
			String uid=data.optString("uid"); 
			String token=data.optString("token");
			
			// getString turns a numeric code into text, so both "code":0 and "code":"0" count as
			// success.
			if(code.equals("0")){
				
				 //login monitor
				 Map<String, Object> eventValue = new HashMap<String, Object>(); 
				 eventValue.put("AP_LOGIN","af_login"); 
				 eventValue.put("af_customer_user_id",""); 
				 AppsFlyerLib.getInstance().trackEvent(DorvaFen.context, "af_login", eventValue);  
	    		 
				AppEventsLogger.newLogger(DorvaFen.context).logEvent("Login");
				Log.d("FB登陆统计被调用","成功!!!");
				
				SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
				info.edit().putString("code", code).commit(); 
				info.edit().putString("uid", uid).commit();
				info.edit().putString("token", token).commit();
				info.edit().putString("account", acount).commit();
				info.edit().putString("password",password).commit();
				 
		 	}else{
		 		// On a non-zero code nothing is saved, but the summary is still broadcast and the
		 		// screen still finishes.
		 		Toast.makeText(context,AndroidUtil.getStringResource(context, "errorap"), Toast.LENGTH_SHORT).show();
		 	}
			
			// For example, code "0" with uid "7" and token "t" broadcasts
			// {"uid":"7","code":"0","errorMsg":"","token":"t"}.
			JSONObject jstr = new JSONObject();  
 		    jstr.put("uid", uid);
 		    jstr.put("code", code);
 		    jstr.put("errorMsg", "");
 		    jstr.put("token", token);
 		    
 		   String reJsDataString=jstr.toString();
 		   MsgReceiver.sendBroadcast(this, Config.PACKAGE_NAME+"_LOGIN", reJsDataString);
 		  
 		   finish();
		   overridePendingTransition(resource.getIdentifier("push_left_in", "anim", pkgName), resource.getIdentifier("push_left_out", "anim", pkgName));
		   
		} catch (JSONException e) { 
			// Invalid JSON or a missing code means no broadcast and no finish, so the login page
			// stays open.
			e.printStackTrace();
		}
    	
    }
  
}

/*
 * Hosts a Unity game inside a NativeActivity and bridges Unity scripts to Android services and to
 * the DorvaFen, Facebook and WeChat SDKs. Unity calls the public static methods, which reach the
 * running instance through activityInstance, so onCreate must have run before any of them is
 * called. Login, pay and quit requests are queued as Message codes on uiHandler, whose
 * handleMessage calls the instance's function_* methods. Results go back to Unity through
 * UnityPlayer.UnitySendMessage to named objects such as FacebookUI, InitialUI and UISystem.
 * Lifecycle, key and touch events are passed on to mUnityPlayer.
 */
package com.go.xxzg;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dataeye.DCAgent;
import com.excelliance.kxqp.sdk.GameSdk;
import com.excelliance.kxqp.sdk.IQueryUpdateCallback;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.dorvafen.sdk.IAdSts;
import com.dorvafen.sdk.ILogin;
import com.dorvafen.sdk.ILogout;
import com.dorvafen.sdk.IDorvaFenPay;
import com.dorvafen.sdk.DorvaFen;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UnityPlayerNativeActivity extends NativeActivity
{
	/**
	 * Created in onCreate and set as the content view; every input, focus, configuration and
	 * lifecycle hook below forwards to it.
	 */
	protected UnityPlayer mUnityPlayer;

	/**
	 * Set in onCreate; every static entry point that Unity calls dereferences it to reach the live
	 * activity.
	 */
	public static UnityPlayerNativeActivity activityInstance;

	/**
	 * Time in milliseconds of the last call that isValidHits accepted; it starts at 0, so the
	 * first call always passes.
	 */
	protected static long lastClickTime;

	/**
	 * Set from Unity through SoundSystemInitFinish; until then onPause pauses the player directly
	 * and onResume sends no sound messages.
	 */
	private static boolean mIsSoundSystemInited = false;
	/**
	 * Lets one onPause skip the sound-system path; onPause clears it again after every pause.
	 */
	private boolean mSplashRequestPause = false;
	/**
	 * Ensures GameSdk.queryUpdate runs only on the first onResume of this activity instance.
	 */
	private boolean queried = false;

	/**
	 * Message.what codes read by UIHandler.handleMessage; each Sdk* method posts one of them.
	 */
	public static final int Constant_Init = 0;
	public static final int Constant_Login = 1;
	public static final int Constant_Pay = 2;
	public static final int Constant_Submit_User_Info = 3;
	public static final int Constant_Quit_Game = 4;

	/**
	 * A no-argument Handler binds to the Looper of whichever thread first initializes this class,
	 * so handleMessage runs on that thread.
	 */
	private static Handler uiHandler = new UIHandler();

	private static boolean isinit = false;
	private static boolean isEnterGame = false;
	private static boolean isOutInited = false;

	static boolean initFromLogin = false;
	static boolean initFromPay = false;

	private static boolean hasExitBox;
	
	/**
	 * Written together by aSdkPay, and only when isValidHits accepts the call.
	 */
	static String mGoodsName;
	static String mPrice;
	static String mOrderGo;
	static String mPayNotifyURL;

	private static String FB_ID = "YOUR_FACEBOOK_APP_ID";
	private static String AF_Secret = "YOUR_AF_SECRET";
	private static String IG_APPID = "YOUR_IG_APPID";
	/**
	 * Set when a WeChat share is sent; onResume reports ShareWXSuccess once and clears it, so each
	 * share gives at most one report.
	 */
	private static boolean hasShared = false;
	private static boolean showLog = true;

	/**
	 * Filled from the "uid" field of the DorvaFen login JSON in Login.onLoginSuccess; it stays ""
	 * until a login succeeds.
	 */
	private static String userId = "";	//用户id

	// Facebook support
	private ShareDialog shareDialog;

	private CallbackManager callbackManager;
	private GameRequestDialog requestDialog;
	/**
	 * Written by FacebookSendInvitation and read back by sendInvitationCallback, which reports its
	 * size to Unity.
	 */
	private List<String> friendRecipientList = new ArrayList<String>();
	/**
	 * Written by newMeRequestCallback before the apprequests call, so the nested callback can add
	 * it to the JSON it sends to Unity.
	 */
	private String facebookID;

	/**
	 * Registered with LoginManager in onCreate; on success it starts the Graph "me" request whose
	 * result newMeRequestCallback handles.
	 */
	FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {

	    @Override
	    public void onSuccess(LoginResult loginResult) {
			Log.v("LoginResult", "onSuccess");

			GraphRequest request = GraphRequest.newMeRequest(
					AccessToken.getCurrentAccessToken(),
					newMeRequestCallback);
			request.executeAsync();
	    }

	    @Override
	    public void onCancel() {
	    	
	    }

	    @Override
	    public void onError(FacebookException exception) {
	    	
	    }
	};

	/**
	 * Second step of the Facebook login flow: it stores the user id, then asks for /me/apprequests
	 * and sends that JSON, with "id" added, to FacebookUI.LoginCallback, or sends "failed" when
	 * the response has no JSON body.
	 */
	GraphRequest.GraphJSONObjectCallback newMeRequestCallback = new GraphRequest.GraphJSONObjectCallback()
	{
		@Override
		public void onCompleted(
				JSONObject user,
				GraphResponse response) {
			facebookID = user.optString("id");
			Log.v("newMeRequest", "onSuccess");
			Log.v("apprequests", "start");

			GraphRequest request = new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					"/me/apprequests",
					null,
					HttpMethod.GET,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
							JSONObject data = response.getJSONObject();

							if (data != null) {
								try {
									data.put("id", facebookID);
								} catch (JSONException e) {
									e.printStackTrace();
								};
								UnityPlayer.UnitySendMessage("FacebookUI", "LoginCallback", data.toString());
							}
							else{
								UnityPlayer.UnitySendMessage("FacebookUI", "LoginCallback", "failed");
							}
						}
					});
			request.executeAsync();
		}
	};

	/**
	 * Receives GameRequestDialog results; on success Unity gets the number of recipients as text,
	 * for example "2" for "a,b", and on error it gets "0".
	 */
	FacebookCallback<GameRequestDialog.Result> sendInvitationCallback = new FacebookCallback<GameRequestDialog.Result>() {

		@Override
		public void onSuccess(GameRequestDialog.Result result) {
			String requestID = result.getRequestId();
			Log.v("GameRequestDialog", "Result requestID : " + requestID);

			Log.v("To", requestID + "_" + activityInstance.friendRecipientList.get(0));


			UnityPlayer.UnitySendMessage("FacebookUI", "SendInvitationCallback", String.valueOf(activityInstance.friendRecipientList.size()));
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onError(FacebookException error) {
			Log.v("FB request error:", error.toString());

			UnityPlayer.UnitySendMessage("FacebookUI", "SendInvitationCallback", "0");
		}

	};

	/**
	 * Maps the share dialog outcome to ShareCallback: "succeed", "cancel" or the error's localized
	 * message.
	 */
	FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			UnityPlayer.UnitySendMessage("FacebookUI", "ShareCallback", "cancel");
		}

		@Override
		public void onError(FacebookException arg0) {
			UnityPlayer.UnitySendMessage("FacebookUI", "ShareCallback", arg0.getLocalizedMessage());
		}

		@Override
		public void onSuccess(Sharer.Result arg0) {
			UnityPlayer.UnitySendMessage("FacebookUI", "ShareCallback", "succeed");
		}
	};

	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Created by regToWx at the end of onCreate; the WeChat share methods use it, and
	 * _IsWXInstalled returns false while it is null.
	 */
	private static IWXAPI api;

	private void regToWx()
	{
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	/**
	 * The window setup comes first: requestWindowFeature has to run before content is added, and
	 * takeSurface(null) releases the window surface from NativeActivity so the UnityPlayer view
	 * can draw into it.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
			// Full screen unless the Unity setting hide_status_bar is false.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// From here on the static Unity entry points can reach this instance.
		activityInstance = this;

		// MyCrashHandler's constructor runs before this call and so captures the previous default
		// handler, which it later chains to.
		Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler());

		AdWordsConversionReporter.reportWithConversionId(this
                .getApplicationContext(), "YOUR_CONVERSION_ID",
						"YOUR_CONVERSION_LABEL", "0.00", true);


		// IG_APPID has to be read from GoConfig before DorvaFen.Init uses it.
		IG_APPID = GoConfig.getInstance().getValue("IG_APPID");
		Log.w("GoConfig", "IG_APPID : " + IG_APPID);
               
        DorvaFen.Init(this,IG_APPID);

         // Add FaceBook
         FacebookSdk.sdkInitialize(getApplicationContext());
         // One CallbackManager serves login, game request and share dialogs; onActivityResult must
         // pass results to it for any of their callbacks to fire.
         callbackManager = CallbackManager.Factory.create();

         LoginManager.getInstance().registerCallback(callbackManager, facebookLoginCallback);
         requestDialog = new GameRequestDialog(this);
         requestDialog.registerCallback(callbackManager, sendInvitationCallback);

         shareDialog = new ShareDialog(this);
         shareDialog.registerCallback(callbackManager, shareCallback);

		DorvaFen.parameterAdStatistic(this, FB_ID, new IAdSts() {
			
			@Override
			public void onAdSParam(String dices) {
				

			}
		});
		// Runs after the SDK setup, so a missing network only shows a dialog and does not stop
		// initialization.
		checkNetwork();

		regToWx();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook login and dialog results arrive here as activity results; this forwarding is
		// what triggers the FacebookCallback objects above.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	//网络是否连接。
	public static boolean isNetworkAvailable(Context context) {  
        // Returns true only when an active network exists and its state is CONNECTED; a connecting
        // or absent network gives false.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = cm.getActiveNetworkInfo();  
        return (info != null && info.getState() == NetworkInfo.State.CONNECTED);  
    }    
  //检查网络    
    public void checkNetwork(){  
        // The dialog offers two choices: open the system Settings screen, or end the process at
        // once with System.exit(0).
        if(!isNetworkAvailable(this))//如果当前网络不可用，打开网络设置界面，请求用户进行设置  
            {  
            AlertDialog.Builder ab=new AlertDialog.Builder(this);  
                        ab.setMessage("网络未连接,请设置网络");  
                        ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {  
                              
                            @Override  
                            public void onClick(DialogInterface dialog, int which) {  
                                 Intent intent=new Intent(android.provider.Settings.ACTION_SETTINGS);  
                                                startActivityForResult(intent, 0);  
                            }  
                        });  
                        ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {  
                              
                            @Override  
                            public void onClick(DialogInterface dialog, int which) {  
                                System.exit(0);  
                            }  
                        });  
                        ab.show();  
            }  
   }
    
	public void function_login(){
		//启动登录界面
		DorvaFen.startLogin(UnityPlayerNativeActivity.this, new Login());
	}

	/**
	 * Callback for DorvaFen.startLogin; it stores the uid and always forwards the raw login string
	 * to InitialUI.DorvaFenLoginSuccess.
	 */
	public class Login implements ILogin {

		@Override
		public void onLoginSuccess(String appLoginInfo) {
			// 登陆成功回调，从返回的json中取出uid
			try {
				JSONTokener jsonParser = new JSONTokener(appLoginInfo);
				JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
				userId = jsonObject.getString("uid");
		        System.out.println("userid : " + userId);
			}
			catch (JSONException jsonException) {
			}
			
			UnityPlayer.UnitySendMessage("InitialUI", "DorvaFenLoginSuccess", appLoginInfo);
		}
	}
	
	/**
	 * Reached from SdkRequestQuit through uiHandler; once DorvaFen reports the logout, restartGame
	 * relaunches the app.
	 */
	public void function_logout(){
		//启动注销
		DorvaFen.Logout(this, new ILogout() {
			
			@Override
			public void onLogout(String logoutInfo) {
				// 注销后重启游戏
				restartGame();
			}	
		});
	}

	  /**
	   * Unity-facing static wrapper; it reports the completed-registration event to Facebook under
	   * FB_ID on the live instance.
	   */
	  public static void OnDorvaFenCompleteRegistration() {
		  activityInstance.dorvafen_registration();
	    }
		     
      public void dorvafen_registration() {
         AppEventsLogger.newLogger(this.getBaseContext(), FB_ID).logEvent(
			 AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
		 System.out.println("userid : " + userId);
      }
		  
	  /**
	   * Same pattern as registration, logging the completed-tutorial event instead.
	   */
	  public static void OnDorvaFenCompleteTutorial() {
		  activityInstance.dorvafen_tutorial();
	    }
		  
	  public void dorvafen_tutorial() {
	    	 AppEventsLogger.newLogger(this.getBaseContext(), FB_ID).logEvent(
			 AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
	      }
	    
	/**
	 * DorvaFen.startPay takes productId first, so the arguments are reordered here.
	 */
	public void function_pay(String itemName, String price, String extraInfo, String productId){
		// The pay result is only logged; nothing is sent back to Unity from this callback.
		DorvaFen.startPay(this,productId,itemName,price,extraInfo,new IDorvaFenPay() {
			
			@Override
			public void onDorvafenPay(String payInfo) {
				// 支付回调
				Log.e("FUCK Pay支付回调", payInfo);
			}
		});
	}
	
	public static void aSdkLogin() throws RemoteException {
		if (showLog) {
			Log.w("xxsg", "aSdkLogin::isinit: " + isinit);
		}

		// Only sets initFromLogin; unlike SdkLogin it posts nothing to uiHandler.
		initFromLogin = true;
	};

	/**
	 * Stores the order details only when isValidHits accepts the call; calls within 3 seconds of
	 * the last accepted one change nothing.
	 */
	public static void aSdkPay(int uid, String goodsName,
			String price, String orderGo, String payNotifyURL)
			throws RemoteException {
		if (isValidHits()) {
			mGoodsName = goodsName;
			mPrice = price;
			mOrderGo = orderGo;
			mPayNotifyURL = payNotifyURL;
			
			initFromPay = true;
			
		}
	};

	
    /**
     * Debounce gate: with lastClickTime at 10000, a call at 12000 gives false and leaves the time
     * unchanged, while a call at 13500 gives true and stores 13500.
     */
    protected static boolean isValidHits() {
        boolean hits = false;
        if (System.currentTimeMillis() - lastClickTime > 1000 * 3) {
            lastClickTime = System.currentTimeMillis();
            hits = true;
        }
        return hits;
    }
	
	public static void aSdkSubmitUserInfo(String userInfo) {



	}

	
	/**
	 * Posts Constant_Login so that function_login, and with it DorvaFen.startLogin, runs on
	 * uiHandler's thread instead of Unity's calling thread.
	 */
	public static void SdkLogin() throws RemoteException {
		if (showLog) {
			Log.w("xxsg", "unity call SdkLogin()");
		}
		Message msg = new Message();
		msg.what = Constant_Login;
		uiHandler.sendMessage(msg);
	};
	
	public static void SdkPay(String uid, String goodsName, 
	   String price, String orderGo, String productID) throws RemoteException {
		Message msg = new Message();
		msg.what = Constant_Pay;
		// The order of this array is the contract with UIHandler, which reads index 0 as uid and
		// indexes 1 to 4 as goods name, price, order and product id.
		String[] params = { uid, goodsName, price, orderGo, productID };
		msg.obj = params;
		uiHandler.sendMessage(msg);
	}

	public static void SdkSubmitUserInfo(String userInfo) {
		Message msg = new Message();
		msg.what = Constant_Submit_User_Info;
		msg.obj = userInfo;
		uiHandler.sendMessage(msg);
	}

	public static void SdkRequestQuit() {
		Message msg = new Message();
		msg.what = Constant_Quit_Game;
		uiHandler.sendMessage(msg);
	}
	
	/**
	 * Runs the SDK calls queued by the Sdk* methods on the Handler's thread through
	 * activityInstance.
	 */
	private static class UIHandler extends
			Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant_Login:
				if (showLog) {
					Log.w("xxsg", "handleMessage switch case Constant_Login:");
				}
				activityInstance.function_login();
				break;
			case Constant_Pay:
			 String[] params = (String[]) msg.obj;
				// The uid text must be a decimal integer, or parseInt throws NumberFormatException
				// inside handleMessage.
				int uid = Integer.parseInt(params[0]);
				String goodsName = params[1];
				String price = params[2];
				String orderGo = params[3];
				String productID = params[4];
				
				// orderGo becomes the extraInfo argument of function_pay.
				activityInstance.function_pay(goodsName, price, orderGo, productID);
				break;
			case Constant_Quit_Game:
				activityInstance.function_logout();
				break;
			}
		}
	}
	
	public static void LoginSuccess(String UId) {
		UnityPlayer.UnitySendMessage("InitialUI", "SdkLoginSuccess", UId);
	}

	public static void LoginFail(String code) {
		UnityPlayer.UnitySendMessage("InitialUI", "SdkLoginFail", code);
	}
	
	/**
	 * Sends "1" to UISystem.CheckExitBoxCallback when hasExitBox is set, otherwise "0".
	 */
	public static void CheckHasExitBox() {
		UnityPlayer.UnitySendMessage("UISystem", "CheckExitBoxCallback",
				hasExitBox ? "1" : "0");
	}

	public static void SetIsEnterGame() {
		isEnterGame = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isOutInited) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isOutInited) {
		}
	}

	@Override
	protected void onDestroy()
	{
		// The Unity player is shut down before the activity's own teardown.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	public static void ShareTextToWX(String text)
	{
		activityInstance._ShareTextToWX(text);
	}

	/**
	 * Empty or null text returns before hasShared is set, so no success is reported later for it.
	 */
	private void _ShareTextToWX(String text)
	{
		if (text == null || text.length() == 0) {
			return;
		}

		hasShared = true;

		//初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		//用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// An example with a clock of 123456 gives "text123456".
		req.transaction = buildTransaction("text"); //transaction字段用于唯一标识一个请求
		req.message = msg;
		// WXSceneTimeline posts to the WeChat timeline instead of a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		//调用api接口发送数据到微信
		api.sendReq(req);

	}

	public static boolean IsWXInstalled()
	{
		return _IsWXInstalled();
	}

	public static boolean _IsWXInstalled()
	{
		return (api != null) && api.isWXAppInstalled();
	}

	public static void ShareWebpageToWX(String url, String title, String text)
	{
		activityInstance._ShareWebpageToWX(url, title, text);
	}

	/**
	 * Builds a webpage share with a thumbnail taken from the drawable resource named share_1, then
	 * sets hasShared so onResume can report it.
	 */
	private void _ShareWebpageToWX(String url, String title, String text)
	{

		hasShared = true;

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = text;
		BitmapFactory.Options options = new BitmapFactory.Options();
		  
		// inScaled false decodes the bitmap at its stored pixel size, without density scaling.
		options.inScaled = false;
		int id = getResources().getIdentifier("share_1", "drawable", getPackageName());
		
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), id, options);
				// needRecycle is true, so the thumbnail bitmap is recycled once its PNG bytes are
				// taken.
				msg.thumbData = bmpToByteArray(thumb, true);


		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
		
		System.out.printf(" description : %s", msg.description);

	}

	private String buildTransaction(final String type)
	{
		// A null type gives just the millisecond clock; any other type is used as a prefix, as in
		// "webpage123456".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Encodes the bitmap as PNG, a lossless format, so the quality value 100 has no effect; when
	 * needRecycle is true the bitmap can't be used afterward.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		System.out.println("height : " + bmp.getHeight());
		System.out.println("width : " + bmp.getWidth());
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("result.length : " + result.length);

		return result;
	}

	public static void SoundSystemInitFinish()
	{
		mIsSoundSystemInited = true;
	}

	/**
	 * Once the sound system is up, Unity scripts get pause messages and handle the pause
	 * themselves; before that, or when the skip flag is set, the player itself is paused.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (mIsSoundSystemInited && !mSplashRequestPause) {
			UnityPlayer.UnitySendMessage("SoundSystem", "OnSoundPause", "");
			UnityPlayer.UnitySendMessage("GameSystem", "OnCustomApplicationPause", "pause");
		}
		else {
			mUnityPlayer.pause();
		}
		// Clearing the flag here limits its effect to a single pause.
		mSplashRequestPause = false;
		
		// Facebook app event
		AppEventsLogger.deactivateApp(this.getBaseContext(), FB_ID);

		if (isOutInited) {
		}
	}




	@Override
	protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		// The update check runs once per activity instance; its result is only logged.
		if(!queried){
			queried = true;
			IQueryUpdateCallback callBack = new IQueryUpdateCallback() {			
				@Override
				public void onUpdateResult(int result) {		
					if(showLog){
						Log.d("MainActivity", "onResume result=" + result);
					}
				}
			};
			GameSdk.queryUpdate(this, callBack);
		}
		
		// The resume messages mirror onPause, and ShareWXSuccess is sent on the first resume after
		// a share, the point at which control returns from WeChat.
		if (mIsSoundSystemInited) {
			UnityPlayer.UnitySendMessage("SoundSystem", "OnSoundResume", "");
			UnityPlayer.UnitySendMessage("GameSystem", "OnCustomApplicationPause", "resume");
			if (hasShared) {
				UnityPlayer.UnitySendMessage("UISystem", "ShareWXSuccess", "");
				hasShared = false;
			}
		}
		
		// Facebook app event
		AppEventsLogger.activateApp(this.getBaseContext(), FB_ID);

		if (isOutInited) {
		}
		
	}

	/**
	 * Configuration and focus changes are forwarded so the Unity player can track orientation and
	 * focus.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight to Unity; all others take the normal dispatch path.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return mUnityPlayer.injectEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Key up, key down, touch and generic motion events all go straight to Unity, and its return
	 * value decides whether the event counts as handled.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	public static void startCopyAssetBundles(boolean includeDataClass) {
		// Each call builds a new task and hands it includeDataClass as its only argument.
		new CopyAssetBundleTask().execute(includeDataClass);
	}

	public static void startSplashActivity()
	{
		activityInstance._startSplashActivity();
	}

	/**
	 * The splash activity is started only when the Extra_Splash meta-data value is above 0; the
	 * default 0 skips it.
	 */
	public void _startSplashActivity() {
		if (getExtraSplash() > 0) {
			Intent splashIntent = new Intent(this, SplashActivity.class);
			startActivity(splashIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * Relaunches the app by setting an RTC alarm that fires the launch intent about 100 ms later
	 * and then ending the process.
	 */
	public static void restartGame()
	{
		Intent mStartActivity = new Intent(activityInstance, activityInstance.getClass());
		int mPendingIntentId = 123456;
		// FLAG_CANCEL_CURRENT replaces any pending intent left from an earlier restart with the
		// same request code.
		PendingIntent mPendingIntent = PendingIntent.getActivity(activityInstance, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)activityInstance.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		System.exit(0);
	}

	/**
	 * Reads the DC_CHANNEL string from the application meta-data; it returns "" if the package
	 * lookup fails.
	 */
	public static String getChannel()
	{
		String channel = "";
		PackageManager pm = activityInstance.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(activityInstance.getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("DC_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	/**
	 * Reads the Extra_Splash integer from the application meta-data; it returns 0 if the key is
	 * absent or the lookup fails.
	 */
	public static int getExtraSplash()
	{
		int extraSplash = 0;
		PackageManager pm = activityInstance.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(activityInstance.getPackageName(), PackageManager.GET_META_DATA);
			extraSplash = appInfo.metaData.getInt("Extra_Splash");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return extraSplash;
	}



	/**
	 * Returns "0.0.0" when versionName is null or empty and "" when the lookup throws.
	 */
	public static String getAppVersion()
	{
		String versionName = "";
		try
		{
			PackageManager pm = activityInstance.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(activityInstance.getPackageName(), 0);
			versionName = pi.versionName;
			if(versionName == null || versionName.length() <= 0){
				versionName = "0.0.0";
			}
		}
		catch(Exception e)
		{
			Log.e("getAppVersion", "getAppVersion Exception", e);
		}
		return versionName;
	}

	/**
	 * Uses UnityPlayer.currentActivity on the UI thread; ACTION_VIEW lets whichever app handles
	 * the URL, usually a browser, do the download.
	 */
	public static void StartDownload(final String url)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				UnityPlayer.currentActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Adds device details to the trace of an uncaught exception, logs it and reports it, then
	 * passes the exception on to the handler that was installed before this one.
	 */
	class MyCrashHandler implements Thread.UncaughtExceptionHandler {
		private Thread.UncaughtExceptionHandler defaultUEH;

		public MyCrashHandler() {
			this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		}

		public void uncaughtException(Thread t, Throwable e) {
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			StackTraceElement[] trace = e.getStackTrace();
			// The array has three extra slots: with a 10-frame trace, indexes 10, 11 and 12 hold
			// the model, OS release and build fingerprint.
			StackTraceElement[] fullTrace = new StackTraceElement[trace.length + 3];
			System.arraycopy(trace, 0, fullTrace, 0, trace.length);
			fullTrace[trace.length] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);

			fullTrace[trace.length + 1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);

			fullTrace[trace.length + 2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);

			// The exception is changed in place, so the default handler called below also sees the
			// device frames.
			e.setStackTrace(fullTrace);
			e.printStackTrace(printWriter);
			String errorReport = result.toString();
			printWriter.close();
			Log.e(TAG, errorReport);
			// The error report is sent only when external storage is mounted; the log line above
			// is written in every case.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				DCAgent.reportError("unKnowError", errorReport);
			}
			// Chaining keeps the platform's normal crash handling, which usually ends the process.
			this.defaultUEH.uncaughtException(t, e);
		}

		private static final String TAG = "XXSG";
	}

	/**
	 * Returns the byte length of an asset, or 0 when openFd throws, as it does for an asset stored
	 * compressed.
	 */
	public static long GetAssetsFileSize(String filePath){
		AssetFileDescriptor fd = null;
		long length = 0;
		try {
			fd = activityInstance.getAssets().openFd(filePath);
			length = fd.getLength();
			fd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return length;
	}

	/**
	 * Sets UnityNotificationManager.vibratePermission from whether this package holds the VIBRATE
	 * permission.
	 */
	public static void CheckNotificationPermission(){
		PackageManager pm = activityInstance.getPackageManager();
		UnityNotificationManager.vibratePermission = pm.checkPermission("android.permission.VIBRATE", activityInstance.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Opens the Facebook login UI; the result comes back through onActivityResult into
	 * facebookLoginCallback.
	 */
	public static void FacebookLogin(){
		Log.v("FacebookLogin", "FacebookLogin");
		LoginManager.getInstance().logInWithReadPermissions(
				activityInstance,
				Arrays.asList("public_profile", "user_friends"));
	}

	/**
	 * True only when a current access token exists and has not expired.
	 */
	public static boolean IsFacebookLogin(){
		boolean retVal = true;

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(null == accessToken || accessToken.isExpired()){
			retVal = false;
		}

		Log.v("IsFacebookLogin", retVal ? "true" : "false");

		return retVal;
	}

	/**
	 * Sends the invitable_friends JSON to FacebookUI.GetInvitableFriendsCallback, or "" when the
	 * response has no JSON or building the request throws.
	 */
	public static void FacebookGetInvitableFriends(){
		String parm = "name,first_name, last_name,invitable_friends";
		Log.v("FacebookInviteFriends", "FacebookInviteFriends");

		try {
			Bundle params = new Bundle();
			params.putString("fields", parm);

			GraphRequest request = new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					"/me/invitable_friends",
					params,
					HttpMethod.GET,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {

							JSONObject data = response.getJSONObject();

							if (data != null) {
								UnityPlayer
										.UnitySendMessage(
												"FacebookUI",
												"GetInvitableFriendsCallback",
												data.toString());
							} else {
								UnityPlayer.UnitySendMessage("FacebookUI",
										"GetInvitableFriendsCallback", "");
							}
						}
					});
			request.executeAsync();
		}catch (Exception e1) {
			Log.v("FacebookInviteFriends", e1.getMessage());
			UnityPlayer.UnitySendMessage("FacebookUI",
					"GetInvitableFriendsCallback", "");
		}
	}

	/**
	 * Rebuilds the recipient list on each call from comma-separated ids, for example "a,b" gives
	 * two recipients, so the callback counts only this request.
	 */
	public static void FacebookSendInvitation(String title, String message,
			String toFriends) {
		activityInstance.friendRecipientList.clear();

		if (toFriends != null && !toFriends.isEmpty()) {
			String[] fbFriendsArray = toFriends.split(",");
			for (int i = 0; i < fbFriendsArray.length; i++) {
				Log.v("FacebookSendInvitation", "To friends : " + fbFriendsArray[i]);
				activityInstance.friendRecipientList.add(fbFriendsArray[i]);
			}
		}
		GameRequestContent content = new GameRequestContent.Builder()
		.setMessage(message)
		.setTitle(title)
		.setRecipients(activityInstance.friendRecipientList)
		.build();
		activityInstance.requestDialog.show(content);
	}

	/**
	 * Both URLs are passed through Uri.parse; AUTOMATIC mode lets the SDK pick how the share
	 * dialog is shown.
	 */
	public static void FacebookShare(String title, String description, String contentUrl, String imgUrl) {
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(contentUrl))
				.setContentTitle(title)
				.setContentDescription(description)
				.setImageUrl(Uri.parse(imgUrl))
				.build();
		activityInstance.shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
	}

	/**
	 * Returns the app-specific external files directory, which needs no storage permission.
	 */
	public static  String GetPersistPath()
	{
		String s =  activityInstance.getExternalFilesDir(null).toString();
		Log.i("GetPersistPath",s);

		return  s;
	}


}

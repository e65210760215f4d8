/*
 * Routes in-app broadcasts with action "dorvafen" to the SDK callbacks based on their "tag" extra.
 * The login tag forwards the "msg" JSON to DorvaFen.iLogin and shows a welcome toast with its uid.
 * The pay tag forwards "msg" to DorvaFen.iPay. sendBroadcast builds the matching intent,
 * restricted to the sender's own package. onReceive and showWelcomeMsg both cache the context's
 * resources and package name in static fields, which are used to look up the toast layout by name.
 */
package com.dorvafen.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgReceiver extends BroadcastReceiver {
	
    public static String pkgName;
    public static Resources resource;
    
	public static final String  MSG_ACTION="dorvafen";
	/**
	 * Both tags are prefixed with Config.PACKAGE_NAME, so the sender must build its tag from the
	 * same constant for either branch to match.
	 */
	public final String  LOGIN=Config.PACKAGE_NAME+"_LOGIN";
	public final String  DORVAFEN_PAY=Config.PACKAGE_NAME+"_DORVAFEN_PAY";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action= intent.getAction();
		resource =context.getResources();//应用的资源文件
		pkgName =context.getPackageName();
		// The incoming intent must carry an action and a "tag" extra; if either is missing, its
		// equals call throws.
		if(action.equals(MSG_ACTION)){
			String tag=intent.getStringExtra("tag");
			if(tag.equals(LOGIN)){//通知登录成功
				String json_str=intent.getStringExtra("msg");
				// The login callback runs before the uid is parsed, so malformed JSON still
				// reaches it; only the toast is skipped and the exception is printed.
				DorvaFen.iLogin.onLoginSuccess(json_str);
                try {
					String uid = new JSONObject(json_str).getString("uid");
					showWelcomeMsg(context,uid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(tag.equals(DORVAFEN_PAY)){//通知支付成功
				Log.d("intent.getStringExtra", intent.getStringExtra("msg"));
				DorvaFen.iPay.onDorvafenPay(intent.getStringExtra("msg"));
			}
		}	
	}
	//从游戏端发送广播下来
	public static void sendBroadcast(Context context,String tag,String msg){
		Intent  intent =new Intent();
		intent.setAction(MSG_ACTION);
		// Setting the package limits delivery to receivers inside the calling app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("tag", tag);
		intent.putExtra("msg", msg);
		context.sendBroadcast(intent);
	}
	public static void showWelcomeMsg(Context context,String uid){
		//登陆成功给个Toast
		  resource =context.getResources();//应用的资源文件
	      pkgName =context.getPackageName();  
	      LayoutInflater inflater = LayoutInflater.from(context);
	      // Layout and view ids are resolved by name at runtime, so the host app must contain a
	      // layout mf_welcome_toast with a TextView tx_welcome_uid.
	      View toastRoot = inflater.inflate(resource.getIdentifier("mf_welcome_toast", "layout", pkgName), null);
	      TextView message   = (TextView) toastRoot.findViewById(resource.getIdentifier("tx_welcome_uid", "id", pkgName));  
		  message.setText("Welcome "+uid);
		  Toast toastStart = new Toast(context); 
		  // Shows the toast at the top of the screen, 10 pixels down from the edge.
		  toastStart.setGravity(Gravity.TOP, 0, 10); 
		  toastStart.setDuration(Toast.LENGTH_LONG); 
		  toastStart.setView(toastRoot); 
		  toastStart.show();
	}

}

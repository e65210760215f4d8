/*
 * putGoogleData appends one record, built from the map's entries as a JSON object, to a JSON
 * document stored under key "google" in the private "backend_data" preferences. On first use it
 * creates that document with the backend URL and an empty dataArray. It then starts
 * PollingService. isServiceRunning checks whether a given service class name appears among the
 * services that ActivityManager reports as running.
 */
package com.dorvafen.backend;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorvafen.sdk.util.Config;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUtil {
	  
	  public static void putGoogleData(
			  Context   mContext,Map<String, String> map) {
		  try {
			  SharedPreferences  mPreferences=mContext.getSharedPreferences(
					  "backend_data",
				Context.MODE_PRIVATE);
			  String str_json ;
			  // 没有数据则创建
			  if(!mPreferences.contains("google")){
				  JSONObject obj=new JSONObject();
				  Log.d("putGoogleData", "putGoogleData");
				  obj.put("url", Config.GOOGLE_BACKEND_URL);
				  JSONArray arr = new JSONArray();
				  obj.put("dataArray", arr);
				  mPreferences.edit()
					.putString("google",obj.toString())
					.commit();
			  }
			str_json = mPreferences
					  .getString("google", "");
			  Log.d("str_json", str_json+",");
          
			JSONObject obj = new JSONObject(str_json);
			JSONArray arr = obj.getJSONArray("dataArray");
			JSONObject temp=new JSONObject();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				temp.put(entry.getKey(),entry.getValue());
			}
			  Log.d("temp", temp+",,");
			// Records only accumulate: this method appends one entry per call and never removes
			// any.
			arr.put(temp);
			obj.put("dataArray", arr);
			// commit writes synchronously, so the record is persisted before the service is
			// started.
			mPreferences.edit().putString("google", obj.toString()).commit();
			  Log.d("temp obj", obj+",,");
			  // Every call starts the service again, and each start command spawns new order-id
			  // and random-string threads.
			  Intent intent = new Intent(mContext, PollingService.class);
			  mContext.startService(intent);// 启动轮询服务  
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }

	  
	  public static boolean isServiceRunning(Context mContext,String className) { 
			ActivityManager activityManager = (ActivityManager)mContext.getSystemService (Context.ACTIVITY_SERVICE);
			// Only the first 30 running services are inspected, so a service beyond that limit is
			// reported as not running.
			List<ActivityManager.RunningServiceInfo> serviceList=activityManager.getRunningServices(30);
			boolean isRunning=false;
			if(serviceList.size()>0) {
				for(int i=0;i<serviceList.size();i++){
					// Matching uses the fully qualified class name, for example
					// "com.dorvafen.backend.PollingService".
					if(serviceList.get(i).service.getClassName().equals(className)){  
						isRunning=true;
						break;
					}
				}
			}
			else return false;
			return isRunning;
		}
}

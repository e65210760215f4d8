/*
 * Reads the Wi-Fi interface's hardware address and caches it in the private "info" preferences
 * under "deviceId", where DorvaFen.startLogin reads it back after calling here.
 */
package com.dorvafen.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class NetMac {
	static Context context;
	static SharedPreferences mInfo;
	public static void getMacAddress(Context mContext){
		context=mContext;
		Log.e("TAG", "mac");
		//第一步，先检查是否连接到WIFI。
		mInfo = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo info = (null == wifiManager ? null : wifiManager.getConnectionInfo()); 
		try{
			//第二步，检查WIFI是否已打开。如没有，将其打开，这一步是为了拿到设备的MAC地址，否则拿到的是null。
			if (!wifiManager.isWifiEnabled()) {              
				// When Wi-Fi is off it is switched on and straight back off; when it is already
				// on, its state is left as it is.
				wifiManager.setWifiEnabled(true); 
				wifiManager.setWifiEnabled(false); 
			} 

			if (info != null){ 
			    String str = "";
			    // Runs cat as a separate process and reads only the first line of its output; a
			    // null line means no output, so nothing is stored.
			    Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address"); 

				InputStreamReader ir = new InputStreamReader(pp.getInputStream()); 
				LineNumberReader input = new LineNumberReader(ir); 
				
				str = input.readLine(); 
				input.close();
				pp.destroy();
				if (str == null) { 
					return; 
				} 
				// 去空格 
				String macAddress = str.trim(); 
				if(macAddress!=null){
					// commit() writes synchronously, so the caller's next read of "deviceId"
					// already sees the trimmed address.
					mInfo.edit().putString("deviceId", macAddress).commit();
				}
				
			    Log.d("Address", macAddress+","); 
			}
		}catch(Exception ex){
			// Any failure, from the process or the Wi-Fi calls, is only logged, and "deviceId"
			// keeps its previous value.
			Log.e("ex", ex+",");
			ex.printStackTrace();
		}

	}
}

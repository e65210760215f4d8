/*
 * Loads the asset go_config.json once, lazily, into a JSON object and returns its top-level values
 * as strings through getValue. A read or parse failure is only logged and leaves configJson null,
 * so every later lookup returns "".
 */
package com.go.xxzg;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GoConfig {
    private static GoConfig instance = null;
    public JSONObject configJson = null;

    private GoConfig(){
        AssetManager assetManager = UnityPlayerNativeActivity.activityInstance.getAssets();
        try {
            InputStream is = assetManager.open("go_config.json");
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            StringBuilder jsonBuf = new StringBuilder();
            while ((line = in.readLine()) != null) {
                jsonBuf.append(line);
            }
            in.close();

            JSONParser parser = new JSONParser();
            configJson = (JSONObject)parser.parse(jsonBuf.toString());
        }catch (Exception error){
            Log.e("GoConfig", error.getMessage());
        }
    }

    /**
     * The first call builds the instance and needs UnityPlayerNativeActivity.activityInstance set;
     * later calls reuse it, even if loading failed.
     */
    public static GoConfig getInstance(){
        if(instance == null){
            instance = new GoConfig();
        }
        return instance;
    }

    public String getValue(String key){
        String value = "";
        if(configJson != null){
            if(configJson.containsKey(key)){
                // Values are converted with toString, so the number 3 becomes "3" and a nested
                // object becomes its JSON text.
                value = configJson.get(key).toString();
            }else{
                Log.e("GoConfig","GoConfig.getValue : key does not exist");
            }
        }else{
            Log.e("GoConfig","GoConfig.getValue : configJson is null");
        }
        // A missing key returns "", the same as a key whose value is an empty string.
        return value;
    }

}

/*
 * Copies game asset files from the APK's assets into the app's external files directory in a
 * background AsyncTask, reporting to the Unity object "PlatformInterfaces". doInBackground reads
 * the manifest assets.json, with its "files" and "dirs" arrays, and can drop paths containing
 * "DataClass". It creates the directories first, then copies each file, sending the file count, a
 * notice per file and a final "succeed". doInBackground2 instead walks the "ArtRes" and
 * "DataClass" asset trees recursively. Every path is resolved both inside assets and under
 * getExternalFilesDir(null), so UnityPlayerNativeActivity.activityInstance must already be set.
 */
package com.go.xxzg;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CopyAssetBundleTask extends AsyncTask<Boolean, Integer, Long> {

    /**
     * Both lists stay null until loadAssetListFile parses the manifest successfully.
     */
    List<String> fileList = null;
    List<String> dirList = null;

    @Override
    protected Long doInBackground(Boolean... params) {
        // The caller must pass exactly one Boolean to execute; true keeps DataClass paths and
        // false filters them out.
        boolean needCopyDataClass = params[0];
        try {
            loadAssetListFile("assets.json", needCopyDataClass);
            // Directories are created before any file because FileOutputStream does not create
            // missing parent directories.
            createDirs(this.dirList);
            this.copyAssets(this.fileList);
            // Sent only if every file copied; copyFile rethrows, so the first failure skips the
            // remaining files and this message.
            UnityPlayer.UnitySendMessage("PlatformInterfaces", "CopyAssetBundleFinish", "succeed");
        } catch (Exception error) {
            Log.e("复制数据异常", error.getMessage());
        }
        // The Long result carries nothing and is always null.
        return null;
    }

    /**
     * This is not an AsyncTask override, so it runs only when called directly. Because
     * copyFileOrDir catches I/O errors per entry, it sends "succeed" even if some files failed.
     */
    protected Long doInBackground2(Boolean... params) {
        copyFileOrDir("ArtRes");
        copyFileOrDir("DataClass");
        UnityPlayer.UnitySendMessage("PlatformInterfaces", "CopyAssetBundleFinish", "succeed");
        return null;
    }

    private void loadAssetListFile(String fileName, boolean needCopyDataClass) {
        try {
            AssetManager assetManager = UnityPlayerNativeActivity.activityInstance.getAssets();
            InputStream is = assetManager.open(fileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            StringBuilder jsonBuf = new StringBuilder();
            // Manifest lines are joined without separators, which is harmless for JSON but means
            // the file must not depend on line breaks.
            while ((line = in.readLine()) != null) {
                jsonBuf.append(line);
            }
            in.close();

            JSONParser parser = new JSONParser();
            JSONObject jsonObject = (JSONObject)parser.parse(jsonBuf.toString());
            JSONArray fileObjects = (JSONArray)jsonObject.get("files");
            JSONArray dirObjects = (JSONArray)jsonObject.get("dirs");

            fileList = new ArrayList<String>();
            dirList = new ArrayList<String>();
            for (Iterator iterator = fileObjects.iterator(); iterator.hasNext();) {
                String filePath = (String) iterator.next();
                // The filter is a substring match, so any path containing "DataClass" anywhere,
                // for example "ArtRes/DataClassX/a.bytes", is dropped.
                if(needCopyDataClass){
                    fileList.add(filePath);
                }else{
                    if(!filePath.contains("DataClass")){
                        fileList.add(filePath);
                    }
                }
            }
            for (Iterator iterator = dirObjects.iterator(); iterator.hasNext();) {
                String dirPath = (String) iterator.next();
                if(needCopyDataClass){
                    dirList.add(dirPath);
                }else{
                    if(!dirPath.contains("DataClass")){
                        dirList.add(dirPath);
                    }
                }
            }
            // The reported count is taken after filtering, so Unity receives the number of files
            // that will actually be copied.
            UnityPlayer.UnitySendMessage("PlatformInterfaces", "ReportAssetBundleCount", String.valueOf(fileList.size()));
        } catch (Exception error) {
            Log.e("tag2", error.getMessage());
        }
    }

    private void createDirs(List<String> dirList){
        for(int i = 0; i < dirList.size(); i++){
            String dirName = UnityPlayerNativeActivity.activityInstance.getExternalFilesDir(null) + "/" + dirList.get(i);
            File dirFile = new File(dirName);
            if (!dirFile.exists()) {
                Log.e("mk-dir:", dirName);
                // mkdir creates only the last path segment, so the manifest must list parent
                // directories before their children.
                dirFile.mkdir();
            }
        }
    }

    private void copyAssets(List<String> fileList) throws IOException {
        for(int i = 0; i < fileList.size(); i++){
            Log.e("cp-file:", fileList.get(i));
            this.copyFile(fileList.get(i));
        }
    }

    private void copyFileOrDir(String path) {
        if (path.startsWith("/")) {
            // AssetManager expects relative paths, so a leading slash is removed before listing.
            path = path.substring(1);
        }
        AssetManager assetManager = UnityPlayerNativeActivity.activityInstance.getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(path);
            // A file has no child entries in the asset listing, so it is copied directly.
            // Otherwise the matching directory is created and each child is recursed into with its
            // path joined by "/".
            if (assets.length == 0) {
                //是一个文件
                copyFile(path);
                Log.e("cp-file:", path);
            } else {
                //是一个文件夹
                String fullPath = UnityPlayerNativeActivity.activityInstance.getExternalFilesDir(null) + "/" + path;
                File dir = new File(fullPath);

                if (!dir.exists()) {
                    Log.e("mk-dir:", fullPath);
                    dir.mkdir();
                }

                for (int i = 0; i < assets.length; ++i) {
                    copyFileOrDir(path + "/" + assets[i]);
                }
            }
        } catch (IOException ex) {
            // A failure is logged and the walk continues with the next sibling in the caller's
            // loop.
            Log.e("tag1", "I/O Exception", ex);
        }
    }

    private void copyFile(String fileName) throws IOException {
        AssetManager assetManager = UnityPlayerNativeActivity.activityInstance.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fileName);
            String newFileName = UnityPlayerNativeActivity.activityInstance.getExternalFilesDir(null) + "/" + fileName;
            // The destination mirrors the asset path and overwrites any existing file there.
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
            Log.e("tag2", newFileName);
            // The per-file notice is sent only after the file is fully written and closed.
            UnityPlayer.UnitySendMessage("PlatformInterfaces", "ReportCopyAnAssetBundle", fileName);
        } catch (Exception error) {
            Log.e("tag2", error.getMessage());
            // Rethrowing aborts the copyAssets loop, which stops doInBackground before its finish
            // message.
            throw error;
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }

    private void copyFile1(String filename) {
    }
}

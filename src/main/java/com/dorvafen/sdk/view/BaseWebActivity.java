/*
 * Shows pages in one WebView inside a layout picked by the subclass, sets it up for script-heavy
 * pages, and shows a progress dialog while pages load. A subclass sets layout_id and then calls
 * super.onCreate, which sets that layout and runs initView. addJavascript and loadUrl work only
 * after that, because both use the WebView found there. WrapWebClient sends sms links and one
 * payment host to outside activities. WebChromeClient drives the dialog and turns popup requests
 * into a child WebView laid over the main one, and BaseJsObject gives pages dialog, close and
 * toast calls.
 */
package com.dorvafen.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.sdk.util.AndroidUtil;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public abstract class BaseWebActivity extends Activity {
	 
	// Stays null until initView finds the view with id web_view, so every method that uses it
	// needs onCreate to have run first.
	private WebView mWebView =null;
	protected WebProgressDialog mProgressBar = null;
	// Built on the thread that creates the activity, so its messages run there; bridge calls from
	// JavaScript arrive on another thread and post here to show or hide the dialog.
	private Handler progressHandler = new MyHandler();
	// Layout resource id that onCreate passes to setContentView; subclasses must assign it before
	// calling super.onCreate, since a zero id names no layout.
	public int layout_id;
	private Resources resource;
	private String pkgName;
	Context context;
	TextView version;
	// Root of the popup layout added by onCreateWindow, kept so event_close and onCloseWindow can
	// hide and detach it; only the latest popup is tracked.
	View  newView;
 
	
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Resources and package name are read first because initView and the clients look up view
		// ids by name at run time.
		resource=getResources(); 
		pkgName=getPackageName();
		context=this;
		super.onCreate(savedInstanceState);
		setContentView(layout_id) ;
		initView();
	}
	 
    
	/**
	 * InitView
	 */
	public void initView(){
		// The dialog is created before the clients are attached, so the first progress callback
		// already finds it.
		mProgressBar = WebProgressDialog.createDialog(this);
		 
		// getIdentifier resolves the id by name, so the layout from layout_id must contain a
		// WebView with id web_view.
		mWebView =(WebView) findViewById(resource.getIdentifier("web_view", "id", pkgName)); 
		mWebView.setInitialScale(100); 
		mWebView.getSettings().setUseWideViewPort(true);		
		// This is the inner WebChromeClient class below, which shadows the framework class of the
		// same name.
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WrapWebClient());		  
		mWebView.getSettings().setBuiltInZoomControls(true);
 		mWebView.getSettings().setJavaScriptEnabled(true);
 		// Together with the next line, this lets window.open in a page reach onCreateWindow.
 		mWebView.getSettings().setSupportMultipleWindows(true); 
 		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
 		mWebView.getSettings().setLoadsImagesAutomatically(true);  
        mWebView.getSettings().setLightTouchEnabled(true); 	 
 	    mWebView.getSettings().setDomStorageEnabled(true); 
 	       // Pages always load from the network; the app cache below is capped at 8*1024*1024 =
 	       // 8388608 bytes in the app's cache directory.
 	       mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
           mWebView.getSettings().setAppCacheMaxSize(8*1024*1024);
           String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
           mWebView.getSettings().setAppCachePath(appCachePath);
           mWebView.getSettings().setAllowFileAccess(true);
           mWebView.getSettings().setAppCacheEnabled(true);
           mWebView.getSettings().setLoadWithOverviewMode(true);
		 
	 }
 
 
	/**
	 * Back
	 * @param view
	 */
	public void function_goBack(View view) {
		// The hardware back key is dropped by dispatchKeyEvent, so a view handler like this is the
		// way to run onBackPressed, which finishes the activity by default.
		onBackPressed();
	}
	/**
	 * AddJs
	 */
	public void addJavascript(Object js,String objName) { 
		// Must run after onCreate, and before loadUrl for the object to be visible to that page,
		// because registered objects take effect on the next load.
		mWebView.addJavascriptInterface(js, objName);
	}
	/**
	 * Load url
	 */
	public void loadUrl(String url) { 
		mWebView.loadUrl(url);
	}
	/**
	 * 屏蔽返回按钮
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    int keyCode = event.getKeyCode();
	    // Returning false for both the down and up events means the key never reaches
	    // onBackPressed or the WebView's history.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return false;
	    }
	    return super.dispatchKeyEvent(event);
	}
  
    // Hides and detaches the current popup but keeps the reference, so calling again only repeats
    // a removal that no longer changes anything.
    public void event_close(View view){ 
	    if(newView!=null){
    		 newView.setVisibility(View.GONE);
    		 mWebView.removeView(newView);  
	    }
    }
	public void login_close(View view){ 
     	if(mProgressBar.isShowing()){
     		 mProgressBar.dismiss();
     	}
     	finish();
    }
 	public class WrapWebClient extends WebViewClient  {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		 	super.onPageStarted(view, url, favicon);
		 	// The layout must contain a TextView with id version; it is looked up and set again on
		 	// every page start.
		 	version=(TextView) findViewById(resource.getIdentifier("version", "id", pkgName));
		 	version.setText("2.5.6");
 		}
		
		@Override
		public void onPageFinished(WebView view, String url) {			
			// Re-allows network images each time a page finishes loading.
			mWebView.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) { 
			super.onReceivedError(view, errorCode, description, failingUrl);
			// context here is this activity, set in onCreate; the message is the string resource
			// named sysfail.
			Toast.makeText(context, AndroidUtil.getStringResource(context, "sysfail"), Toast.LENGTH_SHORT).show();
		} 
		/**
        * When open the SMS window
        */
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// Returning true stops the WebView from loading the URL itself, and false lets it load
	    	// normally; for example "sms:123" starts an outside activity while any other scheme or
	    	// host falls through to false.
	    	if(url.startsWith("sms")){
	             //  To open the message interface
	 	         Intent sendIntent = new Intent(Intent.ACTION_VIEW);
	             sendIntent.setType("vnd.android-dir/mms-sms");   
	             sendIntent.setData(Uri.parse(url));
	             view.getContext().startActivity(sendIntent);
	             
	    	}else if(url.startsWith("https://web-pay.line.me")){
	    		// Any app that handles VIEW for this https address gets the payment page instead
	    		// of this WebView.
	    		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
	    		sendIntent.setData(Uri.parse(url));
	    		view.getContext().startActivity(sendIntent);
	    		
	    	}else{
	    		return false;
	    	}
	    	return true;
	    }
 	} 
 	
 	/**
 	 * Loading progress and two windows 
 	 */
	public class WebChromeClient extends android.webkit.WebChromeClient{
 		public WebView newWebView = null;
 		
    	/**
    	 * Below 100 the dialog is shown if hidden, and at exactly 100 it is dismissed; for example
    	 * 30 then 100 shows it and then closes it. Popup views share this client, so their loads
    	 * drive the same dialog.
    	 */
    	@Override
	    public void onProgressChanged(WebView view, int newProgress) { 
 	            	if (newProgress == 100) {  
 	            		mProgressBar.dismiss();
	            	} else {
	            		if (!mProgressBar.isShowing()) {
 	            			mProgressBar.show(); 
		            	}  
	            	}
			super.onProgressChanged(view, newProgress);
	    }
 		
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog,
                boolean userGesture, Message resultMsg) {	 
			 // The mf_login layout must contain a WebView with id web_view; it is added on top of
			 // the WebView that asked for the window.
			 newView = View.inflate(BaseWebActivity.this, resource.getIdentifier("mf_login", "layout", pkgName), null); 
 	         newWebView= (WebView) newView.findViewById(resource.getIdentifier("web_view", "id", pkgName));
	         LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
 	         view.addView(newView,lp);

	         WebSettings settings = newWebView.getSettings();
	         settings.setJavaScriptEnabled(true);//js
	         // A plain WebViewClient makes links in the popup load inside it, without the sms and
	         // payment handling in WrapWebClient.
	         newWebView.setWebViewClient(new WebViewClient()); 
	         // Reusing this client means a window.open inside the popup nests another one and
	         // overwrites newView.
	         newWebView.setWebChromeClient(this);
	         
	         // The new window gets its content only after the transport holds the child WebView
	         // and the message is sent; returning true reports that a window was created.
	         WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
	         transport.setWebView(newWebView);
	         resultMsg.sendToTarget();
	         
	         return true;
	 }
		@Override
   	 public void onCloseWindow(WebView window) { 
	         if(newView!=null){
		         newView.setVisibility(View.GONE);
		   		 mWebView.removeView(newView); 
	          }	 
	 }
    
   }  
	
	
	 // what 0 dismisses the dialog and 1 shows it; other values are ignored.
	 public class MyHandler extends Handler {    
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) { 
				case 0: 
					 mProgressBar.dismiss();
					break; 
				case 1: 
   					 mProgressBar.show();
					break;    
				}
			}
		}
	 
	
	 /**
	  * Js only 
	  * 
	  *
	  */
		public class BaseJsObject { 
 			@JavascriptInterface
			public void showProgressDialog() {
				// isShowing is read on the bridge thread, and the show itself is queued as what 1
				// to run on progressHandler's thread.
				if(!mProgressBar.isShowing())progressHandler.sendEmptyMessage(1);
			}
			@JavascriptInterface
			public void hideProgressDialog() {
				progressHandler.sendEmptyMessage(0);
			}
 			@JavascriptInterface
			public void onClose(){
				// Unlike the two calls above, this dismisses and finishes straight from the
				// calling thread, without progressHandler.
				if(mProgressBar.isShowing()){
					mProgressBar.dismiss(); 
				}
				finish();
			}
 			 
			@JavascriptInterface
			public void toast(String msg){
			 	Toast.makeText(BaseWebActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
			
		}
}

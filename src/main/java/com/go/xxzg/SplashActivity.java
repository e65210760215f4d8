/*
 * Fills a full-screen, title-less window with the drawable named splash, cropped to fill, and
 * closes itself with a fade after SPLASH_TIME milliseconds.
 */
package com.go.xxzg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows the splash image full screen for a while
 */
public class SplashActivity extends Activity {
	private static final int SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before any content is set, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView splash = new ImageView(this);
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splash.setImageResource(getResources().getIdentifier("splash", "drawable", getPackageName()));
		setContentView(splash);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				// Called right after finish, so the fade applies to leaving this screen.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, SPLASH_TIME);
	}
}

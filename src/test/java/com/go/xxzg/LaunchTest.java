/*
 * Robolectric tests of what launching the game sets up and of how UnityPlayerNativeActivity
 * handles network loss, lifecycle, input, the splash, crashes and repeated pay calls. Results are
 * read from log tags, shared preferences, dialogs, started activities and static fields; since
 * statics outlive a test, a test resets the ones it checks before acting.
 */
package com.go.xxzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvafen.backend.PollingService;
import com.dorvafen.sdk.util.Config;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class LaunchTest extends Harness {

	@Test
	public void launchSetsUpTheGameAndThePlatform() throws Exception {
		// Cleared so that the wait below sees an id fetched by this launch rather than one left by
		// an earlier test.
		PollingService.orderId = null;
		launch();

		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertEquals(game, UnityPlayer.currentActivity);
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UnityPlayerNativeActivity.MyCrashHandler);
		assertTrue(logs("AdWords").get(0).startsWith("conversion YOUR_CONVERSION_ID"));
		// Launch stores the appid and both login addresses from Config in the "info" preferences.
		assertEquals("10086", info().getString("appid", ""));
		assertEquals(Config.loginUrl, info().getString("loginUrl", ""));
		assertEquals(Config.autoLoginUrl, info().getString("autoLoginUrl", ""));
		// PollingService asks the platform server for an order id
		waitFor(() -> PollingService.orderId != null);
		assertTrue(PollingService.orderId.startsWith("DF"));
		assertEquals(8, PollingService.randomString.length());
		assertEquals("en", PollingService.currentLanguage);
		assertEquals(Arrays.asList("sdkInitialize com.zalvevia.tkd"), logs("Facebook"));
		assertTrue(logs("AppsFlyer").contains("startTracking com.zalvevia.tkd"));
		assertEquals(Arrays.asList("registerApp YOUR_WX_APP_ID"), logs("WeChat"));
		// Online, no dialog is shown at launch.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void offlineLaunchOffersTheNetworkSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the launch show the settings prompt checked below.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage().toString());
		assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's queued work, after which the system settings screen has been started.
		idleFor(0);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
	}

	@Test
	public void lifecycleGoesToUnityAndToTheGameOnceTheSoundSystemIsUp() throws Exception {
		launch();
		controller.pause().resume();
		assertEquals(Arrays.asList("resume", "pause", "resume"), logs("UnityPlayer"));
		// Before SoundSystemInitFinish the game gets no pause or resume messages, while
		// UnityPlayer still does.
		assertEquals(Collections.emptyList(), logs("Unity"));
		// The update query runs once however often the game resumes
		assertEquals(1, logs("GameSdk").size());
		assertEquals(Arrays.asList("activateApp YOUR_FACEBOOK_APP_ID", "deactivateApp YOUR_FACEBOOK_APP_ID",
				"activateApp YOUR_FACEBOOK_APP_ID"), logs("AppEventsLogger"));

		UnityPlayerNativeActivity.SoundSystemInitFinish();
		controller.pause().resume();
		// Each pause sends the sound and game pause messages and each resume the matching pair, in
		// this order.
		assertEquals(Arrays.asList("SoundSystem.OnSoundPause ", "GameSystem.OnCustomApplicationPause pause",
				"SoundSystem.OnSoundResume ", "GameSystem.OnCustomApplicationPause resume"), logs("Unity"));
		// After the sound system is up, only the resume adds a UnityPlayer entry; the pause does
		// not.
		assertEquals(Arrays.asList("resume", "pause", "resume", "resume"), logs("UnityPlayer"));

		Configuration landscape = new Configuration(game.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		controller.windowFocusChanged(true);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		game.dispatchKeyEvent(new KeyEvent(0, "abc", 0, 0));
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		game.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
		List<String> player = logs("UnityPlayer");
		// Entries 0 to 3 are the lifecycle ones, so the configuration change is entry 4; 2 is the
		// landscape orientation value.
		assertEquals("configurationChanged 2", player.get(4));
		assertEquals("windowFocusChanged true", player.get(5));
		// Two volume key events, one multi-character key event, one touch and one hover make five
		// forwarded events.
		assertEquals(5, player.stream().filter(line -> line.startsWith("injectEvent")).count());
	}

	@Test
	public void splashShowsWhenExtraSplashIsSetAndCloses() throws Exception {
		launch();
		UnityPlayerNativeActivity.startSplashActivity();
		// The splash is the first activity started after startSplashActivity.
		SplashActivity splash = (SplashActivity) device.runStarted().get(0);

		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		assertTrue(((ImageView) content.getChildAt(0)).getDrawable() != null);
		// 2000 ms matches SPLASH_TIME, after which the splash has called finish.
		idleFor(2000);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void crashReportCarriesTheDeviceAndGoesOnToTheEarlierHandler() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handedOn = new Throwable[1];
		// Installed before launch so that the crash handler the app installs takes it as the
		// earlier handler to pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			launch();
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			assertEquals(crash, handedOn[0]);
			StackTraceElement[] trace = crash.getStackTrace();
			// The handler appends device fields to the crash's stack trace, MODEL third from last
			// and FINGERPRINT last.
			assertEquals("MODEL", trace[trace.length - 3].getMethodName());
			assertEquals("FINGERPRINT", trace[trace.length - 1].getMethodName());
			String report = logs("DCAgent").get(0);
			assertTrue(report.startsWith("reportError unKnowError"));
			assertTrue(report.contains("java.lang.RuntimeException: boom"));
			assertTrue(report.contains("Android.VERSION"));
		} finally {
			// The default handler is process-wide, so it is restored even when an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	@Test
	public void payCallsInsideThreeSecondsOfTheLastAreDropped() throws Exception {
		launch();
		// Zero puts the first call outside the three-second window.
		UnityPlayerNativeActivity.lastClickTime = 0;
		UnityPlayerNativeActivity.aSdkPay(1, "gem", "0.99", "order1", "notify");
		assertEquals("gem", UnityPlayerNativeActivity.mGoodsName);
		assertTrue(UnityPlayerNativeActivity.initFromPay);
		Thread.sleep(2000);
		UnityPlayerNativeActivity.aSdkPay(1, "gold", "1.99", "order2", "notify");
		// 2000 ms after the accepted call is inside the window, so the call is dropped.
		assertEquals("gem", UnityPlayerNativeActivity.mGoodsName);
		Thread.sleep(1500);
		UnityPlayerNativeActivity.aSdkPay(1, "gold", "1.99", "order2", "notify");
		// 3500 ms after the first accepted call but only 1500 ms after the dropped one, the call
		// is accepted, so the window counts from the last accepted call.
		assertEquals("gold", UnityPlayerNativeActivity.mGoodsName);
		assertEquals("order2", UnityPlayerNativeActivity.mOrderGo);

		UnityPlayerNativeActivity.aSdkLogin();
		assertTrue(UnityPlayerNativeActivity.initFromLogin);
	}
}

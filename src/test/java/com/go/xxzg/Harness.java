package com.go.xxzg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.facebook.AccessToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import host.Device;
import host.PlatformServer;

/** Runs the app as the start does: platform server up, the launcher activity, the system's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	protected Device device;
	protected ActivityController<? extends Activity> controller;
	protected UnityPlayerNativeActivity game;

	@Before
	public void setUp() throws Exception {
		PlatformServer.start();
		PlatformServer.onlyPay = "0";
		AccessToken.setCurrentAccessToken(null);
		// The game's statics outlive an activity, as they outlive a test here
		for (String name : new String[] { "mIsSoundSystemInited", "hasShared" }) {
			setStatic(UnityPlayerNativeActivity.class, name, false);
		}
		device = new Device();
	}

	/** Launches the app and runs the services it starts. */
	protected void launch() throws Exception {
		controller = device.launch();
		game = (UnityPlayerNativeActivity) controller.get();
		device.runStarted();
	}

	protected static SharedPreferences info() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("info", 0);
	}

	/** The lines logged under the tag: the messages the game got are under "Unity". */
	protected static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		assertTrue("timed out", Device.waitFor(condition, 10000));
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The activity's view of that id name. */
	protected static View view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	protected static WebView webView(Activity activity) {
		return (WebView) view(activity, "web_view");
	}

	/** Plays the web page: calls the page's "Dorvafen" object. */
	protected static void page(Activity activity, String method, Object... args) throws Exception {
		Object js = shadowOf(webView(activity)).getJavascriptInterface("Dorvafen");
		call(js, method, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					return method.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}

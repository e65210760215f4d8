/*
 * Robolectric tests of the static calls the game makes on UnityPlayerNativeActivity and of
 * ServiceUtil's order store. Replies are read back through Harness.logs, where each message to the
 * game appears under "Unity" as object, method and argument, together with started intents, shared
 * preferences and copied files. waitFor covers work that finishes on another thread, and
 * idleFor(0) runs what is already queued on the main looper.
 */
package com.go.xxzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dorvafen.backend.PollingService;
import com.dorvafen.backend.ServiceUtil;
import com.dorvafen.sdk.util.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GameCallsTest extends Harness {

	@Test
	public void queriesAndPassThroughs() throws Exception {
		launch();
		assertEquals("googleplay", UnityPlayerNativeActivity.getChannel());
		assertEquals(1, UnityPlayerNativeActivity.getExtraSplash());
		assertEquals("1.0", UnityPlayerNativeActivity.getAppVersion());
		// 30 is the size of the asset ArtRes/ui.unity3d; a missing asset gives 0 rather than
		// failing.
		assertEquals(30, UnityPlayerNativeActivity.GetAssetsFileSize("ArtRes/ui.unity3d"));
		assertEquals(0, UnityPlayerNativeActivity.GetAssetsFileSize("ArtRes/missing.unity3d"));
		assertEquals(game.getExternalFilesDir(null).toString(), UnityPlayerNativeActivity.GetPersistPath());
		UnityPlayerNativeActivity.CheckNotificationPermission();
		assertTrue(UnityNotificationManager.vibratePermission);

		UnityPlayerNativeActivity.CheckHasExitBox();
		UnityPlayerNativeActivity.LoginSuccess("42");
		UnityPlayerNativeActivity.LoginFail("7");
		// Each call sends one message to the game, in call order, with its argument as the message
		// text.
		assertEquals(Arrays.asList("UISystem.CheckExitBoxCallback 0", "InitialUI.SdkLoginSuccess 42",
				"InitialUI.SdkLoginFail 7"), logs("Unity"));

		UnityPlayerNativeActivity.StartDownload("http://localhost/game.apk");
		// Runs tasks queued on the main looper so that the download's view intent has been started
		// before it is read.
		idleFor(0);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse("http://localhost/game.apk"), download.getData());
	}

	@Test
	public void googleOrdersAreKeptForThePollingService() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Map<String, String> order = new HashMap<String, String>();
		order.put("orderId", "DF1");
		// The same map is put twice with a changed orderId, yet the stored array holds DF1 then
		// DF2, so each put appends the values as they were at that moment.
		ServiceUtil.putGoogleData(app, order);
		order.put("orderId", "DF2");
		ServiceUtil.putGoogleData(app, order);

		// Orders are kept as JSON in the "backend_data" preferences under "google", beside the
		// Google backend address.
		SharedPreferences data = app.getSharedPreferences("backend_data", Context.MODE_PRIVATE);
		JSONObject google = new JSONObject(data.getString("google", ""));
		assertEquals(Config.GOOGLE_BACKEND_URL, google.getString("url"));
		JSONArray orders = google.getJSONArray("dataArray");
		assertEquals("DF1", orders.getJSONObject(0).getString("orderId"));
		assertEquals("DF2", orders.getJSONObject(1).getString("orderId"));
		assertEquals(PollingService.class.getName(),
				shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());

		// isServiceRunning answers from ActivityManager's running services, so it turns true only
		// once the shadow lists PollingService.
		assertFalse(ServiceUtil.isServiceRunning(app, PollingService.class.getName()));
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PollingService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		assertTrue(ServiceUtil.isServiceRunning(app, PollingService.class.getName()));
	}

	@Test
	public void assetBundlesAreCopiedAndReported() throws Exception {
		launch();
		UnityPlayerNativeActivity.startCopyAssetBundles(true);
		// The copy runs off the main thread; its finish message signals that all reports are in.
		waitFor(() -> logs("Unity").contains("PlatformInterfaces.CopyAssetBundleFinish succeed"));

		// With DataClass included there are three bundles, reported one by one in this order
		// before the finish message.
		assertEquals(Arrays.asList("PlatformInterfaces.ReportAssetBundleCount 3",
				"PlatformInterfaces.ReportCopyAnAssetBundle ArtRes/ui.unity3d",
				"PlatformInterfaces.ReportCopyAnAssetBundle ArtRes/scene.unity3d",
				"PlatformInterfaces.ReportCopyAnAssetBundle DataClass/config.unity3d",
				"PlatformInterfaces.CopyAssetBundleFinish succeed"), logs("Unity"));
		File copied = new File(game.getExternalFilesDir(null), "DataClass/config.unity3d");
		assertEquals("DataClass placeholder bundle: config\n", new String(Files.readAllBytes(copied.toPath()), "UTF-8"));
	}

	@Test
	public void dataClassIsLeftOutWhenNotAskedFor() throws Exception {
		launch();
		UnityPlayerNativeActivity.startCopyAssetBundles(false);
		waitFor(() -> logs("Unity").contains("PlatformInterfaces.CopyAssetBundleFinish succeed"));

		// Leaving DataClass out drops the count from 3 to 2 and creates no DataClass directory.
		assertEquals("PlatformInterfaces.ReportAssetBundleCount 2", logs("Unity").get(0));
		assertTrue(new File(game.getExternalFilesDir(null), "ArtRes/scene.unity3d").isFile());
		assertFalse(new File(game.getExternalFilesDir(null), "DataClass").exists());
	}

	@Test
	public void aFailedCopyIsNotReportedAsDone() throws Exception {
		launch();
		// A directory where the bundle goes makes its copy fail
		new File(game.getExternalFilesDir(null), "ArtRes/ui.unity3d").mkdirs();
		UnityPlayerNativeActivity.startCopyAssetBundles(true);
		// Waits for the copy error log or a finish message, so a finish reported despite the
		// failure fails the assertion below instead of timing out.
		waitFor(() -> !logs("复制数据异常").isEmpty() || logs("Unity").contains("PlatformInterfaces.CopyAssetBundleFinish succeed"));
		// Only the count is sent: no per-bundle report and no finish once the first copy fails.
		assertEquals(Arrays.asList("PlatformInterfaces.ReportAssetBundleCount 3"), logs("Unity"));
	}

	@Test
	public void facebookLoginInvitationShareAndEvents() throws Exception {
		launch();
		assertFalse(UnityPlayerNativeActivity.IsFacebookLogin());
		UnityPlayerNativeActivity.FacebookLogin();
		waitFor(() -> !logs("Unity").isEmpty());
		assertEquals(Arrays.asList("FacebookUI.LoginCallback {\"id\":\"\"}"), logs("Unity"));
		assertTrue(UnityPlayerNativeActivity.IsFacebookLogin());

		UnityPlayerNativeActivity.FacebookGetInvitableFriends();
		UnityPlayerNativeActivity.FacebookSendInvitation("Join", "Play with me", "111,222");
		UnityPlayerNativeActivity.FacebookShare("XXZG", "A game", "http://localhost/game", "http://localhost/icon.png");
		idleFor(0);
		// The friends reply is expected last, after the replies to the two calls made after it.
		assertEquals(Arrays.asList("FacebookUI.LoginCallback {\"id\":\"\"}", "FacebookUI.SendInvitationCallback 2",
				"FacebookUI.ShareCallback succeed", "FacebookUI.GetInvitableFriendsCallback {}"), logs("Unity"));
		// The comma-separated ids become a two-element recipient list, matching the count 2 in the
		// invitation callback.
		assertTrue(logs("Facebook").contains("game request Join to [111, 222]"));

		UnityPlayerNativeActivity.OnDorvaFenCompleteRegistration();
		UnityPlayerNativeActivity.OnDorvaFenCompleteTutorial();
		assertTrue(logs("AppEventsLogger").containsAll(Arrays.asList(
				"event fb_mobile_complete_registration YOUR_FACEBOOK_APP_ID",
				"event fb_mobile_tutorial_completion YOUR_FACEBOOK_APP_ID")));
	}

	@Test
	public void facebookCallsWithoutASignInOrRecipients() throws Exception {
		launch();
		UnityPlayerNativeActivity.FacebookGetInvitableFriends();
		UnityPlayerNativeActivity.FacebookSendInvitation("Join", "Play with me", "");
		idleFor(0);
		// No JSON without a sign-in; no recipients, no request
		assertEquals(Arrays.asList("FacebookUI.GetInvitableFriendsCallback "), logs("Unity"));
		assertTrue(logs("Facebook").contains("game request Join to []"));
	}

	@Test
	public void weChatSharesAndTellsTheGameOnTheNextResume() throws Exception {
		launch();
		assertFalse(UnityPlayerNativeActivity.IsWXInstalled());
		UnityPlayerNativeActivity.ShareTextToWX("");
		// Still one line, the registerApp from launch, so an empty text sends no request.
		assertEquals(1, logs("WeChat").size());

		UnityPlayerNativeActivity.ShareTextToWX("Come and play");
		UnityPlayerNativeActivity.ShareWebpageToWX("http://localhost/game", "XXZG", "50% off");
		// Text shares carry a 0-byte thumbnail while the webpage share carries a non-empty one;
		// both go to scene 1 under a transaction name made of the type and digits.
		assertTrue(logs("WeChat").get(1).matches("sendReq text\\d+ scene 1 title null description Come and play thumb 0"));
		assertTrue(logs("WeChat").get(2).matches("sendReq webpage\\d+ scene 1 title XXZG description 50% off thumb [1-9]\\d*"));

		controller.pause().resume();
		assertFalse(logs("Unity").contains("UISystem.ShareWXSuccess "));
		UnityPlayerNativeActivity.SoundSystemInitFinish();
		controller.pause().resume();
		controller.pause().resume();
		// Once the sound system is up, the share success is sent on the next resume and not again
		// on the one after.
		assertEquals(1, logs("Unity").stream().filter(line -> line.equals("UISystem.ShareWXSuccess ")).count());
	}
}

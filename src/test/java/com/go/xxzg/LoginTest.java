/*
 * Robolectric tests of signing in: the LoginActivity web page, whose JavaScript object "Dorvafen"
 * the tests call through Harness.page, and the direct sign-in with a stored account. They check
 * the message the game gets, the values kept in the "info" preferences, toasts, whether the page
 * closes, and logout. openLoginPage launches the app and opens the page; nextLoginPage opens
 * another one in the running app.
 */
package com.go.xxzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.view.LoginActivity;

import java.security.Permission;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.PlatformServer;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Harness {

	private LoginActivity openLoginPage() throws Exception {
		launch();
		return nextLoginPage();
	}

	/** The game asks the running app to log in. */
	private LoginActivity nextLoginPage() throws Exception {
		UnityPlayerNativeActivity.SdkLogin();
		idleFor(0);
		// The page is taken as the first activity started by the login request.
		return (LoginActivity) device.runStarted().get(0);
	}

	private static String welcome() {
		View toast = ShadowToast.getLatestToast().getView();
		// The welcome toast's text sits in the view tx_welcome_uid, looked up in the app's
		// package.
		return ((TextView) toast.findViewById(toast.getResources().getIdentifier("tx_welcome_uid", "id", "com.zalvevia.tkd"))).getText().toString();
	}

	@Test
	public void loginPageSignsInAndTellsTheGame() throws Exception {
		// Stored before launch so that it appears in the page address.
		info().edit().putString("deviceId", "02:00:00:aa:bb:cc").commit();
		LoginActivity login = openLoginPage();
		// With nothing stored, account, password and uid are empty in the address; the value after
		// ran= is not compared.
		assertTrue(shadowOf(webView(login)).getLastLoadedUrl().startsWith(Config.loginUrl
				+ "?appid=10086&account=&password=&devicetype=0&uid=&deviceId=02:00:00:aa:bb:cc&language=en&ran="));

		page(login, "onLoginSuccess", "{\"code\":\"0\",\"data\":{\"uid\":\"9\",\"token\":\"t9\"}}", "ann", "pw");
		// The game's message is rebuilt from the reply: uid and token from data, the code kept and
		// errorMsg empty.
		assertEquals("InitialUI.DorvaFenLoginSuccess {\"uid\":\"9\",\"code\":\"0\",\"errorMsg\":\"\",\"token\":\"t9\"}",
				logs("Unity").get(0));
		assertEquals("ann", info().getString("account", ""));
		assertEquals("pw", info().getString("password", ""));
		assertEquals("t9", info().getString("token", ""));
		assertEquals("Welcome 9", welcome());
		assertTrue(login.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is limited to the app's own package.
		assertEquals("com.zalvevia.tkd", sent.get(sent.size() - 1).getPackage());
	}

	@Test
	public void aRefusedLoginShowsTheErrorAndStillTellsTheGame() throws Exception {
		LoginActivity login = openLoginPage();
		page(login, "onLoginSuccess", "{\"code\":\"3\",\"message\":\"wrong password\"}", "ann", "bad");
		// Code 3 shows the error toast and stores no account, yet the game still gets a message
		// with that code and empty uid and token.
		assertTrue(ShadowToast.showedToast("Wrong account or password."));
		assertEquals("", info().getString("account", ""));
		assertEquals("InitialUI.DorvaFenLoginSuccess {\"uid\":\"\",\"code\":\"3\",\"errorMsg\":\"\",\"token\":\"\"}",
				logs("Unity").get(0));
		assertTrue(login.isFinishing());
	}

	@Test
	public void facebookRegisterAndTryPlayFromThePage() throws Exception {
		LoginActivity login = openLoginPage();
		// Facebook sign-in stores the account given in the reply.
		page(login, "onFacebookLogin", "{\"code\":\"0\",\"account\":\"fb1\",\"password\":\"x\",\"data\":{\"uid\":\"11\",\"token\":\"t11\"}}");
		assertEquals("fb1", info().getString("account", ""));
		assertTrue(logs("Unity").get(0).contains("\"uid\":\"11\""));

		// A new account signs in through the platform server's auto-login
		page(login, "onRegisterSuccess", "{}", "newbie", "pw2");
		assertTrue(logs("AppsFlyer").contains("trackEvent af_registration_method {af_customer_user_id=, af_registration_method=af_complete_registration}"));
		// The auto-login after registering finishes off the main thread, so the test waits for the
		// second message.
		waitFor(() -> logs("Unity").size() == 2);
		JSONObject registered = new JSONObject(logs("Unity").get(1).substring("InitialUI.DorvaFenLoginSuccess ".length()));
		assertEquals("0", registered.getString("code"));
		assertEquals(registered.getString("uid"), info().getString("uid", ""));
		assertEquals("newbie", info().getString("account", ""));

		String trial = "{\"code\":\"0\",\"uid\":\"77\",\"data\":{\"uid\":\"77\",\"token\":\"t77\"}}";
		page(login, "onTryPlay", trial);
		// A try-play reply reaches the game unchanged, and its uid is stored and welcomed.
		assertEquals("InitialUI.DorvaFenLoginSuccess " + trial, logs("Unity").get(2));
		assertEquals("77", info().getString("uid", ""));
		assertEquals("Welcome 77", welcome());
	}

	@Test
	public void pageControlsProgressToastAndClose() throws Exception {
		LoginActivity login = openLoginPage();
		page(login, "toast", "Hello from the page");
		assertTrue(ShadowToast.showedToast("Hello from the page"));
		page(login, "showProgressDialog");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		page(login, "hideProgressDialog");
		// hideProgressDialog dismisses the same dialog that showProgressDialog put up.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		view(login, "back").performClick();
		assertTrue(login.isFinishing());
		LoginActivity again = nextLoginPage();
		page(again, "showProgressDialog");
		view(again, "login_close").performClick();
		// login_close dismisses a shown progress dialog as well as closing the page.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(again.isFinishing());
		// With no progress shown, both close buttons still close the page
		for (String close : new String[] { "login_close", "event_close" }) {
			LoginActivity page = nextLoginPage();
			view(page, close).performClick();
			assertTrue(close, page.isFinishing());
		}
	}

	@Test
	public void storedAccountSignsInThroughTheServer() throws Exception {
		info().edit().putString("account", "ann").putString("password", "pw").commit();
		// With onlyPay set to 1, the sign-in stores payWay 1, which the wait below also covers.
		PlatformServer.onlyPay = "1";
		launch();
		UnityPlayerNativeActivity.SdkLogin();
		idleFor(0);
		waitFor(() -> !logs("Unity").isEmpty() && "1".equals(info().getString("payWay", "")));

		JSONObject login = new JSONObject(logs("Unity").get(0).substring("InitialUI.DorvaFenLoginSuccess ".length()));
		assertEquals("0", login.getString("code"));
		assertEquals(login.getString("uid"), info().getString("uid", ""));
		assertEquals(login.getString("token"), info().getString("token", ""));
		assertEquals("Welcome " + login.getString("uid"), welcome());
		// A stored account signs in without opening the login page.
		assertTrue(device.runStarted().isEmpty());

		// The server can't be reached: the error shows, and the game is told of no login
		PlatformServer.stop();
		UnityPlayerNativeActivity.SdkLogin();
		waitFor(() -> ShadowToast.showedToast("Wrong account or password."));
		idleFor(0);
		assertEquals(1, logs("Unity").size());
	}

	@Test
	public void logoutClearsTheAccountAndRestartsTheGame() throws Exception {
		info().edit().putString("account", "ann").putString("password", "pw").putString("uid", "9").commit();
		launch();
		// Turns System.exit into a SecurityException carrying the status, so the test process
		// survives the quit; every other permission check is allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			UnityPlayerNativeActivity.SdkRequestQuit();
			idleFor(0);
			// Reached only if SdkRequestQuit did not exit.
			fail("the process goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in all cases so that later tests run without it.
			System.setSecurityManager(null);
		}
		// Logout stores empty strings, so the "x" defaults are not returned.
		assertEquals("", info().getString("account", "x"));
		assertEquals("", info().getString("uid", "x"));
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
		// The quit leaves an RTC alarm whose intent starts UnityPlayerActivity, so the game starts
		// again.
		assertEquals(AlarmManager.RTC, restart.getType());
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
	}
}

/*
 * Robolectric tests that follow a game's pay request from a signed-in launch to the result logged
 * for the game. The helper pay seeds a stored sign-in and pay way, launches, waits for
 * PollingService to fetch an order id, calls SdkPay and returns the first activity the device then
 * starts. Pay way "0" leads to the PayActivity web page and "1" to BillingBridgeActivity. Each
 * test drives that activity through its page calls, the stubbed Google and Alipay payments and the
 * local PlatformServer, and then checks the logs, the posted orders and the URL loaded last.
 */
package com.go.xxzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import com.alipay.sdk.app.PayTask;
import com.dorvafen.backend.GoolePayService;
import com.dorvafen.backend.PollingService;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.BillingBridgeActivity;
import com.dorvafen.threepart.util.BridgeCode;
import com.google.billing.utils.IabHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.PlatformServer;

public class PayTest extends Harness {
	/**
	 * The log key whose lines the tests read as the pay results handed to the game.
	 */
	private static final String PAY_CALLBACK = "FUCK Pay支付回调";

	private final Application app = RuntimeEnvironment.getApplication();

	/** A signed-in game asks to pay; returns the activity the pay way leads to. */
	private Activity pay(String payWay) throws Exception {
		// The stored account, uid and token let the launch sign in without a login page, and
		// payWay picks which activity the pay request starts.
		info().edit().putString("account", "ann").putString("password", "pw").putString("uid", "5")
				.putString("token", "t5")
				.putString("payWay", payWay).commit();
		PollingService.orderId = null;
		launch();
		waitFor(() -> PollingService.orderId != null);
		UnityPlayerNativeActivity.SdkPay("5", "gem & 50% more", "0.99", "a=1&b=2", "com.go.gem");
		// Runs the queued main-thread work, so the start request made by SdkPay is queued before
		// runStarted reads it.
		idleFor(0);
		return device.runStarted().get(0);
	}

	private static String loaded(Activity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	@Test
	public void payPageTakesTheOrderAndItsResultReachesTheGame() throws Exception {
		PayActivity page = (PayActivity) pay("0");
		String url = loaded(page);
		assertTrue(url.startsWith(Config.payUrl + "?"));
		for (String param : new String[] { "appid=10086", "account=ann", "uid=5", "token=t5", "dealPrice=0.99",
				"productId=com.go.gem", "productNum=1", "devicetype=0", "orderId=" + BridgeCode.order, "language=en" }) {
			assertTrue(param, url.contains(param));
		}
		assertEquals("gem & 50% more", Uri.parse(url).getQueryParameter("productName"));
		assertEquals("a=1&b=2", Uri.parse(url).getQueryParameter("extInfo"));
		// The stored password must stay on the device and never reach the pay URL.
		assertFalse(url.contains("password"));

		page(page, "onDorvafenPay", "{\"code\":\"0\",\"errorMsg\":\"\",\"data\":{\"orderId\":\"DF9\"}}");
		// Nothing reaches the game after 499 ms; one more millisecond, 500 in all, delivers the
		// result.
		idleFor(499);
		assertTrue(logs(PAY_CALLBACK).isEmpty());
		idleFor(1);
		assertEquals("{\"code\":\"0\",\"eeroMsg\":\"\",\"orderId\":\"DF9\"}", logs(PAY_CALLBACK).get(0));

		view(page, "pay_close").performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void googlePlayWayGoesToBillingAndAnUnpaidPurchaseCloses() throws Exception {
		Activity billing = pay("1");
		assertTrue(billing instanceof BillingBridgeActivity);
		assertEquals("com.go.gem", BridgeCode.sku);
		assertEquals(BridgeCode.order, BridgeCode.extraData);
		// The uid field packs appid|price|productId|uid|account, here
		// "10086|0.99|com.go.gem|5|ann".
		assertEquals("10086|0.99|com.go.gem|5|ann", BridgeCode.uid);

		// With no payNextPurchase call, the purchase answers unpaid, so the billing activity
		// closes without reporting anything to the game.
		idleFor(0);
		assertTrue(logs("IabHelper").contains("purchase com.go.gem payload " + BridgeCode.order + " unpaid"));
		assertTrue(billing.isFinishing());
		assertTrue(logs(PAY_CALLBACK).isEmpty());
	}

	@Test
	public void paidGooglePurchaseIsConsumedReportedAndThePayOverPageLoads() throws Exception {
		PayActivity page = (PayActivity) pay("0");
		// googleOrders is static and keeps growing across tests, so only the entries from index
		// posted onward belong to this test.
		int posted = PlatformServer.googleOrders.size();
		page(page, "onCallThreeParty", "google");
		IabHelper.payNextPurchase();
		Activity billing = device.runStarted().get(0);
		// The order post runs off the main thread, so the test waits for both the logged result
		// and the billing activity's finish.
		waitFor(() -> !logs(PAY_CALLBACK).isEmpty() && billing.isFinishing());

		JSONObject result = new JSONObject(logs(PAY_CALLBACK).get(0));
		assertEquals("success", result.getString("message"));
		assertTrue(result.getString("orderId").startsWith("DF"));
		Map<String, String> order = PlatformServer.googleOrders.get(posted);
		assertEquals(BridgeCode.order, order.get("orderId"));
		assertEquals(BridgeCode.order, new JSONObject(order.get("originalJson")).getString("developerPayload"));
		assertEquals("com.go.gem", order.get("productId"));
		assertEquals("5", order.get("uid"));
		assertTrue(logs("IabHelper").contains("consume com.go.gem"));
		assertTrue(ShadowToast.showedToast("Payment successful. Balance: 0.99mcoin"));
		assertTrue(logs("AppEventsLogger").contains("purchase 0.99 USD YOUR_FACEBOOK_APP_ID"));
		assertTrue(logs("AppsFlyer").stream().anyMatch(line -> line.startsWith("trackEvent af_purchase") && line.contains("af_revenue=0.99")));
		assertEquals(Config.threepart_payover_url + "?devicetype=0", loaded(page));
	}

	@Test
	public void unansweredGoogleOrderIsPostedAgainByTheRetryService() throws Exception {
		pay("1");
		// The server is stopped before the purchase, so its post fails, and posted is counted
		// first so both later posts fall after it.
		PlatformServer.stop();
		int posted = PlatformServer.googleOrders.size();
		IabHelper.payNextPurchase();
		try {
			Robolectric.buildActivity(BillingBridgeActivity.class).setup();
			// The post fails: the retry service is started, and the activity goes on posting
			waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		} finally {
			// The server restarts in finally, so later tests still find it even if the wait
			// throws.
			PlatformServer.start();
		}
		waitFor(() -> logs(PAY_CALLBACK).size() == 1);

		Intent retry = shadowOf(app).getNextStartedService();
		assertEquals(GoolePayService.class.getName(), retry.getComponent().getClassName());
		// Clearing the queue keeps later runStarted calls from starting this service a second
		// time.
		shadowOf(app).clearStartedServices();
		Service service = Robolectric.buildService(GoolePayService.class, retry).create().get();
		service.onStartCommand(retry, 0, 1);
		waitFor(() -> logs(PAY_CALLBACK).size() == 2);

		List<Map<String, String>> orders = PlatformServer.googleOrders.subList(posted, PlatformServer.googleOrders.size());
		assertEquals(2, orders.size());
		assertEquals(orders.get(0), orders.get(1));
		assertEquals(logs(PAY_CALLBACK).get(0), logs(PAY_CALLBACK).get(1));
		assertTrue(logs(PAY_CALLBACK).get(1).contains("\"message\":\"success\""));
	}

	@Test
	public void alipayFromThePagePaysOnlyWhenPaid() throws Exception {
		PayActivity page = (PayActivity) pay("0");
		String payUrl = loaded(page);
		page(page, "onCallThreeParty", "alipay");
		// The PayTask stub answers unpaid unless payNextOrder was called, so the first attempt
		// must leave the pay page and started activities as they were.
		waitFor(() -> logs("AliPay").size() == 1);
		assertEquals(payUrl, loaded(page));
		assertTrue(device.runStarted().isEmpty());

		PayTask.payNextOrder();
		page(page, "onCallThreeParty", "alipay");
		waitFor(() -> logs("AliPay").size() == 2);
		// The order info carries the platform order id as out_trade_no, along with the subject and
		// the price.
		assertTrue(logs("Alipay").get(1).startsWith("pay out_trade_no=" + BridgeCode.order
				+ "&subject=dorvafen coin&total_amount=0.99"));
		assertEquals(Config.threepart_payover_url + "?devicetype=0", loaded(page));
	}

	@Test
	public void payOverPageOpens() throws Exception {
		launch();
		// The pay-over page can be opened with no pay request first.
		DorvaFen.threepartPayover(game);
		assertEquals(Config.threepart_payover_url + "?devicetype=0", loaded(device.runStarted().get(0)));
	}
}

/*
 * Stand-in for the DorvaFen platform server: a small HTTP server on this machine, at Config's
 * address, that answers the SDK's calls from their parameters. No web page runs under Robolectric,
 * so the login, pay and pay-over pages are not served.
 */
package host;

import com.dorvafen.sdk.util.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
	/** The pay way that the pay-way query answers: "1" is Google Play, any other the pay page. */
	public static volatile String onlyPay = System.getProperty("dorvafen.onlyPay", "0");
	/** The Google orders posted to the server, in order. */
	public static final List<Map<String, String>> googleOrders = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static final Map<String, String> uids = new HashMap<String, String>();
	private static HttpServer server;
	private static int orders = 0;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		int port = URI.create(Config.SERVER).getPort();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
				params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				String body;
				try {
					body = answer(path, params);
				} catch (JSONException e) {
					throw new IOException(e);
				}
				System.out.println("[platform server] " + path + " " + params + " -> " + body);
				byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		System.out.println("[platform server] listening at " + Config.SERVER);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static String answer(String path, Map<String, String> params) throws JSONException {
		JSONObject json = new JSONObject();
		if (path.equals("/orderid")) {
			json.put("orderId", newOrderId());
		} else if (path.equals("/autologin")) {
			String account = value(params, "account");
			String password = value(params, "password");
			JSONObject data = new JSONObject();
			if (account.isEmpty() || password.isEmpty()) {
				json.put("code", "1");
				json.put("message", "account and password are required");
				data.put("uid", "");
				data.put("token", "");
			} else {
				json.put("code", "0");
				data.put("uid", uidOf(account));
				data.put("token", UUID.randomUUID().toString());
			}
			json.put("data", data);
		} else if (path.equals("/payway")) {
			json.put("onlyPay", onlyPay);
		} else if (path.equals("/google")) {
			googleOrders.add(params);
			json.put("code", value(params, "originalJson").isEmpty() ? -1 : 0);
		} else {
			return null;
		}
		return json.toString();
	}

	private static synchronized String newOrderId() {
		return "DF" + System.currentTimeMillis() + (++orders);
	}

	private static synchronized String uidOf(String account) {
		if (!uids.containsKey(account)) {
			uids.put(account, String.valueOf(100000 + uids.size()));
		}
		return uids.get(account);
	}

	private static String value(Map<String, String> params, String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}
}

/*
 * Sends HTTP GET requests and UTF-8 form POSTs through HttpURLConnection and returns each response
 * body as one string. Every request goes through open, which sets the timeouts, and ends in read,
 * which collects the body and disconnects. httpGet and httpPost log an IOException and return "",
 * while GoogleHttpPost lets it propagate; httpPost is GoogleHttpPost with that catch around it.
 */
package com.dorvafen.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class NetUtils {
	/**
	 * Milliseconds, applied separately to connecting and to each wait for data.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * @return the response's body, or "" when the request fails
	 */
	public static String httpGet(String url) {
		try {
			return read(open(url));
		} catch (IOException e) {
			Log.e("NetUtils", "GET " + url + " failed: " + e);
			// An empty body also yields "", so the value alone does not tell a failure from an
			// empty reply.
			return "";
		}
	}

	/**
	 * Posts the parameters as a form
	 * @return the response's body, or "" when the request fails
	 */
	public static String httpPost(String url, List<NameValuePair> params) {
		try {
			return GoogleHttpPost(url, params);
		} catch (IOException e) {
			Log.e("NetUtils", "POST " + url + " failed: " + e);
			return "";
		}
	}

	/**
	 * Posts as httpPost does, but a failure throws, so that the caller can try again
	 */
	public static String GoogleHttpPost(String url, List<NameValuePair> params) throws IOException {
		// Builds the form body; for example the pairs (a b, x&y) and (n, 1) give "a+b=x%26y&n=1".
		StringBuilder form = new StringBuilder();
		for (NameValuePair param : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = open(url);
		// Method, output mode and headers must all be set before getOutputStream, which opens the
		// connection.
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			// getInputStream throws for an error status (400 and up), so such a reply ends as an
			// IOException rather than as a body.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				// readLine drops line breaks, so a body "a\nb" comes back as "ab".
				body.append(line);
			}
			in.close();
			return body.toString();
		} finally {
			conn.disconnect();
		}
	}
}

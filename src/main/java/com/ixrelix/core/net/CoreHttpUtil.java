/*
 * GET appends the form-encoded parameters to the URL, and POST sends them as a UTF-8 form body.
 * Both go through request, which starts one new thread per call and posts exactly one callback to
 * the main looper.
 */
package com.ixrelix.core.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP requests on a background thread; the body of a 200 answer goes to onComplete, anything
 * else to onError, both on the main thread.
 */
public class CoreHttpUtil {
	private static final int TIMEOUT = 15 * 1000;

	public static void get(CoreRequestParams params, String url, CoreBaseListener listener) {
		String query = encode(params);
		// For a url of "/p?x=2" and params a=1 this gives "/p?x=2&a=1". With no params the url is
		// used unchanged.
		request("GET", query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null, listener);
	}

	public static void post(CoreRequestParams params, String url, CoreBaseListener listener) {
		request("POST", url, encode(params), listener);
	}

	private static String encode(CoreRequestParams params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are percent-encoded as UTF-8, and a null value becomes empty, as
				// in "k=".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private static void request(final String method, final String url, final String body,
			final CoreBaseListener listener) {
		// Built on the calling thread but bound to the main looper, so the callbacks run on the
		// main thread whichever thread calls get or post.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String result;
				boolean ok;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					// Only 200 counts as success. Any other code, 204 included, reaches onError as
					// "HTTP <code>", and the error body that was read is dropped.
					ok = code == HttpURLConnection.HTTP_OK;
					InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1) {
							bos.write(buf, 0, n);
						}
						in.close();
					}
					conn.disconnect();
					result = ok ? bos.toString("UTF-8") : "HTTP " + code;
				} catch (Exception e) {
					ok = false;
					// An exception without a message gives the text "null".
					result = String.valueOf(e.getMessage());
				} finally {
					// Also closes the connection when an exception skipped the disconnect above.
					if (conn != null) {
						conn.disconnect();
					}
				}
				final boolean success = ok;
				final String text = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The request still runs without a listener; only the callback is skipped.
						if (listener == null) {
							return;
						}
						if (success) {
							listener.onComplete(text);
						} else {
							listener.onError(text);
						}
					}
				});
			}
		}.start();
	}
}

/*
 * Posts a form to a URL on a new background thread and hands the reply to an HttpListener on the
 * main thread. post builds the URL-encoded body, sends it, and reads either the normal stream or
 * the error stream. postAsync turns a null result into onCancelled and any other result into
 * onResponse.
 */
package com.lorberix.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 在子线程中POST表单, 结果在主线程回调
	 */
	public static void postAsync(final String url,
			final Map<String, String> params, final HttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = post(url, params);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							listener.onCancelled();
						} else {
							listener.onResponse(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * @return 返回内容, 没有返回时为null
	 */
	private static String post(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Pairs are joined in the map's iteration order; {a=1, b=x y} becomes a=1&b=x+y.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			// Only 2xx counts as success; getInputStream throws for error codes, so those replies
			// are read from the error stream, which may be null.
			boolean ok = conn.getResponseCode() / 100 == 2;
			InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					reply.write(buffer, 0, n);
				}
				in.close();
			}
			// Reads as (ok || body present) ? text : null: a 2xx reply is returned even when
			// empty, a 500 with a body returns that body, and an error with no body returns null,
			// as does any IOException.
			return ok || reply.size() > 0 ? reply.toString("UTF-8") : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

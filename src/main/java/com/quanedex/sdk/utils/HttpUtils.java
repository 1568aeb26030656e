/*
 * Sends a JSON object in a POST and reads the reply as UTF-8 text, all on the calling thread.
 */
package com.quanedex.sdk.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	/**
	 * Posts the body as JSON and blocks until the reply is read. Returns the reply body, or "" when
	 * the request fails.
	 */
	public static String httpPost(String url, JSONObject body) {
		// Callers must be off the main thread: Android raises NetworkOnMainThreadException there,
		// which is not an IOException and so is not caught here.
		HttpURLConnection connection = null;
		try {
			// No timeouts are set, so the platform defaults apply.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();

			// For a status of 400 or above getInputStream throws, so those replies also come back
			// as "", just like an empty 2xx body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				reply.write(buffer, 0, read);
			}
			in.close();
			return new String(reply.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

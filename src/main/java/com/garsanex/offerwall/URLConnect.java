package com.garsanex.offerwall;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class URLConnect {
	/**
     * GETs baseURL + params, whose values the callers have URL-encoded.
     * @return the response body as the server sent it, or null on any failure
	 */
	public static String connectToURLGet(String baseURL, String params, int connectTimeout, int readTimeout) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(baseURL + params).openConnection();
			// Both timeouts are in milliseconds, and 0 means waiting without a limit.
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);

			// For HTTP error statuses such as 404 or 500 this throws, so those responses also
			// return null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			// Decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}

/*
 * Sends one form POST over HttpURLConnection and reads the whole reply into memory. The Properties
 * become a URL-encoded body in the given charset, which is written and closed before the response
 * stream is opened, and the reply is then read in 4 KB chunks.
 */
package cn.com.ralvazo.sso.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class HttpUtil {

	/**
	 * POSTs the values as a form encoded in charset.
	 * @return the response body
	 */
	public byte[] post(String url, Properties values, String charset) throws IOException {
		StringBuilder form = new StringBuilder();
		// stringPropertyNames also returns the names from the Properties' defaults, in no fixed
		// order. An empty Properties posts an empty body.
		for (String name : values.stringPropertyNames()) {
			if (form.length() > 0) {
				form.append("&");
			}
			form.append(URLEncoder.encode(name, charset)).append("=")
					.append(URLEncoder.encode(values.getProperty(name), charset));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(form.toString().getBytes(charset));
		} finally {
			out.close();
		}
		// HttpURLConnection throws an IOException here for an error status such as 404 or 500, so
		// a refused request reaches the caller as an exception, not as a body.
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			return body.toByteArray();
		} finally {
			in.close();
		}
	}
}

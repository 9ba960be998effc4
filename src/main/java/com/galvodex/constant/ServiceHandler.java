/*
 * Sends one request with HttpURLConnection and returns the response body as UTF-8 text. POST sends
 * the pairs as a URL-encoded form. Error responses return their body too, and any exception gives
 * null.
 */
package com.galvodex.constant;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Plain HTTP calls: method 1 is GET, 2 is POST with form parameters. Returns the body. */
public class ServiceHandler {

	public static final int GET = 1;
	public static final int POST = 2;

	public String makeServiceCall(String url, int method) {
		return makeServiceCall(url, method, null);
	}

	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Only POST is special-cased; GET or any other number sends no body and uses the
			// connection's default GET.
			if (method == POST) {
				StringBuilder form = new StringBuilder();
				if (params != null) {
					for (NameValuePair pair : params) {
						// Pairs are joined with '&' and each name and value is encoded, e.g. a=1
						// and b="x y" become a=1&b=x+y.
						if (form.length() > 0)
							form.append('&');
						form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
					}
				}
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// Codes of 400 and above read the error stream, so the caller gets the server's error
			// text rather than an exception.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}

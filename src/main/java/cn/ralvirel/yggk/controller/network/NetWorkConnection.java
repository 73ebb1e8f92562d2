package cn.ralvirel.yggk.controller.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form fields to the JSON server and returns its reply as text.
 */
public class NetWorkConnection {
	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Sends params as a UTF-8 form POST to path and returns the reply body. Any failure, an
	 * answer other than 200 included, is an IOException.
	 */
	public String sendPostRequest(String path, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
		}
		HttpURLConnection conn = post(path, body.toString());
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				reply.write(buffer, 0, read);
			}
			in.close();
			return reply.toString(CHARSET);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Opens a connection to path, sends body as a UTF-8 form and checks that the answer is 200.
	 */
	static HttpURLConnection post(String path, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes(CHARSET));
		out.close();
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		return conn;
	}
}

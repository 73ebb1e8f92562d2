package cn.ralvirel.yggk.controller.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Posts name/value pairs to the query server and hands back the reply stream, which stays open
 * until colse is called.
 */
public class HttpUtil {
	private static final String CHARSET = "UTF-8";

	private HttpURLConnection conn;
	private InputStream in;

	/**
	 * Each String[] is a pair: the name at index 0, the value at index 1.
	 */
	public InputStream sendXML(String path, ArrayList<String[]> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (String[] pair : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(pair[0], CHARSET)).append('=')
					.append(URLEncoder.encode(pair[1], CHARSET));
		}
		conn = NetWorkConnection.post(path, body.toString());
		in = conn.getInputStream();
		return in;
	}

	/**
	 * Closes the reply stream and the connection of the last sendXML.
	 */
	public void colse() {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (conn != null) {
			conn.disconnect();
		}
		in = null;
		conn = null;
	}
}

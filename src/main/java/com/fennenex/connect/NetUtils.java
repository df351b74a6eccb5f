package com.fennenex.connect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP POSTs; never call them on the UI thread.
 */
public class NetUtils {
	private static final int TIMEOUT = 30000;

	/**
	 * Sends post and returns the reply's body, or null when the request fails (the failure is
	 * only printed).
	 */
	public static String doConnect(String url, String post) {
		try {
			return send(url, post);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POSTs post (form-encoded, as the caller built it; null sends an empty body). An HTTP error
	 * status throws, as a network failure does.
	 */
	static String send(String url, String post) throws IOException {
		byte[] body = (post == null ? "" : post).getBytes("UTF-8");
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setFixedLengthStreamingMode(body.length);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = con.getOutputStream();
			os.write(body);
			os.close();

			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for(int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}

package com.fennenex.lib.imagedownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.util.Log;

/**
 * Blocking image download into the disc cache (call it off the UI thread).
 */
public class DownloadStatic {

	/**
	 * Fetches url + extension and stores it at path (the cache name of url). Returns false when
	 * the server answers other than 200 or the download fails; a partly written file is deleted.
	 */
	public static boolean downloadImg(String url, String path, String extension) {
		File f = new File(path);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url + extension).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return false;
			}
			f.getParentFile().mkdirs();
			InputStream in = null;
			OutputStream out = null;
			try {
				in = connection.getInputStream();
				out = new FileOutputStream(f);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				out.close();
				out = null;
			} finally {
				if (out != null) try { out.close(); } catch (Exception ignored) { }
				if (in != null) try { in.close(); } catch (Exception ignored) { }
				connection.disconnect();
			}
			return true;
		} catch (Exception e) {
			Log.d("DownloadStatic", "Download failed: " + url + extension + " " + e.getMessage());
			f.delete();
			return false;
		}
	}
}

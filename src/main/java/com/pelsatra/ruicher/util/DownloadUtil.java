/*
 * Streams one URL into dir/fileName on the calling thread, creating the folder first and reporting
 * the running byte count after each read. It returns 1 or -1, and exceptions are logged, not
 * thrown.
 */
package com.pelsatra.ruicher.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking HTTP download into a folder; call it off the main thread. */
public class DownloadUtil {

	public interface DownloadListener {
		void onProgress(long done, long total);
	}

	private String url;

	public DownloadUtil(String url) {
		this.url = url;
	}

	/** 1 when the file was saved, -1 on failure. */
	public int down2sd(String dir, String fileName, DownloadListener listener) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status but 200, redirects included, counts as failure before anything is
			// written.
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return -1;
			}
			// Content length is -1 when the server sends none, so listeners must allow total below
			// done.
			long total = conn.getContentLength();
			new File(dir).mkdirs();
			try (InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					if (listener != null) {
						listener.onProgress(done, total);
					}
				}
			} finally {
				conn.disconnect();
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}

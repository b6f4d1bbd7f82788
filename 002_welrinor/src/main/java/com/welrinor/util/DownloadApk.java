package com.welrinor.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an installation file (call on a worker thread), telling a handler how far it got. */
public class DownloadApk {
	/** Sent to the handler when the download failed. */
	public static final int FAILED = 67890;

	private final Context context;

	public DownloadApk(Context context) {
		this.context = context;
	}

	/**
	 * Saves url as fileName in the app's download folder. While it runs the handler gets what
	 * with arg1 = KB received and arg2 = KB in all (arg1 < arg2); at the end what with
	 * arg1 = arg2 and obj = the saved file's path; on failure FAILED.
	 */
	public void downApk(Handler handler, String url, String fileName, int what) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		dir.mkdirs();
		File file = new File(dir, fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new java.io.IOException("HTTP " + conn.getResponseCode());
				}
				long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				int lastKb = -1;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					int kb = (int) (done / 1024);
					if (total > 0 && done < total && kb != lastKb) {
						lastKb = kb;
						handler.sendMessage(handler.obtainMessage(what, kb, (int) (total / 1024) + 1, file.getPath()));
					}
				}
				out.close();
				in.close();
				int kb = (int) (done / 1024);
				handler.sendMessage(handler.obtainMessage(what, kb, kb, file.getPath()));
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e("DownloadApk", url + " " + e);
			file.delete();
			handler.sendEmptyMessage(FAILED);
		}
	}
}

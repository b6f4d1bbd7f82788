package com.welrinor.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads files to the server (ASHX/Upload.ashx?filename=&Uploadpath=, or any URL taking a
 * multipart POST) on a worker thread. The handler gets ok with obj = the server's reply, or fail
 * with obj = the reason.
 */
public class UploadManager {
	private static final String BOUNDARY = "----welrinorUploadBoundary7d4a6d158c9";
	/** uploadMore sends its files one after the other, so the last one ends the series. */
	private static final ExecutorService series = Executors.newSingleThreadExecutor();

	public static void uploadFile(File file, String url, Handler handler, int ok, int fail) {
		uploadFile(file, url, handler, ok, fail, contentType(file.getName()));
	}

	public static void uploadFile(final File file, final String url, final Handler handler, final int ok, final int fail,
			final String contentType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(file, url, contentType, handler, ok, fail, true);
			}
		}).start();
	}

	/**
	 * One file of a series: the files are sent in the order given; ok is sent after the file
	 * marked isEnd went up, fail for every file that could not be sent.
	 */
	public static void uploadMore(final File file, final String url, final Handler handler, final boolean isEnd,
			final int ok, final int fail) {
		series.execute(new Runnable() {
			@Override
			public void run() {
				send(file, url, contentType(file.getName()), handler, ok, fail, isEnd);
			}
		});
	}

	/** GETs url on a worker thread; the handler gets what with obj = the reply, or 101 (arg1 = what). */
	public static void requestHttp(final String url, final Handler handler, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.arg1 = what;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(20000);
						int code = conn.getResponseCode();
						if (code != HttpURLConnection.HTTP_OK) {
							msg.what = PostToJson.SERVER_ERROR;
							msg.obj = "HTTP " + code;
						} else {
							msg.what = what;
							msg.obj = new String(PostToJson.read(conn.getInputStream()), "UTF-8");
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					Log.e("UploadManager", url + " " + e);
					msg.what = PostToJson.NO_CONNECTION;
					msg.obj = String.valueOf(e.getMessage());
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private static void send(File file, String url, String contentType, Handler handler, int ok, int fail,
			boolean tellOk) {
		Message msg = Message.obtain();
		try {
			String reply = post(file, url, contentType);
			if (reply.trim().length() == 0) {
				throw new java.io.IOException("the server kept no file");
			}
			if (!tellOk) {
				return;
			}
			msg.what = ok;
			msg.obj = reply;
		} catch (Exception e) {
			Log.e("UploadManager", url + " " + e);
			msg.what = fail;
			msg.obj = String.valueOf(e.getMessage());
		}
		handler.sendMessage(msg);
	}

	/** POSTs the file as multipart/form-data (part "file") and returns the reply text. */
	static String post(File file, String url, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			byte[] head = ("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
			OutputStream out = conn.getOutputStream();
			out.write(head);
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write(tail);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + code);
			}
			return new String(PostToJson.read(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".gif")) {
			return "image/gif";
		}
		return "application/octet-stream";
	}
}

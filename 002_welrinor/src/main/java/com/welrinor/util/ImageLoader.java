package com.welrinor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from the server in ImageViews: downloads them on worker threads, keeps them in a
 * memory cache and in a file cache (the app's cache folder), and puts each picture into its view
 * on the main thread unless the view was given another picture meanwhile (list rows are reused).
 */
public class ImageLoader {
	/** Pictures are scaled down until neither side is more than this many pixels. */
	static final int MAX_SIDE = 1024;

	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService pool = Executors.newFixedThreadPool(4);

	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;
	private final Handler main = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/** Shows the picture at url in iv; defaultRes (0: none) is shown until it arrives or when it can't be had. */
	public void DisplayImage(String url, ImageView iv, int defaultRes) {
		show(url, iv, defaultRes, false);
	}

	/** Shows the picture at url as the background of iv. */
	public void DisplayImageBg(String url, ImageView iv) {
		show(url, iv, 0, true);
	}

	private void show(final String url, final ImageView iv, final int defaultRes, final boolean background) {
		if (iv == null) {
			return;
		}
		views.put(iv, url == null ? "" : url);
		Bitmap cached = url == null ? null : memory.get(url);
		if (cached != null) {
			put(iv, cached, background);
			return;
		}
		if (defaultRes != 0) {
			if (background) {
				iv.setBackgroundResource(defaultRes);
			} else {
				iv.setImageResource(defaultRes);
			}
		}
		if (url == null || url.trim().length() == 0) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bmp != null && url.equals(views.get(iv))) {
							put(iv, bmp, background);
						}
					}
				});
			}
		});
	}

	@SuppressWarnings("deprecation")
	private static void put(ImageView iv, Bitmap bmp, boolean background) {
		if (background) {
			iv.setBackgroundDrawable(new BitmapDrawable(iv.getResources(), bmp));
		} else {
			iv.setImageBitmap(bmp);
		}
	}

	/** The picture at url from the caches or the server (call on a worker thread); null if it can't be had. */
	Bitmap getBitmap(String url) {
		Bitmap bmp = memory.get(url);
		if (bmp != null) {
			return bmp;
		}
		File f = new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
		bmp = decode(f);
		if (bmp == null) {
			try {
				download(url, f);
				bmp = decode(f);
			} catch (Exception e) {
				Log.e("ImageLoader", url + " " + e);
				f.delete();
			}
		}
		if (bmp != null) {
			memory.put(url, bmp);
		}
		return bmp;
	}

	private static void download(String url, File to) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			File part = new File(to.getPath() + ".part");
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			part.renameTo(to);
		} finally {
			conn.disconnect();
		}
	}

	private static Bitmap decode(File f) {
		if (!f.exists() || f.length() == 0) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int sample = 1;
		while (o.outWidth / sample > MAX_SIDE || o.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = sample;
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}
}

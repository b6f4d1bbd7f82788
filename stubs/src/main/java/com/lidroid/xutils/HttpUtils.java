package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for xUtils' HttpUtils (com.lidroid.xutils, not served): send() posts the params as a
 * UTF-8 form on a worker thread and calls the callback on the main thread.
 */
public class HttpUtils {
	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * The method argument is ignored: every request goes out as a POST with the body params as a
	 * form, and nothing is returned. xUtils sends with the given method and returns an HttpHandler
	 * for the request.
	 */
	public <T> void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		callBack.onStart();
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
					}
					byte[] body = form.toString().getBytes("UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					final int code = conn.getResponseCode();
					InputStream in = code < 300 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					if (in != null) {
						byte[] b = new byte[4096];
						int n;
						while ((n = in.read(b)) > 0) {
							buf.write(b, 0, n);
						}
						in.close();
					}
					final String text = buf.toString("UTF-8");
					conn.disconnect();
					main.post(new Runnable() {
						public void run() {
							if (code < 300) {
								callBack.onSuccess(new ResponseInfo<T>((T) text));
							} else {
								callBack.onFailure(new HttpException(code, text), text);
							}
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}

/*
 * Shows the signed-in user's introduction page for the grid label passed in the "str" extra.
 * onCreate builds a request URL from the article string resource, the "uuid" stored in the "sp"
 * preferences and that label. Each onResume passes the URL to link, which fetches the page on a
 * worker thread, keeps the text in strObj and posts it as message 0. handleMessage then renders
 * the HTML in the WebView and calls dimissDialog after any case. Once strObj is set, tapping the
 * non-left title item opens EditIntroActivity with that text.
 */
package com.welrinor.myspace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIntroActivity extends Activity {
	Context context;
	EditText et_name;
	WebView wv;
	String strObj;
	String url;

	MyProDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myintro);
		context = this;
		dialog = new MyProDialog(context);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		TextView title_right = (TextView) findViewById(R.id.title_right);
		wv = (WebView) findViewById(R.id.wv);
		WebSettings settings = wv.getSettings();
		// A scale of 0 lets the WebView use its default zoom, while built-in zoom controls let the
		// user change it.
		wv.setInitialScale(0);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);// 可用JavaScript
		title_tv.setText("我的介绍");
		title_right.setText("修改");

		// A missing uuid yields "userid=" with an empty value, and a missing "str" extra is
		// appended as the text "null" by string concatenation.
		url = getString(R.string.article)
				+ "?userid="
				+ getSharedPreferences("sp",
						Activity.MODE_PRIVATE).getString("uuid", "")
				+ "&type=single&articletype="
				+ getIntent().getStringExtra("str");
		Log.i("Moyu", "url="+getString(R.string.article)
				+ "?userid="
				+ getSharedPreferences("sp",
						Activity.MODE_PRIVATE).getString("uuid", "")
				+ "&type=single&articletype="
				+ getIntent().getStringExtra("str"));
	}

	/**
	 * Gets the results that link posts from its worker thread, so the WebView and toasts are only
	 * touched in handleMessage.
	 */
	Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu","进入handler--------------"+msg.what);
			String obj = (String) msg.obj;
			switch (msg.what) {
			case 0:
				Log.i("Moyu", "obj========" + obj);
				wv.loadDataWithBaseURL(null, obj, "text/html", "utf-8", null);
				break;
			// Case 1 treats an integer reply as success: it shows a toast, finishes and opens
			// MainActivity; any other text is shown to the user as the error.
			case 1:
				try {
					int i = Integer.parseInt((String) msg.obj);
					Toast.makeText(context, "操作成功", 2).show();
					finish();
					startActivity(new Intent(context, MainActivity.class));
				} catch (NumberFormatException e) {
					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					JSONArray jsa = new JSONArray(obj);
					for (int i = 0; i < jsa.length(); i++) {
						JSONObject jso = jsa.getJSONObject(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Case 3 shows the raw reply, then renders the HTML held in its "Contents" field.
			case 3:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				try {
					JSONObject jso = new JSONObject(obj);
					wv.loadDataWithBaseURL(null, jso.getString("Contents"), "text/html", "utf-8", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			dialog.dimissDialog();
		};
	};

	/**
	 * The request and read run off the UI thread; the result returns only through the handler.
	 */
	public void link(final String url) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpGet httpGet = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				InputStream inputStream = null;
				try {
					HttpResponse mHttpResponse = httpClient.execute(httpGet);
					HttpEntity mHttpEntity = mHttpResponse.getEntity();
					inputStream = mHttpEntity.getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(
							inputStream));
					String result = "";
					String line = "";

					while ((line = br.readLine()) != null) {
						// Lines are joined with no separator, so a body of "<p>a\n</p>" is stored
						// as "<p>a</p>".
						result = result + line;
					}
					// strObj is set before the message is sent, so EditIntroActivity can open as
					// soon as the page appears.
					strObj = result;
					handler.sendMessage(handler.obtainMessage(0, result));
				} catch (Exception e) {
					// On any failure, an empty message with what = PostToJson.NO_CONNECTION is
					// sent instead, and strObj keeps its earlier value.
					handler.sendEmptyMessage(PostToJson.NO_CONNECTION);
					e.printStackTrace();
				} finally {
					try {
						// inputStream is still null if execute or getEntity threw; the inner catch
						// then takes the resulting exception.
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public void query() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "");
		params.put("type", "single");
		params.put("articletype", getIntent().getStringExtra("str"));
		params.put("userid", getSharedPreferences("sp",
						Activity.MODE_PRIVATE).getString("uuid", ""));
	}

	public void onClick(View v) {
	}

	public void setLv(String obj) {
		try {
			JSONArray jsa = new JSONArray(obj);
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NickName", "创建人：" + jso.getString("NickName"));
				map.put("Name", "家族名称：" + jso.getString("Name"));
				map.put("CreateTime", "创建时间：" + jso.getString("CreateTime"));
				map.put("Intro", jso.getString("Intro"));
				map.put("JiaXun", jso.getString("JiaXun"));
				map.put("Account", "帐号：" + jso.getString("Account"));
				list.add(map);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public void onTitle(View v) {
		if (v.getId() == R.id.title_left) {

		} else if (strObj != null) {
			startActivity(new Intent(context, EditIntroActivity.class)
					.putExtra("str", strObj));
		}
	}

	public void handler() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fetch runs again on every resume, so returning from EditIntroActivity reloads the
		// page.
		link(url);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}

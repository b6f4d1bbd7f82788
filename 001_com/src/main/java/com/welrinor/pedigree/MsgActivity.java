/*
 * Shows one message. onCreate sets up the WebView and calls query, which posts the message id from
 * the launching intent to the server with reply code 1. The handler takes the content field of the
 * first object in the returned JSON array and loads it into the WebView as HTML. When the reply is
 * not a JSON array, it shows the raw reply in a toast instead, and it dismisses the progress
 * dialog either way.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MsgActivity extends Activity {
	MyProDialog dialog;
	WebView wv;
	/**
	 * Receives query's reply on the main thread; code 1 is the only one it acts on.
	 */
	Handler handler = new MyHandler(MsgActivity.this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			switch (msg.what) {
			case 1:
				String obj = msg.obj.toString();

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				int gridWidth = (int) (dm.widthPixels / density);
				try {
					JSONArray jsonCus = new JSONArray(obj);
					String content  = jsonCus.getJSONObject(0).getString("content");
					String s = "<html><head><style type=\"text/css\">img{ max-width:95%;overflow:hidden;} .box{ width:"
							+ gridWidth
							+ "px; margin:0 auto;}</style> </head> <body><div class=\"box\">"
							+ content + "</div> </body> </html>";
					wv.loadDataWithBaseURL(null, content, "text/html",
							"utf-8", null);
				} catch (JSONException e) {
					Toast.makeText(MsgActivity.this, obj, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
				
			default:
				break;
			}
			dialog.dimissDialog();
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The right title button and any other view close the screen; the left one does nothing.
	 */
	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			finish();
			break;
		case R.id.title_left:
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgshow);
		dialog = new MyProDialog(this);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView tv1 = (TextView) findViewById(R.id.title_left);
		TextView rightTv = (TextView) findViewById(R.id.title_right);
		titletv.setText("消息中心");
		rightTv.setText("返回");
		
		
		
		java.util.HashMap map = (java.util.HashMap) getIntent()
				.getSerializableExtra("map");

		wv = (WebView) findViewById(R.id.wv);
		WebSettings webSettings = wv.getSettings();
		// JavaScript is enabled so scripts inside the loaded content can run.
		webSettings.setJavaScriptEnabled(true);
		String url = "http://center.example/Member/html/m_list.aspx?userId="
				+ getSharedPreferences("sp", MODE_PRIVATE).getString("uuid", "");
		Log.i("Moyus", "----------url--" + url);
		// Followed links load inside this WebView instead of leaving the app, which gives
		// onKeyDown a history to go back through.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});
		query();

		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.regLay));
		ChangeSizeUtil.changeTitleSize( this,titletv);
	}

	public void query() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "single_message");
		// The id extra is set by the list screen when a row is tapped; the reply arrives in the
		// handler as message 1.
		params.put("messageId", getIntent().getStringExtra("id"));
		PostToJson
				.links(getString(R.string.ip_url_f)
						+ getString(R.string.togetherhandler), params, handler,
						1);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history and only closes the screen when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

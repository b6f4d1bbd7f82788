/*
 * Shows a fixed shop page in a progress-bar WebView with JavaScript and built-in zoom controls
 * enabled. Links followed inside the page load in the same view. A result with both request code
 * and result code 5 replaces the page with the URL it carries.
 */
package com.welrinor.pedigree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.welrinor.util.ProgressWebView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class HealthyActivity extends Activity {
	EditText et;
	String strWebkey = "网址";
	String strWeb = "http://mobile.shop.example/Mall.html";
	WebView webview;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	Set<String> set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_main);

		et = (EditText) findViewById(R.id.et);
		sp = getSharedPreferences("sp", MODE_PRIVATE);
		editor = sp.edit();
		sp.getString("url", "").equals("");

		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView titlelv = (TextView) findViewById(R.id.title_left);
		TextView titlerv = (TextView) findViewById(R.id.title_right);

		titletv.setText("合家康宁");

		webview = (ProgressWebView) findViewById(R.id.wv);
		WebSettings settings = webview.getSettings();
		// A scale of 0 leaves the WebView's default initial scaling in effect.
		webview.setInitialScale(0);
		settings.setBuiltInZoomControls(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this view.
				view.loadUrl(url);// 知让当前的view(webview) 去加载新的网址（url）
				return true;
			}
		});

		set = new HashSet<String>();
		// Replaced by the string set stored under "set"; the empty HashSet is the value used when
		// that key is absent.
		set = sp.getStringSet("set", set);

		settings.setJavaScriptEnabled(true);
		webview.loadUrl(strWeb);

	}

	public static final String SEP = "_SEPARATOR_";

	public void onTitle(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}

	public void onExit(View v) {// 返回
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 5 with result 5 is handled; the reply's "url" extra is loaded into the same
		// WebView.
		if (requestCode == 5 && resultCode == 5) {
			String url = data.getExtras().getString("url");
			webview.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	List<String> urlList;

}

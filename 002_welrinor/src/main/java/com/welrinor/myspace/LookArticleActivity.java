/*
 * Shows one article passed in as the "map" extra: title, author, time and HTML contents in a
 * WebView with JavaScript off, plus a list of its comments. query asks comment_list for up to 100
 * comments, and reply code 1 builds the list through setLv. comment posts a reply to home_list
 * with code 3, which clears the input box and fetches the comments again. add and edit send the
 * intent's "str" and "id" extras to edit_article with codes 2 and 3.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookArticleActivity extends Activity {
	Context c;
	MyProDialog dialog;
	ListView lv;
	EditText et_name, etcom;
	WebView wv;
	TextView tv1, tv2, tv3;
	HashMap<String, String> datamap;
	/**
	 * The last argument of each PostToJson.links call in this class is the case below that handles
	 * its reply.
	 */
	Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what + "msg.obj"
					+ msg.obj);
			String obj = (String) msg.obj;
			switch (msg.what) {
			case 1:
				setLv(obj);
				break;
			case 2:
				// Code 2, from add, shows the reply as HTML in the WebView and also in a toast.
				wv.loadDataWithBaseURL(null, obj, "text/html", "utf-8",
						null);
				Toast.makeText(c, obj, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Code 3 comes from both comment and edit; each clears the input and reloads the
				// comments.
				etcom.setText("");
				query();
				break;
			}
			dialog.dimissDialog();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		c = this;
		dialog = new MyProDialog(c);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView leftTv = (TextView) findViewById(R.id.title_left);
		TextView rightTv = (TextView) findViewById(R.id.title_right);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		lv = (ListView) findViewById(R.id.lv);
		wv = (WebView) findViewById(R.id.wv);
		etcom = (EditText) findViewById(R.id.comet);
		WebSettings settings = wv.getSettings();
		wv.setInitialScale(0);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(false);
		titletv.setText("家天下");
		// Requires the "map" extra to be a HashMap, as FamilySpaceActivity sends it; without it
		// the lines below throw.
		datamap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"map");

		tv1.setText(datamap.get("Title"));
		tv2.setText("作者:" + datamap.get("NickName") + " ");
		tv3.setText(datamap.get("AddOn"));
		wv.loadDataWithBaseURL(null, datamap.get("Contents"), "text/html",
				"utf-8", null);
		// Comments are fetched only when the article's ReplyCount is not "0", which saves a
		// request for articles with no replies.
		if (!datamap.get("ReplyCount").equals("0"))
			query();

	}

	public void add() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", getIntent().getStringExtra("str"));
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		PostToJson.links(getString(R.string.edit_article), params, handler, 2);
	}

	public void edit() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", getIntent().getStringExtra("str"));
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		params.put("subjectid", getIntent().getStringExtra("id"));
		PostToJson
				.links(getString(R.string.edit_article), params, handler, 3);
	}

	public void query() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", datamap.get("ID"));
		params.put("type", "list");
		params.put("index", "0");
		// A single request with size 100, so only the first 100 comments are ever loaded.
		params.put("size", "100");
		PostToJson.links(getString(R.string.comment_list), params, handler, 1);
	}

	public void onTitle(View v) {
		switch (v.getId()) {
		}
	}

	public void comment(View v) {
		// Only a fully empty box is refused; text of spaces alone is still sent.
		if (etcom.getText().toString().equals("")) {
			Toast.makeText(c, "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "reply");
		params.put("subjectid", datamap.get("ID"));
		params.put("content", etcom.getText().toString());
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		PostToJson.links(getString(R.string.home_list), params, handler, 3);
	}

	public void setLv(String obj) {
		try {
			JSONArray jsa = new JSONObject(obj).getJSONArray("Discuss");
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ID", jso.getString("ID"));
				map.put("AddOn", jso.getString("AddOn"));
				// Keeps the first five characters of AddBy, so the value must be at least five
				// characters long.
				map.put("AddBy", jso.getString("AddBy").substring(0, 5));
				map.put("NickName",
						new JSONObject(jso.getString("UserView"))
								.getString("NickName"));
				map.put("SubjectID", jso.getString("SubjectID"));
				map.put("Contents", jso.getString("Contents"));
				list.add(map);
			}
			Log.i("Moyu", "-----------111");
			// Only NickName, AddOn and Contents are shown; the other keys stay in the maps but are
			// not bound to any view.
			lv.setAdapter(new SimpleAdapter(c, list, R.layout.commentitem,
					new String[] { "NickName", "AddOn", "Contents" }, new int[] {
							R.id.clvuser, R.id.clvtime, R.id.clvcomment }));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
	}

	public void handler() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}

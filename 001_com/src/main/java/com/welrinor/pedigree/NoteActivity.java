/*
 * Shows one forum post and its replies. The post's fields come from the static
 * ForumFragment.dataMap, or from the "map" intent extra when that is null. The body is unescaped
 * with Invert and loaded into a WebView, wrapped in CSS that keeps images within the screen width.
 * getData requests the replies (type SelectByID with the post's fid) under what 2, and the handler
 * fills lv through LvAdapter. onComment posts a reply (type Reply) under what 1; a response
 * containing "成功" clears the input and reloads the list.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.pedigee.fragment.ForumFragment;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.MyListView;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.URLImageParserForTv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteActivity extends Activity {

	MyProDialog dialog;
	Context c;
	HashMap<String, String> dataMap;
	EditText et;
	TextView tv_like;
	MyListView lv;
	List<HashMap<String, String>> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);
		c = this;

		dialog = new MyProDialog(this);
		TextView mTv = (TextView) findViewById(R.id.title_center);

		// 创建字体对象
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/zsxs.ttf");
		// 设置字体
		mTv.setTypeface(typeFace);
		et = (EditText) findViewById(R.id.et);
		// The static map wins over the intent extra; dataMap must end up non-null and hold
		// "contents", "title", "fid" and "lastReUser", because each is read without a check.
		dataMap = ForumFragment.dataMap;
		if (dataMap == null) {
			dataMap = (HashMap<String, String>) getIntent().getSerializableExtra(
					"map");
		}

		final TextView tv_name = (TextView) findViewById(R.id.tv_name);

		TextView tv_time = (TextView) findViewById(R.id.tv_time);

		TextView tv_con = (TextView) findViewById(R.id.tv_con);

		WebView wv = (WebView) findViewById(R.id.wv);
		WebSettings webSettings = wv.getSettings();
		webSettings.setUseWideViewPort(true);
		/* 设置图片背景效果只能是全半或全宽 */
		webSettings.setLoadWithOverviewMode(true);
		/* 解决中文编码问题 */
		webSettings.setDefaultTextEncodingName("utf-8");

		webSettings.setAppCacheEnabled(true);
		// Cached resources are used whenever present, even if stale, and the network is used only
		// on a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		/* 不支持JS */
		webSettings.setJavaScriptEnabled(false);
		/* 支持缩放 */
		webSettings.setSupportZoom(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webSettings.setTextSize(WebSettings.TextSize.LARGER);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// max-width:100% with height:auto scales wide images down to the view width while keeping
		// their aspect ratio.
		String css = "<style type=\"text/css\"> img {max-width:100%;height:auto;}"
				+ "body {margin-right:10px;margin-left:10px;margin-top:10px;}"
				+ "</style>";

		Log.e("bug", "222" + dataMap.get("contents"));

		// Invert calls replace on its argument directly, so a missing "contents" value throws a
		// NullPointerException here.
		String content = Invert(dataMap.get("contents"));

		String html = "<html><header>" + css + "</header>" + content + "</html>";
		Log.e("Moyu", "------------" + html);

		try {
			/*
			 * 防止产生乱码
			 */
			wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		ImageView iv = (ImageView) findViewById(R.id.iv);
		ImageLoader im = new ImageLoader(c);
		im.DisplayImage(dataMap.get("userImg"), iv, R.drawable.signin_local_gallry);
		tv_time.setText(dataMap.get("addtime"));
		tv_name.setText(dataMap.get("username"));
		if (dataMap.get("lastReUser").equals("null")) {
			String name = dataMap.get("username");
		}

		tv_title.setText(Invert(dataMap.get("title")));

		lv = (MyListView) findViewById(R.id.lv);
		lv.setDivider(new ColorDrawable(Color.parseColor("#E0E0E0")));
		lv.setDividerHeight(1);

		// 屏幕适配

		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.regLay));
		ChangeSizeUtil.changeViewBigSize(this, mTv);

		getData();

	}

	/**
	 * 评论
	 * 
	 * @param v
	 */
	public void onComment(View v) {

		// Input is trimmed first, so a comment made only of spaces is rejected as empty.
		String etStr = et.getText().toString().trim();
		if (etStr.equals("")) {
			Toast.makeText(c, "内容不可为空！", Toast.LENGTH_SHORT).show();
		} else {

			dialog.showDialog();
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("type", "Reply");
			params.put("fid", dataMap.get("fid"));
			// Without a saved uuid, the reply is sent with userid "0".
			params.put("userid",
					getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", "0"));
			params.put("contents", etStr);

			PostToJson.links(
					getString(R.string.ip_url_fff) + getString(R.string.forum),
					params, handler, 1);
		}

	}

	public void getData() {
		// The "no replies" label is hidden before each fetch; the handler's what 99 with arg1 2
		// shows it again.
		findViewById(R.id.tv_no).setVisibility(View.GONE);
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("type", "SelectByID");
		params.put("fid", dataMap.get("fid"));

		PostToJson.links(
				getString(R.string.ip_url_fff) + getString(R.string.forum),
				params, handler, 2);

	}

	public void onCancel(View v) {
		finish();
	}

	/**
	 * Replacements run in order, so "&amp;" is turned back first and the entities it exposes are
	 * then converted too. For example, "&amp;lt;b&amp;gt;" becomes "&lt;b&gt;" and then "<b>".
	 * Only the exact forms "<br>" and "<br />" become newlines.
	 */
	public String Invert(String str) {
		return str.replace("&amp;", "&").replace("&#39;", "'")
				.replace("&quot;", "\"").replace("&nbsp;", " ")
				.replace("&lt;", "<").replace("&gt;", ">").replace("<br>", "\n")
				.replace("<br />", "\n");

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("TAG", "进入handler--------------" + msg.what + msg.obj);

			switch (msg.what) {
			case 1:
				// Concatenating with "" turns a null obj into the text "null" instead of throwing.
				// A response without "成功" shows nothing, but the dialog is still dismissed below.
				String str = "" + msg.obj;
				if (str.contains("成功")) {
					Toast.makeText(c, "回复成功", Toast.LENGTH_SHORT).show();
					getData();
					et.setText("");
				}

				break;
			case 2:

				String msgobj = msg.obj.toString();

				try {
					// Expects an object holding a "data" array whose entries each carry addtime,
					// userName, userImg and contents. A missing key raises JSONException, and the
					// raw response is then shown as a toast. An empty array leaves the previous
					// adapter in place.
					JSONArray js = new JSONObject(msgobj).getJSONArray("data");

					if (js.length() > 0) {
						dataList = new ArrayList<HashMap<String, String>>();

						for (int i = 0; i < js.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject jso = js.getJSONObject(i);

							map.put("addtime", jso.getString("addtime"));
							map.put("userName", jso.getString("userName"));
							map.put("userImg", jso.getString("userImg"));
							map.put("contents", jso.getString("contents"));

							dataList.add(map);
						}
						lv.setAdapter(new LvAdapter(c, dataList));
					}

				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(c, msgobj, Toast.LENGTH_SHORT).show();
				}

				break;

			case 4:
				Toast.makeText(c, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				finish();

				break;
			case 5:
				Toast.makeText(c, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// The adapter is cleared before refetching, so stale rows are not shown while the
				// new request is pending.
				lv.setAdapter(null);
				getData();
				break;

			case 6:
				Toast.makeText(c, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			case 99:
				if(msg.arg1==2)
					findViewById(R.id.tv_no).setVisibility(View.VISIBLE);
				break;
			case 100:
				// Codes 100 and 101 carry no payload; only fixed texts are shown, for a server
				// error and for a connection problem.
				Toast.makeText(c, "服务器异常,请联系客服", Toast.LENGTH_LONG).show();
				break;
			case 101:
				Toast.makeText(c, "请检查网络连接", Toast.LENGTH_LONG).show();
				break;
			}
			dialog.dimissDialog();
		}

	};

	/**
	 * Rows for the reply list, one per map in list. Row ids are always 0. Each getView inflates a
	 * new row and ignores convertView, so the row count never depends on recycling.
	 */
	private class LvAdapter extends BaseAdapter {
		Context c;
		List<HashMap<String, String>> list;

		public LvAdapter(Context c, List<HashMap<String, String>> list) {
			this.c = c;
			this.list = list;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			convertView = LayoutInflater.from(c).inflate(
					R.layout.lv_item_comment, null);

			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_con = (TextView) convertView.findViewById(R.id.tv_con);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
			ImageLoader im = new ImageLoader(c);
			im.DisplayImage(list.get(position).get("userImg"), iv,
					R.drawable.signin_local_gallry);
			tv_name.setText(list.get(position).get("userName"));
			URLImageParserForTv up = new URLImageParserForTv(tv_con, c);

			// Invert runs before Html.fromHtml, so escaped tags in a reply are restored and then
			// rendered as styled text. The image getter loads any inline images into tv_con.
			tv_con.setText(Html.fromHtml(
					Invert(list.get(position).get("contents")), up, null));
			tv_time.setText(list.get(position).get("addtime"));

			return convertView;
		}

	}

}

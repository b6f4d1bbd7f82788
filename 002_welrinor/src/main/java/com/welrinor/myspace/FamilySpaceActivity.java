/*
 * Shows a pull-to-refresh list of articles from the home_list endpoint, first five rows and then
 * one more row per load-more. Each request goes through PostToJson.links with this activity's
 * handler and a message code, and handleMessage picks its branch by that code. Code 3 builds the
 * rows through setLv and stops the refresh animations; code 4, sent after a like tap, reloads from
 * the start through query. query, onLoadMore and setLv share pageindex, isLoadMore, sposition and
 * dataList to decide whether rows are replaced or appended and where to scroll. Tapping a row
 * opens LookArticleActivity with that row's map, and returning with request code 1 reloads the
 * list.
 */
package com.welrinor.myspace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ImageLoader;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilySpaceActivity extends Activity implements XListView.IXListViewListener {
	Context c;
	MyProDialog dialog;
	List<HashMap<String, String>> dataList;
	XListView lv;
	EditText et_name;
	int sposition = 0;
	ImageLoader loader;
	/**
	 * Each PostToJson.links call here passes 3 or 4 as its last argument, and that number is the
	 * case below that handles the reply.
	 */
	Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			String obj = (String) msg.obj;
			switch (msg.what) {
			case 1:

				// A reply counts as success only if the whole string parses as an int; any other
				// text is shown to the user as the message.
				try {
					Integer.parseInt((String) msg.obj);
					Toast.makeText(c, "操作成功", 2).show();
					// The screen closes and MainActivity is started in its place.
					finish();
					startActivity(new Intent(c, MainActivity.class));

				} catch (NumberFormatException e) {
					Toast.makeText(c, (String) msg.obj, Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}

				break;

			case 2:
				try {
					JSONArray jsa = new JSONArray(obj);
					for (int i = 0; i < jsa.length(); i++) {
						jsa.getJSONObject(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				setLv(obj);
				// Runs after setLv, so the header and footer stop spinning even when parsing
				// failed.
				onLoad();
				break;
			case 4:
				// Reloads from row 0; setLv then scrolls back to sposition, the liked row.
				query();
				break;
			}
			// Reached for every code, including ones no case handles, so the dialog shown by each
			// request is always closed.
			dialog.dimissDialog();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_list);
		c = this;
		dialog = new MyProDialog(c);
		loader = new ImageLoader(c);
		lv = (XListView) findViewById(R.id.lv);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView leftTv = (TextView) findViewById(R.id.title_left);
		TextView rightTv = (TextView) findViewById(R.id.title_right);
		titletv.setText("家天下");
		query();
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivityForResult(
						new Intent(c, LookArticleActivity.class).putExtra(
								"map", dataList.get(position-1)), 1);

			}
		});
	}

	/**
	 * Resets paging so a later load-more starts again after row five, and clears isLoadMore so
	 * setLv replaces the list. userid is the saved "uuid", or empty if none is saved.
	 */
	public void query() {
		pageindex = 0;
		isLoadMore = false;
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "list");
		params.put("index", "0");
		params.put("size", "5");
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		PostToJson.links(getString(R.string.home_list), params, handler, 3);
	}

	public void setLv(String obj) {
		try {
			// Every field is read with getString, so one missing key throws, the catch below drops
			// the whole reply and dataList is left as it was.
			JSONArray jsa = new JSONObject(obj).getJSONArray("ArticleView");
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put("ID", jso.getString("ID"));
				map.put("Title", jso.getString("Title"));
				map.put("AddOn", jso.getString("AddOn"));
				map.put("IsShare", jso.getString("IsShare"));
				map.put("NickName", jso.getString("NickName"));
				map.put("Icon", jso.getString("Icon"));
				map.put("Contents", jso.getString("Contents"));
				map.put("ReplyCount", jso.getString("ReplyCount"));
				map.put("IsGreat", jso.getString("IsGreat"));

				// Blank titles and contents get placeholder text, so a row never shows an empty
				// title.
				if (jso.getString("Title").trim().equals(""))
					map.put("Title", "无标题");
				if (jso.getString("Contents").trim().equals(""))
					map.put("Contents", "无内容");
				list.add(map);
			}
			// The scroll target is taken before dataList changes, while the old rows are still on
			// screen.
			int sel = isLoadMore ? lv.getFirstVisiblePosition() : sposition;
			if (isLoadMore) {
				// Appending needs dataList from an earlier query; onCreate calls query before any
				// load-more can run.
				dataList.addAll(list);
				isLoadMore = false;
			} else {
				dataList = list;
			}

			// A new adapter is set on every reply, which resets the scroll position, so
			// setSelection must come after it.
			lv.setAdapter(new LvAdapter(c, dataList));
			// sposition is the row whose like was last tapped, so a reload keeps that row in view. A
			// load-more keeps the rows in view where they were.
			lv.setSelection(sel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds img tags in HTML and returns their src values in order. The outer pattern's greedy
	 * ".*" can take several tags on one line as one match, and the inner loop then collects every
	 * src inside it: for `<img src="a"><img src="b">` the result is [a, b]. A src value ends at a
	 * quote, '>' or whitespace, and "." does not match newlines, so tags on separate lines are
	 * matched separately.
	 */
	public static List<String> getImgStr(String htmlStr) {
		List<String> pics = new ArrayList<String>();
		String img = "";
		Pattern p_image;
		Matcher m_image;
		String regEx_img = "<img.*src\\s*=\\s*(.*?)[^>]*?>";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(htmlStr);
		while (m_image.find()) {
			img = m_image.group();
			Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)")
					.matcher(img);
			while (m.find()) {
				pics.add(m.group(1));
			}
		}
		return pics;
	}

	public void onTitle(View v) {
		switch (v.getId()) {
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
		if (requestCode == 1) {
			query();
		}
	}

	class LvAdapter extends BaseAdapter {
		List<HashMap<String, String>> list;
		LayoutInflater inflater;

		public LvAdapter(Context c, List<HashMap<String, String>> list) {
			this.list = list;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		public String getText(int i) {
			return list.get(i).get("name");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so the holder lives
			// only for this call.
			View view = inflater.inflate(R.layout.lv_item_mysp2, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.nick = (TextView) view.findViewById(R.id.nick);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.lays = (LinearLayout) view.findViewById(R.id.lays);
			viewHolder.iv1 = (ImageView) view.findViewById(R.id.iv1);
			viewHolder.iv2 = (ImageView) view.findViewById(R.id.iv2);
			viewHolder.iv3 = (ImageView) view.findViewById(R.id.iv3);
			viewHolder.iv = (ImageView) view.findViewById(R.id.item_iv);
			viewHolder.newiv = (ImageView) view.findViewById(R.id.newiv);
			viewHolder.greate = (TextView) view.findViewById(R.id.greate);
			viewHolder.comment = (TextView) view.findViewById(R.id.comment);
			viewHolder.nick.setText(list.get(position).get("NickName"));
			viewHolder.title.setText(list.get(position).get("Title"));
			viewHolder.time.setText("发布时间:"
					+ list.get(position).get("AddOn"));
			viewHolder.comment.setText("评论("
					+ list.get(position).get("ReplyCount") + ")");
			viewHolder.greate.setText("赞("
					+ list.get(position).get("IsGreat") + ")");
			// Avatar URL is the img_url string with the row's Icon appended.
			loader.DisplayImage(getString(R.string.img_url)
					+ list.get(position).get("Icon"), viewHolder.iv,
					R.drawable.ic_launcher);
			String con = list.get(position).get("Contents");

			ImageLoader im = new ImageLoader(c);

			List<String> img_lists = getImgStr(list.get(position)
					.get("Contents"));
			// At most three thumbnails are shown; with more than three images, only the first
			// three are loaded. Unused slots are hidden.
			if (img_lists == null || img_lists.size() == 0) {
				viewHolder.lays.setVisibility(View.GONE);
			} else {
				viewHolder.lays.setVisibility(View.VISIBLE);
				viewHolder.iv1.setVisibility(View.VISIBLE);
				viewHolder.iv2.setVisibility(View.VISIBLE);
				viewHolder.iv3.setVisibility(View.VISIBLE);
				if (img_lists.size() == 1) {
					im.DisplayImage(img_lists.get(0), viewHolder.iv1,
							R.drawable.ic_launcher1);
					viewHolder.iv2.setVisibility(View.GONE);
					viewHolder.iv3.setVisibility(View.GONE);
				} else if (img_lists.size() == 2) {
					im.DisplayImage(img_lists.get(0), viewHolder.iv1,
							R.drawable.ic_launcher1);
					im.DisplayImage(img_lists.get(1), viewHolder.iv2,
							R.drawable.ic_launcher1);
					viewHolder.iv3.setVisibility(View.GONE);

				} else if (img_lists.size() == 3) {
					im.DisplayImage(img_lists.get(0), viewHolder.iv1,
							R.drawable.ic_launcher1);
					im.DisplayImage(img_lists.get(1), viewHolder.iv2,
							R.drawable.ic_launcher1);
					im.DisplayImage(img_lists.get(2), viewHolder.iv3,
							R.drawable.ic_launcher1);
				} else if (img_lists.size() > 3) {
					im.DisplayImage(img_lists.get(0), viewHolder.iv1,
							R.drawable.ic_launcher1);
					im.DisplayImage(img_lists.get(1), viewHolder.iv2,
							R.drawable.ic_launcher1);
					im.DisplayImage(img_lists.get(2), viewHolder.iv3,
							R.drawable.ic_launcher1);
				}
			}
			// img tags are removed before Html.fromHtml, so pictures appear only as thumbnails and
			// not as placeholders in the text.
			con = con.replaceAll("<img[^>]*>", "");
			con.replaceAll("</img>", "");
			Log.i("Moyu", "111+=====" + con);
			viewHolder.content.setText(Html.fromHtml(con));
			// Content that is empty or only whitespace after the tags are removed hides the text
			// view.
			if (viewHolder.content.getText().toString().trim().equals("")) {
				viewHolder.content.setVisibility(View.GONE);
			}

			viewHolder.greate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(c, "1111", Toast.LENGTH_SHORT).show();
					HashMap<String, String> params = new HashMap<String, String>();
					// The like request's reply comes back as code 4, which reloads the list;
					// sposition keeps this row as the scroll target.
					params.put("type", "isgreated");
					params.put("id", list.get(position).get("ID"));
					PostToJson.links(getString(R.string.home_list), params,
							handler, 4);
					sposition = position;
				}
			});
			Log.i("MainActivity", "<<<<<<<" + position);

			return view;
		}

	}

	class ViewHolder {
		public TextView nick;
		public TextView title;
		public TextView time;
		public TextView content;
		public LinearLayout lays;
		public ImageView iv1;
		public ImageView iv2;
		public ImageView iv3;
		public ImageView iv;
		public ImageView newiv;
		public TextView comment;
		public TextView greate;
	}

	/**
	 * Stops both the pull-down and load-more animations and sets the shown time as unpadded hours,
	 * minutes and seconds, for example 9:05:03 shows as 9:5:3.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		Date date = new Date();
		String time = date.getHours() + ":" + date.getMinutes() + ":"
				+ date.getSeconds();
		lv.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		query();
	}

	/**
	 * Number of load-more requests since the last query; used to work out the start row.
	 */
	int pageindex = 0;
	/**
	 * Tells setLv to append the reply to dataList instead of replacing it; setLv clears it after
	 * appending.
	 */
	boolean isLoadMore = false;

	@Override
	public void onLoadMore() {
		// The reply comes back as code 3, like query's, and setLv appends it because isLoadMore is
		// set.
		dialog.showDialog();
		isLoadMore = true;
		pageindex++;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "list");
		// The int sum is formed before the string join. The first load-more has pageindex 1 and
		// sends index "5" (the row after the first five) with size 1.
		params.put("index", pageindex + 4 + "");
		params.put("size", "1");
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		PostToJson.links(getString(R.string.home_list), params, handler, 3);

	}
}

/*
 * Shows the user's articles of the type named by the "str" extra in an XListView with
 * pull-to-refresh and load-more. onResume and onRefresh call query, which resets paging and asks
 * for the first five rows. onLoadMore asks for one more row per call. Both requests use what 3, so
 * handler passes the reply to setLv and then onLoad stops the spinners. pageindex and isLoadMore
 * are shared by query, onLoadMore and setLv to decide whether a reply replaces or extends
 * dataList. Rows open LookMyArticleActivity, the right title button opens AddArticleActivity, and
 * a delete reply (what 4) triggers a fresh query.
 */
package com.welrinor.myspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends Activity implements XListView.IXListViewListener{
	
	Context c;
	MyProDialog dialog;
	XListView lv;
	EditText et_name;
	/**
	 * Null until the first successful setLv; the adapter and both click handlers read rows from
	 * it.
	 */
	List<HashMap<String, String>> dataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_list);
		c = this;
		dialog = new MyProDialog(c);
		TextView titletv = (TextView)findViewById(R.id.title_tv);
		TextView leftTv = (TextView)findViewById(R.id.title_left);
		TextView rightTv = (TextView)findViewById(R.id.title_right);
		titletv.setText(getIntent().getStringExtra("str"));
		
		lv = (XListView) findViewById(R.id.lv);
			lv.setPullLoadEnable(true);
			 // 设置监听器
	        lv.setXListViewListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Besides id, title and time, the whole row map is passed as "map", so the next
				// screen gets every parsed field, including the placeholder title.
				startActivity(new Intent(c, LookMyArticleActivity.class).putExtra("id",
						dataList.get(position-1).get("ID")).putExtra("title", dataList.get(position-1).get("Title")).putExtra("time", dataList.get(position-1).get("AddOn"))
						.putExtra("str", getIntent().getStringExtra("str")).
						putExtra("map", dataList.get(position-1)));
			}
		});
		
		rightTv.setText("添加");
	}
	/**
	 * pageindex counts load-more calls since the last query; isLoadMore tells setLv to append
	 * instead of replace.
	 */
	int pageindex = 0;
	boolean isLoadMore = false;
	//查询-----------
	public void query() {
		pageindex = 0;
		isLoadMore = false;
		dialog.showDialog();
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("id", "");
		params.put("type", "list");
		params.put("articletype", getIntent().getStringExtra("str"));
		params.put("index", "0");
		params.put("size", "5");
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		PostToJson.links(getString(R.string.article), params, handler, 3);
	}
	
	public void setLv(String obj) {
		try {
			// The reply must be an object with an ArticleView array. A row missing any read key
			// throws, which drops the whole reply, clears the adapter and shows the empty-data
			// toast.
			JSONArray jsa = new JSONObject(obj).getJSONArray("ArticleView");
			List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
			for(int i=0;i<jsa.length();i++){
				JSONObject jso = jsa.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ID", jso.getString("ID"));
				map.put("Title",jso.getString("Title"));
				map.put("AddOn",jso.getString("AddOn"));
				map.put("ReplyCount",jso.getString("ReplyCount"));
				map.put("Contents",jso.getString("Contents"));
				map.put("NickName",jso.getString("NickName"));
				map.put("IsShare", jso.getString("IsShare"));
				// Raw values are stored first and blank ones are then overwritten with
				// placeholders, so both the list and the next screen see the placeholder.
				if(jso.getString("Title").trim().equals("")){
					map.put("Title","无标题");
				}
				if(jso.getString("Contents").trim().equals("")){
					map.put("Contents","无内容");
				}
				list.add(map);
			}
			// Load-more appends to dataList and clears the flag; any other reply replaces
			// dataList. A new adapter is set either way; a load-more keeps the rows in view.
			int sel = isLoadMore ? lv.getFirstVisiblePosition() : 0;
			if(isLoadMore){
				dataList.addAll(list);
				isLoadMore = false;;
			}else{
				dataList = list;
			}
	        lv.setAdapter(new LvAdapter());
	        lv.setSelection(sel);
		} catch (JSONException e) {
			lv.setAdapter(null);
			Toast.makeText(c, "获取数据为空!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	public void onTitle(View v){
		if (v.getId() != R.id.title_left) {
			startActivity(new Intent(c, AddArticleActivity.class).putExtra("str",
					getIntent().getStringExtra("str")));
		}
	}
	
	public void handler(){
	}
	public void onClick(View v){
	}
	Handler handler = new MyHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			String obj = (String) msg.obj;
			switch (msg.what) {
			// Any reply that parses as an integer counts as success: the screen closes and
			// MainActivity starts. Any other reply is shown as the message text.
			case 1:// 显示消息
				try {
					Integer.parseInt((String) msg.obj);
					Toast.makeText(c, "操作成功", 2).show();
					finish();
					startActivity(new Intent(c, MainActivity.class));
				} catch (NumberFormatException e) {
					Toast.makeText(c, (String) msg.obj,Toast.LENGTH_LONG).show();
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
			case 3:
				setLv(obj);
				onLoad();
				break;
			case 4:
				query();
				break;
			}
			dialog.dimissDialog();
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Moyu", "------------------onResume");
		// Reloading on every resume makes articles added in AddArticleActivity appear on return.
		query();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void onLoad() {  
		lv.stopRefresh();
		lv.stopLoadMore();
        Date date = new Date();
        // Fields are not zero-padded, so 9:05:03 shows as "9:5:3".
        String time = date.getHours()+":"+date.getMinutes()+":"+date.getSeconds();
        lv.setRefreshTime(time);
}

	class LvAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public LvAdapter() {
			this.mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row view is inflated on every call.
			convertView = mInflater.inflate(R.layout.lv_item_mysp, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv1);
			TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
			Button btn1 = (Button)convertView.findViewById(R.id.btn1);
			Button btn2 = (Button)convertView.findViewById(R.id.btn2);
			TextView more = (TextView)convertView.findViewById(R.id.more);
			
			tv.setText(dataList.get(position).get("Title"));
			tv2.setText(dataList.get(position).get("AddOn"));
			
			//隐藏控件-----------
			if(dataList.get(position).get("IsShare").equals("True")){
				btn2.setVisibility(View.GONE);
			}
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(c)
					.setTitle("提示信息").setMessage("确认删除吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialog.showDialog();
							HashMap<String,String> params=new HashMap<String,String>();
							// position is captured when the row is bound; after the delete reply,
							// case 4 rebuilds dataList from page one through query.
							params.put("id", dataList.get(position).get("ID"));
							params.put("type", "delete");
							PostToJson.links(getString(R.string.article), params, handler, 4);
						}
					}).setNegativeButton("取消", null).create().show();
				}
			});
			more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the same screen as a row tap, but indexes dataList by the adapter
					// position directly.
					startActivity(new Intent(c, LookMyArticleActivity.class).putExtra("id",
							dataList.get(position).get("ID")).putExtra("title", dataList.get(position).get("Title")).putExtra("time", dataList.get(position).get("AddOn"))
							.putExtra("str", getIntent().getStringExtra("str")).
							putExtra("map", dataList.get(position)));
				}
			});
			return convertView;
		}
	}
	@Override
	public void onRefresh() {
		query();
    }
	@Override
	public void onLoadMore() {
		// index is computed as pageindex + 4 with size 1. The first call sends "5", the next "6",
		// and so on.
		dialog.showDialog();
	// Set before the request so that setLv appends the returned row and keeps the scroll position.
	isLoadMore = true;
	pageindex++;
	HashMap<String, String> params = new HashMap<String, String>();
	params.put("id", "");
	params.put("type", "list");
	params.put("articletype", getIntent()
			.getStringExtra("str"));
	params.put("index", pageindex + 4 + "");
	params.put("size", "1");
	params.put("userid",
			getSharedPreferences("sp", Context.MODE_PRIVATE).getString(
					"uuid", ""));
	PostToJson.links(getString(R.string.article), params,
			handler, 3);
	}
}

/*
 * Lists the family's messages. onCreate sends two requests through PostToJson to the same
 * endpoint, both keyed by the stored pid: a message page with reply code 1 and a message count
 * with reply code 2. The shared handler turns code 1 into list rows via setLv, stores code 2 as an
 * int preference, and dismisses the progress dialog after each reply. Tapping a row opens
 * MsgActivity with the row's id, and a result code 5 from it reloads the list.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgListActivity extends Activity{
	ListView lv;

	Context c;
	MyProDialog dialog;

	EditText et_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		c = this;
		dialog = new MyProDialog(c);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView tv1 = (TextView) findViewById(R.id.title_left);
		TextView rightTv = (TextView) findViewById(R.id.title_right);
		titletv.setText("消息中心");
		lv = (ListView) findViewById(R.id.lv);
		rightTv.setText("返回");
		query();
		queryCount();
		
		ChangeSizeUtil.changeView(c, (ViewGroup) findViewById(R.id.regLay));
		ChangeSizeUtil.changeTitleSize(c, titletv);
	}
	/**
	 * Each reply's obj is cast to String, so it must arrive as text; codes other than 1 and 2 only
	 * dismiss the dialog.
	 */
	Handler handler = new MyHandler(MsgListActivity.this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--" + msg.what + "--msg.obj=" + msg.obj);
			String obj = (String) msg.obj;
			switch (msg.what) {
			case 1:
				setLv(obj);
				break;
			case 2:
				try {
					// The count is saved under "tnum" plus the pid, e.g. pid "12" and reply "7"
					// store 7 at tnum12; a non-numeric reply stores 0 instead.
					int num = Integer.parseInt(obj);
					SharedPreferences.Editor edit = getSharedPreferences("sp", MODE_PRIVATE)
							.edit();
					edit.putInt("tnum" + getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid",""),num);
					edit.commit();
				} catch (NumberFormatException e) {
					SharedPreferences.Editor edit = getSharedPreferences("sp", MODE_PRIVATE)
							.edit();
					edit.putInt("tnum" + getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid",""),0);
					edit.commit();
					e.printStackTrace();
				}
				break;
			
			}
			dialog.dimissDialog();
		};
	};
	/**
	 * Its reply arrives as message 2 and ends up in the tnum preference.
	 */
	public void queryCount(){
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "message_count");
		params.put("familyId", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid",""));
		PostToJson.links(getString(R.string.ip_url_f)+ getString(R.string.togetherhandler), 
			params,	handler,2);
	}
	/**
	 * Asks for page index 1 with size 1000; no further page is requested.
	 */
	public void query(){
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "message");
		params.put("index", "1");
		params.put("size", "1000");
		params.put("familyId", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid",""));
		PostToJson.links(getString(R.string.ip_url_f)+ getString(R.string.togetherhandler), 
			params,	handler,1);
	}
	/**
	 * Parses the JSON array into maps of five string fields and binds them to the ListView. An
	 * empty array or unparseable text leaves the list with no adapter, and a parse failure also
	 * shows a toast.
	 */
	public void setLv(String obj){
		
		try {
			final List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			JSONArray jsa = new JSONArray(obj);
			if(jsa.length()>0){
			for(int i=0; i<jsa.length();i++){
				JSONObject jso = jsa.getJSONObject(i);
				HashMap<String, String>  map = new HashMap<String, String> ();
				map.put("id", jso.getString("id"));
				map.put("title", jso.getString("title"));
				map.put("addon", jso.getString("addon"));
				map.put("Addby", jso.getString("Addby"));
				map.put("addname", jso.getString("addname"));
			    list.add(map);
			    
			   
			}
			lv.setAdapter(new LvAdapter(c,list));
			// The listener reads the same final list the adapter shows, so a tapped position maps
			// straight to its entry.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent  = new Intent(c, MsgActivity.class);
					intent.putExtra("map",list.get(position));
					intent.putExtra("id",list.get(position).get("id"));
					intent.putExtra("flag",flag);
					// Request code 5 pairs with onActivityResult, which reloads only when the
					// result code is also 5.
					startActivityForResult(intent, 5);
				}
			});
			}else{
			lv.setAdapter(null);
			}
		} catch (JSONException e) {
			Log.e("Moyu", "json失败");
			Toast.makeText(c, "获取数据为空", Toast.LENGTH_SHORT).show();
			lv.setAdapter(null);
			e.printStackTrace();
		}
		
	}
	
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

	public void onClick(View v) {
	}

	private void handler() {

	}

	int flag;
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==5&&resultCode==5){
			query();
		}
	}
	/**
	 * Adapter over the parsed maps; each getView inflates a new row and fills three TextViews with
	 * the title, the poster name after a label, and the addon time.
	 */
	class LvAdapter extends BaseAdapter {
		List<HashMap<String, String>> list;
		LayoutInflater inflater;

		public LvAdapter(Context c,List<HashMap<String, String>> list2) {
			list = list2;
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

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.part_lv_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.name_tv);
			viewHolder.title = (TextView) view.findViewById(R.id.info_tv);
			viewHolder.time = (TextView) view.findViewById(R.id.time_tv);
			viewHolder.title.setText("发布人：" + list.get(position).get("addname"));
			viewHolder.time.setText(list.get(position).get("addon"));
			viewHolder.name.setText(list.get(position).get("title"));
			return view;
		}

	}

	class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView name, time;
		public ImageView iv;
		public ImageView newiv;
	}

}

/*
 * Lets the user pick a province and passes the choice on to CityActivity. getData posts Code "0"
 * to the region endpoint; the reply arrives at handler as what 1, which turns the JSON array into
 * Name/Code maps and binds only Name to R.id.tv. A tap sends the row's Name as "Province", its
 * Code, and the incoming "flag" unchanged to CityActivity, then finishes this screen.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省份
 */
public class ProvinceActivity extends Activity {
	TextView tv_address;
	ListView lv_address;
	Map<String, String> map;
	List<Map<String, String>> list;
	Context context;
	MyProDialog dialog;
	String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adress);
		context = this;
		// Not used on this screen except to be forwarded to CityActivity on a tap.
		flag = getIntent().getExtras().getString("flag");
		list = new ArrayList<Map<String, String>>();
		tv_address = (TextView) findViewById(R.id.tv_address);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		lv_address = (ListView) findViewById(R.id.lv_address);
		titletv.setText("选择省份");
		dialog = new MyProDialog(context);
		// Called before the listener is set; the list stays empty until the reply arrives, so no
		// tap can index it early.
		getData();
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// SimpleAdapter is built over this same list, so the tapped position indexes it
				// directly.
				Map<String, String> map2 = list.get(position);
				startActivity(new Intent(context, CityActivity.class)
						.putExtra("Province", map2.get("Name"))
						.putExtra("Code", map2.get("Code"))
						.putExtra("flag", flag));
				// Closing here means going back from CityActivity does not return to this list.
				finish();
			}
		});
		// 设置页面
		ChangeSizeUtil.changeView(context, (ViewGroup) findViewById(R.id.layout_address));
		ChangeSizeUtil.changeTitleSize(context, titletv);
	}

	// 获取省份数据
	private void getData() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Code", "0");
		PostToJson.links(getString(R.string.ip_url)
				+ getString(R.string.region), params, handler, 1);
	}

	Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			switch (msg.what) {
			case 1:// 获取数据回调
				try {
					JSONArray ja = new JSONArray(data);
					for (int i = 0; i < ja.length(); i++) {
						map = new HashMap<String, String>();
						map.put("Name", ((JSONObject) ja.get(i)).getString("Name"));
						map.put("Code", ((JSONObject) ja.get(i)).getString("Code"));
						list.add(map);
					}
					SimpleAdapter sa = new SimpleAdapter(context, list,
							R.layout.item_lv_address, new String[] { "Name" },
							new int[] { R.id.tv });
					lv_address.setAdapter(sa);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
			// Runs for any message, closing the dialog opened in getData.
			dialog.dimissDialog();
		}
	};
}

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
 * 城市. It needs the extras Province, Code and flag from ProvinceActivity.
 */
public class CityActivity extends Activity {
	ListView lv_address;
	TextView tv_address;
	Context context;
	MyProDialog dialog;
	Map<String, String> map;
	List<Map<String, String>> list;
	String province, flag, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adress);
		context = this;
		list = new ArrayList<Map<String, String>>();
		tv_address = (TextView) findViewById(R.id.tv_address);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		lv_address = (ListView) findViewById(R.id.lv_address);
		titletv.setText("选择城市");
		dialog = new MyProDialog(context);

		province = getIntent().getExtras().getString("Province");
		flag = getIntent().getExtras().getString("flag");
		code = getIntent().getExtras().getString("Code");

		tv_address.setText("省份：" + province + ",请继续选择城市");
		getData();

		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Map<String, String> map = list.get(position);
				// The city's Code picks its counties in TownActivity.
				startActivity(new Intent(context, TownActivity.class)
						.putExtra("Province", province)
						.putExtra("City", map.get("Name"))
						.putExtra("flag", flag)
						.putExtra("Code", map.get("Code")));
				finish();
			}
		});
		ViewGroup layoutall = (ViewGroup) findViewById(R.id.layout_address);
		ChangeSizeUtil.changeView(context, layoutall);
		ChangeSizeUtil.changeTitleSize(context, titletv);
	}

	// 获取城市数据
	private void getData() {
		dialog.showDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Code", code);
		PostToJson.links(this.getString(R.string.ip_url)
				+ this.getString(R.string.region), map, handler, 1);
	}

	Handler handler = new MyHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String Obj = (String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					JSONArray array = new JSONArray(Obj);
					for (int i = 0; i < array.length(); i++) {
						map = new HashMap<String, String>();
						map.put("Name", ((JSONObject) array.get(i))
								.getString("Name"));
						map.put("Code", ((JSONObject) array.get(i))
								.getString("Code"));
						list.add(map);
					}
					SimpleAdapter adapter = new SimpleAdapter(context, list,
							R.layout.item_lv_address, new String[] { "Name" },
							new int[] { R.id.tv });
					lv_address.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			dialog.dimissDialog();
		}
	};

}

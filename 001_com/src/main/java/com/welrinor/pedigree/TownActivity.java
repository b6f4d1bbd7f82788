/*
 * Lists the counties under a city chosen earlier and passes the choice on to the next screen.
 * onCreate reads Province, City, flag and Code from the launching intent and calls getData, which
 * posts Code to the region endpoint. handler turns the JSON reply into Name and Code maps in list,
 * binds them to the list view and dismisses the progress dialog. A tap sends the province, the
 * city and the tapped county's Name to FamilyInfosActivity when flag is 0 and to FamilyActivity
 * otherwise, then closes this screen.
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

public class TownActivity extends Activity {
	ListView lv_address;
	TextView tv_address;
	Context context;
	MyProDialog dialog;
	Map<String, String> map;
	List<Map<String, String>> list;
	String province, city, flag, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adress);
		context = this;
		list = new ArrayList<Map<String, String>>();
		tv_address = (TextView) findViewById(R.id.tv_address);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		lv_address = (ListView) findViewById(R.id.lv_address);
		titletv.setText("选择县城");
		dialog = new MyProDialog(context);

		// All four extras are read through getExtras(), so the intent must carry a bundle; flag
		// must be present as well, because the item click calls equals on it.
		province = getIntent().getExtras().getString("Province");
		city = getIntent().getExtras().getString("City");
		flag = getIntent().getExtras().getString("flag");
		code = getIntent().getExtras().getString("Code");

		tv_address.setText("省份：" + province + "城市：" + city + ",请继续选择县城");
		getData();

		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Map<String, String> map = list.get(position);
				Intent intent = new Intent();
				if (flag.equals("0")) {
					intent.setClass(context, FamilyInfosActivity.class);
				} else {
					intent.setClass(context, FamilyActivity.class);
				}
				intent.putExtra("Province", province);
				intent.putExtra("City", city);
				intent.putExtra("County", map.get("Name"));
				// With CLEAR_TOP and SINGLE_TOP together, an existing instance of the target lower
				// in the task is brought to the front, the activities above it are removed, and it
				// receives these extras through onNewIntent instead of being recreated.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
		ChangeSizeUtil.changeView(context, (ViewGroup) findViewById(R.id.layout_address));
		ChangeSizeUtil.changeTitleSize(context, titletv);
	}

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
						// A fresh map is made for each element; list is only appended to and never
						// cleared, so rows from every reply accumulate.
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

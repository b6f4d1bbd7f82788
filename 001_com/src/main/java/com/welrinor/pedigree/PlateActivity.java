/*
 * Lists the family's branches and acts on a tap according to the "flag" extra. onCreate reads the
 * extras and the "pid" preference, then getData posts a request whose reply reaches handler as
 * what 1. That case parses the JSON array into list, binds PlateAdapter and installs the click
 * listener. With flag "1", a tap asks for confirmation and posts a move request; its reply,
 * handled as what 2, is shown in a toast, sets Main2Activity.sign to 1 and closes the screen. With
 * any other flag, a tap hands the tapped ID back through static fields and closes. The progress
 * dialog opened in getData is dismissed after every handled message.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.jiapu.widget.JpAdapter;
import com.welrinor.pedigee.fragment.PedigreeFragment;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支系列表：flag=1 时点击进行移植，否则点击选择支系
 */
public class PlateActivity extends Activity {
	MyProDialog dialog;
	TextView tv_plate;
	LayoutInflater inflater;
	ListView lv_plate;
	/**
	 * Holds one map per branch, with keys "Name" and "ID"; row positions in the list view match
	 * the indexes here.
	 */
	List<HashMap<String, String>> list;
	HashMap<String, String> map;
	PlateAdapter adapter;
	/**
	 * Id is read only when flag is "1" and becomes the SuperId of the move request.
	 */
	String flag, Id, JpNum;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plate);
		dialog = new MyProDialog(this);
		tv_plate = (TextView) findViewById(R.id.tv_plate);
		inflater = LayoutInflater.from(this);
		lv_plate = (ListView) findViewById(R.id.lv_plate);
		list = new ArrayList<HashMap<String, String>>();
		// The extras must exist and carry "flag", or the equals call below throws before the
		// screen loads.
		flag = getIntent().getExtras().getString("flag");
		if (flag.equals("1")) {
			Id = getIntent().getExtras().getString("id");
			JpNum = getIntent().getExtras().getString("JpNum");
		} else {
			JpNum = getIntent().getExtras().getString("JpNum");
		}

		preferences = getSharedPreferences("sp", MODE_PRIVATE);
		editor = preferences.edit();
		getData();
	}

	// 获取支系列表
	private void getData() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("SuperId", "-2");
		params.put("OurFamilyId", preferences.getString("pid", ""));
		params.put("sql", "16");
		params.put("JpNum", JpNum);
		PostToJson.links(getString(R.string.ip_url) + getString(R.string.family),
				params, handler, 1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			switch (msg.what) {
			case 1:// 获取数据回调
				try {
					JSONArray ja = new JSONArray(data);
					tv_plate.setText("点击选择支系，进行操作");
					for (int i = 0; i < ja.length(); i++) {
						// A fresh map per entry is needed because list keeps references; reusing
						// one map would make every row show the last entry.
						map = new HashMap<String, String>();
						map.put("Name", ((JSONObject) ja.get(i)).getString("Name"));
						map.put("ID", ((JSONObject) ja.get(i)).getString("ID"));
						list.add(map);
					}
					adapter = new PlateAdapter();
					lv_plate.setAdapter(adapter);
				} catch (Exception e) {
					Toast.makeText(PlateActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}

				// Installed even when parsing failed; with no adapter there are no rows to tap.
				lv_plate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						if (flag.equals("1")) {
							// 去移植
							new AlertDialog.Builder(PlateActivity.this)
									.setTitle("提示")
									.setMessage("确定要移植吗？")
									.setNegativeButton("取消", null)
									.setNeutralButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialogInterface,
														int which) {
													HashMap<String, String> params = new HashMap<String, String>();
													params.put("sql", "15");
													// Moves the tapped branch, by its ID, under the
													// branch given by the Id extra; the reply comes back
													// as what 2.
													params.put("ID", list
															.get(position)
															.get("ID"));
													params.put("SuperId", Id);
													PostToJson
															.links(
																	getString(R.string.ip_url)
																			+ getString(R.string.family),
																	params,
																	handler, 2);
												}
											}).create().show();
						} else {
							// Hands the choice back to other screens through static fields rather
							// than a result intent, then closes.
							JpAdapter.showJiaPuMemId = list.get(position).get(
									"ID");
							Main2Activity.sign = 3;
							PedigreeFragment.isJiaPu = false;
							finish();
						}
					}
				});
				break;
			case 99:
				// Only arg1 1 changes the hint; any other value falls through to the dialog
				// dismissal.
				if (msg.arg1 == 1) {
					tv_plate.setText("剪切板内没有剪切支系");
				}
				break;
			case 2:
				Toast.makeText(PlateActivity.this, data, Toast.LENGTH_SHORT)
						.show();
				// The reply text is shown as is, whatever the server returned.
				Main2Activity.sign = 1;
				finish();
				break;
			}
			dialog.dimissDialog();
		}
	};

	// 适配器
	class PlateAdapter extends BaseAdapter {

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
			// Inflates a new row on each call and appends the suffix "支系" to the branch name.
			View v = inflater.inflate(R.layout.item_plate, null);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_name.setText(list.get(position).get("Name") + "支系");
			return v;
		}
	}

}

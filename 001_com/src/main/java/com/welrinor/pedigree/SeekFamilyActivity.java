/*
 * Lets the user search families by name, apply to join one, and view or withdraw their own
 * application, using the ourfamily and ourmember server endpoints. Every request shows the
 * progress dialog and goes through PostToJson.links with the shared handler and a numeric code.
 * handler switches on that code to swap the three entry icons, the search box and the list between
 * a search-results view (LvAdapter) and an application-status view (LvAdapter2), then dismisses
 * the dialog. onCreate starts with query(), so a user who already has an application sees it
 * first.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

//家族选项界面
public class SeekFamilyActivity extends Activity {
	EditText et_name, et_name1;
	MyProDialog dialog;
	Context context;
	ListView lv;
	List<HashMap<String, String>> dataList;
	ImageView iv_zu, iv_yuan, iv_xun;
	LinearLayout layout_kuang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seek);
		context = this;
		dialog = new MyProDialog(context);
		et_name = (EditText) findViewById(R.id.et);
		iv_zu = (ImageView) findViewById(R.id.iv_zu);
		iv_yuan = (ImageView) findViewById(R.id.iv_yuan);
		iv_xun = (ImageView) findViewById(R.id.iv_xun);
		// Only the seek-relatives icon is forced visible here; the other two icons keep their
		// layout visibility until a reply changes them.
		iv_xun.setVisibility(View.VISIBLE);
		lv = (ListView) findViewById(R.id.lv);
		et_name1 = (EditText) findViewById(R.id.et_name1);
		layout_kuang = (LinearLayout) findViewById(R.id.layout_kuang);
		// The first request asks for the user's own application, and its code 3 reply decides
		// which view is shown.
		query();

	}

	public void handler() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {
	}

	public void onFound(View v) {
		// iv_zu opens FamilyActivity with an empty Province and closes this screen; iv_yuan opens
		// the family-name dialog; any other view, such as iv_xun, opens SeekActivity and keeps
		// this screen on the stack.
		if (v.getId() == R.id.iv_zu) {
			Intent intent = new Intent(context, FamilyActivity.class);
			intent.putExtra("Province", "");
			startActivity(intent);
			finish();

		} else if (v.getId() == R.id.iv_yuan) {
			onDialog();

		} else {// 寻亲寻根
			startActivity(new Intent(context, SeekActivity.class));

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onSeek(View v) {
		seek();
	}

	public void onTitle(View v) {
		// The left title button logs out: it blanks the saved password, closes this screen and
		// opens LogonActivity. Any other title view reloads the application query.
		if (v.getId() == R.id.title_left) {
			SharedPreferences.Editor editor = getSharedPreferences("sp",
					MODE_PRIVATE).edit();
			editor.putString("password", "");
			editor.commit();
			finish();
			Intent intent = new Intent(SeekFamilyActivity.this,
					LogonActivity.class);
			startActivity(intent);
		} else {
			query();
		}
	}

	// 查询本人的入族申请
	public void query() {
		dialog.showDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		// sql 5 with the user id asks ourmember for this user's application; the 3 passed below is
		// the code that case 3 in handler renders.
		map.put("sql", "5");
		map.put("MemberShipID", getSharedPreferences("sp", MODE_PRIVATE)
				.getString("uuid", ""));
		PostToJson.links(this.getString(R.string.ip_url)
				+ this.getString(R.string.ourmember), map, handler, 3);
	}

	// 寻找家族
	public void seek() {
		String etname = et_name.getText().toString().trim();
		if (etname.equals("")) {
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
		} else {
			dialog.showDialog();
			HashMap<String, String> map = new HashMap<String, String>();
			// Same sql 4 by-name search as onDialog and onSeeks, read from the top search field;
			// the 1 passed below matches case 1, which fills the list with LvAdapter rows.
			map.put("sql", "4");
			map.put("Name", etname);
			PostToJson.links(this.getString(R.string.ip_url)
					+ this.getString(R.string.ourfamily), map, handler, 1);
		}
	}

	Handler handler = new MyHandler(this) {

		public void handleMessage(Message msg) {
			// A message whose arg1 is 3 skips the superclass handling; every other message goes
			// through it first.
			if(msg.arg1 != 3){
				super.handleMessage(msg);
			}
			Log.i("Moyu", "进入handler--------------" + msg.what);

			String Obj = (String) msg.obj;
			switch (msg.what) {
			case 1:// 寻找家族
				// Search results replace the entry icons: the search box is shown and setLv fills
				// the list from the JSON array.
				layout_kuang.setVisibility(View.VISIBLE);
				iv_yuan.setVisibility(View.GONE);
				iv_zu.setVisibility(View.GONE);
				iv_xun.setVisibility(View.GONE);
				setLv(Obj);
				break;
			case 2:// 申请加入
				// Only the exact reply 操作成功 counts as a successful application; the list is
				// cleared and query() reloads it so the new application appears through case 3.
				// Any other reply is shown to the user as it is.
				if(Obj.equals("操作成功")){
					Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
					lv.setAdapter(null);
					query();
				}else{
					Toast.makeText(context, Obj, Toast.LENGTH_SHORT).show();
				}

				break;
			case 3:// 查询申请状态
				// Hides the search box and all three icons before setLv2 runs; if the reply is not
				// a JSON array, setLv2 shows the icons again.
				layout_kuang.setVisibility(View.GONE);
				iv_yuan.setVisibility(View.GONE);
				iv_zu.setVisibility(View.GONE);
				iv_xun.setVisibility(View.GONE);
				setLv2(Obj);
				break;
			case 4:// 取消申请
				// Only the exact reply 删除成功 counts as withdrawn; the icons return and the list is
				// emptied so the user can search or apply again.
				if(Obj.equals("删除成功")){
					Toast.makeText(context, "撤销申请成功", Toast.LENGTH_SHORT).show();
					iv_yuan.setVisibility(View.VISIBLE);
					iv_zu.setVisibility(View.VISIBLE);
					iv_xun.setVisibility(View.VISIBLE);
					layout_kuang.setVisibility(View.GONE);
					lv.setAdapter(null);
				}else{
					Toast.makeText(context, Obj, Toast.LENGTH_SHORT).show();
				}
			
				break;
			case 99:
				// Code 99 shows the three icons and empties the list, then runs on into default,
				// which does nothing more.
				iv_yuan.setVisibility(View.VISIBLE);
				iv_zu.setVisibility(View.VISIBLE);
				iv_xun.setVisibility(View.VISIBLE);
				lv.setAdapter(null);

			default:
				break;
			}
			// Runs after every code, including unknown ones, so the spinner started by the request
			// closes once its message is handled.
			dialog.dimissDialog();
		}

	};

	/**
	 * Renders one search result per row from the labelled values that setLv stored, and gives each
	 * row a join button.
	 */
	public class LvAdapter extends BaseAdapter {
		Context context;
		List<HashMap<String, String>> list;
		LayoutInflater inflater;

		public LvAdapter(Context context, List<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 1.引入布局：封装一个LayoutInflater对象
			View view = inflater.inflate(R.layout.seek_item, null);
			// 初始化组件
			TextView tv = (TextView) view.findViewById(R.id.name_tv);
			TextView tv2 = (TextView) view.findViewById(R.id.user_tv);
			TextView tv3 = (TextView) view.findViewById(R.id.username_tv);
			TextView tv4 = (TextView) view.findViewById(R.id.time_tv);
			tv.setText(list.get(position).get("Name"));
			tv2.setText(list.get(position).get("NickName"));
			String str = list.get(position).get("Account");
			// Hides the last three characters of the labelled account and appends six asterisks,
			// e.g. 帐号：abcdefg becomes 帐号：abcd******. Because setLv prefixes 帐号：, str is at least
			// three characters long, so the else branch is reached only for an empty account and
			// yields 帐号：******.
			if (str.length() > 3) {
				tv3.setText(str.substring(0, str.length() - 3) + "******");
			} else {
				tv3.setText(str + "******");
			}

			tv4.setText((list.get(position).get("CreateTime")));
			Button btn = (Button) view.findViewById(R.id.btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.showDialog();
					HashMap<String, String> map = new HashMap<String, String>();
					// sql 4 on ourmember, unlike sql 4 on ourfamily, pairs the user id with this
					// row's family Id; it is passed with code 2, the case in handler that checks
					// for 操作成功.
					map.put("sql", "4");
					map.put("MemberShipID", getSharedPreferences("sp",
							MODE_PRIVATE).getString("uuid", ""));
					map.put("ToOurFamilyId", list.get(position).get("Id"));
					PostToJson.links(context.getString(R.string.ip_url)
							+ context.getString(R.string.ourmember), map,
							handler, 2);
				}
			});

			return view;
		}

	}
	
	/**
	 * Renders the user's own applications, showing family name and application time, each row with
	 * a withdraw button.
	 */
	public class LvAdapter2 extends BaseAdapter {
		Context context;
		List<HashMap<String, String>> list;
		LayoutInflater inflater;

		public LvAdapter2(Context context, List<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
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
			// 1.引入布局：封装一个LayoutInflater对象
			View view = inflater.inflate(R.layout.seek_item2, null);
			// 初始化组件
			TextView tv = (TextView) view.findViewById(R.id.name_tv); 
			TextView tv4 = (TextView) view.findViewById(R.id.time_tv);
			tv.setText(list.get(position).get("Name")); 
			tv4.setText((list.get(position).get("AddOn")));
			Button btn = (Button) view.findViewById(R.id.btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.showDialog();
					HashMap<String, String> map = new HashMap<String, String>();
					// sql 6 sends only the user id, not the row's Id, so the request names the
					// member rather than one listed application; code 4 is the case in handler
					// that checks for 删除成功.
					map.put("sql", "6");
					map.put("MemberShipID", getSharedPreferences("sp",
							MODE_PRIVATE).getString("uuid", ""));
					PostToJson.links(context.getString(R.string.ip_url)
							+ context.getString(R.string.ourmember), map,
							handler, 4);
				}
			});

			return view;
		}

	}

	/**
	 * Parses the search reply as a JSON array and prefixes each shown field with its label; Id
	 * stays unlabelled because the join button sends it back. getString throws on any missing key,
	 * so one incomplete element leaves the list unchanged and only the stack trace is printed.
	 */
	public void setLv(String obj) {
		try {
			JSONArray jsa = new JSONArray(obj);
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("NickName", "创建人："+jso.getString("NickName"));
				map.put("Name", "家族名称："+jso.getString("Name"));
				map.put("CreateTime", "创建时间："+jso.getString("CreateTime"));
				map.put("Intro", jso.getString("Intro"));
				map.put("Id", jso.getString("Id"));
				map.put("JiaXun", jso.getString("JiaXun"));
				map.put("Account", "帐号："+jso.getString("Account"));
				list.add(map);
			}
			dataList = list;
			lv.setAdapter(new LvAdapter(context, list));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same parsing as setLv, but for the application reply; only the family name and application
	 * time are shown by LvAdapter2.
	 */
	public void setLv2(String obj) {
		try {
			JSONArray jsa = new JSONArray(obj);
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Name", "家族名称："+jso.getString("OurFamilyName")); 
				map.put("MemberShipID", jso.getString("MemberShipID"));
				map.put("Id", jso.getString("Id"));
				map.put("AddOn", "申请时间："+jso.getString("AddOn"));
				list.add(map);
			}
			dataList = list;
			lv.setAdapter(new LvAdapter2(context, list));
		} catch (JSONException e) {
			// No application to show: the entry icons come back, as for an empty reply.
			iv_yuan.setVisibility(View.VISIBLE);
			iv_zu.setVisibility(View.VISIBLE);
			iv_xun.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a family name in a dialog that the back key cannot close; confirming with a
	 * non-blank name closes it and sends the same sql 4 search as seek(), whose code 1 reply
	 * switches to the results view. Only the cancel button closes it without searching.
	 */
	public void onDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_familyname, null);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancle);
		final EditText ed_name = (EditText) view.findViewById(R.id.ed_name);
		final Dialog nameDialog = new Dialog(context, R.style.dialog);
		nameDialog.setContentView(view);
		nameDialog.setCancelable(false);
		nameDialog.show();
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = ed_name.getText().toString().trim();
				if (!TextUtils.isEmpty(name)) {
					nameDialog.dismiss();
					dialog.showDialog();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sql", "4");
					map.put("Name", name);
					PostToJson.links(SeekFamilyActivity.this
							.getString(R.string.ip_url)
							+ SeekFamilyActivity.this
									.getString(R.string.ourfamily), map, handler,
							1);
				} else {
					Toast.makeText(context, "家族名称不可为空！", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameDialog.dismiss();
			}
		});
	}

	public void onBack(View v) {
		// Leaves the results view without a request, hiding the search box and showing iv_yuan and
		// iv_zu again.
		layout_kuang.setVisibility(View.GONE);
		iv_yuan.setVisibility(View.VISIBLE);
		iv_zu.setVisibility(View.VISIBLE);
		lv.setAdapter(null);
	}

	public void onSeeks(View v) {
		// Searches again from the second search field inside the results box, sending the same
		// request as seek().
		String etname = et_name1.getText().toString().trim();
		if (etname.equals("")) {
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
		} else {
			dialog.showDialog();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sql", "4");
			map.put("Name", etname);
			PostToJson.links(this.getString(R.string.ip_url)
					+ this.getString(R.string.ourfamily), map, handler, 1);
		}
	}
}

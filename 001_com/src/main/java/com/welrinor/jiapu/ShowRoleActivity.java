/*
 * Shows a searchable list of family-tree branch administrators, built from a JSON array cached in
 * SharedPreferences under "JiaPuRole". Two lists share the same map objects: mData keeps every
 * loaded entry, and list holds what ShowRoleAdapter displays. Each keystroke in the search box
 * posts eChanged, which rebuilds list from mData. With role "0", tapping a row opens a menu to
 * trace or delete. Other users see only rows for their own account and trace with a row button.
 * Tracing sets JpAdapter.showJiaPuMemId and Main2Activity.sign, then finishes; a successful delete
 * re-fetches the list, which the handler parses into both lists and writes back to the cache.
 */
package com.welrinor.jiapu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.jiapu.widget.JpAdapter;
import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.R;
import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowRoleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showrole);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		rolepDialog = new ProgressDialog(this);
		rolepDialog.setMessage("获取数据中。。。。");
		rolepDialog.show();
		rolepDialog.setCancelable(true);
		TextView tv = (TextView) findViewById(R.id.tv);
		// Role "0" picks the title here; below, it decides whether every entry is loaded or only
		// the user's own.
		if (getSharedPreferences("sp", MODE_PRIVATE).getString("role", "")
				.equals("0")) {// 管理员
			tv.setText("图谱支系管理员列表");
		} else {
			tv.setText("我所管理的图谱支系");
		}

		inflater = LayoutInflater.from(this);
		lv_showrole = (ListView) findViewById(R.id.lv_showrole);
		
		list = new ArrayList<HashMap<String,String>>();
		mData = new ArrayList<HashMap<String, String>>();
		query = (EditText) findViewById(R.id.ed_query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		// An empty or malformed cached string makes the JSONArray constructor throw, and an
		// element missing a key throws from getString. Either way the catch still installs an
		// adapter, so the list shows whatever was parsed before the failure, possibly nothing.
		String JiaPuRole = getSharedPreferences("sp", MODE_PRIVATE).getString(
				"JiaPuRole", "");
		try {
			JSONArray jsonArray = new JSONArray(JiaPuRole);
			for (int i = 0; i < jsonArray.length(); i++) {
				if (getSharedPreferences("sp", MODE_PRIVATE).getString("role",
						"").equals("0")) {
					// The same map instance goes into both list and mData, so the search filter
					// and the delete lookup see identical objects.
					map = new HashMap<String, String>();
					map.put("Account",
							((JSONObject) jsonArray.get(i)).getString("Account"));
					map.put("NickName",
							((JSONObject) jsonArray.get(i)).getString("NickName"));
					map.put("Name",
							((JSONObject) jsonArray.get(i)).getString("Name"));
					map.put("ReMark",
							((JSONObject) jsonArray.get(i)).getString("ReMark"));
					map.put("SuperName", ((JSONObject) jsonArray.get(i))
							.getString("SuperName"));
					map.put("Id", ((JSONObject) jsonArray.get(i)).getString("Id"));
					map.put("OurFamilyTreeId",
							((JSONObject) jsonArray.get(i))
									.getString("OurFamilyTreeId"));
					list.add(map);
					mData.add(map);
				} else {
					// Non-admins keep only elements whose Account equals the stored username; with
					// username "a1", only rows whose Account is "a1" are loaded.
					if (getSharedPreferences("sp", MODE_PRIVATE).getString(
							"username", "").equals(
							((JSONObject) jsonArray.get(i)).getString("Account"))) {
						map = new HashMap<String, String>();
						map.put("Account",
								((JSONObject) jsonArray.get(i)).getString("Account"));
						map.put("NickName",
								((JSONObject) jsonArray.get(i)).getString("NickName"));
						map.put("Name",
								((JSONObject) jsonArray.get(i)).getString("Name"));
						map.put("ReMark",
								((JSONObject) jsonArray.get(i)).getString("ReMark"));
						map.put("SuperName", ((JSONObject) jsonArray.get(i))
								.getString("SuperName"));
						map.put("Id", ((JSONObject) jsonArray.get(i)).getString("Id"));
						map.put("OurFamilyTreeId",
								((JSONObject) jsonArray.get(i))
										.getString("OurFamilyTreeId"));
						list.add(map);
						mData.add(map);
					}
				}
			}
			adapter = new ShowRoleAdapter();
			lv_showrole.setAdapter(adapter);
			
		} catch (Exception e) {
			adapter = new ShowRoleAdapter();
			lv_showrole.setAdapter(adapter);
		}
		query.setHint(R.string.search);
		query.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
				// Posting to the handler defers the refilter until after this callback returns,
				// and it still runs on the main thread.
				handler.post(eChanged);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also fires onTextChanged and posts eChanged; the explicit
				// refill below restores the full list at once, without waiting for it.
				query.getText().clear();
				list.clear();
				list.addAll(mData);
				adapter.notifyDataSetChanged();
				hideSoftKeyboard();
			}
		});
		
		// Parsing above is synchronous, so the progress dialog is dismissed within this same
		// onCreate.
		if (rolepDialog != null && rolepDialog.isShowing()) {
			rolepDialog.dismiss();
		}
		lv_showrole.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Only role "0" gets the menu; for other users a row tap does nothing, and they
				// act through the row's tv_de button.
				if (getSharedPreferences("sp", MODE_PRIVATE).getString("role",
						"").equals("0")) {
					new AlertDialog.Builder(ShowRoleActivity.this).setItems(
							new String[] { 
									"追溯", "删除"},
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										//追溯
										JpAdapter.showJiaPuMemId=list.get(position).get("OurFamilyTreeId");
										Main2Activity.sign=1;
										ShowRoleActivity.this.finish();
										break;
									case 1:
										//删除
										new AlertDialog.Builder(ShowRoleActivity.this)
												.setTitle("提示")
												.setMessage("确定删除支系管理员吗？")
												.setPositiveButton("确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Sends sql "2" with the row's Id; the server reply
																// comes back to handler as message 2.
																HashMap<String,String> params=new HashMap<String, String>();
																params.put("sql","2");
																params.put("Id", list.get(position).get("Id"));
																PostToJson.links(getString(R.string.ip_url)+getString(R.string.oftm), params, handler, 2);
															}
														}).create().show();
										
										break;
									}
								}
							}).create().show();
				}
				
			}
		});

	}

	ListView lv_showrole;
	List<HashMap<String, String>> list;
	HashMap<String, String> map;
	ShowRoleAdapter adapter;
	List<HashMap<String, String>> mData;
	int positions;
	private InputMethodManager inputMethodManager;
	LayoutInflater inflater;
	ProgressDialog rolepDialog;
	EditText query;
	ImageButton clearSearch;
	/**
	 * msg.obj is cast to String for every case. Case 1 loads every entry with no username filter,
	 * case 2 handles a delete reply, and case 99 empties both lists and the cache.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;

			switch (msg.what) {
			case 1:
				// 图谱支系管理员列表
				getSharedPreferences("sp", MODE_PRIVATE).edit()
						.putString("JiaPuRole", result).commit();

				try {
					// Both lists are cleared first; if parsing fails partway, the entries added so
					// far remain and the catch shows them.
					list.clear();
					mData.clear();
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
							map = new HashMap<String, String>();
							map.put("Account",
									((JSONObject) jsonArray.get(i))
											.getString("Account"));
							map.put("NickName",
									((JSONObject) jsonArray.get(i))
											.getString("NickName"));
							map.put("Name", ((JSONObject) jsonArray.get(i))
									.getString("Name"));
							map.put("ReMark", ((JSONObject) jsonArray.get(i))
									.getString("ReMark"));
							map.put("SuperName",
									((JSONObject) jsonArray.get(i))
											.getString("SuperName"));
							map.put("Id", ((JSONObject) jsonArray.get(i))
									.getString("Id"));
							map.put("OurFamilyTreeId",
									((JSONObject) jsonArray.get(i))
											.getString("OurFamilyTreeId"));
							list.add(map);
							mData.add(map);
					}
					adapter = new ShowRoleAdapter();
					lv_showrole.setAdapter(adapter);
				} catch (Exception e) {
					adapter = new ShowRoleAdapter();
					lv_showrole.setAdapter(adapter);
				}

				break;
			case 2:
				// Success is detected only by an exact match of the reply text; anything else is
				// shown to the user as-is.
				if (result.equals("删除成功")) {
					getJiaPuRole();
					Toast.makeText(ShowRoleActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ShowRoleActivity.this, result, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 99:
				list.clear();
				mData.clear();
				adapter.notifyDataSetChanged();
				getSharedPreferences("sp", MODE_PRIVATE).edit()
				.putString("JiaPuRole", "").commit();
				Toast.makeText(ShowRoleActivity.this, "暂无图谱支系管理员数据！", 2).show();
				break;
			}
		}

	};
	/**
	 * Rebuilds list from mData with the current search text, then notifies the adapter so the
	 * ListView redraws.
	 */
	Runnable eChanged = new Runnable() {
		@Override
		public void run() {
			String query_Str;
			query_Str = query.getText().toString();
			list.clear();
			getmDataSub(list, query_Str);
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Requests sql "3" for the family id stored under "pid"; the reply arrives as message 1, which
	 * rewrites the cache and both lists.
	 */
	private void getJiaPuRole() {
		Main2Activity.sign=1;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "3");
		params.put("OurFamilyId",
				getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""));
		PostToJson.links(getString(R.string.ip_url) + getString(R.string.oftm),
				params, handler, 1);
	}

	/**
	 * Reads from list rather than mData, so search filtering directly changes which rows appear
	 * and how positions map.
	 */
	class ShowRoleAdapter extends BaseAdapter {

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

			// Inflates a fresh row for every position; convertView is not used.
			View view = inflater.inflate(R.layout.item_role_normal, null);
			TextView tv_to = (TextView) view.findViewById(R.id.tv_to);
			tv_to.setVisibility(View.GONE);

			TextView tv_de = (TextView) view.findViewById(R.id.tv_de);
			// For role "0", tv_de is hidden because the item-click menu handles actions; other
			// users get a "管理" button instead.
			if (getSharedPreferences("sp", MODE_PRIVATE).getString("role", "")
					.equals("0")) {
				tv_de.setVisibility(View.GONE);
			} else {
				tv_de.setText("管理");
				tv_de.setVisibility(View.VISIBLE);

			}
			TextView name = (TextView) view.findViewById(R.id.tv_name);
			TextView username = (TextView) view
					.findViewById(R.id.tv_username);

			// For NickName "Li" and Account "a1", the first line reads "Li(a1)".
			name.setText(list.get(position).get("NickName") + "("
					+ list.get(position).get("Account") + ")");
			username.setText("族谱支系" + list.get(position).get("ReMark")
					+ list.get(position).get("Name") + "(父亲："
					+ list.get(position).get("SuperName") + ")的管理员");
			// Does the same as the admin menu's trace choice. It also records the tapped position
			// in positions.
			tv_de.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					positions = position;
					JpAdapter.showJiaPuMemId=list.get(position).get("OurFamilyTreeId");
					Main2Activity.sign=1;
					ShowRoleActivity.this.finish();
				}
			});

			return view;
		}

	}
	
	void hideSoftKeyboard() {
		// Skips hiding when the window's soft input is already in the hidden state; a focused view
		// is needed to supply the window token.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Appends to target every mData entry whose NickName or Account contains query_Str; an empty
	 * query matches every entry. The added maps are the same objects held in mData.
	 */
	private void getmDataSub(List<HashMap<String, String>> target,
			String query_Str) {
		for (int i = 0; i < mData.size(); i++) {
			// Matching uses String.contains, which is case-sensitive; query "a" matches Account
			// "a1" but not "A1".
			if(mData.get(i).get("NickName").contains(query_Str)||mData.get(i).get("Account").contains(query_Str)){
				HashMap<String, String> map = new HashMap<String, String>();
				map = mData.get(i);
				target.add(map);
			}
		}
	
	}
}

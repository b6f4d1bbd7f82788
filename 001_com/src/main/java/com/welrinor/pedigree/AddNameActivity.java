/*
 * Lets the user pick a family surname from a server list, filter that list by typed characters, or
 * report a surname that is missing. queryNames requests the list, and the reply reaches the
 * handler as message 2, which fills names and keeps a full copy in finalNames. Each text change
 * reruns the filter on the main thread through eChanged. Tapping a normal row returns its name and
 * id with result code 1, while the no-match row opens a feedback dialog whose reply arrives as
 * message 4. onAdd returns the raw typed text with result code 5 instead.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.pedigree.utils.ZHConverter;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNameActivity extends Activity {

	Context context;
	MyProDialog dialog;
	private ListView lv;
	private EditText etSearch;
	/**
	 * names is what the adapter shows and is rewritten by every filter pass. finalNames holds the
	 * full server list so each pass can start over from it.
	 */
	private Map<String, String> map;
	private List<Map<String, String>> names;
	private List<Map<String, String>> finalNames;
	private MyAdapter adapter;
	EditText etfamilyname;
	EditText etintro;
	private String name;
	private String id;

	/**
	 * Each PostToJson call here passes this handler and a code: 1 for the re-list after creating a
	 * name, 2 for the first list, 3 for a create, 4 for feedback. The reply text arrives in
	 * msg.obj, and the progress dialog is dismissed after every case.
	 */
	Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String obj=(String)msg.obj;
			Log.e("TAG", "obj--------------"+obj);
			switch (msg.what) {
			case 1:
				try {
					JSONArray array = new JSONArray(obj);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject jso = array.getJSONObject(i);
							// Searches the fresh list for the row whose name equals the chosen
							// name and takes that row's id.
							if(jso.getString("name").equals(name)){
								id=jso.getString("id");
								break;
							}
							Intent intent = new Intent();
							intent.putExtra("Name", name);
							intent.putExtra("NameId", id);
							setResult(1, intent);
							finish();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case 2:
				if (obj != null) {
					try {
						JSONArray array = new JSONArray(obj);
						if (array.length() > 0) {
							// Both lists are rebuilt only when the reply has at least one row. A
							// null, empty or unparsable reply clears the list view instead.
							finalNames=new ArrayList<Map<String, String>>();
							names=new ArrayList<Map<String, String>>();
							for (int i = 0; i < array.length(); i++) {
								map=new HashMap<String, String>();
								JSONObject jso = array.getJSONObject(i);
								map.put("name", jso.getString("name"));
								map.put("detail", jso.getString("detail"));
								map.put("id",jso.getString("id"));
								names.add(map);
							}
							// finalNames gets its own list holding the same maps, so clearing
							// names while filtering leaves it intact.
							finalNames.addAll(names);
							adapter = new MyAdapter();
							lv.setAdapter(adapter);
						} else {
							lv.setAdapter(null);
						}
					} catch (Exception e) {
						lv.setAdapter(null);
						e.printStackTrace();
					}
				} else {
					lv.setAdapter(null);
				}
				break;
			case 3:
				try {
					
					// A reply containing OK means the name was created. The list is then fetched
					// again under code 1 so the new entry and its id can be found.
					if (obj.contains("OK")) {
						dialog.showDialog();
						 HashMap<String, String> params = new HashMap<String, String>();
						 params.put("type", "list");
						 params.put("index", "0");
						 params.put("size", "1000");
						 PostToJson.links((getString(R.string.ip_url_f)+getString(R.string.nameshandler)),
								 params,handler, 1);
					}
				}catch (NumberFormatException e) {
					Toast.makeText(context,(String)msg.obj ,
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 4:
				// Feedback reply: OK closes the screen, anything else leaves it open with a
				// failure toast.
				if (obj.contains("OK")) {
					Toast.makeText(context, "提交成功！",
							2).show();
					finish();
				} else {
					Toast.makeText(context, "提交失败！",
							2).show();
				}
				break;
			default:
				break;
			}
			dialog.dimissDialog();
		}
	};
	public void handler() {

	}

	public void onBack(View v) {
		finish();
	}

	@SuppressWarnings("unchecked")
	public void onAdd(View v) {
		// Unlike tapping a row, this returns the typed text without checking it against the list,
		// under extra "back".
		String typedName = etSearch.getText().toString().trim();
		if (typedName.equals("")) {
			Toast.makeText(context, "姓氏名称不可为空!", Toast.LENGTH_SHORT).show();

		} else {
			Intent intent = new Intent();
			intent.putExtra("back", typedName);
			setResult(5, intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addname);
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		titletv.setText("家族信息");
		lv = (ListView) findViewById(R.id.lv);
		etSearch = (EditText) findViewById(R.id.etSearch);
		context = this;
		dialog = new MyProDialog(this);
		// The list loads asynchronously. Until it arrives, adapter stays null and eChanged ignores
		// typing.
		queryNames();
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Posting to the handler runs the filter on the main thread after the edit has
				// been applied.
				handler.post(eChanged);

			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long itemId) {
				// The position indexes names, the filtered list the adapter shows, not finalNames.
				name = names.get(position).get("name");
				id=names.get(position).get("id");
				// The no-match row built by getmDataSub contains this text, so tapping it opens
				// the feedback dialog instead of returning a name.
				if (name.contains("反馈")) {
					View view = LayoutInflater.from(context).inflate(
							R.layout.dialog_name, null);
					Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
					Button btn_cancel = (Button) view.findViewById(R.id.btn_cancle);
					final EditText ed_name = (EditText) view
							.findViewById(R.id.ed_name);
					final EditText ed_phone = (EditText) view
							.findViewById(R.id.ed_phone);
					final Dialog feedbackDialog = new Dialog(context, R.style.dialog);
					feedbackDialog.setContentView(view);
					feedbackDialog.setCancelable(false);
					feedbackDialog.show();
					btn_sure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String name = ed_name.getText().toString().trim();
							String phone = ed_phone.getText().toString().trim();
							// Only the name is checked; an empty phone is still sent.
							if (TextUtils.isEmpty(name))
								Toast.makeText(context, "姓氏与联系方式不可为空！",
										Toast.LENGTH_SHORT).show();
							else {
								feedbackDialog.dismiss();
								dialog.showDialog();
								HashMap<String, String> params = new HashMap<String, String>();
								// Feedback carries the saved uuid and username from "sp"
								// preferences along with the typed name and contact.
								params.put("id", getSharedPreferences("sp", MODE_PRIVATE).getString("uuid", ""));
								params.put("detail", name);
								params.put("account",  getSharedPreferences("sp", MODE_PRIVATE).getString("username", ""));
								params.put("contact", phone);
								PostToJson.links((getString(R.string.ip_url_b)
								+ getString(R.string.feedback)),
								params, handler, 4);
							}
						}
					});
					btn_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							feedbackDialog.dismiss();
						}
					});

				} else {
					Intent intent = new Intent();
					intent.putExtra("Name", name);
					intent.putExtra("NameId", id);
					setResult(1, intent);
					finish();
				}
			}
		});
		ChangeSizeUtil.changeView(context, (ViewGroup) findViewById(R.id.regLay));
		ChangeSizeUtil.changeTitleSize(context, titletv);
	}

	/**
	 * Creates a surname on the server, tagged with the user's uuid; the reply comes back as
	 * message 3.
	 */
	private void addNames(String name) {
		 HashMap<String, String> params = new HashMap<String, String>();
		 params.put("type", "create_together");
		 params.put("name", name);
		 params.put("detail", "");
		 params.put("addBy", getSharedPreferences("sp", MODE_PRIVATE).getString("uuid", ""));
		 PostToJson.links((getString(R.string.ip_url_f)+getString(R.string.nameshandler)), params, handler, 3);
	}

	public void queryNames() {
		 dialog.showDialog();
		 HashMap<String, String> params = new HashMap<String, String>();
		 params.put("type", "list");
		 params.put("index", "0");
		 params.put("size", "1000");
		 PostToJson.links((getString(R.string.ip_url_f)+getString(R.string.nameshandler)), params, handler, 2);
	}

	Runnable eChanged = new Runnable() {

		public void run() {
			// the name list has not been loaded yet
			if (adapter == null) {
				return;
			}
			// Each pass restores names from finalNames before filtering, so deleting characters
			// widens the results again.
			String data = etSearch.getText().toString().trim();
			names.clear();
			names.addAll(finalNames);
			if (!data.equals("")) {
				getmDataSub(names, data);
			}
			adapter.notifyDataSetChanged();

		}

	};
	/**
	 * Converts the query with ZHConverter, then keeps each row whose name contains at least one
	 * query character other than 氏. For example, the query 王氏 keeps rows containing 王 and never
	 * matches on 氏 alone. Each row is added once, in list order.
	 */
	private void getmDataSub(List<Map<String, String>> names, String datas) {
		ZHConverter converter = ZHConverter
				.getInstance(1);
		datas = converter.convert(datas);
		List<Map<String, String>> temp = new ArrayList<Map<String, String>>();
		char[] cs = datas.toCharArray();
		for (int i = 0; i < names.size(); i++) {
			for (int j = 0; j < cs.length; j++) {
				if (names.get(i).get("name").contains(cs[j] + ""))
					if(!(cs[j] + "").equals("氏")){
						if (!temp.contains(names.get(i)))
							temp.add(names.get(i));
			}
		}
		}
		// With no match, the list becomes a single feedback row built from the query with 氏
		// appended if it is absent, so 王 yields a row naming 王氏 followed by the feedback prompt.
		names.clear();
		if (temp.size() > 0) {
			names.addAll(temp);
		} else {
			if (!datas.contains("氏"))
				datas += "氏";
			Map<String, String> feedbackRow = new HashMap<String, String>();
			feedbackRow.put("name", "无："+datas + ",点击反馈");
			feedbackRow.put("detail", "");
			names.add(feedbackRow);
		}

	}

	/**
	 * Reads names directly, so whoever changes names must call notifyDataSetChanged, as eChanged
	 * does.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the holder kept in the view tag, and only the name text is
			// bound.
			VollHolder holder;
			if (convertView == null) {
				holder = new VollHolder();
				convertView = View.inflate(AddNameActivity.this, R.layout.item_my, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (VollHolder) convertView.getTag();
			}
			holder.tv_name.setText(names.get(position).get("name"));
			return convertView;
		}
		class VollHolder {
			TextView tv_name, tv_detail;
		}
	}
}

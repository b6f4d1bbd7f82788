/*
 * Shows the family's members so the user can pick one as administrator of the branch passed in as
 * "jp". Existing assignments come from the "JiaPuRole" JSON in shared preferences and are used to
 * label rows and block repeat picks. onCreate starts getStaffData, whose background thread fills
 * list and mData and then sends message 1 to attach the adapter. Typing filters list from mData. A
 * confirmed pick posts an sql "1" request, whose reply arrives as message 2; getJiaPuRole then
 * fetches the role list, and message 3 stores it and closes the screen.
 */
package com.welrinor.jiapu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.jiapu.widget.JpAdapter;
import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.R;
import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：设置支系管理员页面
 *
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class SetRoleActivity extends Activity {
	// Existing branch assignments; each object's Account, Name and SuperName are read here.
	private JSONArray jsonArray;
	// Rows currently shown, filtered by the search text; mData keeps the full unfiltered set, and
	// both hold the same map objects.
	private List<HashMap<String, String>> list;
	private List<HashMap<String, String>> mData;
	// Row built on the last click; message 2 completes it with the server Id and type "1".
	HashMap<String,String> map;
	MyAdadpter myAdadpter;
	private LayoutInflater mInflater;
	TextView tv;
	EditText query;
	ImageButton clearSearch;
	String role;
	JiaPuMember jp;
	ListView lv;
	// Index in list of the last clicked row; message 2 removes the row at this index.
	int positions;
	//下面为搜索控件的输入
	private InputMethodManager inputMethodManager;
	// Runs on the main thread, so list and adapter updates are safe here. Codes: 1 data loaded, 2
	// set-role reply, 3 refreshed role list, 4 load failure; obj is null for the empty messages.
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str = (String) msg.obj;
			switch (msg.what) {
			case 1:
				myAdadpter = new MyAdadpter();
				lv.setAdapter(myAdadpter);
				break;
			case 2:
				try {
					// The reply must parse as an integer; anything non-numeric throws and shows it
					// in the toast, while zero or less does nothing.
					if (Integer.parseInt(str) > 0) {
						map.put("Id", str);
			        	map.put("type", "1");
			        	RoleActivity.lists.add(map);
			        	// The row moves to the end with type "1", so the adapter now draws it as
			        	// an assigned administrator.
			        	list.remove(positions);
			        	list.add(map);
			        	myAdadpter.notifyDataSetChanged();
			        	getJiaPuRole();
					}
				} catch (Exception e) {
					Toast.makeText(SetRoleActivity.this, "设置失败：" + str, 2).show();
				}
				break;
			case 3:
				// Counted only after the refreshed role list arrives; the click handler caps this
				// at 8.
				RoleActivity.size++;
				// The raw reply replaces the stored JSON that onCreate parses next time.
				SetRoleActivity.this.getSharedPreferences("sp", MODE_PRIVATE).edit().putString("JiaPuRole", str).commit();
				SetRoleActivity.this.finish();
				break;
			case 4:
				Toast.makeText(SetRoleActivity.this, "获取数据失败", 2).show();
				break;
			default:
				break;
			}
		}

		};

		// Appends each mData row whose NickName or Account contains query as a substring; e.g.
		// "li" matches NickName "Lili" or Account "li01", and an empty query matches every row.
		// The rows themselves are added, not copies.
		private void getmDataSub(List<HashMap<String, String>> target,String query) {
			for (int i = 0; i < mData.size(); i++) {
				Log.e("TAG", "333333");
				if (mData.get(i).get("NickName").contains(query)||mData.get(i).get("Account").contains(query)) {
					HashMap<String, String> map = new HashMap<>();
					map = mData.get(i);
					Log.e("TAG", "4444444");
					target.add(map);
				}
			}
		}
		// Marks shared screens for refresh, then requests the family's role list (sql "3"); the
		// reply comes back as message 3.
		private void getJiaPuRole(){
			Main2Activity.sign = 1;//同时刷新有Main2Activity数据展示的页面
			JpAdapter.showJiaPuMemId =jp. ID;
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("sql", "3");
			maps.put("OurFamilyId", SetRoleActivity.this
					.getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""));
			PostToJson.links(getString(R.string.ip_url)
					+ getString(R.string.oftm), maps, handler, 3);
		}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.activity_setrole);
	mInflater = LayoutInflater.from(this);
	role = SetRoleActivity.this
			.getSharedPreferences("sp",MODE_PRIVATE)
			.getString("JiaPuRole", "");
	inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	// Empty or unparseable stored JSON gives an empty array, so nobody counts as an existing
	// administrator.
	if(!role.equals("")){
		try {
			 jsonArray = new JSONArray(role);
		} catch (JSONException e) {
			 jsonArray = new JSONArray();
			e.printStackTrace();
		}
	}else{
		 jsonArray = new JSONArray();
	}
	
	//拿到跳转传过来的参数
	jp = (JiaPuMember) this.getIntent().getExtras().get("jp");
	//设置提示
	tv = ((TextView) findViewById(R.id.tv));
	// jp comes from the "jp" intent extra; without it the reads above throw.
	tv.setText("请选择下列家族成员为\"" + jp.getName() + "\"支系的管理员");
	lv = (ListView) findViewById(R.id.lv);
	// 获取自己家族的所有成员信息
	getStaffData();

  	 query = (EditText) findViewById(R.id.ed_query);
     query.setHint(R.string.search);
     clearSearch = (ImageButton) findViewById(R.id.search_clear);
     //判别键盘上按键的改变
	  query.addTextChangedListener(new TextWatcher() {
      /**
       * 搜索框内容改变时，切换清除按钮并重新过滤列表
       *
       */
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) { 
          if (s.length() > 0) {
        	  clearSearch.setVisibility(View.VISIBLE);
          } else {
        	  clearSearch.setVisibility(View.INVISIBLE);
          }
          // Filtering is posted to run later on the main thread rather than inside the text
          // callback.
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
  		// Clearing the text also fires onTextChanged; the list is refilled from mData here
  		// directly as well.
  		query.getText().clear();
  		if (myAdadpter != null) {
  			list.clear();
  			list.addAll(mData);
			myAdadpter.notifyDataSetChanged();
  		}
  		//下面是软键盘的控制
  		hideSoftKeyboard();// 如果当前软键盘没有隐藏，则隐藏
  	}
    });
     
     lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            	positions = position;
            	final String name = list.get(position).get("NickName");
            	// Blocks accounts that already appear in any stored assignment, matched by
            	// Account.
            	if(jsonArray.length()>0){
            		for (int i = 0; i < jsonArray.length(); i++) {
            			try {
							if(((JSONObject) jsonArray.get(i)).getString("Account").equals(list.get(position).get("Account"))){
								new AlertDialog.Builder(SetRoleActivity.this)
								.setTitle("提示")
								.setMessage("该账号已是图谱某支系管理员，不可再次设置")
								.setPositiveButton("确定", null)
								.create()
								.show();	
            					return;
							}	
            			} catch (JSONException e) {
							e.printStackTrace();
            			}
					}
            	}
            	// The count limit is checked after the duplicate check, so a duplicate gets the
            	// dialog, not this toast.
            	if(RoleActivity.size >= 8){//限制管理员的总数量不可超过8名
            		Toast.makeText(SetRoleActivity.this, "该支系管理员已达最多数量，请删除后再设置！", 2).show();
					return;
            	}
				// Built before confirmation; a cancelled dialog leaves it unused until the next
				// click replaces it.
				map = new HashMap<String, String>();
				map.put("Account", list.get(position).get("Account"));
				map.put("NickName", list.get(position).get("NickName"));
				map.put("Name", jp.getName());
				map.put("SuperName", "");
				new AlertDialog.Builder(SetRoleActivity.this)
						.setTitle("提示")
						.setMessage("是否设置"+name+"为"+jp.getName()+"分支管理员")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										HashMap<String, String> maps = new HashMap<String, String>();
										maps.put("sql", "1");
										// The row is read when "确定" is pressed, from whatever list
										// holds at that position then.
										maps.put("MemberShipsId", list.get(position).get("MemberShipID"));
										maps.put("OurFamilyTreeId",jp.getID());
										maps.put("OurFamilyId", SetRoleActivity.this.getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""));
										PostToJson.links(getString(R.string.ip_url)
													+ getString(R.string.oftm), maps, handler, 2);
									}
								}).setNegativeButton("取消", null).create().show();
			}
		});
}
// Hides the keyboard for the focused view unless the window's soft input mode is already the
// hidden state.
void hideSoftKeyboard() {
	if (SetRoleActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
		if (SetRoleActivity.this.getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(
					SetRoleActivity.this.getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
	Runnable eChanged = new Runnable() {
		
		@Override
		public void run() {
			Log.e("TAG", "22222" );
			String queryText = query.getText().toString();
			// Before the data arrives, list is still null, so filtering is skipped.
			if (myAdadpter == null) return;
			list.clear();
		  	getmDataSub(list,queryText);
			Log.e("TAG", "55555");
			myAdadpter.notifyDataSetChanged();		
		}
	};
	/**
	 * 获取当前用户家族的所有成员
	 */
	public void getStaffData() {
		// The network call runs off the main thread; results reach the UI only through handler
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray jarray;
					String url = getString(R.string.ip_url)
							+ getString(R.string.ourmember);
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "3");
					params.put("OurFamilyId", getSharedPreferences("sp",
							MODE_PRIVATE).getString("pid", ""));
					String result = PostToJson.sendPostRequest(url, params,
							"UTF-8");
					// 将需要展示数据的ListView数据源定义为全局变量
					list = new ArrayList<HashMap<String, String>>();
					// 原始数据
					mData = new ArrayList<HashMap<String, String>>();
					JSONObject jso;
					HashMap<String, String> map;
					jarray = new JSONArray(result);
					if (jarray.length() != 0) {
						for (int i = 0; i < jarray.length(); i++) {
							jso = jarray.getJSONObject(i);
							map = new HashMap<String, String>();
							map.put("type", "0");
							// Members whose Role is "0" are not listed; every listed row starts as
							// type "0".
							if(!jso.getString("Role").equals("0")){//跳过Role为0的成员
							map.put("OurFamilyId", jso.getString("OurFamilyId"));
							map.put("MemberShipID",jso.getString("MemberShipID"));
							map.put("Name", jso.getString("Name"));
							map.put("AddOn", jso.getString("AddOn"));
							map.put("Role", jso.getString("Role"));
							map.put("Account", jso.getString("Account"));
							map.put("NickName", jso.getString("NickName"));
							list.add(map);
							mData.add(map);
							}
						}
					}
					// Any failure above sends message 4 instead, so no adapter is attached.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	// Reads list directly, so every change to list must be followed by notifyDataSetChanged on the
	// main thread.
	class MyAdadpter extends BaseAdapter {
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
		public int getItemViewType(int position) {
			// Type "0" rows are ordinary members; type "1" rows were assigned during this visit.
			return list.get(position).get("type").equals("0")?0:1;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, so a recycled view only gets reused for a row of the same type.
			return 2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent, so the item layout's root layout parameters are not
				// applied.
				convertView = mInflater.inflate(R.layout.item_setrole, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.username = (TextView) convertView.findViewById(R.id.tv_username);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).get("NickName") + "(" + list.get(position).get("Account") + ")");
			String roleText = "该账号尚未设置为图谱管理员";
			switch (getItemViewType(position)) {
			case 0://众多家族成员中未是管理员
				// Scans the whole array; if an account appears more than once, the last match sets
				// the text.
				if(jsonArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
        			try {
						if(((JSONObject) jsonArray.get(i)).getString("Account").equals(list.get(position).get("Account"))){
							roleText = "该账号是族谱支系为"+((JSONObject) jsonArray.get(i)).getString("Name")+"(父亲："+((JSONObject) jsonArray.get(i)).getString("SuperName")+")的管理员";
        				}	
        			} catch (JSONException e) {
						// A malformed entry ends the scan and shows whatever text had been built
						// so far.
						holder.username.setText(roleText);
						e.printStackTrace();
        				return convertView;
        			}
							}
				}
				holder.username.setText(roleText);
				break;
			case 1://已设置为管理员的人员
				// Name here is jp.getName(), set when the row was picked.
				roleText = "该账号是族谱支系为"+list.get(position).get("Name")+"的管理员";
				holder.username.setText(roleText);
				break;

			default:
				break;
			}
			return convertView;
		}

		class ViewHolder {
			public TextView name;
			public TextView username;
		}
	}
}

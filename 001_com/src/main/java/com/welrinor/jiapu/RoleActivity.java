/*
 * Lists the administrators of one family-tree branch and lets a role "0" user delete them or open
 * SetRoleActivity to add one. onCreate reads the member jp and its role list, then getStaffData
 * fetches the family's members on a worker thread, saves the "0"-role member in preference R0, and
 * posts what 2. The handler builds lists with that holder first, followed by jp's role entries,
 * and attaches RoleAdapter. A delete posts sql 2, and on "删除成功" removes the row, lowers the static
 * size and refreshes the JiaPuRole preference via getJiaPuRole (what 3).
 */
package com.welrinor.jiapu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.hx.used.User;

import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.jiapu.widget.JpAdapter;
import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.PinyinUtils;
import com.welrinor.util.PostToJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleActivity extends Activity {
	TextView tv_add;
	ListView lv_role;
	JiaPuMember jp;
	/**
	 * jp's role entries; the what 2 case appends them after the holder row.
	 */
	List<HashMap<String,String>> list;
	/**
	 * Static count of jp's role entries, checked against 8 in onClick and lowered after each
	 * successful delete.
	 */
	public static int size=0;
	LayoutInflater inflater;
	RoleAdapter adapter;
	/**
	 * Static rows shown by RoleAdapter, rebuilt empty in each onCreate; index 0 is the holder row
	 * once R0 parses.
	 */
	public static List<HashMap<String,String>> lists;
	String role;
	HashMap<String,String> maps;
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String str=(String)msg.obj;
			switch(msg.what){
			case 1:
				if(str.equals("删除成功")){
					// positions is the index saved when the delete button was tapped.
					lists.remove(positions);
					adapter.notifyDataSetChanged();
					size--;
					getJiaPuRole();
					Toast.makeText(RoleActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(RoleActivity.this, str, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2://获取用户信息
				// R0 holds "nick&&&account"; both the holder row and jp's entries are added only
				// when the split gives exactly two parts, otherwise lists stays empty.
				String UserName=getSharedPreferences("sp", Context.MODE_PRIVATE).getString("R0", "");
		        String arrName[]=UserName.split("&&&");
		        if(arrName.length==2){
		        	maps=new HashMap<String,String>();
		        	maps.put("Account", arrName[1]);
			        maps.put("NickName", arrName[0]);
			        // Empty Name and SuperName mark the holder row, which the adapter labels 家族族长
			        // and shows without a delete button.
			        maps.put("Name", "");
			        maps.put("SuperName", "");
			        lists.add(maps);
			        lists.addAll(list);
		        }
				adapter=new RoleAdapter();
				lv_role.setAdapter(adapter);
				break;
			case 3:
				// 把数据存入
				getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("JiaPuRole", str).commit();
				break;
			case 99:
				// 把数据存入
				getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("JiaPuRole", "").commit();
				break;
			}
		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role);
		lists=new ArrayList<HashMap<String,String>>();
		// Defaults to "2" here; only "0" enables the delete buttons in RoleAdapter and the add
		// link below.
		role=getSharedPreferences("sp", Context.MODE_PRIVATE).getString("role", "2");
		inflater=LayoutInflater.from(this);
		jp=(JiaPuMember)getIntent().getExtras().get("jp");
		list=jp.getRoleId();
		size=list.size();
		tv_add=(TextView)findViewById(R.id.tv_add);
		lv_role=(ListView)findViewById(R.id.lv_role);
		if(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("role", "").equals("0")){
			tv_add.setVisibility(View.VISIBLE);
		}else {
			tv_add.setVisibility(View.GONE);
		}
		getStaffData();
		
		
	}
	public void onClick(View v){
		// The limit counts only jp's role entries held in size, not the holder row in lists; e.g.
		// 8 entries block adding.
		if(size >= 8){
			Toast.makeText(this, "该支系管理员已达最多数量，请删除后再设置！", 2).show();
		}else{
			startActivityForResult(new Intent(this,SetRoleActivity.class).putExtra("jp", jp),0);	
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only redraws the current lists; nothing is fetched again here.
		if(requestCode==0&&adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	public void getStaffData(){
		
		// The request runs off the main thread; processContactsAndGroups then posts what 2 to the
		// handler, which was created on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String urlPath = getString(R.string.ip_url)
							+ getString(R.string.ourmember);
                        
					// 封装查询信息
					Map<String, String> params = new HashMap<String, String>();
					params.put("sql", "3");
					params.put("OurFamilyId",getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", "") );
					

					String str = PostToJson.sendPostRequest(urlPath, params,"UTF-8");
				 List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				 HashMap<String, String> map = null;
				  JSONArray jarray = new JSONArray(str);
				 // An empty reply yields an empty list, and what 2 is still sent.
				 if (jarray.length()!=0) {
	                  for (int i = 0; i < jarray.length(); i++) {
					  JSONObject jso = jarray.getJSONObject(i);
					  map = new HashMap<String, String>();
					   map.put("OurFamilyId", jso.getString("OurFamilyId"));
					   map.put("MemberShipID", jso.getString("MemberShipID"));
					   map.put("Name", jso.getString("Name"));
					   map.put("AddOn", jso.getString("AddOn"));
					   map.put("Role", jso.getString("Role"));
					   map.put("Account", jso.getString("Account"));
					   map.put("NickName", jso.getString("NickName"));
					   list.add(map);
				    }
                }
				 
				 processContactsAndGroups(list);
				} catch (Exception e) {
					e.printStackTrace();
			    }
				
			}

		}).start();
	}
   /**
    * A member with an empty NickName falls back to its Account; each member whose Role ends with
    * "0" writes "nick&&&account" to R0, so a later match overwrites an earlier one.
    */
   private void processContactsAndGroups(List<HashMap<String, String>> namelist) {
       Map<String, User> userlist = new HashMap<String, User>();
       if(namelist.size()>0){
       for (int i=0;i<namelist.size();i++) {
           
           String gname=namelist.get(i).get("NickName");
           String username=namelist.get(i).get("Account");
           if(gname.equals(""))
           	gname=namelist.get(i).get("Account");
           User user = new User();
           user.setUsername(username);
           user.setAvatar(namelist.get(i).get("Role"));//这里临时将头像作为角色标识符传过来
           user.setNick(gname);
           String headerName=null;//拼音
           // Header is the uppercased first letter of the pinyin of the display name.
           headerName = PinyinUtils.getFirstSpell(gname).toUpperCase();
           user.setHeader(headerName.charAt(0)+"");
           userlist.put(username, user);
           if(namelist.get(i).get("Role").endsWith("0")){
           	getSharedPreferences("sp", MODE_PRIVATE).edit().putString("R0", gname+"&&&"+username).commit();
           }
       }
    }
    
       // Sent whether or not any member was found.
       handler.sendEmptyMessage(2);
   }
	/**
	 * Set on each delete tap and read when the success reply arrives.
	 */
	int positions;
	class RoleAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			View view=inflater.inflate(R.layout.item_role_normal, null);
			TextView tv_to=(TextView)view.findViewById(R.id.tv_to);
			tv_to.setVisibility(View.GONE);
			TextView tv_de=(TextView)view.findViewById(R.id.tv_de);
			TextView name=(TextView)view.findViewById(R.id.tv_name);
			TextView username=(TextView)view.findViewById(R.id.tv_username);
			name.setText(lists.get(position).get("NickName")+"("+lists.get(position).get("Account")+")");
			if(lists.get(position).get("SuperName").equals("")){
				username.setText("族谱支系"+lists.get(position).get("Name")+"的管理员");
			}else {
				username.setText("族谱支系"+lists.get(position).get("Name")+"(父亲："+lists.get(position).get("SuperName")+")的管理员");
			}
			// The holder row overrides the branch label set above.
			if(lists.get(position).get("SuperName").equals("") && lists.get(position).get("Name").equals("")){
				username.setText("家族族长");
			}
			if(role.equals("0")){
				tv_de.setVisibility(View.VISIBLE);
				tv_to.setVisibility(View.GONE);
				if(lists.get(position).get("SuperName").equals("") && lists.get(position).get("Name").equals("")){
					tv_de.setVisibility(View.GONE);
				}
			}else {
				
				tv_de.setVisibility(View.GONE);
				tv_to.setVisibility(View.VISIBLE);
			}
			tv_de.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					positions=position;
					new AlertDialog.Builder(RoleActivity.this)
					.setTitle("提示")
					.setMessage("确定删除支系管理员吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					 @Override
					 public void onClick(DialogInterface dialog,int which) {
						 HashMap<String, String> params=new HashMap<String, String>();
							params.put("sql","2");
							// "Id" comes from jp's role entries; the holder row, which has no Id,
							// hides this button.
							params.put("Id", lists.get(position).get("Id"));
							PostToJson.links(getString(R.string.ip_url)+getString(R.string.oftm),params,handler,1);
					 }
				 }).setNegativeButton("取消", null).create().show();
				}
				
			});
			tv_to.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
				}
				
			});
			// Hidden again after the role check, so tv_to never shows.
			tv_to.setVisibility(View.GONE);
			return view;
		}
		
	}
	
	/***
	 * 获取角色
	 */
	private void getJiaPuRole() {
		
		// Sets static values on Main2Activity and JpAdapter before the refetch, with jp.ID as the
		// member ID.
		Main2Activity.sign=1;
		JpAdapter.showJiaPuMemId=jp.ID;//家谱成员的ID
		 HashMap<String, String> params=new HashMap<String, String>();
			params.put("sql","3");
			params.put("OurFamilyId", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", ""));		
			// The reply arrives as what 3 and is saved under JiaPuRole.
			PostToJson.links(getString(R.string.ip_url)+getString(R.string.oftm),params,handler,3);
		}
	

}

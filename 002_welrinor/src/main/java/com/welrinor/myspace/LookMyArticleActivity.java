/*
 * Shows one article passed in by the launching Intent as a serialized map, rendering its HTML body
 * in a WebView and loading up to ten comments when its reply count is not "0". The title-bar menu
 * can open an editor, flip the article's sharing state or delete it, and a text field posts a new
 * comment. Every request goes through PostToJson.links with this activity's handler and a numeric
 * code, and the handler's switch picks what to do with the reply by that code. datamap is filled
 * in onCreate and read by every later request, so nothing else may run before it is set.
 */
package com.welrinor.myspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

/**
 * 家天下-我的列表-单条 查看详情
 * */
public class LookMyArticleActivity extends Activity {

	Context context;
	TextView tv1,tv2,tv3,et2;
	EditText et_name,etcom;	
	WebView wv;
	HashMap<String, String> datamap;
	ListView lv;
	MyProDialog dialog;
	
	/**
	 * Dispatches replies by the code each request passed: 1 is the comment list JSON, 2 and 3 show
	 * the reply as a toast, and 3 and 4 close the screen when the reply text equals "10000".
	 */
	Handler handler=new MyHandler(this){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Log.i("SpaceLog", "进入handler--------------"+msg.what+"--obj="+msg.obj);
			switch (msg.what) {
			case 1://list
				setLv((String)msg.obj);
				break;
			case 2:
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 3://编辑-传回
				Toast.makeText(context, (String)msg.obj,Toast.LENGTH_SHORT).show();
				if ( ((String)msg.obj).equals("10000")) {
					finish();
				}
				break;
			case 4:
				
				if ( ((String)msg.obj).equals("10000")) {
					finish();
				}
				break;
			}
			// Runs for every code, so each showDialog before a request is closed once its reply
			// arrives.
			dialog.dimissDialog();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookmyarticle);
		context=this;
		dialog=new MyProDialog(context);
		
		TextView 
		titletv=(TextView) findViewById(R.id.title_tv),
		leftTv=(TextView) findViewById(R.id.title_left),
		rightTv=(TextView) findViewById(R.id.title_right);
		tv1=(TextView) findViewById(R.id.tv1);
		tv2=(TextView) findViewById(R.id.tv2);
		tv3=(TextView) findViewById(R.id.tv3);
		lv=(ListView) findViewById(R.id.lv);
		wv=(WebView) findViewById(R.id.wv);
		WebSettings settings = wv.getSettings();  
	    wv.setInitialScale(0);//加载进来后，窗口缩放比例  
	    settings.setBuiltInZoomControls(true);//支持放大和缩小功能  
		settings.setJavaScriptEnabled(true);//支持js  
		etcom=(EditText) findViewById(R.id.comet);
		
		titletv.setText(getIntent().getStringExtra("str"));
		// The caller must supply a map with Title, NickName, AddOn, Contents, ReplyCount, ID and
		// IsShare, because these lookups and the later equals calls are made on its values without
		// null checks.
		datamap=(HashMap<String, String>) getIntent().getSerializableExtra("map");
		tv1.setText(datamap.get("Title"));
		tv2.setText("作者:"+datamap.get("NickName")+" ");
		tv3.setText(datamap.get("AddOn"));
		// A null base URL makes the Contents string load as an HTML page in UTF-8 with no origin
		// for relative links.
		wv.loadDataWithBaseURL(null, datamap.get("Contents"), "text/html", "utf-8", null);
		
		leftTv.setText("返回");
		rightTv.setBackgroundResource(R.drawable.btn_edit);
		
		// With ReplyCount "0" no list request is sent, so the progress dialog never appears and
		// the list stays empty.
		if (!datamap.get("ReplyCount").equals("0")) {
			query();
		}
	}
	
	public void add(){
		dialog.showDialog();
		
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("type", getIntent().getStringExtra("str"));
		
		// The uuid was saved under "sp" by MainActivity; if it is missing, an empty string is
		// sent.
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		
		PostToJson.links(getString(R.string.edit_article), params, handler, 2);
	}
	
	public void edit(){
		dialog.showDialog();
		
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("type", "edit");
		params.put("title", tv1.getText().toString().trim());
		params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		params.put("id", getIntent().getStringExtra("id"));
		
		PostToJson.links(getString(R.string.article), params, handler, 3);
	}
	
	public void query(){//列表
		dialog.showDialog();
		
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("id", datamap.get("ID"));
		params.put("type", "list");
		// Asks for the first page only: index 0, ten comments.
		params.put("index", "0");
		params.put("size", "10");
		
		PostToJson.links(getString(R.string.comment_list), params, handler, 1);
	}
	
	public void comment(View v){//评论
		// Only an exactly empty field is rejected, so text made of spaces is still posted.
		if (etcom.getText().toString().equals("")) {
			Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
		}else {
			dialog.showDialog();
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("type", "reply");
			params.put("subjectid", datamap.get("ID"));
			params.put("content", etcom.getText().toString());
			params.put("userid", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
			// Reuses code 3, so the server's reply is shown as a toast and a "10000" reply closes
			// this screen.
			PostToJson.links(getString(R.string.home_list), params, handler, 3);
		}
	}
	
	/**
	 * Turns the "Discuss" array into one map per comment for a SimpleAdapter; a JSONException
	 * leaves the list as it was.
	 */
	public void setLv(String obj){
		try {
			JSONArray jsa=new JSONObject(obj).getJSONArray("Discuss");
			List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
			for (int i = 0; i <jsa.length(); i++) {
				JSONObject jso=jsa.getJSONObject(i);
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("ID",jso.getString("ID"));
				map.put("AddOn",jso.getString("AddOn"));
				map.put("AddBy",jso.getString("AddBy").substring(0,5));
				// UserView holds a nested JSON object as a string, so it is parsed a second time
				// to reach NickName.
				JSONObject jsouser=new JSONObject(jso.getString("UserView"));
				map.put("NickName",jsouser.getString("NickName"));
				
				map.put("SubjectID",jso.getString("SubjectID"));
				map.put("Contents",jso.getString("Contents"));
				list.add(map);
			}
			Log.i("SpaceLog", "-----------111");
			// Only NickName, AddOn and Contents are bound to the row views; the other keys stay in
			// the maps but are not displayed.
			lv.setAdapter(new SimpleAdapter(context, list,
					R.layout.commentitem,
					new String[]{"NickName","AddOn","Contents"}, 
					new int[]{R.id.clvuser,R.id.clvtime,R.id.clvcomment}));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void handler(){
		
	}
	
	public void onClick(View v){
	}
	
	public void onTitle(View v){
		if (v.getId()==R.id.title_left) {
			finish();
		}else {
			// The second menu item reads as unshare when IsShare is "True", matching the value
			// that the branch below sends.
			String[] strs={"修改","共享","删除"};
			if (datamap.get("IsShare").equals("True")) {
				strs=new String[]{"修改","取消共享","删除"};
			}
			new AlertDialog.Builder(LookMyArticleActivity.this)
			.setItems(strs, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which==0) {
						// Request code 1 pairs with onActivityResult, which closes this screen
						// when the editor returns result code 1.
						startActivityForResult(new Intent(context, EditMyArticleActivity.class)
						.putExtra("str", getIntent().getStringExtra("str"))
						.putExtra("map", datamap),1);
					}else  if (which==1) {
						LookMyArticleActivity.this.dialog.showDialog();
						HashMap<String, String> params=new HashMap<String, String>();
						params.put("id", datamap.get("ID"));
						// Sends the opposite of the current state: "True" becomes "false" and
						// anything else becomes "true".
						if (datamap.get("IsShare").equals("True")) {
							params.put("isshared", "false");
						}else {
							params.put("isshared", "true");
						}
						params.put("type", "isshared");
						// Code 4 closes the screen without a toast when the reply is "10000".
						PostToJson.links(getString(R.string.article), params, handler, 4);
					}else {
						new AlertDialog.Builder(context)
						.setTitle("提示信息").setMessage("确认删除吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {//确认
								LookMyArticleActivity.this.dialog.showDialog();
								HashMap<String, String> params=new HashMap<String, String>();
								params.put("id", datamap.get("ID"));
								params.put("type", "delete");
								PostToJson.links(getString(R.string.article), params, handler, 4);
							}
						})
						.setNegativeButton("取消", null).create().show();
					}						
				}
			}).create().show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 1, so the editor returning any other result keeps this screen open.
		if (requestCode==1 && resultCode==1) {
			finish();
		}
	}
}

/*
 * Shows one member's profile and sends edits to the server. With a "username" intent extra it
 * shows another family member or friend read-only; otherwise it shows the signed-in user's own
 * profile, keyed by the "uuid" preference. Most reads and writes go through PostToJson.links with
 * a "sql" code in the map and a request number, and the handler's switch reads that number as
 * msg.what to decide how to apply the reply. The own-profile save instead posts directly with
 * HttpUtils and handles the reply in its callback. The fields nick, weixinun and membershipid
 * carry values from the request side to the reply side, and the password fields exist only after
 * onReset has built the password dialog.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyDateSpinner;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.SetSpinner;
import com.welrinor.util.StaticString;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends Activity {
	Button set;
	/**
	 * et1 shows the nickname, et2 the account name, et_name the name shown among family members,
	 * and et9 the role label that setBtn sets and reply 4 toggles.
	 */
	TextView et1,et_name,et2,et9;
	/**
	 * et3, et6, et7 and et8 hold name, address, phone and QQ; replies 1 and 9 fill them, and
	 * onConfirm reads them.
	 */
	EditText et3,et6,et7,et8;
	/**
	 * Sex selector whose item order must match the array given to SetSpinner in onCreate, because
	 * replies 1 and 9 select index 1 only for the female value.
	 */
	Spinner et4;
	MyDateSpinner et5;
	Context context;
	/**
	 * nick holds the last text entered in onEdit or onEdi so that replies 5 and 7 can display it;
	 * weixinun keeps the WxAppUn value from the loaded profile so onConfirm can send it back,
	 * since no input edits it.
	 */
	String nick,weixinun;
	MyProDialog dialog;
	/**
	 * childdialog, oldPassword and newPassword are assigned only in editPassword, so onEditCancel
	 * and onEditConfirm depend on onReset having run first.
	 */
	Dialog childdialog;
	EditText oldPassword;
	EditText newPassword;
	/**
	 * Set from the intent when viewing another member; onEdi sends it in place of the user's own
	 * uuid.
	 */
	String membershipid;
	// msg.what is the request code passed to PostToJson.links
	Handler handler=new MyHandler(this){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------"+msg.what);
			String result=(String) msg.obj;
			JSONObject jso = null;
			switch(msg.what){
			case 1:
				try {
					// Reply 1 answers query(), and the first array element is the user's own
					// profile.
					JSONArray ja=new JSONArray(result);
					jso=ja.getJSONObject(0);
					et3.setText(jso.getString("Name"));
					weixinun=jso.getString("WxAppUn");
					// An empty BirthDay is passed on unchanged; otherwise the text is cut at index
					// (first colon − 1) before it reaches the date control.
					if(jso.getString("BirthDay").equals("")){
						et5.setText(PersonActivity.this, jso.getString("BirthDay"));
					}else{
						et5.setText(PersonActivity.this, jso.getString("BirthDay").substring(0,jso.getString("BirthDay").indexOf(":")-1));
					}
					
					et6.setText(jso.getString("Address"));
					et7.setText(jso.getString("Tel"));
					et8.setText(jso.getString("QQ"));
					if(jso.getString("Sex").equals("女")){
						et4.setSelection(1);
					}else{
						et4.setSelection(0);
					}
					// Once the profile is filled in, a second request (sql 11 with the own uuid)
					// fetches the family display name, which returns as code 8.
					dialog.showDialog();
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("sql", "11");
					map.put("MemberShipID",getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
					PostToJson.links(getString(R.string.ip_url)+getString(R.string.ourmember), map, handler, 8);	
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(context,result, Toast.LENGTH_SHORT).show();
				break;
			// Codes 3 to 7 show the server text as a toast and run their follow-up only when the
			// text equals the exact success string, so any other wording skips the follow-up.
			case 3:
				Toast.makeText(context,result, Toast.LENGTH_SHORT).show();
				// A removal started from onTitle closes the screen when it succeeds.
				if(result.equals("删除成功")){
					finish();
				}
				break;
			case 4:
				Toast.makeText(context,result, Toast.LENGTH_SHORT).show();
				if(result.equals("更新成功")){
					// Reply to onClick: the button text and role label swap, so the button again
					// offers the opposite of the new role.
					if(set.getText().equals("设置为普通成员")){
						set.setText("设置为管理员");
						et9.setText("普通成员");
					}else{
						set.setText("设置为普通成员");
						et9.setText("管理员");
					}
					
				}
				break;
			case 5:
				Toast.makeText(context,result, Toast.LENGTH_SHORT).show();
				if(result.equals("更新成功")){
					et1.setText(nick);
					// The new nickname is also stored under "nickname", which onCreate reads when
					// showing the own profile.
					SharedPreferences sp=getSharedPreferences("sp", Context.MODE_PRIVATE);
					SharedPreferences.Editor e=sp.edit();
					e.putString("nickname", nick);
					e.commit();
				}
				break;
			case 6:
				Toast.makeText(context,result, Toast.LENGTH_SHORT).show();
				if(result.equals("更新成功")){
					// Result code 6 tells the calling screen that the password changed before this
					// screen closes.
					setResult(6);
					finish();
				}
				break;
			case 7:
				Toast.makeText(context,result, Toast.LENGTH_SHORT).show();
				if(result.equals("更新成功")){
					et_name.setText(nick);
				}
				break;
			case 8:
				// Reply 8 carries the family display name that reply 1 requested.
				try {
					JSONArray ja=new JSONArray(result);
					jso=ja.getJSONObject(0);
					et_name.setText(jso.getString("Name"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 9:
				try {
					// Reply 9 answers query2 with the same fields as reply 1 but starts no
					// follow-up request.
					JSONArray ja=new JSONArray(result);
					jso=ja.getJSONObject(0);
					et3.setText(jso.getString("Name"));
					weixinun=jso.getString("WxAppUn");
					if(jso.getString("BirthDay").equals("")){
						et5.setText(PersonActivity.this, jso.getString("BirthDay"));
					}else{
						et5.setText(PersonActivity.this, jso.getString("BirthDay").substring(0,jso.getString("BirthDay").indexOf(":")-1));
					}
					
					et6.setText(jso.getString("Address"));
					et7.setText(jso.getString("Tel"));
					et8.setText(jso.getString("QQ"));
					if(jso.getString("Sex").equals("女")){
						et4.setSelection(1);
					}else{
						et4.setSelection(0);
					}	
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
			// Runs after every case and closes the progress dialog.
			dialog.dimissDialog();
		}

		};
		
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void handler() {
	
	}
	
	/**
	 * Toggles the viewed member's role. The button text names the role to grant, so "set as admin"
	 * sends Role 1 and the other text sends Role 2, the same codes setBtn uses; the reply arrives
	 * as code 4.
	 */
	public void onClick(View v){
		
		dialog.showDialog();
		HashMap<String, String> map=new HashMap<String, String>();
		if(set.getText().equals("设置为管理员")){
			map.put("Role", "1");
		}else{
			map.put("Role", "2");
		}
		
		map.put("sql", "8");
		map.put("AccountA",getIntent().getStringExtra("username"));
		PostToJson.links(getResources().getString(R.string.ip_url)+getResources().getString(R.string.ourmember), map, handler, 4);	
		
	}
	
	public void onConfirm(View v) {
		// When viewing someone else there is nothing to save, so the button, relabelled in
		// onCreate, only closes the screen.
		if(getIntent().hasExtra("username")){
			finish();
		}else{
			dialog.showDialog();
			// Saves the own profile with sql 2. The server text is toasted as it arrives, and any
			// transport failure shows a fixed failure message instead.
			RequestParams params = new RequestParams();
			params.addBodyParameter("sql", "2");
			params.addBodyParameter("Name", et3.getText().toString().trim());
			params.addBodyParameter("Sex", et4.getSelectedItem().toString());
			params.addBodyParameter("BirthDay", et5.getText().toString().trim());
			params.addBodyParameter("Address", et6.getText().toString().trim());
			params.addBodyParameter("QQ", et8.getText().toString().trim());
			params.addBodyParameter("Tel", et7.getText().toString().trim());
			params.addBodyParameter("WxAppUn", weixinun);
			// The key here is MemberShipsID, as in query(), while the ourmember requests use
			// MemberShipID.
			params.addBodyParameter("MemberShipsID", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, getString(R.string.ip_url)+getString(R.string.information), params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Toast.makeText(context, responseInfo.result, Toast.LENGTH_SHORT).show();
					dialog.dimissDialog();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
					dialog.dimissDialog();
				}
			});
		}
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person);
		context=PersonActivity.this;
		dialog=new MyProDialog(context);
		set=(Button) findViewById(R.id.set);
		et1=(TextView) findViewById(R.id.et1);
		et_name=(TextView) findViewById(R.id.et_name);
		et2=(TextView) findViewById(R.id.et2);
		et9=(TextView) findViewById(R.id.et9);
		et3=(EditText) findViewById(R.id.et3);
		et4=(Spinner) findViewById(R.id.et4);
		et5=(MyDateSpinner) findViewById(R.id.et5);
		et6=(EditText) findViewById(R.id.et6);
		et7=(EditText) findViewById(R.id.et7);
		et8=(EditText) findViewById(R.id.et8);
		TextView title_tv=(TextView) findViewById(R.id.title_tv);
		TextView title_left=(TextView) findViewById(R.id.title_left);
		TextView title_right=(TextView) findViewById(R.id.title_right);
		title_tv.setText("个人信息");
		title_left.setVisibility(View.GONE);
		// The "username" extra selects the read-only view of another person; without it the screen
		// shows and queries the signed-in user.
		if(getIntent().hasExtra("username")){
			if(StaticString.isFamily){
				title_tv.setText("家人信息");
				// Only a viewer whose stored role is "0" gets the kick title action and the role
				// button; viewers with role "0" or "1" also see the family display name row.
				if(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("role", "").equals("0")){
					title_right.setText("踢出家族");
					findViewById(R.id.lay).setVisibility(View.VISIBLE);
					set.setVisibility(View.VISIBLE);
				}else{
					title_right.setVisibility(View.GONE);
				}
				if(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("role", "").equals("0")||getSharedPreferences("sp", Context.MODE_PRIVATE).getString("role", "").equals("1")){
					findViewById(R.id.rlay_name).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.rlay_name).setVisibility(View.GONE);
				}
				// setBtn can hide the role button and kick action again, for example when the
				// viewed member's role is "0".
				setBtn(getIntent().getStringExtra("role"));
			}else{
				title_right.setText("删除好友");
				title_tv.setText("好友信息");
			}
			membershipid=getIntent().getStringExtra("membershipid");
			Button btn=(Button) findViewById(R.id.btn);
			btn.setText("返　回");
			et1.setText(getIntent().getStringExtra("nickname"));
			et2.setText(getIntent().getStringExtra("username"));
			et_name.setText(getIntent().getStringExtra("familyname"));
			// Every profile input is disabled so the other person's data cannot be edited here.
			et1.setEnabled(false);
			et2.setEnabled(false);
			et3.setEnabled(false);
			et4.setEnabled(false);
			et5.setEnabled(false);
			et6.setEnabled(false);
			et7.setEnabled(false);
			et8.setEnabled(false);
			query2();
		}else{
			et1.setText(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("nickname", ""));
			et2.setText(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("username", ""));
			findViewById(R.id.rlay1).setVisibility(View.VISIBLE);
			findViewById(R.id.rlay2).setVisibility(View.VISIBLE);
			findViewById(R.id.rlay_name).setVisibility(View.VISIBLE);
			query();
		}
		// Index 0 is male and index 1 is female, the order that replies 1 and 9 rely on.
		SetSpinner.setSpinnerAdpter2(et4, new String[]{"男","女"}, context);
		ChangeSizeUtil.changeView(context, (ViewGroup) findViewById(R.id.regLay));
		ChangeSizeUtil.changeTitleSize(context, title_tv);
	}
	/**
	 * Changes the user's own nickname (sql 4 on the user endpoint, keyed by uuid). An empty entry
	 * is refused with a toast and nothing is sent; otherwise the reply arrives as code 5.
	 */
	public void onEdit(View v) {
		final EditText et=new EditText(this);
		AlertDialog dialog=new AlertDialog.Builder(this).setTitle("修改昵称").setMessage("请输入新昵称").setView(et)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("sql", "4");
				map.put("NickName", et.getText().toString().trim());
				nick=et.getText().toString().trim();
				if(nick.equals("")){
					Toast.makeText(context, "昵称不可为空", Toast.LENGTH_SHORT).show();
				}else{
					PersonActivity.this.dialog.showDialog();
					map.put("ID", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
					PostToJson.links(getString(R.string.ip_url)+getString(R.string.user), map, handler, 5);
				}
				
			}
		}).setNegativeButton("取消", null).create();
		dialog.show();

	}

	/**
	 * Changes the name shown among family members (sql 10). For another member it targets the
	 * membershipid from the intent, otherwise the own uuid, and the reply arrives as code 7.
	 */
	public void onEdi(View v) {
		final EditText et=new EditText(this);
		AlertDialog dialog=new AlertDialog.Builder(this).setTitle("修改家族成员中显示昵称").setMessage("请输入新昵称").setView(et)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("sql", "10");
				map.put("Name", et.getText().toString().trim());
				nick=et.getText().toString().trim();
				if(nick.equals("")){
					Toast.makeText(context, "昵称不可为空", Toast.LENGTH_SHORT).show();
				}else{
					PersonActivity.this.dialog.showDialog();
					if(getIntent().hasExtra("username")){
						map.put("MemberShipID",membershipid);
					}else{
						map.put("MemberShipID", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
					}
					
					PostToJson.links(getString(R.string.ip_url)+getString(R.string.ourmember), map, handler, 7);
				}
				
			}
		}).setNegativeButton("取消", null).create();
		dialog.show();

	}
	public void onEditCancel(View v) {
		childdialog.dismiss();
	}
	
	/**
	 * The old password is compared locally with the copy stored under "password". A mismatch
	 * clears both inputs and sends nothing; a match sends sql 5 with the new password, and the
	 * reply arrives as code 6.
	 */
	public void onEditConfirm(View v) {
		if(oldPassword.getText().toString().trim().equals(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("password", ""))){
			dialog.showDialog();
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("sql", "5");
			map.put("PassWord", newPassword.getText().toString().trim());
			map.put("ID", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
			map.put("Account", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("username", ""));
			PostToJson.links(getString(R.string.ip_url)+getString(R.string.user), map, handler, 6);
		}else{
			Toast.makeText(context, "原密码输入有误,请重新输入!", Toast.LENGTH_SHORT).show();
			oldPassword.setText("");
			newPassword.setText("");
		}
	}
	
	public void onReset(View v) {
		editPassword();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Any title view other than title_left asks for confirmation first. In a family it removes the
	 * member with sql 9; otherwise it deletes the friendship between the own account and the
	 * viewed one on the friends endpoint. Both requests reply as code 3.
	 */
	public void onTitle(View v) {
		if(v.getId()!=R.id.title_left){
			AlertDialog dialog=new AlertDialog.Builder(this).setTitle("提示信息").setMessage("确认踢出吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					PersonActivity.this.dialog.showDialog();
					if(StaticString.isFamily){
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("sql", "9");
						map.put("AccountA",getIntent().getStringExtra("username"));
						PostToJson.links(getResources().getString(R.string.ip_url)+getResources().getString(R.string.ourmember), map, handler, 3);	
					}else{
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("sql", "8");
						map.put("AccountA", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("username", ""));
						map.put("AccountB", getIntent().getStringExtra("username"));
						PostToJson.links(getResources().getString(R.string.ip_url)+getResources().getString(R.string.friends), map, handler, 3);	
					}
					
				}
			}).setNegativeButton("取消", null).create();
			dialog.show();
		}
		
	}
	/**
	 * Loads the own profile by uuid; the reply arrives as code 1.
	 */
	public void query(){
		dialog.showDialog();
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("sql", "1");
		map.put("MemberShipsID",getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.information), map, handler, 1);	
	}
	/**
	 * Loads another person's profile by their account name from the intent; the reply arrives as
	 * code 9.
	 */
	public void query2(){
		dialog.showDialog();
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("sql", "3");
		map.put("Account",getIntent().getStringExtra("username"));
		PostToJson.links(getResources().getString(R.string.ip_url)+getResources().getString(R.string.information), map, handler, 9);	
	}
	/**
	 * Maps the role code to its label. "0" hides both the role button and the kick action; "3" and
	 * unknown codes hide only the role button; "1" and "2" set the button to offer the other of
	 * those two roles.
	 */
	public void setBtn(String string){
		if(string.equals("0")){
			et9.setText("族长");
			set.setVisibility(View.GONE);
			findViewById(R.id.title_right).setVisibility(View.GONE);
		}else if(string.equals("1")){
			et9.setText("管理员");
			set.setText("设置为普通成员");
		}else if(string.equals("2")){
			et9.setText("普通成员");
			set.setText("设置为管理员");
		}else if(string.equals("3")){
			et9.setText("分支管理员");
			set.setVisibility(View.GONE);
		}else{
			et9.setText("未知权限");
			set.setVisibility(View.GONE);
		}
	}
	/**
	 * Builds the password dialog from the editpsd layout and assigns the fields that onEditConfirm
	 * and onEditCancel use. Because of setCancelable(false), the back key does not close it, and
	 * onEditCancel dismisses it.
	 */
	private void editPassword (){
		View view=LayoutInflater.from(this).inflate(R.layout.editpsd, null);
		TextView title_tv=(TextView) view.findViewById(R.id.title_tv);
		TextView title_left=(TextView) view.findViewById(R.id.title_left);
		TextView title_right=(TextView) view.findViewById(R.id.title_right);
		title_tv.setText("修改密码");

		// In that layout the ids name and password hold the old and the new password.
		oldPassword=(EditText) view.findViewById(R.id.name);
		newPassword=(EditText) view.findViewById(R.id.password);

		ChangeSizeUtil.changeView(this, (ViewGroup) view.findViewById(R.id.regLay));
		childdialog=new Dialog(this, R.style.UpdateDialog);
		childdialog.setContentView(view);
		childdialog.setCancelable(false);
		childdialog.show();
	}
}

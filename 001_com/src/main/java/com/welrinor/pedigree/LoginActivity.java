/*
 * Handles sign-in, starting from a cover screen. If both a username and a password are stored in
 * the "sp" preferences, it logs in with them right away; if either is missing, it shows the login
 * form. It also requests an ad on every start. The login and ad requests go through PostToJson
 * with the shared handler and a code (1 for login, -1 for the ad). The handler writes the reply
 * fields through the shared editor and then moves to the main, family-search or login screen. On a
 * failed login it clears the stored password, so the next start shows the form instead of
 * retrying.
 */
package com.welrinor.pedigree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.GetDeviceId;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * These hold the credentials read from preferences or typed into the form; login() and
	 * customService() send whatever they hold at the time.
	 */
	String username, password, belongid;
	EditText et_username, et_password;
	Context context;
	MyProDialog dialog;
	SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Every case casts msg.obj to String. The progress dialog is dismissed after the switch,
	 * except for code 101 with arg1 == -1, which returns early.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jso;
			JSONArray jsa;
			JSONArray js;
			Log.i("Moyu", "进入handler--------------"+msg.what);
			String msgobj = (String) msg.obj;
			switch (msg.what) {
			case -1:
				// The ad reply is parsed only if its text contains "成功" ("success"). A reply with
				// an empty data array stores ad=0; otherwise the first entry's Url_Address and Pic
				// are stored as adurl and adpic, with ad=1.
				if(msgobj.contains("成功")){
					try {
						jso = new JSONObject(msgobj);
						jsa = new JSONArray(jso.getString("data"));
						if(jsa.length()>0){
							JSONObject jo = jsa.getJSONObject(0);
							editor.putString("adurl",jo.getString("Url_Address"));
							editor.putString("adpic", jo.getString("Pic"));
							editor.putInt("ad", 1);
							editor.commit();
						}else{
							editor.putInt("ad", 0);
							editor.commit();
						}
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				try {
					// Even if parsing fails, the activity still finishes and opens Main2Activity;
					// pid then keeps its previous value.
					js = new JSONArray(msgobj);
					editor.putString("pid",
							js.getJSONObject(0).getString("OurFamilyId"));
					editor.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
				startActivity(new Intent(LoginActivity.this, Main2Activity.class));
				break;
			case 1:
				try {
					js = new JSONArray(msgobj);
					// A non-empty array means the login succeeded. An empty array means it failed,
					// and the raw reply text is shown as the message.
					if (js.length() > 0) {
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
						editor.putString("username", username);
						editor.putString("password", password);
						editor.putString("nickname", js.getJSONObject(0).getString("NickName"));
						editor.putString("OurFamilyName", js.getJSONObject(0).getString("OurFamilyName"));
						editor.putString("pid", js.getJSONObject(0).getString("OurFamilyId"));
						editor.putString("role", js.getJSONObject(0).getString("Role"));
						editor.putString("uuid", js.getJSONObject(0).getString("ID"));
						Log.i("Moyu", "------------uuid=="+js.getJSONObject(0).getString("ID"));
						editor.commit();
						// Runs after commit(), so the background report reads the pid stored just
						// above.
						customService("登录");
						startService(new Intent(context,SecondService.class));
						// An OurFamilyId of "-1" skips Second2Service. Otherwise the role is read
						// back from preferences; it was just committed, so it matches this reply,
						// and role "2" also skips that service.
						if(js.getJSONObject(0).getString("OurFamilyId").equals("-1")){
							
							finish();
							finish();
							startActivity(new Intent(LoginActivity.this, Main2Activity.class));
						}else{
							
							if(!preferences.getString("role", "0").equals("2")){
								startService(new Intent(context,Second2Service.class));
							}
							finish();
							startActivity(new Intent(LoginActivity.this, Main2Activity.class));
						}
					} else {
						Toast.makeText(context, msgobj, Toast.LENGTH_SHORT).show();
						
						editor = preferences.edit();
						editor.putString("password", "");
						editor.commit();
						finish();
						// Restarting LoginActivity with the password cleared makes onCreate take
						// the login-form branch.
						startActivity(new Intent(LoginActivity.this, LoginActivity.class));
					}

				} catch (JSONException e) {
					Toast.makeText(context, msgobj, Toast.LENGTH_SHORT).show();
					editor = preferences.edit();
					editor.putString("password", "");
					editor.commit();
					finish();
					startActivity(new Intent(LoginActivity.this, LoginActivity.class));
					e.printStackTrace();
				}

				break;
			case 99:
				// arg1 2 opens the family search and 1 shows the reply text; any other arg1 does
				// nothing.
				if (msg.arg1 == 2) {
					finish();
					startActivity(new Intent(context,SeekFamilyActivity.class));
				} else if (msg.arg1 == 1) {
					
					Toast.makeText(context, msgobj, Toast.LENGTH_SHORT).show();
				}
				break;
			case 100:
				// Message: "Server error, please contact customer service."
				Toast.makeText(context, "服务器异常,请联系客服", Toast.LENGTH_LONG).show();
				editor = preferences.edit();
				editor.putString("password", "");
				editor.commit();
				finish();
				startActivity(new Intent(LoginActivity.this, LoginActivity.class));
				break;
			case 101:
				// Message: "Please check the network connection." When arg1 is -1, only the
				// message is shown; any other value clears the password and reopens the login
				// screen.
				Toast.makeText(context, "请检查网络连接", Toast.LENGTH_LONG).show();
				if(msg.arg1==-1){
					return;
				}else{
					editor = preferences.edit();
					editor.putString("password", "");
					editor.commit();
					finish();
					startActivity(new Intent(LoginActivity.this, LoginActivity.class));
				}
				
				break;
			}
			dialog.dimissDialog();
		}

	};
	
	public void alert(){
		new AlertDialog.Builder(context)
		.setTitle("检测到您系统中没有家族,是否创建?")
		.setItems(new String[] { "开始创建", "搜索家族" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							startActivity(new Intent(context,FamilyActivity.class));
						} else {
							startActivity(new Intent(context,SeekFamilyActivity.class));
						}
						finish();
					}
				}).create().show();
	}
	public void handler(){
		
	}
	/**
	 * The server reply is delivered to the handler under code 1, with "sql" set to "2".
	 */
	private void login() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");
		params.put("Account", username);
		params.put("PassWord", password);
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.user), params, handler,1);
	}

	private void getAd() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "solist");
		params.put("position", "1");
		params.put("androidname", getApplication().getPackageName());
		// Code -1 routes the reply to the ad-storing case of the handler.
		PostToJson.links(getString(R.string.ip_url_ad), params, handler, -1);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		dialog = new MyProDialog(context);
		preferences = getSharedPreferences("sp", Context.MODE_PRIVATE);
		editor = preferences.edit();
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");
		belongid = preferences.getString("belongid", "");
		// The cover layout is shown first, and the ad request goes out before any login decision.
		setContentView(R.layout.feng_mian2);
		getAd();
		TextView showName = (TextView)findViewById(R.id.test_login);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/zsxs.ttf");
		showName.setTypeface(typeFace); //设置字体
		if(preferences.getString("ShowName", "").equals("")){
			showName.setText(getResources().getString(R.string.show_name));
		}else{
			
			// Names longer than four characters are cut to their first four; for example, "ABCDEF"
			// is shown as "ABCD".
			if(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ShowName", "").length()>4){
				String name = getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ShowName", "").substring(0,4);
				showName.setText(name);
			}else{
				showName.setText(getSharedPreferences("sp", Context.MODE_PRIVATE).getString("ShowName", ""));
			}
		}
		// Only this branch assigns et_username and et_password, so onLogin can use them only when
		// the login layout is on screen.
		if (username.equals("") || password.equals("")) {
			setContentView(R.layout.login);
			TextView title_tv = (TextView) findViewById(R.id.title_tv);
			title_tv.setText("传世家谱");
			et_username = (EditText) findViewById(R.id.et_username);
			et_password = (EditText) findViewById(R.id.et_password);
			et_username.setText(username);
			et_password.setText(password);
			et_username
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						@SuppressLint("NewApi")
						public void onFocusChange(View arg0,
								boolean arg1) {
							// Each field swaps its icon: the "1" drawable while it has focus, and
							// the plain one once it loses focus.
							if (arg1) {
								((ImageView) findViewById(R.id.iv1))
										.setImageResource(R.drawable.login_user1);
							} else {
								((ImageView) findViewById(R.id.iv1))
										.setImageResource(R.drawable.login_user);
							}
						}
					});
			et_password
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						@SuppressLint("NewApi")
						public void onFocusChange(View arg0,
								boolean arg1) {
							if (arg1) {
								((ImageView) findViewById(R.id.iv2))
										.setImageResource(R.drawable.login_psd1);
							} else {
								((ImageView) findViewById(R.id.iv2))
										.setImageResource(R.drawable.login_psd);
							}

						}
					});
			ChangeSizeUtil.changeView(LoginActivity.this,
					(ViewGroup) findViewById(R.id.regLay));
		} else {
			login();
		}
		
	}

	/**
	 * The request runs on a new thread because it is a blocking network call. The result is only
	 * logged, and exceptions are printed and ignored. The operation sent is the given word joined
	 * with the app name.
	 */
	public void customService(final String operation) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sql", "1");
				params.put("imei", GetDeviceId.onlyOne(LoginActivity.this));
				params.put("account", username);
				params.put("softwareID",getApplication().getPackageName());
				params.put("operation", operation+getResources().getString(R.string.app_name));
				params.put("Belong", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", ""));
				try {
					final String result = PostToJson.sendPostRequest(
							getResources().getString(R.string.customService), params,
							"UTF-8");
					Log.i("Moyus","===++++++++++++"+result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void onForget(View v) {
		startActivity(new Intent(context, ForgetActivity.class));
	}

	public void onLogin(View v) {
		username = et_username.getText().toString().trim();
		password = et_password.getText().toString().trim();
		// Input is trimmed first, so a value made only of spaces counts as empty and shows
		// "username or password cannot be empty."
		if (username.equals("") || password.equals("")) {
			Toast.makeText(context, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			dialog.setMsg("正在登录,请稍后...");
			// The progress dialog stays up until the handler dismisses it after the reply arrives.
			dialog.showDialog();
			login();
		}
	}

	public void onReg(View v) {
		// Opens registration with the extra "i" set to 0.
		startActivity(new Intent(this, RegActivity.class).putExtra("i", 0));
	}
}

/*
 * Runs the login screen: it restores saved credentials, fetches a startup ad and either logs in
 * automatically or shows the login form. Password login and WeChat login both end in login(),
 * which posts to the user endpoint. Every network reply comes back through the shared handler,
 * keyed by msg.what. On success, account fields go into the "sp" preferences, services are started
 * and Main2Activity opens. The WeChat path is a chain: the authorization code is exchanged for a
 * token (9), then user info (10), then an account lookup by unionid (22).
 */
package com.welrinor.pedigree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.hx.used.DemoApplication;

import com.welrinor.pedigree.wxapi.CompleteActivity;
import com.welrinor.util.GetDeviceId;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.UploadManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps username/password as fields because the handler reads them after the asynchronous reply to
 * store or compare them.
 */
public class LogonActivity extends Activity {
	String username, password;
	EditText et_username, et_password;
	SharedPreferences preferences;// 记住用户名和密码
	SharedPreferences.Editor editor;// 编辑
	MyProDialog dialog;// 自定义进度条
	ImageView img_user, img_pasd;
	// 微信登录部分
	private IWXAPI wxApi;
	final String WX_APP_ID = "YOUR_WX_APP_ID";
	ProgressDialog proDialog;
	/**
	 * Filled step by step during WeChat login and forwarded to CompleteActivity when no account
	 * matches the unionid.
	 */
	String access_token, openid, unid, nickname, headimgurl;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Shows the feng_mian2 layout and starts the ad request before deciding the flow. With both
	 * saved credentials present it logs in without ever building the form, so et_username and
	 * wxApi stay null on that path.
	 */
	private void init() {
		dialog = new MyProDialog(LogonActivity.this);
		preferences = getSharedPreferences("sp", MODE_PRIVATE);
		editor = preferences.edit();
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");
		setContentView(R.layout.feng_mian2);
		// 启动广告-------------------------------------------------------
		getAd();
		TextView showName = (TextView) this.findViewById(R.id.test_login);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/zsxs.ttf");
		showName.setTypeface(typeFace);
		if (preferences.getString("ShowName", "").equals("")) {// 设置显示的名字
			showName.setText(getResources().getString(R.string.show_name));
		} else if (getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", "").length() > 4) {
			String name = getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", "").substring(0, 4);
			showName.setText(name);
		} else {
			showName.setText(getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", ""));
		}
		// An empty username or password switches to the login form; otherwise the saved pair is
		// posted directly.
		if (username.equals("") || password.equals("")) {
			setContentView(R.layout.activity_logon);
			initView();
		} else {
			login();
		}
	}

	/**
	 * Creates and registers the WeChat API once per activity instance, then pre-fills the form and
	 * swaps the field icons to their highlighted versions while a field has focus.
	 */
	private void initView() {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(LogonActivity.this, WX_APP_ID, false);
			wxApi.registerApp(WX_APP_ID);
		}
		et_password = (EditText) findViewById(R.id.et_password);
		et_username = (EditText) findViewById(R.id.et_username);
		et_username.setText(username);
		et_password.setText(password);
		img_pasd = (ImageView) findViewById(R.id.img_pasd);
		img_user = (ImageView) findViewById(R.id.img_user);
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@SuppressLint("NewApi")
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					img_user.setImageResource(R.drawable.ic_user_h);
				} else {
					img_user.setImageResource(R.drawable.ic_user);
				}
			}
		});
		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@SuppressLint("NewApi")
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					img_pasd.setImageResource(R.drawable.ic_lock_h);
				} else {
					img_pasd.setImageResource(R.drawable.ic_lock);
				}
			}
		});
	}
	/********************* 微信登录 *************************/
	  
	   
	public void onWeixin(View v) {
		// The progress dialog is shown first and dismissed here only if WeChat is missing;
		// otherwise it stays up until a handler message dismisses it.
		dialog.showDialog();
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(LogonActivity.this, "没有安装微信,请先安装微信!", Toast.LENGTH_SHORT).show();
			dialog.dimissDialog();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The state string is sent with the auth request and comes back unchanged in WeChat's
			// response.
			req.state = "传世家谱";
			wxApi.sendReq(req);// 拉起微信授权界面
		}
	}

	/********************** 微信登录 ****************************/

	public void onLogon(View v) {
		username = et_username.getText().toString().trim();
		password = et_password.getText().toString().trim();
		if (!username.equals("") && !password.equals("")) {
			dialog.setMsg("正在登录,请稍后...");
			dialog.showDialog();
			login();
		} else {
			Toast.makeText(LogonActivity.this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends sql=2 with the account and password; the reply arrives as handler message 1.
	 */
	private void login() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");
		params.put("Account", username);
		params.put("PassWord", password);
		String url = getString(R.string.ip_url) + getString(R.string.user);
		PostToJson.links(url, params, handler, 1);
	}

	/**
	 * Runs on its own thread because sendPostRequest returns the response body directly and so
	 * waits for the network. The operation text is the given verb plus the app name plus the
	 * stored pid, and the response is only logged.
	 */
	public void customService(final String operation) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sql", "1");
				params.put("imei", GetDeviceId.onlyOne(LogonActivity.this));
				params.put("account", username);
				params.put("softwareID", getApplication().getPackageName());
				params.put("operation",
						operation + getResources().getString(R.string.app_name)+getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""));
				params.put("Belong", getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""));
				try {
					String jsonData = PostToJson.sendPostRequest(getResources().getString(R.string.customService),
							params, "UTF-8");
					Log.i("Moyus", "===++++++++++++" + jsonData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Every case except the early return in 101 falls through to the dialog dismissal at the end.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			String msgobj = (String) msg.obj;
			switch (msg.what) {
			case -1:// 取广告
				// The ad reply is parsed only if it contains the success text; only the first
				// array entry is saved, and an empty array sets the "ad" flag to 0.
				if (msgobj.contains("成功")) {
					try {
						JSONObject jso = new JSONObject(msgobj);
						JSONArray jsa = new JSONArray(jso.getString("data"));
						if (jsa.length() > 0) {
							JSONObject jo = jsa.getJSONObject(0);
							editor.putString("adurl", jo.getString("Url_Address"));
							editor.putString("adpic", jo.getString("Pic"));
							editor.putInt("ad", 1);
							editor.commit();
						} else {
							editor.putInt("ad", 0);// 没有广告把标志设为0
							editor.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:// 用户名
				try {
					// A non-empty JSON array means the credentials were accepted; an empty array
					// or a reply that is not an array counts as failure.
					JSONArray js = new JSONArray(msgobj);
					if (js.length() > 0) {
						Toast.makeText(LogonActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						// This must run before username is overwritten below, because it compares
						// the new account with the stored one and clears "DW" when they differ.
						if (!username.equals(preferences.getString("username", ""))) {// 不同账户切换，清空DW
							editor.putString("DW", "").commit();
						}
						editor.putString("username", username);
						editor.putString("password", password);
						editor.putString("OurFamilyName", js.getJSONObject(0).getString("OurFamilyName"));
						editor.putString("nickname", js.getJSONObject(0).getString("NickName"));
						editor.putString("pid", js.getJSONObject(0).getString("OurFamilyId"));
						try {
							// A negative or unparseable Role is stored as "2": "-3" and "abc" both
							// give "2", while "1" is kept.
							if (Integer.parseInt(js.getJSONObject(0).getString("Role")) < 0) {
								editor.putString("role", "2");
							} else {
								editor.putString("role", js.getJSONObject(0).getString("Role"));
							}
						} catch (Exception e) {
							editor.putString("role", "2");
						}
						editor.putString("uuid", js.getJSONObject(0).getString("ID"));
						editor.commit();
						customService("登录");
						Intent si = new Intent(LogonActivity.this, SecondService.class);
						startService(si);
						// An OurFamilyId of "-1" means no family, and in that case Second2Service
						// is not started.
						if (js.getJSONObject(0).getString("OurFamilyId").equals("-1")) {// 没有家族
							finish();
							finish();
							startActivity(new Intent(LogonActivity.this, Main2Activity.class));
						} else {
							// Reads the role committed just above, so Second2Service starts for
							// every role except "2".
							if (!preferences.getString("role", "0").equals("2")) {
								Intent i = new Intent(LogonActivity.this, Second2Service.class);
								startService(i);
							}
							finish();
							startActivity(new Intent(LogonActivity.this, Main2Activity.class));
						}
					} else {// 登录失败，清空密码
						// On failure the stored password is cleared and the activity restarts
						// itself, so init() finds no password and shows the form.
						Toast.makeText(LogonActivity.this, msgobj, Toast.LENGTH_SHORT).show();
						editor = preferences.edit();
						editor.putString("password", "");
						editor.commit();
						finish();
						startActivity(new Intent(LogonActivity.this, LogonActivity.class));
					}
				} catch (JSONException e) {// 登录失败，清空密码
					Toast.makeText(LogonActivity.this, msgobj, Toast.LENGTH_SHORT).show();
					editor = preferences.edit();
					editor.putString("password", "");
					editor.commit();
					finish();
					startActivity(new Intent(LogonActivity.this, LogonActivity.class));
					e.printStackTrace();
				} 
				break;
			case 2:// 登陆时查找家谱
				try {
					JSONArray js = new JSONArray(msgobj);
					editor.putString("pid", js.getJSONObject(0).getString("OurFamilyId"));
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
				startActivity(new Intent(LogonActivity.this, Main2Activity.class));
				break;
			// arg1 selects the action: 2 opens SeekFamilyActivity, 1 shows the text in obj, and 22
			// opens CompleteActivity with the WeChat identifiers and closes the progress dialog.
			case 99:
				if (msg.arg1 == 2) {
					finish();
					startActivity(new Intent(LogonActivity.this, SeekFamilyActivity.class));
				}else if(msg.arg1 == 1){
					Toast.makeText(LogonActivity.this, (String)msg.obj,
							Toast.LENGTH_SHORT).show();
				}else if(msg.arg1 == 22){
						startActivity(new Intent(LogonActivity.this, CompleteActivity.class).putExtra(
								"access_token", access_token).putExtra("unid", unid).putExtra("openid", openid));
					proDialog.dismiss();
					finish();
				}
				break;
			case 100:// 连接异常
				Toast.makeText(LogonActivity.this, "服务器异常100,请联系客服", Toast.LENGTH_LONG).show();
				editor = preferences.edit();
				editor.putString("password", "");
				editor.commit();
				finish();
				break;
			case 101:// 连接失败
				Toast.makeText(LogonActivity.this, "服务器连接失败！", Toast.LENGTH_LONG).show();
				// When arg1 is -1 the method returns before the final dismissDialog, and the
				// stored password and the activity are left as they are.
				if (msg.arg1 == -1) {
					return;
				} else {
					editor = preferences.edit();
					editor.putString("password", "");
					editor.commit();
					finish();
				}
				break;
			case 9:// weixin
				// 微信获取access_token
				DemoApplication.WXCODE="WXCODE";
				parseJson(msg.obj.toString());
				break;
			case 10:// unid
				try {
					JSONObject jsonObject = new JSONObject(msgobj);
					unid = jsonObject.getString("unionid");
					querybyWx(unid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 22:
				try {
					Log.e("TAG", "msgobj----");
					JSONArray js = new JSONArray(msgobj);
					// A matching account supplies its own Account and PassWord, and login() then
					// follows the normal message-1 path.
					if (js.length() > 0) {// 有账号了
						username = js.getJSONObject(0).getString("Account");
						password = js.getJSONObject(0).getString("PassWord");
						login();
					} else {// 没有账号
						startActivity(new Intent(LogonActivity.this, CompleteActivity.class).putExtra(
								"access_token", access_token).putExtra("unid", unid).putExtra("openid", openid));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LogonActivity.this, "服务器异常22,请联系客服", Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			}
			dialog.dimissDialog();
		};
	};

	/**
	 * The ad reply arrives as handler message -1 and updates the adurl/adpic/ad preferences.
	 */
	private void getAd() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "solist");
		params.put("position", "1");
		params.put("androidname", getApplication().getPackageName());
		String url = getString(R.string.ip_url_ad);
		PostToJson.links(url, params, handler, -1);
	}
	
	// forget
	public void onForget(View v) {
		startActivity(new Intent(LogonActivity.this, ForgetActivity.class));
	}

	// register
	public void onReg(View v) {
		startActivity(new Intent(LogonActivity.this, RegActivity.class).putExtra("i", 0));
	}

	@Override
	protected void onPause() {
		super.onPause();
		dialog.dimissDialog();
	}

	@Override
	protected void onRestart() {
		// Reloads credentials from preferences, since a cleared password or a new registration may
		// have changed them while stopped; the null check covers the auto-login path where the
		// form was never built.
		super.onRestart();
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");
		if (et_username != null) {
			et_username.setText(username);
			et_password.setText(password);
		}
	}
	
/******************************** 微信 ******************************/	
	@Override
	protected void onResume() {
		super.onResume();
		// DemoApplication.WXCODE holds the authorization code set outside this class; null or the
		// sentinel "WXCODE" means there is no new code to process.
		if(DemoApplication.WXCODE != null && !DemoApplication.WXCODE.equals("WXCODE")){
			proDialog = new ProgressDialog(this);
			proDialog.setMessage("获取用户数据");
			proDialog.show();
			proDialog.setCancelable(true);
			getWxid(DemoApplication.WXCODE);
		}
	}
	
	/**
	 * Exchanges the authorization code for an access token using the app id and secret; the reply
	 * is handled as message 9.
	 */
	private void getWxid(String code) {
		String path = getString(R.string.wx_api) + "sns/oauth2/access_token";
		// appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", WX_APP_ID);
		params.put("secret", "YOUR_WX_APP_SECRET");
		params.put("code", code);
		params.put("grant_type", "authorization_code");
		PostToJson.links(path, params,handler,9);
	}
	/**
	 * 解析得到用户授权后，获取到的管理员用户信息
	 * 
	 * @param json
	 */
	private void parseJson(String json) {
		try {
			JSONObject jso = new JSONObject(json);
			if (jso.has("access_token")) {
				access_token = jso.getString("access_token");
				openid = jso.getString("openid");
				String getUnidUri = getString(R.string.wx_api) + "sns/userinfo?" + "access_token=" + access_token + "&openid=" + openid;
				UploadManager.requestHttp(getUnidUri, handler, 10);
			} else {
				Toast.makeText(LogonActivity.this, "请求超时或无效，请重试！", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 用unid获取数据
	 * @param unid2
	 */
	private void querybyWx(String unid2) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "7");
		params.put("WxAppUn", unid2);
		String url = getString(R.string.ip_url) + getString(R.string.user);
		PostToJson.links(url, params, handler, 22);
		
	}
}

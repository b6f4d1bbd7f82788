/*
 * Resets a forgotten password through an SMS code. onReg checks the phone number format, then
 * looks up the account (what 6). If the account is found, its ID is saved as "uuid", and sendMsg
 * draws a six-digit code, sends it through an HTTP SMS gateway on a background thread and starts a
 * 60-second countdown that disables the request button. When the gateway reply reports success,
 * the code and the send time are written to the "sp" preferences. onClick later compares the typed
 * code against them and, within 10 minutes of sending, posts the new password (what 2). Every
 * reply goes to one handler, which dismisses the progress dialog after each message.
 */
package com.welrinor.pedigree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForgetActivity extends Activity {

	private SmsObserver smsObserver;
	EditText ed_username, ed_code, ed_newpas;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	int randomCode;
	String userName;
	private Timer timer;
	MyProDialog dialog;
	// 短信验证
	String URL1 = "GateWay/Services.asmx/DirectSend?UserID=YOUR_USER_ID&Account=YOUR_ACCOUNT&Password=YOUR_PASSWORD&Phones=";
	String URL2 = ";&Content=";
	String URL3 = "&SendTime=&SendType=1&PostFixNumber=1";
	Button btn_get;
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	/**
	 * Seconds left in the countdown. The timer thread reads and decrements it through getInt.
	 */
	private int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		dialog = new MyProDialog(this);
		ed_username = (EditText) findViewById(R.id.ed_username);
		ed_code = (EditText) findViewById(R.id.ed_code);
		ed_newpas = (EditText) findViewById(R.id.ed_newpas);
		btn_get = (Button) findViewById(R.id.btn_get);
		smsObserver = new SmsObserver(this, handler);
		getContentResolver().registerContentObserver(SMS_INBOX, true,
				smsObserver);

		preferences = getSharedPreferences("sp", Context.MODE_PRIVATE);
		editor = preferences.edit();
		ChangeSizeUtil.changeView(this, (ViewGroup) findViewById(R.id.layout_forget));
	}
	private void getID() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "3");
		// 以下为参数
		params.put("Account", userName);
		// The reply arrives as what 6, or as what 99 with arg1 6, and both paths are handled in
		// the handler below.
		PostToJson.links(getString(R.string.ip_url) + getString(R.string.user),
				params, handler, 6);

	}

	@SuppressLint("NewApi")
	public void onReg(View view) {
		userName = ed_username.getText().toString().trim();
		if (!userName.isEmpty() && isMobileNumber(userName)) {
			// 执行测试是否可用
			getID();
		} else {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			ed_username.setText("");
		}
	}

	// 发送短信
	private void sendMsg() {
		// 发送短信
		randomCode = new SecureRandom().nextInt(899999) + 100000;
		ed_code.setHint("正在获取请稍后...");
		// getHttp reads the randomCode field on its own thread when it builds the request, so the
		// code must be assigned before this call.
		getHttp(handler, userName);
		time = 60;
		Toast.makeText(this, "等待60秒后才能再次点击获取...", Toast.LENGTH_SHORT).show();
		btn_get.setEnabled(false);// 让按钮不可点击
		timer = new Timer();
		// The first tick runs after 1 ms and then once every 1000 ms, posting 60, 59, down to 0.
		// That is 61 text updates, and at 0 what 4 re-enables the button. Button text changes go
		// through handler.post because TimerTask runs off the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {

			public void run() {
				int i = getInt();
				handler.post(new ButtonTextFresh(i));
				if (i == 0) {
					Message msg = new Message();
					msg.what = 4; // 当时间到0时，启用该按钮恢复其文字内容
					handler.sendMessage(msg);
				}
			}
		}, 1, 1000);
	}

	public boolean isMobileNumber(String mobiles) {
		// Accepts 11 digits: a three-digit prefix followed by eight digits. For example,
		// "13812345678" matches, while "15412345678" fails because 15 may not be followed by 4.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public void getHttp(final Handler handlerPhone, final String phone) {
		new Thread(new Runnable() {

			public void run() {
				try {
					HttpGet httpRequest = new HttpGet(getString(R.string.sms_gateway) + URL1 + phone + URL2
							+ "验证码为:" + randomCode
							+ ",用于传世家谱软件找回密码，泄露有风险，如非本人操作，"
							+ "请忽略本条信息，该验证码10分钟内有效。客服电话010-00000000【示例科技】"
							+ URL3);

					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);
					// A non-200 response sends no message, so no code or time is stored for that
					// attempt.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());// 把响应retrun 给结果
						Message msg = new Message();
						msg.what = 1;
						// arg1 carries the exact code that was sent, so the handler stores that
						// value rather than reading the field again later.
						msg.arg1 = randomCode;
						msg.obj = strResult;
						handlerPhone.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}// getHttp

	private int getInt() {
		// Returns the value before decrementing it: the first call returns 60 and leaves 59.
		return time--;
	}

	class ButtonTextFresh implements Runnable {// 更新Button上的倒计时文字
		private int iMsg;

		public ButtonTextFresh(int iMsg) {
			this.iMsg = iMsg;
		}

		public void run() {
			btn_get.setText("获取验证码(" + iMsg + ")");
		}
	}

	static String smsContent = "";

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String obj = (String) msg.obj;
			switch (msg.what) {
			case 1:// 发送短信
				// Success is judged by the substring "Sucess" in the gateway reply. Only then are
				// the time and code saved, so a failed send leaves any earlier stored code in
				// place.
				if (obj.contains("Sucess")) {
					editor.putLong("time", System.currentTimeMillis());// 记录当前时间
					editor.putInt("code", msg.arg1);// 记录当前短信验证码
					editor.commit();
				} else
					Toast.makeText(ForgetActivity.this, "发送失败", 2).show();
				break;

			case 2:// 修改密码
				if (obj.contains("成功")) {
					Toast.makeText(ForgetActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					// Clears the remembered password so the old one is not filled in again after
					// the reset.
					editor.putString("password", "");// 清除记住密码
					editor.commit();
					finish();
				} else
					Toast.makeText(ForgetActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:// 倒计时结束
				btn_get.setEnabled(true);
				btn_get.setText("获取验证码");
				// Stops the countdown timer so no further ticks run after the button is restored.
				timer.cancel();
				break;
			case 5:// 获取短信验证码
				Toast.makeText(ForgetActivity.this, smsContent, Toast.LENGTH_SHORT).show();
				ed_code.setText(smsContent);
				break;
			case 6: // 从用户表抓ID
				try {
					JSONArray jsa1 = new JSONArray(obj);
					// An empty result array means no account matches the number, and the field is
					// cleared for a new entry.
					if (jsa1.length() > 0) {
						JSONObject jso = jsa1.getJSONObject(0);
						// The account ID is stored as "uuid", and the reset request in onClick
						// sends it as ID.
						editor.putString("uuid", jso.getString("ID"));
						editor.commit();
						sendMsg();
					} else {
						// 用户名不存在
						Toast.makeText(ForgetActivity.this, "用户名不存在！请检查后输入", Toast.LENGTH_SHORT)
								.show();
						ed_username.setText("");
					}
				} catch (Exception e) { // 用户没注册需重新填写手机号
					e.printStackTrace();
					Toast.makeText(ForgetActivity.this, "用户名不存在！请检查后输入", Toast.LENGTH_SHORT)
							.show();
					ed_username.setText("");
				}
				break;

			// Code 99 with arg1 6 is handled the same way as a missing account for the lookup
			// request.
			case 99:
				if (msg.arg1 == 6) {
					Toast.makeText(ForgetActivity.this, "用户名不存在！请检查后输入", Toast.LENGTH_SHORT)
							.show();
					ed_username.setText("");
				}
				break;
			default:
				break;
			}
			dialog.dimissDialog();
		}
	};

	public void getSmsFromPhone() {
		// 读取短信的方法
		ContentResolver cr = ForgetActivity.this.getContentResolver();
		String[] projection = new String[] { "body" };
		String where = " date >  "
				+ (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		if (null == cur) {
			return;
		}
		if (cur.moveToNext()) {
			String body = cur.getString(cur.getColumnIndex("body"));
			Toast.makeText(ForgetActivity.this, body, Toast.LENGTH_SHORT).show();
			if (body.contains("示例科技")) {
				smsContent = body.substring(body.indexOf(":") + 1,
						body.indexOf(":") + 7);
			}
		}
		handler.sendEmptyMessage(5);
	}

	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		}

	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_sure:
			String code = ed_code.getText().toString().trim();
			if (!code.isEmpty()) {
				// Stored time defaults to 0, so if no code was ever sent successfully, the code
				// counts as expired. Otherwise a code sent at time T is accepted until T + 600000
				// ms.
				if (preferences.getLong("time", 0) + 10 * 60 * 1000 < System
						.currentTimeMillis()) {
					// 短信超时了,需重新获取
					Toast.makeText(this, "短信验证码已经失效，请重新获取", Toast.LENGTH_SHORT).show();
					ed_code.setText("");
				}
				else if (String.valueOf(preferences.getInt("code", 0)).equals(code))// 验证码匹配
				{
					String newPas = ed_newpas.getText().toString().trim();
					if (newPas.isEmpty()) {
						// 密码为空
						Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					} else {
						// 略验证密码强度
						// 执行修改密码操作
						dialog.showDialog();
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("sql", "5");
						// 以下为参数
						params.put("PassWord", newPas);
						// Sends the ID saved by the account lookup together with the typed phone
						// number and the new password.
						params.put("ID", getSharedPreferences("sp", Context.MODE_PRIVATE)
								.getString("uuid", ""));
						params.put("Account", userName);
						PostToJson.links(getString(R.string.ip_url)
								+ getString(R.string.user), params, handler, 2);
					}
				} else {
					Toast.makeText(this, "请填写正确的短信验证码", Toast.LENGTH_SHORT).show();
					ed_code.setText("");
				}

			} else {
				Toast.makeText(this, "请填写短信验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_cancle:
			finish();
			break;

		}
	}
}

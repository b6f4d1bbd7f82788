/*
 * Registers a new user from the three fields of this screen. onReg checks that no field is blank,
 * shows the progress dialog and posts the request with reply code 1. The handler then reads the
 * reply by msg.what: 1 is the server's answer, 99 and 100 a server error, 101 a failed connection.
 * It closes the dialog whatever the code was.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 注册新用户: nickname, phone number (the account) and password, registered with user sql=9 as
 * CompleteActivity does (without a WeChat id). The new account is put into the login fields.
 */
public class RegActivity extends Activity {
	/**
	 * username and password are fields, not locals, because the handler saves the same values that
	 * onReg sent.
	 */
	EditText et_name, et_username, et_password;
	String username, password;
	SharedPreferences preferences;
	MyProDialog dialog;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String msgobj = (String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					JSONArray js = new JSONArray(msgobj);
					// A JSON array with at least one element counts as success. An empty array,
					// such as "[]", counts as failure.
					if (js.length() > 0) {
						Toast.makeText(RegActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						// The values are stored under "username" and "password" in the "sp"
						// preferences, using the trimmed text taken when the request was sent.
						preferences.edit().putString("username", username).putString("password", password).commit();
						finish();
					} else {
						Toast.makeText(RegActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {// 账号已存在等
					Toast.makeText(RegActivity.this, msgobj, Toast.LENGTH_SHORT).show();
				}
				break;
			case 99:
			case 100:
				Toast.makeText(RegActivity.this, "服务器异常,请联系客服", Toast.LENGTH_LONG).show();
				break;
			case 101:
				Toast.makeText(RegActivity.this, "服务器连接失败！", Toast.LENGTH_LONG).show();
				break;
			}
			// This runs after every case, including a code the switch does not handle, so the
			// progress dialog never stays open after a reply.
			dialog.dimissDialog();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		dialog = new MyProDialog(this);
		preferences = getSharedPreferences("sp", MODE_PRIVATE);
		et_name = (EditText) findViewById(R.id.et_name);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
	}

	public void onReg(View v) {
		String name = et_name.getText().toString().trim();
		username = et_username.getText().toString().trim();
		password = et_password.getText().toString().trim();
		// Each value is trimmed first, so a field holding only spaces counts as empty and nothing
		// is sent.
		if (!name.equals("") && !username.equals("") && !password.equals("")) {
			dialog.showDialog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sql", "9");
			params.put("NickName", name);
			params.put("Icon", "");
			params.put("Account", username);
			params.put("PassWord", password);
			params.put("WxAppUn", "");
			PostToJson.links(getString(R.string.ip_url) + getString(R.string.user), params, handler, 1);
		} else {
			Toast.makeText(this, "以上内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}
}

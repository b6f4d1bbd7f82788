/*
 * Shows and edits one family's record. On creation it posts a query for the family whose id is
 * stored under "pid" in the "sp" preferences, and the reply fills the form and the activity's id,
 * surname id and region fields. Tapping the surname or region views opens pickers, and their
 * answers come back through onActivityResult and onNewIntent to overwrite the same fields. Saving
 * is a chain through one handler: the record update (what 3) is followed by a second post carrying
 * the surname id, region and address (what 5). The screen closes only when that second reply
 * contains "OK".
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyInfosActivity extends Activity {

	EditText et1, et2, et3, et6;
	TextView et4, et5;
	Button btn;
	/**
	 * id and ids are first set by the query reply. ids and the three region parts can later be
	 * replaced by the pickers, and these are the values the second save request sends.
	 */
	String id, ids, Province, City, County, Address;
	Dialog childdialog;
	Context c;
	MyProDialog dialog;
	private String[] names;
	private String[] detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familys);
		c = this;
		dialog = new MyProDialog(c);
		btn = (Button) findViewById(R.id.btn);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		et4 = (TextView) findViewById(R.id.et4);
		et5 = (TextView) findViewById(R.id.et5);
		et6 = (EditText) findViewById(R.id.et6);

		TextView titletv = (TextView) findViewById(R.id.title_tv);
		titletv.setText("家族信息");

		// The query runs before the form is usable, so onConfirm depends on its reply having
		// arrived to have an id to send.
		query();

		ChangeSizeUtil.changeView(c, (ViewGroup) findViewById(R.id.regLay));
		ChangeSizeUtil.changeTitleSize(c, titletv);
	}

	public void query() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "5");
		// An absent "pid" key sends an empty Id rather than skipping the request.
		params.put("Id", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", ""));
		PostToJson.links(getResources().getString(R.string.ip_url)
				+ getResources().getString(R.string.ourfamily), params,
				handler, 1);
	}

	public void onChange(View v) {
		switch (v.getId()) {
		// The region picker is started without a result request; the chosen province, city and
		// county arrive through onNewIntent instead.
		case R.id.et5:// 省
			startActivity(new Intent(c, ProvinceActivity.class)
					.putExtra("flag", "0"));
			break;
		case R.id.et4:
			// Request code 0 is the one onActivityResult checks for, together with result code 1.
			startActivityForResult(new Intent(c, AddNameActivity.class), 0);
			break;
		}
	}

	/**
	 * Asks for up to 1000 surnames starting at index 0; the reply is handled as what 4 and shown
	 * as a pick list.
	 */
	public void queryNames() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "list");
		params.put("index", "0");
		params.put("size", "1000");
		PostToJson.links(getString(R.string.ip_url_f)
				+ getString(R.string.nameshandler), params, handler, 4);

	}

	public void onConfirm(View v) {
		String etname = et1.getText().toString().trim();
		// The name is trimmed first, so a name of only spaces is rejected as empty.
		if (etname.equals("")) {
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
		} else {
			dialog.showDialog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sql", "3");
			params.put("Name", etname);
			// Id is the family id taken from the query reply, not the "pid" preference value.
			params.put("Id", id);
			params.put("Intro", et3.getText().toString().trim());
			params.put("JiaXun", et2.getText().toString().trim());
			// The stored "uuid" preference is sent as the family leader.
			params.put("Leader", getSharedPreferences("sp", Context.MODE_PRIVATE)
					.getString("uuid", ""));
			PostToJson.links(getResources().getString(R.string.ip_url)
					+ getResources().getString(R.string.ourfamily), params,
					handler, 3);
		}
	}

	Handler handler = new MyHandler(this) {
		@SuppressWarnings("static-access")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			// The progress dialog is dismissed for every reply, including what 5, which follows
			// the dialog re-shown in case 3.
			dialog.dimissDialog();
			String obj = (String) msg.obj;

			switch (msg.what) {
			case 1:// 返回 单页
				try {
					// Only the first element of the reply array is read. A missing key throws
					// JSONException, and the fields set before that key keep their new values.
					JSONArray jsa1 = new JSONArray(obj);
					JSONObject jso = jsa1.getJSONObject(0);
					id = jso.getString("Id");
					ids = jso.getString("SurNamesId");
					et1.setText(jso.getString("Name"));
					et2.setText(jso.getString("JiaXun"));
					et3.setText(jso.getString("Intro"));
					et4.setText(jso.getString("SurName"));
					Province = jso.getString("Province");
					City = jso.getString("City");
					County = jso.getString("County");
					Address = jso.getString("Address");

					// The region text is the three parts joined with no separator; for example
					// "A", "B" and "C" display as "ABC".
					et5.setText(Province + City + County);
					et6.setText(Address);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 3:// 修改
				Toast.makeText(c, obj, Toast.LENGTH_LONG).show();
				// Sets a static flag on Main2Activity so that screen can refresh its family data.
				Main2Activity.jxRefresh = true;
				dialog.showDialog();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "dis_bind");
				String pid = getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", "");
				params.put("familyId", pid); // 家族编号
				String uuid = getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid",
						"");
				params.put("addBy", uuid);// 用户id
				params.put("surNameId", ids); // 姓Id
				params.put("province", Province);// 省
				params.put("city", City);// 市
				params.put("county", County);// 县
				// The address is read from the edit field at send time, so the user's edits are
				// sent. The region comes from the stored fields, which hold either the query's
				// values or the picker's.
				String str = et6.getText().toString();// 住址
				params.put("address", str);
				PostToJson.links(getString(R.string.ip_url_f)
						+ getString(R.string.nameshandler), params, handler, 5);
				break;
			case 4:// 查询家族姓名

				if (obj != null) {
					try {
						JSONArray jsa = new JSONArray(obj);
						if (jsa.length() > 0) {
							// Both arrays are rebuilt for each non-empty reply. An empty array
							// leaves earlier arrays untouched and shows no dialog.
							names = new String[jsa.length()];
							detail = new String[jsa.length()];
							for (int i = 0; i < jsa.length(); i++) {
								JSONObject jso = jsa.getJSONObject(i);
								names[i] = jso.getString("name");// 姓
								detail[i] = jso.getString("id");// id
							}
							Dialog dlg = new AlertDialog.Builder(c)
									.setItems(names,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Choosing an entry updates both the shown surname
													// and ids, so the next save sends the matching
													// surname id.
													et4.setText(names[which]);
													ids = detail[which];
												}
											}).create();
							dlg.show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 5:
				try {
					// Any reply containing "OK" counts as success and closes the screen; any other
					// reply is shown as a toast.
					if (obj.contains("OK")) {
						finish();
					} else {
						Toast.makeText(c, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
					}
				} catch (NumberFormatException e) {

					Toast.makeText(c, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

				break;
			}
		}

	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Province = intent.getExtras().getString("Province");
		City = intent.getExtras().getString("City");
		County = intent.getExtras().getString("County");
		// The new region replaces the one loaded by the query, and case 3 sends it on the next
		// save.
		et5.setText(Province + City + County);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 0 with result code 1 is used; any other result leaves the surname and ids
		// unchanged.
		if (requestCode == 0 && resultCode == 1) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String name = bundle.getString("Name");// 名字
				ids = bundle.getString("NameId");
				et4.setText(name); // 设置姓名
			}

		}
	}

}

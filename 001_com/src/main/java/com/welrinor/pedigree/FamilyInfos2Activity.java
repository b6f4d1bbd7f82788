/*
 * Shows the current family (the "pid" kept in preferences) for editing and saves the changes.
 * onCreate loads it with query, whose reply (code 1) fills the fields and remembers the family id,
 * surname id and region. onConfirm sends the edited name, motto and intro (code 3). If the surname
 * or region was changed meanwhile, that reply triggers a second "dis_bind" request (code 5) with
 * the new values, and the screen closes only once that request succeeds. queryNames fetches the
 * surname list (code 4) for a picker dialog, and isChanged links the pickers to the save step.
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

public class FamilyInfos2Activity extends Activity {

	Context context;
	TextView et1, et2, et3, et4, et5, et6;
	Button btn;

	MyProDialog dialog;
	String Province;
	String City;
	String County;
	String Address;
	/**
	 * Id of the family record from the load reply, sent back with the update.
	 */
	String id;
	/**
	 * Surname id; it comes from the load reply and is replaced when a surname is picked.
	 */
	String ids;
	/**
	 * Set by either picker; it decides whether saving needs the second request.
	 */
	boolean isChanged = false;
	/**
	 * Parallel to detail: entry i is the display name whose id is detail[i].
	 */
	private String[] names;
	private String[] detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familys2);
		context = this;
		dialog = new MyProDialog(context);

		btn = (Button) findViewById(R.id.btn);
		et1 = (TextView) findViewById(R.id.et1);
		et2 = (TextView) findViewById(R.id.et2);
		et3 = (TextView) findViewById(R.id.et3);

		et4 = (TextView) findViewById(R.id.et4);
		et5 = (TextView) findViewById(R.id.et5);
		et6 = (TextView) findViewById(R.id.et6);

		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		TextView leftTv = (TextView) findViewById(R.id.title_left);
		tvTitle.setText("家族信息");
		leftTv.setVisibility(View.GONE);

		query();
		ChangeSizeUtil.changeView(context, (ViewGroup) findViewById(R.id.regLay));
		ChangeSizeUtil.changeTitleSize(context, tvTitle);
		
	}

	Dialog childdialog;

	Handler handler = new MyHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Pedigree", "进入handler--------------" + msg.what);
			// Every reply first closes the progress dialog; case 3 reopens it for the follow-up
			// request.
			dialog.dimissDialog();
			String message = (String) msg.obj;
			switch (msg.what) {

			case 1:
				JSONArray jsa;
				try {
					jsa = new JSONArray(message);
					// Only the first record is used; an empty array throws here, which leaves the
					// fields blank and id null.
					JSONObject jso = jsa.getJSONObject(0);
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
					et5.setText(Province + City + County);
					et6.setText(Address);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 3:
				// 点击确认保存修改回来的
				Toast.makeText(context, message,
						Toast.LENGTH_LONG).show();
				// This is set before the follow-up, so the main screen reloads even if the
				// dis_bind step later fails.
				Main2Activity.jxRefresh = true;
				// Without a surname or region change, the update alone closes the screen.
				if (isChanged) {
					dialog.showDialog();
					HashMap<String, String> params1 = new HashMap<String, String>();
					params1.put("type", "dis_bind");
					params1.put("familyId", getSharedPreferences("sp",
							MODE_PRIVATE).getString("pid", ""));
					params1.put("addBy", getSharedPreferences("sp",
							MODE_PRIVATE).getString("uuid", ""));
					params1.put("surNameId", ids);
					params1.put("province", Province);
					params1.put("city", City);
					params1.put("county", County);
					params1.put("address", Address);

					PostToJson.links(getString(R.string.ip_url_f)
							+ getString(R.string.nameshandler), params1,
							handler, 5);
				} else {
					finish();
				}

				break;

			case 4:
				if (message != null) {
					try {
						JSONArray jsaall = new JSONArray(message);

						// An empty list shows no dialog, and the previous arrays stay in place.
						if (jsaall.length() > 0) {
							names = new String[jsaall.length()];
							detail = new String[jsaall.length()];
							for (int i = 0; i < jsaall.length(); i++) {
								JSONObject jsoall = jsaall.getJSONObject(i);
								names[i] = jsoall.getString("name");
								detail[i] = jsoall.getString("id");
							}

							new AlertDialog.Builder(context)
									.setItems(names,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// The tapped index selects matching entries from
													// both arrays, so the display name and the id stay
													// paired.
													et4.setText(names[which]);
													ids = detail[which];
													isChanged = true;
												}
											}).create().show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case 5:

				// A reply containing "OK" clears the flag and closes the screen; any other reply
				// is shown, and the user stays so they can save again.
				boolean updated = message.contains("OK");
				try {
					if (updated) {
						isChanged = false;
						finish();
					} else {
						Toast.makeText(context, (CharSequence) msg.obj,
								Toast.LENGTH_LONG).show();
					}

				} catch (NumberFormatException e) {

					Toast.makeText(context, (CharSequence) msg.obj,
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

				break;

			}

		}

	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			// The address is taken here as well and shown in et5 after the region, whereas the
			// load reply shows the address on its own in et6.
			if (requestCode == 0 && resultCode == 0) {
				Bundle bundle = data.getExtras();
				Province = bundle.getString("Province");
				City = bundle.getString("City");
				County = bundle.getString("County");
				Address = bundle.getString("Address");
				et5.setText(Province + City + County + Address);
				isChanged = true;
			}
		}
	}

	public void query() {

		dialog.showDialog();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "5");
		params.put("Id",
				getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""));

		PostToJson.links(getResources().getString(R.string.ip_url)
				+ getResources().getString(R.string.ourfamily), params,
				handler, 1);
	}

	public void queryNames() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "list");
		params.put("index", "0");
		// Asks for the first page of at most 1000 surnames in a single request.
		params.put("size", "1000");

		PostToJson.links(getString(R.string.ip_url_f)
				+ getString(R.string.nameshandler), params, handler,
				4);
	}

	public void onConfirm(View v) {
		String etname = et1.getText().toString().trim();
		// Only the name is required; motto and intro may be empty.
		if (etname.equals("")) {
			Toast.makeText(this, "名称不可为空", Toast.LENGTH_LONG).show();
		} else {
			dialog.showDialog();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sql", "3");
			map.put("Name", etname);
			map.put("Id", id);
			map.put("Intro", et3.getText().toString().trim());
			map.put("JiaXun", et2.getText().toString().trim());
			// The current user's uuid is sent as Leader with the update.
			map.put("Leader",
					getSharedPreferences("sp", MODE_PRIVATE).getString("uuid",
							""));
			PostToJson.links(getResources().getString(R.string.ip_url)
					+ getResources().getString(R.string.ourfamily), map,
					handler, 3);
		}
	}

}

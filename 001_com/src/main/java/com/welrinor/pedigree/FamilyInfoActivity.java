/*
 * Lets a member view and edit their family record. onCreate hides the name edit box, shows a name
 * label and posts a query with sql "2" and the saved uuid. Handler case 2 fills the fields, the
 * label and the button text from the first reply object and keeps its id. onConfirm posts the
 * edited fields with sql "3". The query reply should come first, since it supplies both the id and
 * the name that onConfirm sends. Case 3 shows the server's reply, sets Main2Activity.jxRefresh and
 * closes the screen.
 */
package com.welrinor.pedigree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 家族资料(含修改)
 * 
 */
@SuppressLint("HandlerLeak")
public class FamilyInfoActivity extends Activity {
	Context c;
	Button btn_add;
	TextView tv_name;
	EditText et1, et2, et3;
	MyProDialog dialog;
	/**
	 * Family id from the "Id" field of the query reply; null until case 2 parses it, and sent back
	 * as "Id" on update.
	 */
	String id;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Checks the trimmed name first and posts only when it is non-empty; the dialog is shown only
	 * on the posting path.
	 */
	public void onConfirm(View v) {
		String etname = et1.getText().toString().trim();
		// et1 is hidden in onCreate, so its text comes only from the query reply; before that
		// reply arrives, the name is empty and the check fails.
		if (etname.equals("")) {
			Toast.makeText(FamilyInfoActivity.this, "名称不可为空",
					Toast.LENGTH_LONG).show();
		} else {
			dialog.showDialog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sql", "3");
			params.put("Name", etname);
			// If the query reply has not been parsed yet, this puts a null id into the map.
			params.put("Id", id);
			params.put("Intro", et3.getText().toString().trim());
			params.put("JiaXun", et2.getText().toString().trim());
			// The member's own uuid is sent as Leader, the same key value the query sends as
			// MemberShipID.
			params.put("Leader", c.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));

			PostToJson.links(
					getResources().getString(R.string.ip_url)
							+ getResources().getString(R.string.ourfamily),
					params, handler, 3);
		}
	}

	/**
	 * Cases 1 and 3 finish the activity. Case 2 needs index 0 and the keys Id, Name, JiaXun and
	 * Intro; any missing one throws JSONException, which is caught, leaving the rest unset.
	 */
	Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					Integer.parseInt((String) msg.obj);
					Toast.makeText(c, "操作成功", 2).show();
					finish();
					startActivity(new Intent(c,Main2Activity.class));
				} catch (NumberFormatException e) {
					Toast.makeText(c, (String) msg.obj, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					JSONArray ja = new JSONArray(result);
					JSONObject jso = ja.getJSONObject(0);
					id = jso.getString("Id");
					et1.setText(jso.getString("Name"));
					et2.setText(jso.getString("JiaXun"));
					et3.setText(jso.getString("Intro"));
					// The button label changes only after a successful parse, so a failed query
					// leaves the layout's label.
					btn_add.setText("修改信息");
					tv_name.setText(jso.getString("Name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(c, result, Toast.LENGTH_LONG).show();
				// Set before finish so the flag is already true when this screen closes.
				Main2Activity.jxRefresh=true;
				FamilyInfoActivity.this.finish();
				break;
			}
			// Runs for every message, so the dialog from query or onConfirm is dismissed whatever
			// the result.
			dialog.dimissDialog();
		}
	};

	public void handler() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family);
		c = FamilyInfoActivity.this;

		dialog = new MyProDialog(c);
		tv_name = (TextView) findViewById(R.id.tv_name);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		btn_add = (Button) findViewById(R.id.btn_add);
		// The name is shown through tv_name instead; et1 stays as the holder of the value that
		// onConfirm reads.
		et1.setVisibility(View.GONE);
		tv_name.setVisibility(View.VISIBLE);
		query();
		ChangeSizeUtil.changeView(c,
				(ViewGroup) findViewById(R.id.regLay));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			FamilyInfoActivity.this.startActivity(new Intent(c,Main2Activity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the same sql "2" lookup keyed by the saved uuid, or an empty string if none is stored;
	 * the handler's case 2 consumes the reply.
	 */
	public void query() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "2");
		params.put("MemberShipID", c.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
		PostToJson.links(
				getResources().getString(R.string.ip_url)
						+ getResources().getString(R.string.ourfamily), params,
				handler, 2);
	}
}

/*
 * Shows the current member's family record read-only. onCreate posts a query with sql "2" and the
 * saved uuid to the family endpoint. The handler fills three text views from the first JSON object
 * of the reply. The progress dialog shown before the post is dismissed after each message the
 * handler receives. Confirm only closes the screen, and the title's left button opens
 * Main2Activity.
 */
package com.welrinor.pedigree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
 * 家族资料查看
 * 
 */
@SuppressLint("HandlerLeak")
public class FamilyInfo2Activity extends Activity {
	/**
	 * Activity context for toasts, intents and preferences; assigned first in onCreate, so any use
	 * before onCreate would see null.
	 */
	Context c;
	MyProDialog dialog;
	TextView et1, et2, et3;
	/**
	 * Family id copied from the "Id" field of the query reply; null until that reply is parsed.
	 */
	String id;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void onConfirm(View v) {

		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family2);
		c = FamilyInfo2Activity.this;
		dialog = new MyProDialog(c);
		et1 = (TextView) findViewById(R.id.et1);
		et2 = (TextView) findViewById(R.id.et2);
		et3 = (TextView) findViewById(R.id.et3);

		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView view = (TextView) findViewById(R.id.title_left);
		TextView view1 = (TextView) findViewById(R.id.title_right);
		titletv.setText("家族信息");
		
		// The reply comes back later through handler, so the three text views stay empty until
		// case 2 runs.
		query();
		ChangeSizeUtil.changeView(c,
				(ViewGroup) findViewById(R.id.regLay));
		ChangeSizeUtil.changeTitleSize(c,titletv);
	}

    @Override
	protected void onResume() {
		super.onResume();
	}

	public void onTitle(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			startActivity(new Intent(c, Main2Activity.class));
			break;

		default:
			break;
		}
	}
	

	/**
	 * Shows the dialog before posting so the user waits on the reply; the uuid comes from the "sp"
	 * preferences and is an empty string if none was saved.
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

	public void handler() {
	}

	/**
	 * Dispatches on msg.what with msg.obj as the reply text; dimissDialog runs after every case,
	 * including a what value with no case.
	 */
	Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			Log.i("Moyu", "进入handler--------------" + msg.what);
			switch (msg.what) {
			case 1:
				try {
					// The parsed number is discarded; it only checks that the reply is numeric,
					// and a non-numeric reply falls to the catch, which shows the reply text
					// itself.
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
					// Only element 0 is read, e.g.
					// [{"Id":"5","Name":"A","JiaXun":"B","Intro":"C"}] sets id to "5". An empty
					// array or a missing key throws JSONException, which is caught, leaving the
					// views unchanged.
					JSONObject jso = ja.getJSONObject(0);
					id = jso.getString("Id");
					et1.setText(jso.getString("Name"));
					et2.setText(jso.getString("JiaXun"));
					et3.setText(jso.getString("Intro"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(c, result, Toast.LENGTH_LONG).show();
				// Result code 7 reaches the starting activity's onActivityResult before this
				// screen closes.
				FamilyInfo2Activity.this.setResult(7);

				FamilyInfo2Activity.this.finish();
				break;
			}
			dialog.dimissDialog();
		}
	};

}

/*
 * Edits a family address and saves it to a server. onCreate takes the province, city, county,
 * street address and ids from the launching intent's extras, and fills the street field. onAdd
 * checks the street text, shows the progress dialog and posts the fields through PostToJson with
 * message code 1. handler then dismisses the dialog. When the reply contains "OK", it returns the
 * four address values to the caller as the result and closes; otherwise it shows the reply in a
 * toast.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.HashMap;

public class AddressActivity extends Activity {

	
	EditText etaddr;
	Context context;
	private SQLiteDatabase db;
	
	private Spinner spinner1 = null;
	private Spinner spinner2 = null;
	private Spinner spinner3 = null;

	int index = 0;
	/**
	 * Filled from the launching intent and sent unchanged, both in onAdd and in the result;
	 * nothing in this class reassigns province, city or district.
	 */
	private String province = null;
	private String city = null;
	private String district = null;
	private String stretAddr = null;
	/**
	 * Sent to the server as surNameId.
	 */
	private String ids = null;

	int position;
	int clickCount, delay;
	MyProDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		
		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// these reads would throw.
		province =getIntent().getExtras().getString("Province");
		city =getIntent().getExtras().getString("City");
		district =getIntent().getExtras().getString("County");
		stretAddr =getIntent().getExtras().getString("Address");
		ids =getIntent().getExtras().getString("ids");
		context = this;
		dialog=new MyProDialog(this);
		etaddr = (EditText) this.findViewById(R.id.et_familyaddr);

		spinner1 = (Spinner) this.findViewById(R.id.spinner1);
		spinner2 = (Spinner) this.findViewById(R.id.spinner2);
		spinner3 = (Spinner) this.findViewById(R.id.spinner3);
		spinner1.setPrompt("省"); // Title
		spinner2.setPrompt("城市");
		spinner3.setPrompt("地区");
        etaddr.setText(stretAddr);
		TextView titletv = (TextView) this.findViewById(R.id.title_tv);
		TextView leftTv = (TextView) this.findViewById(R.id.title_left);
		titletv.setText("地址信息");
		leftTv.setVisibility(View.GONE);

		ChangeSizeUtil.changeView(context,
				(ViewGroup) findViewById(R.id.layout_address));
		ChangeSizeUtil.changeTitleSize(context, titletv);
	}
	
	public void onAdd(View v) {
		// The text is trimmed before the empty check, so a field holding only spaces is rejected
		// with a toast and nothing is sent.
		stretAddr = etaddr.getText().toString().trim();
		if (stretAddr.equals("")) {
			Toast.makeText(context, "详细地址不可为空!", Toast.LENGTH_SHORT).show();

		} else {
			dialog.showDialog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "dis_bind");
			// familyId and addBy come from the "sp" preference keys pid and uuid, and fall back to
			// an empty string when unset.
			params.put("familyId", getSharedPreferences("sp", Context.MODE_PRIVATE)
					.getString("pid", ""));
			params.put("addBy", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", ""));
			params.put("surNameId", ids);
			params.put("province", province);
			params.put("city", city);
			params.put("county", district);
			params.put("address", stretAddr);
			// The reply arrives in handler with what = 1, and the dialog stays up until then.
			PostToJson.links(getString(R.string.ip_url_f)
					+ getString(R.string.nameshandler), params, handler, 1);
		}
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread, where the
	 * dialog, the toasts and finish() may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dimissDialog();
			String obj=(String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
				// This is a substring test, so any reply that contains OK anywhere counts as
				// success.
				if(obj.contains("OK")){
				Intent intent = new Intent();
				intent.putExtra("Province", province);
				intent.putExtra("City",city);
				intent.putExtra("County",district);
				intent.putExtra("Address", stretAddr);
				
				setResult(0, intent);

				finish();
				}else{
					Toast.makeText(context, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
				} 
				} catch (NumberFormatException e) {
						Toast.makeText(context,(CharSequence)msg.obj,Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;

			}
		}
	};
}

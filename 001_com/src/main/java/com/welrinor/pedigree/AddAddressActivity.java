/*
 * Lets the user type a street address and hands it back to the calling activity as result extras,
 * together with province, city and district values. onCreate binds the text field and three
 * spinners, sets the spinner prompts and scales the layout. onAdd checks the text and then
 * finishes with the result.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyProDialog;

public class AddAddressActivity extends Activity {
	Context context;
	EditText etaddr;
	MyProDialog dialog;
	 private SQLiteDatabase db;
	private Spinner spinner1 = null;
	private Spinner spinner2 = null;
	private Spinner spinner3 = null;
	private String province = null;
	private String city = null;
	private String district = null;
	private String stretAddr = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		context = this;
		dialog=new MyProDialog(this);
		etaddr = (EditText)findViewById(R.id.et_familyaddr);
		spinner1 = (Spinner)findViewById(R.id.spinner1);
        spinner2 = (Spinner)findViewById(R.id.spinner2);
        spinner3 = (Spinner)findViewById(R.id.spinner3);
        spinner1.setPrompt("省");
        spinner2.setPrompt("城市");
        spinner3.setPrompt("地区");
        
        // stretAddr is still null here, and TextView shows a null text as empty, so the field
        // starts blank.
        etaddr.setText(stretAddr);
        TextView titletv=(TextView)findViewById(R.id.title_tv);
        titletv.setText("地址信息");
        ChangeSizeUtil.changeView(context,(ViewGroup)findViewById(R.id.layout_address));
        ChangeSizeUtil.changeTitleSize(context,titletv);
	}
	@SuppressWarnings("unchecked")
	public void onAdd(View v) {
		// The text is trimmed so input made only of spaces counts as empty and is rejected with a
		// toast.
		stretAddr = etaddr.getText().toString().trim();
		if (stretAddr.equals("")) {
			Toast.makeText(context, "详细地址不可为空!", Toast.LENGTH_SHORT).show();

		} else {
			Intent intent = new Intent();
			intent.putExtra("Province", province);
			intent.putExtra("City", city);
			intent.putExtra("County", district);
			intent.putExtra("Address", stretAddr);
			// Result code 0 carries the Province, City, County and Address extras, and finish()
			// hands them to the caller.
			setResult(0, intent);
			finish();
		}
	}
	
}

/*
 * Shows family-wide counts fetched from the server in four text views. onCreate requests the sex
 * and status counts straight away; the two buttons request counts for a typed zibei character or
 * generation number. Every request goes through query, which shows the shared dialog and posts to
 * the family endpoint with a what code. The handler then writes the reply into the view for that
 * code (0 sex, 1 status, 2 zibei, 3 generation) and dismisses the dialog.
 */
package com.welrinor.jiapu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.pedigree.R;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.HashMap;

public class CountActivity extends Activity {

	EditText zibeiInput,generationInput;
	TextView sexResult,markResult,zibeiResult,rowsResult;
	MyProDialog dialog;
	Context context;
	
	/**
	 * msg.obj is the raw reply string, shown as is. The dialog is dismissed for every message,
	 * including codes outside 0 to 3.
	 */
	Handler handler = new MyHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------"+msg.what);
			String result = (String)msg.obj;
			
			switch (msg.what) {

			case 0:
				sexResult.setText(result);
				break;

			case 1:
				markResult.setText(result);				
				break;
				
			case 2:
				zibeiResult.setText(result);				
				break;		
				
			case 3:
				rowsResult.setText(result);				
				break;	
			
			default:
				break;
			}
			
			dialog.dimissDialog();
		}

		
	};

	
	/**
	 * An input that is blank after trimming only shows a toast and sends no request.
	 */
	public void onC0(View v){
		String key = zibeiInput.getText().toString().trim();
		if(key.equals("")){
			Toast.makeText(context, "请输入字辈", Toast.LENGTH_SHORT).show();
		}else{
			query("Zibei", key, 2);
		}		
	}
	
	/**
	 * Same pattern as onC0, but the generation count's reply lands in rowsResult (code 3).
	 */
	public void onC1(View v){
		String key = generationInput.getText().toString().trim();
		if(key.equals("")){
			Toast.makeText(context, "请输入世代", Toast.LENGTH_SHORT).show();
		}else{
			query("Rows", key, 3);
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count);
		context = this;
		dialog = new MyProDialog(this);
		
		zibeiInput = (EditText) findViewById(R.id.et0);
		generationInput = (EditText) findViewById(R.id.et1);
		
		sexResult = (TextView) findViewById(R.id.tv0);
		markResult = (TextView) findViewById(R.id.tv1);
		zibeiResult = (TextView) findViewById(R.id.tv2);
		rowsResult = (TextView) findViewById(R.id.tv3);
		// These two counts need no input value, so they are requested with an empty value as soon
		// as the screen opens.
		query("Sex", "", 0);
		query("Mark", "", 1);
		
		generationInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String input = s.toString();
				// Clears any value that parses to zero or less, such as "0" or "-2", while "5" is
				// kept. Only the lower bound is checked here.
				if(!TextUtils.isEmpty(input)&&Double.parseDouble(s.toString())<=0){
					// Clearing the field fires afterTextChanged again with empty text, which the
					// isEmpty test lets through without a second toast.
					generationInput.setText("");
                    Toast.makeText(context, "请输入范围在1-100之间的整数", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		zibeiInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // The pattern accepts only characters in the CJK range U+4E00 to U+9FA5, so typing
                // a Latin letter or a digit clears the whole field.
                if(!TextUtils.isEmpty(input)&&!s.toString().matches("[\u4E00-\u9FA5]+")){
                    zibeiInput.setText("");
                    Toast.makeText(context, "请输入一个汉字", Toast.LENGTH_SHORT).show();
                }
            }
        });
	}
	
	/**
	 * type selects which count the server returns, value narrows it, and OurFamilyId comes from
	 * the pid saved in the "sp" preferences. The URL joins two string resources, and what is
	 * handed back unchanged in the handler's message.
	 */
	public void query(String type,String value,int what){
		dialog.showDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("sql", "18");
		SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
		String pid = sp.getString("pid", "");
		map.put("OurFamilyId", pid);
		map.put("value", value);
		PostToJson.links(getString(R.string.ip_url)+getString(R.string.family), map, handler, what);
	}
}

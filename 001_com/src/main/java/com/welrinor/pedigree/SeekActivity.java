/*
 * Collects a family surname and three free-text fields, posts them to the forum endpoint as an
 * HTML entry, and closes itself once the reply reports success. onConfirm checks the surname,
 * shows the progress dialog and hands the request to PostToJson.linksNet together with handler.
 * handler dismisses the dialog and, for code 1, either finishes with result 5 or shows a failure
 * toast.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;

import java.util.HashMap;

//发布寻亲信息界面
public class SeekActivity extends Activity{
	EditText et1,et2,et3,et4;
	MyProDialog dialog;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seeks);
		context = this;
		dialog = new MyProDialog(context);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		et4 = (EditText) findViewById(R.id.et4);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/zsxs.ttf"); 
		TextView titletv = (TextView) findViewById(R.id.title_tv);
		titletv.setText("寻亲寻根");
		titletv.setTypeface(typeFace);
	}
	public void onBack(View v){
		finish();
	}
	
	public void onConfirm(View v){
		String info = "";
		String etname = et1.getText().toString().trim();
		if(etname.equals("")){
			Toast.makeText(this, "家族姓氏不可为空", Toast.LENGTH_LONG).show();
		}else{
			// Only the surname is required; the other three fields go in as typed, even when
			// empty, each under its own label and separated by blank lines.
			info = "家族姓氏："+etname+"\n\n寻亲信息概况："+et2.getText().toString().trim()+
					"\n\n我的联系方式："+et3.getText().toString().trim()+"\n\n我的联系地址："+et4.getText().toString().trim();
			dialog.showDialog();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Add");
			// Falls back to an empty user id when no uuid has been saved in the sp preferences.
			map.put("userid",getSharedPreferences("sp", MODE_PRIVATE)
					.getString("uuid", ""));
			map.put("contents", Html.toHtml(new SpannableString(info)));
			// The 1 passed below is the same code that case 1 in handler checks.
			map.put("title", et1.getText().toString().trim()+"寻亲信息");
			map.put("classid", "2");
			PostToJson.linksNet(this.getString(R.string.ip_url_fff)+
					this.getString(R.string.forum), map, handler, 1);
		}
	}
	
	Handler handler = new MyHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--------------" + msg.what);
			dialog.dimissDialog();
			String Obj = (String) msg.obj;
			switch (msg.what) {
			case 1: 
				// Any reply that contains the substring ok counts as success; setResult comes
				// before finish so a caller waiting for a result receives 5.
				if (Obj.contains("ok")) {
					setResult(5);
					Toast.makeText(context, "发表成功", 2).show();
					finish();
				} else {
					Toast.makeText(context, "发表失败", 2).show();
				}
				break;
			default:
				break;
			}
		}

	};
}

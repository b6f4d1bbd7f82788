/*
 * Edits an existing migration-map point, passed in as the moyu extra, and saves the change to a
 * server. onCreate fills the title, time and description fields from that point and labels the map
 * button by whether coordinates are set. onSet opens MapActivity to pick a new point, and its
 * reply updates lat and lng in onActivityResult. onSure then builds a fresh Moyu that keeps the
 * original id, marks and supers, and sends it from a background thread through update; a non-empty
 * reply makes handler close the screen.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsalio.sqlite.Moyu;
import com.welrinor.migratemapnet.Web;
import com.welrinor.util.ChangeSizeUtil;

public class ChangeMarkeActivity extends Activity {
	EditText ed_end,ed_time,ed_info;
	TextView tv_start_name,tv_end;
	Button btn_map;
	Moyu moyu;
	/**
	 * A zero in either coordinate means no point has been chosen, and onSure refuses to save until
	 * both are non-zero.
	 */
	double lat=0;
	double lng=0;
	String address="";
	boolean isFirst=true;
	
	int position;
	String startName;
	LinearLayout layout_start;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changemarke);
		moyu=(Moyu) getIntent().getExtras().get("moyu");
		startName=getIntent().getExtras().getString("startName");
		
		btn_map=(Button) findViewById(R.id.btn_map);
		tv_end=(TextView) findViewById(R.id.tv_end);
		
		layout_start=(LinearLayout)findViewById(R.id.layout_start);
		tv_start_name=(TextView) findViewById(R.id.tv_start_name);
		ed_end=(EditText) findViewById(R.id.ed_end);
		ed_time=(EditText) findViewById(R.id.ed_time);
		ed_info=(EditText) findViewById(R.id.ed_info);
		TextView mTv=(TextView) findViewById(R.id.mTv);
		Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/zsxs.ttf");
		mTv.setTypeface(typeFace);
		
		ChangeSizeUtil.changeView(ChangeMarkeActivity.this, (ViewGroup)findViewById(R.id.layout_changemarke));
		ChangeSizeUtil.changeViewBigSize(ChangeMarkeActivity.this, mTv);
		
		// Double.valueOf throws NumberFormatException for text that is not a number, so the stored
		// coordinates must be numeric.
		lat=Double.valueOf(moyu.getLatlngx());
		lng=Double.valueOf(moyu.getLatlngy());
		ed_end.setText(moyu.getTitle());
		ed_time.setText(moyu.getTime());
		ed_info.setText(moyu.getContent());
		
		if(lat!=0&&lng!=0){
			btn_map.setText("地图选点(已选取)");
		}else{
			btn_map.setText("地图选点");
		}
		
		// When marks and supers both differ from "0", the point is a later stop: the start row
		// shows startName and the label asks for the destination. Otherwise the start row is
		// hidden and the field holds the first migration place.
		if(!moyu.getMarks().equals("0")&&!moyu.getSupers().equals("0")){
			tv_end.setText("迁徙至何处:");
			tv_start_name.setText(startName);
		}else{
			layout_start.setVisibility(View.GONE);
			tv_end.setText("初始迁徙地:");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onSet(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.btn_map:
			address=ed_end.getText().toString();
			// Passes the current coordinates so the map can open on them; the reply comes back
			// under request code 1.
			Intent intent=new Intent(this,MapActivity.class).putExtra("address",address).putExtra("latMy", lat).putExtra("lngMy", lng);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
	public String addMoyu(Moyu moyu){
		String code = "";
		try {
			
			code = Web.insertMigrateMap(moyu.getBelong(), moyu.getTitle(), moyu.getContent(),moyu.getTime(), moyu.getMarks(),moyu.getSupers(),
					moyu.getLatlngx(), moyu.getLatlngy(), getString(R.string.ip_url)+getString(R.string.migratemap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 carries a pick, so any other result keeps the previous coordinates.
		// Missing extras read as 0, which marks the point as unselected again.
		if (requestCode==1&&resultCode==1) {
			lat=data.getDoubleExtra("lat", 0);
			lng=data.getDoubleExtra("lng", 0);
			if(lat!=0&&lng!=0){
				btn_map.setText("地图选点(已选取)");
			}else{
				btn_map.setText("地图选点");
			}
		}
	}
	
	public void onSure(View v){
		// A point with exactly 0 in one coordinate, for example lat 0.0 with lng 116.4, is treated
		// as unselected.
		if(lat!=0&&lng!=0){
			String addre=ed_end.getText().toString().trim();
			if(addre.equals("")){
				Toast.makeText(this, "地址名称不能为空", Toast.LENGTH_SHORT).show();
			}else{
				final Moyu moyus=new Moyu();
				moyus.setLatlngx(lat+"");
				moyus.setLatlngy(lng+"");
				moyus.setSupers(moyu.getSupers());
				moyus.setId(moyu.getId());
				moyus.setMarks(moyu.getMarks());
				moyus.setTitle(addre);
				moyus.setTime(ed_time.getText().toString());
				moyus.setContent(ed_info.getText().toString());
				// belong is taken from the "sp" preference pid, not from the original record.
				moyus.setBelong(getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""));
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Runs off the main thread because update makes the network call. An empty
						// code, which update returns when its call throws, sends no message, so
						// the screen stays open.
						String code=update(moyus);
						if(!code.equals("")){
							handler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		}else{
			Toast.makeText(this, "请地图选点", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Created on the main thread, so finish() runs there after the worker thread posts message 1.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				finish();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Returns the server reply, or an empty string when the call throws; the id is sent as text.
	 */
	public String update(Moyu moyu){
		String code = "";
		try {
			code = Web.updateMigrateMap(moyu.getId()+"", moyu.getBelong(), moyu.getTitle(), moyu.getContent(),moyu.getTime(),
					moyu.getMarks(), moyu.getSupers(), moyu.getLatlngx(),
					moyu.getLatlngy(), getString(R.string.ip_url)+getString(R.string.migratemap));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return code;
	}
}

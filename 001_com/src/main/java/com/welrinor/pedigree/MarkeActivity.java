/*
 * Lets the user record a migration place. On resume it starts a Baidu location request and, on a
 * background thread, fetches the family's stored places from the server. The handler then fills
 * the spinner with a leading new-place entry followed by those titles. The spinner choice sets
 * isFirst and p, the map button passes the current fix to MapActivity and gets back the picked lat
 * and lng, and onSure builds a Moyu from these fields and posts it on another thread. Worker
 * threads report back to the same handler with codes 0 (list ready), 1 (saved, close) and 2 (save
 * failed).
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelsalio.sqlite.Moyu;
import com.welrinor.migratemapnet.Web;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.MyProDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkeActivity extends Activity {

	/**
	 * Shown by onSure; the handler dismisses it after every message it handles, whatever the code.
	 */
	MyProDialog dialog;
	LinearLayout layout_new;
	Button btn_map;
	/**
	 * Point picked on the map; 0 in either value means no point has been picked, which onSure
	 * rejects.
	 */
	double lat,lng;
	
	/**
	 * Spinner labels: index 0 is the new-place entry and index k shows lists.get(k-1), so spinner
	 * positions are one ahead of list positions.
	 */
	private List<String> dataList;  
    private ArrayAdapter<String> adapter;  
    private Spinner sp_start;  
    EditText ed_end,ed_time,ed_info;
    TextView tv_end;
    /**
     * Device position and address from the location listener, forwarded to MapActivity as extras.
     */
    double latMy,lngMy;
    String myAddress;
    
    private Moyu backMoyu;
    /**
     * Written on the worker thread in onResume and read by the handler and by onSure.
     */
    ArrayList<Moyu> lists ;
    /**
     * Spinner position of the chosen existing place, set only for positions above 0; onSure reads
     * lists.get(p-1).
     */
    int p;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marke);
		dialog = new MyProDialog(this);
		dataList = new ArrayList<String>();
		
		layout_new = (LinearLayout)findViewById(R.id.layout_new);
		btn_map = (Button)findViewById(R.id.btn_map);
		
		sp_start = (Spinner)findViewById(R.id.sp_start);
		
		ed_end = (EditText)findViewById(R.id.ed_end);
		ed_time = (EditText)findViewById(R.id.ed_time);
		ed_info = (EditText)findViewById(R.id.ed_info);
		
		tv_end = (TextView)findViewById(R.id.tv_end);
		
	    TextView mTv = (TextView)findViewById(R.id.mTv);
		 TextView tv_left = (TextView)findViewById(R.id.tv_left);
		 TextView tv_right = (TextView)findViewById(R.id.tv_right);
			Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/zsxs.ttf");
			mTv.setTypeface(typeFace);
			tv_left.setTypeface(typeFace);tv_right.setTypeface(typeFace);
			// Shows the saved ShowName cut to four characters, e.g. a six-character name keeps its
			// first four, or the default string when none is saved.
			if(getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", "").equals("")){
				mTv.setText(getResources().getString(R.string.show_name));
			}else{
				if(getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", "").length()>4){
					String name = getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", "").substring(0, 4);
					mTv.setText(name);
				}else{
				mTv.setText(getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", ""));
				}
			}
         ChangeSizeUtil.changeView(this, (ViewGroup)findViewById(R.id.layout_marke));
         ChangeSizeUtil.changeViewBigSize(this,mTv);
	}
    
    
    @Override
    protected void onResume() {
    	// Location is restarted on every resume because onPause stops the client.
    	locationMyself();
    	// The fetch runs off the main thread; only a non-empty result posts message 0, so with no
    	// stored places the spinner is not rebuilt.
    	new Thread(new Runnable() {
			public void run() {
				lists = getAllmoyu();
				if(lists.size()>0){
				handler.sendEmptyMessage(0);}
			}
		}).start();
    	
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	mLocationClient.stop();
    	super.onPause();
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    
    /**
     * Runs on the main thread, where views may be touched; the worker threads only send it message
     * codes.
     */
    Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initStartData(lists);
				if( lists!=null){
				adapter = new ArrayAdapter<String>(MarkeActivity.this,  
                    android.R.layout.simple_spinner_item, dataList);  
  
			  // 设置下拉列表的风格  
			  adapter  
	            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
			  // 将adapter 添加到spinner中  
			  sp_start.setAdapter(adapter);
			  // the list is reloaded on every return (e.g. from the map picker): keep the origin chosen
			  if(!isFirst) sp_start.setSelection(p);
			  
			  // Position 0 switches to creating a new top-level place; any other position records
			  // the source place in p and clears isFirst, which picks the branch in onSure.
			  sp_start.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				  		@Override
				  		public void onItemSelected(AdapterView<?> parent, View view,
				  				int pos, long id) {
				  			tv_end.setText("从何处迁徙:");
				  			if(pos==0){
				  				isFirst = true;
				  				tv_end.setText("新建迁徙地:");
				  			}else{
				  				tv_end.setText("迁徙至何处:");
				  				p=pos;
				  				isFirst = false;
				  			}
				  		}

				  		@Override
				  		public void onNothingSelected(AdapterView<?> parent) {
				  			
				  		}
				  	});
			  }
				break;
			case 1:
				finish();
				break;
			case 2:
				Toast.makeText(MarkeActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			dialog.dimissDialog();
		}
    	
    };  
	
    /**
     * Clears and refills the shared dataList in place; e.g. two fetched places give three labels,
     * the new-place entry first.
     */
    private void initStartData(ArrayList<Moyu> lists) {  
        if (dataList.size() > 0) {  
            dataList.clear();  
        }  
        dataList.add("新建迁徙地");  
       if(lists.size()>0){
    	   for(int i=0;i<lists.size();i++){
    		   dataList.add(lists.get(i).getTitle());
    	   }
        
        }
       
    }  
	
	
	
	public void onSet(View v){
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.tv_right:
			startActivity(new Intent(MarkeActivity.this,TreeListActivity.class));
			break;
		// Request code 1 ties the reply to onActivityResult; the typed address and the current fix
		// go along as extras.
		case R.id.btn_map:
			address = ed_end.getText().toString();
			startActivityForResult(new Intent(this,MapActivity.class)
					.putExtra("address", address).putExtra("latMy", latMy)
					.putExtra("lngMy", lngMy).putExtra("myAddress", myAddress), 1);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Sends the Moyu fields to the endpoint built from two string resources; any exception is
	 * printed and yields an empty string, which the onSure thread treats as failure.
	 */
	public String addMoyu(Moyu moyu) {
		String str = "";
		try {
			str = Web.insertMigrateMap(moyu.getBelong(), moyu.getTitle(), moyu.getContent(),
					moyu.getTime(), moyu.getMarks(), moyu.getSupers(), moyu.getLatlngx(), moyu.getLatlngy(),
					getString(R.string.ip_url)+getString(R.string.migratemap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	             
	
	@Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        //requestCode标示请求的标示   resultCode表示有数据   
        super.onActivityResult(requestCode, resultCode, data);   
        // Only request 1 with result 1 carries a point; a 0 latitude or longitude is shown as not
        // picked.
        if(requestCode==1 && resultCode==1){   
             lat = data.getDoubleExtra("lat",0);
             lng = data.getDoubleExtra("lng", 0);
            if(lat!=0 && lng!=0){
            	btn_map.setText("地图选点(已选取)");
            }else{
            	btn_map.setText("地图选点");
            }
         
        }   
    }   
	String address ="";
	/**
	 * True while the spinner is on the new-place entry, so a fresh screen creates a new place.
	 */
	boolean isFirst = true;
	public void onSure(View v){
		String addre = ed_end.getText().toString().trim();
		// A non-blank name and a picked point are both required; nothing is sent otherwise.
		if(addre.equals("")||lat==0||lng==0){
			Toast.makeText(this, "地址名称与选点不能为空", Toast.LENGTH_SHORT).show();
		}else{
		dialog.showDialog();
		
		final Moyu moyu = new Moyu();
		// A new place gets marks "0" and a fresh supers value; a place moved from an existing one
		// gets marks "-1" and that place's id as supers.
		if(isFirst){
		moyu.setLatlngx(lat+"");moyu.setLatlngy(lng+"");
		// Keeps the last eight digits of the current time in milliseconds, e.g. 1234567890123
		// gives "67890123".
		String supers = System.currentTimeMillis()+"";
		supers = supers.substring(supers.length()-8);
		moyu.setSupers(supers);
		moyu.setId(0);
		moyu.setMarks("0");
		moyu.setTitle(addre);
		moyu.setTime(ed_time.getText().toString());
		moyu.setContent(ed_info.getText().toString());
		moyu.setBelong(getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""));
		}else{
		moyu.setLatlngx(lat+"");moyu.setLatlngy(lng+"");
		// p counts the new-place entry, so spinner position 3 reads lists.get(2).
		moyu.setSupers(lists.get(p-1).getId()+"");
		moyu.setId(0);
		moyu.setMarks("-1");
		moyu.setTitle(addre);
		moyu.setTime(ed_time.getText().toString());
		moyu.setContent(ed_info.getText().toString());
		moyu.setBelong(getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""));
		}
		// The upload runs off the main thread; a non-empty reply sends 1 to close the screen, an
		// empty one sends 2 for the failure toast.
		new Thread(new Runnable() {
			public void run() {
				String reply = addMoyu(moyu);
				if(!reply.equals("")){
				handler.sendEmptyMessage(1);}else{
				handler.sendEmptyMessage(2);}
			}
		}).start();
		
		}
	}
	
	
	
	
	

// 声明LocationClient类
	public LocationClient mLocationClient = null;

	/**
	 * Builds the client once with GPS, full address and bd09ll coordinates, then starts it only
	 * when it is not running.
	 */
	private void locationMyself(){
	// 声明LocationClient类
		if (mLocationClient == null) {
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mLocationClient.registerLocationListener(new MyListener());
		// 以下只列举部分参数设置，具体请参考相关文档文档
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
				option.setAddrType("all");// 设置定位结果类型
				option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		mLocationClient.setLocOption(option);
		}

		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
			mLocationClient.start();
		}
	}

	class MyListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation result) {
			// Each fix overwrites the three fields, so MapActivity gets whatever arrived last; a
			// null result leaves them unchanged.
			if (result != null) {
				latMy =  result.getLatitude();// 获取纬度信息

				lngMy =  result.getLongitude();// 获取经度信息

				myAddress = result.getAddrStr();// BDLocation
												// requestLocation请求成功后，在此函数中调用
												// getAddrStr()才能得到地址信息。

			}
		}

		@Override
		public void onReceivePoi(BDLocation result) {

		}

	}
	/**
	 * Fetches places by the stored pid and maps each JSON object's keys onto a Moyu; a failure or
	 * an empty array returns an empty list rather than null, so callers can call size() directly.
	 */
	public ArrayList<Moyu> getAllmoyu() {
		ArrayList<Moyu> moyus = new ArrayList<Moyu>();
		try {
			
			String str = Web.getList(getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""),getString(R.string.ip_url)+getString(R.string.migratemap));
			JSONArray jsonCus = new JSONArray(str);
			if (jsonCus != null && jsonCus.length() > 0) {
				for (int i = 0; i < jsonCus.length(); i++) {
					JSONObject jso = jsonCus.getJSONObject(i);
					Moyu moyu = new Moyu();
					moyu.setId(jso.getInt("ID"));
					moyu.setTitle(jso.getString("Title"));
					moyu.setContent(jso.getString("Contents"));
					moyu.setTime(jso.getString("Times"));
					moyu.setLatlngx(jso.getString("LatLngX"));
					moyu.setLatlngy(jso.getString("LatLngY"));
					moyu.setMarks(jso.getString("MarkID"));
					moyu.setSupers(jso.getString("Supers"));
					moyu.setBelong(jso.getString("OurFamilyId"));
					Log.e("TAG",moyu+"--");
					moyus.add(moyu);
				}
				return moyus;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return moyus;
	}

}

/*
 * Adds a child marker under an existing Moyu record and posts it to a web service. The parent
 * record arrives in the intent extra "moyu". The user types a place name, time and info, and picks
 * a point on MapActivity. The device location is tracked between onResume and onPause so its
 * coordinates and address can seed the map screen. onSure builds the new record and sends it on a
 * background thread, and the handler then closes the screen or shows a failure toast.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMarkeActivity extends Activity {
	Button btn_map;
	MyProDialog dialog;
	private TextView tv_start;
	EditText ed_end, ed_time, ed_info;
	LinearLayout layout_new;
	private Moyu mMoyu;
	ArrayList<Moyu> lists;
	String address = "";
	boolean isFirst = true;
	/**
	 * Coordinates picked on the map screen. A value of 0 means no point is chosen, and onSure
	 * refuses to submit while either one is 0.
	 */
	double lat, lng;
	/**
	 * Latest device fix written by MyListener and passed to MapActivity; both stay 0 until the
	 * first fix arrives.
	 */
	double latMy, lngMy;
	String myAddress;
	public LocationClient mLocationClient = null;
	int p;

	/**
	 * Message 1 means the insert returned a non-empty reply and closes the screen; message 2 means
	 * it failed. The progress dialog is dismissed for any message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				finish();
				break;
			case 2:
				Toast.makeText(AddMarkeActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			}
			dialog.dimissDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmarke);
		dialog = new MyProDialog(this);
		// The caller must supply extras; getExtras() returns null when there are none, and this
		// line would then throw.
		mMoyu = (Moyu) this.getIntent().getExtras().get("moyu");
		layout_new = (LinearLayout) findViewById(R.id.layout_new);
		btn_map = (Button) findViewById(R.id.btn_map);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_start.setText(mMoyu.getTitle());
		ed_end = (EditText) findViewById(R.id.ed_end);
		ed_time = (EditText) findViewById(R.id.ed_time);
		ed_info = (EditText) findViewById(R.id.ed_info);
		TextView mTv = (TextView) this.findViewById(R.id.mTv);
		TextView tv_left = (TextView) this.findViewById(R.id.tv_left);
		TextView tv_right = (TextView) this.findViewById(R.id.tv_right);
		Typeface typeFace = Typeface.createFromAsset(this.getAssets(),
				"fonts/zsxs.ttf");
		mTv.setTypeface(typeFace);
		tv_left.setTypeface(typeFace);
		tv_right.setTypeface(typeFace);
		// The header shows the saved ShowName, cut to its first four characters when longer, so a
		// six-character name shows its first four. With no saved name it shows the default
		// show_name string.
		if (this.getSharedPreferences("sp",MODE_PRIVATE).getString("ShowName","").equals("")) {
			mTv.setText(this.getResources().getString(R.string.show_name));
		} else if (this.getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", "").length() > 4) {
			String name = this.getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", "").substring(0, 4);
			mTv.setText(name);
		} else
			mTv.setText(this.getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", ""));
		
		ChangeSizeUtil.changeView(this,(ViewGroup) findViewById(R.id.layout_marke));
		ChangeSizeUtil.changeViewBigSize(this,mTv);
	}

	@Override
	protected void onResume() {
		// Location tracking starts before super.onResume each time the screen comes to the front,
		// and onPause stops it again.
		locationMyself();
		super.onResume();

	}

	@Override
	protected void onPause() {
		// mLocationClient is created in onResume, which runs before any onPause, so it is not null
		// here.
		mLocationClient.stop();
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
		case R.id.tv_right:
			this.startActivity(new Intent(AddMarkeActivity.this,TreeListActivity.class));
			break;
		case R.id.btn_map:
			// The typed destination goes to the map screen as its search address, along with the
			// current device fix. The pick comes back in onActivityResult under request code 1.
			address = ed_end.getText().toString();
			this.startActivityForResult(
					new Intent(this, MapActivity.class).putExtra("address",
							address).putExtra("latMy", latMy)
							.putExtra("lngMy", lngMy)
							.putExtra("myAddress", myAddress), 1);
			break;
		}
	}

	/**
	 * Blocking network call, so it must run off the main thread, as onSure does. Any exception is
	 * printed and the empty string is returned, which onSure treats as failure.
	 */
	public String addMoyu(Moyu moyu) {
		String ret = "";
		try {
			ret = Web.insertMigrateMap(moyu.getBelong(),moyu.getTitle(),moyu.getContent(),moyu.getTime(),moyu.getMarks(),moyu.getSupers(), moyu.getLatlngx(), moyu.getLatlngy(),getString(R.string.ip_url)+getString(R.string.migratemap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 from request 1 counts as a pick. Any other result leaves lat and
		// lng as they were.
		if (requestCode == 1 && resultCode == 1) {
			lat = data.getDoubleExtra("lat", 0);
			lng = data.getDoubleExtra("lng", 0);
			// A coordinate of exactly 0 is read as no selection, so the button label goes back to
			// its plain text.
			if (lat != 0 && lng != 0) {
				btn_map.setText("地图选点(已选取)");
			} else {
				btn_map.setText("地图选点");
			}

		}
	}

	public void onSure(View v) {
		String addre = ed_end.getText().toString().trim();
		// Both a name and a map point are required. A typed name with lat still at 0, for example,
		// falls through to the toast.
		if (!addre.equals("") && lat != 0 && lng != 0) {
			dialog.showDialog();
			final Moyu moyu = new Moyu();
			moyu.setLatlngx(lat + "");
			moyu.setLatlngy(lng + "");
			// The new record points at its parent by storing the parent's id as text in supers.
			moyu.setSupers(mMoyu.getId() + "");
			moyu.setId(0);
			moyu.setMarks("-1");
			moyu.setTitle(addre);
			moyu.setTime(ed_time.getText().toString());
			moyu.setContent(ed_info.getText().toString());
			// belong takes the pid saved in the "sp" preferences, or the empty string if none is
			// stored.
			moyu.setBelong(this.getSharedPreferences("sp",
					MODE_PRIVATE).getString("pid", ""));
			new Thread(new Runnable() {
				@Override
				public void run() {
					String str = addMoyu(moyu);
					// Any non-empty reply counts as success; its content is not inspected.
					if (!str.equals("")) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}

				}
			}).start();

		} else {
			Toast.makeText(this, "地址名称与选点不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	private void locationMyself() {
		// The client and its listener are built once, on the first resume, and reused after that.
		if (mLocationClient == null) {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyListener());

		LocationClientOption option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocationClient.setLocOption(option);
		}

		// requestLocation and start run only when the client is not already started, so repeated
		// resumes don't restart it.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
			mLocationClient.start();
		}
	}

	class MyListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation result) {
			// Each fix overwrites the three fields. They are read later, when the map button is
			// pressed.
			if (result != null) {
				latMy = result.getLatitude();
				lngMy = result.getLongitude();
				myAddress = result.getAddrStr();
			}
		}

		@Override
		public void onReceivePoi(BDLocation result) {

		}

	}

	/**
	 * Fetches the records for the saved pid and turns each JSON object into a Moyu. If parsing
	 * fails part way, the catch falls through and returns the records parsed so far, possibly
	 * none.
	 */
	public ArrayList<Moyu> getAllmoyu() {
		String json;
		ArrayList<Moyu> arr = new ArrayList<Moyu>();
		try {
			json = Web.getList(this.getSharedPreferences("sp", MODE_PRIVATE).getString("pid", ""),getString(R.string.ip_url)+getString(R.string.migratemap));
			JSONArray jsonCus = new JSONArray(json);
			if (jsonCus != null && jsonCus.length() > 0) {
				for (int i = 0; i < jsonCus.length(); i++) {
					JSONObject jso = jsonCus.getJSONObject(i);
					Moyu mk = new Moyu();
					mk.setId(jso.getInt("ID"));
					mk.setTitle(jso.getString("Title"));
					mk.setContent(jso.getString("Contents"));
					mk.setTime(jso.getString("Times"));
					mk.setLatlngx(jso.getString("LatLngX"));
					mk.setLatlngy(jso.getString("LatLngY"));
					mk.setMarks(jso.getString("MarkID"));
					mk.setSupers(jso.getString("Supers"));
					mk.setBelong(jso.getString("OurFamilyId"));
					Log.e("TAG", mk+"--");
					arr.add(mk);
				}
				return arr;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return arr;
	}
}

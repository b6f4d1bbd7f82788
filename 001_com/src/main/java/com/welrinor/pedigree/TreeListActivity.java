/*
 * Shows records fetched from a server for the account whose id is stored under "pid" in the "sp"
 * preferences. onCreate sets the title from the stored "ShowName" and then starts a worker thread
 * that calls getAllmoyu, which turns the string from Web.getList into Moyu objects. When at least
 * one record comes back, the thread sends message 1, and the handler builds a TreeAdapter over
 * allmoyu on the main thread and attaches it to lv. The worker thread writes allmoyu before it
 * sends the message, so the handler reads the finished list.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsalio.sqlite.Moyu;
import com.welrinor.migratemapnet.Web;
import com.welrinor.pedigree.adapter.TreeAdapter;
import com.welrinor.util.ChangeSizeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreeListActivity extends Activity{
	ListView lv;
	TreeAdapter adapter;
	private List<Moyu> allmoyu;
	/**
	 * Created along with the activity on the main thread, so its messages run there and may touch
	 * lv. Only code 1 does anything.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				 try {
						// If the constructor throws, adapter keeps its earlier value (null the
						// first time), and setAdapter still runs with it.
						adapter = new TreeAdapter(lv, TreeListActivity.this, allmoyu,0);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					lv.setAdapter(adapter);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treelist);
		TextView mTv=(TextView) findViewById(R.id.mTv);
		Typeface typeFace=Typeface.createFromAsset(getAssets(), "fonts/zsxs.ttf");
		mTv.setTypeface(typeFace);
		// A missing or empty "ShowName" shows the show_name resource. Longer names keep their
		// first four characters, so "abcdef" shows "abcd".
		if (getSharedPreferences("sp",  MODE_PRIVATE).getString("ShowName", "").equals("")) {
			mTv.setText(getResources().getString(R.string.show_name));
		} else{
			if(getSharedPreferences("sp",MODE_PRIVATE).getString("ShowName", "").length()>4){
			String name=getSharedPreferences("sp",MODE_PRIVATE).getString("ShowName", "").substring(0, 4);
			mTv.setText(name);
			}else{
				mTv.setText(getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", ""));
			}
		}
		lv = (ListView) findViewById(R.id.lv);
		 Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The fetch runs off the main thread. getAllmoyu returns a list in every case and
				// never null, so size() can be called directly.
				allmoyu=getAllmoyu();
				// An empty result sends no message, so the list gets no adapter.
				if(allmoyu.size()>0){
					handler.sendEmptyMessage(1);
				}	
			}
		});
		 thread.start();
		 ChangeSizeUtil.changeView(this,(ViewGroup) findViewById(R.id.layout_treelist));
		 ChangeSizeUtil.changeViewBigSize(this,mTv);
		
	}
	/**
	 * Reads "pid" and requests the list from the ip_url plus migratemap address. On any exception,
	 * such as a network, parse or missing-key failure, it returns the records parsed before the
	 * failure. An empty array gives an empty list.
	 */
	public ArrayList<Moyu> getAllmoyu() {
		ArrayList<Moyu> moyus=new ArrayList<Moyu>();
		String pid = "";
		try {
			pid = getSharedPreferences("sp", MODE_PRIVATE).getString("pid", "");
			String urlPath=getString(R.string.ip_url)+getString(R.string.migratemap);
			String str=Web.getList(pid,urlPath);
			JSONArray jsonCus = new JSONArray(str);
			if (jsonCus != null&&jsonCus.length()>0) {
				for (int i = 0; i <jsonCus.length(); i++) {
					// Each object must carry all nine keys. getInt and getString throw on a
					// missing key, which ends the loop with the records read so far.
					JSONObject jso=jsonCus.getJSONObject(i);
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
					Log.e("TAG", moyu+"--");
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

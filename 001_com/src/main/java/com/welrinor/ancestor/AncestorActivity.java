/*
 * Shows one ancestor's profile, taken from the launching intent's "Map" extra, with the list of
 * worship acts recorded for that ancestor, and lets the user record new acts. getWorshipdata and
 * insertData both open a progress dialog, post to the same service URL on a background thread, and
 * report back through handler messages: 0 fills the list, 1 shows a toast and reloads, and 2 shows
 * a failure toast. The worker thread writes the shared fields datalist and autoStr before it sends
 * message 0. onResume reloads the list when another screen has set Main2Activity.isrefresh.
 */
package com.welrinor.ancestor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.PostToJson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AncestorActivity extends Activity {

	TextView name, birthdate, festa, nativeplace, biography, nation;
	ImageView iv;
	ListView festivals;
	/**
	 * Every shown worship line joined with full-width spaces, handed to WorshipActivity as its
	 * scrolling text.
	 */
	String autoStr = "";
	/**
	 * Rows for the list, each keyed by "Str" for the adapter; getWorshipdata replaces the whole
	 * list before it sends message 0.
	 */
	List<HashMap<String, String>> datalist;
	/**
	 * The ancestor map from the intent; its "ID" and "Name" feed the requests and toFlag.
	 */
	HashMap<String, String> anmap;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Builds a new adapter each time so the latest datalist is shown; this runs on the
				// main thread, where the handler was created.
				festivals.setAdapter(new SimpleAdapter(AncestorActivity.this,
						datalist, R.layout.lv_item, new String[] { "Str" },
						new int[] { R.id.tv }));
				break;

			case 1:
				Toast.makeText(AncestorActivity.this, "操作成功",
						Toast.LENGTH_LONG).show();
				getWorshipdata(anmap.get("ID"));
				// The reload's dialog replaced this one and stays open until its reply.
				return;
			case 2:
				Toast.makeText(AncestorActivity.this, "操作失败",
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			// Runs for every message but 1, so the dialog opened by showDialog closes whatever the
			// outcome.
			dimissDialog();
		}
	};
	ProgressDialog proDialog = null;

	public void dimissDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();

		}
	}

	public void getWorshipdata(final String ID) {
		showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {

				String service_url = getString(R.string.ip_url)
						+ getResources().getString(R.string.ancestor);
				HashMap<String, String> params = new HashMap<String, String>();
				// Both calls use the same endpoint; the "sql" value and the extra fields are what
				// set this request apart from insertData's.
				params.put("sql", "5");
				params.put("AncestorID", ID);
				params.put("OurFamilyId", getSharedPreferences("sp", MODE_PRIVATE)
						.getString("pid", ""));
				try {
					String str = PostToJson.sendPostRequest(service_url,
							params, "UTF-8");
					JSONArray jarray = new JSONArray(str);
					if (jarray.length() > 0) {
						// Reset only when rows come back, so an empty reply keeps the previous
						// text and list.
						autoStr = "";
						List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jso = jarray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ID", jso.getString("ID"));
							map.put("UserID", jso.getString("MemberShipID"));
							map.put("AncestorID", jso.getString("AncestorID"));
							map.put("NickName", jso.getString("NickName"));
							map.put("Flag", jso.getString("Flag"));
							map.put("WorshipTime",
									jso.getString("WorshipTime"));
							map.put("Belong", jso.getString("OurFamilyId"));
							// Records with flag "0" are left out of both the list and autoStr; for
							// example, flags 0 and 2 give one row.
							if (!jso.getString("Flag").equals("0")) {
								map.put("Str",
										toUser(jso.getString("NickName"))
												+ toFlag(jso.getString("Flag")));
								autoStr = autoStr
										+ toUser(jso.getString("NickName"))
										+ toFlag(jso.getString("Flag"))
										+ "　　";
								list.add(map);
							}
						}
						datalist = list;
						handler.sendEmptyMessage(0);

					} else {
						// Message 3 falls to the default case, which only closes the dialog.
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any network or JSON error ends here and shows the failure toast.
					handler.sendEmptyMessage(2);
				}
			}
		}).start();

	}

	public void insertData(final int flag) {
		showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {

				String service_url = getString(R.string.ip_url)
						+ getResources().getString(R.string.ancestor);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("sql", "6");
				map.put("Flag", flag + "");
				map.put("AncestorID", anmap.get("ID"));
				map.put("MemberShipID", getSharedPreferences("sp", MODE_PRIVATE)
						.getString("uuid", ""));
				map.put(
						"OurFamilyId",
						getSharedPreferences("sp", MODE_PRIVATE).getString("pid",
								""));
				map.put("WorshipTime", "");
				try {
					String str = PostToJson.sendPostRequest(service_url, map,
							"UTF-8");
					// The reply must be an integer string, and a positive value counts as success;
					// a non-numeric reply throws NumberFormatException and is handled as a failure
					// in the catch.
					if (Integer.parseInt(str) > 0) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();

	}

	public void onClick(View v) {
		// Each button maps to a flag code, which insertData posts.
		int flag = -1;
		switch (v.getId()) {
		case R.id.btn1:
			flag = 7;
			break;

		case R.id.btn2:
			flag = 2;
			break;

		case R.id.btn3:// 献花
			flag = 3;
			break;

		case R.id.btn4:
			flag = 5;
			break;

		case R.id.btn5:
			Log.i("Moyu", "autoStr===" + autoStr);
			flag = 0;
			// Opens the worship screen with the ancestor map and the current autoStr; flag 0 is
			// then posted too, and getWorshipdata filters such records out of the list.
			startActivity(new Intent(this, WorshipActivity.class).putExtra(
					"Map", anmap).putExtra("autoStr", autoStr));
			break;

		default:
			break;
		}
		insertData(flag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ancestor_main);
		name = (TextView) findViewById(R.id.name);
		nation = (TextView) findViewById(R.id.nation);
		birthdate = (TextView) findViewById(R.id.birthdate);
		festa = (TextView) findViewById(R.id.festa);
		nativeplace = (TextView) findViewById(R.id.nativeplace);
		biography = (TextView) findViewById(R.id.biography);
		iv = (ImageView) findViewById(R.id.iv);
		festivals = (ListView) findViewById(R.id.festivals);
		HashMap<String,String>	map = (HashMap) getIntent().getExtras().get("Map");
		// Without a "Map" extra, anmap stays null, so the text fields stay empty and no load
		// starts.
		if (map != null) {
			anmap = map;
			Log.e("TAG", "MAP------------:" + map);
			name.setText("姓名：" + map.get("Name"));
			nation.setText("民族：" + map.get("Nation"));
			birthdate.setText("生辰：" + map.get("Birthdate"));
			festa.setText("祭日：" + map.get("Festa"));
			nativeplace.setText("籍贯：" + map.get("Nativeplace"));
			biography.setText("　　" + map.get("Biography"));
			if (!(map.get("ImgName")).equals("")) {
				iv.setAlpha(255);
				ImageLoader imageLoader = new ImageLoader(this);
				String urlpaths = "";
				try {
					// Names containing "_img_" keep only the part after the first marker; for
					// example, "a_img_b.jpg" fetches UpLoadImg/<pid>/b.jpg after URL encoding.
					if (map.get("ImgName").contains("_img_")) {
						urlpaths = getString(R.string.ip_url)
								+ "ASHX/UpLoadImg/"
								+ getSharedPreferences("sp", MODE_PRIVATE).getString(
										"pid", "") + "/"
								+ UrlCode.toCode(map.get("ImgName").split("_img_")[1]);
					} else {
						urlpaths = getString(R.string.ip_url)
								+ "ASHX/UpLoadImg/"
								+ getSharedPreferences("sp", MODE_PRIVATE).getString(
										"pid", "") + "/"
								+ UrlCode.toCode(map.get("ImgName"));
					}
					imageLoader.DisplayImage(urlpaths, iv, 0);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} else {
				// Alpha 0 hides the image view when there is no photo name.
				iv.setAlpha(0);
			}
			getWorshipdata(map.get("ID"));
		}

		LinearLayout contentLay = (LinearLayout) findViewById(R.id.anLay);
		ChangeSizeUtil.changeView(this, contentLay);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so one successful act on the worship screen causes
		// one reload here.
		if (Main2Activity.isrefresh) {
			Main2Activity.isrefresh = false;
			if (anmap!=null) {
				getWorshipdata(anmap.get("ID"));
			}
		}
	}

	public void showDialog() {
		// Cancels any earlier dialog so proDialog tracks only the newest one.
		if (proDialog != null) {
			proDialog.cancel();
			proDialog = null;
		}
		proDialog = new ProgressDialog(this);
		proDialog.setMessage("数据处理中。。。");
		proDialog.show();
		proDialog.setCancelable(true);
	}

	/**
	 * Maps flag codes "1" to "7" to a phrase, most of which include the ancestor's name from
	 * anmap; any other code gives an empty string.
	 */
	public String toFlag(String flag) {
		return flag.equals("1") ? "点燃蜡烛" : flag.equals("2") ? "向"
				+ anmap.get("Name") + "上香" : flag.equals("3") ? "向"
				+ anmap.get("Name") + "献花" : flag.equals("4") ? "向"
				+ anmap.get("Name") + "敬酒" : flag.equals("5") ? "追思"
				+ anmap.get("Name") : flag.equals("6") ? "表示怀念"
				: flag.equals("7") ? "向" + anmap.get("Name") + "鞠躬" : "";
	}

	public String toUser(String user) {
		// An empty nickname is replaced with a fixed anonymous name.
		return user.equals("") ? "无名氏" : user;
	}
}

/*
 * Worship screen for one ancestor, showing the photo, the name written vertically, and a scrolling
 * line of earlier acts passed in as "autoStr". Each of the four buttons shows its image and posts
 * the matching flag on a background thread. The handler reports the outcome; on success it sets
 * Main2Activity.isrefresh so that AncestorActivity reloads its list when resumed.
 */
package com.welrinor.ancestor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.pedigree.Main2Activity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.AutoScrollTextView;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.PostToJson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class WorshipActivity extends Activity {

	ImageView photoiv, candleiv, incenseiv, vaseiv, cupiv;
	/**
	 * Ancestor id from the intent map, sent with every insertData request; it stays null when no
	 * map was passed.
	 */
	String anID;
	TextView nametv;
	AutoScrollTextView autoTv;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(WorshipActivity.this, "操作成功",
						Toast.LENGTH_LONG).show();
				// Read by AncestorActivity.onResume, which clears it and refreshes its list.
				Main2Activity.isrefresh = true;
				break;
			case 2:
				Toast.makeText(WorshipActivity.this, "操作失败",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			// Only has an effect when a dialog from showDialog is open; insertData does not open
			// one itself.
			dimissDialog();
		}
	};
	ProgressDialog proDialog = null;

	public void dimissDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();

		}
	}

	public void insertData(final int flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String service_url = getString(R.string.ip_url)
						+ getResources().getString(R.string.ancestor);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("sql", "6");
				map.put("Flag", flag + "");
				map.put("MemberShipID", getSharedPreferences("sp", MODE_PRIVATE)
						.getString("uuid", ""));
				map.put(
						"OurFamilyId",
						getSharedPreferences("sp", MODE_PRIVATE).getString("pid",
								""));
				map.put("AncestorID", anID);
				map.put("WorshipTime", "");
				try {
					String str = PostToJson.sendPostRequest(service_url, map,
							"UTF-8");
					// A positive integer reply means success; a non-numeric reply throws and is
					// treated as failure in the catch.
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
		int flag = -1;
		switch (v.getId()) {
		case R.id.btn1:// 点灯
			// The image is shown before the request returns, so it stays visible even when the
			// post fails.
			candleiv.setVisibility(View.VISIBLE);
			flag = 1;
			break;

		case R.id.btn2:// 上香
			incenseiv.setVisibility(View.VISIBLE);
			flag = 2;

			break;

		case R.id.btn3:// 献花
			vaseiv.setVisibility(View.VISIBLE);
			flag = 3;

			break;

		case R.id.btn4:// 敬酒
			flag = 4;
			cupiv.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		insertData(flag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_an);
		photoiv = (ImageView) findViewById(R.id.photoiv);
		candleiv = (ImageView) findViewById(R.id.candle);
		incenseiv = (ImageView) findViewById(R.id.incense);
		vaseiv = (ImageView) findViewById(R.id.vase);
		cupiv = (ImageView) findViewById(R.id.cup);
		nametv = (TextView) findViewById(R.id.tv);
		autoTv = (AutoScrollTextView) findViewById(R.id.autotv);
		// Without a "Map" extra, anID stays null, and the scroll text, name and photo are not set.
		if (getIntent().getExtras().get("Map") != null) {
			String autoStr = getIntent().getExtras().getString("autoStr");
			autoTv.initScrollTextView(getWindowManager(), autoStr);
			autoTv.starScroll();
			HashMap<String, String> map = (HashMap) getIntent().getExtras()
					.get("Map");
			anID = map.get("ID");
			if (!map.get("Name").equals("")) {
				String name = "";
				// Adds a newline after each character so the name reads top to bottom; for
				// example, a two-character name becomes the first character, a newline, the second
				// character and a newline.
				char[] ch = map.get("Name").toCharArray();
				for (int i = 0; i < ch.length; i++) {
					name += (ch[i] + "\n");
				}
				nametv.setText(name);
			}
			if (!map.get("ImgName").equals("")) {
				ImageLoader imageLoader = new ImageLoader(this);
				String urlpaths = "";
				try {
					// Same rule as in AncestorActivity: with the "_img_" marker, only the text
					// after its first occurrence is URL-encoded into the path.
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
					imageLoader.DisplayImage(urlpaths, photoiv, 0);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		LinearLayout contentLay = (LinearLayout) findViewById(R.id.nameLv);
		ChangeSizeUtil.changeView(this, contentLay);
	}

	public void showDialog() {
		if (proDialog != null) {
			proDialog.cancel();
			proDialog = null;
		}
		proDialog = new ProgressDialog(this);
		proDialog.setMessage("数据处理中。。。");
		proDialog.show();
		proDialog.setCancelable(true);
	}
}

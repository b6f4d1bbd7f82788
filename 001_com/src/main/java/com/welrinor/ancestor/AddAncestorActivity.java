/*
 * Screen for adding or editing an ancestor record on a server. When started with a "Map" extra it
 * fills the fields from that map and switches to edit mode; otherwise it adds a new record.
 * Confirm shows a progress dialog and posts the form from a background thread, and handler reports
 * the outcome on the main thread. The image is picked in ImageManageActivity, and its returned
 * name is stored in imgName and sent with the form.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrinor.pedigree.ImageManageActivity;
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
import java.util.Map;

public class AddAncestorActivity extends Activity {
	 EditText name, nation, birthdate, festa, nativeplace, biography, buildman;
	ImageView iv;
	/**
	 * Server id of the record being edited; set only from the map and sent only in edit mode.
	 */
	String ID;
	/**
	 * Switched to false when a map is passed; it selects the sql code and how the server reply is
	 * judged.
	 */
	boolean isadd = true;
	Map<String, String> map;
	ProgressDialog proDialog = null;
	private String imgName2;

	
	 /**
	  * Message 1 shows a success toast, sets the static Main2Activity.isrefresh flag and finishes.
	  * Message 2 leaves the screen open for another try. Both dismiss the progress dialog after
	  * the switch.
	  */
	 Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(AddAncestorActivity.this, "操作成功", Toast.LENGTH_LONG).show();
				Main2Activity.isrefresh =true;
				finish();
				break;
			case 2:
				Toast.makeText(AddAncestorActivity.this, "操作失败", Toast.LENGTH_LONG).show();
				break;

			}
			dimissDialog();
		};
	};
	
	  Handler handlerAdd = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Toast.makeText(AddAncestorActivity.this, "图片上传成功",
							2).show();
					break;

				// Only the failure case dismisses the progress dialog.
				case 0:
					Toast.makeText(AddAncestorActivity.this, "图片上传失败",
							2).show();
					dimissDialog();
					break;

				}
			}
		};
		
	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	public void dimissDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}
	
	public void insertData() {
		// The network request runs off the main thread, since Android rejects network calls on it;
		// results return only through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = getString(R.string.ip_url)
						+ getString(R.string.ancestor);
				Map<String, String> params = new HashMap<String, String>();
				// sql code 1 asks for an insert; code 3 asks for an update of the record given by
				// ID.
				if (isadd) {
					params.put("sql", "1");
				} else {
					params.put("sql", "3");
					params.put("ID", ID);
				}

				params.put("Name", name.getText().toString());
				params.put("Nation", nation.getText().toString());
				params.put("Birthdate", birthdate.getText().toString());
				params.put("Festa", festa.getText().toString());
				params.put("Nativeplace", nativeplace.getText().toString());
				params.put("Biography", biography.getText().toString().replaceFirst("^　　", ""));
				// MemberShipID and OurFamilyId come from the "sp" preferences keys "uuid" and
				// "pid", falling back to an empty string.
				params.put("MemberShipID", getSharedPreferences("sp", MODE_PRIVATE)
						.getString("uuid", ""));
				params.put("Buildman", buildman.getText().toString());
				params.put("Builddate", "");
				params.put("ImgName", imgName);
				params.put("OurFamilyId", getSharedPreferences("sp", MODE_PRIVATE)
						.getString("pid", ""));
				try {
					String msg = PostToJson.sendPostRequest(url, params, "UTF-8");
					// An add succeeds when the reply parses to an integer above 0; a non-numeric
					// reply throws and ends in the catch. An update succeeds only when the reply
					// is exactly "更新成功".
					if (isadd) {
						if (Integer.parseInt(msg)>0){
							handler.sendEmptyMessage(1);
						}else {
							handler.sendEmptyMessage(2);
						}
					} else {
						if (msg.equals("更新成功"))
							handler.sendEmptyMessage(1);
						else
							handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, from the network or from parsing, is reported as failure.
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the calls in onClick; the picker must return result code 1 with
		// the name in the "back" extra.
		if (requestCode == 0 && resultCode == 1) {
			imgName = data.getStringExtra("back");
			Log.e("TAG", "imgName----:" + imgName);
			if (imgName != null) {
				// Keeps the text after "_img_", so "a_img_photo.jpg" gives "photo.jpg"; display is
				// skipped when that part is the literal text "null".
				imgName2 = imgName.split("_img_")[1];
				if (!imgName2.equals("null")) {
					// URL is ip_url + "ASHX/UpLoadImg/" + pid + "/" + the name passed through
					// UrlCode.toCode, e.g. pid "12" gives ".../ASHX/UpLoadImg/12/photo.jpg".
					String path = getString(R.string.ip_url) + "ASHX/UpLoadImg/"
							+ getSharedPreferences("sp", MODE_PRIVATE).getString("pid", "")
							+ "/";
					try {
						imageLoader.DisplayImage(path + UrlCode.toCode(imgName2), iv, 0);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void onCancel(View v) {
		finish();
	}

	public void onClick(View v) {

		// In edit mode the picker gets is=1 and the record's current ImgName; for a new record it
		// gets is=0.
		if (map != null) {
			startActivityForResult(
					new Intent(AddAncestorActivity.this, ImageManageActivity.class).putExtra("is", "1").putExtra("imgname", map.get("ImgName")),
					0);
			;
		} else
			startActivityForResult(
					new Intent(AddAncestorActivity.this, ImageManageActivity.class).putExtra("is", "0"),
					0);
		;
	}

	public void onConfirm(View v) {
		// The dialog is shown before the thread starts, and handler or dimissDialog closes it.
		showDialog();
		insertData();
	}

	public void showDialog() {
		// Cancels any earlier dialog so only one is ever showing.
		if (proDialog != null) {
			proDialog.cancel();
			proDialog = null;

		}
		proDialog = new ProgressDialog(AddAncestorActivity.this);

		proDialog.setMessage("数据处理中。。。");
		proDialog.show();
		proDialog.setCancelable(true);
	}
	
	
	

	List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addancestor_main);
		// Must be created here because onActivityResult draws the picked image with it.
		imageLoader = new ImageLoader(AddAncestorActivity.this);
		name = (EditText) findViewById(R.id.name_et);
		nation = (EditText) findViewById(R.id.nation_et);
		birthdate = (EditText) findViewById(R.id.birthdate_et);
		festa = (EditText) findViewById(R.id.festa_et);
		nativeplace = (EditText) findViewById(R.id.nativeplace_et);
		biography = (EditText) findViewById(R.id.biography);
		buildman = (EditText) findViewById(R.id.buildman);

		iv = (ImageView) findViewById(R.id.iv);
		if ((getIntent().getExtras()) != null
				&& getIntent().getExtras() != null) {

			map = (Map<String, String>) getIntent().getExtras().get("Map");

			if (map != null) {
				ID = map.get("ID");
				name.setText(map.get("Name"));
				nation.setText(map.get("Nation"));
				birthdate.setText(map.get("Birthdate"));
				festa.setText(map.get("Festa"));
				nativeplace.setText(map.get("Nativeplace"));
				// Two ideographic spaces are prepended as an indent; insertData drops them again on
				// save.
				biography.setText("　　"+map.get("Biography"));
				buildman.setText(map.get("Buildman"));
				// Edit mode: insertData will send sql 3 with this ID.
				isadd = false;

				// A name containing "_img_" is shown by its part after that marker, as in
				// onActivityResult; otherwise the whole name is used under the same URL scheme.
				if (!map.get("ImgName").equals("")) {
					imgName = map.get("ImgName");
					ImageLoader im2 = new ImageLoader(AddAncestorActivity.this);
					try {
						
						String urlpaths = "";
						if (imgName.contains("_img_")) {
							urlpaths= getString(R.string.ip_url)
									+ "ASHX/UpLoadImg/"
									+ getSharedPreferences("sp", MODE_PRIVATE).getString("pid", "")
									+ "/"
									+ UrlCode.toCode(imgName.split("_img_")[1]);
						}else {
							
							urlpaths = getString(R.string.ip_url)
									+ "ASHX/UpLoadImg/"
									+ getSharedPreferences("sp", MODE_PRIVATE).getString(
											"pid", "")
									+ "/" + UrlCode.toCode(imgName);
						}
						im2.DisplayImage(urlpaths, iv, 0);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}

			}
		}
		ChangeSizeUtil.changeView(this, (LinearLayout) findViewById(R.id.anLay));
	}

	/**
	 * Starts empty, so an add made without picking an image sends an empty ImgName.
	 */
	String imgName = "";
	ImageLoader imageLoader;

}

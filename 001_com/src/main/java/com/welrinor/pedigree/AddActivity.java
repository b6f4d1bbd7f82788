/*
 * Composes and submits a forum post made of a title, a category and a body that can hold uploaded
 * images. onCreate requests the category list and, when the isF extra is true, the family record
 * used to prefill an invitation post. Picking an image starts a background thread that resolves
 * the file, writes a reduced PNG copy under temp on external storage and uploads it; on success an
 * img span pointing at the uploaded file is appended to the body. Network and worker results all
 * return through one handler keyed by message number, which dismisses the progress dialog after
 * each message.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.ImageUtil;
import com.welrinor.util.MyHandler;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.PostToJson;
import com.welrinor.util.SetSpinner;
import com.welrinor.util.URLImageParser;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddActivity extends Activity {
	/**
	 * Read from the isF intent extra; true turns on the invitation prefill through query2.
	 */
	boolean isF = false;
	Spinner sp;
	EditText et1;
	EditText et2;
	MyProDialog dialog;
	List<HashMap<String, String>> dataList;
	/**
	 * ids and names are parallel arrays filled by setSp, and a spinner position indexes both; ids
	 * stays null until the category list has been parsed.
	 */
	String[] ids;
	String[] names;
	Context c;
	/**
	 * imagePath and imgName are set on the worker thread, and imgName is read again by the handler
	 * when the upload reports success.
	 */
	String imagePath = "";
	String imgName = "";
	/**
	 * Body text built from the family record in message 9.
	 */
	String conStr = "";

	/**
	 * Image getter passed to Html.fromHtml so img tags appended to et2 are fetched from their URLs
	 * and drawn inside the text.
	 */
	URLImageParser up;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_shi);
		TextView mTv = (TextView) findViewById(R.id.title_tv);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/zsxs.ttf");
		mTv.setTypeface(typeFace);
		TextView mTv1 = (TextView) findViewById(R.id.title_right);
		mTv1.setTypeface(typeFace);
		TextView mTv2 = (TextView) findViewById(R.id.title_left);
		mTv2.setTypeface(typeFace);

		isF = getIntent().getBooleanExtra("isF", false);

		c = this;
		dialog = new MyProDialog(this);

		TextView titletv = (TextView) findViewById(R.id.title_tv);
		TextView leftTv = (TextView) findViewById(R.id.title_left);
		TextView rightTv = (TextView) findViewById(R.id.title_right);
		sp = (Spinner) findViewById(R.id.sp);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);

		up = new URLImageParser(et2, AddActivity.this);

		titletv.setText("发表帖子");
		leftTv.setText("返回");
		rightTv.setText("提交");

		// Each request shows the dialog and the handler hides it when the reply arrives, so with
		// isF two replies are expected.
		query();
		String s = getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", "");
		Log.i("Moyu", "uuid=========" + s);

		if (isF) {
			query2();
		}
	}

	/**
	 * Posts sql=5 with the stored pid to the family endpoint; the reply arrives as message 9.
	 */
	public void query2() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sql", "5");
		params.put("Id", getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", ""));
		PostToJson.links(getResources().getString(R.string.ip_url)
				+ getResources().getString(R.string.ourfamily), params,
				handler, 9);
	}

	/**
	 * Asks the forum endpoint for the category list; the reply arrives as message 2 and fills the
	 * spinner.
	 */
	public void query() {
		dialog.showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "SelectClass");
		PostToJson.links(getString(R.string.ip_url_fff)
				+ getString(R.string.forum), params, handler, 2);
	}

	/**
	 * Opens the image picker with request code 2, the code onActivityResult checks.
	 */
	public void onClick(View v) {

		ImageUtil.getLocalImage(this, 2);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed pick with request code 2 is handled; a cancelled pick leaves the body
		// unchanged.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			try {
				dialog.showDialog();

				// Querying, decoding, writing and uploading run off the UI thread, and results
				// come back only as handler messages.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Uri selectedImage = data.getData();
							String[] filePathColumn = { MediaStore.Images.Media.DATA };
							// The content Uri is turned into a file path through the MediaStore
							// DATA column.
							Cursor cursor = getContentResolver().query(
									selectedImage, filePathColumn, null, null,
									null);
							cursor.moveToFirst();
							int columnIndex = cursor
									.getColumnIndex(filePathColumn[0]);
							// An empty result or a missing path is reported as what 22, the
							// storage-permission hint.
							if (cursor.getCount() == 0
									|| cursor.getString(columnIndex) == null) {
								handler.sendEmptyMessage(22);
							} else {
								String picturePath = cursor
										.getString(columnIndex);

								imagePath = picturePath;
								File fp = new File(picturePath);
								imgName = fp.getName();
								cursor.close();

								// 图片信息
								Bitmap bitmap = BitmapFactory
										.decodeFile(picturePath);
								// A file BitmapFactory cannot decode reports 404, the wrong-format
								// toast.
								if (bitmap == null) {
									handler.sendEmptyMessage(404);
									return;
								}

								int width = bitmap.getWidth();
								int height = bitmap.getHeight();
								int newWidth = width;
								int newHeight = height;
								// Both sides must exceed 200 pixels to be halved: 800x600 becomes
								// 400x300, while 800x150 keeps its size.
								if (width > 200 && height > 200) {
									newWidth /= 2;
									newHeight /= 2;
								} else {
									newWidth = width;
									newHeight = height;
								}

								// 将BitMap按照指定的宽和高进行画面的缩小
								Bitmap imgIcon = null;
								try {
									imgIcon = ThumbnailUtils.extractThumbnail(
											bitmap, newWidth, newHeight);

								} catch (Exception e) {
									handler.sendEmptyMessage(404);
									e.printStackTrace();
									return;
								}

								// The copy keeps the picked file's name inside a temp directory on
								// external storage, which is created first if missing.
								String path = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "temp"
										+ File.separator + imgName;

								Log.i("Moyu", "path===" + path
										+ "--------imgpath==" + imagePath);

								String tempDirPath = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "temp";

								File tempDir = new File(tempDirPath);
								if (!tempDir.exists()) {
									tempDir.mkdirs();
								}

								// 把缩略图写入临时文件
								OutputStream os = new FileOutputStream(path);
								imgIcon.compress(Bitmap.CompressFormat.PNG, 100,
										os);
								os.close();

								// An empty name or path reports message 7, which has no case in
								// the handler, so only the dialog is dismissed.
								if (imgName.equals("") || imagePath.equals(""))
									handler.sendEmptyMessage(7);
								else {
									File file = new File(path);
									// The server file name is URL-encoded and placed under
									// pedigree/ plus the stored uuid; UploadManager reports 5 on
									// success and 6 on failure.
									UploadManager.uploadFile(file,
											getString(R.string.ip_url_upimg)
													+ "Upload.ashx"
													+ "?filename="
													+ java.net.URLEncoder
															.encode(file
																	.getName())
													+ "&Uploadpath=pedigree/"
													+ getSharedPreferences(
															"sp",
															MODE_PRIVATE)
															.getString("uuid",
																	"") + "/",
											handler, 5, 6);
								}

							}

						} catch (IOException e) {
							// The temp copy could not be written: the storage hint.
							handler.sendEmptyMessage(22);
							e.printStackTrace();
						}
					}
				}).start();

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread for every request made by this screen; messages 22 and 404 come from
	 * the worker and carry no obj.
	 */
	Handler handler = new MyHandler(this) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.i("Moyu", "进入handler--" + msg.what + "--msg.obj=" + msg.obj);
			String obj = (String) msg.obj;
			switch (msg.what) {
			case 1:
				// A reply counts as success when it contains ok; result code 5 is handed to the
				// caller before the screen closes.
				if (obj.contains("ok")) {
					setResult(5);
					Toast.makeText(AddActivity.this, "发表成功", 2).show();
					finish();
				} else {
					Toast.makeText(AddActivity.this, "发表失败", 2).show();
				}
				break;
			case 2:
				setSp(obj);
				break;

			case 5:
				// Rebuilds the public URL of the upload from the same uuid and encoded name used
				// in the upload request, so the two paths must stay in step for the image to load.
				String s = getString(R.string.ip_url_upimg)
						+ "UpLoadImg/pedigree/"
						+ getSharedPreferences("sp", MODE_PRIVATE).getString(
								"uuid", "") + "/" + URLEncoder.encode(imgName);
				Toast.makeText(c, "图片上传成功", Toast.LENGTH_LONG).show();
				String str = "图片加载中";
				Spanned span = Html.fromHtml("<img src='" + s + "' alt='" + str
						+ "' />", up, null);

				et2.append(span);
				Log.i("Moyu", "et2====" + et2.getText().toString());
				break;
			case 6:
				Toast.makeText(c, "图片上传失败", Toast.LENGTH_LONG).show();
				break;

			case 9:
				try {
					// Takes the first object of the returned array for the family Name, Address
					// and Intro, joins them with the stored inviter name, account and a
					// how-to-join text, and prefills the title and body.
					JSONArray jsa = new JSONArray(obj);
					JSONObject jso = jsa.getJSONObject(0);
					String familyLine = "家族：" + jso.getString("Name");
					String addressLine = "家族地址：" + jso.getString("Address");
					String introLine = "家族简介：" + jso.getString("Intro");
					String inviterNameLine = "邀请人姓名："
							+ getSharedPreferences("sp", Context.MODE_PRIVATE).getString(
									"nickname", "");
					String inviterAccountLine = "\n\n邀请人账号："
							+ getSharedPreferences("sp", Context.MODE_PRIVATE).getString(
									"username", "");
					String joinHowTo = "\n\n如何加入家族？\n\n方法一：注册账号的时候，邀请人框中填写邀请人账号即可加入家族；\n\n方法二：在传世家谱软件中搜索家族名称，申请加入，族长或管理员同意即可加入家族。";

					conStr = familyLine + "\n\n" + addressLine + "\n\n" + introLine + "\n\n" + inviterNameLine
							+ inviterAccountLine + joinHowTo;

					et1.setText(jso.getString("Name") + "家族邀请家族成员来修家谱了");
					et2.setText(conStr);
					sp.setSelection(1);

				} catch (JSONException e) {

					e.printStackTrace();
				}

				break;

			case 22:
				Toast.makeText(c, "选择图片失败，请开启本应用存储权限！", Toast.LENGTH_LONG)
						.show();

				break;

			case 404:
				Toast.makeText(c, "该图片资源错误,请更改格式重试!", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			// Runs after each case, pairing with the showDialog of the request that produced the
			// message.
			dialog.dimissDialog();
		}
	};

	/**
	 * Title bar handler: the left item closes, the right item validates and submits, and img opens
	 * the picker.
	 */
	public void onTitle(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			if (et1.getText().toString().trim().equals("")
					|| et2.getText().toString().trim().equals("")) {
				Toast.makeText(this, "标题内容不可为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Without the category list there is no classid to send.
			if (ids == null) {
				Toast.makeText(this, "请选择分类", Toast.LENGTH_SHORT).show();
				return;
			}
			dialog.showDialog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "Add");
			params.put(
					"userid",
					getSharedPreferences("sp", MODE_PRIVATE).getString("uuid",
							""));
			// The body is sent as HTML so inserted image spans travel as img tags.
			params.put("contents", Html.toHtml(et2.getText()));
			params.put("title", et1.getText().toString().trim());
			// The selected spinner position picks the matching classId from the parallel ids
			// array.
			params.put("classid", ids[sp.getSelectedItemPosition()]);
			PostToJson.linksNet(getString(R.string.ip_url_fff)
					+ getString(R.string.forum), params, handler, 1);
			break;
		case R.id.img:
			ImageUtil.getLocalImage(this, 2);
			break;
		}
	}

	/**
	 * Expects an object whose data array holds a classId and className for each category, kept in
	 * the same order in ids and names.
	 */
	public void setSp(String str) {
		try {
			JSONObject jso = new JSONObject(str);
			JSONArray jsa = jso.getJSONArray("data");
			ids = new String[jsa.length()];
			names = new String[jsa.length()];

			for (int i = 0; i < jsa.length(); i++) {
				ids[i] = jsa.getJSONObject(i).getString("classId");
				names[i] = jsa.getJSONObject(i).getString("className");
			}
			SetSpinner.setSpinnerAdpterCenter(sp, names, this);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

}

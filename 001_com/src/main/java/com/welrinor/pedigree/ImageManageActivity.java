/*
 * Picks one gallery image, writes a full PNG and a half-size PNG into the cache dir, and uploads
 * the small file and then the big one into the family's pid folder. The handler drives the chain:
 * what 1 starts the second upload, what 3 returns "back" with result code 1, and what 0 reports
 * failure. In edit mode ("is" = "1") the current photo is first shown from the part of imgname
 * after "_img_".
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.ImageLoader;
import com.welrinor.util.ImageUtil;
import com.welrinor.util.MyProDialog;
import com.welrinor.util.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 先人照片：选择一张照片，上传缩略图和原图到 pid 目录，返回 "back" = 缩略图名_img_原图名。
 * 传入 "is"（"0" 添加，"1" 修改）和 "imgname"（修改时的原照片名）。
 */
public class ImageManageActivity extends Activity {
	ImageView iv;
	MyProDialog dialog;
	/**
	 * Set on the worker thread and read later by the handler to start the second upload and build
	 * the result.
	 */
	String smallName = "";
	String bigName = "";
	File smallFile, bigFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_manage);
		iv = (ImageView) findViewById(R.id.iv);
		dialog = new MyProDialog(this);
		String imgname = getIntent().getStringExtra("imgname");
		if ("1".equals(getIntent().getStringExtra("is")) && imgname != null && !imgname.equals("")) {
			try {
				// For example, "an_s_X.png_img_an_X.png" loads "an_X.png"; a name without "_img_"
				// is used whole.
				new ImageLoader(this).DisplayImage(getString(R.string.ip_url) + "ASHX/UpLoadImg/"
						+ getSharedPreferences("sp", MODE_PRIVATE).getString("pid", "") + "/"
						+ UrlCode.toCode(imgname.contains("_img_") ? imgname.split("_img_")[1] : imgname), iv, 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void onPick(View v) {
		ImageUtil.getLocalImage(this, 2);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK) {
			dialog.showDialog();
			// Decoding, compressing and starting the first upload run off the UI thread; any
			// exception sends what 0.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
						cursor.moveToFirst();
						String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
						cursor.close();
						Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
						// Both names share one millisecond stamp and differ only in their "an_"
						// and "an_s_" prefixes.
						String name = System.currentTimeMillis() + ".png";
						bigName = "an_" + name;
						smallName = "an_s_" + name;
						bigFile = new File(getCacheDir(), bigName);
						smallFile = new File(getCacheDir(), smallName);
						FileOutputStream os = new FileOutputStream(bigFile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
						os.close();
						// 缩略图：宽高各取一半
						os = new FileOutputStream(smallFile);
						// Halves each side but keeps at least 1 px: 1200×900 gives 600×450, and an
						// image 1 px wide stays 1 px wide.
						ThumbnailUtils.extractThumbnail(bitmap, Math.max(1, bitmap.getWidth() / 2),
								Math.max(1, bitmap.getHeight() / 2)).compress(Bitmap.CompressFormat.PNG, 100, os);
						os.close();
						// Only the small file is uploaded here; the big one follows when what 1
						// arrives.
						UploadManager.uploadFile(smallFile, uploadUrl(smallName), handler, 1, 0);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	String uploadUrl(String name) {
		// URLEncoder.encode without a charset argument uses the platform's default encoding.
		return getString(R.string.ip_url) + "ASHX/Upload.ashx" + "?filename=" + URLEncoder.encode(name)
				+ "&Uploadpath=" + getSharedPreferences("sp", MODE_PRIVATE).getString("pid", "") + "/";
	}

	/**
	 * 1 缩略图上传成功，接着上传原图；3 原图上传成功，返回照片名；0 失败。
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				UploadManager.uploadFile(bigFile, uploadUrl(bigName), handler, 3, 0);
				// Returns before the dismiss below, so the dialog stays up during the second
				// upload.
				return;
			case 3:
				Toast.makeText(ImageManageActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
				// The result code is 1, not RESULT_OK, so the caller has to check for 1.
				setResult(1, new Intent().putExtra("back", smallName + "_img_" + bigName));
				finish();
				break;
			case 0:
				Toast.makeText(ImageManageActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
				break;
			}
			dialog.dimissDialog();
		}
	};
}

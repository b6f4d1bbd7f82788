/*
 * Shows the app's version and offers three actions: an update check, opening this app's store
 * page, and sharing an invitation image. On creation it inflates a card that is never shown, fills
 * it with the saved nickname, family name and account, lays it out at screen size and renders it
 * to a PNG on external storage. The resulting file field is null when that fails, and both share
 * targets check it. A progress dialog is shown when a share intent starts and is closed in
 * onResume once the user comes back.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinor.util.NetWorkUtil;
import com.welrinor.util.UpdateApk;

import java.io.File;
import java.io.FileOutputStream;

public class AboutApkActivity extends Activity {
	/**
	 * Share popup, kept so a second tap while it is showing is ignored and so the share listeners
	 * can dismiss it.
	 */
	PopupWindow pop;

	SharedPreferences preferences;
	ProgressDialog dialog;
	TextView tv_version;

	LinearLayout layout;
	Uri u;
	int width;
	int height;

	/**
	 * Shown just before a share intent is started and dismissed in onResume, covering the time the
	 * other app is in front.
	 */
	ProgressDialog shareDialog;
	/**
	 * Invitation image written by viewSaveToImage during onCreate, or null if external storage was
	 * not mounted or the write failed.
	 */
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutapk);
		shareDialog = new ProgressDialog(this);
		shareDialog.setMessage("正在处理。。。");
		shareDialog.setCancelable(true);
		// 获取手机在宽高
		DisplayMetrics metric = new DisplayMetrics();
		preferences = getSharedPreferences("sp", Context.MODE_PRIVATE);
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）

		View v = LayoutInflater.from(this).inflate(R.layout.view_layout, null,
				false);
		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		TextView tv_jiazu = (TextView) v.findViewById(R.id.tv_jiazu);
		TextView tv_username = (TextView) v.findViewById(R.id.tv_username);
		tv_name.setText("姓名:" + preferences.getString("nickname", ""));
		tv_jiazu.setText("家族:" + preferences.getString("OurFamilyName", ""));
		tv_username
				.setText("邀请人账号:" + preferences.getString("username", ""));
		// The card is never attached to a window, so it has to be measured and laid out by hand
		// before its inner layout can be drawn.
		layoutView(v, width, height);
		layout = (LinearLayout) v.findViewById(R.id.layout);
		tv_version = (TextView) findViewById(R.id.tv_version);
		// Rendering happens once here, so later changes to the stored nickname or family name only
		// reach the image when the activity is created again.
		file = viewSaveToImage(layout);
		setVersionName(tv_version);
	}

	/**
	 * Click handler for the buttons of activity_aboutapk, dispatched by view id; any other id
	 * falls to the default and does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_checkv:
			// The update check runs only with a network connection; otherwise a toast asks the
			// user to check the network.
			if (NetWorkUtil.isNetworkConnected(AboutApkActivity.this)) {
				new UpdateApk(AboutApkActivity.this, true).createDialog();
			} else {
				Toast.makeText(AboutApkActivity.this, "检查网络连接",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_share:

			// Keeps a second popup from being stacked over one already on screen.
			if (pop != null && pop.isShowing()) {
				return;
			}
			// 利用layoutInflater获得View
			View shareView = LayoutInflater.from(this).inflate(
					R.layout.activity_share, null);

			// 创建PopupWindow对象，其中：
			// 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
			// 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow是否能够获得焦点
			pop = new PopupWindow(shareView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, false);
			// 设置PopupWindow的背景
			pop.setBackgroundDrawable(new ColorDrawable());
			// 设置PopupWindow是否能响应外部点击事件
			pop.setOutsideTouchable(true);
			// 设置弹出动画
			pop.setAnimationStyle(R.style.popup_window_anim);
			// The constructor passed false for focus, and focusability set here before
			// showAtLocation takes effect on that show.
			pop.setFocusable(true);// 获取焦点
			// 显示PopupWindow
			pop.showAtLocation((View) findViewById(R.id.layout_share_view),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// 设置分享按钮的点击事件
			setButtonListeners(shareView);
			break;
		case R.id.btn_dis:
			// The market: scheme is resolved by whatever store app is installed; when none handles
			// it, startActivity throws ActivityNotFoundException, which is turned into a toast.
			String mAddress = "market://details?id=" + getPackageName();
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(mAddress));
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(AboutApkActivity.this, "应用市场没有安装！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads versionName of this package from PackageManager; if the lookup fails, the label shows
	 * question marks instead.
	 */
	public void setVersionName(TextView tv_version) {
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0表示不附加额外标志
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
			tv_version.setText("当前版本：" + version);
		} catch (PackageManager.NameNotFoundException e) {
			tv_version.setText("当前版本：??");
			e.printStackTrace();
		}
	}

	/**
	 * Wires the two targets in the inflated share view. Both refuse to share when the
	 * com.tencent.mm package is absent or the image file is null. Otherwise they send the same PNG
	 * as an ACTION_SEND image stream to an explicit component, the first to ShareImgUI and the
	 * second to ShareToTimeLineUI, then close the popup.
	 */
	private void setButtonListeners(View view) {
		LinearLayout layout_wx = (LinearLayout) view.findViewById(R.id.layout_wx);
		LinearLayout layout_friend = (LinearLayout) view.findViewById(R.id.layout_friend);
  
		layout_wx.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isAppInstalled(AboutApkActivity.this, "com.tencent.mm")) {
					Toast.makeText(AboutApkActivity.this, "微信没有安装！", Toast.LENGTH_SHORT).show();
				} else if (file == null) {
					Toast.makeText(AboutApkActivity.this, "创建文件失败!", Toast.LENGTH_SHORT).show();
				} else {
					shareDialog.show();
					Intent shareIntent = new Intent();
					ComponentName comp = new ComponentName("com.tencent.mm",
							"com.tencent.mm.ui.tools.ShareImgUI");
					shareIntent.setComponent(comp);
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					shareIntent.setType("image/*");
					startActivity(shareIntent);
					pop.dismiss();
				}
			}
		});
   
		layout_friend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isAppInstalled(AboutApkActivity.this, "com.tencent.mm")) {
					Toast.makeText(AboutApkActivity.this, "微信没有安装！", Toast.LENGTH_SHORT).show();
				} else if (file == null) {
					Toast.makeText(AboutApkActivity.this, "创建文件失败!", Toast.LENGTH_SHORT).show();
				} else {
					shareDialog.show();
					Intent intent = new Intent();
					ComponentName componentName = new ComponentName(
							"com.tencent.mm",
							"com.tencent.mm.ui.tools.ShareToTimeLineUI");
					intent.setComponent(componentName);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("image/*");
					// The timeline target also receives a caption under the Kdescription key that
					// embeds the stored account name as the inviter.
					intent.putExtra(
							"Kdescription",
							"记先人历历在目，续后代源远流长。扫码下载传世家谱安卓软件。注册邀请人处填写我的账号："
									+ preferences.getString("username", "")
									+ "，来共同编续我们的家谱吧~~~");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					startActivity(intent);
					pop.dismiss();
				}
			}
		});
	}

	/**
	 * 按给定的宽高测量并布局一个未显示的view
	 */
	private void layoutView(View v, int width, int height) {
		// AT_MOST caps the card at the screen size while letting wrap_content children stay
		// smaller, and the second layout shrinks the bounds to the measured size: on a 1080x1920
		// screen with content needing 600x400, the view ends up 600x400.
		v.layout(0, 0, width, height);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.AT_MOST);
		v.measure(widthSpec, heightSpec);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}

	/**
	 * Measures again with UNSPECIFIED specs so the view takes its natural size regardless of its
	 * parent's bounds, then returns its drawing-cache bitmap, which belongs to the view until
	 * destroyDrawingCache is called.
	 */
	private Bitmap loadBitmapFromView(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * 把view转换成图片 并保存到SDcard
	 */
	public File viewSaveToImage(View view) {
		// After the write attempt, successful or not, the cached bitmap is recycled and the view's
		// cache destroyed.
		Bitmap cachebmp = loadBitmapFromView(view);
		FileOutputStream fos = null;
		File file = null;
		try {
			boolean isHasSDCard = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (isHasSDCard) {
				File sdRoot = Environment.getExternalStorageDirectory();
				// The file lands in the external storage root, named after the stored nickname, so
				// a later run with the same nickname overwrites it.
				file = new File(sdRoot, preferences.getString("nickname", "")
						+ ".png");
				file.getAbsolutePath();
				fos = new FileOutputStream(file);
				// PNG is lossless, so the quality argument 90 has no effect.
				cachebmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			} else {
				// Sends the unmounted case into the same catch as write errors, which yields a
				// null file.
				throw new Exception("创建文件失败!");
			}

		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		if (!cachebmp.isRecycled()) {
			cachebmp.recycle();
		}
		view.destroyDrawingCache();
		return file;
	}

	/**
	 * Same render-and-save steps as viewSaveToImage, but instead of returning the file it stores a
	 * Uri parsed from the absolute path in u.
	 */
	public void viewSaveToImage1(View view) {
		Bitmap cachebmp = loadBitmapFromView(view);
		FileOutputStream fos;
		String filePath = null;
		try {
			boolean isHasSDCard = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (isHasSDCard) {
				File sdRoot = Environment.getExternalStorageDirectory();
				File file = new File(sdRoot,
						preferences.getString("nickname", "") + ".png");
				filePath = file.getAbsolutePath();
				fos = new FileOutputStream(file);
				cachebmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			} else {
				throw new Exception("创建文件失败!");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!cachebmp.isRecycled()) {
			cachebmp.recycle();
		}
		view.destroyDrawingCache();
		u = Uri.parse(filePath);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so that
	 * case returns false.
	 */
	private boolean isAppInstalled(Context context, String packageName) {
		boolean isInstalled = false;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			isInstalled = (packageInfo != null);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isInstalled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
	}

}

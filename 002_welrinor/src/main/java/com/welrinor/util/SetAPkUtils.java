package com.welrinor.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Opens a companion app, or installs it from the apk carried in the assets. */
public class SetAPkUtils {

	/**
	 * Starts activityClass of the installed package pkg with String extras uuid and pid. When the
	 * package is not installed, copies the asset apkName out and opens the installer with it, or,
	 * without such an asset, tells the user the app is missing.
	 */
	public static void setApk(Context context, String pkg, String apkName, String activityClass, String uuid,
			String pid) {
		if (isInstalled(context, pkg)) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkg, activityClass));
			intent.putExtra("uuid", uuid);
			intent.putExtra("pid", pid);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return;
		}
		File apk = copyAsset(context, apkName);
		if (apk == null) {
			Toast.makeText(context, "没有安装该应用", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	static boolean isInstalled(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The asset copied to a file the installer can read, or null when there is no such asset. */
	private static File copyAsset(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
			File out = new File(dir, name);
			OutputStream os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			os.close();
			in.close();
			out.setReadable(true, false);
			return out;
		} catch (Exception e) {
			return null;
		}
	}
}

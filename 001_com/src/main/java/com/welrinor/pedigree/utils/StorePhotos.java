package com.welrinor.pedigree.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/** Saves a picture to a file (PNG for a .png name, else JPEG), making its folder if needed. */
public class StorePhotos {

	public StorePhotos(Bitmap bitmap, String path) {
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			boolean png = path.toLowerCase().endsWith(".png");
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("StorePhotos", path + " " + e);
		}
	}
}

package com.welrinor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/** Opens the gallery or the camera for a picture; the result comes back to the screen's onActivityResult. */
public class ImageUtil {

	/** Lets the user pick a picture from the gallery; the result's data is the picture's content Uri. */
	public static void getLocalImage(Context context, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/** Starts a system screen for a result (e.g. MediaStore.ACTION_IMAGE_CAPTURE) that writes to uri. */
	public static void callSystemIntent(Context context, String action, Uri uri, int requestCode) {
		Intent intent = new Intent(action);
		if (uri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		((Activity) context).startActivityForResult(intent, requestCode);
	}
}

/*
 * Shows one uploaded image in full screen. onCreate builds the image's server URL from the "path"
 * intent extra and the stored "uuid", then hands it to the image loader. The first touch-down
 * closes the screen.
 */
package com.obrovel.photoaibum;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.ImageLoader;

import java.io.UnsupportedEncodingException;

public class ShowBigPic extends Activity {
	String path;// 图片的路径
	ImageView iv_show_big_pic;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_pic);
		imageLoader = new ImageLoader(this);
		iv_show_big_pic = (ImageView) findViewById(R.id.iv_show_big_pic);
		path = getIntent().getStringExtra("path");
		try {
			// The path is URL-encoded before it is appended, after the server address resource,
			// "ASHX/UpLoadImg/" and the uuid from the "sp" preferences.
			String urlpaths = getString(R.string.ip_url)
					+ "ASHX/UpLoadImg/"
					+ getSharedPreferences("sp", Context.MODE_PRIVATE)
							.getString("uuid", "") + "/"
					+ UrlCode.toCode(path);
			imageLoader.DisplayImage(urlpaths, iv_show_big_pic, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The activity finishes on the press itself, not on release. The event still reaches
			// the superclass.
			finish();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

}

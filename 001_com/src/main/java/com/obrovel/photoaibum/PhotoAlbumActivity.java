/*
 * Lets the user pick several device images. getPhotos reads every image file path from MediaStore,
 * newest first, the grid shows a scaled-down copy of each, and a tap toggles that path in
 * checkedList. 完成 copies the ticked paths into the static AddMemoryActivity.selectList and returns
 * RESULT_OK. 取消 finishes without setting a result.
 */
package com.obrovel.photoaibum;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinor.memoirs.AddMemoryActivity;
import com.welrinor.pedigree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: shows the pictures on the device, newest first; the user ticks several and taps 完成.
 * The ticked paths are handed back through AddMemoryActivity.selectList.
 */
public class PhotoAlbumActivity extends Activity {
	GridView album_gv;
	TextView album_ok;
	List<String> photoList;
	/**
	 * Kept in tap order. A path appears at most once, because tapping it a second time removes it.
	 */
	List<String> checkedList;
	AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		album_gv = (GridView) findViewById(R.id.album_gv);
		album_ok = (TextView) findViewById(R.id.album_ok);
		photoList = getPhotos();
		checkedList = new ArrayList<String>();
		adapter = new AlbumAdapter(this);
		album_gv.setAdapter(adapter);
		album_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photoList.get(position);
				// Compares paths as strings, so a second tap on the same cell removes it.
				if (checkedList.contains(path)) {
					checkedList.remove(path);
				} else {
					checkedList.add(path);
				}
				album_ok.setText("完成(" + checkedList.size() + ")");
				// Redraws the grid so each cell's checkbox matches checkedList again.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 读取手机里的图片路径
	 */
	private List<String> getPhotos() {
		List<String> list = new ArrayList<String>();
		// Reads only the DATA column, the file path, sorted by DATE_ADDED descending. A null
		// cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
		}
		return list;
	}

	public void onAlbum(View v) {
		switch (v.getId()) {
		case R.id.album_ok:
			// Passes a copy, so later changes to checkedList do not alter what the caller
			// received.
			AddMemoryActivity.selectList = new ArrayList<String>(checkedList);
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.album_cancel:
			finish();
			break;
		}
	}

	class AlbumAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public AlbumAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.album_item, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.album_iv);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.album_cb);
			String path = photoList.get(position);
			// The file is decoded on every getView call, on the UI thread.
			iv.setImageBitmap(thumbnail(path));
			cb.setChecked(checkedList.contains(path));
			return convertView;
		}
	}

	/** A small copy of the picture for the grid (about 150 px). */
	private Bitmap thumbnail(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least 150 px. For 1000×800, sample 2
		// gives 500×400 and 4 gives 250×200; 8 would give 125, so it stops at 4. An image under
		// 300 px on either side keeps sample 1.
		while (opts.outWidth / (sample * 2) >= 150 && opts.outHeight / (sample * 2) >= 150) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}

/*
 * Adapts a list of string maps to item views inflated from gv_item, reusing recycled views through
 * a Holder kept as the view's tag. Each map needs Name, Buildman, Builddate and ImgName entries.
 * getView shows the first three and, when ImgName is not empty, loads a picture from a URL built
 * from ip_url, the stored "pid" and the encoded part of ImgName before "_img_". Each bind also
 * rescales the cell through ChangeSizeUtil and logs the screen size in dp.
 */
package com.welrinor.pedigree.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UrlCode;
import com.welrinor.util.ChangeSizeUtil;
import com.welrinor.util.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class GvAdapter extends BaseAdapter{
	Context mContext;
	/**
	 * Kept by reference, so getCount and getView always read the caller's current list.
	 */
	List<HashMap<String, String>> datalist;
	private LayoutInflater mInflater;
	public GvAdapter(Context mContext, List<HashMap<String, String>> datalist) {
		this.mContext = mContext;
		this.datalist = datalist;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {

		return this.datalist.size();
	}

	@Override
	public Object getItem(int position) {

		return this.datalist.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions, so an id follows the slot, not the record, when the list changes.
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		// Each newly inflated view gets its own holder and ImageLoader, while a recycled view
		// reuses both.
		if (convertView == null) {
			h = new Holder();
			convertView = mInflater.inflate(R.layout.gv_item, null);
			h.name = (TextView) convertView.findViewById(R.id.nametv);
			h.buildtime = (TextView) convertView.findViewById(R.id.buildtime);
			h.buildman = (TextView) convertView.findViewById(R.id.buildman);
			h.imgiv = (ImageView) convertView.findViewById(R.id.iv);
			h.imageLoader=new ImageLoader(mContext);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		HashMap<String, String> map = datalist.get(position);
		h.name.setText(map.get("Name"));
		h.buildman.setText("建馆人:" + map.get("Buildman"));
		// Shows the part of Builddate before the first space, e.g. "x y" gives "x". Without a
		// space the whole date is shown.
		h.buildtime.setText("建馆时间:" + map.get("Builddate").split(" ")[0]);
		String urlpaths="";
		// The alpha is set on both branches because a recycled view may still show the previous
		// item's picture. Alpha 0 hides it and keeps its space.
		if(!map.get("ImgName").equals("")){
			h.imgiv.setAlpha(255);
			try {
				// For ImgName "a_img_b", only "a" is encoded, giving ip_url + "ASHX/UpLoadImg/" +
				// pid + "/" + encoded "a". A name without "_img_" is encoded whole.
				urlpaths = mContext.getString(R.string.ip_url)+ "ASHX/UpLoadImg/"
						+mContext.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("pid", "")+"/"+UrlCode.toCode(map.get("ImgName").split("_img_")[0]);
				h.imageLoader.DisplayImage(urlpaths, h.imgiv, 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			Log.i("Moyuu", map.get("Name")+"-------------urlpath======");
			h.imgiv.setAlpha(0);
		}
	   // Runs on every bind, for recycled views too.
	   ChangeSizeUtil.changeView(mContext, (ViewGroup)convertView.findViewById(R.id.regLay));
	   ChangeSizeUtil.changeViewSmallSize(mContext, h.buildman);
	   ChangeSizeUtil.changeViewSmallSize(mContext, h.buildtime);
	   
	   DisplayMetrics metrics=new DisplayMetrics();
	   ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	   // Pixels divided by density give dp, so 1080 px at density 3.0 gives 360. The cast needs
	   // mContext to be an Activity.
	   int screenWidth=(int)(metrics.widthPixels/metrics.density);
	   int screenHeight=(int)(metrics.heightPixels/metrics.density);
	   Log.i("Moyu", "w="+screenWidth+"h="+screenHeight+"d=="+metrics.density);
	   return convertView;
	}
	
	/**
	 * Caches a cell's child views and its image loader, so that rebinding skips findViewById.
	 */
	private class Holder {
		public TextView name;
		public TextView buildman;
		public TextView content;
		public TextView buildtime;
		public ImageLoader imageLoader;
		public ImageView iv;
		public ImageView imgiv;
		
	}

}

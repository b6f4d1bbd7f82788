/*
 * Adapts a list of News records to timeline rows. Each row gets a category icon chosen by flag,
 * the time and content text, and a grid of thumbnails when the record has image paths. Rows reuse
 * their views through a Holder kept as the view tag. The nested ImgAdapter does the same for each
 * grid cell: it builds a server URL per image name and hands it to an ImageLoader. The adapter
 * keeps the caller's list itself, not a copy.
 */
package com.welrinor.xlistview;

import android.content.Context;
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
import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
	//适配器
	private Context sContext;
	private List<News> sNewsList;
	private LayoutInflater mInflater;
	private String issame="";

	public NewsAdapter(Context context, List<News> sNewsList) {
		//新建构造方法
		this.sNewsList = sNewsList;
		this.sContext = context;
		mInflater = LayoutInflater.from(context); 
	}

	@Override
	public int getCount() {
		return sNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return sNewsList.get(position); 
	}
 
	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable if the list is reordered.
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (sNewsList.size() <= 0) {
			return null;
		}
		Holder holder;
		// A new row is inflated and its views looked up only when there is no view to reuse.
		// Otherwise the Holder stored in the tag supplies them.
		if (convertView == null) {
			holder=new Holder();
			convertView = mInflater.inflate(R.layout.list_item_ts, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_time);
			holder.year = (TextView) convertView.findViewById(R.id.year);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.imgiv=(ImageView) convertView.findViewById(R.id.item_iv);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.gv = (MyGridView) convertView.findViewById(R.id.gv_ts); 
			// One loader is created per inflated row and reused for as long as the view is
			// recycled.
			holder.imageLoader = new ImageLoader(sContext); 
			// 将视图holder绑定到convertView   
			convertView.setTag(holder);  
		}else{
			 holder = (Holder) convertView.getTag();
		}
		
		News news = sNewsList.get(position);
		int icon=news.getIcon(); //图标
		int pic=news.getPic(); //选择四色图片
		String year=news.getTimes();//创建时间
		String path = news.getPaths(); //路径
		String time = news.getTimes();//创建时间
		int flag=Integer.parseInt(news.getFlag());
		try {
			
		// Flags 0 to 7 each pick a drawable. Any other value, such as -1, sets nothing, so a
		// reused view keeps the background it already had.
		if(flag==0){
			holder.iv.setBackgroundResource(R.drawable.item0);
		}else if(flag==1){
			holder.iv.setBackgroundResource(R.drawable.item1);
		}else if(flag==2){
			holder.iv.setBackgroundResource(R.drawable.item2);
		}else if(flag==3){
			holder.iv.setBackgroundResource(R.drawable.item3);
		}else if(flag==4){
			holder.iv.setBackgroundResource(R.drawable.item4);
		}else if(flag==5){
			holder.iv.setBackgroundResource(R.drawable.item5);
		}else if(flag==6){
			holder.iv.setBackgroundResource(R.drawable.item6);
		}else if(flag==7){
			holder.iv.setBackgroundResource(R.drawable.item7);
		}else{
			
		}
		
		// Shows the creation time on the first line and the content below it.
		holder.content.setText(year+"\n"+news.getContents());
		// paths must not be null; an empty string means no images.
		if (!path.equals("")) {
			String separator = "_SEPARATOR_";//字符串分隔开
			// The separator has no regex characters, so it splits literally. For example,
			// "a.jpg_SEPARATOR_b.jpg" gives two grid cells.
			String strs[] = path.split(separator);
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < strs.length; i++) {
				list.add(strs[i]);
				Log.i("Moyus", "strs[i]========="+strs[i]);
			}
			// A new ImgAdapter is built on every bind, and the grid is made non-interactive so it
			// only displays thumbnails.
			holder.gv.setAdapter(new ImgAdapter(sContext,list));
			holder.gv.setEnabled(false);
			holder.gv.setClickable(false);
			holder.gv.setPressed(false);
		}else{
			// Clears both image views so a reused row does not show the previous record's
			// pictures.
			holder.imgiv.setImageBitmap(null);
			holder.gv.setAdapter(null);
		}
		ChangeSizeUtil.changeView(sContext, (ViewGroup) convertView);
		ChangeSizeUtil.changeLitleSize(sContext, holder.time); 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	// 实体类，定义一些元素
	private class Holder {
		public TextView  tv ;
		public TextView content ;
		public TextView time;
		public TextView year;
		public ImageView iv;
		public ImageView imgiv;
		public MyGridView gv;
		// 要动态加载图片的话,就需要这个东西.
		public ImageLoader imageLoader;
	}
	
	// gv适配器
	public class ImgAdapter extends BaseAdapter {
		List<String> list;
		Context c;
		LayoutInflater inflater;

		public ImgAdapter(Context c, List<String> list) {
			inflater=LayoutInflater.from(c);
			this.list = list;
			this.c = c;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("Moyus", "jj---------------"+position);
			// 1先实例化出一个Holder用来装载img_item里面的内容
			Holder holder;
			// 2使用convertView对象减少实例化img_item
			if (convertView == null) {
				convertView=inflater.inflate(R.layout.img_item, null);
				holder = new Holder();
				// 3接下来就是拿到img_item当中的ImageView
				holder.iv = (ImageView) convertView.findViewById(R.id.img_iv);
				holder.imageLoader = new ImageLoader(sContext); // 要动态加载图片的话,就需要这个东西.
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			 
			// 4然后在list当中拿到路径,其实就是个String,这里要对相对路径处理一下.
			String name = list.get(position);
	         // Names containing "/storage/" are local file paths, so only the last segment is
	         // kept. For example, "/storage/emulated/0/a.jpg" becomes "a.jpg", which the server
	         // URL expects.
	         if(name.contains("/storage/")){
	             name = name.substring(name.lastIndexOf("/")+1);//只取相对...路径
	         }
	         try {
					// The URL is the ip_url resource, then "ASHX/UpLoadImg/", the stored uuid
					// (empty if none), a slash and the encoded name, the same form the PDF builder
					// uses.
					String urlpaths = sContext.getString(R.string.ip_url
							)
							+ "ASHX/UpLoadImg/"
							+ sContext.getSharedPreferences("sp", Context.MODE_PRIVATE)
									.getString("uuid", "") + "/"
							+ UrlCode.toCode(name);
					//这里把路径设置进去了,一定要设置的啊,否则它不知道到哪里取
					holder.imageLoader.DisplayImage(urlpaths,holder.iv,0); 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	         
			return convertView;
		} 
	} 
}

/*
 * Shows a grid menu of labelled icons and routes each tap by its position. imgs and strs are read
 * in parallel at the same index, both by the adapter and by the click listener. Position 0 opens
 * FamilySpaceActivity, position 1 opens MyIntroActivity, and every other position opens
 * ArticleListActivity, each with the tapped label as the "str" extra.
 */
package com.welrinor.myspace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class SecondMainActivity extends Activity{
	Context context;
	GridView gv;
	ImageView iv;
	/**
	 * Parallel to strs, with 13 entries each; getCount uses imgs.length, so strs must be at least
	 * as long or getView goes out of bounds.
	 */
	private static final int[] imgs = { R.drawable.gv1, R.drawable.gv2,
		R.drawable.gv3, R.drawable.gv7, R.drawable.gv7, R.drawable.gv4,
		R.drawable.gv5, R.drawable.gv6, R.drawable.gv7, R.drawable.gv4,
		R.drawable.gv5, R.drawable.gv6, R.drawable.gv7 };
    private static final String[] strs = { "家天下", "我的介绍", "我的创作", "我的宝贝",
		"工作圈", "生活圈", "家庭圈", "朋友圈","图说","家族荣誉","美丽家乡","传统礼仪","孝心榜样"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		// The activity_main layout is shared here, and its relay view is hidden.
		findViewById(R.id.relay).setVisibility(View.GONE);
		gv = (GridView) findViewById(R.id.gv);
		iv = (ImageView) findViewById(R.id.iv);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		TextView title_left = (TextView) findViewById(R.id.title_left);
		TextView title_right = (TextView) findViewById(R.id.title_right);
		title_tv.setText("家天下");
		gv.setAdapter(new GvAdapter());
		iv.setImageResource(R.drawable.gv5);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label sent as "str" becomes the articletype query value in MyIntroActivity,
				// for example "我的介绍" at position 1.
				if(position==0){
					startActivity(new Intent(context, FamilySpaceActivity.class).putExtra("str", strs[position]));
				}else if(position==1){
					startActivity(new Intent(context, MyIntroActivity.class).putExtra("str", strs[position]));
				}else{
					startActivity(new Intent(context, ArticleListActivity.class).putExtra("str", strs[position]));
				}
				
			}
		});
		
	}

	public void onTitle(View v) {
		
	}
	
	class GvAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public GvAdapter() {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new item view and fills its text and icon from the same
			// position in strs and imgs.
			View view = mInflater.inflate(R.layout.gv_item_mysp, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			tv.setText(strs[position]);
			iv.setImageResource(imgs[position]);
			return view;
		}
	}
	
}

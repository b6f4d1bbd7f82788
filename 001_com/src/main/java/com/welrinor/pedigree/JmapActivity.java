/*
 * Shows the family map screen: it sets a title in a custom asset font, taken from the stored
 * "ShowName" preference or the show_name resource when that is empty, enlarges the title, and then
 * adds a new MapFragment into the framelayout container.
 */
package com.welrinor.pedigree;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.welrinor.pedigee.fragment.MapFragment;
import com.welrinor.util.ChangeSizeUtil;

/**
 * 家谱地图
 * */
public class JmapActivity extends FragmentActivity{
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jmap);
		
		TextView mTv = (TextView)findViewById(R.id.mTv);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/zsxs.ttf");
		mTv.setTypeface(typeFace); //设置字体
		// An empty or never-saved "ShowName" (default "") falls back to the show_name string
		// resource.
		if(getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", "").equals("")){
			mTv.setText(getResources().getString(R.string.show_name));
		}else{
			mTv.setText(getSharedPreferences("sp", MODE_PRIVATE).getString("ShowName", ""));
		}
		ChangeSizeUtil.changeViewBigSize(this, mTv);
		
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		MapFragment mapFragment = new MapFragment();
		// A fresh MapFragment is added on every onCreate call.
		fragmentTransaction.add(R.id.framelayout, mapFragment);
		fragmentTransaction.commit();
		
	}
	public void onTitle(View v) {
		switch (v.getId()) {
	
		}
	}

}

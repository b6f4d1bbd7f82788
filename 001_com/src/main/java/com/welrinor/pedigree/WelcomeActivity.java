/*
 * Runs a one-second countdown through a handler whose next message code is kept in send, so
 * changing send steers the loop. Code 0 keeps ticking, 1 hides the lay view once, and 3 has no
 * case, so the loop stops. When the "ad" preference is 0, message -1 opens LogonActivity at once;
 * otherwise the stored ad picture is shown and ticking starts a second later. onC opens the stored
 * ad link and pauses the loop, and onResume restarts it on return.
 */
package com.welrinor.pedigree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrinor.util.ImageLoader;

/**
 * Splash screen with a countdown over an optional ad picture, then opens the login screen (LogonActivity).
 */
public class WelcomeActivity extends Activity {
	/**
	 * The first tick shows 4, and the fifth tick, about five seconds after onCreate, reaches 0 and
	 * opens LogonActivity.
	 */
	private int count = 5;
	private Animation animation;
	private TextView textView;
	private int send=0;
	/**
	 * Set by onC so that onResume can tell the pause came from opening the ad link.
	 */
	private boolean isClick=false;
	ImageView iv;
	String url;
	LinearLayout li;
	String pic;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
			textView.setText(getCount() + "");
				// getCount has already run inside setText, so a switch of send to 3 on this tick
				// stops the loop here.
				handler.sendEmptyMessageDelayed(send, 1000);
				animation.reset();
				textView.startAnimation(animation);
			}else if(msg.what==1){
				findViewById(R.id.lay).setVisibility(View.GONE);
			}else if(msg.what==2){
				textView.setText(getCount() + "");
					handler.sendEmptyMessageDelayed(send, 1000);
					animation.reset();
					textView.startAnimation(animation);
			}else if(msg.what==-1){
				Intent intent=new Intent(WelcomeActivity.this,LogonActivity.class);
				startActivity(intent);
				finish();
			}
		};
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		iv=(ImageView) findViewById(R.id.iv);
		if (getSharedPreferences("sp", MODE_PRIVATE).getInt("ad",0) == 0) {
		    handler.sendEmptyMessage(-1);
		}else{
			url= getSharedPreferences("sp", MODE_PRIVATE).getString("adurl","");
		    pic= getSharedPreferences("sp", MODE_PRIVATE).getString("adpic","");
		    ImageLoader im=new ImageLoader(this);
		    im.DisplayImageBg(pic, iv);
		    // This first tick is handled only after onCreate returns, so textView and animation,
		    // assigned below, are ready by then.
		    handler.sendEmptyMessageDelayed(send, 1000);
		}
		
		textView = (TextView) findViewById(R.id.textView);
		animation = AnimationUtils.loadAnimation(WelcomeActivity.this,
				R.anim.animation_text);
	}
	public void onClick(View v){
		// Keeps getCount from reaching 0 again, which would start LogonActivity a second time.
		count=-1;
		// The tick already queued still fires once: it lowers count to -2 and schedules message 1,
		// which hides lay and ends the loop.
		send=1;
		 Intent intent=new Intent(WelcomeActivity.this,LogonActivity.class);
		startActivity(intent);
		finish();
	}
	public void onC(View v){
		// Code 3 has no case, so the queued tick runs one last time and the countdown then stops
		// while the link is open.
		send=3;
		isClick=true;
		Intent intent=new Intent();
		intent.setAction("android.intent.action.VIEW");    
	    Uri content_url = Uri.parse(url);   
	    intent.setData(content_url);  
	    startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Moyu", "-----------onResume");
		if(isClick){
			isClick=false;	
			// Ticking resumes from the current count, not from 5.
			send=0;
			handler.sendEmptyMessageDelayed(send, 1000);
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("Moyu", "-----------onPause");
	}

	/**
	 * Decrements first and compares only with 0, so values below 0, as set by onClick, never open
	 * LogonActivity again. Setting send to 3 stops the loop, because the caller schedules send
	 * straight after this returns.
	 */
	private int getCount() {
		--count;
		if (count == 0) {
			send = 3;
			Intent intent = new Intent(WelcomeActivity.this,
					LogonActivity.class);
			startActivity(intent);
			finish();
		}
		return count;
	}
}

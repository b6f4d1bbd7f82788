/*
 * Activity that inflates the cffamily layout. Its onTitle, onFamilyCrowdfunding,
 * onNameCrowdfunding and result callbacks add no behaviour beyond the base class.
 */
package com.welrinor.pedigree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

@SuppressLint("NewApi")
public class CfFamilyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.cffamily);
	}
	
	
	public void onTitle(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	
	

	

	public void onFamilyCrowdfunding(View v) {
		
	}
	
	public void onNameCrowdfunding(View v) {
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
}

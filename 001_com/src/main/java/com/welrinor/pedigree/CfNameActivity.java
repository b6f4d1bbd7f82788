/*
 * Activity that inflates the cfname layout. The family and the name crowdfunding click handlers
 * both start CfFamilyActivity, while onTitle and the result callback add no behaviour of their
 * own.
 */
package com.welrinor.pedigree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

@SuppressLint("NewApi")
public class CfNameActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.cfname);
	}
	
	
	public void onTitle(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	
	

	

	public void onFamilyCrowdfunding(View v) {
		// Each launch pushes a new CfFamilyActivity over this screen, which stays on the back
		// stack beneath it.
		startActivity(new Intent(this,CfFamilyActivity.class));
	}
	
	
	public void onNameCrowdfunding(View v) {
		startActivity(new Intent(this,CfFamilyActivity.class));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
}

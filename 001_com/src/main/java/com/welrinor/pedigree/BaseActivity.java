/*
 * Gives subclasses the "sp" preferences and an editor, then calls initView from inside onCreate.
 * initView runs during super.onCreate, so a subclass that calls setContentView after
 * super.onCreate has no views yet when initView runs.
 */
package com.welrinor.pedigree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带有 sp 配置的基类，onCreate 中调用 initView()
 */
public class BaseActivity extends FragmentActivity {
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("sp", MODE_PRIVATE);
		editor = preferences.edit();
		initView();
	}

	protected void initView() {

	}
}

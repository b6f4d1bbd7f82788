/*
 * Only shows the static course layout; there is no other logic.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.os.Bundle;

/**
 * 课程
 */
public class CourseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course);
	}
}

package com.welrinor.myspace;

import android.content.Intent;

import com.welrinor.test.StartApp;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the my-space app as the genealogy app does: with the user's uuid and pid (README). */
@RunWith(RobolectricTestRunner.class)
public class StartMySpace extends StartApp {
	@Override
	protected void extras(Intent launch) {
		launch.putExtra("uuid", System.getProperty("uuid", "1"));
		launch.putExtra("pid", System.getProperty("pid", "1"));
	}
}

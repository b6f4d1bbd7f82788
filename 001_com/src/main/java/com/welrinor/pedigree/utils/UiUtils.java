package com.welrinor.pedigree.utils;

import android.view.View;

import com.welrinor.pedigree.BaseApplication;

public class UiUtils {

	/** Inflates a layout with the application's context (for the fragments' onCreateView). */
	public static View inflate(int layoutId) {
		return View.inflate(BaseApplication.getApplication(), layoutId, null);
	}
}

/*
 * Builds spinner adapters whose rows are TextViews with a chosen gravity, either left and
 * vertically centred or fully centred. Each public method sets a fresh adapter on the given
 * spinner.
 */
package com.welrinor.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/** Fills a Spinner with a list of texts. */
public class SetSpinner {

	public static void setSpinnerAdpter(Spinner sp, String[] items, Context context) {
		sp.setAdapter(adapter(context, items, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	/** The same as setSpinnerAdpter. */
	public static void setSpinnerAdpter2(Spinner sp, String[] items, Context context) {
		setSpinnerAdpter(sp, items, context);
	}

	/** As setSpinnerAdpter, with the texts centred. */
	public static void setSpinnerAdpterCenter(Spinner sp, String[] items, Context context) {
		sp.setAdapter(adapter(context, items, Gravity.CENTER));
	}

	/**
	 * Gravity is set in both getView and getDropDownView because the closed spinner and its open
	 * list create their rows separately. The casts hold because both system layouts used here
	 * produce TextView rows.
	 */
	private static ArrayAdapter<String> adapter(Context context, String[] items, final int gravity) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setGravity(gravity);
				return tv;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
				tv.setGravity(gravity);
				return tv;
			}
		};
		// Without this, the open list's rows would use the same simple_spinner_item layout as the
		// closed view.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}

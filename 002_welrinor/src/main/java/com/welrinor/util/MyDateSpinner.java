package com.welrinor.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/** A date field: shows a date (yyyy-MM-dd); a tap opens a date picker that sets it. */
public class MyDateSpinner extends TextView implements View.OnClickListener {
	private Context context;

	public MyDateSpinner(Context context) {
		this(context, null);
	}

	public MyDateSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setClickable(true);
		setOnClickListener(this);
	}

	/** Shows the date text (e.g. "1980-05-01"). */
	public void setText(Context context, String date) {
		this.context = context;
		setText(date);
	}

	@Override
	public void onClick(View v) {
		Calendar c = Calendar.getInstance();
		String[] parts = getText().toString().trim().split("[-/ ]");
		try {
			c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		} catch (Exception e) {
			// no date yet: start at today
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				setText(String.format("%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}

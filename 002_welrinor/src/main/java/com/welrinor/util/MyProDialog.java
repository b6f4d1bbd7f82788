package com.welrinor.util;

import android.app.ProgressDialog;
import android.content.Context;

/** The waiting dialog of the screens: shown while a request runs, closed when its reply arrived. */
public class MyProDialog extends ProgressDialog {

	public MyProDialog(Context context) {
		super(context);
		setMessage("正在加载...");
		setCanceledOnTouchOutside(false);
	}

	public void setMsg(String msg) {
		setMessage(msg);
	}

	/** Shows the dialog unless it is showing already. */
	public void showDialog() {
		if (!isShowing()) {
			try {
				show();
			} catch (RuntimeException e) {
				// the screen is gone: nothing to show on
			}
		}
	}

	/** Closes the dialog; does nothing when it is not showing. */
	public void dimissDialog() {
		if (isShowing()) {
			try {
				dismiss();
			} catch (RuntimeException e) {
				// the screen is gone with its window
			}
		}
	}
}

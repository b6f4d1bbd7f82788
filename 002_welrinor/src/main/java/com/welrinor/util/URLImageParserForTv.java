package com.welrinor.util;

import android.content.Context;
import android.widget.TextView;

/** The URLImageParser of read-only texts (TextViews). */
public class URLImageParserForTv extends URLImageParser {

	public URLImageParserForTv(TextView container, Context context) {
		super(container, context);
	}
}

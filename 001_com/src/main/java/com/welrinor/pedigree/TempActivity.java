/*
 * Shows the cover layout with its test_login text set to the show_name string resource and drawn
 * in the font loaded from the asset fonts/zsxs.ttf.
 */
package com.welrinor.pedigree;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class TempActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feng_mian);
		TextView showName = (TextView) findViewById(R.id.test_login);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/zsxs.ttf");
		showName.setTypeface(typeFace);
		showName.setText(getResources().getString(R.string.show_name));
	}
}

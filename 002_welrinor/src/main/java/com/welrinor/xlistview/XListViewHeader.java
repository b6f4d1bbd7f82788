/*
 * Head row of the pull-to-refresh list. The list opens or closes it by setting the inflated
 * container's height in pixels, and compares that height with the row's full height to choose
 * STATE_NORMAL or STATE_READY. setState swaps arrow, spinner and hint text, and remembers the
 * state so repeated calls during a drag do nothing.
 */
package com.welrinor.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinor.util.R;

/** XListView's head row: as tall as the user pulled; tells whether letting go will refresh. */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final LinearLayout container;
	private final ImageView arrow;
	private final ProgressBar progressBar;
	private final TextView hint;
	private int state = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// The container starts at zero height, so nothing shows until the list pulls it open.
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		arrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hint = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
	}

	public void setState(int state) {
		// Calls with the current state return at once, which matters because the list calls this
		// on every move.
		if (state == this.state) {
			return;
		}
		if (state == STATE_REFRESHING) {
			arrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			hint.setText(R.string.xlistview_header_hint_loading);
		} else {
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			// READY turns the arrow upside down (180°); NORMAL turns it back to 0.
			arrow.setRotation(state == STATE_READY ? 180 : 0);
			hint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setVisiableHeight(int height) {
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		// Clamped at 0, so a drag back past closed leaves the row closed; getVisiableHeight
		// returns this explicit pixel height.
		lp.height = Math.max(0, height);
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return container.getLayoutParams().height;
	}
}

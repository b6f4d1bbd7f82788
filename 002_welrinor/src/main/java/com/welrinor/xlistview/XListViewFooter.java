/*
 * Foot row for the pull-to-load list. setState picks between the hint text and the progress sign.
 * The list stretches the row by changing the inner content view's bottom margin, and reads that
 * margin back to decide whether letting go should load more. hide and show collapse or restore the
 * same content view.
 */
package com.welrinor.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrinor.util.R;

/** XListView's foot row: "more" (tap or pull up to load more), or the loading sign. */
public class XListViewFooter extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private final View content;
	private final View progressBar;
	private final TextView hint;

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content = layout.findViewById(R.id.xlistview_footer_content);
		progressBar = layout.findViewById(R.id.xlistview_footer_progressbar);
		hint = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// Every state other than STATE_LOADING shows the hint. There is no same-state check, so
		// each call sets the views again.
		if (state == STATE_LOADING) {
			hint.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			hint.setVisibility(View.VISIBLE);
			hint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int height) {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		// A pull reversed past its start would give a negative margin; it is clamped to 0 instead.
		lp.bottomMargin = Math.max(0, height);
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) content.getLayoutParams()).bottomMargin;
	}

	/** Takes no room (pull to load more is off). */
	public void hide() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		// Zero height together with GONE keeps the row from taking any space; show puts back a
		// wrapped height.
		lp.height = 0;
		content.setLayoutParams(lp);
		content.setVisibility(View.GONE);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(lp);
		content.setVisibility(View.VISIBLE);
	}
}

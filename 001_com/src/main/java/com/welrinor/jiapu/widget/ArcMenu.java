package com.welrinor.jiapu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A menu in the bottom-left corner: the first child is the button that opens and closes it, the
 * other children are the menu items, laid out on a quarter circle around the button while open.
 * A tap on an item closes the menu and hands the item (with its tag) to the listener.
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {

	public interface ArcMenuListener {
		void dealMenuClick(View v);
	}

	private ArcMenuListener mListener;
	private boolean isOpen = false;
	private int mRadius;

	public ArcMenu(Context context) {
		this(context, null);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = (int) (100 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnArcMenuListener(ArcMenuListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
			getChildAt(i).setVisibility(View.GONE);
		}
	}

	public void toggleMenu() {
		isOpen = !isOpen;
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(isOpen ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		toggleMenu();
		if (mListener != null) {
			mListener.dealMenuClick(v);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View button = getChildAt(0);
		int bw = button.getMeasuredWidth();
		int bh = button.getMeasuredHeight();
		int height = b - t;
		button.layout(0, height - bh, bw, height);
		int count = getChildCount() - 1;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i + 1);
			double angle = count == 1 ? 0 : Math.PI / 2 / (count - 1) * i;
			int cl = (int) (mRadius * Math.sin(angle));
			int ct = height - bh - (int) (mRadius * Math.cos(angle));
			child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
		}
	}
}

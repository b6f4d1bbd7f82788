package com.welrinor.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/** A one-line text that runs from right to left across the view, over and over (a news ticker). */
public class AutoScrollTextView extends TextView {
	private String text = "";
	private float textLength;
	private float viewWidth;
	private float step;
	private float y;
	private boolean isStarting;
	private Paint paint;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Sets the text to run; the view is taken as wide as the screen until it is laid out. */
	@SuppressWarnings("deprecation")
	public void initScrollTextView(WindowManager windowManager, String text) {
		this.text = text == null ? "" : text;
		setText(this.text);
		paint = getPaint();
		paint.setColor(getCurrentTextColor());
		textLength = paint.measureText(this.text);
		viewWidth = getWidth() > 0 ? getWidth() : windowManager.getDefaultDisplay().getWidth();
		// starts at the left edge, readable at once
		step = viewWidth - getPaddingLeft();
	}

	public void starScroll() {
		isStarting = true;
		invalidate();
	}

	public void stopScroll() {
		isStarting = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			super.onDraw(canvas);
			return;
		}
		if (getWidth() > 0) {
			viewWidth = getWidth();
		}
		y = getBaseline() > 0 ? getBaseline() : getTextSize() + getPaddingTop();
		// the text starts just right of the view and runs until it has left on the left
		canvas.drawText(text, viewWidth - step, y, paint);
		if (!isStarting) {
			return;
		}
		step += 1.5f;
		if (step > viewWidth + textLength) {
			step = 0; // it has left on the left: come in again from the right
		}
		postInvalidateDelayed(16);
	}
}

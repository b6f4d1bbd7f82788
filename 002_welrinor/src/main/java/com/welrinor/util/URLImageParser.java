package com.welrinor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Html.ImageGetter for text with img tags (Html.fromHtml(html, parser, null)): each picture is
 * fetched from the server through ImageLoader's caches and put into the text when it arrived,
 * scaled down to the view's width.
 */
public class URLImageParser implements Html.ImageGetter {
	final TextView container;
	final Context context;
	private final ImageLoader loader;
	private final Handler main = new Handler(Looper.getMainLooper());

	public URLImageParser(TextView container, Context context) {
		this.container = container;
		this.context = context;
		this.loader = new ImageLoader(context);
	}

	@Override
	public Drawable getDrawable(final String source) {
		final URLDrawable drawable = new URLDrawable();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = source == null ? null : loader.getBitmap(source);
				if (bmp == null) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						drawable.set(new BitmapDrawable(context.getResources(), bmp), maxWidth());
						// lay the text out again with the picture's size, keeping the cursor
						int sel = container.getSelectionEnd();
						container.setText(container.getText());
						if (container instanceof EditText && sel >= 0 && sel <= container.length()) {
							((EditText) container).setSelection(sel);
						}
						container.invalidate();
					}
				});
			}
		}).start();
		return drawable;
	}

	int maxWidth() {
		int w = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
		return w > 0 ? w : context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Stands in for the picture until it arrived. */
	static class URLDrawable extends BitmapDrawable {
		private Drawable drawable;

		@SuppressWarnings("deprecation")
		URLDrawable() {
			setBounds(0, 0, 0, 0);
		}

		void set(Drawable d, int maxWidth) {
			int w = d.getIntrinsicWidth();
			int h = d.getIntrinsicHeight();
			if (w > maxWidth && w > 0) {
				h = h * maxWidth / w;
				w = maxWidth;
			}
			d.setBounds(0, 0, w, h);
			setBounds(0, 0, w, h);
			drawable = d;
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}

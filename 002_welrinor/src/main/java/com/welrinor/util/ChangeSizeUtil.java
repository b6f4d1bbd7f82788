package com.welrinor.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fits the text sizes to the screen: sizes are written for a screen 360dp wide and scaled
 * by the screen's width in dp (e.g. 1080 px at density 3.0 is 360dp: no change).
 */
public class ChangeSizeUtil {
	static final float BASE_WIDTH_DP = 360f;
	static final float TITLE_SP = 20f;
	static final float BIG_SP = 18f;
	static final float SMALL_SP = 13f;
	static final float LITTLE_SP = 12f;

	/** The text size (px) each view had before it was first scaled, so scaling twice does not grow it. */
	private static final Map<TextView, Float> original = new WeakHashMap<TextView, Float>();

	static float scale(int widthDp) {
		if (widthDp <= 0) {
			return 1f;
		}
		float s = widthDp / BASE_WIDTH_DP;
		return Math.max(0.75f, Math.min(1.5f, s));
	}

	static float scale(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return scale((int) (dm.widthPixels / dm.density));
	}

	/** Scales the text of every TextView (buttons, edit boxes ...) in the group. */
	public static void changeView(Context context, ViewGroup group) {
		scaleGroup(group, scale(context));
	}

	/** The same as {@link #changeView(Context, ViewGroup)} for a screen of the given size in dp. */
	public static void changeViewSize(ViewGroup group, int widthDp, int heightDp) {
		scaleGroup(group, scale(widthDp));
	}

	public static void changeTitleSize(Context context, TextView tv) {
		setSize(tv, TITLE_SP, scale(context));
	}

	public static void changeViewBigSize(Context context, TextView tv) {
		setSize(tv, BIG_SP, scale(context));
	}

	public static void changeViewBigSize(TextView tv, int widthDp, int heightDp) {
		setSize(tv, BIG_SP, scale(widthDp));
	}

	public static void changeViewSmallSize(Context context, TextView tv) {
		setSize(tv, SMALL_SP, scale(context));
	}

	public static void changeLitleSize(Context context, TextView tv) {
		setSize(tv, LITTLE_SP, scale(context));
	}

	private static void setSize(TextView tv, float sp, float s) {
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp * s);
			// a later changeView of its group keeps this size
			original.put(tv, tv.getTextSize() / s);
		}
	}

	private static void scaleGroup(ViewGroup group, float s) {
		if (group == null) {
			return;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof ViewGroup) {
				scaleGroup((ViewGroup) v, s);
			} else if (v instanceof TextView) {
				TextView tv = (TextView) v;
				Float px = original.get(tv);
				if (px == null) {
					px = tv.getTextSize();
					original.put(tv, px);
				}
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * s);
			}
		}
	}
}

package com.o2o.hkday.Tools;

import android.content.Context;

/**
 * Conversions between dp, sp and pixels on the current display.
 */
public class DensityUtil {

	/** dp to pixels, rounded to the nearest pixel. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** Pixels to sp, using the display's font scale. */
	public static float pixelsToSp(Context context, float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}
}

/*
 * Converts dp to pixels: at 320 dpi, 10 dp gives 20 pixels.
 */
package com.solmetor.utils;

import android.content.Context;

public class Utils {
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}
}

package org.florescu.android.display;

import android.content.Context;

final public class DisplayUtils {
	
	private static float getDensity(final Context context) {
		// 160 dpi is the Android baseline, so a 320 dpi density bucket gives 2.0.
		return context.getResources().getDisplayMetrics().density;
	}
	
	public static int dpToPx(final Context context, final int dp) {
		// Example: 10 dp at 2.0 gives 20 px.
		return Math.round(dp * DisplayUtils.getDensity(context));
	}
	
}

package com.xiaomi.gamecenter.wxwap.utils;

import android.content.Context;

public class DisplayUtils {

	// dp to whole pixels at the screen's density, rounded.
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

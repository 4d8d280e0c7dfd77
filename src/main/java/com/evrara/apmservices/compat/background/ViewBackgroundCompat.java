/*
 * Sets a view's background drawable and its scrollbar size, converting dp to pixels, using API 16
 * methods called from SdkCompat.
 */
package com.evrara.apmservices.compat.background;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ViewBackgroundCompat {
	public static void setBackgroundCompat(View v, Drawable d) {
		v.setBackground(d);
	}

	public static void setScrollBarSizeDp(View v, Context context, int scrollbarSizeDp) {
		// Density times dp is truncated toward zero. For example, 4 dp at density 2.625 gives
		// 10.5, stored as 10 px.
		int scrollBarSize = (int)(context.getResources().getDisplayMetrics().density * scrollbarSizeDp);
		v.setScrollBarSize(scrollBarSize);
	}
}

/*
 * Reads the display size into a new Point with Display.getSize, available from API 13. getWidth
 * returns only the x component.
 */
package com.evrara.apmservices.compat.display;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class DisplayCompat {
	public static Point getSize(Display d) {
		Point size = new Point();
		d.getSize(size);

		return size;
	}

	public static int getWidth(Display d) {
		Point size = new Point();
		d.getSize(size);

		return size.x;
	}
}

/*
 * Sets a view's over-scroll mode to never, so the user cannot drag it past its content edges.
 */
package com.evrara.apmservices.compat.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.GINGERBREAD) //API 9 required
public class ViewScrolls{

	public static void disableOverScroll(View view){
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
}

/*
 * Static wrapper that sets the enter and exit animation resources for the activity's next pending
 * transition.
 */
package com.evrara.apmservices.compat.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class ActivityTransitions {

	public static void overridePendingTransition(Activity activity,int enterAnimation, int exitAnimation) {
		activity.overridePendingTransition(enterAnimation,exitAnimation);
	}

}

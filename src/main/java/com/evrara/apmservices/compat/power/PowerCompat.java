/*
 * Reports whether the device is interactive through PowerManager.isInteractive, available from API
 * 20, for SdkCompat.isScreenInteractive.
 */
package com.evrara.apmservices.compat.power;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
public class PowerCompat {
	public static boolean isInteractive(Context context) {
		return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isInteractive();
	}
}

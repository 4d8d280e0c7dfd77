/*
 * Deletes every private file whose name starts with apps_miles_file_ when the stored dataVersion
 * differs from DATA_VERSION, then records DATA_VERSION. It reads the same preferences file as
 * SdkPreferences, so the sweep runs once per format change.
 */
package com.evrara.apmservices.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Drops the cached objects written by another data format, before they are read.
 */
public class DataVersionChecker {

	/**
	 * Format of the apps_miles_file_* objects (the "_sdk_2" files).
	 */
	private static final int DATA_VERSION = 2;

	public static void checkDataVersion(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SdkPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing key reads as -1, so a fresh install also sweeps once; with no matching files
		// the loop does nothing and only the version is written.
		if (preferences.getInt("dataVersion", -1) != DATA_VERSION) {
			for (String name : context.fileList()) {
				if (name.startsWith("apps_miles_file_")) {
					CommonUtils.deleteFile(context, name);
					Log.w("APMServices", name + " removed.");
				}
			}
			// Written only after the deletions, so later calls skip the loop until DATA_VERSION
			// changes.
			preferences.edit().putInt("dataVersion", DATA_VERSION).apply();
		}
	}
}

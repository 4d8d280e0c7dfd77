/*
 * Builds a fixed string from literals in the form "A (B) " and logs it at info level under the tag
 * APM.
 */
package com.evrara.apm.support;

import android.util.Log;

/**
 * VersionLogger.
 * 
 */
public class VersionLogger {

	/**
	 * Logs version information.
	 */
	public static void logVersion() {
		String version = "";
		version += "2.7.1";
		version += " (";
		version += "279";
		version += ") ";
		Log.i("APM", version);
	}

}

/*
 * Writes the SDK version and build literals, and the API version with SANDBOX or PROD according to
 * CommonUtils.isSandbox, to the info log under the APMServices tag.
 */
package com.evrara.apmservices.utils;

import android.util.Log;

import com.evrara.apmservices.configuration.APMServicesConfig;

public class VersionLogger {
	
	public static void logVersion() {
		String sMessage = "" + "1.5.3";
		sMessage += " (" + "158";
		sMessage += ") ";
		Log.i("APMServices", sMessage);
	}
	
	public static void logApiMode() {
		String mode = "API : " + APMServicesConfig.APM_API_VERSION;
		if(CommonUtils.isSandbox()){
			mode += " SANDBOX";
		} else {
			mode += " PROD";
		}
		Log.i("APMServices", mode);
	}

}

package com.evrara.apmservices.utils;

import android.util.Log;

public class VersionLogger {
	
	public static void logVersion() {
		String sMessage = "" + "1.5.3";
		sMessage += " (" + "158";
		sMessage += ") ";
		Log.i("APMServices", sMessage);
	}
	
	public static void logApiMode() {
		String mode = "API : " + "2.0";
		if(CommonUtils.isSandbox()){
			mode += " SANDBOX";
		} else {
			mode += " PROD";
		}
		Log.i("APMServices", mode);
	}

}

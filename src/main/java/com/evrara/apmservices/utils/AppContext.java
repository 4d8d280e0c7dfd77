/*
 * Holds one process-wide Context for the SDK; getContext returns null until setContext is called,
 * and Translations reads it from here.
 */
package com.evrara.apmservices.utils;

import android.content.Context;

public class AppContext {
	private static AppContext instance;
	private Context context;

	public static AppContext getInstance(){
		if(instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}

/*
 * Hands out one shared instance, creating an APMImpl on the first call and updating its context on
 * later calls; also exposes the badge manager.
 */
package com.evrara.apm.sdk;

import android.content.Context;

public class APMPublic extends APMImpl {
	
	private APMPublic(Context context) {
		super(context);
	}
	
	public static APM sharedInstance(Context context) {
		if (instance == null) {
			instance = new APMImpl(context);
		} else {
			instance.setContext(context);
		}
		
		return instance;
	}
	
	public static APMBadgeManager sharedInstanceBadgeManager() {
		return badgeManager;
	}
	
	
	
}

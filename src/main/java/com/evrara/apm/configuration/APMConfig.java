/*
 * Shared constants: integer codes 1 to 6 naming badge modes, and the action string and extra key
 * for a local broadcast about deeplink clicks.
 */
package com.evrara.apm.configuration;

public class APMConfig {
	
	public final static int APM_BADGE_INIT = 1;
	public final static int APM_BADGE_WIN = 2;
	public final static int APM_BADGE_OTHER_WIN = 3;
	public final static int APM_BADGE_INFOS = 4;
	public final static int APM_BADGE_GIFT = 5;
	public final static int APM_BADGE_ADMIN = 6;
	
	/* Local Broadcast receivers */
	public final static String BROADCAST_RECEIVER_ACTION_DEEPLINK_CLICKED = "apm.deeplink.clicked";
	/* Local Broadcast receivers key */
	public final static String BROADCAST_RECEIVER_DEEPLINK_KEY = "deeplinkUrl";
}

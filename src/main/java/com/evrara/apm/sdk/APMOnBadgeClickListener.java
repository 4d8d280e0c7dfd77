/*
 * Callback a host sets to intercept badge clicks and decide, per badge type, whether the default
 * opening happens.
 */
package com.evrara.apm.sdk;

/**
 * Badge click callback. badgeType is one of the APMConfig badge codes: APM_BADGE_INIT,
 * APM_BADGE_WIN, APM_BADGE_OTHER_WIN, APM_BADGE_INFOS, APM_BADGE_GIFT, APM_BADGE_ADMIN.
 * Returning true takes the click: the badge only hides and the big badge does not open.
 */
public interface APMOnBadgeClickListener {

	boolean onBadgeClick(int badgeType);
}

/*
 * Serializable record of one badge update: badge id, value, animate flag, duration, priority and
 * type, stamped with the time it is created. The list class in this document uses these objects.
 * It picks the next one to show by comparing type first and then priority. It drops entries of
 * type BADGE_TEMPORAIRE once isBadgeElapsed reports true.
 */
package com.evrara.apm.views.apm.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class APMUpdateBadge implements Serializable {

    /* Serialization */
    private static final long serialVersionUID = 1L;

    /* Private properties */
    private boolean showed;
    private long duration;
    private int badge;
    private int value;
    private boolean animate;
    private int priority;
    private int typeBadge;
    /**
     * Set once in the constructor from the current clock; only isBadgeElapsed reads it.
     */
    private Date createdAt;

    /* Public properties */
    public static final int BADGE_PERMAMENT = 1;
    /**
     * The type is compared numerically when choosing the next badge, so a temporary entry outranks
     * a permanent one.
     */
    public static final int BADGE_TEMPORAIRE = 2;

    public APMUpdateBadge(int badge, int value, boolean animate, long duration, int priority, int typeBadge) {
        super();
        this.badge = badge;
        this.value = value;
        this.animate = animate;
        this.duration = duration;
        this.priority = priority;
        this.typeBadge = typeBadge;
        Calendar calendar = Calendar.getInstance();
        this.createdAt = calendar.getTime();
    }

    public int getBadge() {
        return badge;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isAnimate() {
        return animate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPriority() {
        return priority;
    }

    public int getTypeBadge() {
        return typeBadge;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public boolean isBadgeElapsed() {
        if (this.createdAt != null) {
            Calendar mCalendar = Calendar.getInstance();
            Date now = mCalendar.getTime();
            long nowMilli = now.getTime();
            // A badge counts as elapsed 10 seconds after creation, measured in milliseconds;
            // created at 1,000,000 gives a limit of 1,010,000, and at exactly that instant the
            // check below already reports elapsed.
            long limitValueDate = createdAt.getTime() + 10 * 1000;
            if (limitValueDate > nowMilli) {
                return false;
            } else {
                return true;
            }
        } else {
            // A missing creation time is treated as already elapsed.
            return true;
        }
    }
}

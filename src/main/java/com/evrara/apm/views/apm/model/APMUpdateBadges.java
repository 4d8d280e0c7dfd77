package com.evrara.apm.views.apm.model;

import com.evrara.apm.configuration.APMConfig;

import java.io.Serializable;
import java.util.ArrayList;

public class APMUpdateBadges extends ArrayList<APMUpdateBadge> implements Serializable {

    /* Serialization */
    private static final long serialVersionUID = 1L;

    /* Public methods */
    public APMUpdateBadge getNextUpdateBadge() {
        // Drops elapsed entries whose type is BADGE_TEMPORAIRE, then picks the one of the rest with
        // the highest type and, within that type, the highest priority. Returns null when the list
        // is empty or everything was dropped.
        APMUpdateBadge mCurrentBadge = null;
        // Walks backwards so remove(i) never shifts an index that is still to be visited.
        for (int i = this.size() - 1; 0 <= i; i--) {
            APMUpdateBadge availableBadge = this.get(i);

            // Clean dynamic badge which is elapsed
            if (availableBadge.getTypeBadge() == APMUpdateBadge.BADGE_TEMPORAIRE && availableBadge.isBadgeElapsed() == true) {
                this.remove(i);
            }

            // find the badge max priority
            else {
                if (mCurrentBadge == null) {
                    mCurrentBadge = availableBadge;
                } else if (mCurrentBadge.getTypeBadge() < availableBadge.getTypeBadge()
                        || (mCurrentBadge.getTypeBadge() == availableBadge.getTypeBadge() && mCurrentBadge.getPriority() < availableBadge.getPriority())) {
                    mCurrentBadge = this.get(i);
                }
            }
        }
        return mCurrentBadge;
    }

    public void addUpdateBadge(APMUpdateBadge p_updateBadge) {
        super.add(p_updateBadge);
    }

    public void removeBadge(int p_badge) {
        for (int i = this.size() - 1; 0 <= i; i--) {
            if (this.get(i).getBadge() == p_badge) {
                this.remove(i);
            }
        }
    }

    public void clearAllExceptBadgeWin() {
        for (int i = this.size() - 1; 0 <= i; i--) {
            // Keeps only the entries whose badge is not 1, 3, 4, 5 or 6.
            if (this.get(i).getBadge() == APMConfig.APM_BADGE_GIFT || this.get(i).getBadge() == APMConfig.APM_BADGE_INIT
                    || this.get(i).getBadge() == APMConfig.APM_BADGE_OTHER_WIN || this.get(i).getBadge() == APMConfig.APM_BADGE_INFOS
                    || this.get(i).getBadge() == APMConfig.APM_BADGE_ADMIN) {
                this.remove(i);
            }
        }
    }

}

/*
 * Shows two animated circle progress views side by side. One shows progress from the user's
 * current status towards the next one; the other shows the user's balance towards a gift. The
 * views are inflated and themed at construction. bind then reads the user, generosity, gift and
 * status list from the services singleton into fields, sets visibility from its two flags, fills
 * each circle's values and colours, and starts the entrance animation on each circle still
 * visible. Taps on a circle go to the optional StatusGiftListener, and stopAnimations halts both
 * circles.
 */
package com.evrara.apm.views.status_gift_progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apm.support.DiagnosticUtils;
import com.evrara.apm.views.circle_progress.APMCircleProgressView;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.model.status.APMUserStatus;
import com.evrara.apmservices.model.status.APMUserStatuses;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;
import com.evrara.apmservices.utils.userstatus.UserStatuses;

public class APMStatusGiftProgressView extends LinearLayout implements View.OnClickListener {

    /**
     * Callback for taps on the two circles, set through setListener; while it is null, taps are
     * ignored.
     */
    public interface StatusGiftListener {
        void onStatusClick();
        void onGiftClick();
    }

    private StatusGiftListener listener;

    private APMCircleProgressView statusProgress;
    private APMCircleProgressView giftProgress;
    private TextView statusText;
    private TextView giftText;
    private View emptyMargin;

    public void setListener(StatusGiftListener listener) {
        this.listener = listener;
    }

    /**
     * Snapshot taken by bind; the update methods read these fields, so they reflect the data as of
     * the last bind call.
     */
    private APMUser user;
    private APMGenerosity generosity;
    private APMGift gift;
    private APMUserStatuses statuses;
    /**
     * Filled by bind, and both cleared when the status list is null or empty or the user's status
     * id is 0 or less.
     */
    private APMUserStatus currentStatus;
    private APMUserStatus nextStatus;

    /**
     * Flags from the last bind that decide which circles are shown.
     */
    private boolean showStatus;
    private boolean showGift;

    public APMStatusGiftProgressView(Context context) {
        super(context);
        initViews();
    }

    public APMStatusGiftProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public APMStatusGiftProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public APMStatusGiftProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Skipped in the layout editor preview, where no child views are created and no theme
        // values are read.
        if (!isInEditMode()) {
            final View rootView = View.inflate(getContext(), R.layout.apm_v_status_gift_progress, this);
            statusText = (TextView) rootView.findViewById(R.id.TextViewStatus);
            giftText = (TextView) rootView.findViewById(R.id.TextViewGift);
            statusProgress = (APMCircleProgressView) rootView.findViewById(R.id.APMCircleProgressViewStatus);
            giftProgress = (APMCircleProgressView) rootView.findViewById(R.id.APMCircleProgressViewGift);
            emptyMargin = rootView.findViewById(R.id.ViewEmptyMargin);

            // The status values are computed as percentages in updateStatusProgress, while the
            // gift circle's maximum is set on each bind to the gift value.
            statusProgress.maxValue = 100; // Always display statuses in percentage

            statusProgress.setOnClickListener(this);
            giftProgress.setOnClickListener(this);

            applyTheme();
        }
    }

    /**
     * Styles both captions and circle texts from the shared badge manager, and gives both circles
     * the same square size from the global circle size key. It is public so the theme can be
     * applied again, and it relies on the views found in initViews.
     */
    public void applyTheme() {
        final APMBadgeManager badgeManager = APMPublic.sharedInstanceBadgeManager();

        BadgeManagerImpl.applyTextStyle(statusText,
                APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_STATUS_TEXT_COLOR,
                APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_STATUS_TEXT_SIZE,
                APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_STATUS_TEXT_FONT);
        statusText.setText(Translations.getInstance().getLocalizedString("APMMyAccountLabelStatut"));

        BadgeManagerImpl.applyTextStyle(giftText,
                APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_GIFT_TEXT_COLOR,
                APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_GIFT_TEXT_SIZE,
                APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_GIFT_TEXT_FONT);
        giftText.setText(Translations.getInstance().getLocalizedString("APMMyAccountLabelGift"));

        statusProgress.textSize = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PICTO_SIZE);
        statusProgress.titleSize = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_TEXT_SIZE);
        // The gift circle shows a fixed localized icon string, whereas the status circle's text is
        // set on each bind from the status illustration.
        giftProgress.text = Translations.getInstance().getLocalizedString("APMStatusGiftProgressViewIconGift");
        giftProgress.textSize = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_GIFT_SIZE);

        giftProgress.getLayoutParams().width = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_GLOBAL_SIZE);
        giftProgress.getLayoutParams().height = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_GLOBAL_SIZE);

        statusProgress.getLayoutParams().width = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_GLOBAL_SIZE);
        statusProgress.getLayoutParams().height = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_GLOBAL_SIZE);
    }

    /**
     * Each call reads all data again, so calling it again refreshes the view; autoRestart is
     * handed to each visible circle before its animation starts.
     */
    public void bind(boolean autoRestart, boolean showStatus, boolean showGift) {
        this.showStatus = showStatus;
        this.showGift = showGift;

        user = APMServicesPublic.sharedInstance().getUser();
        generosity = APMServicesPublic.sharedInstance().getGenerosity();
        gift = APMServicesPublic.sharedInstance().getGift();
        statuses = APMServicesPublic.sharedInstance().getStatus();

        // A status id of 0 or less, or a null or empty list, means there is no current status, and
        // the status circle is hidden later.
        if (statuses != null && statuses.size() > 0 && user.getStatus() > 0) {
            currentStatus = UserStatuses.findById(user.getStatus(), statuses);
            nextStatus = UserStatuses.findNext(currentStatus, statuses);
        } else {
            currentStatus = null;
            nextStatus = null;
        }

        // Visibility is first set from the flags, and the update methods may then hide a circle
        // whose data is missing. The checks below run after both steps, so only circles still
        // visible are rendered and animated.
        updateVisibility();

        updateStatusProgress();
        updateGiftProgress();

        if (statusProgress.getVisibility() == VISIBLE) {
            statusProgress.render();
            statusProgress.autoRestart = autoRestart;
            statusProgress.animateProgressIn();
        }

        if (giftProgress.getVisibility() == VISIBLE) {
            giftProgress.render();
            giftProgress.autoRestart = autoRestart;
            giftProgress.animateProgressIn();
        }
    }

    /**
     * Halts both circles, whether or not they are visible.
     */
    public void stopAnimations() {
        statusProgress.stopAnimations();
        giftProgress.stopAnimations();
    }

    private void updateVisibility() {
        if (showStatus) {
            statusProgress.setVisibility(VISIBLE);
            statusText.setVisibility(VISIBLE);
        } else {
            statusProgress.setVisibility(GONE);
            statusText.setVisibility(GONE);
        }

        if (showGift) {
            giftProgress.setVisibility(VISIBLE);
            giftText.setVisibility(VISIBLE);
        } else {
            giftProgress.setVisibility(GONE);
            giftText.setVisibility(GONE);
        }

        // The spacer between the circles is only shown when both circles are shown.
        if (showStatus && showGift) {
            emptyMargin.setVisibility(VISIBLE);
        } else {
            emptyMargin.setVisibility(GONE);
        }
    }

    private void updateStatusProgress() {
        // Status progress is measured from the current status step, not from zero; the circle's
        // span is the number of points between the current step and the next one.
        if (showStatus && user != null && currentStatus != null) {
            final int userTotalEarn = user.getTotalEarn();
            final int currentStatusStep = currentStatus.getStep();

            final int currentProgress = userTotalEarn - currentStatusStep;

            final int newGenerosityProgress;

            if (generosity != null) {
                // The target adds the generosity value to the earned total, marking where the user
                // will land after it; with no generosity, the target is 0.
                final int generosityTotalEarn = user.getTotalEarn() + generosity.getGenerosityValue();
                newGenerosityProgress = generosityTotalEarn - currentStatusStep;
            } else {
                newGenerosityProgress = 0;
            }

            // Calculate limit from (next status - current status)
            final int maxProgress;
            // A null next status is treated as the last status; the span is then the user's own
            // progress, which puts the current value at 100%.
            if (nextStatus != null) {
                DiagnosticUtils.logDebug("Next status is : " + nextStatus.getLabel());
                final int nextStatusStep = nextStatus.getStep();
                maxProgress = nextStatusStep - currentStatusStep;
            } else {
                DiagnosticUtils.logDebug("You are in LAST status");
                maxProgress = currentProgress;
            }

            // An empty progress span means the circle is already full
            final int newCurrentProgressPc = maxProgress != 0 ? currentProgress * 100 / maxProgress : 100;
            // Integer division truncates. Example: with 150 earned, a current step of 100 and a
            // next step of 300, the progress is 50 in a span of 200, and 50*100/200 = 25%. A
            // generosity of 50 gives 100*100/200 = 50% as the target. With a zero span, the target
            // is 100% only if the generosity progress is positive.
            final int newGenerosityProgressPc = maxProgress != 0 ? newGenerosityProgress * 100 / maxProgress : (newGenerosityProgress > 0 ? 100 : 0);

            String pictoCodepoint = "";
            try {
                // The status illustration is a hex string turned into a character for the circle's
                // centre; if the conversion throws, the circle shows empty text.
                pictoCodepoint = CommonUtils.codePointFromHex(currentStatus.getIllus());
            } catch (Exception e) {
                e.printStackTrace();
            }
            statusProgress.text = pictoCodepoint;

            statusProgress.currentValue = newCurrentProgressPc;
            statusProgress.targetValue = newGenerosityProgressPc;

            // When this theme flag is off the title is not touched, so it keeps any value set
            // earlier.
            if (APMPublic.sharedInstanceBadgeManager().getBool(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_STATUS_TITLE_CENTER_ENABLED)) {
                statusProgress.title = currentStatus.getLabel();
            }

            // In the last status, both progress colours and both centre colours use the second
            // colour, giving one flat colour; an active status blends the first colour into the
            // second.
            if (nextStatus == null) {
                // You are in last status!
                statusProgress.progressColor1 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_2);
                statusProgress.progressColor2 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_2);
                statusProgress.progressBackground = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_BACKGROUND);

                statusProgress.centerColor1 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_2);
                statusProgress.centerColor2 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_2);
            } else {
                // Active status
                statusProgress.progressColor1 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_1);
                statusProgress.progressColor2 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_2);
                statusProgress.progressBackground = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_BACKGROUND);

                statusProgress.centerColor1 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_1);
                statusProgress.centerColor2 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_2);
            }

            // Shown again here because this branch only runs when showStatus is true and the data
            // is present.
            statusProgress.setVisibility(VISIBLE);
            statusText.setVisibility(VISIBLE);
        } else {
            hideStatus();
        }
    }

    private void hideStatus() {
        statusProgress.setVisibility(GONE);
        statusText.setVisibility(GONE);
    }

    private void updateGiftProgress() {
        if (showGift && user != null) {
            if (gift != null) {
                // Gift values stay in raw balance units, since maxValue is the gift value rather
                // than 100. With no generosity, the target value is not assigned and keeps its
                // earlier value.
                giftProgress.currentValue = user.getUserBalance();
                if (generosity != null) {
                    giftProgress.targetValue = user.getUserBalance() + generosity.getGenerosityValue();
                }
                giftProgress.maxValue = gift.getValue();

                // A balance at or above the gift value switches to the flat second colour, as for
                // the last status.
                if (user.getUserBalance() >= gift.getValue()) {
                    // You have gift!
                    giftProgress.progressColor1 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_2);
                    giftProgress.progressColor2 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_2);
                    giftProgress.progressBackground = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_BACKGROUND);

                    giftProgress.centerColor1 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_2);
                    giftProgress.centerColor2 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_2);
                } else {
                    giftProgress.progressColor1 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_1);
                    giftProgress.progressColor2 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_2);
                    giftProgress.progressBackground = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_BACKGROUND);

                    giftProgress.centerColor1 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_1);
                    giftProgress.centerColor2 = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_2);
                }
            }
            // The circle is shown even when the gift is null, with its values and colours left as
            // they were before.
            giftProgress.setVisibility(VISIBLE);
            giftText.setVisibility(VISIBLE);
        } else {
            hideGift();
        }
    }

    private void hideGift() {
        giftProgress.setVisibility(GONE);
        giftText.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, so the two circles need distinct ids in the layout.
        if (v.getId() == statusProgress.getId()) {
            if (listener != null) {
                listener.onStatusClick();
            }
        } else if (v.getId() == giftProgress.getId()) {
            if (listener != null) {
                listener.onGiftClick();
            }
        }
    }

}

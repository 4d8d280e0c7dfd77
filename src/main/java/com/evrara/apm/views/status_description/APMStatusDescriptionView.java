/*
 * Shows the label and description of the user's current status in two text views. Construction
 * inflates a themed layout and styles both texts from the badge manager theme. updateStatus must
 * then be called to fill them; it looks up the user's status id in the status list from the
 * services singleton. The theme can replace the layout, and the title view in it is optional.
 */
package com.evrara.apm.views.status_description;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.model.status.APMUserStatus;
import com.evrara.apmservices.model.status.APMUserStatuses;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.userstatus.UserStatuses;

public class APMStatusDescriptionView extends LinearLayout {

    private TextView titleView;
    private TextView descriptionView;

    public APMStatusDescriptionView(Context context) {
        super(context);
        initViews();
    }

    public APMStatusDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public APMStatusDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public APMStatusDescriptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * A theme value above -1 is used as the layout resource id; otherwise the bundled
     * apm_v_status_description layout is inflated.
     */
    public static int getLayoutId() {
        final int customLayoutId = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_STATUS_DESCRIPTION_VIEW);
        if (customLayoutId > -1) {
            return customLayoutId;
        }
        return R.layout.apm_v_status_description;
    }

    private void initViews() {
        // Skipped in the layout editor preview, which leaves both text views null.
        if (!isInEditMode()) {
            final View rootView = View.inflate(getContext(), getLayoutId(), this);
            titleView = (TextView) rootView.findViewById(R.id.TextViewTitle);
            descriptionView = (TextView) rootView.findViewById(R.id.TextViewDescription);
            applyStyles();
        }
    }

    private void applyStyles() {
        // A custom layout may leave out TextViewTitle; titleView is then null, and every title
        // step here and in updateStatus is skipped.
        if (titleView != null) {
            BadgeManagerImpl.applyTextStyle(titleView,
                    APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_TITLE_COLOR,
                    APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_TITLE_SIZE,
                    APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_TITLE_FONT);
        }

        BadgeManagerImpl.applyTextStyle(descriptionView,
                APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_DESC_COLOR,
                APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_DESC_SIZE,
                APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_DESC_FONT);
    }

    public void updateStatus() {
        final APMUser user = APMServicesPublic.sharedInstance().getUser();
        final APMUserStatuses statuses = APMServicesPublic.sharedInstance().getStatus();
        // When no status in the list matches the user's status id, the result is null, the block
        // below is skipped, and both views keep their previous text.
        final APMUserStatus currentStatus = UserStatuses.findById(user.getStatus(), statuses);

        if (currentStatus != null) {
            if (titleView != null) {
                // A null label or description is shown as an empty string, so text from an earlier
                // status never lingers.
                if (currentStatus.getLabel() != null) {
                    titleView.setText(currentStatus.getLabel());
                } else {
                    titleView.setText("");
                }
            }

            if (currentStatus.getDesc() != null) {
                // The description is parsed as HTML, so markup in it is rendered rather than shown
                // literally.
                descriptionView.setText(SdkCompat.fromHtmlCompat(currentStatus.getDesc()));
            } else {
                descriptionView.setText("");
            }
        }
    }

}

/*
 * Compound LinearLayout that shows the current user's balance and, when there is one, an expiring
 * balance. The layout id comes from the badge manager's theme, with a built-in layout as the
 * fallback. applyTheme styles only the two known layouts and leaves any custom layout untouched.
 * updateBalance reads the user from the services singleton and builds a spanned label in which
 * only the balance digits get the bold font, theme color and size. Callers invoke it each time the
 * balance should be refreshed.
 */
package com.evrara.apm.views.balance;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.support.StyledTypefaceSpan;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.Translations;

public class APMBalanceView extends LinearLayout {
    /* Private properties */
    private TextView balanceText;
    private TextView oldBalanceText;

    public APMBalanceView(Context context) {
        super(context);
        this.initViews();
    }

    public APMBalanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public APMBalanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public APMBalanceView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initViews();
    }

    /* Class methods */
    public static int getLayoutId() {
        // A theme value above -1 is taken as a layout resource id; anything else selects the
        // default layout.
        int customId = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_BALANCE_VIEW);
        if (customId > -1) {
            return customId;
        } else {
            return R.layout.apm_v_balance;
        }
    }

    /* Private methods */
    private void initViews() {
        // In the layout editor nothing is inflated, so both text fields stay null.
        if (!this.isInEditMode()) {
            View view = View.inflate(getContext(), APMBalanceView.getLayoutId(), this);

            this.balanceText = (TextView) view.findViewById(R.id.TextViewBalance);
            this.oldBalanceText = (TextView) view.findViewById(R.id.TextViewOldBalance);

            this.applyTheme();
        }
    }

    public void applyTheme() {
        APMBadgeManager manager = APMPublic.sharedInstanceBadgeManager();
        int layoutId = APMBalanceView.getLayoutId();
        // The layout id is compared again here, so a theme-supplied layout with a different id
        // skips both styling branches.
        if (layoutId == R.layout.apm_v_balance) {
            BadgeManagerImpl.applyTextStyle(this.balanceText,
                    APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR,
                    APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_BALANCE_TEXT_SIZE,
                    APMTheme.APM_THEME_BADGE_BIG_FONT);
            BadgeManagerImpl.styleSmallText(this.oldBalanceText);
        }
        else if (layoutId == R.layout.apm_v_balance_2) {
            this.balanceText.setTypeface(manager.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));
            this.oldBalanceText.setTypeface(manager.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));
        }
    }

    public void updateBalance() {
        APMUser user = APMServicesPublic.sharedInstance().getUser();

        if (this.balanceText != null) {
            String labelRaw = Translations.getInstance().getLocalizedString("APMMyAccountLabelBalance_v2");
            // The balance is turned into text once so the same string is inserted into the label
            // and then searched for in it.
            String balanceStr = user.getUserBalance() + "";
            String label = String.format(labelRaw, balanceStr);

            // The spans start at the first place the balance digits occur in the formatted label;
            // for "Balance: 150 pts" with balance 150, that is 9, so the spans cover 9 to 12.
            int balancePos = label.indexOf(balanceStr);

            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(label);
            // All three spans cover the same range, so only the digits change font, color and size
            // while the rest of the label keeps the style from applyTheme.
            spanBuilder.setSpan(new StyledTypefaceSpan("",
                            APMPublic.sharedInstanceBadgeManager().getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT_BOLD)),
                    balancePos, balancePos + balanceStr.length(), 0);
            spanBuilder.setSpan(new ForegroundColorSpan(APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_BALANCE_TEXT_COLOR)),
                    balancePos, balancePos + balanceStr.length(), 0);
            spanBuilder.setSpan(new AbsoluteSizeSpan(APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_BALANCE_TEXT_SIZE_2)),
                    balancePos, balancePos + balanceStr.length(), 0);

            this.balanceText.setText(spanBuilder);
        }

        // The expiring amount is shown only when it is present and positive; otherwise the view is
        // hidden and its text cleared, so no earlier amount lingers.
        if (user.getUserObsoleteBalance() != null && user.getUserObsoleteBalance().intValue() > 0) {
            this.oldBalanceText.setVisibility(View.VISIBLE);
            this.oldBalanceText.setText(String.format(Translations.getInstance().getLocalizedString("APMMyAccountLabelBalanceExpire"), user.getUserObsoleteBalance() + ""));
        }
        else {
            this.oldBalanceText.setVisibility(View.GONE);
            this.oldBalanceText.setText("");
        }
    }
}

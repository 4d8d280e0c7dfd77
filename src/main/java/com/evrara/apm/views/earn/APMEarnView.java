/*
 * Shows one earn or generosity entry as a row with a label, a date and a signed value split across
 * two text views. Each constructor inflates the layout that getLayoutId picks, binds the five
 * child views and styles them. The layout is a theme override when the badge manager returns an id
 * above -1, otherwise apm_v_earn. Callers then call setupWithEarn or setupWithGenerosity. Both
 * fill the text and pass the integer value to updateValue, whose output again depends on which
 * layout id is active. In edit mode nothing is inflated, so all view fields stay null.
 */
package com.evrara.apm.views.earn;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;

public class APMEarnView extends LinearLayout
{
    /**
     * The view fields are null in edit mode, and also when the chosen layout has no view with the
     * matching id.
     */
    public LinearLayout pictoLayout;
    public TextView labelText;
    public TextView value1Text;
    public TextView value2Text;
    public TextView dateText;

    public APMEarnView(Context context)
    {
        super(context);
        this.initView();
    }

    public APMEarnView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView();
    }

    public APMEarnView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public APMEarnView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView();
    }

    /**
     * The theme setting is read again on every call, not cached. Any id of 0 or more counts as a
     * custom layout resource, and -1 or below falls back to the default layout.
     */
    public static int getLayoutId()
    {
        int id = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_EARNS_EARN_VIEW);
        if (id > -1)
        {
            return id;
        }
        return R.layout.apm_v_earn;
    }

    private void initView()
    {
        if (!this.isInEditMode())
        {
            // Passing this as the root attaches the inflated content to this view, so the lookups
            // below search inside it.
            View view = View.inflate(this.getContext(), APMEarnView.getLayoutId(), this);

            this.pictoLayout = (LinearLayout)view.findViewById(R.id.LinearLayoutPicto);
            this.labelText = (TextView) view.findViewById(R.id.TextViewLabel);
            this.value1Text = (TextView) view.findViewById(R.id.TextViewValue1);
            this.value2Text = (TextView) view.findViewById(R.id.TextViewValue2);
            this.dateText = (TextView) view.findViewById(R.id.TextViewDate);

            // This must run after the lookups because it writes to the fields they set.
            this.applyTheme();
        }
    }

    private void applyTheme()
    {
        APMBadgeManager bm = APMPublic.sharedInstanceBadgeManager();
        int layoutId = APMEarnView.getLayoutId();

        // Only the two known layouts are styled here; a custom layout id matches neither branch
        // and keeps the styling from its XML.
        if (layoutId == R.layout.apm_v_earn)
        {
            BadgeManagerImpl.styleMediumText(labelText);

            BadgeManagerImpl.styleSmallText(this.dateText);

            this.value1Text.setTextColor(bm.getInt(APMTheme.APM_THEME_BADGE_BIG_EARNS_VALUE_TEXT_COLOR));
            Typeface tf = bm.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT_BUTTON);
            this.value1Text.setTypeface(tf);

            this.value2Text.setTextColor(bm.getInt(APMTheme.APM_THEME_BADGE_BIG_EARNS_VALUE_TEXT_COLOR));
            tf = bm.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT_BUTTON);
            this.value2Text.setTypeface(tf);
        } else if (layoutId == R.layout.apm_v_earn_2) {
            Typeface tf = bm.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT);
            this.labelText.setTypeface(tf);

            tf = bm.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT);
            this.dateText.setTypeface(tf);

            tf = bm.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT_BOLD);
            this.value1Text.setTypeface(tf);

            tf = bm.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT);
            this.value2Text.setTypeface(tf);
        }
    }

    /**
     * A null label or date leaves whatever text the view already held. The value is always passed
     * on, and a null value is ignored there.
     */
    public void setupWithEarn(APMEarn earn)
    {
        if (earn.getLabel() != null)
        {
            this.labelText.setText(earn.getLabel());
        }
        if (earn.getEarnDate() != null)
        {
            // The localized date pattern formats the date, and the result fills the single
            // placeholder in the localized sentence dateInfo.
            String dateInfo = Translations.getInstance().getLocalizedString("APMEarnCellDate");
            String dateFormat = Translations.getInstance().getLocalizedString("APMEarnCellDateFormat");
            String info = String.format(dateInfo, CommonUtils.formatDate(earn.getEarnDate(), dateFormat));

            this.dateText.setText(info);
        }

        this.updateValue(earn.getValue());
    }

    public void setupWithGenerosity(APMGenerosity generosity)
    {
        if (generosity.getGenerosityMsg() != null)
        {
            this.labelText.setText(generosity.getGenerosityMsg());
        }
        // Generosity has no date, so the date text is cleared here, unlike in setupWithEarn.
        this.dateText.setText("");

        this.updateValue(generosity.getGenerosityValue());
    }

    /**
     * A null value changes nothing, neither visibility nor text. INVISIBLE, unlike GONE, keeps the
     * space the value views take.
     */
    private void updateValue(Integer value)
    {
        if (value != null)
        {
            if (APMPublic.sharedInstanceBadgeManager().getBool(APMTheme.APM_THEME_BADGE_BIG_EARNS_EARN_VALUE_ENABLED))
            {
                this.value1Text.setVisibility(VISIBLE);
                this.value2Text.setVisibility(VISIBLE);
            } else {
                this.value1Text.setVisibility(INVISIBLE);
                this.value2Text.setVisibility(INVISIBLE);
            }

            int layoutId = APMEarnView.getLayoutId();
            if (layoutId == R.layout.apm_v_earn)
            {
                // The sign goes into value1Text and the magnitude into value2Text, so -7 shows as
                // "-" and "7".
                int absValue = Math.abs(value);
                int color;
                if (value >= 0)
                {
                    this.value1Text.setText("+");
                    // Alpha grows with the value, from 15% up to 100% of 255
                    double alpha = (value * 0.85 + 15.0) * 255.0 / 100.0;

                    // For value 0 alpha is 15 × 255 / 100 = 38.25, cast to 38; for value 100 it is
                    // 100 × 2.55 = 255. The formula has no clamp, so 200 gives 471, and that
                    // number is passed as it is to withAlpha.
                    color = APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_WIN_BACKGROUND);
                    color = CommonUtils.withAlpha(color, (int)alpha);
                    CommonUtils.setRoundedBackground(this.pictoLayout, 0, 0,
                                       APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_EARNS_EARN_RADIUS),
                                       color);
                } else {
                    // A negative value gets a transparent background with the same themed radius,
                    // so the picto area shows no win colour.
                    this.value1Text.setText("-");
                    color = SdkCompat.getColorCompat(getContext(), android.R.color.transparent);
                    CommonUtils.setRoundedBackground(this.pictoLayout, 0, 0,
                                       APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_EARNS_EARN_RADIUS),
                                       color);
                }
                this.value2Text.setText("" + absValue);
            } else if (layoutId == R.layout.apm_v_earn_2) {
                // This layout shows the signed number plus a localized unit label in the second
                // view; a negative number brings its own sign.
                this.value1Text.setText((value >= 0 ? "+" : "") + value);
                // In this layout the second view holds the localized unit text, and the picto
                // background is left untouched; 7 shows as "+7" and -7 as "-7".
                this.value2Text.setText(Translations.getInstance().getLocalizedString("APMCommonMoney"));
            }
        }
    }

}

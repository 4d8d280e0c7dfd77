/*
 * Shows one feature row: a picto glyph, a title, a subtitle, a separator line and a notification
 * badge. The layout comes from getLayoutId, a theme override when the badge manager returns an id
 * above -1, otherwise apm_v_feature. Construction inflates and binds the views, and applyTheme
 * styles them according to which layout is active. bindMap then fills the row from a HashMap with
 * string keys "show_notif", "label", "label_2", "picto", "picto_size" and "picto_color".
 */
package com.evrara.apm.views.feature;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apm.views.line.APMLineView;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;

import java.util.HashMap;

public class APMFeatureView extends LinearLayout
{
    private TextView pictoText;
    private TextView titleText;
    private TextView subtitleText;
    private APMLineView lineView;
    private RelativeLayout notifLayout;
    private TextView notifText;

    public APMFeatureView(Context context)
    {
        super(context);
        this.initView();
    }

    public APMFeatureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView();
    }

    public APMFeatureView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public APMFeatureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView();
    }

    /**
     * Uses the same convention as the earn view: an id of 0 or more selects a custom layout, and
     * anything below falls back to apm_v_feature.
     */
    public static int getLayoutId()
    {
        int id = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_FEATURE_VIEW);
        if (id > -1)
        {
            return id;
        }
        return R.layout.apm_v_feature;
    }

    private void initView()
    {
        if (!this.isInEditMode())
        {
            View view = View.inflate(this.getContext(), APMFeatureView.getLayoutId(), this);
            this.pictoText = (TextView)view.findViewById(R.id.TextViewPicto);
            this.titleText = (TextView)view.findViewById(R.id.TextViewText);
            this.subtitleText = (TextView)view.findViewById(R.id.TextViewText2);
            this.lineView = (APMLineView)view.findViewById(R.id.ViewLine);
            this.notifLayout = (RelativeLayout)view.findViewById(R.id.RelativeLayoutNotif);
            this.notifText = (TextView)view.findViewById(R.id.TextViewNotif);

            this.applyTheme();
        }
    }

    private void applyTheme()
    {
        APMBadgeManager bm = APMPublic.sharedInstanceBadgeManager();

        // The background is set later, from the view's message queue. Its radius is half the width
        // in the badge's layout params, so a 24 px wide badge gets a 12 px radius and looks round
        // when it is square.
        this.notifLayout.post(new Runnable() {
            @Override
            public void run() {
                CommonUtils.setRoundedBackground(notifLayout, 0, 0,
                                   notifLayout.getLayoutParams().width / 2,
                                   APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_NOTIF_BACKGROUND_COLOR));
            }
        });

        // This colour applies to every layout, but on apm_v_feature bindMap later replaces it with
        // picto_color whenever a picto is bound.
        this.pictoText.setTextColor(bm.getInt(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_PICTO_COLOR));

        int layoutId = APMFeatureView.getLayoutId();
        if (layoutId == R.layout.apm_v_feature)
        {
            BadgeManagerImpl.applyTextStyle(this.titleText, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_COLOR,
                    APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_SIZE,
                    APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_FONT);

            BadgeManagerImpl.applyTextStyle(this.subtitleText, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_COLOR_2,
                    APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_SIZE_2,
                    APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_FONT_2);

            this.notifText.setTextColor(bm.getInt(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_NOTIF_TEXT_COLOR));

            Typeface tf = bm.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT);
            this.notifText.setTypeface(tf);

            this.notifText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SP12));
            // The badge text is always the count "1" placed in the localized pattern; bindMap only
            // shows or hides the badge.
            this.notifText.setText(String.format(Translations.getInstance().getLocalizedString("APMMyAccountNotif"), "1"));
        } else if (layoutId == R.layout.apm_v_feature_2) {
            Typeface tf = bm.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_FONT);
            this.titleText.setTypeface(tf);

            tf = bm.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_FONT_2);
            this.subtitleText.setTypeface(tf);

            tf = bm.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT);
            this.notifText.setTypeface(tf);
        }

    }

    /**
     * The map is raw, and its values are cast. label and label_2 must be String, and picto_size
     * and picto_color must be Integer, otherwise a ClassCastException is thrown.
     */
    public void bindMap(HashMap map, boolean needsLine)
    {
        // Only the presence of the key matters; any non-null value, even Boolean false, shows the
        // badge.
        Object dispInfo = map.get("show_notif");
        if (dispInfo != null)
        {
            this.notifLayout.setVisibility(VISIBLE);
        } else {
            this.notifLayout.setVisibility(GONE);
        }

        if (needsLine)
        {
            this.lineView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the line's space, so rows with and without a separator keep the same
            // height.
            this.lineView.setVisibility(INVISIBLE);
        }

        String label = (String)map.get("label");
        // A null label and an empty label are treated alike: the title is hidden with GONE so it
        // takes no space, and its text is cleared.
        if (label != null && !label.equals(""))
        {
            this.titleText.setVisibility(VISIBLE);
            this.titleText.setText((String)map.get("label"));
        } else {
            this.titleText.setVisibility(GONE);
            this.titleText.setText("");
        }

        String subtitle = (String)map.get("label_2");
        if (subtitle != null && !subtitle.equals(""))
        {
            this.subtitleText.setVisibility(VISIBLE);
            this.subtitleText.setText((String)map.get("label_2"));
        } else {
            this.subtitleText.setVisibility(GONE);
            this.subtitleText.setText("");
        }

        // When picto or picto_size is missing, the picto text is left as it was. When both are
        // present, picto_color is unboxed too, so it must also be present or a
        // NullPointerException is thrown.
        if (map.get("picto") != null && map.get("picto_size") != null)
        {
            String picto = (String)map.get("picto");
            int pictoSize = (Integer)map.get("picto_size");
            int pictoColor = (Integer)map.get("picto_color");
            // Size and colour are applied only on the default layout; other layouts take just the
            // glyph text.
            if (APMFeatureView.getLayoutId() == R.layout.apm_v_feature)
            {
                // picto_size is taken as raw pixels, not sp.
                this.pictoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pictoSize);
                this.pictoText.setTextColor(pictoColor);
            }
            this.pictoText.setText(picto);
        }
    }
}

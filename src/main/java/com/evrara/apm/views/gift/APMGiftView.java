/*
 * Shows one gift as a row with an HTML label, a points price, a logo and a disclosure arrow glyph.
 * Unlike the other row views, the layout is always apm_v_gift and has no theme override.
 * applyTheme sets fonts, pixel sizes, colours and placeholder glyphs once at construction. bind
 * then fills the row for each gift. It hands the logo, the progress bar and the placeholder text
 * to ImageHelper together with the adapter view and the row position.
 */
package com.evrara.apm.views.gift;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.ImageHelper;
import com.evrara.apmservices.utils.Translations;

public class APMGiftView extends LinearLayout
{
    private TextView labelText;
    private ImageView logoImage;
    private TextView valueText;
    private TextView arrowText;
    private ProgressBar progressBar;
    private TextView emptyLogoText;

    public APMGiftView(Context context)
    {
        super(context);
        this.initView();
    }

    public APMGiftView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView();
    }

    public APMGiftView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public APMGiftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView();
    }

    public static int getLayoutId()
    {
        return R.layout.apm_v_gift;
    }

    private void initView()
    {
        if (!this.isInEditMode())
        {
            View view = View.inflate(this.getContext(), APMGiftView.getLayoutId(), this);
            this.labelText = (TextView)view.findViewById(R.id.TextViewGiftLabel);
            this.logoImage = (ImageView)view.findViewById(R.id.ImageViewGiftLogo);
            this.valueText = (TextView)view.findViewById(R.id.TextViewGiftValue);
            this.arrowText = (TextView)view.findViewById(R.id.ImageViewRightArrow);
            this.progressBar = (ProgressBar) view.findViewById(R.id.ProgressBar);
            this.emptyLogoText = (TextView) view.findViewById(R.id.LogoEmpty);

            this.applyTheme();
        }
    }

    private void applyTheme()
    {
        APMBadgeManager bm = APMPublic.sharedInstanceBadgeManager();
        Translations trans = Translations.getInstance();

        Typeface tf = bm.getTypeface(APMTheme.APM_THEME_GIFT_VIEW_TITLE_FONT);
        this.labelText.setTypeface(tf);

        tf = bm.getTypeface(APMTheme.APM_THEME_GIFT_VIEW_DESC_FONT);
        this.valueText.setTypeface(tf);

        // The theme sizes are applied as raw pixels.
        this.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bm.getInt(APMTheme.APM_THEME_GIFT_VIEW_TITLE_SIZE));
        this.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bm.getInt(APMTheme.APM_THEME_GIFT_VIEW_DESC_SIZE));
        this.arrowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bm.getInt(APMTheme.APM_THEME_GIFT_VIEW_PICTO_SIZE));


        this.labelText.setTextColor(bm.getInt(APMTheme.APM_THEME_GIFT_VIEW_TITLE_COLOR));
        this.valueText.setTextColor(bm.getInt(APMTheme.APM_THEME_GIFT_VIEW_DESC_COLOR));
        this.arrowText.setTextColor(bm.getInt(APMTheme.APM_THEME_GIFT_VIEW_PICTO_COLOR));

        // mutate gives this bar its own drawable state, so the colour filter does not tint other
        // bars that share the same drawable.
        this.progressBar.getIndeterminateDrawable().mutate().setColorFilter(bm.getInt(APMTheme.APM_THEME_BADGE_BIG_PROGRESS_BAR_COLOR_1), PorterDuff.Mode.SRC_IN);

        this.emptyLogoText.setText(trans.getLocalizedString("APMGiftCellIconGift"));
        // An alpha of 79 out of 255 makes the placeholder glyph about 31% opaque.
        this.emptyLogoText.setTextColor(CommonUtils.withAlpha(bm.getInt(APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR), 79));

        this.arrowText.setText(trans.getLocalizedString("APMGiftCellIconArrowRight"));
    }

    /**
     * The null checks cover views a layout may lack and edit mode, where no view is bound.
     * getNature() is unboxed without a check, so a gift with a null nature throws.
     */
    public void bind(APMGift gift, boolean hasDisclosure, AdapterView adapterView, int position)
    {
        if (this.labelText != null)
        {
            if (gift.getLabel() != null)
            {
                // The label is parsed as HTML, so markup in it renders as styled text; a null
                // label clears the text.
                this.labelText.setText(SdkCompat.fromHtmlCompat(gift.getLabel()));
            } else {
                this.labelText.setText("");
            }
        }
        if (this.valueText != null)
        {
            // A price is shown only for points gifts with a non-null value. Otherwise INVISIBLE
            // hides it but keeps its space, so labels stay aligned across rows.
            if (gift.getNature().intValue() == APMServicesConfig.APM_GIFT_NATURE_POINTS
                && gift.getValue() != null)
            {
                this.valueText.setVisibility(VISIBLE);

                String dispValue = String.format(Translations.getInstance().getLocalizedString("APMGiftCellLabelPrice_v2"), gift.getValue()+"");
                this.valueText.setText(dispValue);
            } else {
                this.valueText.setVisibility(INVISIBLE);
            }
        }
        if (this.logoImage != null)
        {
            // progressBar and emptyLogoText are dereferenced here without their own null checks,
            // so they must exist whenever logoImage does.
            ImageHelper.showGiftImage(gift, this.logoImage, this.logoImage.getId(),
                    APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_GIFT_VIEW_LOGO_RADIUS),
                    this.progressBar, this.progressBar.getId(),
                    this.emptyLogoText, this.emptyLogoText.getId(),
                    adapterView, position);
        }
        // GONE removes the arrow's space entirely when there is no disclosure.
        if (hasDisclosure)
        {
            this.arrowText.setVisibility(VISIBLE);
        } else {
            this.arrowText.setVisibility(GONE);
        }
    }
}

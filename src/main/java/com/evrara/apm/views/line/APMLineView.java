/*
 * Inflates a themed line layout into this horizontal container and paints its ImageViewLine with
 * the line colour from the shared badge manager. The layout comes from getLayoutId, so a theme can
 * supply its own layout, which must contain an ImageViewLine for the colour step to work.
 */
package com.evrara.apm.views.line;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMPublic;

public class APMLineView extends LinearLayout {

    public ImageView imageView;

    public APMLineView(Context context) {
        super(context);
        inflateView();
    }

    public APMLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView();
    }

    public APMLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public APMLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateView();
    }

    /**
     * Any theme value above -1 is taken as a layout resource id; -1 or lower falls back to the
     * bundled apm_v_line layout.
     */
    public static int getLayoutId() {
        final int customLayoutId = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_LINE_VIEW);
        if (customLayoutId > -1) {
            return customLayoutId;
        }
        return R.layout.apm_v_line;
    }

    private void inflateView() {
        // In the layout editor preview nothing is inflated, so imageView stays null and no theme
        // values are read.
        if (!isInEditMode()) {
            final View rootView = View.inflate(getContext(), getLayoutId(), this);
            imageView = (ImageView) rootView.findViewById(R.id.ImageViewLine);
            applyBackgroundColor();
        }
    }

    private void applyBackgroundColor() {
        final APMBadgeManager badgeManager = APMPublic.sharedInstanceBadgeManager();
        imageView.setBackgroundColor(badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_LINE_COLOR));
    }

}

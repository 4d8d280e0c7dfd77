package com.evrara.apm.views.layout;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evrara.apmservices.compat.ui.AnimationCompat;

public class APMLinearLayout extends LinearLayout {

    public APMLinearLayout(Context context) {
        super(context);
    }

    public APMLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Position as a fraction of the width, for property animators. Always 0 below API 11, and
     * before layout, while the width is still 0.
     */
    public float getXFraction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getWidth() > 0) {
            return AnimationCompat.getViewX(this) / getWidth();
        } else {
            return 0;
        }
    }

    public void setXFraction(float xFraction) {
        final int width = getWidth();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Before layout the width is 0, so the view is parked at x = -9999 instead.
            AnimationCompat.setViewX(this, (width > 0) ? (xFraction * width) : -9999);
        }
    }

}

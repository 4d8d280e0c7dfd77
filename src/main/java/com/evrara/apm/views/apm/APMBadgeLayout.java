/*
 * A FrameLayout with no behaviour of its own: its three constructors only forward to FrameLayout,
 * so it can be referenced as a separate view type.
 */
package com.evrara.apm.views.apm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class APMBadgeLayout extends FrameLayout {
    public APMBadgeLayout(Context context) {
        super(context);
    }

    public APMBadgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APMBadgeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

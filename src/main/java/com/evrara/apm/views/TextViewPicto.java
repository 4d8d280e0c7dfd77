/*
 * A TextView that always draws with the font loaded from raw resource apm_appsmiles, whatever
 * typeface is requested; its constructors only forward to TextView.
 */
package com.evrara.apm.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apmservices.utils.CommonUtils;

public class TextViewPicto extends TextView {
    public TextViewPicto(Context context) {
        super(context);
    }

    public TextViewPicto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewPicto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewPicto(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The tf argument is ignored, so any one-argument setTypeface call is replaced with this
        // font.
        super.setTypeface(CommonUtils.loadFont(getContext(), R.raw.apm_appsmiles));
    }
}

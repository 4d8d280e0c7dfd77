/*
 * A TextView that, when built with XML attributes, applies the font named by the apm_font_text
 * attribute of the TextViewFont styleable through CommonUtils. When built from code with only a
 * Context, it keeps the default font.
 */
package com.evrara.apm.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apmservices.utils.CommonUtils;

public class TextViewFont extends TextView {
    public TextViewFont(Context context) {
        super(context);
    }

    public TextViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        CommonUtils.applyFontFromAttributes(this, context, attrs,
                R.styleable.TextViewFont, R.styleable.TextViewFont_apm_font_text);
    }

    public TextViewFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        CommonUtils.applyFontFromAttributes(this, context, attrs,
                R.styleable.TextViewFont, R.styleable.TextViewFont_apm_font_text);
    }

    /**
     * TextView's four-argument constructor exists only from API 21, so this constructor needs
     * Lollipop or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewFont(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        CommonUtils.applyFontFromAttributes(this, context, attrs,
                R.styleable.TextViewFont, R.styleable.TextViewFont_apm_font_text);
    }
}

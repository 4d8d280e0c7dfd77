/*
 * Shrinks a TextView's font until its single-line text fits the width inside the padding, and
 * refits whenever the text, the measured width or the view width changes. autoSizeText first
 * measures at maxTextSize and keeps that size if the text fits. Otherwise findTextSize halves a
 * size range recursively, and any result below minTextSize is raised to it. The paint field is a
 * scratch copy of the view's own paint, so measuring never changes what is drawn.
 */
package com.evrara.apm.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apmservices.utils.CommonUtils;

public class TextViewFit extends TextView {

    private Paint paint;
    /**
     * Size in pixels taken from the view's text size at construction. autoSizeText always measures
     * from this value rather than from the current size, so text shrunk earlier can grow back once
     * it fits again.
     */
    private float maxTextSize;
    private float minTextSize;
    /**
     * Width of the size range below which the search stops; it must be positive or the recursion
     * never ends.
     */
    private float precision;

    public TextViewFit(Context context) {
        super(context);
        initFields();
    }

    public TextViewFit(Context context, AttributeSet attrs) {
        super(context, attrs);

        CommonUtils.applyFontFromAttributes(this, context, attrs,
                R.styleable.TextViewFont, R.styleable.TextViewFont_apm_font_text);

        initFields();
    }

    public TextViewFit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        CommonUtils.applyFontFromAttributes(this, context, attrs,
                R.styleable.TextViewFont, R.styleable.TextViewFont_apm_font_text);

        initFields();
    }

    private void initFields() {
        minTextSize = 8f;
        // Runs after the superclass constructor, so a text size set in XML becomes the upper
        // limit.
        maxTextSize = getTextSize();
        precision = 0.5f;
        paint = new Paint();
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public float getPrecision() {
        return precision;
    }

    public void setPrecision(float precision) {
        this.precision = precision;
    }

    private void autoSizeText(String text, int width) {
        // Width is 0 until the view has been laid out, so no size is computed before then.
        if (width > 0) {

            Context context = getContext();
            Resources r = Resources.getSystem();

            int availableWidth = width - getPaddingLeft() - getPaddingRight();
            float textSize = maxTextSize;

            if (context != null) {
                r = context.getResources();
            }

            paint.set(this.getPaint());
            paint.setTextSize(textSize);
            if ((paint.measureText(text) > availableWidth)) {
                // The search range runs from 0 to maxTextSize. For example, a max of 40 with
                // precision 0.5 narrows the range through 40, 20, 10, 5, 2.5, 1.25 and 0.625 to
                // 0.3125, so the search ends after at most eight calls.
                textSize = findTextSize(r, text, availableWidth,
                        0, maxTextSize);
                if (textSize < minTextSize) textSize = minTextSize;
            }
            // Pixels are used because maxTextSize and every measurement are already in pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

    }

    // Binary search for a text size whose measured width matches targetWidth.
    private float findTextSize(Resources r, String text, float targetWidth,
                               float rangeLowerLimit, float rangeUpperLimit) {

        float middle = (rangeLowerLimit + rangeUpperLimit) / 2;

        // With the pixel unit, applyDimension returns middle unchanged, so the display metrics
        // never alter the size.
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, middle, r.getDisplayMetrics()));
        float middleWidth = paint.measureText(text);
        float difference = rangeUpperLimit - rangeLowerLimit;

        // The lower limit is either 0 or an earlier middle whose width measured under the target,
        // so returning it errs toward a size that fits.
        if (difference < precision)
            return rangeLowerLimit;
        else if (middleWidth > targetWidth) {
            return (findTextSize(r, text, targetWidth,
                    rangeLowerLimit, middle));
        } else if (middleWidth < targetWidth) {
            return (findTextSize(r, text, targetWidth,
                    middle, rangeUpperLimit));
        } else
            return middle;

    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        autoSizeText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change triggers a refit; a change in height alone leaves the size as it is.
        if (w != oldw) {
            autoSizeText(getText().toString(), w);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Uses the width offered by the parent's measure spec. That width may be 0 for an
        // unspecified spec, in which case nothing is fitted.
        autoSizeText(getText().toString(), width);
    }

}

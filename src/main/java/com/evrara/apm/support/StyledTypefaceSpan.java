/*
 * A TypefaceSpan that applies a given Typeface object to both drawing and measuring, instead of
 * looking up a font by family name.
 */
package com.evrara.apm.support;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * StyledTypefaceSpan.
 * 
 */
public class StyledTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	public StyledTypefaceSpan(String family, Typeface type) {
		super(family);
		typeface = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyTypeface(ds, typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypeface(paint, typeface);
	}

	/**
	 * Any style the old paint typeface had but the new one lacks is imitated rather than lost.
	 */
	private static void applyTypeface(Paint paint, Typeface tf) {
		int oldStyle;
		Typeface old = paint.getTypeface();
		if (old == null)
			oldStyle = 0;
		else
			oldStyle = old.getStyle();

		// For example, an old BOLD_ITALIC and a new NORMAL give fake BOLD|ITALIC, so fake bold and
		// a -0.25 skew are applied. An old BOLD with a new BOLD gives 0, so nothing is faked.
		int fake = oldStyle & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0)
			paint.setFakeBoldText(true);
		if ((fake & Typeface.ITALIC) != 0)
			paint.setTextSkewX(-0.25f);

		paint.setTypeface(tf);
	}

}

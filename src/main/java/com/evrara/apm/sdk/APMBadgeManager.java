/*
 * Declares badge settings, read and written by string entry names, along with a refresh from a
 * Context, badge movement with an animation listener, and the click and big-badge listener
 * properties.
 */
package com.evrara.apm.sdk;

import android.content.Context;
import android.graphics.Typeface;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;

public interface APMBadgeManager {
	
	/**
	 * Every setter takes its value as Object, so the compiler cannot check that a value matches
	 * the typed getter later used for the same entry.
	 */
	void set(String theme, Object newValue);
	void setColor(String colorTheme, Object color);
	void setDimension(String dimension, Object realDimension);
	void setTypeface(String typeface, Object objTypeface);
	void setBoolean(String boolTheme, Object objBool);
	
	
	void setLayout(String layoutTheme, Object objId);
	
	void set(String stringTheme);
	void removeForKey(String entry);
	Object get(String entry);
	String getString(String entry);
	boolean getBool(String entry);
	int getInt(String entry);
	double getDouble(String entry);
	Typeface getTypeface(String entry);
	void refresh(Context context);
	
	void moveBadge(int snapValue, int duration, boolean calculateHeightSnap, long newMarginBottom, APMAnimationListener listener);
	
	APMOnBadgeClickListener getOnBadgeClickListener();
	void setOnBadgeClickListener(APMOnBadgeClickListener onBadgeClickListener);
	
	APMOnBadgeBigListener getOnBadgeBigListener();
	void setOnBadgeBigListener(APMOnBadgeBigListener onBadgeBigListener);
	
	boolean isBadgeBigOpened();
}

/*
 * Static helpers that branch on Build.VERSION.SDK_INT. At or above each threshold they delegate to
 * a small helper class annotated with TargetApi. Below it they call an older platform API
 * directly, return a fallback value, or do nothing. Newer calls are reached only behind the
 * version check. No state is kept between calls.
 */
package com.evrara.apmservices.compat;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;

import com.evrara.apmservices.compat.activity.ActivityTransitions;
import com.evrara.apmservices.compat.background.ViewBackgroundCompat;
import com.evrara.apmservices.compat.color.ColorResources;
import com.evrara.apmservices.compat.device.DeviceInfo;
import com.evrara.apmservices.compat.display.DisplayCompat;
import com.evrara.apmservices.compat.locale.HtmlLocaleCompat;
import com.evrara.apmservices.compat.power.PowerCompat;
import com.evrara.apmservices.compat.view.ViewScrolls;
import com.evrara.apmservices.compat.sound.SoundPools;
import com.evrara.apmservices.compat.ui.AnimationCompat;

import java.util.Locale;

public class SdkCompat {

	@SuppressLint("ObsoleteSdkInt")
	public static String getManufacturer() {
		String manufacturer = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
			manufacturer = DeviceInfo.getManufacturer();
		}
		return manufacturer;
	}
	
	/**
	 * Below ECLAIR nothing is called, so the activity keeps its default transition.
	 */
	public static void overridePendingTransition(Activity activity, int enterAnimation, int exitAnimation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			ActivityTransitions.overridePendingTransition(activity, enterAnimation, exitAnimation);
		}
	}
	
	/**
	 * Does nothing below GINGERBREAD.
	 */
	public static void disableOverScroll(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			ViewScrolls.disableOverScroll(v);
		}
	}
	
	/**
	 * Installs a new LayoutTransition with default animations, so adding or removing children
	 * animates. Below HONEYCOMB this does nothing.
	 */
	public static void enableLayoutTransition(ViewGroup v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setLayoutTransition(new LayoutTransition());
		}
	}
	
	/**
	 * On HONEYCOMB and later the text goes through the content ClipboardManager as a plain-text
	 * clip. Older releases use the text ClipboardManager's setText.
	 */
	public static void copyToClipboard(Context context, String text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			AnimationCompat.copyText(context, text);
		} else {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
	}

	/**
	 * The Point created first is replaced by the one DisplayCompat returns on API 13 and later. It
	 * is filled directly only on older releases.
	 */
	public static Point getDisplaySize(Context context) {
		Point size = new Point();
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			size = DisplayCompat.getSize(d);
		} else {
			//Will work less than API 13
	    	size.set(d.getWidth(), d.getHeight());
		}
    	return size;
	}

	public static int getDisplayWidth(Display d) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			return DisplayCompat.getWidth(d);
		} else {
			//Will work less than API 13
			return d.getWidth();
		}
    }

	public static void setViewBackground(View v, Drawable d) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ViewBackgroundCompat.setBackgroundCompat(v, d);
		} else {
			v.setBackgroundDrawable(d);
		}
	}

	/**
	 * scrollbarSize is in dp and is converted to pixels by the helper. Below JELLY_BEAN the value
	 * is ignored.
	 */
	public static void setScrollBarSize(Context context, View v, int scrollbarSize) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ViewBackgroundCompat.setScrollBarSizeDp(v, context, scrollbarSize);
		}
	}

	/**
	 * Below KITKAT_WATCH this falls back to PowerManager.isScreenOn.
	 */
	public static boolean isScreenInteractive(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return PowerCompat.isInteractive(context);
		} else {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			return pm.isScreenOn();
		}
	}

	/**
	 * On LOLLIPOP and later masterVolume is not used. Before that it is passed as the third
	 * SoundPool constructor argument, which SoundPool treats as sample-rate converter quality, and
	 * the pool plays on the notification stream.
	 */
	public static SoundPool createSoundPool(int simultaneousSounds, int masterVolume) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return SoundPools.createSoundPool(simultaneousSounds);
		} else {
			return new SoundPool(simultaneousSounds, AudioManager.STREAM_NOTIFICATION, masterVolume);
		}
	}

	/**
	 * color is a resource id. Before M it is resolved without a theme through Resources.getColor.
	 */
	public static int getColorCompat(Context c, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ColorResources.getColor(c, color);
		} else {
			return c.getResources().getColor(color);
		}
	}

	/**
	 * Returns null below N, so callers must handle a null Uri.
	 */
	public static Uri getRequestUri(WebResourceRequest request) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return HtmlLocaleCompat.getRequestUri(request);
		}
		return null;
	}

	/**
	 * Below N the single-argument Html.fromHtml is used.
	 */
	public static Spanned fromHtmlCompat(String source) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return HtmlLocaleCompat.fromHtmlCompat(source);
		}
		return Html.fromHtml(source);
	}

	/**
	 * Below N the locale comes from the configuration's locale field rather than from a locale
	 * list.
	 */
	public static Locale getLocale(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return HtmlLocaleCompat.getLocale(context);
		}
		return context.getResources().getConfiguration().locale;
	}
}

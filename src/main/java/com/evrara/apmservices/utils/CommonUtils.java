/*
 * Static helpers used across the SDK: logging gated by sandbox mode, environment queries through
 * AppContext and APMServicesImpl, serialized object files in private storage, US-locale dates,
 * JSON conversion and action parsing, HTML text trimming, cached typefaces from raw resources,
 * bitmap transforms and view styling. The only shared state is the typeface cache, guarded by
 * synchronizing on the map itself. Several helpers need AppContext to be initialised first. Most
 * failures are caught and returned as null rather than thrown.
 */
package com.evrara.apmservices.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.sdk.APMServicesImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the services and the UI layers: logging, files, dates, JSON and views.
 */
public class CommonUtils {

	/**
	 * Keyed by raw resource id and touched only inside synchronized (typefaces) in getTypeface, so
	 * concurrent callers load each font once.
	 */
	private static final HashMap<Integer, Typeface> typefaces = new HashMap<Integer, Typeface>();

	// ----- Logs -----

	public static void log(String message) {
		log(message, Log.DEBUG, false);
	}

	public static void log(String message, int logLevel) {
		log(message, logLevel, false);
	}

	/**
	 * Prints only in sandbox mode unless force is true. Any level not matched below is printed at
	 * debug level.
	 */
	public static void log(String message, int logLevel, boolean force) {
		// force bypasses the sandbox gate; every message uses the tag APMServices, so one log
		// filter shows them all.
		if (SandboxState.getInstance().isActive() || force) {
			if (logLevel == Log.INFO)
				Log.i("APMServices", message);
			else if (logLevel == Log.VERBOSE)
				Log.v("APMServices", message);
			else if (logLevel == Log.WARN)
				Log.w("APMServices", message);
			else if (logLevel == Log.ERROR)
				Log.e("APMServices", message);
			else
				Log.d("APMServices", message);
		}
	}

	// ----- Environment -----

	/**
	 * True when the SDK is pointed at the sandbox API.
	 */
	public static boolean isSandbox() {
		APMServicesImpl services = APMServicesImpl.getInstance();
		// A null instance counts as not sandbox, and the URL must equal the sandbox constant
		// exactly, so a URL differing only by a trailing slash is not sandbox.
		return services != null && APMServicesConfig.APM_URL_API_SANDBOX.equals(services.getBaseUrl());
	}

	public static boolean isNetworkAvailable() {
		// Needs AppContext initialised; a missing ConnectivityManager or no active network gives
		// false.
		ConnectivityManager manager = (ConnectivityManager) AppContext.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/**
	 * Two-letter language of the device, e.g. "fr".
	 */
	public static String getLanguage(Context context) {
		Locale locale = SdkCompat.getLocale(context);
		// A null locale yields null instead of throwing.
		return locale != null ? locale.getLanguage() : null;
	}

	public static String getAppName() {
		Context context = AppContext.getInstance().getContext();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * First device account whose name is an e-mail address, or null (none, or no permission).
	 */
	public static String getAccountEmail(Activity activity) {
		try {
			// An exception from AccountManager, such as a SecurityException, is caught below and
			// the method returns null.
			for (Account account : AccountManager.get(activity).getAccounts()) {
				if (isValidEmail(account.name))
					return account.name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// ----- Intents -----

	public static boolean canHandleIntent(Context context, Intent intent) {
		// An empty list means no installed activity can take the intent; startActivity would then
		// throw ActivityNotFoundException.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static boolean hasAction(Intent intent, String action) {
		// equals is called on action, so an intent with no action gives false, but action itself
		// must not be null.
		return action.equals(intent.getAction());
	}

	// ----- Files -----

	/**
	 * Reads an object saved by writeObject. A missing or unreadable file gives null.
	 */
	public static Object readObject(Context context, String name) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(name));
			return in.readObject();
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The close runs on the success return and on both error paths.
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}

	public static void writeObject(Context context, String name, Object object, int mode) {
		ObjectOutputStream out = null;
		try {
			// mode goes straight to openFileOutput, e.g. Context.MODE_PRIVATE replaces any earlier
			// file. Errors are only logged, so the caller is not told that a write failed.
			out = new ObjectOutputStream(context.openFileOutput(name, mode));
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (out != null) out.close(); } catch (Exception e) {}
		}
	}

	public static void deleteFile(Context context, String name) {
		// A missing file is not an error here; the boolean result of Context.deleteFile is
		// dropped.
		context.deleteFile(name);
	}

	/**
	 * Writes the bitmap as PNG in the cache folder (the external one when there is one, so that
	 * a mail or SMS app can read the attachment) and returns its path, or null.
	 */
	public static String saveBitmapToCache(Context context, String fileName, Bitmap bitmap) {
		// When external cache storage is unavailable, getExternalCacheDir returns null and the
		// internal cache folder is used.
		File folder = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File file = new File(folder, fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// finally closes the stream before the caller receives the path, so the written file
			// is complete on return.
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try { if (out != null) out.close(); } catch (Exception e) {}
		}
	}

	// ----- Dates -----

	public static String formatDate(Date date, String pattern) {
		if (date == null)
			return null;
		// A new SimpleDateFormat per call, since the class is not thread-safe. Locale.US keeps
		// digits ASCII whatever the device language, e.g. 5 March 1990 formats as 05/03/1990 with
		// dd/MM/yyyy.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Returns null when the text is null or does not match the pattern.
	 */
	public static Date parseDate(String text, String pattern) {
		try {
			// A null text throws and is caught like a parse error. Default lenient parsing rolls
			// values over, e.g. "32/01/2000" with dd/MM/yyyy gives 1 February 2000, and text after
			// the date is ignored.
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	// ----- JSON -----

	public static String boolToFlag(Boolean value) {
		// null is treated like false: null gives "0", true gives "1".
		return (value != null && value) ? "1" : "0";
	}

	/**
	 * JSON object text of the map, or null.
	 */
	public static String mapToJson(Map map) {
		try {
			// Any conversion error is logged and null is returned, so callers must handle null.
			return new JSONObject(map).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Map of a JSON object text. Every value comes back as text: a nested object as its JSON.
	 */
	public static HashMap<String, String> stringToMap(String json) throws JSONException {
		// Throws JSONException when the text is not a JSON object; the caller decides whether to
		// swallow it.
		JSONObject jsonObject = new JSONObject(json);
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// toString flattens every value: 30 becomes "30", true becomes "true", JSON null
			// becomes "null", and a nested object becomes its JSON text.
			map.put(key, jsonObject.get(key).toString());
		}
		return map;
	}

	/**
	 * Actions sent by a web page: {"actions":[{"actionName", "tagLabels":[..], "properties":[..],
	 * "classID", "deeplinkUrls":[..]}]}. An action without a name is skipped.
	 */
	public static ArrayList<APMAction> parseActions(JSONObject json) {
		ArrayList<APMAction> actions = new ArrayList<APMAction>();
		// A missing or non-array "actions" gives null; the loop condition then fails at once and
		// an empty list is returned.
		JSONArray array = json.optJSONArray("actions");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// A non-object element or a missing name gives null here, and the item is skipped.
			String actionName = item != null ? item.optString("actionName", null) : null;
			if (actionName == null)
				continue;
			ArrayList<String> tagLabels = stringList(item.optJSONArray("tagLabels"));
			// With no tag labels the action name becomes the only label, e.g. "purchase" without
			// tagLabels gives ["purchase"].
			if (tagLabels.isEmpty())
				tagLabels.add(actionName);
			APMAction action = new APMAction(actionName, tagLabels, stringList(item.optJSONArray("properties")),
					item.optString("classID", APMServicesConfig.APM_CLASS_ID_GLOBAL));
			// The setter is called only when the key holds an array, so an absent key leaves the
			// action's deeplinks untouched rather than setting an empty list.
			if (item.optJSONArray("deeplinkUrls") != null)
				action.setDeeplinkUrls(stringList(item.optJSONArray("deeplinkUrls")));
			actions.add(action);
		}
		return actions;
	}

	/**
	 * A null array gives an empty list; optString turns each element into text, e.g. [1,"a"] gives
	 * ["1","a"].
	 */
	private static ArrayList<String> stringList(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.optString(i));
		return list;
	}

	public static boolean isValidEmail(String email) {
		// null is rejected before the matcher, which would throw on it.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// ----- Text -----

	/**
	 * One character (or surrogate pair) from its hexadecimal code point, e.g. "e900". Throws on a
	 * null or non-hexadecimal text.
	 */
	public static String codePointFromHex(String hex) {
		// trim allows surrounding spaces. toChars returns two chars above FFFF, e.g. "1F600" gives
		// a surrogate pair while "e900" gives one char. Values above 10FFFF throw
		// IllegalArgumentException.
		return new String(Character.toChars(Integer.parseInt(hex.trim(), 16)));
	}

	/**
	 * HTML text rendered for a TextView, without the trailing blank lines of its paragraphs.
	 */
	public static CharSequence normalizeText(String text) {
		CharSequence result = SdkCompat.fromHtmlCompat(text);
		// Walks back over all trailing whitespace, e.g. rendered "Hi\n\n" stops at end 2 and
		// returns "Hi"; fully blank text gives an empty sequence.
		int end = result.length();
		while (end > 0 && Character.isWhitespace(result.charAt(end - 1)))
			end--;
		return result.subSequence(0, end);
	}

	// ----- Fonts -----

	/**
	 * Typeface of a raw font resource, loaded once and then kept.
	 */
	public static Typeface getTypeface(Context context, int rawId) {
		// Lookup and load run under one lock, so two threads asking for the same font do not both
		// copy it. A failed load is not cached and is retried on the next call.
		synchronized (typefaces) {
			Typeface typeface = typefaces.get(rawId);
			if (typeface == null) {
				typeface = loadFont(context, rawId);
				if (typeface != null)
					typefaces.put(rawId, typeface);
			}
			return typeface;
		}
	}

	/**
	 * Copies the raw font to the cache folder (a Typeface needs a file) and loads it; null on
	 * failure.
	 */
	public static Typeface loadFont(Context context, int rawId) {
		// The cache file name is fixed per resource id, so each load overwrites the same file
		// instead of adding new ones.
		File file = new File(context.getCacheDir(), "apm_font_" + rawId);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(rawId);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			// The > 0 test stops at end of stream, where read returns -1.
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			// The stream is closed and nulled before createFromFile, so the file is fully flushed
			// and finally does not close it again.
			out.close();
			out = null;
			return Typeface.createFromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
			try { if (out != null) out.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Sets the font named by the attribute: a raw resource reference, or a raw resource name.
	 */
	public static void applyFontFromAttributes(TextView textView, Context context, AttributeSet attrs, int[] styleable, int index) {
		if (attrs == null)
			return;
		TypedArray array = context.obtainStyledAttributes(attrs, styleable);
		try {
			// A reference attribute gives its resource id; a plain string gives 0 and is resolved
			// by name below, e.g. "myfont" becomes the host package's raw resource myfont.
			int rawId = array.getResourceId(index, 0);
			String name = array.getString(index);
			if (rawId == 0 && !TextUtils.isEmpty(name))
				rawId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
			if (rawId != 0) {
				Typeface typeface = getTypeface(context, rawId);
				if (typeface != null)
					textView.setTypeface(typeface);
			}
		} finally {
			// A TypedArray must be recycled; finally does it even when font loading throws.
			array.recycle();
		}
	}

	// ----- Bitmaps -----

	public static Bitmap roundCorners(int radiusPx, Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask; with SRC_IN the bitmap then shows only
		// where the mask is opaque, so the corners become transparent.
		canvas.drawRoundRect(new RectF(rect), radiusPx, radiusPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Returns null for a null bitmap.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null)
			return null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// filter true smooths the rotated pixels, and the result takes the rotated bounds, e.g. a
		// 100x50 bitmap rotated 90 degrees becomes 50x100.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	// ----- Views -----

	public static int withAlpha(int color, int alpha) {
		// Keeps the RGB and replaces the alpha, e.g. withAlpha(0xFF112233, 0x80) gives 0x80112233;
		// alpha is meant to be 0..255.
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int getStatusBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		// Looks up the framework's status_bar_height dimension by name; when it is absent, the id
		// is 0 and the height returned is 0.
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing for a null view, since its window token is needed.
		if (manager != null && view != null)
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The visible child showing that adapter position, or null when it is scrolled out.
	 */
	public static View getViewAtPosition(AdapterView listView, int position) {
		// Adapter positions are absolute while child indexes start at the first visible row, e.g.
		// position 12 with first visible 10 is child 2.
		int index = position - listView.getFirstVisiblePosition();
		if (index < 0 || index >= listView.getChildCount())
			return null;
		return listView.getChildAt(index);
	}

	public static void setRoundedBackground(View view, int strokeWidth, int strokeColor, int radius, int backgroundColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(backgroundColor);
		drawable.setCornerRadius(radius);
		drawable.setStroke(strokeWidth, strokeColor);
		SdkCompat.setViewBackground(view, drawable);
	}

	/**
	 * Corners in the order top-left, top-right, bottom-right, bottom-left.
	 */
	public static void setRoundedBackground(View view, int strokeWidth, int strokeColor, float topLeft, float topRight, float bottomRight, float bottomLeft, int backgroundColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(backgroundColor);
		// GradientDrawable takes eight values, an x and a y radius per corner; repeating each
		// value makes every corner circular.
		drawable.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft });
		drawable.setStroke(strokeWidth, strokeColor);
		SdkCompat.setViewBackground(view, drawable);
	}

	/**
	 * Background, pressed-row selector and scrollbar colours of a list. A non-zero gradient colour
	 * fades the list's top and bottom edges into it; adjustPadding keeps the rows clear of the
	 * scrollbar.
	 */
	public static void styleListView(Context context, AbsListView listView, int backgroundColor, int scrollbarColor, int scrollbarBackgroundColor, int gradientColor, boolean adjustPadding, int selectorColor) {
		listView.setBackgroundColor(backgroundColor);
		// The cache colour hint is the colour the fading edges blend into, and the fade is enabled
		// only when that colour is non-zero.
		listView.setCacheColorHint(gradientColor);
		listView.setVerticalFadingEdgeEnabled(gradientColor != 0);

		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(selectorColor));
		// The empty state set matches every state, so it must come after the pressed entry;
		// otherwise it would also win for pressed rows.
		selector.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		listView.setSelector(selector);

		styleScrollBars(context, listView, scrollbarColor, scrollbarBackgroundColor);
		if (adjustPadding)
			listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
	}

	/**
	 * A 3 dp scrollbar; its colours (thumb, then track) apply from API 29.
	 */
	public static void styleScrollBars(Context context, View view, int scrollbarColor, int scrollbarBackgroundColor) {
		SdkCompat.setScrollBarSize(context, view, 3);
		// The thumb and track drawable setters exist only from API 29 (Q), so older devices keep
		// their default scrollbar colours.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			view.setVerticalScrollbarThumbDrawable(new ColorDrawable(scrollbarColor));
			view.setVerticalScrollbarTrackDrawable(new ColorDrawable(scrollbarBackgroundColor));
		}
	}
}

/*
 * Thin static wrappers over framework calls that exist from API level 24: the URL of a web
 * request, HTML parsing in legacy mode, and the first configured locale.
 */
package com.evrara.apmservices.compat.locale;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.webkit.WebResourceRequest;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.N) //API 24 required
public class HtmlLocaleCompat {

	public static Uri getRequestUri(WebResourceRequest request) {
		return request.getUrl();
	}

	public static Spanned fromHtmlCompat(String source) {
		// FROM_HTML_MODE_LEGACY separates block elements with two newlines, as the older
		// one-argument fromHtml did.
		return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
	}

	/**
	 * The first locale of the configuration's locale list.
	 */
	public static Locale getLocale(Context context) {
		// Index 0 is the user's most preferred locale.
		return context.getResources().getConfiguration().getLocales().get(0);
	}
}

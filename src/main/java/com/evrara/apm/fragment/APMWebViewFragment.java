/*
 * Shows the HTML in the "content" argument in a transparent WebView, built in code, that fills its
 * parent.
 */
package com.evrara.apm.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

public class APMWebViewFragment extends Fragment {
	@Override
  public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
    WebView vWebView = new WebView(aContainer.getContext());

		vWebView.setBackgroundColor(Color.TRANSPARENT);
		vWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The fragment must be created with an arguments Bundle holding "content"; the HTML loads
		// with no base URL and an empty history URL.
		vWebView.loadDataWithBaseURL(null, getArguments().getString("content"), "text/html", "utf-8", "");

		return vWebView;
	}
}

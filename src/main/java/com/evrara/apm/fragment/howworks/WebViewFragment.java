package com.evrara.apm.fragment.howworks;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.fragment.APMFragment;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;

public class WebViewFragment extends HowWorksDetailFragment {
    private WebView webView;
    private TextView messageView;

    public WebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apm_f_howworks_webview, container, false);

        webView = view.findViewById(R.id.WebView);
        messageView = view.findViewById(R.id.TextViewMessageKo);
        BadgeManagerImpl.styleScrollbar(view.getContext(), webView);
        webView.setBackgroundColor(Color.TRANSPARENT); // transparency

        // The network is checked once, at view creation; with a connection but null content, the
        // WebView stays empty.
        if(CommonUtils.isNetworkAvailable()) {
            messageView.setVisibility(View.INVISIBLE);
            if(howWorks.getContent() != null) {
                webView.setWebViewClient(new WebViewUrlClient());
                // JavaScript is enabled for the HTML, and navigation still passes through
                // WebViewUrlClient.
                webView.getSettings().setJavaScriptEnabled(true);
                // Loads the content string as UTF-8 HTML, with a null base URL and an empty
                // history URL.
                webView.loadDataWithBaseURL(null, howWorks.getContent(), "text/html", "utf-8", "");
            }
        }
        else {
            messageView.setVisibility(View.VISIBLE);
            BadgeManagerImpl.styleHighText(messageView);
            messageView.setText(Translations.getInstance().getLocalizedString("APMHowWorksWebViewLabelKo")); // only Ko case !
            BaseDialog.showNoNetworkError(getActivity());
        }
        return view;
    }

    public static boolean handleUrl(WebView view, String url) {
        if(url != null && (url.contains("apm://"))) {
            CommonUtils.log("call JavascriptInterface:apm");
            try {
                Context context = view.getContext();
                String[] split = url.split("/");
                if(split.length > 1) {
                    if (split[2].equals("page") && split.length > 2) {
                        CommonUtils.log("call JavascriptInterface:apm://page/X");
                        int number = Integer.parseInt(split[3]);
                        APMFragment.APMFragmentLocalBroadCastUtils.showPage(context, number);
                    }
                    else if (split[2].equals("closeBadge")) {
                        CommonUtils.log("call JavascriptInterface:apm://closeBadge");
                        BigBadgeDialogFragment.Broadcasts.sendClose(context);
                    }
                    else if (split[2].equals("back")) {
                        CommonUtils.log("call JavascriptInterface:apm://back");
                        APMFragment.APMFragmentLocalBroadCastUtils.back(context);
                    }
                }
            } catch (Exception e) {
                // Parse failures, such as a non-numeric page number, are only printed; the URL is
                // still consumed.
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    class WebViewUrlClient extends WebViewClient {
        /**
         * String overload, which older WebView versions call.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(handleUrl(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Request overload, used on newer platform versions; a null URI falls back to the default
         * handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = SdkCompat.getRequestUri(request);
            if(uri != null && handleUrl(view, uri.toString())) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

}

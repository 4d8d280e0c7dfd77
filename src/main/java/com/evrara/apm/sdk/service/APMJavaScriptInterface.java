/*
 * Turns WebView URLs that contain the appsmilessdk scheme into SDK calls: trigger one action,
 * register a JSON list of actions, or select a class ID. The URL is split on "/", so the command
 * is the third part and its argument the fourth. Returns true when the URL was taken by the
 * scheme, so the caller can stop loading it.
 */
package com.evrara.apm.sdk.service;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.evrara.apm.support.DiagnosticUtils;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This class describes a way of interaction between an HTML WebView and APM.
 */
public final class APMJavaScriptInterface {

    /**
     * Returns false if the API version check fails or the scheme is absent. Otherwise it returns
     * true, even for an unknown command, a missing argument, or a call that threw.
     */
    public static boolean handleUrlSchemeAppsmiles(Activity activity, WebView webview, String url) {
        if (APMImpl.isVersionApiEnough()) {
            if (url != null && url.contains("appsmilessdk://")) {
                DiagnosticUtils.logDebug("call JavascriptInterface" + ":" + "appsmilessdk");
                try {
                    String[] splittedUrl = url.split("/");
                    if (splittedUrl.length > 2) {
                        if (splittedUrl[2].equals("triggerAction") && splittedUrl.length > 3) {
                            DiagnosticUtils.logDebug("call JavascriptInterface" + ":" + "appsmilessdk" + "://" + "triggerAction");
                            String action = splittedUrl[3];
                            APMImpl.sharedInstancePrivate().triggerAction(activity, action);
                        } else if (splittedUrl[2].equals("addActions") && splittedUrl.length > 3) {
                            DiagnosticUtils.logDebug("call JavascriptInterface" + ":" + "appsmilessdk" + "://" + "addActions");
                            String actions = splittedUrl[3];
                            if (actions != null) {
                                // Decoding happens after the split, so the JSON must arrive
                                // percent-encoded. A raw "/" inside it would already have cut the
                                // payload apart.
                                actions = Uri.decode(actions);
                                JSONObject json = new JSONObject(actions);
                                ArrayList<APMAction> apmActions = CommonUtils.parseActions(json);
                                if (apmActions != null) {
                                    for (int index = 0; index < apmActions.size(); index++) {
                                        // Each parsed action is registered in list order. A null
                                        // result from parsing registers nothing.
                                        APMImpl.sharedInstancePrivate().registerAction(activity, apmActions.get(index));
                                    }
                                }
                            }
                        } else if (splittedUrl[2].equals("selectClassID") && splittedUrl.length > 3) {
                            CommonUtils.log("call JavascriptInterface" + ":" + "appsmilessdk" + "://" + "selectClassID");
                            String classID = splittedUrl[3];
                            APMImpl.sharedInstancePrivate().selectClassID(classID);
                        }
                    }
                } catch (Exception e) {
                    // Parsing or SDK failures are only printed; the method still returns true
                    // below.
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}

package com.evrara.apmservices.sdk.web_interface;

import android.net.Uri;
import android.webkit.WebView;

import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.sdk.APMServicesImpl;
import com.evrara.apmservices.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class APMServicesJavaScriptInterface {

	public static boolean handleUrlSchemeAppsmiles(WebView wv, String url) {
		// if url contains "appsmilessdk://", it's custom url scheme, we will be talking with javascript from here
	    if (url != null && url.contains("appsmilessdk://")) {
	        CommonUtils.log("call JavascriptInterface:appsmilessdk");
	        try {
		        String[] array = url.split("/");
				if (array.length > 2) {
					// Call a Java method to be able to communicate with APMServices
					if (array[2].equals("triggerAction") && array.length > 3) {
						CommonUtils.log("call JavascriptInterface:appsmilessdk://triggerAction");
						String actionName = array[3]; 
						APMServicesImpl.getInstance().triggerAction(actionName);
					}
					
					// Call a Java method : parse Generosity's Actions Json
					else if (array[2].equals("addActions") && array.length > 3) {
						CommonUtils.log("call JavascriptInterface:appsmilessdk://addActions");
						String json = array[3]; 
						if (json != null) {
							// The JSON must arrive percent-encoded so that its slashes survive the
							// split; decoding restores it before parsing.
							String jsonDecoded = Uri.decode(json);
							
							// Parse Json representing Generosity's Actions 
							JSONObject jsonGenerosities = new JSONObject(jsonDecoded);
							ArrayList<APMAction> listGenerosityActions = CommonUtils.parseActions(jsonGenerosities);
							if (listGenerosityActions != null) {
								for (int i = 0; i < listGenerosityActions.size(); i++) {
									APMServicesImpl.getInstance().registerAction(listGenerosityActions.get(i));
								}
							}
						}
					}
					
					// Call a Java method
					else if (array[2].equals("selectClassID") && array.length > 3) {
						CommonUtils.log("call JavascriptInterface:appsmilessdk://selectClassID");
						String classID = array[3]; 
						APMServicesImpl.getInstance().selectClassID(classID);
					}
				}
			} 
	        catch (Exception e) {
	        	e.printStackTrace();
	        }
	        return true;
	    }
	    // URLs without the scheme return false so the caller handles them itself.
	    return false;
	}

}

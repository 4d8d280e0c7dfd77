package com.evrara.apm.support;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evrara.apm.configuration.APMConfig;
import com.evrara.apmservices.utils.CommonUtils;

/**
 * DeepLinkSender.
 * 
 */
public class DeepLinkSender {

	/**
	 * Send DeepLink with Intent broadcast.
	 * 
	 * @param context
	 *            Context
	 * @param url
	 *            Url of deep link
	 */
	public static void sendDeepLink(Context context, String url) {
		// Delivered only inside this process through LocalBroadcastManager. Receivers must
		// register there for "apm.deeplink.clicked" and read the URL from "deeplinkUrl".
		Intent i = new Intent();
		i.setAction(APMConfig.BROADCAST_RECEIVER_ACTION_DEEPLINK_CLICKED);
		i.putExtra(APMConfig.BROADCAST_RECEIVER_DEEPLINK_KEY, url);
		CommonUtils.log("Send DeepLink : " + url, Log.INFO);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

}

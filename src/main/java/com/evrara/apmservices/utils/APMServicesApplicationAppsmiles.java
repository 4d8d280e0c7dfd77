package com.evrara.apmservices.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

public class APMServicesApplicationAppsmiles {

	public static boolean applicationAppsmilesCompatible(Context context) { 
		String sDomain = "appsmiles://";
		if (CommonUtils.isSandbox()) {
			sDomain = "sandbox-appsmiles://";
		}

		Intent intent = new Intent();
		intent.setPackage("fr.evrara.appsmiles");
		intent.setType(sDomain);

		try {
			List<ResolveInfo> list_packages_installes = context.getPackageManager().queryIntentActivities(intent, 0);
			
			// Returns true only if a resolved activity belongs to that exact package; an empty
			// list, null activity info or any exception yields false.
			if (list_packages_installes.size() > 0) {
				for (int i = 0; i < list_packages_installes.size(); i++) {
					if (list_packages_installes.get(i).activityInfo != null 
							&& list_packages_installes.get(i).activityInfo.packageName != null
							&& list_packages_installes.get(i).activityInfo.packageName.equals("fr.evrara.appsmiles")) {
						return true;
					}
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}

	public static void downloadAppsmiles(Activity 	activity) {
		Uri uri = Uri.parse("market://details?id=fr.evrara.appsmiles");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices get the same flags
		// without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | 
					Intent.FLAG_ACTIVITY_CLEAR_TASK | 
					Intent.FLAG_ACTIVITY_NEW_TASK);
		} 
		else {
			intent.setFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			activity.startActivity(intent);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}



	public static void launchAppsmilesActionGetToken(Activity activity) {
		try {
			Intent startAppsmiles = new Intent();
			startAppsmiles.setPackage("fr.evrara.appsmiles");
			startAppsmiles.setAction("intent_action_get_token");

			String sDomain = "appsmiles://";
			if (CommonUtils.isSandbox()) {
				sDomain = "sandbox-appsmiles://";
			}
			startAppsmiles.setType(sDomain);

			// The reply comes back to this activity's onActivityResult under request code 951, so
			// the handler there must check that same value.
			activity.startActivityForResult(startAppsmiles, 951);

		}
		catch (Exception e) {
			e.printStackTrace();
		}   
	}


	public static void launchAppsmilesActionGift(Activity activity, int iGiftId) {
		Bundle bundle = new Bundle();
		// The gift id travels as the int extra giftID.
		bundle.putInt("giftID", iGiftId);
		launchAppsmiles(activity, "intent_action_convert_gift", bundle) ;   
	}

	public static void launchAppsmilesActionGifts(Activity activity) {
		launchAppsmiles(activity, "intent_action_list_gift", null) ;   
	}

	public static void launchAppsmilesActionBurns(Activity activity) {
		launchAppsmiles(activity, "intent_action_last_burns", null) ;   
	}

	/**
	 * Starts from the package's own launch intent, replaces its action only when sAction is
	 * non-empty, and merges the optional extras, so the gift list and last burns variants differ
	 * only in their action string.
	 */
	private static void launchAppsmiles(Activity activity, String sAction, Bundle bundle) {
		try {
			Intent startAppsmiles = activity.getPackageManager().getLaunchIntentForPackage("fr.evrara.appsmiles");

			// A null or empty action keeps the launch intent's default action.
			if (sAction != null && !sAction.equals("")) {
				startAppsmiles.setAction(sAction);
			}

			if (bundle != null) {
				startAppsmiles.putExtras(bundle);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				startAppsmiles.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | 
						Intent.FLAG_ACTIVITY_CLEAR_TASK | 
						Intent.FLAG_ACTIVITY_NEW_TASK);
			} 
			else {
				startAppsmiles.setFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			activity.startActivity(startAppsmiles);
		}
		catch (Exception e) {
			e.printStackTrace();
		}   
	}


}

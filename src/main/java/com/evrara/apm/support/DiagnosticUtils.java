package com.evrara.apm.support;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.widget.TextView;

import com.evrara.apm.dialog.AlertDialog;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.SandboxState;
import com.evrara.apmservices.utils.Translations;

/**
 * DiagnosticUtils.
 * 
 */
public class DiagnosticUtils {

	/**
	 * Sets the check in function of the selection.
	 * 
	 * @param iconTextView
	 *            Icon to put the selection state
	 * @param selected
	 *            True if the cell is selected, else false
	 */
	static public void setCheckIcon(final TextView iconTextView,
			final boolean selected) {
		if (selected)
			iconTextView
					.setText(Translations.getInstance().getLocalizedString("APMCommonIconCheckOn"));
		else
			iconTextView.setText(Translations.getInstance().getLocalizedString(
					"APMCommonIconCheckOff"));
	}

	/**
	 * Logs a debug message.
	 * 
	 * @param message
	 *            Message
	 */
	static public void logDebug(final String message) {
		log(message, Log.DEBUG);
	}

	/**
	 * Prints a log message if logging is enabled, else doesn't print.
	 * 
	 * @param message
	 *            Message
	 * @param logLevel
	 *            Level
	 */
	static public void log(final String message, final int logLevel) {
		logIfEnabled(message, logLevel, false);
	}

	/**
	 * Prints a log message if logging is enabled or always if force is
	 * true.
	 * 
	 * @param message
	 *            Message
	 * @param logLevel
	 *            Level
	 * @param force
	 *            Force the print
	 */
	static public void logIfEnabled(final String message, final int logLevel,
			final boolean force) {
		// Prints only in sandbox mode unless force is true.
		if (SandboxState.getInstance().isActive() || force) {
			// Any level not matched below is printed at debug level.
			if (logLevel == Log.DEBUG)
				Log.d("APM", message);
			else if (logLevel == Log.INFO)
				Log.i("APM", message);
			else if (logLevel == Log.VERBOSE)
				Log.v("APM", message);
			else if (logLevel == Log.WARN)
				Log.w("APM", message);
			else if (logLevel == Log.ERROR)
				Log.e("APM", message);
			else
				Log.d("APM", message);
		}
	}

	/**
	 * Logs version information.
	 * 
	 * @param activity
	 *            Activity to log information
	 */
	public static void logVersionInfo(Activity activity) {
		// Any failure, such as a missing package, is only printed, and no dialog is shown.
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			if (pInfo != null) {
				String message = "";
				message += "Partner version : ";
				if (pInfo.versionName != null)
					message += pInfo.versionName;
				// The "(code)" part is left out when versionCode is -1.
				if (pInfo.versionCode != -1) {
					message += "(";
					message += pInfo.versionCode + "";
					message += ")";
				}
				message += "\n";
				message += "APM : ";
				message += "2.7.1";
				message += "(";
				message += "279";
				message += ")";
				message += "\n";
				message += "APMServices : ";
				message += "1.5.3";
				message += "(";
				message += "158";
				message += ")";
				message += " / ";
				message += "2.0";

				if (CommonUtils.isSandbox())
					message += " sandbox";

				// Shows partner, APM and APMServices versions, with " sandbox" appended in sandbox
				// mode.
				AlertDialog.showAlert(activity, "", message, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

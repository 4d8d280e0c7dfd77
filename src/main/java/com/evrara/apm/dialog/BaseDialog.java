/*
 * Base for the popup dialogs, plus the static entry points that build and show them. Subclasses
 * set their content in onCreate. onStart then finds the optional dismiss area and popup panel in
 * that content, binds the dismiss click and paints the panel's rounded, themed background. Each
 * static show method checks that the activity is present and not finishing, then posts
 * construction and show to the UI thread, and showApiError maps an APMException's code to a
 * localized message shown through showAlert.
 */
package com.evrara.apm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.support.AnimationHelper;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.utils.Translations;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;

/**
 * Common dialog methods are implemented by this base class.
 * 
 */
public class BaseDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {

	private View dismissView;
	private View popupView;
	/**
	 * The host activity, kept for subclasses; each dialog is also built with it as its context.
	 */
	protected final Activity activity;

	/**
	 * Constructor of BaseDialog class
	 * 
	 * @param activity
	 * @param theme
	 */
	public BaseDialog(final Activity activity, final int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs in onStart rather than the constructor because the views exist only after the
		// subclass's onCreate has set the content. Layouts without these ids skip the binding.
		dismissView = findViewById(R.id.LinearLayoutDismiss);
		if (dismissView != null) {
			dismissView.setOnClickListener(this);
		}
		
		// popup background
		popupView = findViewById(R.id.LinearLayoutPopup);
		if (popupView != null) {
			final BadgeManagerImpl badgeManager = APMImpl.sharedInstanceBadgeManagerPrivate();
		    // Stroke width, border color, corner radius and background color all come from the
		    // shared badge manager's theme integers.
		    CommonUtils.setRoundedBackground(popupView, badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_WIDTH_STROKE), badgeManager
					.getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR), badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER), badgeManager
					.getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The view fades only on ACTION_DOWN. Returning false leaves the event unconsumed, so the
		// view's click listener still fires.
		if (v != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			AnimationHelper.showWithAlpha(v);
		}
		return false;
	}

	@Override
	public void onClick(final View v) {
		// Only the dismiss area is handled here. Subclasses check their own buttons first and pass
		// other ids up.
		if (v.getId() == dismissView.getId()) {
			this.dismiss();
		}
	}

	/**
	 * Alert dialog with only one button which name is "ok".
	 * 
	 * @param activity
	 * @param title
	 * @param message
	 * @param cancancelable
	 */
	public static void showAlert(final Activity activity, final String title, final String message, final boolean cancancelable) {
		// The finishing check happens at call time, before posting. The dialog has a single left
		// button labelled with the localized APMCommonOk text and no listener, so tapping it only
		// dismisses.
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					final AlertDialog alert = new AlertDialog(activity, R.style.APMThemeScaleDialog, title, message, Translations.getInstance()
							.getLocalizedString("APMCommonOk"), null, null, cancancelable);
					alert.setLayoutResId(R.layout.apm_d_alert);
					alert.show();
				}
			});
		}
	}
	
	/**
	 * Alert dialog with two buttons.
	 * 
	 * @param activity
	 * @param title
	 * @param message
	 * @param leftText
	 * @param rightText
	 * @param listener
	 * @param cancelListener
	 * @param cancancelable
	 */
	public static void showAlertWithButtons(final Activity activity, final String title, final String message, final String leftText,
			final String rightText, final AlertDialog.ButtonListener listener, final DialogInterface.OnDismissListener cancelListener,
			final boolean cancancelable) {
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					final AlertDialog alert = new AlertDialog(activity, R.style.APMThemeScaleDialog, title, message, leftText, rightText, listener, cancancelable);
					alert.setLayoutResId(R.layout.apm_d_alert);
					// As an OnDismissListener this runs on every dismiss, including the one that
					// follows a button callback, not only on cancel.
					alert.setOnDismissListener(cancelListener);
					alert.show();
				}
			});
		}
	}

	/**
	 * List dialog showing the items of the given adapter.
	 * 
	 * @param activity
	 * @param title
	 * @param adapter
	 * @param listener
	 * @param cancancelable
	 */
	public static void showListDialog(final Activity activity, final String title, final ArrayAdapter adapter,
			final ListDialog.ItemClickListener listener, final boolean cancancelable) {
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// The adapter is attached and the title styled later, in ListDialog.onCreate.
					new ListDialog(activity, R.style.APMThemeScaleDialog, title, adapter, listener, cancancelable).show();
				}
			});
		}
	}
	
	/**
	 * APM SDK Network Error Display Dialog
	 * 
	 * @param activity
	 * @param apmException
	 */
	public static void showApiError(final Activity activity, final APMException apmException) {
		final Translations translations = Translations.getInstance();
		// A null activity still reaches showAlert, which shows nothing for it. A live activity
		// with a null exception gets the generic message.
		if (activity == null || apmException == null) {
			BaseDialog.showAlert(activity, null, translations.getLocalizedString("APMCommonErrorMessage"), true);
		} else {
			// While the service is loading, no dialog appears. The no network, unknown and HTTP
			// request codes each get their own text, and the service, config, account and URL
			// codes share the generic text. Any other code shows the exception's own message, or
			// the generic text if that message is null or empty.
			if (apmException.errorCode == APMServicesConfig.APM_EXCEPTION_SERVICE_LOADING) {
				return;
			} else if (apmException.errorCode == APMServicesConfig.APM_EXCEPTION_NO_NETWORK) {
				BaseDialog.showAlert(activity, null, translations.getLocalizedString("APMCommonErrorMessageNoNetwork"), true);
			} else if (apmException.errorCode == APMServicesConfig.APM_EXCEPTION_UNKNOWN_ERROR) {
				BaseDialog.showAlert(activity, null, translations.getLocalizedString("APMCommonErrorMessageUnknown"), true);
			} else if (apmException.errorCode == APMServicesConfig.APM_EXCEPTION_HTTP_REQUEST_ERROR) {
				BaseDialog.showAlert(activity, null, translations.getLocalizedString("APMCommonErrorMessageHttpRequest"), true);
			} else if (apmException.errorCode == APMServicesConfig.APM_EXCEPTION_SERVICE_NOT_ACTIVE || apmException.errorCode == APMServicesConfig.APM_EXCEPTION_CONFIG || apmException
					.errorCode == APMServicesConfig.APM_EXCEPTION_ACCOUNT_NOT_CONNECTED || apmException.errorCode == APMServicesConfig.APM_EXCEPTION_URL_HTTP_INVALID) {
				BaseDialog.showAlert(activity, null, translations.getLocalizedString("APMCommonErrorMessage"), true);
			} else if (apmException.errorMessage == null || apmException.errorMessage.equals("")) {
				BaseDialog.showAlert(activity, null, translations.getLocalizedString("APMCommonErrorMessage"), true);
			} else {
				BaseDialog.showAlert(activity, null, apmException.errorMessage, true);
			}
		}
	}
	
	
	/**
	 * APM SDK Network Error Display Dialog
	 * 
	 * @param activity
	 */
	public static void showNoNetworkError(final Activity activity) {
		// Code -100 goes through showApiError, so the text shown depends on which
		// APMServicesConfig constant, if any, equals it. With no match, the message given here is
		// displayed as is.
		BaseDialog.showApiError(activity, new APMException(-100, "no internet connection"));
	}

}

package com.evrara.apm.fragment;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserSavePasswordListener;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;

/**
 * Screen for changing the password from the old password, a new one and its confirmation. When the
 * save succeeds it either notifies the listener or closes itself and shows a confirmation.
 */
public class APMChangePasswordFragment extends APMFragment {
	public interface APMChangePasswordFragmentListener {
		public void changePasswordOk();
	}
	
	// COMMUNICATION WITH THE HOST APPLICATION
	private APMChangePasswordFragmentListener listener;

	/**
	 * Optional. When it stays null, a successful save pops the container and shows a
	 * saved-password alert instead.
	 */
	public void setListener(APMChangePasswordFragmentListener p_listener) {
		listener = p_listener;
	}
	
	// Views
	private ScrollView scrollView;
	private EditText newPasswordField;
	private EditText confirmPasswordField;
	private EditText oldPasswordField;
	private TextView saveButton;

	// ====================================================================
	// === METHODS
	// ====================================================================

	/**
	 * Basic Fragment method override.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Basic Fragment method override.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apm_f_change_password, container, false);

		// Find all the required views.
		scrollView = (ScrollView) view.findViewById(R.id.ScrollView);
		oldPasswordField = (EditText) view.findViewById(R.id.EditTextOldPassword);
		newPasswordField = (EditText) view.findViewById(R.id.EditTextPassword1);
		confirmPasswordField = (EditText) view.findViewById(R.id.EditTextPassword2);
		saveButton = (TextView) view.findViewById(R.id.TextViewSave);

		// Style views.
		BadgeManagerImpl.styleScrollbar(view.getContext(), scrollView);
		BadgeManagerImpl.styleFormField(view.getContext(), oldPasswordField);
		BadgeManagerImpl.styleFormField(view.getContext(), newPasswordField);
		BadgeManagerImpl.styleFormField(view.getContext(), confirmPasswordField);
		BadgeManagerImpl.styleButton(saveButton);

		// Change old password view display info.
		oldPasswordField.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));
		oldPasswordField.setTransformationMethod(new PasswordTransformationMethod());
		oldPasswordField.setHint(Translations.getInstance().getLocalizedString("APMChangePasswordTextFieldOldPassword"));

		// Change new password view display info.
		newPasswordField.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));
		newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
		newPasswordField.setHint(Translations.getInstance().getLocalizedString("APMChangePasswordTextFieldNewPassword"));

		// Change confirm password view display info.
		confirmPasswordField.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));
		confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordField.setHint(Translations.getInstance().getLocalizedString("APMChangePasswordTextFieldConfirmPassword"));

		// Change save button display info.
		saveButton.setText(Translations.getInstance().getLocalizedString("APMChangePasswordButtonSave"));

		// Recover buttons listeners & customs effects.
		saveButton.setOnClickListener(this);
		saveButton.setOnTouchListener(this);

		return view;
	}

	/**
	 * Basic Fragment method override.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Informations update.
		updateTitle(Translations.getInstance().getLocalizedString("APMChangePasswordTitle"));
	}

	/**
	 * Handles the save button click and sends the new password.
	 */
	@Override
	public void onClick(View v) {
		// Only the save button is handled here; every other view's click goes to the parent.
		if (v.getId() == saveButton.getId()) {
			// No request is sent unless the local checks pass. Each failed check has already shown
			// its own alert.
			if (checkFields()) {
				// Password recovery.
				String oldPassword = oldPasswordField.getText().toString();
				String newPassword = newPasswordField.getText().toString();
				String confirmPassword = confirmPasswordField.getText().toString();

				// Show progress bar.
				showProgress();

				// The old password is never checked locally and is sent as typed, even when empty;
				// the confirmation is sent along with the new password.
				APMServicesUser.userSavePassword(oldPassword, newPassword, confirmPassword , new APMUserSavePasswordListener() {
					@Override
					public void userSavePasswordSuccess(APMUser p_user) {
						// Results that arrive after the fragment is detached or hidden are
						// dropped, including the progress hide.
						if (isAttached() && isVisible() == true) {
							// Hide progress bar.
							hideProgress();

							// A host listener takes over completely; the default pop-and-alert is
							// skipped.
							if (listener != null) {
								listener.changePasswordOk();
							} else {
								// The container is popped before the alert so the alert appears
								// over the previous screen.
								getContainerFragment().onBackPressed();
								BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMChangePasswordMessagePasswordSaved"), true);
							}
						}
					}

					@Override
					public void failure(APMException errorException) {
						// Sometimes we don't have the callback when the view is effectively created.
						if (isAttached() && isVisible() == true) {
							// Hide progress bar.
							hideProgress();

							// Managing errors: error code 2 logs the user out.
							if(errorException.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
								// No error dialog is shown on this path; only the logout happens.
								APMImpl.sharedInstancePrivate(getActivity()).userLogout(null);
							} else {
								BaseDialog.showApiError(getActivity(), errorException);
							}
						}
					}
				});
			}
		// Other clicks are handled by the parent.
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Checks the network state and the new password fields, showing an alert
	 * when they are not valid.
	 */
	private boolean checkFields() {
		// Get password.
		String newPassword = newPasswordField.getText().toString();
		String confirmPassword = confirmPasswordField.getText().toString();

		// Check internet connected.
		boolean networkStateOk = CommonUtils.isNetworkAvailable();
		// The checks run in a fixed order: network, then empty fields, then length, then match.
		// Only the first failing check shows an alert.
		if (networkStateOk == true) {
			if (newPassword == null || newPassword.equals("") ||
					confirmPassword == null || confirmPassword.equals("")) {
				BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonWrongPwd"), true);
			} else {
				// At least 4 characters are needed; for example "abc" is rejected and "abcd"
				// passes.
				if (newPassword.length() < 4 || confirmPassword.length() < 4) {
					BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonShortPassword"), true);
				} else {
					// Exact, case-sensitive comparison. A mismatch reuses the same message as an
					// empty field.
					if (newPassword.equals(confirmPassword)) {
						return true;
					}
					BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonWrongPwd"), true);
				}
			}
		} else {
			BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonErrorMessage"), true);
		}
		// Reached after any alert, so the caller sends nothing.
		return false;
	}
	
	/**
	 * Overrides the basic back press function; this fragment does not handle
	 * the back press itself.
	 */
	@Override
	public boolean onBackPressed() {
		// Returning false lets the container pop this screen itself.
		return false;
	}
}

/*
 * Shows a login form whose fields, labels and buttons are styled and filled from theme and
 * translations. It pre-fills the email from setEmail or, failing that, the device account email.
 * The connect button or Enter in the password field validates the form, then calls
 * APMServicesUser.userConnect with a progress indicator; error code 1 offers a forgot-password
 * dialog and every other error shows the generic API alert. Forgot-password actions go to the
 * listener when one is set, otherwise straight to the forgotten password screen. setEmail must be
 * called before the view is created to take effect.
 */
package com.evrara.apm.fragment;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.AlertDialog;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;

/**
 * Login form
 * 
 */
public class APMLoginFragment extends APMFragment implements View.OnKeyListener {
	
	/**
	 * The email argument is null when the form's link is used and is the typed text when the
	 * action comes from the login error dialog.
	 */
	public interface APMLoginFragmentListener {
		
		/**
		 * Go to password screen
		 */
		void forgetPasswordClicked(String email);
	}
	
	private APMLoginFragmentListener listener;

	private ScrollView scrollView;
	private EditText emailField;
	private EditText passwordField;
	private TextView connectButton;
	private View forgetPasswordView;
	
	private TextView accountLabel;
	private TextView arrowRightIcon;
	private TextView forgetPasswordText;
	private TextView arrowLeftIcon;
	
	private String email;
	
	public APMLoginFragment() {}
	
	/**
	 * Set listener for this view
	 * 
	 * @param listener
	 */
	public void setListener(APMLoginFragmentListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Set email
	 * 
	 * @param email
	 */
	public void setEmail(String email) {
		// The stored email is read only in onCreateView, so calling this afterwards does not
		// change the field on screen.
		this.email = email;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apm_f_login, container, false);
		
		scrollView = (ScrollView) view.findViewById(R.id.ScrollView);
		emailField = (EditText) view.findViewById(R.id.EditTextEmail);
		passwordField = (EditText) view.findViewById(R.id.EditTextPassword);
		connectButton = (TextView) view.findViewById(R.id.TextViewConnect);
		forgetPasswordView = view.findViewById(R.id.LinearLayoutForgetPassword);
		
		accountLabel = (TextView) view.findViewById(R.id.TextView1);
		arrowRightIcon = (TextView) view.findViewById(R.id.TextView2);
		forgetPasswordText = (TextView) view.findViewById(R.id.TextView3);
		arrowLeftIcon = (TextView) view.findViewById(R.id.TextView4);
		
		BadgeManagerImpl.styleScrollbar(view.getContext(), scrollView);
		BadgeManagerImpl.styleFormField(view.getContext(), emailField);
		emailField.setHint(Translations.getInstance().getLocalizedString("APMCommonEmail"));
		BadgeManagerImpl.styleFormField(view.getContext(), passwordField);
		passwordField.setHint(Translations.getInstance().getLocalizedString("APMLoginTextFieldPassword"));
		
		BadgeManagerImpl.styleHighText(accountLabel);
		accountLabel.setText(Translations.getInstance().getLocalizedString("APMLoginLabelAccountExist"));
		arrowRightIcon.setText(Translations.getInstance().getLocalizedString("APMLoginIconArrowRight"));
		arrowLeftIcon.setText(Translations.getInstance().getLocalizedString("APMLoginIconArrowLeft"));
		BadgeManagerImpl.styleDialogTexts(arrowRightIcon, forgetPasswordText, arrowLeftIcon);
		forgetPasswordText.setText(Translations.getInstance().getLocalizedString("APMLoginButtonForgetPassword"));
		BadgeManagerImpl.styleButton(connectButton);
		connectButton.setText(Translations.getInstance().getLocalizedString("APMLoginButtonLogin"));
		
		// Change font family
		passwordField.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate()
				.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));
		
		// Hide password text
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		
		// Handle keyboard event
		passwordField.setOnKeyListener(this);
		
		// Listen to click on buttons
		connectButton.setOnClickListener(this);
		connectButton.setOnTouchListener(this);
		forgetPasswordView.setOnClickListener(this);
		forgetPasswordView.setOnTouchListener(this);
		
		// A non-empty email passed through setEmail takes priority. Otherwise the account email is
		// used when it is non-empty, and if neither is available the field keeps its inflated
		// content.
		if (email != null && !email.equals("")) {
			emailField.setText(email);
		} else {
			// Fall back to the account email
			String accountEmail = CommonUtils.getAccountEmail(getActivity());
			if (accountEmail != null && !accountEmail.equals("")) {
				emailField.setText(accountEmail);
			}
		}
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		updateTitle(Translations.getInstance().getLocalizedString("APMLoginTitle"));
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == connectButton.getId()) {
			submitLogin();
		} else if (v.getId() == forgetPasswordView.getId()) {
			if (listener != null) {
				// The link below the form passes null, unlike the error dialog, which forwards the
				// email the user typed.
				listener.forgetPasswordClicked(null);
			} else {
				FragmentNavigator.showForgetPassword(getContainerFragment(),
						null, headerVisible);
			}
		} else {
			super.onClick(v);
		}
	}
	
	private void submitLogin() {
		// The keyboard is hidden before validating. When validation fails, validateForm has
		// already shown its alert and no request or progress indicator is started.
		CommonUtils.hideKeyboard(getActivity(), passwordField);
		
		if (validateForm()) {
			showProgress();
			APMServicesUser.userConnect(emailField.getText().toString(),
					passwordField.getText().toString(), null,
					new APMUserConnectListener() {
						
						@Override
						public void userConnectSuccess(APMUser user) {
							// On success the progress indicator is hidden and nothing else happens
							// in this class.
							hideProgress();
							
						}
						
						@Override
						public void failure(APMException exception) {
							hideProgress();
							
							// Error code 1 offers a forgot-password button that forwards the typed
							// email, to the listener when one is set, else to the forgotten password
							// screen. Every other code shows the generic API error.
							if (exception.errorCode == 1) {
								AlertDialog.showAlertWithButtons(getActivity(), null,
										exception.errorMessage,
										Translations.getInstance().getLocalizedString("APMCommonCancel"),
										Translations.getInstance().getLocalizedString("APMLoginPopupButtonForgetPassword"),

										new AlertDialog.ButtonListener() {
											
											@Override
											public void onRightClick(BaseDialog baseDialog) {
												// Forget password
												if (listener != null) {
													listener.forgetPasswordClicked(
															 emailField.getText().toString());
												} else {
													FragmentNavigator.showForgetPassword(getContainerFragment(),
															emailField.getText().toString(), headerVisible);
												}
											}
											
											// The cancel button does nothing extra here.
											@Override
											public void onLeftClick(BaseDialog baseDialog) {}
										}, null, true);
							} else {
								BaseDialog.showApiError(getActivity(), exception);
							}
						}
					});
			
		}
	}
	
	/**
	 * Return true if validations are ok
	 */
	private boolean validateForm() {
		// The checks run in order: network, then email format, then password length of at least 4.
		// The first failure shows a single alert and returns false, so "abc" gives the
		// short-password alert and "abcd" passes.
		String email	 = emailField.getText().toString();
		String password	 = passwordField.getText().toString();
		
		if (!CommonUtils.isNetworkAvailable()) {
			BaseDialog.showAlert(getActivity(), null,
					Translations.getInstance().getLocalizedString("APMCommonErrorMessage"), true);
		} else {
			if (!CommonUtils.isValidEmail(email)) {
				BaseDialog.showAlert(getActivity(), null,
						Translations.getInstance().getLocalizedString("APMCommonWrongEmail"), true);
			} else if (password == null || password.equals("") || !(password.length() >= 4)) {
				BaseDialog.showAlert(getActivity(), null,
						Translations.getInstance().getLocalizedString("APMCommonShortPassword"), true);
			} else {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Handle the user using the return key on the keyboard
		if (view.getId() == passwordField.getId()) {
	        // Only the first key-down of Enter submits, so holding the key does not send repeated
	        // logins. Returning false leaves the key event unconsumed, so the default handling
	        // still runs.
	        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getRepeatCount() == 0)
	            && (keyEvent.getAction() == KeyEvent.ACTION_DOWN))
	        {
	        	submitLogin();
	        }
	    }
	    return false;
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
}

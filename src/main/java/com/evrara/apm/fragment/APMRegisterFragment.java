/*
 * Builds a sign-up form for first name, email and password with a terms checkbox, styling and
 * localizing each view in onCreateView and prefilling fields from values handed in before the view
 * exists. Clicks from the form's clickable views all arrive at one onClick, which picks an action
 * by comparing view ids. Registration runs only after validateForm passes; it then calls
 * APMServicesUser.userCreate asynchronously, with progress shown until either callback fires.
 * Terms and "connect" clicks go to an optional listener, and the fragment navigates by itself only
 * when no listener is set.
 */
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
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apm.support.DiagnosticUtils;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserCreateListener;
import com.evrara.apmservices.utils.APMServicesApplicationAppsmiles;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;

public class APMRegisterFragment extends APMFragment {
	/**
	 * Callbacks a host can supply so it, not this fragment, handles the terms link and the switch
	 * to login.
	 */
	public interface APMRegisterFragmentListener {		
		void onClickCGU();
		void connectClicked();
	}

	private APMRegisterFragmentListener listener;
	/**
	 * Prefill values, read only in onCreateView, so setFirstname and setEmail must be called
	 * before the view is created to have any effect.
	 */
	private String firstname;
	private String email;
	
	private ScrollView scrollView;
	private TextView welcomeText;
	
	private View moreLayout;
	private TextView moreArrowLeft;
	private TextView moreText;
	private TextView moreArrowRight;
	
	private EditText firstnameField;
	private EditText emailField;
	private EditText passwordField;
	
	private TextView cguCheckIcon;
	private TextView cguText;
	private TextView saveButton;
	
	private View connectLayout;
	private TextView loginArrowRight;
	private TextView accountExistText;
	private TextView loginArrowLeft;

	/**
	 * Terms acceptance starts false, is flipped only by toggleCguAccepted, and is reapplied to the
	 * icon in onResume so the icon matches the flag whenever the fragment resumes.
	 */
	private boolean cguAccepted = false;

	public void setListener(APMRegisterFragmentListener aListener) {
		this.listener = aListener;
	}

	public void setFirstname(String aFirstname) {
		firstname = aFirstname;
	}

	public void setEmail(String aEmail) {
		email = aEmail;
	}

	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View vDialogContent = aInflater.inflate(R.layout.apm_f_register, aContainer, false);

		scrollView = (ScrollView) vDialogContent.findViewById(R.id.ScrollView);
		welcomeText = (TextView) vDialogContent.findViewById(R.id.TextViewWelcome);
		
		moreLayout = vDialogContent.findViewById(R.id.LinearLayoutMore);
		moreArrowLeft = (TextView) vDialogContent.findViewById(R.id.TextViewMoreArrowLeft);
		moreText = (TextView) vDialogContent.findViewById(R.id.TextViewMore);
		moreArrowRight = (TextView) vDialogContent.findViewById(R.id.TextViewMoreArrowRight);
		
		loginArrowRight = (TextView) vDialogContent.findViewById(R.id.TextView1);
		accountExistText = (TextView) vDialogContent.findViewById(R.id.TextView2);
		loginArrowLeft = (TextView) vDialogContent.findViewById(R.id.TextView3);
		
		firstnameField = (EditText) vDialogContent.findViewById(R.id.EditTextFirstname);
		emailField = (EditText) vDialogContent.findViewById(R.id.EditTextEmail);
		passwordField = (EditText) vDialogContent.findViewById(R.id.EditTextPassword);
		
		cguCheckIcon = (TextView) vDialogContent.findViewById(R.id.ImageViewCheckCGU);
		cguText = (TextView) vDialogContent.findViewById(R.id.TextViewCGU);
		saveButton = (TextView) vDialogContent.findViewById(R.id.TextViewSave);
		
		connectLayout = vDialogContent.findViewById(R.id.LinearLayoutConnect);

		// Styling happens before each setText or setHint below, so theme fonts and colors apply to
		// the localized strings.
		BadgeManagerImpl.styleScrollbar(vDialogContent.getContext(), scrollView);

		BadgeManagerImpl.styleHighText(welcomeText);
		welcomeText.setText(Translations.getInstance().getLocalizedString("APMRegisterLabelWelcome"));

		moreArrowLeft.setText(Translations.getInstance().getLocalizedString("APMRegisterIconMoreArrowRight"));
		moreArrowRight.setText(Translations.getInstance().getLocalizedString("APMRegisterIconMoreArrowLeft"));
		BadgeManagerImpl.styleDialogTexts(moreArrowLeft, moreText, moreArrowRight);	
		moreText.setText(Translations.getInstance().getLocalizedString("APMRegisterButtonAbout"));

		loginArrowRight.setText(Translations.getInstance().getLocalizedString("APMRegisterIconLoginArrowRight"));
		loginArrowLeft.setText(Translations.getInstance().getLocalizedString("APMRegisterIconLoginArrowLeft"));
		BadgeManagerImpl.styleDialogTexts(loginArrowRight, accountExistText, loginArrowLeft);
		accountExistText.setText(Translations.getInstance().getLocalizedString("APMRegisterButtonAccountExist"));

		BadgeManagerImpl.styleFormField(vDialogContent.getContext(), firstnameField);
		firstnameField.setHint(Translations.getInstance().getLocalizedString("APMRegisterTextFieldFirstName"));

		BadgeManagerImpl.styleFormField(vDialogContent.getContext(), emailField);
		emailField.setHint(Translations.getInstance().getLocalizedString("APMCommonEmail"));
		
		BadgeManagerImpl.styleFormField(vDialogContent.getContext(), passwordField);
		BadgeManagerImpl.styleButton(saveButton);
		saveButton.setText(Translations.getInstance().getLocalizedString("APMRegisterButtonRegister"));

		BadgeManagerImpl.styleSmallText(cguText);
		cguText.setText(Translations.getInstance().getLocalizedString("APMRegisterLabelCGU"));
		// The checkmark glyph takes the big badge border color from the theme rather than a layout
		// color.
		cguCheckIcon.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate()
		  .getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR));
		
		
		passwordField.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));
		// The password field gets the theme font before masking, and the transformation hides
		// typed characters.
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		passwordField.setHint(Translations.getInstance().getLocalizedString("APMRegisterTextFieldPassword"));

		CommonUtils.getAccountEmail(getActivity());

		// A null or empty value leaves the layout's own text in place.
		if ((firstname != null) && !firstname.equals("")) {
			firstnameField.setText(firstname);
		}

		// A value set through setEmail takes precedence; only when it is null or empty does the
		// device account email fill the field, and if that is also null or empty the field is left
		// untouched.
		if ((email != null) && !email.equals("")) {
			emailField.setText(email);
		} else {
			String vEmail = CommonUtils.getAccountEmail(getActivity());
			if ((vEmail != null) && !vEmail.equals("")) {
				emailField.setText(vEmail);
			}
		}

		// Each interactive view is wired to this fragment for both click and touch, so onClick
		// below and the inherited onTouch see the same views.
		moreLayout.setOnClickListener(this);
		moreLayout.setOnTouchListener(this);
		
		cguCheckIcon.setOnClickListener(this);
		cguCheckIcon.setOnTouchListener(this);
		
		cguText.setOnClickListener(this);
		cguText.setOnTouchListener(this);
		
		saveButton.setOnClickListener(this);
		saveButton.setOnTouchListener(this);
		
		connectLayout.setOnClickListener(this);
		connectLayout.setOnTouchListener(this);

		return vDialogContent;
	}

	@Override
	public void onViewCreated(View aDialogContent, Bundle aSavedInstanceState) {
		super.onViewCreated(aDialogContent, aSavedInstanceState);

		updateTitle(Translations.getInstance().getLocalizedString("APMRegisterTitle"));
	}

	@Override
	public void onResume() {
		super.onResume();

		BigBadgeDialogFragment.Broadcasts.sendSizeHigh(scrollView.getContext());

		// Reapplies the stored acceptance flag to the icon so it shows the current state after the
		// fragment resumes.
		DiagnosticUtils.setCheckIcon(cguCheckIcon, cguAccepted);
	}

	@Override
	public void onClick(View aView) {
		// Dispatch is by view id; the terms text and the "more" row share one branch and both open
		// the terms.
		if (aView.getId() == cguCheckIcon.getId()) {
			toggleCguAccepted();
		} else if ((aView.getId() == cguText.getId()) || (aView.getId() == moreLayout.getId())) {
			if (listener != null) {
				listener.onClickCGU();
			} else {
	      // With no listener, the fragment pushes the about page itself.
	      getPageAndPushAboutFragment(8);
			}
		} else if (aView.getId() == saveButton.getId()) {
			// The keyboard is hidden first, so it closes whether or not validation passes.
			CommonUtils.hideKeyboard(getActivity(), passwordField);
			if (validateForm()) {
				showProgress();
				
				// Sends first name, email and password with null for the second, fifth and sixth
				// arguments; the result arrives only through the listener below.
				APMServicesUser.userCreate(firstnameField.getText().toString(), null, emailField.getText().toString(), passwordField.getText().toString(), null, null, new APMUserCreateListener() {
					@Override
					public void failure(APMException aError) {
						hideProgress();
						
						BaseDialog.showApiError(getActivity(), aError);
					}

					@Override
					public void userCreateSuccess(APMUser aUser) {
						// Success only hides progress; this fragment takes no further step.
						hideProgress();
					}
				});
			}
		} else if (aView.getId() == connectLayout.getId()) {
			if (listener != null) {
				listener.connectClicked();
			} else {
				// Without a listener: if the companion app is compatible, a token request is
				// launched in it with a custom transition; otherwise the login screen is shown
				// with the stored user email and the current header visibility.
				if  (APMServicesApplicationAppsmiles.applicationAppsmilesCompatible(getActivity())) {
		      APMServicesApplicationAppsmiles.launchAppsmilesActionGetToken(getActivity());
		      
		      SdkCompat.overridePendingTransition(getActivity(), R.anim.apm_appairage_in_1, R.anim.apm_appairage_in_2);
				} else {		
					FragmentNavigator.showLogin(getContainerFragment(), APMImpl.sharedInstancePrivate(getActivity()).getUserEmail(), headerVisible);
				}
			}
		}
	}

	/**
	 * Flips the flag and updates the icon together so state and display stay in step.
	 */
	private void toggleCguAccepted() {
		cguAccepted = !cguAccepted;
		
		DiagnosticUtils.setCheckIcon(cguCheckIcon, cguAccepted);
	}

	/**
	 * Checks network first, then first name, email, password and terms in that order; only the
	 * first failing check shows an alert, and true is returned only when all pass. For example,
	 * password "abc" has length 3 and triggers the short password alert, while "abcd" passes that
	 * check.
	 */
	private boolean validateForm() {
		String vFirstname = firstnameField.getText().toString();
		String vEmail = emailField.getText().toString();
		String vPassword = passwordField.getText().toString();

		if (CommonUtils.isNetworkAvailable()) {
			if ((vFirstname == null) || vFirstname.equals("")) {
				BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMRegisterWrongFirstName"), true);
			} else if (!CommonUtils.isValidEmail(vEmail)) {
				BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonWrongEmail"), true);
			} else if ((vPassword == null) || vPassword.equals("") || (vPassword.length() < 4)) {
				BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonShortPassword"), true);
			} else if (!cguAccepted) {
				BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMRegisterWrongCGU"), true);
			} else {
				return true;
			}
		} else {
			BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonErrorMessage"), true);
		}

		return false;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}

/*
 * Shows and edits the signed-in user's profile: a two-label gender toggle, first name, last name,
 * phone, city and birthday, plus the email, which is displayed but never sent on save.
 * onCreateView binds and styles the views, onViewCreated asks the server for a fresh user on first
 * launch, and both onResume and a successful refresh copy the shared user from APMServicesPublic
 * into the fields. The gender field is the state shared by the toggle, fillFields and the save
 * call. Saving validates the form, calls APMServicesUser.userSave, then either notifies the
 * listener or shows a toast and goes back; an invalid-token failure logs the user out.
 */
package com.evrara.apm.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrara.apm.R;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserRefreshListener;
import com.evrara.apmservices.sdk.user.APMUserSaveListener;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;

import java.util.Calendar;

public class APMEditAccountFragment extends APMFragment {

	/**
	 * The two gender toggles; applyGenderStyle restyles both on every call so that one looks
	 * selected and the other unselected.
	 */
	private TextView mmeLabel;
	private TextView mLabel;
	private EditText firstNameField;
	private EditText lastNameField;
	private TextView emailField;
	private EditText phoneField;
	private EditText cityField;
	private TextView birthdayField;
	private TextView birthdayLabel;
	private TextView saveButton;
	private ScrollView scrollView;
	/**
	 * Holds -1 until applyGenderStyle first runs; if no user is cached it can stay -1, and then
	 * the sex sent on save is the empty string.
	 */
	private int gender = -1;
	/**
	 * Optional; when null, a successful save shows a toast and goes back instead.
	 */
	private APMEditAccountFragmentListener listener;

	/**
	 * Callback for the host, called after a save succeeds while this fragment is still attached
	 * and visible.
	 */
	public interface APMEditAccountFragmentListener {
		
		public void updateUserOk();
	}
	
	public void setListener(APMEditAccountFragmentListener newListener) {
		
		listener = newListener;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment's container attaches the returned view
		// itself.
		View rootView = inflater.inflate(R.layout.apm_f_edit_account, container, false);
		
		scrollView = (ScrollView)rootView.findViewById(R.id.ScrollView);

		mmeLabel = (TextView)rootView.findViewById(R.id.TextViewMme);
		mLabel = (TextView)rootView.findViewById(R.id.TextViewM);
		firstNameField = (EditText)rootView.findViewById(R.id.EditTextFirstname);
		lastNameField = (EditText)rootView.findViewById(R.id.EditTextLastname);
		emailField = (TextView)rootView.findViewById(R.id.EditTextEmail);
		phoneField = (EditText)rootView.findViewById(R.id.EditTextPhone);
		cityField = (EditText)rootView.findViewById(R.id.EditTextCity);
		birthdayField = (TextView)rootView.findViewById(R.id.TextViewBirthday);
		birthdayLabel = (TextView)rootView.findViewById(R.id.TextViewBirthday2);
		saveButton = (TextView)rootView.findViewById(R.id.TextViewSave);
		
		// Both labels send clicks to this fragment's onClick, where they pick the gender.
		mLabel.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));
		mLabel.setText(Translations.getInstance().getLocalizedString("APMEditAccountLabelM"));
		mLabel.setOnClickListener(this);
		mmeLabel.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));
		mmeLabel.setText(Translations.getInstance().getLocalizedString("APMEditAccountLabelMme"));
		mmeLabel.setOnClickListener(this);

		BadgeManagerImpl.styleScrollbar(rootView.getContext(), scrollView);

		BadgeManagerImpl.styleButton(saveButton);

		BadgeManagerImpl.styleFormField(rootView.getContext(), firstNameField);
		firstNameField.setHint(Translations.getInstance().getLocalizedString("APMEditAccountTextFieldFirstName"));
		
		BadgeManagerImpl.styleFormField(rootView.getContext(), lastNameField);
		lastNameField.setHint(Translations.getInstance().getLocalizedString("APMEditAccountTextFieldLastname"));

        // The email only gets a text style, with no form-field styling and no hint, unlike the
        // editable fields.
        BadgeManagerImpl.applyTextStyle(this.emailField, APMTheme.APM_THEME_BADGE_BIG_FORM_TEXT_COLOR, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HIGH, APMTheme.APM_THEME_BADGE_BIG_FONT);

		BadgeManagerImpl.styleFormField(rootView.getContext(), phoneField);
		phoneField.setHint(Translations.getInstance().getLocalizedString("APMEditAccountTextFieldMobileNumber"));

		BadgeManagerImpl.styleFormField(rootView.getContext(), cityField);
		cityField.setHint(Translations.getInstance().getLocalizedString("APMEditAccountTextFieldCity"));
		
		// The birthday is a TextView styled like a form field; it is filled through the date
		// picker opened in onClick, not by typing.
		BadgeManagerImpl.styleFormField(rootView.getContext(), birthdayField);
		birthdayField.setHint(Translations.getInstance().getLocalizedString("APMEditAccountTextFieldBirthday"));
		BadgeManagerImpl.styleHighText(birthdayLabel);
		birthdayLabel.setText(Translations.getInstance().getLocalizedString("APMEditAccountLabelBirthday_v2"));

		saveButton.setText(Translations.getInstance().getLocalizedString("APMEditAccountButtonSave"));
		saveButton.setOnClickListener(this);
		// setOnTouchListener(this) compiles only because this fragment is an OnTouchListener, and
		// the onTouch method comes from APMFragment.
		saveButton.setOnTouchListener(this);
		birthdayField.setOnClickListener(this);
		birthdayField.setOnTouchListener(this);
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		
		// firstLaunch is inherited; the network refresh runs only then, while later views rely on
		// onResume's fillFields using the cached user.
		if (firstLaunch == true) {
			
			refreshUser();
		}

		updateTitle(Translations.getInstance().getLocalizedString("APMEditAccountTitle"));
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		BigBadgeDialogFragment.Broadcasts.sendSizeHigh(scrollView.getContext());
		
		// Runs on every resume, so any text typed before the fragment paused is replaced by the
		// cached user's values.
		fillFields();
	}

	@Override
	public void onClick(View v) {

		// Dispatch compares view ids, so the four handled views need distinct ids; any other click
		// goes to APMFragment.onClick.
		if (v.getId() == mmeLabel.getId()) {
			
			applyGenderStyle(APMServicesConfig.APM_K_USER_GENDER_MME);
		}
		else if (v.getId() == mLabel.getId()) {
			
			applyGenderStyle(APMServicesConfig.APM_K_USER_GENDER_M);
		}
		else if (v.getId() == saveButton.getId()) {

			if (checkFields() == true) {
				
				final String firstname = firstNameField.getText().toString();
				final String lastname = lastNameField.getText().toString();
				final String mobileNumber = phoneField.getText().toString();
				String sex = "";
				
				// Only the two known gender constants are sent, as their decimal string (a value
				// of 2 becomes "2"); any other value, such as the initial -1, sends "".
				if (gender == APMServicesConfig.APM_K_USER_GENDER_M)
					sex = gender + "";
				else if (gender == APMServicesConfig.APM_K_USER_GENDER_MME)
					sex = gender + "";
				
				// Sent exactly as displayed, in the dd/MM/yyyy text written by the date picker or
				// by getBirthDateString.
				final String birthday = birthdayField.getText().toString();
				final String city = cityField.getText().toString();
				
				// The progress indicator is hidden in each callback, but only if the fragment is
				// still attached and visible by then.
				showProgress();

				APMServicesUser.userSave(firstname, lastname, mobileNumber, sex, birthday, city, null, null, new APMUserSaveListener() {
					
					@Override
					public void userSaveSuccess(APMUser user) {

						// The callback can arrive after the user has left this screen; in that
						// case nothing is done, not even hiding the progress.
						if (isAttached() && isVisible()) {
							
							hideProgress();

							if (listener != null) {
								
								listener.updateUserOk();
							}
							else {

								Toast.makeText(getActivity(), Translations.getInstance().getLocalizedString("APMEditAccountMessageInfosSaved"), Toast.LENGTH_SHORT).show();
								
								// Without a listener, the screen closes itself through its
								// container's back handling.
								getContainerFragment().onBackPressed();
							}
						}
					}
					
					@Override
					public void failure(APMException error) {
						
						if (isAttached() && isVisible()) {
							
							hideProgress();

							// Error code 2 logs the user out
							if (error.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {

								APMImpl.sharedInstancePrivate(getActivity()).userLogout(null);
							}
							else {
								
								// Every error other than the invalid token is shown to the user as
								// an API error dialog.
								BaseDialog.showApiError(getActivity(), error);
							}
						}
					}
				});
			}
		}
		else if (v.getId() == birthdayField.getId()) {
			
	        // The picker opens on today's date unless the field already holds a date.
	        final Calendar calendar = Calendar.getInstance();
	        int y = calendar.get(Calendar.YEAR);
	        int m = calendar.get(Calendar.MONTH);
	        int d = calendar.get(Calendar.DAY_OF_MONTH);
	
	        String birthday = birthdayField.getText().toString();
	        
	        if (birthday != null && !birthday.equals("")) {
	        	
				// Uses the same pattern as formatDate below, so the round trip holds: "07/03/1990"
				// gives y 1990, m 2 (Calendar months start at 0) and d 7.
				calendar.setTime(CommonUtils.parseDate(birthday, "dd/MM/yyyy"));
	        	
		        y = calendar.get(Calendar.YEAR);
		        m = calendar.get(Calendar.MONTH);
		        d = calendar.get(Calendar.DAY_OF_MONTH);
	        }
	        
			// The suppression applies to this declaration only.
			@SuppressWarnings("deprecation")
			DatePickerDialog datePicker = new DatePickerDialog(getActivity(), R.style.APMThemeDefaultDialogSystem, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					
					// Starts from now, so the time of day is carried along, but only the date is
					// formatted.
					Calendar newDate = Calendar.getInstance();
					
		            newDate.set(Calendar.YEAR, year);
		            newDate.set(Calendar.MONTH, monthOfYear);
		            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		            
		    		// For example year 1990, monthOfYear 2 and dayOfMonth 7 give "07/03/1990";
		    		// nothing is saved until the save button is pressed.
		    		birthdayField.setText(CommonUtils.formatDate(newDate.getTime(), "dd/MM/yyyy"));
		        }
		    }, y, m, d);

			datePicker.show();
		}
		else {
			
			super.onClick(v);
		}
	}
	
	/**
	 * Always returns false; this screen adds no back handling of its own.
	 */
	@Override
	public boolean onBackPressed() {

		return false;
	}

	/**
	 * Loads the user from the server; on success, fillFields reads the shared user from
	 * APMServicesPublic rather than the callback's argument.
	 */
	private void refreshUser() {
		
		showProgress();

		APMServicesUser.userRefresh(new APMUserRefreshListener() {
			
			@Override
			public void userRefreshSuccess(APMUser user) {

				if (isAttached() && isVisible()) {
					
					hideProgress();
					
					fillFields();
				}
			}
			
			@Override
			public void failure(APMException error) {
			
				// Same rule as the save failure: the invalid token logs the user out, and anything
				// else shows a dialog, but only while the fragment is visible.
				if (isAttached() && isVisible()) {
					
					hideProgress();

					// Error code 2 logs the user out
					if (error.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
						
						APMImpl.sharedInstancePrivate(getActivity()).userLogout(null);
					}
					else {
						
						BaseDialog.showApiError(getActivity(), error);
					}
				}
			}
		});
	}
	
	/**
	 * Copies the cached user into the views, writing "" for null values so that earlier text never
	 * lingers; with no cached user, the fields and the gender stay as they are.
	 */
	private void fillFields() {
		
		APMUser apmUser = APMServicesPublic.sharedInstance().getUser();

		if (apmUser != null) {
			
			if (apmUser.getGender() != null) {
				
				// getGender can be null, so it returns an object; it is unboxed here, and a
				// missing gender falls back to the M style.
				applyGenderStyle(apmUser.getGender());
			}
			else {
				
				applyGenderStyle(APMServicesConfig.APM_K_USER_GENDER_M);
			}
			
			if (apmUser.getFirstName() != null) {
				
				firstNameField.setText(apmUser.getFirstName());
			}
			else {
				
				firstNameField.setText("");
			}
			
			if (apmUser.getLastName() != null) {
				
				lastNameField.setText(apmUser.getLastName());
			}
			else {
				
				lastNameField.setText("");
			}
			
			if (apmUser.getEmail() != null) {
				
				emailField.setText(apmUser.getEmail());
			}
			else {
				
				emailField.setText("");
			}
			
			if (apmUser.getMobileNumber() != null) {
				
				phoneField.setText(apmUser.getMobileNumber());
			}
			else {
				
				phoneField.setText("");
			}
			
			if (apmUser.getTown() != null) {
				
				cityField.setText(apmUser.getTown());
			}
			else {
				
				cityField.setText("");
			}
			
			// Null is checked on getBirthDate, but the text shown comes from getBirthDateString.
			if (apmUser.getBirthDate() != null) {
				
				birthdayField.setText(apmUser.getBirthDateString());
			}
			else {
				
				birthdayField.setText("");
			}
		}
	}
	
	/**
	 * The selected label gets a fill in the border color with text in the popup background color,
	 * and the other label the reverse; the corner arguments are mirrored between the two labels.
	 * Any value other than the MME constant, including -1, shows M as selected, yet that value is
	 * stored unchanged.
	 */
	private void applyGenderStyle(int gender) {
		
		if (gender == APMServicesConfig.APM_K_USER_GENDER_MME) {
			
			CommonUtils.setRoundedBackground(mmeLabel, 
						getResources().getDimensionPixelSize(R.dimen.DIP1),
						APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR),
						APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER),
						0.0f, 0.0f,
						APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER),
						APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR));
			mmeLabel.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
			
			CommonUtils.setRoundedBackground(mLabel, 
						getResources().getDimensionPixelSize(R.dimen.DIP1),
						APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR),
						0.0f,
						APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER),
						APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER),
						0.0f,
						APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
			mLabel.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR));
		}
		else {
			
			CommonUtils.setRoundedBackground(mmeLabel, 
					getResources().getDimensionPixelSize(R.dimen.DIP1),
					APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR),
					APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER),
					0.0f, 0.0f,
					APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER),
					APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
			mmeLabel.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR));
			
			CommonUtils.setRoundedBackground(mLabel, 
					getResources().getDimensionPixelSize(R.dimen.DIP1),
					APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR),
					0.0f,
					APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER),
					APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER),
					0.0f,
					APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR));
			mLabel.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
		}
		
		// Stored after styling; the save branch of onClick reads this to build the sex string.
		this.gender = gender;
	}

	/**
	 * Checks network availability first and then that the first name is not empty; both failures
	 * show the same generic message, and no other field is required.
	 */
	private boolean checkFields() {
		
		String firstname = this.firstNameField.getText().toString();
		
		if (CommonUtils.isNetworkAvailable() == true) {
			
			if (firstname == null || firstname.equals("")) {
			
				BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonErrorMessage"), true);
			}
			else {
			
				return true;
			}
		}
		else {
		
			BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonErrorMessage"), true);
		}
		
		return false;
	}
}

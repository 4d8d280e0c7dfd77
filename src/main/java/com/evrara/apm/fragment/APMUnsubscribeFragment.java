/*
 * Collects an optional free-text comment and unsubscribes the user through
 * APMServicesUser.userUnsubscribe when the button is pressed. Progress is shown until the
 * asynchronous call returns; failure hides it and shows the API error. On success the optional
 * listener is told, or, with none set, a broadcast asks the big badge dialog to close. Clicks on
 * any other view fall through to the base class handler.
 */
package com.evrara.apm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserUnsubscribeListener;
import com.evrara.apmservices.utils.Translations;

public class APMUnsubscribeFragment extends APMFragment {
	public interface APMUnsubscribeFragmentListener {		
		void unsubscribeOk();
	}

	private APMUnsubscribeFragmentListener listener;

	private TextView infoText;
	private EditText commentField;
	private TextView validButton;

	public void setListener(APMUnsubscribeFragmentListener aListener) {
		this.listener = aListener;
	}

	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View vDialogContent = aInflater.inflate(R.layout.apm_f_unsubscribe, aContainer, false);

		infoText = (TextView) vDialogContent.findViewById(R.id.TextViewUnsubscribe1);
		commentField = (EditText) vDialogContent.findViewById(R.id.EditTextComment);
		validButton = (TextView) vDialogContent.findViewById(R.id.TextViewValid);

		BadgeManagerImpl.styleMediumText(infoText);
		infoText.setText(Translations.getInstance().getLocalizedString("APMUnsubscribeLabelInformations"));

		BadgeManagerImpl.styleFormField(vDialogContent.getContext(), commentField);

		BadgeManagerImpl.styleButton(validButton);
		validButton.setText(Translations.getInstance().getLocalizedString("APMUnsubscribeButtonThank"));

		validButton.setOnClickListener(this);
		validButton.setOnTouchListener(this);

		return vDialogContent;

	}

	@Override
  public void onViewCreated(View aDialogContent, Bundle aSavedInstanceState) {
		super.onViewCreated(aDialogContent, aSavedInstanceState);

		updateTitle(Translations.getInstance().getLocalizedString("APMUnsubscribeTitle"));
	}

	@Override
	public void onClick(View aView) {
		// The null check guards clicks that arrive before onCreateView has set the button; any
		// other view goes to super.onClick.
		if ((validButton != null) && (validButton.getId() == aView.getId())) {
			// The comment is sent as typed, including an empty string when the field is left
			// blank.
			String vMessage = commentField.getText().toString();
			
			showProgress();
			
			APMServicesUser.userUnsubscribe(vMessage, new APMUserUnsubscribeListener() {
				@Override
				public void failure(APMException aException) {
					hideProgress();
					
					// Uses the outer fragment's activity to host the error dialog.
					BaseDialog.showApiError(APMUnsubscribeFragment.this.getActivity(), aException);
				}

				@Override
				public void userUnsubscribeSuccess() {
					hideProgress();
					
					if (listener != null) {
						listener.unsubscribeOk();
					} else {
						// Uses the info text's context to send the close broadcast, since no
						// listener will dismiss this screen.
						BigBadgeDialogFragment.Broadcasts.sendClose(infoText.getContext());
					}
				}
			});
		} else {
			super.onClick(aView);
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}

/*
 * A password-reset screen. It pre-fills an email field and, when send is tapped, checks the
 * network and the email's format before asking the user service to send a reset. A success message
 * goes to the listener when one is set; otherwise the screen closes and shows the message as an
 * alert. A failure shows the API error. Both callbacks act only while the fragment is still
 * attached and visible.
 */
package com.evrara.apm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserResetPasswordListener;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;

public class APMForgetPasswordFragment extends	APMFragment
{	
	/**
	 * Receives the service's success message; when this listener is set, the fragment does not
	 * close itself.
	 */
	public interface APMForgetPasswordFragmentListener {
		void sendPasswordOk(String message);
	}
	
	private ScrollView scrollView;
	private EditText emailEdit;
	private TextView sendView;	
	
	/**
	 * An optional email to pre-fill, set through setEmail before the view is created.
	 */
	private String email;
	private APMForgetPasswordFragmentListener listener;	
	
	public void setListener(APMForgetPasswordFragmentListener p_listener) {
		listener = p_listener;
	}
	
	public void setEmail(String p_email) {
		email = p_email;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {    	    	
        View view = inflater.inflate(R.layout.apm_f_forget_password, container, false); 

        scrollView= (ScrollView) view.findViewById(R.id.ScrollView);
    	emailEdit = (EditText) view.findViewById(R.id.EditTextEmail);
    	sendView = (TextView) view.findViewById(R.id.TextViewSend);    	
    	    	
    	BadgeManagerImpl.styleScrollbar(view.getContext(), scrollView);
    	
    	BadgeManagerImpl.styleFormField(view.getContext(), emailEdit);
    	
    	emailEdit.setHint(Translations.getInstance().getLocalizedString("APMCommonEmail"));
    	
    	BadgeManagerImpl.styleButton(sendView);    			
    	sendView.setText(Translations.getInstance().getLocalizedString("APMForgetPasswordButtonSendPassword"));    	    	
    	sendView.setOnClickListener(this);
    	sendView.setOnTouchListener(this);    	    	    	    	    	    	    
    	
    	// The given email wins if it is non-empty; otherwise the device account email is used if
    	// it is non-empty; otherwise the field stays empty and shows only its hint.
    	if (email == null || email.equals("")) {    		
    		String accountEmail = CommonUtils.getAccountEmail(getActivity()); 
    		
    		if (accountEmail != null && !accountEmail.equals("")) 
    			emailEdit.setText(accountEmail);   
    	}
    	else emailEdit.setText(email); 
     		
        return view;
    }
    
    @Override
    public void onViewCreated(View view,	Bundle savedInstanceState) 
    {
    	super.onViewCreated(view, savedInstanceState);
    	
    	updateTitle(Translations.getInstance().getLocalizedString("APMForgetPasswordTitle"));
    }
    
    @Override
    public void onClick(View view)
    {    	    	    	
    	if (view.getId() == sendView.getId()) 
        {     	        	                               
            // On failure checkEmail has already shown an alert, so the tap just ends.
            if (checkEmail() == false) return;
            
    		// Reads whatever is currently typed in the field; the email set through setEmail is
    		// not changed.
    		String email = emailEdit.getText().toString();
            
    		showProgress();
    		           
        	APMServicesUser.userResetPassword(email, new APMUserResetPasswordListener()
        	{				
				@Override
				public void userResetPasswordSuccess(String successMessage) {
					// The reply may arrive after the fragment is detached or hidden; the activity
					// is only touched while it is still attached and visible.
					if (isAttached() && isVisible()) {
						hideProgress();
						
						if (listener != null) {
							listener.sendPasswordOk(successMessage);
						}
						else {
							// Without a listener, the screen pops itself through the container and
							// then shows the service's message.
							getContainerFragment().onBackPressed();

							BaseDialog.showAlert(getActivity(), null, successMessage, true);
						}
					}
				}
				
				@Override
				public void failure(APMException exception) {
					if (isAttached() && isVisible()) {
						hideProgress();

						BaseDialog.showApiError(getActivity(), exception);
					}
				}
			});     		               	        	              	                     	        	        		        	     
        } 
        else super.onClick(view);
    }
    
	/**
	 * Checks the network before the email format, and the first failure shows its alert and
	 * returns false.
	 */
	private boolean checkEmail()
	{
		String email = emailEdit.getText().toString();
		        
		if (!CommonUtils.isNetworkAvailable()) {
			BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonErrorMessage"), true);
			return false;
		}
		
		if (!CommonUtils.isValidEmail(email)) {
			BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonWrongEmail"), true);	            	
	    	return false;
		}       				  
		
		return true;
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
}

/*
 * A screen for editing one generosity. The user picks an amount from a list of values, picks a
 * frequency from a list, and types a ceiling, then either saves or removes it through the
 * generosity service. setGenerosity must be called before onCreate: onCreate copies the amount and
 * frequency into fields, and onCreateView binds the views and fills the label, ceiling and
 * visibilities from the same object. onClick sends each tap to a picker, to save (gated by
 * checkFields) or to remove (gated by a confirmation dialog). A successful result goes to the
 * listener when one is set; otherwise the screen closes itself and shows an alert.
 */
package com.evrara.apm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.adapters2.FrequencyAdapter;
import com.evrara.apm.adapters2.StringListAdapter;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.AlertDialog;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.dialog.ListDialog;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMFrequency;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.generosity.APMGenerosityRemoveListener;
import com.evrara.apmservices.sdk.generosity.APMGenerositySaveListener;
import com.evrara.apmservices.sdk.generosity.APMServicesGenerosity;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;

/**
 * The fragment is passed as the click and touch listener for its own views, so APMFragment has to
 * accept both roles, and every tap arrives in onClick.
 */
public class APMEditGenerosityFragment extends APMFragment
{	
	/**
	 * Called after a successful save or remove with the generosity the service returned; when a
	 * listener is set, the fragment leaves navigation to it.
	 */
	public interface APMEditGenerosityFragmentListener {
		void generositySaved(APMGenerosity generosity);
		void generosityRemoved(APMGenerosity generosity);
	}
	
	public TextView m_imageViewGenerosityConnected;
	public ImageView m_imageViewLine1;
	public TextView m_textViewGenerosityAction;
	private TextView valueView;
	private TextView frequencyView;
	private EditText ceilingEdit;	
	private TextView saveView;
	private TextView removeView;
	private ScrollView scrollView;
	
	/**
	 * Set through setGenerosity before onCreate, then replaced by the object returned from a
	 * successful save or remove.
	 */
	private APMGenerosity generosity;	
	private APMEditGenerosityFragmentListener generosityListener;	
	
	/**
	 * Holds the frequency's own position value, not its index in the list, and is resolved with
	 * getFromPosition; null means no frequency is chosen, which blocks saving.
	 */
	private Integer frequencyPosition;
	/**
	 * The chosen amount kept as text and parsed with Integer.parseInt on save; null means nothing
	 * is chosen yet.
	 */
	private String generosityValue;
	
	public void setListener(APMEditGenerosityFragmentListener p_listener) {
		generosityListener = p_listener;
	}
	
	/**
	 * Has effect only if called before onCreate, which is where the amount and frequency are
	 * copied out of the generosity.
	 */
	public void setGenerosity(APMGenerosity p_generosity) {
		generosity = p_generosity;
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Only non-null fields are copied, so a generosity with no amount or frequency leaves both
		// unset, and save then asks for them.
		if (generosity != null) {
			// String concatenation turns the number into text, for example 5 becomes "5", which
			// matches the string form the value list uses.
			if (generosity.getGenerosityValue() != null) generosityValue = "" + generosity.getGenerosityValue();
			if (generosity.getGenerosityFrequence() != null) frequencyPosition = generosity.getGenerosityFrequence();
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {    	    	
        View view = inflater.inflate(R.layout.apm_f_edit_generosity, container, false); 

        scrollView = (ScrollView) view.findViewById(R.id.ScrollView);
        m_imageViewGenerosityConnected = (TextView) view.findViewById(R.id.ImageViewGenerosityConnected);
        m_imageViewLine1 = (ImageView) view.findViewById(R.id.ImageViewLine1);
        m_textViewGenerosityAction = (TextView) view.findViewById(R.id.TextViewGenerosityAction);
    	valueView = (TextView) view.findViewById(R.id.TextViewValue);
    	frequencyView = (TextView) view.findViewById(R.id.TextViewFrequency);
    	ceilingEdit = (EditText) view.findViewById(R.id.EditTextCeiling);    	
    	saveView = (TextView) view.findViewById(R.id.TextViewSave);    			
    	removeView = (TextView) view.findViewById(R.id.TextViewRemove);
    	
    	// The "connected" marker is a TextView showing localized text, coloured with a theme
    	// colour.
    	m_imageViewGenerosityConnected.setText(Translations.getInstance().getLocalizedString("APMEditGenerosityIconCheck"));
    	m_imageViewGenerosityConnected.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_WIN_BACKGROUND));    	    	
    	
    	BadgeManagerImpl.styleScrollbar(view.getContext(), scrollView);
    	
    	BadgeManagerImpl.styleFormField(view.getContext(), valueView);
    	BadgeManagerImpl.styleFormField(view.getContext(), frequencyView);
    	BadgeManagerImpl.styleFormField(view.getContext(), ceilingEdit);
    	
    	ceilingEdit.setHint(Translations.getInstance().getLocalizedString("APMEditGenerosityTextFieldPlafond"));
    	
    	BadgeManagerImpl.styleHighText(m_textViewGenerosityAction);
    	m_imageViewLine1.setBackgroundColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_LINE_COLOR));    	    	    	    
    	
    	BadgeManagerImpl.styleButton(saveView);    	    	
		saveView.setText(Translations.getInstance().getLocalizedString("APMEditGenerosityButtonEnableAction"));		
		// Every button sends its taps to this fragment, and onClick tells them apart by view id.
		saveView.setOnClickListener(this);
        saveView.setOnTouchListener(this);
        
        BadgeManagerImpl.styleButton(removeView);    	    	
        removeView.setText(Translations.getInstance().getLocalizedString("APMEditGenerosityButtonDisableAction"));
        removeView.setOnClickListener(this);
        removeView.setOnTouchListener(this);
        
        frequencyView.setOnClickListener(this);
        frequencyView.setOnTouchListener(this);
        
        valueView.setOnClickListener(this);
        valueView.setOnTouchListener(this);
        
		// Must run after the views are bound, because fillFromGenerosity writes to removeView
		// without checking it for null; the two update calls then show either the current choice
		// or a placeholder.
		fillFromGenerosity();
		
		updateValueText();
        updateFrequencyText();
     		
        return view;
    }
    
    @Override
    public void onViewCreated(View view,	Bundle savedInstanceState) 
    {
    	super.onViewCreated(view, savedInstanceState);
    	
    	updateTitle(Translations.getInstance().getLocalizedString("APMEditGenerosityTitle"));
    }
    
	/**
	 * Does nothing when no generosity is set, which leaves the ceiling empty and every visibility
	 * as it was inflated.
	 */
	private void fillFromGenerosity()
	{		
		if (generosity != null) 
		{
			if (m_textViewGenerosityAction != null) {
				if (generosity.getTagLabel() != null) 
					m_textViewGenerosityAction.setText(generosity.getTagLabel());
				else
					m_textViewGenerosityAction.setText("");
			}
	
			if (ceilingEdit != null) {
				// A missing ceiling is shown as 10000, so the user saves that value unless they
				// change it.
				if (generosity.getGenerosityCeiling() != null)
					ceilingEdit.setText(generosity.getGenerosityCeiling() + "");
				else 
					ceilingEdit.setText("10000");
			}
			
			if (m_imageViewGenerosityConnected != null) {
				// Whether the generosity is active decides both the check marker and whether the
				// remove button is offered.
				if (generosity.isActived()) {
					m_imageViewGenerosityConnected.setVisibility(View.VISIBLE);
				}
				else	
					m_imageViewGenerosityConnected.setVisibility(View.GONE);
			}
			
			if (generosity.isActived()) removeView.setVisibility(View.VISIBLE);
			else removeView.setVisibility(View.GONE);
		}
	}
	
    @Override
    public void onClick(View view) 	
    {
    	// Views are matched by id in this order, and any id not handled here goes to
    	// APMFragment.onClick.
    	if (view.getId() == valueView.getId()) {    		
    		showValues();
    	}
    	else if (view.getId() == frequencyView.getId()) {
    		showFrequencies();
    	}
    	else if (view.getId() == saveView.getId()) 		    	
    	{	    		    		
    		// close keyboard
    		CommonUtils.hideKeyboard(getActivity(), ceilingEdit);
    		
    		// Stops with an alert when there is no network, no amount, no frequency, or a ceiling
    		// that is not between 1 and Integer.MAX_VALUE - 1.
    		if (checkFields() == false) return;    		    		   
    		
    		// checkFields has already parsed this same text, so for an input of "250" the ceiling
    		// here is 250.
    		int ceiling = -1;
    		try
    		{
    			ceiling = Integer.parseInt(ceilingEdit.getText().toString());
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		    		    		
    		// Each callback that gets past the attached-and-visible check hides this progress
    		// again.
    		showProgress();
    		    		
    		// The existing generosity is passed along with the new amount, frequency and ceiling;
    		// checkFields has already made sure that generosityValue and frequencyPosition are
    		// non-null, so the unboxing cannot meet a null.
    		APMServicesGenerosity.generositySave(generosity, Integer.parseInt(generosityValue), frequencyPosition, ceiling, new APMGenerositySaveListener () 
    		{				
				@Override
				public void generositySaveSuccess(APMGenerosity p_generosity) 
				{
					// The reply can arrive after the user has left the screen; returning early
					// keeps a detached or hidden fragment from touching its activity.
					if (isAttached() == false || isVisible() == false) return;
					
					hideProgress();					
					// The service's copy replaces the local one, so the listener and the alert
					// both see the saved state.
					generosity = p_generosity;
					
					// With a listener the caller decides what happens next; without one, the
					// screen pops itself through the container and shows a confirmation titled
					// with the action name.
					if (generosityListener != null) {
						generosityListener.generositySaved(generosity);
					}
					else {
						getContainerFragment().onBackPressed();
						
						BaseDialog.showAlert(getActivity(), generosity.getActionName(), Translations.getInstance().getLocalizedString("APMEditGenerosityPopupMessageGenerositySaved"), true);
					}
				}
				
				@Override
				public void failure(APMException exception) 
				{
					if (isAttached() == false || isVisible() == false) return;
					
					hideProgress();
					
					// An invalid token logs the user out instead of showing the API error.
					if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
						APMImpl.sharedInstancePrivate(getActivity()).userLogout(null);
					}
					else {
						BaseDialog.showApiError(getActivity(), exception);
					}
				}				            
            });    		                                       
        } 
        else if (view.getId() == removeView.getId())
        {
        	// close keyboard
    		CommonUtils.hideKeyboard(getActivity(), ceilingEdit);
        	
        	// Network is checked before the confirmation dialog is shown, so offline the user sees
        	// only the generic error.
        	if (CommonUtils.isNetworkAvailable())
    		{
	            // Only the left button's handler removes the generosity; the right button's
	            // handler is empty.
	            BaseDialog.showAlertWithButtons(getActivity(),
	            								null,
	            								Translations.getInstance().getLocalizedString("APMEditGenerosityPopupMessageDeleteGenerosity"),
	            								Translations.getInstance().getLocalizedString("APMCommonYes"),
	            								Translations.getInstance().getLocalizedString("APMCommonNo"), 
	            								new AlertDialog.ButtonListener() 
	            								{	            									
                                                    @Override
                                                    public void onRightClick(BaseDialog dialog) {
    	                                            }
    	                                            
    	                                            @Override
    	                                            public void onLeftClick(BaseDialog dialog) 
    	                                            {    	                                            	
    	                                            	showProgress();
    	                                            	
    	                                            	// The same current generosity is removed, and a
    	                                            	// success follows the same listener-or-close path as
    	                                            	// a save.
    	                                            	APMServicesGenerosity.generosityRemove(generosity, new APMGenerosityRemoveListener() 
    	                                            	{    					                        		 
    	    		    						        @Override
    	    		    						        public void generosityRemoveSuccess(APMGenerosity p_generosity) 
    	    		    						        {
	    	    		    						        if (isAttached() == false || isVisible() == false) return;
	    	    		    						        
	    	    		    						        hideProgress();	    	    		    						        
	    	    		    						        generosity = p_generosity;
    		    						        			
    		    						        			if (generosityListener != null) {
    		    						        				generosityListener.generosityRemoved(generosity);
    		    						        			}
    		    						        			else {
    		    						        				getContainerFragment().onBackPressed();
    		    						        				
	    		    						        			BaseDialog.showAlert(getActivity(), generosity.getActionName(), Translations.getInstance().getLocalizedString("APMEditGenerosityPopupMessageGenerosityRemoved"), true);
    		    						        			}
    		    						        }
    		    						        
    		    						        @Override
    		    						        public void failure(APMException exception) 
    		    						        {
    		    						        	if (isAttached() == false || isVisible() == false) return;
    		    						        	
    		    						        	hideProgress();
    		    						        	
    		    						        	if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
    		    										APMImpl.sharedInstancePrivate(getActivity()).userLogout(null);
    		    									}
    		    									else {
    		    										BaseDialog.showApiError(getActivity(), exception);
    		    									}  		    						        	
    		    						        }	    		    					    		
    		    							});
    	                                            }	                                                	
                                            }, 
                                            null, true);
            } 
            else 
    		{	           
    			BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonErrorMessage"), true);
    		}        		        
        }
        else super.onClick(view);
    }
    
	/**
	 * Checks run in this order and stop at the first failure, each showing its own alert: network,
	 * amount, frequency, ceiling.
	 */
	private boolean checkFields() 
	{			
		if (!CommonUtils.isNetworkAvailable()) 
		{
			BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonErrorMessage"), true);
			return false;
		}		
		
		if (generosityValue == null)
        {
            BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMEditGenerosityMessagePleaseSelectGenerosity"), true);
            return false;
        }
        
        if (frequencyPosition == null)
        {
        	BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMEditGenerosityMessagePleaseSelectFrequency"), true);
            return false;
        }        	
        
    	// For the ceiling, "abc" and "2147483648" both fail to parse, "0" is at or below zero, and
    	// "2147483647" equals Integer.MAX_VALUE, so all four are rejected, while "1" passes.
    	String strCeil = ceilingEdit.getText().toString();
    	
    	try
    	{
    		int ceil = Integer.parseInt(strCeil);
    		
    		// Throwing here sends out-of-range values to the same catch and alert as text that
    		// cannot be parsed.
    		if (ceil <= 0 || ceil >= Integer.MAX_VALUE) {
    			throw new Exception();	
    		}    		    		
    	}
    	catch(Exception e)
    	{
    		BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMEditGenerosityMessagePleaseSelectCeil"), true);
            return false;
    	}        
        
		return true;
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
		
	/**
	 * When the shared frequency list is null or empty, the tap does nothing and no dialog opens.
	 */
	public void showFrequencies()
    {
    	if (APMServicesPublic.sharedInstance().getFrequencies() != null && APMServicesPublic.sharedInstance().getFrequencies().size() > 0) {
    		    			
			final FrequencyAdapter adapter = new FrequencyAdapter(
					getActivity().getApplicationContext(), 
					R.layout.apm_c_frequency, 
					APMServicesPublic.sharedInstance().getFrequencies());
						
			BaseDialog.showListDialog(
					getActivity(), 
					Translations.getInstance().getLocalizedString("APMEditGenerosityMessagePleaseSelectFrequency"), 
					adapter, 
					new ListDialog.ItemClickListener() {

						@Override
						public void onItemChosen(AdapterView<?> parent, View view, int position, long id) 
						{
							// A null item is ignored, which keeps the previous choice.
							APMFrequency frequency = adapter.getItem(position);
							if (frequency != null) {
								// Store the frequency's own position; updateFrequencyText looks
								// it up with getFromPosition.
								frequencyPosition = frequency.getPosition();
								updateFrequencyText();
							}
						}
					}, true);
    	}
    }
	
    /**
     * When the frequency list is null, the text is left unchanged; otherwise the placeholder is
     * shown if nothing is chosen, if no frequency has the stored position, or if the match has no
     * label.
     */
    private void updateFrequencyText()
    {  
    	if (APMServicesPublic.sharedInstance().getFrequencies() != null) 
    	{
            if (frequencyPosition == null) {
                frequencyView.setText(Translations.getInstance().getLocalizedString("APMEditGenerosityTextFieldFrequency"));
            }
            else {
                APMFrequency frequency = APMServicesPublic.sharedInstance().getFrequencies().getFromPosition(frequencyPosition);
                if (frequency != null && frequency.getLabel() != null) 
                    frequencyView.setText(frequency.getLabel());
                else
                    frequencyView.setText(Translations.getInstance().getLocalizedString("APMEditGenerosityTextFieldFrequency"));
            }
    	}
    }
    
    /**
     * Uses the same pattern as showFrequencies with the shared value list; when that list is null
     * or empty, the tap does nothing.
     */
    public void showValues()
    {
    	if (APMServicesPublic.sharedInstance().getValues() != null && APMServicesPublic.sharedInstance().getValues().size() > 0) {
    		    			
			final StringListAdapter adapter = new StringListAdapter(
					getActivity().getApplicationContext(), 
					R.layout.apm_c_value, 
					APMServicesPublic.sharedInstance().getValues());
						
			BaseDialog.showListDialog(
					getActivity(), 
					Translations.getInstance().getLocalizedString("APMEditGenerosityMessagePleaseSelectGenerosity"), 
					adapter, 
					new ListDialog.ItemClickListener() {

						@Override
						public void onItemChosen(AdapterView<?> parent, View view, int position, long id) 
						{
							String value = adapter.getItem(position);
							if (value != null) {
								// The chosen string is stored as it is and parsed only at save
								// time.
								generosityValue = value;
								updateValueText();
							}
						}
					}, true);
    	}
    }
    	       			
	/**
	 * Shows the chosen amount, or the localized placeholder while nothing is chosen.
	 */
	private void updateValueText()
	{			
		if (generosityValue != null) {			
			valueView.setText(generosityValue);			
		} 
		else {			
			valueView.setText(Translations.getInstance().getLocalizedString("APMEditGenerosityTextFieldGenerosity"));			
		}		
	}
}

/*
 * Shows a list of generosity actions under two tabs: one for the current screen, which requests
 * with a null filter, and one for all screens, which requests with the filter "global".
 * onCreateView inflates and styles the views. onViewCreated picks the starting tab and calls
 * loadGenerosities, which fades the list out, fetches the actions, stores the reply in
 * generosities and fades in either the list or the no-action label. isGlobal is shared by
 * onViewCreated, onClick and updateTabColors and records which tab is active. Item taps go to the
 * listener if one is set, otherwise to FragmentNavigator.
 */
package com.evrara.apm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.adapters2.GenerosityAdapter;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesImpl;
import com.evrara.apmservices.sdk.generosity.APMGenerosityListListener;
import com.evrara.apmservices.sdk.generosity.APMServicesGenerosity;
import com.evrara.apmservices.utils.Translations;

import java.util.HashMap;

/**
 * Also handles clicks on the two tab buttons in onClick, which passes any other view to the
 * superclass.
 */
public class APMManageGenerosityFragment extends APMFragment implements AdapterView.OnItemClickListener {
	
	private TextView noActionText;
	private ListView generosityList;
	private TextView currentScreenButton;
	private TextView globalButton;
	private ImageView lineImage;
	
	private GenerosityAdapter adapter;
	/**
	 * Null until the first successful reply, and a failed request leaves the previous list in
	 * place; updateAdapter relies on this to rebind a list that survives a view rebuild.
	 */
	private APMGenerosities generosities; 
	/**
	 * True while the global tab is selected; onClick reads it so that tapping the tab that is
	 * already active does not reload.
	 */
	private boolean isGlobal;

    public interface APMManageGenerosityFragmentListener
    {
        void onGenerosityClicked(APMGenerosity generosity);
    }

    /**
     * When null, an item tap opens the edit screen through FragmentNavigator instead.
     */
    private APMManageGenerosityFragmentListener listener;

    public void setListener(APMManageGenerosityFragmentListener p_listener)
    {
        listener = p_listener;
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.apm_f_manage_generosity, container, false);
		
		generosityList = (ListView) view.findViewById(R.id.ListViewGenerosity);
		noActionText = (TextView) view.findViewById(R.id.TextViewNoAction);
		currentScreenButton = (TextView) view.findViewById(R.id.ButtonCurrentScreen);
		globalButton = (TextView) view.findViewById(R.id.ButtonGlobal);
		lineImage = (ImageView) view.findViewById(R.id.ImageViewLine1);
		
		// Both tabs share this fragment's onClick, which tells them apart by view id.
		currentScreenButton.setOnClickListener(this);
		globalButton.setOnClickListener(this);
		
		globalButton.setText(Translations.getInstance().getLocalizedString("APMManageGenerosityLabelGlobalAction"));
				
		BadgeManagerImpl.styleListScrollbar(view.getContext(), generosityList, true);
		BadgeManagerImpl.styleHighText(noActionText);
		noActionText.setText(Translations.getInstance().getLocalizedString("APMManageGenerosityLabelNoActions"));
		
		BadgeManagerImpl.styleHighlightedText(currentScreenButton);
		currentScreenButton.setText(Translations.getInstance().getLocalizedString("APMManageGenerosityLabelCurrentAction"));
		
		BadgeManagerImpl.styleHighlightedText(globalButton);

        lineImage.setBackgroundColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR));

		generosityList.setOnItemClickListener(this);
		// Clearing the adapter makes updateAdapter build a new one bound to this freshly inflated
		// ListView when a list was kept from an earlier view; with no list yet, nothing is bound.
		adapter = null;
		updateAdapter(false);

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // The starting tab is chosen on first launch, or while no list has arrived (a reply that came
        // while another screen covered this one was dropped): the current-screen tab if the current
        // class id has at least one action, otherwise global. Otherwise the previous isGlobal choice is kept.
        if(firstLaunch || generosities == null)
        {
            HashMap actions = APMServicesImpl.getInstance().getActionsForClassId(APMServicesImpl.getInstance().getClassId());
            if(actions!=null && actions.size()>0) {
                isGlobal=false;
                loadGenerosities(null);
            } else {
                isGlobal=true;
                loadGenerosities("global");
            }
        }

        // Runs on both paths so the newly inflated buttons get their colours; it also writes
        // isGlobal again with the same value.
        updateTabColors(isGlobal);

		updateTitle(Translations.getInstance().getLocalizedString("APMManageGenerosityTitle"));
	}

	@Override
	public void onResume() {
		super.onResume();
		BigBadgeDialogFragment.Broadcasts.sendSizeHigh(generosityList.getContext());
	}
	
	/**
	 * With force, or with no adapter yet, a new adapter is built over the current list; otherwise
	 * the existing one is only notified. A null or empty list leaves the ListView unchanged.
	 */
	private void updateAdapter(boolean force)
	{
		if(generosities!=null && generosities.size()>0)
		{
			if(adapter!=null && !force)
			{
				adapter.notifyDataSetChanged();
			}
			else
			{
				// The adapter is built with the application context rather than the activity.
				adapter = new GenerosityAdapter(getActivity().getApplicationContext(), R.layout.apm_c_generosity, generosities);
				generosityList.setAdapter(adapter);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only clicks on the generosity list are handled; other adapter views are ignored.
		if(parent.getId()==generosityList.getId())
		{
			// A null item is skipped, so nothing is forwarded or opened.
			APMGenerosity generosity = adapter.getItem(position);
			if (generosity != null)
            {
                if(listener!=null)
                    listener.onGenerosityClicked(generosity);
                else
                    FragmentNavigator.showEditGenerosity(getContainerFragment(), generosity, headerVisible);
            }
		}
	}

    /**
     * A null filter asks for the current screen's actions and "global" asks for all of them;
     * updateNoActionLabel uses the same filter to word the empty message. The request is sent only
     * after the 200 ms fade-out finishes, with the progress indicator already showing.
     */
    private void loadGenerosities(final String filter)
    {
        showProgress();
        APMAnimationsUtils.animateHideWithAlpha(generosityList, true, 200L, new APMAnimationListener() {
            @Override
            public void onAnimationEnd() {
                APMServicesGenerosity.generosityList(filter, new APMGenerosityListListener() {
                    @Override
                    public void generosityListSuccess(APMGenerosities p_generosities) {

                        // if the fragment is no more attached and/or visible, do nothing
                        if (!isAttached() || !isVisible())
                            return;

                        hideProgress();

                        generosities = p_generosities;

                        if (generosities.size() > 0) {
                            // The list is set invisible before the adapter is rebuilt, so the new
                            // rows appear only through the 500 ms fade-in while the label fades
                            // out.
                            generosityList.setVisibility(View.INVISIBLE);
                            updateAdapter(true);
                            APMAnimationsUtils.animateShowWithAlpha(generosityList, true, 500L, null);
                            APMAnimationsUtils.animateHideWithAlpha(noActionText, true, 500L, null);
                        } else {
                            // The label text is set before it fades in, so it matches the tab that
                            // was requested.
                            updateNoActionLabel(filter);
                            APMAnimationsUtils.animateShowWithAlpha(noActionText, true, 500L, null);
                            APMAnimationsUtils.animateHideWithAlpha(generosityList, true, 500L, null);
                        }
                    }

                    @Override
                    public void failure(APMException exception) {

                        // if the fragment is no more attached and/or visible, do nothing
                        if (!isAttached() || !isVisible())
                            return;

                        hideProgress();

                        // An invalid token logs the user out; no label or error dialog is shown,
                        // and the progress indicator has already been hidden.
                        if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                            APMImpl.sharedInstancePrivate(getActivity()).userLogout(null);
                        } else {
                            updateNoActionLabel(filter);
                            // Any other error shows an API error dialog and the empty label in
                            // place of the list.
                            BaseDialog.showApiError(getActivity(), exception);
                            APMAnimationsUtils.animateShowWithAlpha(noActionText, true, 500L, null);
                            APMAnimationsUtils.animateHideWithAlpha(generosityList, true, 500L, null);
                        }
                    }
                });
            }
        });
	}

    @Override
    public void onClick(View v)
    {
        if(currentScreenButton.getId()==v.getId())
        {
            // Only a real tab change reloads; tapping the active tab does nothing.
            if(isGlobal)
            {
                // updateTabColors also sets isGlobal, so the tab state switches immediately,
                // before the new list arrives.
                updateTabColors(false);
                loadGenerosities(null);
            }
        }
        else if(globalButton.getId()==v.getId())
        {
            if(!isGlobal)
            {
                updateTabColors(true);
                loadGenerosities("global");
            }
        }
        else
            super.onClick(v);
    }

    /**
     * The active tab gets the big-button background with popup-background text, and the inactive
     * tab gets the reverse, so the two always show opposite colours.
     */
    private void updateTabColors(boolean global)
    {
        isGlobal = global;
        if(global)
        {
            currentScreenButton.setBackgroundColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
            currentScreenButton.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_BACKGROUND));

            globalButton.setBackgroundColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_BACKGROUND));
            globalButton.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
        }
        else
        {
            globalButton.setBackgroundColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
            globalButton.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_BACKGROUND));

            currentScreenButton.setBackgroundColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_BACKGROUND));
            currentScreenButton.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
        }
    }

	private void updateNoActionLabel(String filter) {
        // Three cases: the global filter gets its own message; otherwise the class id is passed as
        // a format argument to the translated text; with no class id the fixed untranslated text
        // "No classID" is used.
        if(filter!=null && filter.equals("global"))
        {
            noActionText.setText(Translations.getInstance().getLocalizedString("APMManageGenerosityLabelNoActionsGlobal"));
        }
        else if(APMServicesImpl.getInstance().getClassId()!=null)
            noActionText.setText(String.format(Translations.getInstance().getLocalizedString("APMManageGenerosityLabelNoActions"), APMServicesImpl.getInstance().getClassId()));
		else
            noActionText.setText("No classID");

	}
}

package com.evrara.apm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.adapters2.EarnGenerosityAdapter;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMEarns;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserHistoryEarnsListener;
import com.evrara.apmservices.utils.Translations;

/**
 * Shows the earns history. The list is downloaded once and kept on the instance for later views.
 */
public class APMEarnsFragment extends APMFragment {

    // Views
    private ListView listView;
    private TextView noEarnsText;

    /**
     * Kept across view recreation so a new view can be filled without another download.
     */
    public APMEarns m_listEarn;

    // ====================================================================
    // === OVERRIDES
    // ====================================================================

    /**
     * Basic Fragment method override.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apm_f_earns, container, false);

        // Find all the require views.
        listView = (ListView) view.findViewById(R.id.ListViewEarns);
        noEarnsText = (TextView) view.findViewById(R.id.TextViewNoEarn);

        // Style views.
        BadgeManagerImpl.styleHighText(noEarnsText);
        noEarnsText.setText(Translations.getInstance().getLocalizedString("APMEarnsLabelNoEarns"));


        // Style the list view.
        BadgeManagerImpl.styleListScrollbar(view.getContext(), listView, false);

        // Clear the old values.
        adapter = null;

        // Runs after the adapter reset so any earns kept from earlier are bound to this new list
        // view.
        fillList();

        return view;
    }

    /**
     * Basic Fragment method override.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first time we see the earns list, we download it from the API.
        if (firstLaunch == true) {
            loadEarns();
        }

        // Update the title.
        updateTitle(Translations.getInstance().getLocalizedString("APMEarnsTitle"));
    }

    /**
     * Basic Fragment method override.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Change the big badge state to standard position.
        BigBadgeDialogFragment.Broadcasts.sendSizeHigh(listView.getContext());
    }

    /**
     * Overrides the basic back press function; this fragment does not handle
     * the back press itself.
     */
    @Override
    public boolean onBackPressed() {
        // Returning false lets the container pop this screen.
        return false;
    }

    private EarnGenerosityAdapter adapter;

    // ====================================================================
    // === PRIVATE METHODS
    // ====================================================================

    /**
     * Fills the list view with the loaded earns.
     */
    private void fillList() {

        // If the list of earns is initialized, and if we have at
        // least one earn in the result, we set up
        // the list view with earns.

        if (m_listEarn != null && m_listEarn.size() > 0) {
            // Creates the adapter once per view; later calls only refresh it.
            if (adapter == null) {
                adapter = new EarnGenerosityAdapter(getActivity().getApplicationContext(), R.layout.apm_c_earn, m_listEarn);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Downloads the earns history and shows either the list or the empty text.
     */
    private void loadEarns() {

        // Display progress bar.
        showProgress();

        // The progress shown above is hidden only when a callback arrives while the fragment is
        // attached and visible.
        APMServicesUser.userHistoryEarns(new APMUserHistoryEarnsListener() {
            @Override
            public void userHistoryEarnsSuccess(APMEarns p_listEarns) {
                if (isAttached() && isVisible() == true) {
                    // Hide progress bar.
                    hideProgress();

                    // Stored so a recreated view can show the list without downloading again.
                    m_listEarn = p_listEarns;

                    if (m_listEarn.size() > 0) {
                        // Hidden first so the 500 ms fade-in starts from an invisible list.
                        listView.setVisibility(View.INVISIBLE);
                        // Fill list.
                        fillList();
                        // Show list.
                        APMAnimationsUtils.animateShowWithAlpha(listView, true, 500, null);
                        // Hide other view.
                        APMAnimationsUtils.animateHideWithAlpha(noEarnsText, true, 500, null);

                    } else {
                        // Show no earn.
                        APMAnimationsUtils.animateShowWithAlpha(noEarnsText, true, 500, null);
                        // Hide other view.
                        APMAnimationsUtils.animateHideWithAlpha(listView, true, 500, null);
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
                    if (errorException.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        // On logout neither the empty text nor the list is toggled.
                        APMImpl.sharedInstancePrivate(getActivity()).userLogout(null);
                    } else {
                        // Show pop-up with a custom message.
                        BaseDialog.showApiError(getActivity(), errorException);

                        // Show no earn.
                        APMAnimationsUtils.animateShowWithAlpha(noEarnsText, true, 500, null);
                        // Hide other view.
                        APMAnimationsUtils.animateHideWithAlpha(listView, true, 500, null);
                    }
                }
            }
        });
    }
}

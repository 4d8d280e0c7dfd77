/*
 * Shows the gifts fetched from the gift service for the current user's balance, with an
 * empty-state label and a balance view that the theme can turn on or off. onCreateView inflates
 * and styles the views and attaches an adapter backed by the fragment's own gifts collection.
 * onViewCreated sets the title, hides the list and starts the load, whose callback refills that
 * collection in place and fades between the list and the empty label. Tapping a gift either goes
 * to a registered listener or pushes a gift fragment into the container, and an invalid-token
 * failure logs the user out.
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
import com.evrara.apm.adapters2.GiftAdapter;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apm.views.balance.APMBalanceView;
import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMGifts;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.gift.APMGiftListListener;
import com.evrara.apmservices.sdk.gift.APMServicesGift;
import com.evrara.apmservices.utils.Translations;

/**
 * Ce fragment affiche la liste des gifts possibles.
 */

public class APMGiftsFragment extends APMFragment  implements AdapterView.OnItemClickListener{

    /**
     * When set, receives tapped gifts instead of the default navigation to the gift screen.
     */
    public interface APMGiftsFragmentListener{
        void giftClicked(APMGift gift);
    }

    private ListView   giftListView;
    private TextView noGiftsLabel;

    private GiftAdapter   adapter;

    private APMGiftsFragmentListener giftListener;
    /**
     * The adapter's backing list; it is refilled in place so the adapter keeps seeing the same
     * object.
     */
    private APMGifts gifts = new APMGifts();

    private APMBalanceView balanceView;
    private ImageView balanceLine;

    public void setListener(APMGiftsFragmentListener p_listener){
        giftListener = p_listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.apm_f_gifts, container, false);

        giftListView  = (ListView) layout.findViewById(R.id.ListViewGift);
        noGiftsLabel  = (TextView) layout.findViewById(R.id.TextViewNoGift);

        balanceView  = (APMBalanceView) layout.findViewById(R.id.APMBalanceView);
        balanceLine  = (ImageView) layout.findViewById(R.id.ImageViewLine1);

        // The same theme flag gates the balance refresh in onResume, so the view is never updated
        // while hidden.
        if (APMPublic.sharedInstanceBadgeManager().getBool(APMTheme.APM_THEME_BALANCE_ENABLED)) {
            balanceView.setVisibility(View.VISIBLE);
            balanceLine.setVisibility(View.VISIBLE);
            balanceLine.setBackgroundColor(APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_LINE_COLOR));
        } else {
            balanceView.setVisibility(View.GONE);
            balanceLine.setVisibility(View.GONE);
        }

        BadgeManagerImpl.styleHighText(noGiftsLabel);
        noGiftsLabel.setText(Translations.getInstance().getLocalizedString("APMGiftsLabelNoGifts"));

        BadgeManagerImpl.styleListScrollbar(layout.getContext(), giftListView, true);
        giftListView.setOnItemClickListener(this);

        // The adapter is created once per fragment instance and reused when the view is recreated,
        // so already loaded gifts reappear; it holds the application context.
        if (adapter == null) {
            adapter = new GiftAdapter(getActivity().getApplicationContext(), R.layout.apm_c_gift, gifts);
        }
        giftListView.setAdapter(adapter);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle(Translations.getInstance().getLocalizedString("APMGiftsTitle"));
        // The list stays invisible until the load callback fades in either the list or the empty
        // label.
        giftListView.setVisibility(View.INVISIBLE);

        loadGifts();
    }

    /**
     * Tells the big badge to switch to its high size.
     * Update balance.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks the big badge to switch to its high size.
        BigBadgeDialogFragment.Broadcasts.sendSizeHigh(giftListView.getContext());
        if (APMPublic.sharedInstanceBadgeManager().getBool(APMTheme.APM_THEME_BALANCE_ENABLED)) {
            balanceView.updateBalance();
        }
    }

    @Override
    public boolean onBackPressed() {
        // if this time the back was catch and we do not want to go back, you can return true.
        return false;
    }

    /**
     * Click on a view in the list implemented from OnItemClickListener.
     * Notifies the listener if one is set, otherwise shows the gift fragment.
     * @param parent  ListView in which the view is clicked.
     * @param view    View that was clicked.
     * @param pos     Position of the view.
     * @param id      Row id of the clicked item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The id check keeps clicks from any other list out of this handler.
        if (parent.getId() == giftListView.getId()){
            APMGift gift = adapter.getItem(pos);

            if (gift != null) {
                if (giftListener != null) {
                    giftListener.giftClicked(gift);
                } else {
                    // headerVisible is passed on so the pushed gift screen matches this fragment's
                    // header setting.
                    FragmentNavigator.showGift(getContainerFragment(), gift, null, headerVisible);
                }
            }
        }
    }

    /**
     * We update gift list and show or not the no gifts available message.
     */
    private void loadGifts() {

        showProgress();

        // The balance is turned into text by string concatenation, so an int balance of 150 is
        // sent as "150".
        APMServicesGift.giftList("", ""+APMServicesPublic.sharedInstance().getUser().getUserBalance(),  new APMGiftListListener() {
            @Override
            public void giftListSuccess(APMGifts gifts) {
                // Results that arrive after the fragment is detached or hidden are dropped, and
                // the progress bar is left as it was.
                if (isAttached() && isVisible()) {
                    hideProgress();

                    // Clearing and refilling the shared list, then calling notifyDataSetChanged,
                    // refreshes the adapter without replacing it.
                    APMGiftsFragment.this.gifts.clear();
                    APMGiftsFragment.this.gifts.addAll(gifts);
                    adapter.notifyDataSetChanged();

                    // For example, with 0 gifts the empty label fades in and the list fades out
                    // over 500 ms.
                    if (APMGiftsFragment.this.gifts.size() > 0) {
                        APMAnimationsUtils.animateShowWithAlpha(giftListView, true, 500, null);
                        APMAnimationsUtils.animateHideWithAlpha(noGiftsLabel, true, 500, null);
                    }
                    else {
                        APMAnimationsUtils.animateShowWithAlpha(noGiftsLabel, true, 500, null);
                        APMAnimationsUtils.animateHideWithAlpha(giftListView, true, 500, null);
                    }
                }
            }

            @Override
            public void failure(APMException exception) {
                if (isAttached() && isVisible()) {
                    hideProgress();
                    // error code 2 logs the user out
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        // Logout happens without the error dialog and without changing the list or
                        // the label.
                        APMImpl.sharedInstancePrivate(getActivity()).userLogout(null);
                    } else {
                        // Other errors show the API error dialog and fall back to the empty-state
                        // label.
                        BaseDialog.showApiError(getActivity(), exception);
                        APMAnimationsUtils.animateShowWithAlpha(noGiftsLabel, true, 500, null);
                        APMAnimationsUtils.animateHideWithAlpha(giftListView, true, 500, null);
                    }
                }
            }
        });
    }
}

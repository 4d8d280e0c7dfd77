/*
 * Lists the user's burn history and opens a burn when a row is tapped. On first launch,
 * onViewCreated fetches the history through APMServicesUser.userHistoryBurns. The callback stores
 * the result in m_listBurn, then fades in either the list or the "no burns" text. When the view is
 * rebuilt later, onCreateView refills the new ListView from the m_listBurn the fragment still
 * holds, without fetching again. A tapped burn goes to the listener if one is set, or else to
 * FragmentNavigator.showGift.
 */
package com.evrara.apm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.adapters2.BurnListAdapter;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMBurns;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserHistoryBurnsListener;
import com.evrara.apmservices.utils.Translations;

/**
 * The fragment which show the burns.
 * 
 */
public class APMBurnsFragment extends APMFragment implements AdapterView.OnItemClickListener {
	/**
	 * Page listener.
	 * 
	 */
	public interface APMBurnsFragmentListener {
		/**
		 * Receives the burn from the tapped row; when a listener is set, the default navigation to
		 * the gift screen is skipped.
		 */
		public void burnClicked(APMBurn burn);
	}

	private APMBurnsFragmentListener listener;

	public void setListener(APMBurnsFragmentListener p_listener) {
		listener = p_listener;
	}

	// Views
	private ListView listView;
	private TextView emptyText;

	// Data
	public APMBurns m_listBurn;

	// Adapters
	private BurnListAdapter adapter;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View root = inflater
				.inflate(R.layout.apm_f_burns, container, false);

		listView = (ListView) root.findViewById(R.id.ListViewBurns);
		emptyText = (TextView) root.findViewById(R.id.TextViewNoBurn);
		BadgeManagerImpl.styleHighText(emptyText);
		emptyText.setText(Translations.getInstance().getLocalizedString(
				"APMBurnsLabelNoBurns"));

		BadgeManagerImpl.styleListScrollbar(root.getContext(), listView, true);
		listView.setOnItemClickListener(this);

		// Reset because this is a new ListView, so fillList must build and attach a
		// fresh adapter.
		adapter = null;

		// On first launch m_listBurn is still null, so this does nothing and the list is filled
		// when loadBurns succeeds.
		fillList();

		return root;
	}

	@Override
	public void onViewCreated(final View view,
			final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Fetches only on first launch, so returning to this fragment reuses the stored list
		// instead of fetching again.
		if (firstLaunch)
			loadBurns();

		updateTitle(Translations.getInstance().getLocalizedString(
				"APMBurnsTitle"));
	}

	@Override
	public void onResume() {
		super.onResume();
		BigBadgeDialogFragment.Broadcasts.sendSizeHigh(listView.getContext());
	}

	/**
	 * Shows the loaded burns in the list.
	 * 
	 */
	private void fillList() {
		// Null or empty data leaves the ListView without an adapter. Otherwise the adapter is
		// built and attached once per ListView, and later calls only notify it of changes.
		if (m_listBurn != null) {
			if (m_listBurn.size() > 0) {
				if (adapter == null) {
					adapter = new BurnListAdapter(getActivity()
							.getApplicationContext(), R.layout.apm_c_burn, m_listBurn);
					listView.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads the burn history of the user.
	 * 
	 */
	private void loadBurns() {
		showProgress();
		APMServicesUser.userHistoryBurns(new APMUserHistoryBurnsListener() {
			@Override
			public void userHistoryBurnsSuccess(final APMBurns list) {
				// A reply that arrives after the fragment is detached or hidden is dropped
				// entirely, including the result, so no views of a gone screen are touched.
				if (isAttached() && isVisible()) {
					hideProgress();

					// Update result
					m_listBurn = list;

					if (m_listBurn.size() > 0) {
						// Hidden before filling so that the 500 ms alpha fade-in starts from an
						// invisible list.
						listView.setVisibility(View.INVISIBLE);
						fillList();
						APMAnimationsUtils.animateShowWithAlpha(listView, true,
								500, null);
						APMAnimationsUtils.animateHideWithAlpha(emptyText, true,
								500, null);
					} else {
						APMAnimationsUtils.animateShowWithAlpha(emptyText, true,
								500, null);
						APMAnimationsUtils.animateHideWithAlpha(listView, true,
								500, null);
					}
				}
			}

			@Override
			public void failure(final APMException exception) {
				if (isAttached() && isVisible()) {
					hideProgress();
					// An invalid token logs the user out without an error dialog or the empty
					// text; any other error shows the API error and the empty text.
					if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
						APMImpl.sharedInstancePrivate(getActivity())
								.userLogout(null);
					} else {
						BaseDialog.showApiError(getActivity(), exception);
						APMAnimationsUtils.animateShowWithAlpha(emptyText, true,
								500, null);
						APMAnimationsUtils.animateHideWithAlpha(listView, true,
								500, null);
					}
				}
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		if (parent.getId() == listView.getId()) {
			// The adapter is non-null here, because the list can only have rows after fillList has
			// attached one.
			final APMBurn burn = adapter.getItem(position);
			if (burn != null)
				if (listener != null)
					listener.burnClicked(burn);
				else
					FragmentNavigator.showGift(this.getContainerFragment(),
							null, burn, headerVisible);
		}
	}

}

/*
 * Lists the user statuses held by the shared APMServicesPublic instance and reports a tapped row
 * to an optional listener. The statuses are read once in onCreateView, and the adapter is built
 * only when there is at least one, with rows made non-selectable. Taps are matched to this list by
 * id and forwarded unchanged.
 */
package com.evrara.apm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrara.apm.R;
import com.evrara.apm.adapters2.UserStatusAdapter;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.model.status.APMUserStatus;
import com.evrara.apmservices.model.status.APMUserStatuses;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.Translations;

public class APMStatusFragment extends APMFragment implements AdapterView.OnItemClickListener {
	public interface APMStatusFragmentListener {
		void statusClicked(APMUserStatus aItem);
	}

	private APMStatusFragmentListener listener;
	
	private ListView statusList;
	private UserStatusAdapter statusAdapter;
	private APMUserStatuses statuses;
	
	public void setListener(APMStatusFragmentListener aListener) {
		this.listener = aListener;
	}
	
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View vDialogContent = aInflater.inflate(R.layout.apm_f_status, aContainer, false);
		
		statusList = (ListView) vDialogContent.findViewById(R.id.ListView);

		statusList.setOnItemClickListener(this);

		BadgeManagerImpl.styleListScrollbar(vDialogContent.getContext(), statusList, false);
		
		// Read once per view creation; later changes to the shared statuses are not picked up
		// until the view is rebuilt.
		statuses = APMServicesPublic.sharedInstance().getStatus();
		
		setupList();
		
		return vDialogContent;
	}
	
	@Override
  public void onViewCreated(View aDialogContent, Bundle aSavedInstanceState) {
		super.onViewCreated(aDialogContent, aSavedInstanceState);

		updateTitle(Translations.getInstance().getLocalizedString("APMStatusTitle"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		BigBadgeDialogFragment.Broadcasts.sendSizeHigh(statusList.getContext());
	}

	private void setupList() {
		// A null or empty list leaves no adapter set, so the list has no rows and onItemClick
		// cannot be reached with a null adapter.
		if ((statuses != null) && (statuses.size() > 0)) {
			// Uses the application context, not the activity, for the adapter.
			statusAdapter = new UserStatusAdapter(this.getActivity().getApplicationContext(), R.layout.apm_c_status, statuses);
			statusAdapter.setSelectable(false);
			
			statusList.setAdapter(statusAdapter);
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
		// Only clicks from this fragment's own list are handled; the tapped row's status is looked
		// up by position.
		if (aParent.getId() == statusList.getId()) {
			APMUserStatus vStatus = statusAdapter.getItem(aPosition);

			// With no listener the tap is ignored.
			if (listener != null) {
				listener.statusClicked(vStatus);
			}
		}
	}
}

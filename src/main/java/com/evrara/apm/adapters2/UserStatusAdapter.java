/*
 * Lists user status records, each shown by an APMUserStatusView in the row. The view is found once
 * per inflated row and cached in the tag, and every bind hands it the item to configure itself.
 */
package com.evrara.apm.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrara.apm.R;
import com.evrara.apm.adapters.ResourceArrayAdapter;
import com.evrara.apm.views.user_status.APMUserStatusView;
import com.evrara.apmservices.model.status.APMUserStatus;

import java.util.List;

public class UserStatusAdapter extends ResourceArrayAdapter<APMUserStatus> {

	private class UserStatusViewHolder {
		private APMUserStatusView userStatusView;
	}
	
	public UserStatusAdapter(Context context, int resourceId, List<APMUserStatus> items) {
		super(context, resourceId, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		UserStatusViewHolder holder;
		
		if (v != null && v.getTag() != null && v.getTag() instanceof UserStatusViewHolder) {
			holder = (UserStatusViewHolder) v.getTag();
		}
		else {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutResourceId, null);
			
			holder = new UserStatusViewHolder();
			holder.userStatusView = (APMUserStatusView)v.findViewById(R.id.UserStatusView);
			
			v.setTag(holder);
		}
		
		APMUserStatus item = getItem(position);
		
		// The item is passed as getItem returns it, with no null check, so handling a null status
		// is left to the view.
		holder.userStatusView.setupWithUserStatus(item);
		
		return v;
	}

}

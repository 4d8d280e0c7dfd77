/*
 * Shows earn and generosity records mixed in one list, letting each row's APMEarnView configure
 * itself from the item. The view is found once per inflated row and kept in a holder tag for
 * reuse.
 */
package com.evrara.apm.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrara.apm.R;
import com.evrara.apm.adapters.ResourceArrayAdapter;
import com.evrara.apm.views.earn.APMEarnView;
import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.model.APMGenerosity;

import java.util.ArrayList;

public class EarnGenerosityAdapter extends ResourceArrayAdapter<Object> {
	
	private class EarnViewHolder {
		private APMEarnView earnView;
	}
	
	@SuppressWarnings("unchecked")
	public EarnGenerosityAdapter(Context context, int resourceId, Object items) {
		super(context, resourceId, (ArrayList<Object>)items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		EarnViewHolder holder;
		
		if (v != null && v.getTag() != null && v.getTag() instanceof EarnViewHolder) {
			holder = (EarnViewHolder) v.getTag();
		}
		else {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutResourceId, null);
			
			holder = new EarnViewHolder();
			holder.earnView = (APMEarnView)v.findViewById(R.id.EarnView);
			
			v.setTag(holder);
		}
		
		Object item = getItem(position);
		
		// An item of any other type, or null, configures nothing, so a recycled row keeps showing
		// the record it last bound.
		if (item instanceof APMEarn) {
			holder.earnView.setupWithEarn((APMEarn)item);
		}
		else if (item instanceof APMGenerosity) {
			holder.earnView.setupWithGenerosity((APMGenerosity)item);
		}
		
		return v;
	}
	
}

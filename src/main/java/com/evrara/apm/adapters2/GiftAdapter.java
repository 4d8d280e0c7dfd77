/*
 * Each gift row holds an APMGiftView that is found once per inflation and reused through the tag.
 * Each bind hands the view the gift, the adapter's selectable flag, the list and the position, so
 * all per-item rendering happens in the view.
 */
package com.evrara.apm.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evrara.apm.R;
import com.evrara.apm.adapters.ResourceArrayAdapter;
import com.evrara.apm.views.gift.APMGiftView;
import com.evrara.apmservices.model.APMGift;

import java.util.List;

public class GiftAdapter extends ResourceArrayAdapter<APMGift> {
	
	class GiftViewHolder {
		APMGiftView giftView;
	}
	
	public GiftAdapter(Context context, int resourceId, List<APMGift> items) {
		super(context, resourceId, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		GiftViewHolder holder;
		
		if (v != null && v.getTag() != null && v.getTag() instanceof GiftViewHolder) {
			holder = (GiftViewHolder) v.getTag();
		}
		else {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutResourceId, null);
			
			holder = new GiftViewHolder();
			holder.giftView = (APMGiftView)v.findViewById(R.id.GiftView);
			
			v.setTag(holder);
		}
		
		APMGift item = getItem(position);
		
		// The parent is cast to AdapterView, so this adapter must back an AdapterView or a
		// ClassCastException is thrown. The item is passed through without a null check.
		holder.giftView.bind(item, getSelectable(), (AdapterView<?>)parent, position);
		
		return v;
	}

}

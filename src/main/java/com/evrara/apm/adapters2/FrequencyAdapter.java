/*
 * Lists frequency entries as single styled text labels. A row is inflated and styled only when no
 * reusable one is passed in; otherwise only the item's label is written into the cached TextView.
 */
package com.evrara.apm.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.adapters.ResourceArrayAdapter;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.model.APMFrequency;

import java.util.List;

public class FrequencyAdapter extends ResourceArrayAdapter<APMFrequency> {

	
	class FrequencyViewHolder {
		  public TextView label;
	}
	
	public FrequencyAdapter(Context context, int resId, List<APMFrequency> items) {
		super(context, resId, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
  	View v = convertView;
  	FrequencyViewHolder holder;
  	
	  if (v != null && v.getTag() != null && v.getTag() instanceof FrequencyViewHolder) {
	    holder = (FrequencyViewHolder) v.getTag();
	  }
	  else {
	    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    v = vi.inflate(layoutResourceId, null);
	    
	    holder = new FrequencyViewHolder();
	    holder.label = (TextView)v.findViewById(R.id.TextViewFrequencyLabel);
	    
	    // Styling runs once per inflated row, not on every bind.
	    BadgeManagerImpl.styleHighText(holder.label);
	    
	    v.setTag(holder);
	  }
	  
	  APMFrequency item = getItem(position);
	  
	  // A null item returns the row untouched, leaving any earlier label in place.
	  if (item == null) {
	  	return v;
	  }
		
	  if (holder.label != null) {
	    // A null label is written as an empty string so a recycled row does not keep the previous
	    // entry's text.
	    if (item.getLabel() != null) {
	      holder.label.setText(item.getLabel());
	    }
	    else {
	    	holder.label.setText("");
	    }
	  }
	  
	  return v;
	}

}

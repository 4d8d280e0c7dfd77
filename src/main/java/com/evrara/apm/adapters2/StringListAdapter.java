/*
 * Shows plain strings, one per row, as labels styled once at inflation. Rows are reused through
 * the same holder-tag check as the other adapters.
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

import java.util.List;

public class StringListAdapter extends ResourceArrayAdapter<String> {

	class LabelViewHolder {
		public TextView label;
	}
	
	public StringListAdapter(Context context, int resId, List<String> items) {
		super(context, resId, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
  	View v = convertView;
  	LabelViewHolder holder;

  	if (v != null && v.getTag() != null && v.getTag() instanceof LabelViewHolder) {
	    holder = (LabelViewHolder) v.getTag();
	  }
	  else {
	    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    v = vi.inflate(layoutResourceId, null);
	    
	    holder = new LabelViewHolder();
	    holder.label = (TextView)v.findViewById(R.id.TextViewValueLabel);
	    
	    // Styling runs only for newly inflated rows; a reused row keeps the style it already has.
	    BadgeManagerImpl.styleHighText(holder.label);
	    
	    v.setTag(holder);
	  }
	  
	  String item = getItem(position);
	  
	  // A null entry returns the row unchanged, so a reused row keeps the text it last showed.
	  if (item == null) {
	  	return v;
	  }
	  
	  if (holder.label != null) {
	    holder.label.setText(item);
	  }
	  
	  return v;
	}

}

/*
 * Binds generosity records to rows that show the action name with an optional tag, a
 * price-and-frequency line for active items, a class ID, and a connected icon. Subviews are found,
 * themed and given their icon glyphs once per inflated row, then reused through the view's tag.
 * The frequency label is read from the shared frequency list in APMServicesPublic, using the
 * item's frequency position.
 */
package com.evrara.apm.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.adapters.ResourceArrayAdapter;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.Translations;

import java.util.List;

public class GenerosityAdapter extends ResourceArrayAdapter<APMGenerosity> {

	class GenerosityViewHolder {
		  TextView action;
		  TextView connectedIcon;
		  TextView frequency;
		  TextView classId;
		  TextView arrow;
	}
	
	public GenerosityAdapter(Context context, int resId, List<APMGenerosity> items) {
		super(context, resId, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
  	View v = convertView;
  	GenerosityViewHolder holder;
  	
	  if (v != null && v.getTag() != null && v.getTag() instanceof GenerosityViewHolder) {
	    holder = (GenerosityViewHolder) v.getTag();
	  }
	  else {
	    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    v = vi.inflate(layoutResourceId, null);
	    
	    holder = new GenerosityViewHolder();
	    
	    holder.connectedIcon = (TextView)v.findViewById(R.id.ImageViewGenerosityConnected);
	    holder.action = (TextView)v.findViewById(R.id.TextViewGenerosityAction);
	    holder.frequency = (TextView)v.findViewById(R.id.TextViewGenerosityValueFrenquency);
	    holder.classId = (TextView)v.findViewById(R.id.TextViewGenerosityClassID);
	    holder.arrow = (TextView)v.findViewById(R.id.ImageViewRightArrow);
	    
	    BadgeManagerImpl.styleHighText(holder.action);
	    BadgeManagerImpl.styleSmallText(holder.frequency);
	    BadgeManagerImpl.styleSmallText(holder.classId);
	    
	    holder.connectedIcon.setText(Translations.getInstance().getLocalizedString("APMGenerosityCellIconCheck"));
	    holder.connectedIcon.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_WIN_BACKGROUND));

	    // The arrow is set up from selectable only when a row is inflated, so rows already created
	    // keep their arrow state if selectable changes later.
	    if (selectable) {
	      holder.arrow.setVisibility(View.VISIBLE);
	      holder.arrow.setText(Translations.getInstance().getLocalizedString("APMGenerosityCellIconArrowRight"));
	      holder.arrow.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR));
	    }
	    else {
	      holder.arrow.setVisibility(View.GONE);
	    }
	    
	    v.setTag(holder);
	  }
	  
	  APMGenerosity item = getItem(position);
	  
	  if (item == null) {
	  	return v;
	  }
		
	  	// show action name, followed by tagLabel if exists
  	if (holder.action != null) {
  		// For example, action "Share" with tag "Photo" gives "Share - Photo", and a null action
  		// with that tag gives " - Photo". An empty or null tag adds nothing.
  		String text = "";
  		if (item.getActionName() != null) {
				text += item.getActionName();
			}
  		if (item.getTagLabel() != null && !item.getTagLabel().equals("")) {
  			text += " - ";
				text += item.getTagLabel();
			}
  		
  		holder.action.setText(text);
  	}
  	
  	// GenerosityValue - Frequence
  	if (holder.frequency != null) {
  		if (item.isActived()) {
	  		String text = "";
	  		if (item.getGenerosityValue() != null) {
	      	// A value of 20 is formatted as "20" into the localized price template.
	      	text += String.format(Translations.getInstance().getLocalizedString("APMGenerosityCellLabelPrice_v2"), item.getGenerosityValue() + "");
	    	}
	  		// The " - frequency" part is appended only when the item has a frequency position and
	  		// the shared frequency list is non-empty.
	  		if (item.getGenerosityFrequence() != null && APMServicesPublic.sharedInstance().getFrequencies() != null && 
	  				APMServicesPublic.sharedInstance().getFrequencies().size() > 0) {
	  			text += " - ";
	  			text += "" + APMServicesPublic.sharedInstance().getFrequencies().getFromPosition(item.getGenerosityFrequence()).getLabel();
				}
	  		holder.frequency.setText(text);
	  		holder.frequency.setVisibility(View.VISIBLE);
  		}
  		else {
  			// GONE removes the frequency line from the layout for inactive items, while the
  			// connected icon below uses INVISIBLE and keeps its space.
  			holder.frequency.setVisibility(View.GONE);
  		}
  	}
  	
  	// ClassID of generosity
  	if (holder.classId != null) {
  		if (item.getClassID() != null) {
  			// A class ID of 42 displays as "ClassID : 42"; a null class ID clears the text.
  			holder.classId.setText("ClassID : " + item.getClassID());
  		}
  		else {
  			holder.classId.setText("");
  		}
  	}
  	
  	// show/hide connected icon
  	if (holder.connectedIcon != null) {
  		if (item.isActived()) {
  			holder.connectedIcon.setVisibility(View.VISIBLE);
  		}
  		else {
  			holder.connectedIcon.setVisibility(View.INVISIBLE);
  		}
  	}
	  
	  return v;
	}

}

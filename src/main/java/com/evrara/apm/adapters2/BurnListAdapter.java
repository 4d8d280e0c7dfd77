/*
 * Binds each burn record to a list row and reuses the rows the list hands back. When a row is
 * first inflated, its subviews are looked up and themed once, then kept in a holder stored as the
 * view's tag. Each later call only copies the item's label, points value, image, date and click
 * state into that holder. Because rows are recycled, each item-dependent field is set in both
 * branches, so nothing is left over from the item shown before.
 */
package com.evrara.apm.adapters2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.adapters.ResourceArrayAdapter;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.ImageHelper;
import com.evrara.apmservices.utils.Translations;

import java.util.List;

public class BurnListAdapter extends ResourceArrayAdapter<APMBurn> {

	/**
	 * Caches the row's subviews so a recycled row skips the findViewById lookups.
	 */
	class BurnViewHolder {
		  ImageView logo;
		  TextView emptyLogo;
		  TextView label;
		  TextView value;
		  TextView date;
		  TextView arrow;
		  ProgressBar progressBar;
	}
	
	public BurnListAdapter(Context context, int resId, List<APMBurn> items) {
		super(context, resId, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
  	View v = convertView;
  	BurnViewHolder holder;
  	
	  // A passed-in view is reused only when its tag is this adapter's holder. An untagged view,
	  // or one tagged with anything else, is replaced by a fresh inflation.
	  if (v != null && v.getTag() != null && v.getTag() instanceof BurnViewHolder) {
	    holder = (BurnViewHolder) v.getTag();
	  }
	  else {
	    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The layout is inflated with a null parent, so its root layout parameters are not
	    // resolved against the list.
	    v = vi.inflate(layoutResourceId, null);
	    
	    holder = new BurnViewHolder();
	    holder.label = (TextView)v.findViewById(R.id.TextViewGiftLabel);
	    holder.logo = (ImageView)v.findViewById(R.id.ImageViewGiftLogo);
	    holder.value = (TextView)v.findViewById(R.id.TextViewGiftValue);
	    holder.date = (TextView)v.findViewById(R.id.TextViewGiftDate);
	    holder.arrow = (TextView)v.findViewById(R.id.ImageViewRightArrow);
	    holder.progressBar = (ProgressBar)v.findViewById(R.id.ProgressBar);
	    holder.emptyLogo = (TextView)v.findViewById(R.id.LogoEmpty);
	    
	    // Styling, glyphs and colours are applied only here because they do not depend on the
	    // item; every item-dependent value is set after the null check below.
	    BadgeManagerImpl.styleMediumText(holder.label);
	    BadgeManagerImpl.styleSmallText(holder.value);
	    BadgeManagerImpl.styleSmallText(holder.date);
	    
	    holder.emptyLogo.setText(Translations.getInstance().getLocalizedString("APMBurnViewIconGift"));
	    holder.emptyLogo.setTextColor(CommonUtils.withAlpha(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR), 79));
	    
	    // mutate() gives this progress bar its own drawable state, so the colour filter does not
	    // tint other views that share the same drawable.
	    holder.progressBar.getIndeterminateDrawable().mutate().setColorFilter(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_PROGRESS_BAR_COLOR_1), PorterDuff.Mode.SRC_IN);
	    holder.arrow.setText(Translations.getInstance().getLocalizedString("APMBurnViewIconArrowRight"));
	    holder.arrow.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR));
	    
	    v.setTag(holder);
	  }
	  
	  APMBurn item = getItem(position);
	  
	  // A null item returns the row unchanged, so a reused row keeps what it showed last.
	  if (item == null) {
	  	return v;
	  }
		
	  if (holder.label != null) {
	    if (item.getLabel() != null) {
	      holder.label.setText(SdkCompat.fromHtmlCompat(item.getLabel()));
	    }
	    else {
	    	holder.label.setText("");
	    }
	  }
	  
	  if (holder.value != null) {
	  	// The price shows only for points-nature gifts that have a value; for example, a value of
	  	// 150 is formatted as "150" into the localized price template. INVISIBLE keeps the view's
	  	// space, so row height stays the same for other gifts.
	  	if (item.getNature() == APMServicesConfig.APM_GIFT_NATURE_POINTS && item.getValue() != null) {
	  		holder.value.setVisibility(View.VISIBLE);
	  		holder.value.setText(String.format(Translations.getInstance().getLocalizedString("APMBurnCellLabelPrice_v2"), item.getValue() + ""));
	  	}
	  	else {
	  		holder.value.setVisibility(View.INVISIBLE);
	  	}
	  }
	  
	  if (holder.logo != null) {
	  	// The logo, its progress bar and the fallback glyph are passed together with their ids,
	  	// the parent cast to AdapterView, and the position, so the parent must be an AdapterView.
	  	ImageHelper.showBurnImage(item, holder.logo, holder.logo.getId(), 
	  			APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER), holder.progressBar, holder.progressBar.getId(), 
	  			holder.emptyLogo, holder.emptyLogo.getId(), (AdapterView<?>)parent, position);
	  }
	  
	  	// show burn date, if exists
  	if (holder.date != null) {
  		// The date text comes from getBurnDateString and is shown only when a burn date exists.
  		// Otherwise it is cleared so a recycled row drops the previous date.
  		if (item.getBurnDate() != null) {
  			holder.date.setText(item.getBurnDateString());
  		}
  		else {
  			holder.date.setText("");
  		}
  	}
  	
  	// Type 5 rows are clickable and hide the arrow; every other type, or no type, shows it. Both
  	// branches set both values because recycled rows carry the previous item's state.
  	if (item.getType() != null && item.getType() == APMServicesConfig.APM_GIFT_TYPE_EMAIL) {
  		v.setClickable(true);
  		holder.arrow.setVisibility(View.INVISIBLE);
  	}
  	else {
  		v.setClickable(false);
  		holder.arrow.setVisibility(View.VISIBLE);
  	}
	  
	  return v;
	}

}

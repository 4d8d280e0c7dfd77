/*
 * Renders each page's HTML content in a row's WebView. A transparent background and a themed
 * scrollbar are applied once per inflated row, and the cached WebView is reused through the tag.
 */
package com.evrara.apm.adapters2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrara.apm.R;
import com.evrara.apm.adapters.ResourceArrayAdapter;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.model.APMPage;
import com.evrara.apmservices.model.APMPages;

public class PageAdapter extends ResourceArrayAdapter<APMPage> {

	class PageViewHolder {
		  public WebView webView;
	}
	
	public PageAdapter(Context context, int resId, APMPages items) {
		super(context, resId, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
  	View v = convertView;
  	PageViewHolder holder;
  	
	  if (v != null && v.getTag() != null && v.getTag() instanceof PageViewHolder) {
	    holder = (PageViewHolder) v.getTag();
	  }
	  else {
	    // LayoutInflater.from returns the same inflater service that the other adapters fetch
	    // through getSystemService.
	    LayoutInflater vi = LayoutInflater.from(getContext());
	    v = vi.inflate(layoutResourceId, null);
	    
	    holder = new PageViewHolder();
	    holder.webView = (WebView)v.findViewById(R.id.WebViewPage);
	    holder.webView.setBackgroundColor(Color.TRANSPARENT);
	    
	    BadgeManagerImpl.styleScrollbar(getContext(), holder.webView);
	    
	    v.setTag(holder);
	  }
	  
	  APMPage item = getItem(position);
		
	  if (holder.webView != null) {
	  	// The HTML is loaded with a null base URL, the "text/html" type, utf-8 encoding and an
	  	// empty history URL. It is reloaded on every bind, even when a reused row already shows
	  	// the same page.
	  	holder.webView.loadDataWithBaseURL(null, item.getContent(), "text/html", "utf-8", "");
	  }
	  
	  return v;
	}

}

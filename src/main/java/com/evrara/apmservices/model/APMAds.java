/*
 * Parses the "ads" JSON array into APMAd entries appended to this list.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMAds extends ArrayList<APMAd> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are added after any already in the list. A missing "ads" key leaves the list
	 * unchanged, and an exception partway, such as a non-object element, stops parsing but keeps
	 * the ads added before it.
	 */
	public void initWithJSONObject(JSONObject p_jsonObject){
		JSONArray jsonAds = null;
		
		if (p_jsonObject != null){
			
			try {
				jsonAds = p_jsonObject.getJSONArray("ads");
				for (int i = 0; i < jsonAds.length(); i++) {
	
					APMAd ad = new APMAd();
					ad.initWithJSONObject(jsonAds.getJSONObject(i));
					this.add(ad);
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	}

}

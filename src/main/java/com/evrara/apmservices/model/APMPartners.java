/*
 * List of APMPartner built from the "partners" array of a response object, with each element
 * parsed by APMPartner.initWithJSONObject and appended in array order.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMPartners extends ArrayList<APMPartner> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	
	public APMPartners() { }
	
	/**
	 * Does not clear the list first; a missing key or a non-object element stops the loop, prints
	 * the stack trace and keeps the partners already added.
	 */
	public void initWithJSONObject(JSONObject p_jsonObject) {
		
		if (p_jsonObject != null)
		{
			try 
			{

				JSONArray partnersData = p_jsonObject.getJSONArray("partners");
				
		      for (int i = 0; i < partnersData.length(); i++) 
		      {
		    	  APMPartner partner = new APMPartner();
		    	  partner.initWithJSONObject(partnersData.getJSONObject(i));
		    	  this.add(partner);
		      }	
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}			
		}
	}
	
}

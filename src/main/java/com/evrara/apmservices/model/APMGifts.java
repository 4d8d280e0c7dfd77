/*
 * Ordered list of APMGift built from a JSON response, either from an object whose "gifts" array is
 * read or directly from an array; each element becomes a new APMGift appended at the end.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMGifts extends ArrayList<APMGift> implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public APMGifts() { }
	
	/**
	 * Appends without clearing, so a second call duplicates entries; if an element fails to read,
	 * the gifts added before it stay and the rest are skipped after the stack trace is printed.
	 */
	public void initWithJSONObject(JSONObject p_jsonObject) {
		if (p_jsonObject != null)
		{
			try 
			{
				JSONArray giftsData = p_jsonObject.getJSONArray("gifts");
		      for (int i = 0; i < giftsData.length(); i++) 
		      {
		    	  APMGift gift = new APMGift();
		    	  gift.initWithJSONObject(giftsData.getJSONObject(i));
		    	  this.add(gift);
		      }
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * There is no null check here: a null array throws inside the try, which is caught and
	 * printed, leaving the list as it was.
	 */
	public void initWithJSONArray(JSONArray p_jsonArray) {
		try 
		{
	      for (int i = 0; i < p_jsonArray.length(); i++) 
	      {
	    	  APMGift gift = new APMGift();
	    	  gift.initWithJSONObject(p_jsonArray.getJSONObject(i));
	    	  this.add(gift);
	      }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
}
